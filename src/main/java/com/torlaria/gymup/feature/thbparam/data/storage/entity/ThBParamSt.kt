/*
 * Holds one th_bparam row as DbThBParamStorage reads and writes it.
 */
package com.torlaria.gymup.feature.thbparam.data.storage.entity

data class ThBParamSt(
    val id: Long,
    val title: String?,
    val isAddedByUser: Boolean,
    val lastUsageTime: Long?,
    val pinGraphTime: Long?
)
