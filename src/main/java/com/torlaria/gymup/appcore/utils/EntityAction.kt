/*
 * Pairs an entity of any type with the change made to it.
 */
package com.torlaria.gymup.appcore.utils

data class EntityAction<T>(val entity: T, val action: Action)
