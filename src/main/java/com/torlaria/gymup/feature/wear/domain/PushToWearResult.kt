/*
 * Outcome of a wear push: success, or an error whose message may be null.
 */
package com.torlaria.gymup.feature.wear.domain

sealed class PushToWearResult {
     data object Success : PushToWearResult()
     data class Error(val msg: String?) : PushToWearResult()
}
