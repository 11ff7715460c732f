/*
 * Declares suspending post operations: add, update, delete and vote return a Boolean, a single
 * lookup may return null, and list queries may return null instead of a list.
 */
package com.torlaria.gymup.domain.repository

import com.torlaria.gymup.domain.model.Post

interface PostRepository {

    suspend fun addPost(post: Post): Boolean

    suspend fun updatePost(post: Post): Boolean

    suspend fun deletePost(postId: Long): Boolean

    suspend fun getPost(postId: Int): Post?

    suspend fun votePost(post: Post): Boolean

    suspend fun getPosts(entityType: Int, entityId: Long): List<Post>?

    suspend fun getLastPosts(next: Int, size: Int): List<Post>?
}
