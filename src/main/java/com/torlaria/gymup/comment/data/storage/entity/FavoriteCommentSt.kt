/*
 * Storage record for a favorite comment: its id, text and integer type.
 */
package com.torlaria.gymup.comment.data.storage.entity

data class FavoriteCommentSt(
    var id: Long,
    var comment: String,
    var type: Int
)
