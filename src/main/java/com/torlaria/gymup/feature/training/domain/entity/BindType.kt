/*
 * Lists four binding positions: top, center, bottom, or all of them.
 */
package com.torlaria.gymup.feature.training.domain.entity

enum class BindType {
    TOP, CENTER, BOTTOM, ALL
}
