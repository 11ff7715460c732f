/*
 * Lists the set comments from the set repository. Each one is copied with its favorite flag set
 * when its text is among the favorite texts stored for the set comment type.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.domain.repository.SetRepo

/**
 * Collection of comments for Set entity.
 */
class GetSetsCommentsUseCase(
  private val setRepo: SetRepo,
  private val commentRepo: CommentRepo
) {

  operator fun invoke(): List<Comment> {
    val favoriteCommentTexts = commentRepo.getFavoriteComments(CommentType.TYPE_SET)
    return setRepo.setsComments.map {
      // Matching is by exact text equality, and copy leaves the repository's objects unchanged.
      it.copy(favorite = favoriteCommentTexts.contains(it.text))
    }
  }
}
