package com.torlaria.gymup.feature.post.domain.usecase

class IsCommentAcceptableUseCase {
  /**
   * Возвращает true, если заданный комментарий подходит по условиям
   */
  fun execute(comment: String?): Boolean {
    if (comment == null) return false
    // Needs 5+ single-space pieces (empty ones count) and at most 500 chars.
    return comment.split(" ".toRegex()).toTypedArray().size >= 5 && comment.length <= 500
  }
}
