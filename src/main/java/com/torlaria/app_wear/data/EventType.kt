/*
 * Lists three event kinds: START_WORKOUT, FINISH_WEXERCISE and ADD_SET.
 */
package com.torlaria.app_wear.data

import androidx.annotation.Keep

@Keep
enum class EventType {
	START_WORKOUT,
	FINISH_WEXERCISE,
	ADD_SET
}
