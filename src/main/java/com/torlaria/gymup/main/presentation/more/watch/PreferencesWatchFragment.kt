/*
 * Loads the watch settings from an XML resource and attaches two handlers by preference key. The
 * test click sends an alarm to the watch, using the current sound and vibration switches. The
 * auto-push change handler checks full access and, without it, turns the switch back off after a
 * delay. Listeners are set right after the resource is loaded, since they look up preferences that
 * the resource defines.
 */
package com.torlaria.gymup.main.presentation.more.watch

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.SwitchPreferenceCompat
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.wear.domain.PushToWearResult
import com.torlaria.gymup.wear.domain.WearRepo
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Show general settings for communication with watch.
 *
 */
class PreferencesWatchFragment : PreferencesBaseFragment() {
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    internal val wearRepo: WearRepo by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        setPrefFromResSafe(R.xml.pref_watch, null)
        setListeners()
    }

    private fun setListeners() {
        setClickListener("watch_test") {
            lifecycleScope.launch {
                // A missing switch reads as false through the == true comparisons below, so the
                // push still runs.
                val alarmBySound = findPreference<SwitchPreferenceCompat>("alarm_byWearSound")
                val alarmByVibration = findPreference<SwitchPreferenceCompat>("alarm_byWearVibration")
                val result = wearRepo.pushAlarmToWear(
                    withSound = alarmBySound?.isChecked == true,
                    withVibration = alarmByVibration?.isChecked == true
                )
                // Only an Error result gives feedback, a toast with its message. Any other result
                // is silent.
                if(result is PushToWearResult.Error){
                    this@PreferencesWatchFragment.toast(getString(R.string.error_withInfo, result.msg))
                }
            }
            // Returning true marks the click as handled.
            true
        }
        setChangeListener("watch_autoPushData") { preference, newValue ->
            if (newValue.toString().toBoolean() && !billingAggregatorRepo.isFullAccess()) {
                launchWithDelay(lifecycleScope, 200L) {
                    (preference as SwitchPreferenceCompat).isChecked = false
                    act.showAvailableInProSnackbar("watch_auto_push")
                }
            }
            // The change is accepted even without full access. The delayed block then unchecks the
            // switch, which reverses the stored value.
            true
        }
    }

}
