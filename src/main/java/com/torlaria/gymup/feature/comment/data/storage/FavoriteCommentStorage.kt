/*
 * Persistence contract for favorite comments: add returns the new record id, which delete later
 * takes, and reads filter by an integer type.
 */
package com.torlaria.gymup.feature.comment.data.storage

import com.torlaria.gymup.feature.comment.data.storage.entity.FavoriteCommentSt

interface FavoriteCommentStorage {

    fun addFavoriteComment(favoriteComment: FavoriteCommentSt): Long
    fun getFavoriteComments(type: Int): List<FavoriteCommentSt>
    fun deleteFavoriteComment(favoriteCommentId: Long)
}
