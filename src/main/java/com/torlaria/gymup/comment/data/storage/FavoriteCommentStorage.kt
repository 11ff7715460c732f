/*
 * Storage contract for favorite comments grouped by an integer type code; adding returns the id
 * later passed to delete.
 */
package com.torlaria.gymup.comment.data.storage

import com.torlaria.gymup.comment.data.storage.entity.FavoriteCommentSt

interface FavoriteCommentStorage {

    fun addFavoriteComment(favoriteComment: FavoriteCommentSt): Long

    fun getFavoriteComments(type: Int): List<FavoriteCommentSt>

    fun deleteFavoriteComment(favoriteCommentId: Long)
}
