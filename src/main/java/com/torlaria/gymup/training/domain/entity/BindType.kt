/*
 * Declares four fixed bind values, the last being ALL.
 */
package com.torlaria.gymup.training.domain.entity

enum class BindType {
    TOP, CENTER, BOTTOM, ALL
}
