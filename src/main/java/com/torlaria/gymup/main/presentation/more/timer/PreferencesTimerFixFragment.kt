/*
 * Builds a settings screen from a preference XML resource, offering fixes for a rest timer whose
 * alarms may fire late. Preferences are found by string key. Their listeners open system screens,
 * navigate elsewhere or pass a value to AlarmRepo. The alarm permission and battery optimization
 * switches show live system state rather than stored values: the first follows a flow from
 * AlarmRepo for the view's lifetime, and the second is re-read on every resume.
 */
package com.torlaria.gymup.main.presentation.more.timer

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
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.judemanutd.autostarter.AutoStartPermissionHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoinScope

class PreferencesTimerFixFragment : PreferencesBaseFragment() {

    /**
     * Both repositories come from the Koin scope on first use, not when the fragment is
     * constructed.
     */
    private val analyticRepo: AnalyticRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<AnalyticRepo>()
    }
    internal val alarmRepo: AlarmRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<AlarmRepo>()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_timer_fix, null)
        setListeners()

        val autostartAvailable = AutoStartPermissionHelper.getInstance()
            .isAutoStartPermissionAvailable(requireContext())
        // The autostart row is greyed out when the helper reports no autostart screen for this
        // device.
        findPreference<Preference>("allowAutostart")?.isEnabled = autostartAvailable

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            findPreference<SwitchPreferenceCompat>("alarmPermission")?.isEnabled = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Collection runs in viewLifecycleOwner's scope, so it stops when the view is destroyed.
        // Each emitted value overwrites the switch's checked state.
        alarmRepo.listenAlarmPermission().onEach { isPermissionGranted ->
            findPreference<SwitchPreferenceCompat>("alarmPermission")?.isChecked = isPermissionGranted
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The state is refreshed on resume because the user may return from the battery settings
        // screen that this fragment's listener opens.
        updateIgnoreBatteryOptimizationViews()
    }

    private fun updateIgnoreBatteryOptimizationViews() {
        val ignoreBatteryPref =
            findPreference<SwitchPreferenceCompat>("ignoreBatteryOptimization")
        // Below API 23 the switch is disabled and its checked state is left untouched.
        ignoreBatteryPref?.isEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = act.getSystemService(Context.POWER_SERVICE) as PowerManager?
            ignoreBatteryPref?.isChecked =
                powerManager != null && powerManager.isIgnoringBatteryOptimizations(act.packageName)
            // Check the state again after a short delay
            lifecycleScope.launch {
                delay(1000)
                ignoreBatteryPref?.isChecked =
                    powerManager != null && powerManager.isIgnoringBatteryOptimizations(act.packageName)
            }
        }
    }

    private fun setListeners() {
        val fragment = this

        setClickListener("allowAutostart") {
            if (!AutoStartPermissionHelper.getInstance()
                    .getAutoStartPermission(fragment.requireContext())
            ) {
                fragment.toast(R.string.timerPref_cantOpenAutostart_error)
            }
            true
        }
        setChangeListener("increasePriority") { _, newValue ->
            analyticRepo.logEvent("lateAlarm_altWakeupPref_clicked", null)
            lifecycleScope.launchWithDelay(100) {
                // newValue is converted through its string form, so only text equal to "true" in
                // any case gives true; anything else gives false.
                alarmRepo.setIncreasedPriority(newValue.toString().toBoolean())
            }
            true
        }
        setChangeListener("ignoreBatteryOptimization") { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = IntentUtils.getIgnoreBatteryOptimizationsIntent()

                // When no activity can handle the battery optimization request, this falls back to
                // the app's details screen. The switch is set from the real state again on the
                // next resume.
                if (!act.checkIntent(intent)) {
                    startActivity(IntentUtils.getAppDetailsIntent(act.packageName))
                } else {
                    startActivity(intent)
                }
            }
            true
        }
        // Changing the alarm permission switch only navigates. Its checked state comes back
        // through the flow collected in onCreateView.
        setChangeListener("alarmPermission") { _, _ ->
            val action = PreferencesTimerFixFragmentDirections.actionPreferencesTimerFixFragmentToProfileFragment()
            findNavController().navigateSafe(action)

            true
        }
        setClickListener("nothingHelps") {
            // The link is chosen from the device manufacturer string. The browser opens only when
            // some activity can handle the intent; otherwise the click does nothing.
            val url = MyLib.getDontKillMyAppLink(Build.MANUFACTURER)
            val browserIntent = IntentUtils.getBrowserIntent(url)

            if (act.checkIntent(browserIntent)) {
                startActivity(browserIntent)
            }
            true
        }
    }

}
