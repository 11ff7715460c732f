package com.torlaria.gymup.comment.domain

/**
 * Favorite comments come back as plain text only, without the ids or usage counts that Comment
 * carries.
 */
interface CommentRepo {

    /**
     * Get all favorite comments for [type] from storage
     */
    fun getFavoriteComments(type: CommentType): List<String>

    /**
     * Add [comment] to favorite
     */
    fun saveFavorite(comment: Comment)

}
