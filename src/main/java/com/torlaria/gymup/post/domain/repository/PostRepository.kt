package com.torlaria.gymup.post.domain.repository

import com.torlaria.gymup.post.domain.entity.Post

/**
 * Data source for posts. The use cases here pass calls straight through, except VotePostUseCase,
 * which adjusts the vote counters first.
 */
interface PostRepository {
    suspend fun addPost(post: Post): Boolean
    suspend fun updatePost(post: Post): Boolean
    suspend fun deletePost(postId: Long): Boolean
    /** Получить пост по id. */
    suspend fun getPost(postId: Int): Post
    /**
     * Получить все посты для этой сущности.
     *
     * @param entityType тип сущности
     * @param entityId id сущности
     */
    suspend fun getPosts(entityType: Int, entityId: Long): List<Post>
    /**
     * Получить посты для указанной страницы
     * @param next следующая страница
     * @param size размер страницы
     */
    suspend fun getLastPosts(next: Int, size: Int): List<Post>
    /**
     * Отправить текущую оценку этого поста.
     */
    suspend fun votePost(post: Post): Boolean
}
