/*
 * Passes the day id from a day selection result bundle to the view model.
 */
package com.torlaria.gymup.training.presentation.workout_info

import android.os.Bundle
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeFragment

/**
 * Результат выбора дня.
 */
internal class DaySelectionResultListener(private val fragment: WorkoutInfoAeFragment)
    : (String, Bundle) -> Unit {

    override fun invoke(requestKey: String, bundle: Bundle) {
        // getLong yields 0 when the key is absent, and that 0 is forwarded too.
        val dayId = bundle.getLong("resultDayId")
        fragment.viewModel.onDaySelected(dayId)
    }
}
