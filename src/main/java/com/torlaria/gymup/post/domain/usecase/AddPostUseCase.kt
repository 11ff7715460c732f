/*
 * Passes a new post unchanged to the repository and returns the repository's Boolean result.
 */
package com.torlaria.gymup.post.domain.usecase

import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.repository.PostRepository

class AddPostUseCase constructor(
    private val repository: PostRepository
) {
    suspend fun execute(post: Post): Boolean = repository.addPost(post)
}
