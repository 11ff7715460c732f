/*
 * Runs the timer's pre-alarm preferences screen. It inflates pref_timer_pre_alarm and attaches
 * listeners to sound type, vibration, stream and two clickable entries, and it pushes changes into
 * AlarmService so sounds are reloaded or previewed. A custom sound comes from the system ringtone
 * picker, and its result is saved through PrefProvider before the list value is set. The
 * grant-permission entry is visible only while notifications are disabled. It is checked again on
 * resume after the user was sent to the profile screen, and the channel summary is refreshed on
 * every resume.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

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
 * Fragment to show/modify timer's preAlarm preferences
 */
class PreferencesTimerPreAlarmFragment : PreferencesBaseFragment() {
    private val alarmService: AlarmService by inject()
    private val prefProvider: PrefProvider by inject()
    private val themeManager: ThemeManager by inject()
    private val notificationPermissionManager: NotificationPermissionManager by inject()

    /** Re-check the notification permission on resume after opening the grant screen */
    private var checkPermissionOnResume: Boolean = false

    /** Launcher to select audio in system applet */
    private val requestRingtoneForLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.let { data ->
                val uri: Uri? =
                    data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

                // A null URI leaves the stored sound and the list value unchanged; a cancelled
                // picker returns no data and is ignored one level up.
                uri?.let {
                    prefProvider.saveCustomPreAlarm("custom", it)
                    // Setting the value here rather than in the change listener means the list
                    // shows custom only once a sound was actually picked; the !! throws if the XML
                    // lacks this key.
                    findPreference<ListPreference>("preAlarm_soundType")!!.value =
                        "custom"

                    // Reload so the newly saved custom sound is picked up.
                    alarmService.loadSounds()
                }
            }
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_timer_pre_alarm, null)

        updateGrantPermissionViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Only after the grant entry sent the user away; otherwise the visibility set in
        // onCreatePreferences stands.
        if (checkPermissionOnResume) updateGrantPermissionViews()
        // Refreshed on every resume because the channel can be changed on the system screen opened
        // from preAlarm_systemSettings.
        updateChannelSettingsViews()
    }


    // --------------  UI functions -------------------------------------------------------------------
    private fun updateGrantPermissionViews() {
        findPreference<Preference>("preAlarm_grantPermission")?.isVisible =
            !notificationPermissionManager.areNotificationsEnabled()
    }

    private fun updateChannelSettingsViews() {
        findPreference<Preference>("preAlarm_systemSettings")?.summary =
            getChannelSettingsStr("channelPreAlarm")
    }

    private fun setListeners() {
        setChangeListener("preAlarm_soundType") { pref, newValue ->
            when (newValue as String?) {
                "custom" -> {
                    // show the system ringtone picker
                    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    intent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION
                    )
                    intent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.pref_chooseRingtone_title)
                    )
                    // No ringtone is preselected in the picker.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as? Uri?)
                    requestRingtoneForLauncher.launch(intent)

                    // Returning false rejects this selection for now; the launcher callback sets
                    // custom itself once a URI arrives, so cancelling keeps the previous type.
                    return@setChangeListener false
                }

                "notification_default", "built_in" -> {
                    // Runs in a coroutine so the listener returns true first and loadSounds runs
                    // 100 ms later, after the change is accepted; the preview then plays 500 ms
                    // after the reload.
                    lifecycleScope.launch {
                        delay(100)

                        alarmService.loadSounds()

                        delay(500)

                        alarmService.playPreSoundSmart()
                    }
                }
            }

            // The two built-in types and any other value are accepted as they are.
            true
        }

        setChangeListener("preAlarm_vibrateType") { pref, newValue ->
            // Vibrate
            val vibrateDuration = (newValue as String).toLongOrNull() ?: 0L
            if (vibrateDuration > 0) {
                val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(vibrateDuration)
            }

            true
        }

        setChangeListener("stream") { _, _ ->
            lifecycleScope.launchWithDelay(100) {
                // After the 100 ms delay, this records when the stream was changed, then sounds
                // are reloaded.
                themeManager.activityAttrChangedTime = System.currentTimeMillis()

                alarmService.loadSounds()
            }

            true
        }

        setClickListener("preAlarm_systemSettings") {
            // Opens the system settings of the channelPreAlarm notification channel, whose state
            // the summary set in onResume shows.
            startActivity(
                IntentUtils.getChannelSettingsIntent(
                    requireContext(),
                    "channelPreAlarm"
                )
            )

            true
        }

        setClickListener("preAlarm_grantPermission") {
            val action =
                PreferencesTimerPreAlarmFragmentDirections.actionPreferencesTimerPreAlarmFragmentToProfileFragment()
            findNavController().navigateSafe(action)

            // Set after navigating so the next onResume checks again whether notifications are now
            // enabled and hides this entry if they are.
            checkPermissionOnResume = true

            true
        }
    }
}
