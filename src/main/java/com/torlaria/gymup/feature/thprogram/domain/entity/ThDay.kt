/*
 * A plain holder: nameStr and descriptionStr read nameInRes and commentInRes on each access, so
 * updating those changes them, while name and comment stay as stored.
 */
package com.torlaria.gymup.feature.thprogram.domain.entity

/**
 * A day of a handbook program. name and comment are the stored keys; nameInRes and commentInRes
 * are the texts found in the resources for them.
 */
data class ThDay(
    var id: Long,
    var programId: Long,
    var name: String,
    var comment: String?,
    var orderNum: Long,
    var nameInRes: String,
    var commentInRes: String?
) {
    val nameStr: String get() = nameInRes
    val descriptionStr: String? get() = commentInRes
}
