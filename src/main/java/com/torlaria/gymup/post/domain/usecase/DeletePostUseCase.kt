/*
 * Asks the repository to delete the post with the given id and returns its Boolean result.
 */
package com.torlaria.gymup.post.domain.usecase

import com.torlaria.gymup.post.domain.repository.PostRepository

class DeletePostUseCase constructor(
    private val repository: PostRepository
) {
    suspend fun execute(postId: Long): Boolean = repository.deletePost(postId)
}
