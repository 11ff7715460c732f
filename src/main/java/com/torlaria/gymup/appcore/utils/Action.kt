/*
 * Three kinds of change that EntityAction pairs with an entity.
 */
package com.torlaria.gymup.appcore.utils

enum class Action {
    ADDED,
    CHANGED,
    DELETED
}
