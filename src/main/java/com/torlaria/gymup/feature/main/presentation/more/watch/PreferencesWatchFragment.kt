/*
 * Builds the watch settings screen from R.xml.pref_watch, loading the preferences first and
 * attaching listeners afterwards. A test entry pushes an alarm to the wearable using the current
 * sound and vibration switches. A guard on the auto-push switch turns it back off and shows a Pro
 * prompt for users without full access.
 */
package com.torlaria.gymup.feature.main.presentation.more.watch

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.SwitchPreferenceCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.wear.domain.PushToWearResult
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class PreferencesWatchFragment : PreferencesBaseFragment() {

    private val wearService by inject<WearService>()
    private val appStatusProvider by inject<AppStatusProvider>()

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_watch, null)

        setListeners()
    }

    private fun setListeners() {
        setClickListener("watch_test") {
            // The push runs in a coroutine tied to the fragment's lifecycle. Only an Error result
            // is reported, as a toast, and a success shows nothing.
            lifecycleScope.launch {
                val alarmBySound = findPreference<SwitchPreferenceCompat>("alarm_byWearSound")
                val alarmByVibration = findPreference<SwitchPreferenceCompat>("alarm_byWearVibration")
                // A switch that is missing from the screen counts as off, because a null
                // preference never equals true.
                val result = wearService.pushAlarmToWear(
                    alarmBySound?.isChecked == true,
                    alarmByVibration?.isChecked == true
                )
                if (result is PushToWearResult.Error) {
                    val msg = getString(R.string.error_withInfo, result.msg)
                    toast(msg)
                }
            }
            // Returning true marks the click as handled.
            true
        }
        // newValue is compared through its string form, so only a value that prints as true, in
        // any letter case, triggers the access check.
        setChangeListener("watch_autoPushData") { preferencePreviousState, newValue ->
            if (newValue.toString().toBoolean() == true && !appStatusProvider.isFullAccess()) {
                // The switch is reset in a launched block rather than inline. Returning true below
                // lets the preference apply the new value after this listener returns, and that
                // would overwrite an inline reset.
                lifecycleScope.launchWithDelay(200) {
                    (preferencePreviousState as SwitchPreferenceCompat).isChecked = false
                    uiHelper.showAvailableInProSnackbar("watch_auto_push")
                }
            }
            true
        }
    }
}
