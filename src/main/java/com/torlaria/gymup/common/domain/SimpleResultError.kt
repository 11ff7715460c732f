/*
 * Three failure reasons an Error result can carry, with no ids.
 */
package com.torlaria.gymup.common.domain

enum class SimpleResultError {
    NO_CONNECTED_DEVICE,
    NO_GYMUP,
    FAILED_TO_SEND
}
