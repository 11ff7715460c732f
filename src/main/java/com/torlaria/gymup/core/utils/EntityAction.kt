package com.torlaria.gymup.core.utils

/** Holds an entity and an action. */
data class EntityAction<T>(
    val entity: T,
    val action: Action
)
