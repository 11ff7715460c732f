package com.torlaria.gymup.data.legacy

import com.torlaria.gymup.feature.post.domain.entity.Post

/**
 * Object that can have posts/messages with information.
 */
interface Postable {
    /**
     * Members report results as a list or Boolean and may also throw, so callers must handle both
     * outcomes.
     */
    fun getType(): Int
    fun getId(): Long
    fun isLocked(): Boolean

    /**
     * @return all posts of this object.
     */
    @Throws(Exception::class)
    suspend fun getPosts(): List<Post>

    /**
     * Add post to this Postable object.
     */
    @Throws(Exception::class)
    suspend fun addPost(post: Post): Boolean

    /**
     * Update post with incoming local id
     */
    @Throws(Exception::class)
    suspend fun updatePost(post: Post): Boolean

    /**
     * Delete post with incoming local id
     */
    @Throws(Exception::class)
    suspend fun deletePost(postId: Long): Boolean
}
