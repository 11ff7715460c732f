/*
 * Returns the comments from BPhotoRepo, each copied with favorite set to whether its text is among
 * the favorite comment texts for TYPE_BPHOTO.
 */
package com.torlaria.gymup.feature.bphoto.domain.usecase

import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType

class GetPhotosCommentsUseCase(
    private val bPhotoRepo: BPhotoRepo,
    private val commentRepo: CommentRepo,
) {
    operator fun invoke(): List<Comment> {
        val favoritesTxt = commentRepo.getFavoriteComments(CommentType.TYPE_BPHOTO)
        val comments = bPhotoRepo.getPhotosComments()
        // Matching is by exact text, so comments with the same text get the same flag.
        return comments.map { comment ->
            comment.copy(favorite = comment.text in favoritesTxt)
        }
    }
}
