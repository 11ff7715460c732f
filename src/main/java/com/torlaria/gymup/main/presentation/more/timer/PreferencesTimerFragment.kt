/*
 * Builds the timer settings screen. It loads the preference layout, wires its entries to
 * navigation actions and to the alarm test use cases, and rewrites the entry summaries from stored
 * preferences on every resume. The main-alarm and pre-alarm summaries are built the same way: read
 * each signal's stored value from PrefRepo, map it to a display title through paired value and
 * title string arrays, and add the notification channel state when notifications are on. The parts
 * are then joined with commas. The same list of parts decides whether the matching test entry is
 * enabled, so a test can only start when at least one signal is configured.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.notification_permission.domain.AreNotificationsEnabledUseCase
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.usecase.StartMainAlarmUseCase
import com.torlaria.gymup.training.domain.usecase.StartPreAlarmUseCase
import org.koin.android.ext.android.inject

class PreferencesTimerFragment : PreferencesBaseFragment() {
    private val prefRepo: PrefRepo by inject()
    private val startMainAlarmUseCase: StartMainAlarmUseCase by inject()
    private val startPreAlarmUseCase: StartPreAlarmUseCase by inject()
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase by inject()

    /**
     * Click listeners are attached once here, while summaries are left to onResume.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        setPrefFromResSafe(R.xml.pref_timer, null)
        setListeners()
    }

    /**
     * Summaries are rebuilt on each resume, so preference values or channel settings changed while
     * the fragment was paused show up without recreating it.
     */
    override fun onResume() {
        super.onResume()
        updateMainAlarmViews()
        updatePreAlarmViews()
        updateRestViews()
    }

    /**
     * Collects one text part per active signal; an empty list means the main alarm has no signal
     * at all.
     */
    private fun updateMainAlarmViews() {
        val messages = mutableListOf<String>()

        val soundTypeValue = prefRepo.getString("alarm_soundType", "built_in")
        // A stored "0" skips the whole sound block, including the stream and mute parts, because
        // they only describe how a sound is played.
        if (soundTypeValue != "0") {
            // A value missing from the array gives index -1. getOrNull(-1) then returns null, and
            // the summary shows "?" instead of throwing. For example, a stored value absent from
            // soundValues is rendered as "?".
            val soundIndex = resources.getStringArray(R.array.soundValues).indexOf(soundTypeValue)
            val soundTitle = resources.getStringArray(R.array.soundTitles).getOrNull(soundIndex)
            messages.add(getString(R.string.alarm_sound_msg, soundTitle ?: "?"))

            val streamValue = prefRepo.getString("stream", "notification")
            val streamIndex = resources.getStringArray(R.array.streamValues).indexOf(streamValue)
            val streamTitle = resources.getStringArray(R.array.streamTitles).getOrNull(streamIndex)
            messages.add(getString(R.string.alarm_streamValue_msg, streamTitle ?: "?"))

            if (prefRepo.getBoolean("isMuteMusic", true)) {
                messages.add(getString(R.string.alarm_muteMusic_msg))
            }
        }

        // Vibration defaults to "500" here, while the pre-alarm defaults to "0", which skips the
        // vibration part.
        val vibrateTypeValue = prefRepo.getString("alarm_vibrateType", "500")
        if (vibrateTypeValue != "0") {
            val vibrateIndex = resources.getStringArray(R.array.vibrateValues).indexOf(vibrateTypeValue)
            val vibrateTitle = resources.getStringArray(R.array.vibrateTitles).getOrNull(vibrateIndex)
            messages.add(getString(R.string.alarm_vibration_msg, vibrateTitle ?: "?"))
        }

        if (prefRepo.getBoolean("alarm_isLight", false)) {
            messages.add(getString(R.string.alarm_lightDisplay_msg))
        }

        // If notifications are permitted, the channel details are appended in parentheses, or
        // nothing is appended when they are null or empty. If they are not permitted, a
        // permission-needed message is used instead. For example, channel details "sound" become "
        // (sound)".
        if (prefRepo.getBoolean("alarm_isNotify", true)) {
            val notificationSettings =
                if (areNotificationsEnabledUseCase.execute()) getChannelSettings("channelMainAlarm").let {
                    if (it.isNullOrEmpty()) "" else " ($it)"
                } else
                    getString(R.string.alarm_needPermission_msg)
            messages.add(getString(R.string.alarm_notification_msg, notificationSettings))
        }

        val alarmSettingsDescription = messages.joinToString(", ")
        findPreference<Preference>("timer_alarmSettings")?.also {
            // An empty joined string means no signal is selected, so a fixed message replaces the
            // blank summary.
            it.summary = alarmSettingsDescription.ifEmpty { getString(R.string.alarm_noSignalSelected_msg) }
        }

        findPreference<Preference>("timer_testMainAlarm")?.also {
            // Starting a test with no configured signal would produce nothing, so the test entry
            // is disabled in that case.
            it.isEnabled = messages.isNotEmpty()
        }
    }

    /**
     * Mirrors updateMainAlarmViews, using preAlarm_ keys and its own sound arrays. It shares the
     * stream and vibrate arrays, and its defaults leave mute, vibration and notification off.
     */
    private fun updatePreAlarmViews() {
        val messages = mutableListOf<String>()

        val soundTypeValue = prefRepo.getString("preAlarm_soundType", "built_in")
        if (soundTypeValue != "0") {
            val soundIndex = resources.getStringArray(R.array.preSoundValues).indexOf(soundTypeValue)
            val soundTitle = resources.getStringArray(R.array.preSoundTitles).getOrNull(soundIndex)
            messages.add(getString(R.string.alarm_sound_msg, soundTitle ?: "?"))

            val streamValue = prefRepo.getString("preAlarm_stream", "notification")
            val streamIndex = resources.getStringArray(R.array.streamValues).indexOf(streamValue)
            val streamTitle = resources.getStringArray(R.array.streamTitles).getOrNull(streamIndex)
            messages.add(getString(R.string.alarm_streamValue_msg, streamTitle ?: "?"))

            if (prefRepo.getBoolean("preAlarm_isMuteMusic", false)) {
                messages.add(getString(R.string.alarm_muteMusic_msg))
            }
        }

        val vibrateTypeValue = prefRepo.getString("preAlarm_vibrateType", "0")
        if (vibrateTypeValue != "0") {
            val vibrateIndex = resources.getStringArray(R.array.vibrateValues).indexOf(vibrateTypeValue)
            val vibrateTitle = resources.getStringArray(R.array.vibrateTitles).getOrNull(vibrateIndex)
            messages.add(getString(R.string.alarm_vibration_msg, vibrateTitle ?: "?"))
        }

        if (prefRepo.getBoolean("preAlarm_isLight", false)) {
            messages.add(getString(R.string.alarm_lightDisplay_msg))
        }

        if (prefRepo.getBoolean("preAlarm_isNotify", false)) {
            val notificationSettings =
                if (areNotificationsEnabledUseCase.execute()) getChannelSettings("channelPreAlarm").let {
                    if (it.isNullOrEmpty()) "" else " ($it)"
                } else
                    getString(R.string.alarm_needPermission_msg)
            messages.add(getString(R.string.alarm_notification_msg, notificationSettings))
        }

        // The lead time is inserted at index 0 only when another part exists. With every signal
        // off, the summary falls back to the no-signal text and the test entry stays disabled. For
        // example, with the default of 10 and sound on, the lead-time text comes first, followed
        // by the sound and stream parts.
        if (messages.isNotEmpty()) {
            messages.add(0, getString(R.string.alarm_timeBefore_msg, prefRepo.getInt("preAlarm_time", 10)))
        }

        val preAlarmSettingsDescription = messages.joinToString(", ")
        findPreference<Preference>("timer_prealarmSettings")?.also {
            it.summary = preAlarmSettingsDescription.ifEmpty { getString(R.string.alarm_noSignalSelected_msg) }
        }

        findPreference<Preference>("timer_testPreAlarm")?.also {
            it.isEnabled = messages.isNotEmpty()
        }
    }

    /**
     * Returns null below Android O, where channels do not exist, or when the channel has not been
     * created yet. Otherwise it returns the channel's features joined with " + ".
     */
    private fun getChannelSettings(channelId: String): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        val notificationManager =
            requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(channelId) ?: return null
        val msgs = ArrayList<String>()
        // A channel blocked by the user reports only that state, since its sound and vibration
        // flags have no effect.
        if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
            msgs.add(getString(R.string.msg_disabledByUser).lowercase())
        } else {
            if (channel.importance >= NotificationManager.IMPORTANCE_HIGH) {
                msgs.add(getString(R.string.alarm_popingUp_msg))
            }
            if (channel.sound != null) {
                msgs.add(getString(R.string.msg_sound))
            }
            if (channel.shouldVibrate()) {
                msgs.add(getString(R.string.msg_vibro))
            }
        }
        // For example, a high-importance channel with a sound and vibration gives "popup + sound +
        // vibro" in the localized strings. A default-importance channel with neither gives an
        // empty string, which the callers drop.
        return msgs.joinToString(" + ")
    }

    /**
     * Shows the three stored default rest times, each formatted by toDurationAsTime2BySec.
     */
    private fun updateRestViews() {
        val restTime1 = prefRepo.restTime1.toDurationAsTime2BySec()
        val restTime2 = prefRepo.restTime2.toDurationAsTime2BySec()
        val restTime3 = prefRepo.restTime3.toDurationAsTime2BySec()
        findPreference<Preference>("timer_defaultRestTime")?.also {
            // Joined with slashes in the fixed order restTime1/restTime2/restTime3.
            it.summary = String.format("%1\$s/%2\$s/%3\$s", restTime1, restTime2, restTime3)
        }
    }

    /**
     * Maps each preference key to a navigation action or to an alarm test. Each handler returns
     * true to report the click as handled.
     */
    @Suppress("ComplexMethod")
    private fun setListeners() {

        setClickListener("timer_alarmSettings") {
            val action = PreferencesTimerFragmentDirections
                .actionPreferencesTimerFragmentToPreferencesTimerMainAlarmFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("timer_testMainAlarm") {
            // Runs the main alarm with its current settings so the user can hear and feel it
            // without running a timer.
            startMainAlarmUseCase.execute()
            true
        }

        setClickListener("timer_prealarmSettings") {
            val action = PreferencesTimerFragmentDirections
                .actionPreferencesTimerFragmentToPreferencesTimerPreAlarmFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("timer_testPreAlarm") {
            startPreAlarmUseCase.execute()
            true
        }
        setClickListener("timer_fullscreen") {
            val action = PreferencesTimerFragmentDirections
                .actionPreferencesTimerFragmentToPreferencesTimerFullscreenFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("timer_defaultRestTime") {
            val action = PreferencesTimerFragmentDirections
                .actionPreferencesTimerFragmentToPreferencesTimerRestFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("timer_fix") {
            val action = PreferencesTimerFragmentDirections
                .actionPreferencesTimerFragmentToPreferencesTimerFixFragment()
            findNavController().navigateSafe(action)
            true
        }
    }
}
