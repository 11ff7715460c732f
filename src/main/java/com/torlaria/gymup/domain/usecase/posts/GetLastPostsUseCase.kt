/*
 * Pages through recent posts: next and size go unchanged to the repository, and a null result is
 * passed on as null.
 */
package com.torlaria.gymup.domain.usecase.posts

import com.torlaria.gymup.domain.model.Post
import com.torlaria.gymup.domain.repository.PostRepository

class GetLastPostsUseCase(
    private val repository: PostRepository,
) {
    suspend fun execute(next: Int, size: Int): List<Post>? {
        return repository.getLastPosts(next, size)
    }
}
