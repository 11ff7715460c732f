/*
 * Loads the stored month comments and returns copies of them, each marked as favorite when its
 * text is among the favorite month-type comment texts.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo

class GetMonthsCommentsUseCase(
    private val monthRepo: MonthRepo,
    private val commentRepo: CommentRepo
) {
    operator fun invoke(): List<Comment> {
        val favoriteCommentsTexts = commentRepo.getFavoriteComments(CommentType.TYPE_MONTH)
        val lastMonthsComments = monthRepo.getMonthsComments()
        // Matching uses exact text equality, so any comments with the same text all get the same
        // favorite flag.
        return lastMonthsComments.map { comment ->
            comment.copy(favorite = favoriteCommentsTexts.contains(comment.text))
        }
    }
}
