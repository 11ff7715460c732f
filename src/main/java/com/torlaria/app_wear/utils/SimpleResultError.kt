/*
 * The reasons an operation can fail, carried by SimpleResult.Error and Request.Error.
 */
package com.torlaria.app_wear.utils

enum class SimpleResultError {
    NO_CONNECTED_DEVICE,
    NO_GYMUP,
    FAILED_TO_SEND
}
