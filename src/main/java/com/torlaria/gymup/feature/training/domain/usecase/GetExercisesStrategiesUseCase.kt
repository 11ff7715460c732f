/*
 * Returns the repository's exercise strategies with each one's favorite flag set from the stored
 * favorite strategy comments.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.domain.repository.TrainingRepo

/**
 * Use case to get actual [TrainingRepo.exercisesStrategies] with favorites field.
 */
class GetExercisesStrategiesUseCase(
    private val trainingRepo: TrainingRepo,
    private val commentRepo: CommentRepo
) {

    operator fun invoke(): List<Comment> {
        val stringsFavoriteStrategies = commentRepo.getFavoriteComments(CommentType.TYPE_EXERCISE_STRATEGY)
        // Matching is by exact text equality, and each entry is a copy, so the repository's
        // strategies are left unchanged.
        return trainingRepo.exercisesStrategies.map {
            it.copy(favorite = stringsFavoriteStrategies.contains(it.text))
        }
    }
}
