/*
 * Suspends while the repository updates the post and returns its Boolean result, with no checks of
 * its own.
 */
package com.torlaria.gymup.domain.usecase.posts

import com.torlaria.gymup.domain.model.Post
import com.torlaria.gymup.domain.repository.PostRepository

class UpdatePostUseCase(
    private val repository: PostRepository,
) {
    suspend fun execute(post: Post): Boolean {
        return repository.updatePost(post)
    }
}
