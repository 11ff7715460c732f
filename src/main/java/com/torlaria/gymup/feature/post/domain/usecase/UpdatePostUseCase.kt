package com.torlaria.gymup.feature.post.domain.usecase

import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.repository.PostRepository

/**
 * Returns the repository's success flag as is.
 */
class UpdatePostUseCase(private val repository: PostRepository) {
  /**
   * Update Post on server and returns success operation.
   */
  suspend fun execute(post: Post) = repository.updatePost(post)
}
