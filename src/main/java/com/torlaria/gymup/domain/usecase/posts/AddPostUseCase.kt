/*
 * Suspends while the repository adds a post and returns the repository's Boolean result unchanged.
 */
package com.torlaria.gymup.domain.usecase.posts

import com.torlaria.gymup.domain.model.Post
import com.torlaria.gymup.domain.repository.PostRepository

class AddPostUseCase(
    private val repository: PostRepository,
) {
    suspend fun execute(post: Post): Boolean {
        return repository.addPost(post)
    }
}
