/*
 * Holds a push's optional title, description and image URL, plus a non-null data map.
 */
package com.torlaria.gymup.appcore.notification.fcm.data

data class Push(
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val data: Map<String, String>
)
