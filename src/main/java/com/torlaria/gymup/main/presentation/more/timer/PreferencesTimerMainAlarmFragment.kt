/*
 * Shows and handles the settings screen for the main timer alarm: sound type, vibration, audio
 * stream, system channel settings and a notification-permission shortcut. After the preference XML
 * is loaded, listeners are attached to each key. Picking "custom" opens the system ringtone picker
 * and rejects the change. The picker's result callback then saves the URI, sets the list value
 * itself and reloads sounds. On each resume the channel summary is refreshed, and the permission
 * row is re-checked only after the user has gone to grant permission.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.app.Activity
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

class PreferencesTimerMainAlarmFragment : PreferencesBaseFragment() {

    private val alarmRepo: AlarmRepo by inject()
    private val prefRepo: PrefRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase by inject()
    /**
     * Set once the user navigates to grant permission, so that later resumes recompute the
     * permission row's visibility; nothing resets it to false.
     */
    private var checkPermissionOnResume: Boolean = false

    /**
     * Returns quietly when the picker was cancelled, returned no data or returned no picked URI,
     * leaving the list on its old value.
     */
    private val requestRingtoneLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        if (activityResult.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val intent = activityResult.data ?: return@registerForActivityResult
        val uri: Uri? = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        uri ?: return@registerForActivityResult

        prefRepo.saveCustomAlarm("custom", uri)
        // Setting the value in code does not call the change listener, so this does not reopen the
        // picker.
        val listPref = findPreference<ListPreference>("alarm_soundType")!!
        listPref.value = "custom"
        // Reloads sounds so the saved custom URI takes effect.
        alarmRepo.loadSounds()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        setPrefFromResSafe(R.xml.pref_timer_main_alarm, null)

        // Hides the grant row when notifications are already enabled.
        updateGrantPermissionViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        if (checkPermissionOnResume) updateGrantPermissionViews()
        // Runs on every resume, so the summary catches changes made on the system settings screen.
        updateChannelSettingsViews()
    }

    private fun updateGrantPermissionViews() {
        findPreference<Preference>("alarm_grantPermission")?.isVisible =
            !areNotificationsEnabledUseCase.execute()
    }

    private fun updateChannelSettingsViews() {
        findPreference<Preference>("alarm_systemSettings")?.summary =
            getChannelSettingsStr("channelMainAlarm")
    }

    private fun setListeners() {
        setChangeListener("alarm_soundType") { _, newValue ->
            when (newValue as String?) {
                "built_in", "built_in2", "notification_default" -> {
                    // The change listener runs before the new value is stored, so the delay lets
                    // loading happen after it is saved; the second delay comes before the preview
                    // sound plays.
                    lifecycleScope.launch {
                        delay(100)
                        alarmRepo.loadSounds()
                        delay(500)
                        alarmRepo.playMainSoundSmart()
                    }
                }

                "custom" -> {
                    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    intent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION
                    )
                    intent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.pref_chooseRingtone_title)
                    )
                    // A null existing URI means the picker opens with no current selection.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Parcelable?)
                    requestRingtoneLauncher.launch(intent)
                    // Returning false keeps the old value; "custom" is only set by the picker
                    // callback once a URI comes back.
                    return@setChangeListener false // stop setting new value
                }

                else -> {}
            }
            true
        }
        setChangeListener("alarm_vibrateType") { _, newValue ->
            val newVibrateDuration = (newValue as String).toLongOrNull() ?: 0L
            if (newVibrateDuration > 0L) {
                val vibrator = act.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(newVibrateDuration)
            }
            true
        }
        setChangeListener("stream") { _, _ ->
            lifecycleScope.launchWithDelay(100) {
                themeManager.setActivityAttrChangedTime(System.currentTimeMillis())
                alarmRepo.loadSounds()
            }
            true
        }

        // clicks listeners
        setClickListener("alarm_systemSettings") {
            startActivity(IntentUtils.getChannelSettingsIntent(requireContext(), "channelMainAlarm"))
            true
        }
        setClickListener("alarm_grantPermission") {
            val navDirections = PreferencesTimerMainAlarmFragmentDirections
                .actionPreferencesTimerMainAlarmFragmentToProfileFragment()
            findNavController().navigateSafe(navDirections)
            // Set after navigating, so the check runs when the user returns here.
            checkPermissionOnResume = true
            true
        }
    }
}
