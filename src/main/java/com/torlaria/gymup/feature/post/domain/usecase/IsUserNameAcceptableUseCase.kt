package com.torlaria.gymup.feature.post.domain.usecase

class IsUserNameAcceptableUseCase {
  /**
   * Возвращает true, если заданное имя подходит по условиям
   */
  fun execute(userName: String?): Boolean {
    if (userName == null) return false
    // Null fails; 3 to 20 chars inclusive, so 21 fails.
    return userName.length in 3..20
  }
}
