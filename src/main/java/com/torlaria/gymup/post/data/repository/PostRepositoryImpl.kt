/*
 * Adapts a remote PostStorage to the domain PostRepository by converting between Post and PostSt
 * and reducing each write response to its success flag. The installation id given at construction
 * goes with list queries and with every post written out, but not with getPost or deletePost. Both
 * mappers copy fields one for one in the same order, except that mapToStorage adds instId and
 * mapToDomain leaves it out.
 */
package com.torlaria.gymup.post.data.repository

import com.torlaria.gymup.post.data.storage.PostStorage
import com.torlaria.gymup.post.data.storage.model.PostSt
import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.repository.PostRepository

class PostRepositoryImpl(
    private val remotePostStorage: PostStorage,
    private val instId: String
) : PostRepository {


    /**
     * next and size are passed through unchanged together with instId; an empty storage list gives
     * an empty result.
     */
    override suspend fun getLastPosts(next: Int, size: Int): List<Post> {
        val posts = remotePostStorage.getLastPosts(instId, next, size)
        return posts.map { mapToDomain(it) }
    }

    override suspend fun getPosts(entityType: Int, entityId: Long): List<Post> {
        val posts = remotePostStorage.getPosts(entityType, entityId, instId)
        return posts.map { mapToDomain(it) }
    }

    override suspend fun getPost(postId: Int): Post? {
        val postSt = remotePostStorage.getPost(postId)
        // A post the storage cannot find stays null here instead of raising an error.
        return if (postSt != null) mapToDomain(postSt) else null
    }

    override suspend fun addPost(post: Post): Boolean {
        val postSt = mapToStorage(post)
        val response = remotePostStorage.addPost(postSt)
        return response.success
    }

    override suspend fun deletePost(postId: Long): Boolean {
        val response = remotePostStorage.deletePost(postId, BACKEND_TOKEN)
        return response.success
    }

    /**
     * The post's own id picks the target, and the full mapped post is sent as the body, so the
     * path id and the body id are always the same.
     */
    override suspend fun updatePost(post: Post): Boolean {
        val postSt = mapToStorage(post)
        val response = remotePostStorage.updatePost(post.id, BACKEND_TOKEN, postSt)
        return response.success
    }

    /**
     * Voting sends the whole mapped post, including its up and down amounts and its mark, along
     * with its id.
     */
    override suspend fun votePost(post: Post): Boolean {
        val postSt = mapToStorage(post)
        val response = remotePostStorage.votePost(post.id, postSt)
        return response.success
    }


    /**
     * Arguments are positional, so their order must match the PostSt constructor; swapping two
     * parameters of the same type would still compile but would swap the values.
     */
    private fun mapToStorage(post: Post): PostSt {
        return PostSt(
            post.id,
            post.entityType,
            post.entityId,
            post.parentId,
            post.username,
            post.usernameEn,
            post.comment,
            post.commentEn,
            post.lang,
            post.addDateTime,
            post.isOwner,
            post.isPro,
            post.upAmount,
            post.downAmount,
            post.mark,
            instId,
        )
    }

    /**
     * Any instId in the stored post is dropped, so Post carries no installation id; writes get it
     * back only from this repository's instId.
     */
    private fun mapToDomain(postSt: PostSt): Post {
        return Post(
            postSt.id,
            postSt.entityType,
            postSt.entityId,
            postSt.parentId,
            postSt.username,
            postSt.usernameEn,
            postSt.comment,
            postSt.commentEn,
            postSt.lang,
            postSt.addDateTime,
            postSt.isOwner,
            postSt.isPro,
            postSt.upAmount,
            postSt.downAmount,
            postSt.mark
        )
    }

    companion object {
        /**
         * Sent with delete and update requests only; add, vote and the reads do not pass it.
         */
        const val BACKEND_TOKEN = "YOUR_BACKEND_TOKEN"
    }

}
