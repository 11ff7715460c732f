package com.torlaria.gymup.fact.data.storage.entity

/**
 * One fact row: its id and the workout it was opened in, or null.
 */
data class FactSt(
    var id: Long,
    var isOpened: Long?,
)
