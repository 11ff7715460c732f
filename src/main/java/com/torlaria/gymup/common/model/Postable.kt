package com.torlaria.gymup.common.model

import com.torlaria.gymup.post.domain.model.Post

/**
 * Object that supports posts.
 */
interface Postable {
    /**
     * Every post operation suspends, so it must be called from a coroutine.
     */
    suspend fun getPosts(): List<Post>
    suspend fun addPost(post: Post): Boolean
    suspend fun updatePost(post: Post): Boolean
    suspend fun deletePost(postId: Long): Boolean
    val id: Long
    val type: Int
    val isLocked: Boolean
}
