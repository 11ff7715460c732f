/*
 * Kinds of change made to an item.
 */
package com.torlaria.gymup.core.utils

enum class Action {
    ADDED,
    CHANGED,
    DELETED
}
