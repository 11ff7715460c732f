/*
 * Fetches one page of the latest posts from the repository, passing the page number and size
 * through unchanged.
 */
package com.torlaria.gymup.post.domain.usecase

import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.repository.PostRepository

class GetLastPostsUseCase constructor(
    private val repository: PostRepository
) {
    suspend fun execute(next: Int, size: Int): List<Post> = repository.getLastPosts(next, size)

}
