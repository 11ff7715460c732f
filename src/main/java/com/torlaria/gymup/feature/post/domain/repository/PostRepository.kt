package com.torlaria.gymup.feature.post.domain.repository

import com.torlaria.gymup.feature.post.domain.entity.Post

interface PostRepository {
  /**
   * Возвращает список комментариев к сущности ([entityType], [entityId])
   */
  suspend fun getPosts(
    entityType: Int,
    entityId: Long
  ): List<Post>

  suspend fun addPost(post: Post): Boolean

  /**
   * Возвращает список (next, size) последних комментариев в любых сущностях
   */
  suspend fun getLastPosts(next: Int, size: Int): List<Post>

  /**
   * Sends the mark already set on the post; VotePostUseCase updates counts first.
   */
  suspend fun votePost(post: Post): Boolean

  suspend fun getPost(postId: Int): Post?

  suspend fun updatePost(post: Post): Boolean

  /**
   * Returns whether deletion succeeded.
   */
  suspend fun deletePost(postId: Long): Boolean
}
