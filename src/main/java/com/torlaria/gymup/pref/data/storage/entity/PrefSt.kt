package com.torlaria.gymup.pref.data.storage.entity

/**
 * Shared preference entity.
 */
data class PrefSt(
    val id: Long,
    val name: String,
    val value: String
)
