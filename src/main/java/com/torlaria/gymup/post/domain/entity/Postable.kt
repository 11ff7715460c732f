/*
 * Contract for an entity that owns posts, identified by type and id, with a lock flag and
 * suspending post operations.
 */
package com.torlaria.gymup.post.domain.entity

import com.torlaria.gymup.feature.post.domain.entity.Post

interface Postable {
    val postType: Int
    val postId: Long
    val isLocked: Boolean

    suspend fun getPosts(): List<Post>
    suspend fun addPost(post: Post): Boolean
    suspend fun updatePost(post: Post): Boolean
    suspend fun deletePost(postId: Long): Boolean
}
