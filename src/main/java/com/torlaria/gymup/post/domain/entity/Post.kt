package com.torlaria.gymup.post.domain.entity

/**
 * Пост (комментарий) к сущности.
 *
 * @param parentId id родительского поста (0, если этот пост не является ответом на другой пост)
 * @param isOwner является ли этот пользователь владельцем поста (т.о. можно редактировать/удалять)
 * @param isPro является ли пользователь Про-версии или нет
 * @param mark оценка пользователя под постом: 0 - нет оценки, 1 - за, -1 - против
 */
data class Post(
    var id: Long,
    var entityType: Int,
    var entityId: Long,
    var parentId: Long,
    var username: String?,
    var usernameEn: String?,
    var comment: String?,
    var commentEn: String?,
    var lang: String?,
    var addDateTime: Long,
    var isOwner: Boolean,
    var isPro: Boolean,
    var upAmount: Int,
    var downAmount: Int,
    var mark: Int
) {
    /**
     * Рейтинг поста
     */
    fun getRating(): Int = upAmount - downAmount

    /** Исходный пост (не ответ на сообщение)*/
    fun isRoot(): Boolean = parentId == 0L
}

/**
 * Values for Post.entityType and for the entityType argument of getPosts, naming the kind of
 * entity a post belongs to.
 */
const val ENTITY_TYPE_PROGRAM = 1
/**
 * Each kind needs a distinct value, since type and entityId together select a post list.
 */
const val ENTITY_TYPE_EXERCISE = 2
