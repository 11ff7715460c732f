/*
 * Backs the domain PostRepository with a remote PostStorage, every call being suspend. The
 * installation id given at construction is added to the list queries and to each outgoing PostSt.
 * Write results are reduced to the success flag of the storage reply. Delete and update also send
 * the BACKEND_TOKEN constant.
 */
package com.torlaria.gymup.data.repository

import com.torlaria.gymup.data.storage.PostStorage
import com.torlaria.gymup.data.storage.model.PostSt
import com.torlaria.gymup.domain.model.Post
import com.torlaria.gymup.domain.repository.PostRepository

/**
 * Репозиторий для работы с постами.
 */
class PostRepositoryImpl(
    private val remotePostStorage: PostStorage,
    private val instId: String
) : PostRepository {
    override suspend fun getLastPosts(next: Int, size: Int): List<Post> {
        // next and size are passed on unchanged; instId comes first here but third in getPosts, so
        // argument order must follow each storage signature.
        return remotePostStorage.getLastPosts(instId, next, size).map { it.mapToDomain() }
    }

    override suspend fun getPosts(entityType: Int, entityId: Long): List<Post> {
        return remotePostStorage.getPosts(entityType, entityId, instId).map { it.mapToDomain() }
    }

    override suspend fun getPost(postId: Int): Post? {
        // No instId is sent for a lookup by id, and a null reply stays null.
        return remotePostStorage.getPost(postId)?.mapToDomain()
    }

    override suspend fun addPost(post: Post): Boolean {
        // Only the success flag of the reply reaches the caller.
        return remotePostStorage.addPost(post.mapToPostSt()).success
    }

    override suspend fun deletePost(postId: Long): Boolean {
        // Only delete and update pass BACKEND_TOKEN; votePost and addPost send the post without
        // it.
        return remotePostStorage.deletePost(postId, BACKEND_TOKEN).success
    }

    override suspend fun updatePost(post: Post): Boolean {
        // The id travels twice, as a separate argument and inside the mapped PostSt.
        return remotePostStorage.updatePost(post.id, BACKEND_TOKEN, post.mapToPostSt()).success
    }

    override suspend fun votePost(post: Post): Boolean {
        return remotePostStorage.votePost(post.id, post.mapToPostSt()).success
    }

    private fun Post.mapToPostSt() =
        PostSt(
            id = this.id,
            entityType = this.entityType,
            entityId = this.entityId,
            parentId = this.parentId,
            username = this.username,
            usernameEn = this.usernameEn,
            comment = this.comment,
            commentEn = this.commentEn,
            lang = this.lang,
            addDateTime = this.addDateTime,
            isOwner = this.isOwner,
            isPro = this.isPro,
            upAmount = this.upAmount,
            downAmount = this.downAmount,
            mark = this.mark,
            instId = instId
        )

    /**
     * instId is not copied back, so Post carries no installation id and mapToPostSt refills it
     * from the constructor value.
     */
    private fun PostSt.mapToDomain() =
        Post(
            id = this.id,
            entityType = this.entityType,
            entityId = this.entityId,
            parentId = this.parentId,
            username = this.username,
            usernameEn = this.usernameEn,
            comment = this.comment,
            commentEn = this.commentEn,
            lang = this.lang,
            addDateTime = this.addDateTime,
            isOwner = this.isOwner,
            isPro = this.isPro,
            upAmount = this.upAmount,
            downAmount = this.downAmount,
            mark = this.mark,
        )

    companion object {
        const val BACKEND_TOKEN = "BACKEND_TOKEN_PLACEHOLDER"
    }
}
