/*
 * Settings screen for the main timer alarm, built from a preference XML resource. It listens to
 * changes on those preferences to give immediate feedback: a sound change reloads sounds through
 * AlarmService and plays a preview, a vibration change runs a test vibration, and a stream change
 * reloads sounds. Choosing the custom sound opens the system ringtone picker, and the result
 * callback stores the picked URI before switching the list to it. The grant-permission row is
 * shown only while notifications are off, and checkPermissionOnResume makes onResume re-check it
 * after the user leaves through that row.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Settings of the main timer alarm.
 */
class PreferencesTimerMainAlarmFragment : PreferencesBaseFragment() {

    /**
     * Becomes true once the grant-permission row is tapped and never goes back to false, so every
     * later resume re-checks notification state.
     */
    private var checkPermissionOnResume: Boolean = false
    internal val alarmService by inject<AlarmService>()
    private val prefProvider by inject<PrefProvider>()
    private val themeManager by inject<ThemeManager>()
    private val notificationPermissionManager by inject<NotificationPermissionManager>()

    /**
     * Created as a field initializer because an activity-result launcher has to be registered
     * before the fragment reaches the STARTED state.
     */
    private val requestRingtoneLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled picker or a missing URI changes nothing, so the list keeps the value
                // it had before the picker opened.
                result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                    ?.let { uri ->
                        prefProvider.saveCustomAlarm("custom", uri)
                        // Setting the value in code stores "custom" without calling the change
                        // listener, so the picker is not launched a second time.
                        findPreference<ListPreference>(PK_ALARM_SOUNDTYPE)!!.value = "custom"
                        // Reloads so that the newly saved custom URI is used.
                        alarmService.loadSounds()
                    }
            }
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_timer_main_alarm, null)

        updateGrantPermissionViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        if (checkPermissionOnResume) {
            updateGrantPermissionViews()
        }
        // Runs on every resume because the channel can be edited in the system screen opened from
        // the settings row, and the summary must then show the new state.
        updateChannelSettingsViews()
    }

    /**
     * Visible only while notifications are disabled.
     */
    private fun updateGrantPermissionViews() {
        findPreference<Preference>(PK_ALARM_GRANT_PERMISSION)?.isVisible =
            !notificationPermissionManager.areNotificationsEnabled()
    }

    private fun updateChannelSettingsViews() {
        findPreference<Preference>(PK_ALARM_SYSTEM_SETTINGS)?.summary =
            getChannelSettingsStr("channelMainAlarm")
    }

    private fun setListeners() {
        setChangeListener(PK_ALARM_SOUNDTYPE) { _, newValue ->
            when (newValue as String?) {
                "built_in", "notification_default", "built_in2" -> lifecycleScope.launch {
                    // The new value is stored only after this listener returns true, so the 100 ms
                    // wait places loadSounds after the save. The further 500 ms comes before the
                    // preview plays.
                    delay(100)
                    alarmService.loadSounds()
                    delay(500)
                    alarmService.playMainSoundSmart()
                }

                "custom" -> {
                    val ringtoneIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    ringtoneIntent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION
                    )
                    ringtoneIntent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.pref_chooseRingtone_title)
                    )
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Uri?)
                    requestRingtoneLauncher.launch(ringtoneIntent)
                    // Returning false keeps the old value. The list only becomes "custom" in the
                    // result callback, once a URI has been picked.
                    return@setChangeListener false
                }
            }
            // Any other value, including null, is saved with no side effect.
            true
        }

        setChangeListener(PK_ALARM_VIBRATETYPE) { _, newValue ->
            ((newValue as String).toLongOrNull() ?: 0L).let { vibrationDur ->
                if (vibrationDur > 0) {
                    val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(vibrationDur)
                }
            }
            true
        }

        setChangeListener(PK_AUDIO_STREAM) { _, _ ->
            lifecycleScope.launchWithDelay(100) {
                themeManager.activityAttrChangedTime = System.currentTimeMillis()
                alarmService.loadSounds()
            }
            true // save pref
        }

        setClickListener(PK_ALARM_SYSTEM_SETTINGS) {
            // Opens the system settings for the same channel id used for the summary in
            // updateChannelSettingsViews.
            startActivity(IntentUtils.getChannelSettingsIntent(requireContext(), "channelMainAlarm"))
            true
        }

        setClickListener(PK_ALARM_GRANT_PERMISSION) {
            findNavController().navigateSafe(
                PreferencesTimerMainAlarmFragmentDirections.actionPreferencesTimerMainAlarmFragmentToProfileFragment()
            )
            // Set after navigating so the permission row is updated when the user comes back here.
            checkPermissionOnResume = true
            true
        }
    }

    /**
     * These keys must match the preference keys in the XML resource loaded in onCreatePreferences.
     */
    private companion object {
        const val PK_ALARM_GRANT_PERMISSION = "alarm_grantPermission"
        const val PK_ALARM_SOUNDTYPE = "alarm_soundType"
        const val PK_ALARM_VIBRATETYPE = "alarm_vibrateType"
        const val PK_ALARM_SYSTEM_SETTINGS = "alarm_systemSettings"
        const val PK_AUDIO_STREAM = "stream"
    }
}
