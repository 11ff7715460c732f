package com.torlaria.gymup.feature.bfixday.domain.usecase

import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType

/**
 * Use case for getting all comments for fixDays (with marked favorites text).
 */
class GetFixDaysCommentsUseCase(
    private val fixDayRepo: FixDayRepo,
    private val commentRepo: CommentRepo
) {
    operator fun invoke(): List<Comment> {
        // get favorites
        val favorites = commentRepo.getFavoriteComments(CommentType.TYPE_FIXDAY)

        // get all, but set field isFavorite
        return fixDayRepo.getFixDaysComments().map {
            // Favorite only when the text exactly equals a favorite text of the fix-day type;
            // nothing else is compared.
            it.copy(favorite = it.text in favorites )
        }
    }
}
