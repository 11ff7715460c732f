/*
 * Builds the timer troubleshooting settings screen, where each preference either opens a system or
 * vendor screen or changes an alarm setting. The preferences XML is loaded first, click and change
 * listeners are attached, and switches that cannot work on this device are disabled. Two switches
 * mirror system state instead of stored values. The alarm-permission switch follows a flow from
 * AlarmService for as long as the view exists. The battery-optimization switch is re-read from
 * PowerManager on every resume, so it catches changes the user made in system settings.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.toast
import com.judemanutd.autostarter.AutoStartPermissionHelper

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class PreferencesTimerFixFragment : PreferencesBaseFragment() {
    private val alarmService: AlarmService by inject()
    private val analyticManager: AnalyticManager by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_timer_fix, null)
        setListeners()

        // The autostart row stays enabled only when the helper library reports an autostart screen
        // for this device's vendor.
        val autostartPermissionAvailable =
            AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(requireContext())
        findPreference<Preference>("allowAutostart")?.isEnabled = autostartPermissionAvailable

        // The exact-alarm permission exists only from Android 12 (API 31, S), so on older versions
        // the switch is shown disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            findPreference<SwitchPreferenceCompat>("alarmPermission")?.isEnabled = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Collecting in viewLifecycleOwner's scope stops the collection when the view is
        // destroyed, and it starts again when the view is recreated.
        alarmService.listenAlarmPermission().onEach {
            findPreference<SwitchPreferenceCompat>("alarmPermission")?.isChecked = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        updateIgnoreBatteryOptimizationViews()
    }

    /** Set "ignore battery optimization" switch depend on system */
    private fun updateIgnoreBatteryOptimizationViews() {
        val prefIgnoreBatteryOptimization = findPreference<SwitchPreferenceCompat>("ignoreBatteryOptimization")
        // Re-enabled on each resume; the checked state below is taken from the system rather than
        // from preferences.
        prefIgnoreBatteryOptimization?.isEnabled = true

        // If the power service is missing, the elvis fallback shows the switch as off.
        val pm = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager?
        prefIgnoreBatteryOptimization?.isChecked =
            pm?.isIgnoringBatteryOptimizations(requireActivity().packageName) ?: false

        // The state is read a second time after 1000 ms because the system value may not be
        // updated yet at the moment onResume runs.
        lifecycleScope.launch {
            delay(1000)
            // after every onResume we run manual check with small delay
            prefIgnoreBatteryOptimization?.isChecked =
                pm?.isIgnoringBatteryOptimizations(requireActivity().packageName) ?: false
        }
    }

    private fun setListeners() {
        setClickListener("allowAutostart") {
            // The helper returns false when it cannot open a vendor autostart screen; the user
            // then gets an error toast.
            if (!AutoStartPermissionHelper.getInstance().getAutoStartPermission(requireContext())) {
                toast(R.string.timerPref_cantOpenAutostart_error)
            }
            true
        }
        setChangeListener("increasePriority") { _, newValue ->
            analyticManager.logEvent("lateAlarm_altWakeupPref_clicked")
            lifecycleScope.launchWithDelay(100) {
                // The raw value is converted through its string form, so only "true"
                // (case-insensitive) sets increased priority and any other value clears it.
                alarmService.increasedPriority = newValue.toString().toBoolean()
            }
            true
        }
        setChangeListener("ignoreBatteryOptimization") { _, _ ->
            val intentIgnore = IntentUtils.getIgnoreBatteryOptimizationsIntent()
            // If checkIntent rejects the battery-optimization request intent, the app's system
            // details page is opened instead; the switch is corrected on the next onResume.
            if (checkIntent(intentIgnore)) {
                startActivity(intentIgnore)
            } else {
                startActivity(IntentUtils.getAppDetailsIntent(requireActivity().packageName))
            }
            true
        }
        // The new switch value is ignored; every toggle navigates to the destination defined by
        // this safe-args direction.
        setChangeListener("alarmPermission") { _, _ ->
            val action =
                PreferencesTimerFixFragmentDirections.actionPreferencesTimerFixFragmentToProfileFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("nothingHelps") {
            // The link depends on the device manufacturer string; if checkIntent rejects the
            // browser intent, the click does nothing.
            val url = MyLib.getDontKillMyAppLink(Build.MANUFACTURER)
            val intent = IntentUtils.getBrowserIntent(url)
            if (checkIntent(intent)) {
                startActivity(intent)
            }
            true
        }
    }
}
