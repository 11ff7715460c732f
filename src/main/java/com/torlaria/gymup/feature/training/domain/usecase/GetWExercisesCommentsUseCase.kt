/*
 * Lists the exercise comments from the exercise repository. Each one is copied with its favorite
 * flag set when its text is among the favorite texts stored for the exercise comment type.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

/**
 * Collection of comments for WExercise entity.
 */
class GetWExercisesCommentsUseCase(
  private val wExerciseRepo: WExerciseRepo,
  private val commentRepo: CommentRepo
) {

  operator fun invoke(): List<Comment> {
    val favoriteCommentTexts = commentRepo.getFavoriteComments(CommentType.TYPE_WEXERCISE)
    // Matching is by exact text equality, and copy leaves the repository's objects unchanged.
    return wExerciseRepo.wExercisesComments.map {
      it.copy(favorite = favoriteCommentTexts.contains(it.text))
    }
  }
}
