/*
 * Fetches the posts attached to one program or exercise, picked by entityType code and entityId,
 * by delegating to the repository.
 */
package com.torlaria.gymup.feature.post.domain.usecase

import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.repository.PostRepository

class GetPostsUseCase(private val repository: PostRepository) {
  /**
   * Возвращает список комментариев к сущности
   */
  suspend fun execute(entityType: Int, entityId: Long): List<Post> {
    return repository.getPosts(entityType, entityId)
  }
}
