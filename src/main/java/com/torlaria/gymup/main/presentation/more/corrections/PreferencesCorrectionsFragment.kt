/*
 * Hosts the corrections preference screen: it loads the corrections preference XML and attaches
 * five click handlers. Two handlers do their work here: one marks every known exercise as
 * favourite and reports how many changed, and the other recalculates all workout statistics behind
 * a progress dialog. The other three navigate to replacement screens through the generated
 * directions. The recalculation shares a one-element cancel flag and a main-looper Handler with
 * the workout repository, which drives the dialog's progress from a background coroutine.
 */
package com.torlaria.gymup.main.presentation.more.corrections

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.getFloatOrNull
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.ThExercisesFilter
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class PreferencesCorrectionsFragment : PreferencesBaseFragment() {
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val workoutRepo by inject<WorkoutRepo>()

    /**
     * The keys passed to setClickListener below name preferences from this XML, so the XML is
     * loaded first.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        setPrefFromResSafe(R.xml.pref_corrections, null)
        setListeners()
    }

    private fun setListeners() {
        setClickListener("btn_calcAllTrainings") {
            showRecalcAllWorkoutsDialog()
            true
        }
        setClickListener("btn_markKnownExsAsFavorite") {
            // Only exercises not yet favourite are counted and saved. For example, 5 known
            // exercises with 2 already favourite give 3 saves and a toast showing 3. This loop
            // runs inside the click handler.
            var countAddedExerciseAsFavorite = 0
            thExerciseRepo.getThExercises(ThExercisesFilter().apply { known = true }).forEach { thExercise ->
                if (!thExercise.isFavorite) {
                    countAddedExerciseAsFavorite++
                    thExercise.isFavorite = true
                    thExerciseRepo.saveThExercise(thExercise)
                }
            }
            toastLong(getString(R.string.pref_addKnownToFavoriteThEx_msg, countAddedExerciseAsFavorite.toString()))
            true
        }
        setClickListener("btn_relinkExerciseDataToAnother") {
            findNavController().navigateSafe(PreferencesCorrectionsFragmentDirections
                .actionPreferencesCorrectionsFragmentToReplaceThExerciseFragment())
            true
        }
        setClickListener("btn_updateFormula") {
            findNavController().navigateSafe(PreferencesCorrectionsFragmentDirections
                .actionPreferencesCorrectionsFragmentToReplaceFormulaFragment())
            true
        }
        setClickListener("btn_replaceComment") {
            findNavController().navigateSafe(PreferencesCorrectionsFragmentDirections
                .actionPreferencesCorrectionsFragmentToReplaceCommentsFragment())
            true
        }
    }

    private fun showRecalcAllWorkoutsDialog() {
        val dialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.workout_recalcStat_title)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(false)
            setProgressNumberFormat(null)
            max = 100
            isIndeterminate = true
        }
        // The flag is a one-element array so the cancel button's lambda and the repository read
        // and write the same value by reference.
        val wasCanceled = booleanArrayOf(false)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel)) { _, _ ->
            toast(R.string.pref_cancelOperationNotify_msg)
            wasCanceled[0] = true
        }
        dialog.show()
        // Receives progress from the repository on the main thread. The first message switches the
        // bar from indeterminate to determinate, and a "percent" float, when present, is truncated
        // against max 100, so 42.7 shows as 42.
        val handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                dialog.isIndeterminate = false
                msg.data.getFloatOrNull("percent")?.let {
                    dialog.progress = it.toInt()
                }
            }
        }

        // The recalculation runs on the Default dispatcher; the dialog is only touched through the
        // handler or back on Main.
        lifecycleScope.launch(Dispatchers.Default) {
            workoutRepo.recalculateAllStatistic(handler, wasCanceled)
            withContext(Dispatchers.Main) {
                // The dialog closes whether or not the run was cancelled, and the success dialog
                // appears only while the flag is still false.
                dialog.dismiss()
                if (wasCanceled[0]) return@withContext
                act.showSuccessResultDialog()
            }
        }
    }
}
