package com.torlaria.gymup.feature.comment.domain

/**
 * Favorites come back as plain text only, without ids or usage counts.
 */
interface CommentRepo {
    /**
     * Get saved favorite comments of the given comment type.
     */
    fun getFavoriteComments(type: CommentType): List<String>

    fun saveFavorite(comment: Comment)
}
