/*
 * Shows the rest-timer preference screen, where three duration entries each display their stored
 * seconds as a quoted summary and open a duration picker when tapped. Values are read from and
 * written to PrefRepo under each preference's own key, with a per-entry default used while nothing
 * is stored. Until the user picks "don't remind", a hint dialog comes before the picker. That
 * choice records a timestamp under "restTimeHintUnderstandTime", and either button then opens the
 * picker.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.os.Bundle
import androidx.preference.Preference
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.pref.domain.PrefRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class PreferencesTimerRestFragment : PreferencesBaseFragment() {
  private val prefRepo: PrefRepo by inject()

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
    // The rootKey argument is not passed on; null is given in its place.
    setPrefFromResSafe(R.xml.pref_timer_rest, null)

    // Each key must exist in the loaded XML, or the !! throws NullPointerException; defaults are
    // in seconds, e.g. 120 here and 180 for defaultRestTime.
    initDurationView(
      pref = findPreference("defaultRestTimeAfterWarming")!!,
      defValue = 120,
    )
    initDurationView(
      pref = findPreference("defaultRestTime")!!,
      defValue = 180,
    )
    initDurationView(
      pref = findPreference("defaultRestTimeBetweenExercises")!!,
      defValue = 120,
    )
  }

  private fun initDurationView(pref: Preference, defValue: Int) {
    val seconds = prefRepo.getInt(pref.key, defValue)
    // The four-quote raw string adds a literal double quote before and after the formatted
    // duration.
    pref.summary = """"${seconds.toDurationAsTime2BySec()}""""
    pref.setOnPreferenceClickListener {
      // The hint is shown until the user confirms not to be reminded again
      if (prefRepo.getLongOrNull("restTimeHintUnderstandTime") == null) {
        showDefaultRestTimeHintDialog(pref, defValue)
      } else {
        openPickDurationFragment(pref, defValue)
      }
      // Returning true marks the click as handled.
      true
    }
  }

  private fun openPickDurationFragment(pref: Preference, defValue: Int) {
    // The value is read again at click time, so the picker starts from the latest saved seconds
    // rather than the value read when the screen was built.
    val seconds = prefRepo.getInt(pref.key, defValue)
    PickDurationFragment.newInstance(
      2,
      seconds,
      pref.title as String,
      getString(R.string.action_default),
      object : PickDurationFragment.DurationListener {
        override fun onPicked(seconds: Int) {
          prefRepo.saveInt(pref.key, seconds)
          pref.summary = """"${seconds.toDurationAsTime2BySec()}""""
        }

        // Removing the key makes later getInt calls return defValue, so the summary and the next
        // picker both show the default, e.g. 180 seconds.
        override fun onCleared() {
          prefRepo.remove(pref.key)
          pref.summary = """"${defValue.toDurationAsTime2BySec()}""""
        }
      }).show(requireActivity().supportFragmentManager, "dlg1")
  }

  private fun showDefaultRestTimeHintDialog(pref: Preference, defValue: Int) {
    MaterialAlertDialogBuilder(requireContext())
      .setTitle(R.string.pref_defRestTimeHint_title)
      .setMessage(R.string.pref_defRestTimeHint_msg)
      .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
        prefRepo.saveLong("restTimeHintUnderstandTime", System.currentTimeMillis())
        openPickDurationFragment(pref, defValue)
      }
      .setPositiveButton(R.string.action_ok) { _, _ ->
        openPickDurationFragment(pref, defValue)
      }
      .show()
  }
}
