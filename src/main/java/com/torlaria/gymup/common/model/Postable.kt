/*
 * Contract for an entity owning posts: suspending calls load, add, update and delete posts, with
 * id, type and lock state.
 */
package com.torlaria.gymup.common.model

import com.torlaria.gymup.feature.post.domain.entity.Post

/**
 * Object that supports posts.
 */
interface Postable {
    suspend fun getPosts(): List<Post>
    suspend fun addPost(post: Post): Boolean
    suspend fun updatePost(post: Post): Boolean
    suspend fun deletePost(postId: Long): Boolean
    fun getId(): Long
    fun getType(): Int
    fun isLocked(): Boolean
}
