/*
 * Returns the comments stored on BParams. Each is copied with favorite set to whether its text is
 * among the favourite comments for the BParam comment type.
 */
package com.torlaria.gymup.feature.bparam.domain.usecase

import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType

class GetMeasuresCommentsUseCase(
    private val bParamRepo: BParamRepo,
    private val commentRepo: CommentRepo
) {
    operator fun invoke(): List<Comment> {
        val favComments = commentRepo.getFavoriteComments(CommentType.TYPE_BPARAM)
        val bParamComments = bParamRepo.getBParamComments()
        return bParamComments.map {
            // Matching is by text alone, so comments with equal text get the same flag.
            it.copy(favorite = favComments.contains(it.text))
        }
    }
}
