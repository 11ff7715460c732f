package com.torlaria.gymup.feature.post.domain.usecase

import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.repository.PostRepository

/**
 * Paging values go to the repository unchecked, across all entity types.
 */
class GetLastPostsUseCase(private val repository: PostRepository) {
  /**
   * Возвращает список (next, size) последних комментариев в любых сущностях
   */
  suspend fun execute(next: Int, size: Int): List<Post> = repository.getLastPosts(next, size)
}
