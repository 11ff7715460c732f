/*
 * Two set kinds, CURRENT and LANDMARK, carrying no data or ids.
 */
package com.torlaria.gymup.common.domain

/**
 * Тип подхода
 */
enum class SetType {
    CURRENT,
    LANDMARK,
}
