package com.torlaria.gymup.feature.post.domain.usecase

import com.torlaria.gymup.feature.post.domain.repository.PostRepository

/**
 * Takes the server post id; returns the repository's success flag.
 */
class DeletePostUseCase(private val repository: PostRepository) {
  /**
   * Удаляет Пост и возвращает успешность операции
   */
  suspend fun execute(postId: Long) = repository.deletePost(postId)
}
