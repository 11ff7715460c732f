/*
 * Closed set of messages from the phone, so a `when` over it can be exhaustive. WorkoutResponse
 * and WorkoutPush hold the same nullable payload type, and only the subclass tells them apart.
 */
package com.torlaria.gymup.wear.domain.model

import com.torlaria.gymup.common.domain.WearAlarm
import com.torlaria.gymup.common.domain.WearWorkoutResponse

sealed class PhoneMessage {
    data class WorkoutResponse(val wearWorkoutResponse: WearWorkoutResponse?) : PhoneMessage()
    data class WorkoutPush(val wearWorkoutResponse: WearWorkoutResponse?) : PhoneMessage()
    data class AlarmPush(val wearAlarm: WearAlarm?) : PhoneMessage()
    data object Close : PhoneMessage()
    data object Unknown : PhoneMessage()
}
