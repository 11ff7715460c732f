/*
 * Lists workout comments, each copied with favorite set to whether its exact text is among
 * CommentRepo's favorite comments of the workout type. Order and entries follow
 * workoutRepo.getWorkoutsComments(), and matching is by text only.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class GetWorkoutsCommentsUseCase(
    private val workoutRepo: WorkoutRepo,
    private val commentRepo: CommentRepo,
) {

    operator fun invoke(): List<Comment> {
        val favoriteWorkoutsComments = commentRepo.getFavoriteComments(CommentType.TYPE_WORKOUT)
        val workoutsCommentsFromHost = workoutRepo.getWorkoutsComments()

        return workoutsCommentsFromHost.map { comment ->
            comment.copy(favorite = favoriteWorkoutsComments.contains(comment.text))
        }
    }
}
