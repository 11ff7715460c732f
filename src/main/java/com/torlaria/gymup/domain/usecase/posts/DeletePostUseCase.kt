/*
 * Suspends while the repository deletes the post with this id and returns its Boolean result.
 */
package com.torlaria.gymup.domain.usecase.posts

import com.torlaria.gymup.domain.repository.PostRepository

class DeletePostUseCase(
    private val repository: PostRepository,
) {
    suspend fun execute(postId: Long): Boolean {
        return repository.deletePost(postId)
    }
}
