/*
 * Holds one stored favorite comment: its id, text and an integer type code.
 */
package com.torlaria.gymup.feature.comment.data.storage.entity

data class FavoriteCommentSt(
    var id: Long,
    var comment: String,
    var type: Int
)
