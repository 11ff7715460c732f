/*
 * Loads the comments stored on days and marks each as favorite when its text is among the favorite
 * day comments; matching is by exact text, and the repository's order and duplicates are kept.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.program.domain.repository.DayRepo

internal class GetDaysCommentsUseCase(
    private val dayRepo: DayRepo,
    private val commentRepo: CommentRepo,
) {

    operator fun invoke(): List<Comment> {
        val favoriteComments = commentRepo.getFavoriteComments(CommentType.TYPE_DAY)
        val comments = dayRepo.getDaysComments()
        return comments.map { comment ->
            comment.copy(favorite = favoriteComments.contains(comment.text))
        }
    }
}
