/*
 * Turns a muscle scheme into a filled bitmap that matches the view model's light or dark theme.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.graphics.Bitmap
import com.torlaria.gymup.feature.muscleanalyzer.domain.MusclesHelper

internal fun muscleSchemeBitmap(muscleScheme: MusclesHelper.MuscleScheme, model: ThExerciseViewModel): Bitmap {
    // The non-null assertion throws if no bitmap comes back.
    return muscleScheme.getFilledBitmap(true, model.themeManager.isLightTheme)!!
}
