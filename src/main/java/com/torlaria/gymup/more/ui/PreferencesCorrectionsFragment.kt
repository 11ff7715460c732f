/*
 * Builds the data-corrections screen: after the base class inflates the preferences, click
 * handlers either do work in place or navigate to other screens. Marking known exercises as
 * favorite walks a cursor from a filter with isKnown set, saves only those not yet favorite and
 * toasts the count. Recalculating all workouts shows a progress dialog and runs
 * WorkoutManager.recalcAllStatistic2 on a background dispatcher with a Handler for progress and a
 * shared cancel flag, then dismisses the dialog on the main thread. Every handler returns true so
 * the click counts as handled.
 */
package com.torlaria.gymup.more.ui

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.model.ThExercisesFilter
import com.torlaria.gymup.training.model.WorkoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreferencesCorrectionsFragment : PreferencesBaseFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        // Must run first so act is set and the preferences exist; otherwise findPreference returns
        // null and no handler is attached.
        super.onCreatePreferences(savedInstanceState, rootKey)

        // recalc statistic for each training
        setClickListener("btn_calcAllTrainings") {
            showRecalcAllWorkoutsDialog()
            true
        }

        setClickListener("btn_markKnownExsAsFavorite") {
            val filter = ThExercisesFilter()
            filter.isKnown = true
            val cursor = ThExerciseManager.getThExercises(filter)
            // Counts only newly marked exercises: with 10 known and 3 already favorite, the toast
            // shows 7.
            var newFavoritesCount = 0
            // On an empty cursor isAfterLast is true right away, so the loop is skipped and the
            // count stays 0.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val thExercise = ThExercise(cursor)
                if (!thExercise.isFavorite) {
                    thExercise.isFavorite = true
                    thExercise.save()
                    newFavoritesCount++
                }
                cursor.moveToNext()
            }
            cursor.close()
            toastLong(this, String.format(getString(R.string.pref_addKnownToFavoriteThEx_msg), newFavoritesCount.toString()))
            true
        }

        setClickListener("btn_relinkExerciseDataToAnother") {
            findNavController().navigateSafe(
                PreferencesCorrectionsFragmentDirections.actionPreferencesCorrectionsFragmentToReplaceThExerciseFragment())
            true
        }

        // replace incorrect formula
        setClickListener("btn_updateFormula") {
            findNavController().navigateSafe(
                PreferencesCorrectionsFragmentDirections.actionPreferencesCorrectionsFragmentToReplaceFormulaFragment())
            true
        }

        // replace comments on exercises
        setClickListener("btn_replaceComment") {
            findNavController().navigateSafe(
                PreferencesCorrectionsFragmentDirections.actionPreferencesCorrectionsFragmentToReplaceCommentsFragment())
            true
        }
    }

    private fun showRecalcAllWorkoutsDialog() {
        val dialog = ProgressDialog(act).apply {
            setTitle(R.string.workout_recalcStat_title)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(false)
            // A null number format hides the "current/max" text, leaving only the percentage.
            setProgressNumberFormat(null)
            max = 100
            isIndeterminate = true
        }
        // The same one-element array is set by the Cancel button and passed to
        // recalcAllStatistic2, so both share one flag.
        val isCancel = booleanArrayOf(false)

        // cancel -> isCancel=true
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel))
        { _: DialogInterface?, _: Int ->
            toast( this, R.string.pref_cancelOperationNotify_msg)
            isCancel[0] = true
        }
        dialog.show()

        // The no-argument Handler binds to the looper of the thread it is created on, so
        // handleMessage runs on the UI thread, and the first message turns the bar from
        // indeterminate to determinate.
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                dialog.isIndeterminate = false
                // -1 marks a message with no "percent" entry, which then only switches the mode;
                // 42.7 becomes progress 42.
                val percent: Float = msg.data.getFloat("percent", -1f)
                if (percent != -1f) dialog.progress = percent.toInt()
            }
        }

        // The coroutine runs on Dispatchers.Default within the fragment's lifecycle scope, and
        // only the dialog work switches back to the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            WorkoutManager.recalcAllStatistic2(handler, isCancel)
            withContext(Dispatchers.Main){
                dialog.dismiss()
                // After a cancel the dialog is closed without the success dialog; otherwise act is
                // cast to My2Activity to show it.
                if (!isCancel[0]) {
                    (act as My2Activity).showSuccessResultDialog()
                }
            }
        }
    }
}
