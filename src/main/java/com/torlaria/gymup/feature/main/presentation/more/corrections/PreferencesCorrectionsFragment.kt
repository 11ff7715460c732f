/*
 * Settings screen of data-correction actions: it loads the corrections preference XML, then
 * attaches click handlers by preference key. One handler recalculates statistics for all workouts
 * on a background coroutine and shows progress in a dialog. Another marks known exercises as
 * favorites and reports how many changed. The other three open replacement screens through
 * navigation actions.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter
import com.torlaria.gymup.feature.training.domain.usecase.RecalculateAllStatisticUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class PreferencesCorrectionsFragment : PreferencesBaseFragment() {
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val recalculateAllStatisticUseCase: RecalculateAllStatisticUseCase by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_corrections, null)
        setListeners()
    }

    private fun setListeners() {
        setClickListener("btn_calcAllTrainings") {
            showRecalcAllWorkoutsDialog()
            true
        }
        setClickListener("btn_markKnownExsAsFavorite") {
            val exercises =
                thExerciseRepo.getThExercises(ThExercisesFilter().apply { known = true })
            // Only exercises that were not already favorites are saved and counted, so the toast
            // shows real changes: 10 known exercises with 3 favorites gives 7 saves and a message
            // with 7.
            var changedCount = 0
            for (exercise in exercises) {
                if (!exercise.isFavorite) {
                    exercise.isFavorite = true
                    thExerciseRepo.saveThExercise(exercise)
                    changedCount++
                }
            }
            toastLong(getString(R.string.pref_addKnownToFavoriteThEx_msg, changedCount.toString()))
            true
        }
        setClickListener("btn_relinkExerciseDataToAnother") {
            val action =
                PreferencesCorrectionsFragmentDirections.actionPreferencesCorrectionsFragmentToReplaceThExerciseFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("btn_updateFormula") {
            val action =
                PreferencesCorrectionsFragmentDirections.actionPreferencesCorrectionsFragmentToReplaceFormulaFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("btn_replaceComment") {
            val action =
                PreferencesCorrectionsFragmentDirections.actionPreferencesCorrectionsFragmentToReplaceCommentsFragment()
            findNavController().navigateSafe(action)
            true
        }
    }

    private fun showRecalcAllWorkoutsDialog() {
        val pd = ProgressDialog(requireContext())
        pd.setTitle(R.string.workout_recalcStat_title)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setCancelable(false)
        // A null format hides the "n/max" counter and leaves only the percentage text.
        pd.setProgressNumberFormat(null)
        pd.max = 100
        // The bar stays indeterminate until the first progress callback arrives. With max set to
        // 100, a percent value maps directly onto the bar.
        pd.isIndeterminate = true
        val job = lifecycleScope.launch(Dispatchers.Default) {
            // The callback runs on the Default dispatcher, so the dialog is updated only after
            // switching to Main.
            recalculateAllStatisticUseCase.invoke({ percent ->
                withContext(Dispatchers.Main) {
                    pd.isIndeterminate = false
                    pd.progress = percent.toInt()
                }
            })
            // This runs only after invoke returns. If the job was cancelled, withContext throws on
            // entry, so no success dialog appears.
            withContext(Dispatchers.Main) {
                pd.dismiss()
                uiHelper.showSuccessResultDialog()
            }
        }
        // Because the dialog is not cancelable, this button is the only way out. Cancelling the
        // job stops the recalculation only at its suspension points.
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel)) { _, _ ->
            toast(R.string.pref_cancelOperationNotify_msg)
            job.cancel()
        }
        pd.show()
    }
}
