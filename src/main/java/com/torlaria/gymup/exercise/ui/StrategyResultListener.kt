/*
 * Fragment result callback that copies the "resultComment" string from the result bundle into the
 * strategy field; the request key is not used.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle

class StrategyResultListener(private val fragment: ExerciseInfoAeFragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        val resultComment: String? = result.getString("resultComment")
        fragment.binding.etStrategy.setText(resultComment)
    }
}
