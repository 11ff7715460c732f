package com.torlaria.gymup.feature.note.data.storage.model

/**
 * Represents a note as kept in storage.
 */
data class NoteSt(
    var id: Long,
    var userId: Long?,
    var title: String?,
    var text: String?,
    var orderNum: Long,
    var addingTime: Long?,
    var color: Int?
)
