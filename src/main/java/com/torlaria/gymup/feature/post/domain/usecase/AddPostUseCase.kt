/*
 * Delegates adding a post to the repository; the Boolean result comes straight from
 * PostRepository.addPost.
 */
package com.torlaria.gymup.feature.post.domain.usecase

import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.repository.PostRepository

class AddPostUseCase(private val repository: PostRepository) {
  /**
   * Добавляет Пост и возвращает успешность операции
   */
  suspend fun execute(post: Post) = repository.addPost(post)
}
