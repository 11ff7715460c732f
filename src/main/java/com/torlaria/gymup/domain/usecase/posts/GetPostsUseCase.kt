/*
 * Lists posts attached to one entity, named by a type code and an id; a null repository result is
 * returned as is.
 */
package com.torlaria.gymup.domain.usecase.posts

import com.torlaria.gymup.domain.model.Post
import com.torlaria.gymup.domain.repository.PostRepository

class GetPostsUseCase(
    private val repository: PostRepository,
) {
    suspend fun execute(entityType: Int, entityId: Long): List<Post>? {
        return repository.getPosts(entityType, entityId)
    }
}
