/*
 * Builds the rest-timer preference screen, where three stored durations in seconds are shown as
 * summaries and edited through a duration picker dialog. onCreatePreferences wires each preference
 * through initDurationView with its own default. A click checks whether a hint has been
 * acknowledged, shows the hint dialog if it has not, and then opens the picker. The picker
 * callbacks write the value to PrefProvider or remove it, then refresh the summary, with each
 * preference's key used as its storage key.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.preference.Preference
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class PreferencesTimerRestFragment : PreferencesBaseFragment() {
    private val prefProvider: PrefProvider by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must declare the three keys looked up below, because each findPreference result
        // is asserted with !!, so a missing key crashes when the screen is created.
        setPrefFromResSafe(R.xml.pref_timer_rest, null)
        val defaultRestTimeAfterWarmingPref: Preference =
            findPreference("defaultRestTimeAfterWarming")!!
        // Defaults are in seconds (120 or 180). They apply both when nothing is stored and after
        // the user clears a value.
        initDurationView(defaultRestTimeAfterWarmingPref, 120)
        val defaultRestTimePref: Preference = findPreference("defaultRestTime")!!
        initDurationView(defaultRestTimePref, 180)
        val defaultRestTimeBetweenExercisesPref: Preference =
            findPreference("defaultRestTimeBetweenExercises")!!
        initDurationView(defaultRestTimeBetweenExercisesPref, 120)
    }

    private fun initDurationView(pref: Preference, defValue: Int) {
        // The summary reflects the stored value, or the default, at creation time and is wrapped
        // in literal double quotes.
        val prefValue = prefProvider.getInt(pref.key, defValue)
        pref.summary = "\"${prefValue.toDurationAsTime2BySec()}\""
        pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Only the presence of this timestamp matters and its value is never compared, so once
            // it is saved the hint is skipped for all three preferences.
            val preferenceValue = prefProvider.getLongOrNull("restTimeHintUnderstandTime")
            if (preferenceValue == null) {
                showDefaultRestTimeHintDialog(pref, defValue)
            } else {
                openPickDurationFragment(pref, defValue)
            }
            // Returning true marks the click as handled.
            true
        }
    }

    private fun openPickDurationFragment(
        pref: Preference,
        defValue: Int,
    ) {
        // Re-reads the value when the picker opens instead of reusing the one from
        // initDurationView, so the picker starts from the latest saved value.
        val initSeconds = prefProvider.getInt(pref.key, defValue)
        PickDurationFragment
            .newInstance(
                PickDurationFragment.MODE_MS,
                initSeconds,
                pref.title as String,
                getString(R.string.action_default),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(seconds: Int) {
                        prefProvider.saveInt(pref.key, seconds)
                        pref.summary = "\"${seconds.toDurationAsTime2BySec()}\""
                    }

                    // Removing the key makes later reads fall back to defValue, which is why the
                    // summary shows defValue rather than a stored number.
                    override fun onCleared() {
                        prefProvider.remove(pref.key)
                        pref.summary = "\"${defValue.toDurationAsTime2BySec()}\""
                    }
                },
            ).show(requireActivity().supportFragmentManager, "dlg1")
    }

    private fun showDefaultRestTimeHintDialog(
        pref: Preference,
        defValue: Int,
    ) {
        // Both buttons open the picker, but only the negative one saves the current time under the
        // hint key, which stops this dialog from appearing on later clicks.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.pref_defRestTimeHint_title)
            .setMessage(R.string.pref_defRestTimeHint_msg)
            .setNegativeButton(R.string.action_gotItDontRemind) { dialog, which ->
                prefProvider.saveLong("restTimeHintUnderstandTime", System.currentTimeMillis())
                openPickDurationFragment(pref, defValue)
            }.setPositiveButton(R.string.action_ok) { dialog, which ->
                openPickDurationFragment(pref, defValue)
            }.show()
    }
}
