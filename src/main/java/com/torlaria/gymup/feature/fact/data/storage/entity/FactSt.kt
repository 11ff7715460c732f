/*
 * Stored fact row: its id and the id of the workout it was opened in, or null.
 */
package com.torlaria.gymup.feature.fact.data.storage.entity

data class FactSt(
    val id: Long,
    val isOpened: Long?
)
