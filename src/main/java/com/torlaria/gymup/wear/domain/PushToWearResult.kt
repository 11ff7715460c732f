/*
 * Outcome of a push to the watch: success, or an error with a message.
 */
package com.torlaria.gymup.wear.domain

sealed class PushToWearResult {
    data object Success: PushToWearResult()
    data class Error(val msg: String?): PushToWearResult()
}
