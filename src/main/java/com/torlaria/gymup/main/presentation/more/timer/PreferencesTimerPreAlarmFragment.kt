/*
 * Builds the timer pre-alarm settings screen from R.xml.pref_timer_pre_alarm and reacts to changes
 * of sound type, vibration length and stream. A custom sound goes through the system ringtone
 * picker and is saved only once a ringtone comes back. Other sound changes reload and preview the
 * sounds through AlarmRepo on the lifecycle scope. The shared checkPermissionOnResume flag links
 * the grant-permission click to onResume, which then re-checks whether notifications are enabled.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.Vibrator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.notification_permission.domain.AreNotificationsEnabledUseCase
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class PreferencesTimerPreAlarmFragment : PreferencesBaseFragment() {
    private val prefRepo: PrefRepo by inject()
    internal val themeManager: ThemeManager by inject()
    internal val alarmRepo: AlarmRepo by inject()
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase by inject()

    /**
     * Set once the user leaves for the permission screen, so onResume only re-checks permission
     * after such a trip.
     */
    private var checkPermissionOnResume = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        setPrefFromResSafe(R.xml.pref_timer_pre_alarm, null)

        updateGrantPermissionViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()

        if (checkPermissionOnResume) {
            updateGrantPermissionViews()
        }
        // Refreshed on every resume because the channel can be changed in system settings while
        // this screen is in the background.
        updateChannelSettingsViews()
    }

    private val requestRingtoneForLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.getParcelableExtra<Uri?>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)?.let { pickedUri ->
                prefRepo.saveCustomPreAlarm("custom", pickedUri)
                // Setting the value in code does not call the change listener, so the picker is
                // not launched again. If the picker is cancelled, no URI arrives and the earlier
                // choice stays.
                findPreference<ListPreference>("preAlarm_soundType")!!.value = "custom"
                alarmRepo.loadSounds()
            }
        }

    private fun updateGrantPermissionViews() {
        // The row is shown only while notifications are disabled.
        findPreference<Preference>("preAlarm_grantPermission")?.isVisible = !areNotificationsEnabledUseCase.execute()
    }

    private fun updateChannelSettingsViews() {
        findPreference<Preference>("preAlarm_systemSettings")?.summary =
            getChannelSettingsStr("channelPreAlarm")
    }

    private fun setListeners() {
        // Returning false keeps the preference from storing "custom" before a ringtone is actually
        // chosen.
        setChangeListener("preAlarm_soundType") { _, newValue ->
            when (newValue as String?) {
                "custom" -> {
                    val pickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                    pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pref_chooseRingtone_title))
                    pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Parcelable?)

                    requestRingtoneForLauncher.launch(pickerIntent)
                    // the value is set once a ringtone has been picked
                    return@setChangeListener false
                }
                "built_in", "notification_default" -> {
                    // The change listener runs before the new value is stored, so the reload is
                    // deferred. The extra 500 ms lets loading finish before the preview plays.
                    lifecycleScope.launch {
                        delay(100L)
                        alarmRepo.loadSounds()
                        delay(500L)
                        alarmRepo.playPreSoundSmart()
                    }
                }
            }
            true
        }

        setChangeListener("preAlarm_vibrateType") { _, newValue ->
            val duration: Long = (newValue as String).toLongOrNull() ?: 0L
            if (duration > 0) {
                val vibrator = act.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(duration)
            }
            true
        }

        setChangeListener("stream") { _, _ ->
            launchWithDelay(lifecycleScope, 100L) {
                themeManager.setActivityAttrChangedTime(System.currentTimeMillis())
                alarmRepo.loadSounds()
            }
            true
        }

        setClickListener("preAlarm_systemSettings") {
            // The channel id must match the one read in updateChannelSettingsViews.
            startActivity(IntentUtils.getChannelSettingsIntent(requireContext(), "channelPreAlarm"))
            true
        }
        setClickListener("preAlarm_grantPermission") {
            findNavController().navigateSafe(
                PreferencesTimerPreAlarmFragmentDirections.actionPreferencesTimerPreAlarmFragmentToProfileFragment()
            )
            checkPermissionOnResume = true
            true
        }
    }
}
