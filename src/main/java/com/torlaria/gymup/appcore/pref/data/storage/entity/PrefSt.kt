/*
 * One stored preference row: its table id, name and text value.
 */
package com.torlaria.gymup.appcore.pref.data.storage.entity

data class PrefSt(
    val id: Long,
    val name: String,
    val value: String
)
