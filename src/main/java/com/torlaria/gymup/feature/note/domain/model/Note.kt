package com.torlaria.gymup.feature.note.domain.model

data class Note(
    var id: Long,
    var userId: Long?,
    var title: String?,
    var text: String?,
    var orderNum: Long,
    var addingTime: Long?, // время добавления записи
    var color: Int?,
)


/**
 * Title wins only when non-empty; an empty or null title falls back to the first 30 characters of
 * text.
 */
val Note.description: String?
    get() = when {
        !title.isNullOrEmpty() -> title // note has title - return it
        text != null -> text?.take(30) // note has no title - return begin of text
        else -> null // else return null
    }
