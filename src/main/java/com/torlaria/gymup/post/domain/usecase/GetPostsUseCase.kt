/*
 * Loads every post attached to one entity, given its type (such as ENTITY_TYPE_PROGRAM) and id,
 * from the repository.
 */
package com.torlaria.gymup.post.domain.usecase

import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.repository.PostRepository

class GetPostsUseCase constructor(
    private val repository: PostRepository
) {
    suspend fun execute(entityType: Int, entityId: Long): List<Post> = repository.getPosts(entityType, entityId)
}
