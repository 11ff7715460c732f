/*
 * Adapts a remote post storage to the domain repository by converting between storage and domain
 * post models in both directions. Reads map each returned storage record to a domain post, and
 * writes map the domain post to a storage record, send it, and return only the result's success
 * flag. The installation id given at construction is used in the list queries and is set on every
 * outgoing record.
 */
package com.torlaria.gymup.feature.post.data.repository

import com.torlaria.gymup.feature.post.data.storage.PostStorage
import com.torlaria.gymup.feature.post.data.storage.model.PostSt
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.repository.PostRepository

class PostRepositoryImpl(
    private val remotePostStorage: PostStorage,
    private val instId: String
) : PostRepository {

    override suspend fun getLastPosts(next: Int, size: Int): List<Post> {
        // The installation id goes before the paging arguments here, but after the entity
        // arguments in getPosts.
        return remotePostStorage.getLastPosts(instId, next, size).map { mapToDomain(it) }
    }

    override suspend fun getPosts(entityType: Int, entityId: Long): List<Post> {
        return remotePostStorage.getPosts(entityType, entityId, instId).map { mapToDomain(it) }
    }

    override suspend fun getPost(postId: Int): Post? {
        // When storage finds no post, null is returned at once and no mapping runs.
        val postSt = remotePostStorage.getPost(postId) ?: return null
        return mapToDomain(postSt)
    }

    override suspend fun addPost(post: Post): Boolean {
        val postSt = mapToStorage(post)
        val result = remotePostStorage.addPost(postSt)
        return result.success
    }

    override suspend fun deletePost(postId: Long): Boolean {
        // Only delete and update pass BACKEND_TOKEN. Add and vote send no token.
        val result = remotePostStorage.deletePost(postId, BACKEND_TOKEN)
        return result.success
    }

    override suspend fun updatePost(post: Post): Boolean {
        val postSt = mapToStorage(post)
        val result = remotePostStorage.updatePost(post.id, BACKEND_TOKEN, postSt)
        return result.success
    }

    override suspend fun votePost(post: Post): Boolean {
        val postSt = mapToStorage(post)
        // The whole mapped post is sent, counts and mark included, with its id passed separately.
        val result = remotePostStorage.votePost(post.id, postSt)
        return result.success
    }

    /**
     * The instId comes from this repository, not from the post.
     */
    private fun mapToStorage(post: Post) = PostSt(
        id = post.id,
        entityType = post.entityType,
        entityId = post.entityId,
        parentId = post.parentId,
        username = post.username,
        usernameEn = post.usernameEn,
        comment = post.comment,
        commentEn = post.commentEn,
        lang = post.lang,
        addDateTime = post.addDateTime,
        isOwner = post.isOwner,
        isPro = post.isPro,
        upAmount = post.upAmount,
        downAmount = post.downAmount,
        mark = post.mark,
        instId = instId
    )

    /**
     * The storage record's instId is not copied to the domain post.
     */
    private fun mapToDomain(postSt: PostSt) = Post(
        id = postSt.id,
        entityType = postSt.entityType,
        entityId = postSt.entityId,
        parentId = postSt.parentId,
        username = postSt.username,
        usernameEn = postSt.usernameEn,
        comment = postSt.comment,
        commentEn = postSt.commentEn,
        lang = postSt.lang,
        addDateTime = postSt.addDateTime,
        isOwner = postSt.isOwner,
        isPro = postSt.isPro,
        upAmount = postSt.upAmount,
        downAmount = postSt.downAmount,
        mark = postSt.mark
    )

    companion object {
        const val BACKEND_TOKEN = "YOUR_BACKEND_TOKEN"
    }
}
