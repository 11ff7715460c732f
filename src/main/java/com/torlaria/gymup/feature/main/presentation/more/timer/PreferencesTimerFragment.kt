/*
 * Builds the timer settings screen. It turns the stored main-alarm, pre-alarm and rest-time
 * preferences into readable summaries, and wires each entry either to a sub-screen or to a test
 * alarm. The XML and the click listeners are set up once when the preferences are created. The
 * summaries are rebuilt in every onResume, so changes made on the sub-screens show up on return.
 * The two alarm summaries are built the same way, differing only in their preference keys,
 * defaults, string arrays and notification channel.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.feature.training.domain.usecase.StartMainAlarmUseCase
import com.torlaria.gymup.feature.training.domain.usecase.StartPreAlarmUseCase
import org.koin.android.ext.android.inject

/**
 * Settings fragment for the workout timer. Its dependencies are injected by Koin and are resolved
 * only when first used.
 */
class PreferencesTimerFragment : PreferencesBaseFragment() {

    private val prefProvider: PrefProvider by inject()
    private val startMainAlarmUseCase: StartMainAlarmUseCase by inject()
    private val startPreAlarmUseCase: StartPreAlarmUseCase by inject()
    private val notificationPermissionManager: NotificationPermissionManager by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Loads the screen's XML before setListeners runs, since the listeners refer to
        // preferences by the keys defined there.
        setPrefFromResSafe(R.xml.pref_timer, null)
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume rather than once at creation, because the alarm and rest
        // sub-screens edit the same preferences.
        updateMainAlarmViews()
        updatePreAlarmViews()
        updateRestViews()
    }

    /**
     * Collects one phrase per active main-alarm signal. An empty list means no signal is selected:
     * the summary then shows a fallback text and the test entry is disabled.
     */
    private fun updateMainAlarmViews() {
        val summaryList = mutableListOf<String>()

        // sound
        val soundValue = prefProvider.getString("alarm_soundType", "built_in")
        // "0" means sound is off. The stream and mute-music phrases are only meaningful with
        // sound, so they are nested here. The stored value's index in soundValues picks the title
        // at the same index in soundTitles, so the two arrays must stay parallel. An unknown value
        // gives indexOf -1, getOrNull returns null and the phrase shows "?".
        if (soundValue !="0") {
            val soundValues: Array<String> = resources.getStringArray(R.array.soundValues)
            val index = soundValues.indexOf(soundValue)
            val soundTitles: Array<String> = resources.getStringArray(R.array.soundTitles)
            val soundTitle = soundTitles.getOrNull(index)
            summaryList.add(getString(R.string.alarm_sound_msg, soundTitle ?: "?"))

            // stream
            val stream = prefProvider.getString("stream", "notification")
            val streamValues: Array<String> = resources.getStringArray(R.array.streamValues)
            val index1 = streamValues.indexOf(stream)

            val streamTitles: Array<String> = resources.getStringArray(R.array.streamTitles)
            val streamTitle = streamTitles.getOrNull(index1)

            summaryList.add(getString(R.string.alarm_streamValue_msg, streamTitle ?: "?"))

            // muteMusic
            val isMute = prefProvider.getBoolean("isMuteMusic", true)
            if (isMute)
                summaryList.add(getString(R.string.alarm_muteMusic_msg))
        }


        // vibrate
        val vibrateValue = prefProvider.getString("alarm_vibrateType", "500")
        if (vibrateValue !="0") {
            val vibrateValues: Array<String> = resources.getStringArray(R.array.vibrateValues)
            val index1 = vibrateValues.indexOf(vibrateValue)
            val vibrateTitles: Array<String> = resources.getStringArray(R.array.vibrateTitles)
            val vibrateTitle = vibrateTitles.getOrNull(index1)
            summaryList.add(getString(R.string.alarm_vibration_msg, vibrateTitle ?: "?"))
        }

        // isLight
        val isLight = prefProvider.getBoolean("alarm_isLight", false)
        if (isLight)
            summaryList.add(getString(R.string.alarm_lightDisplay_msg))

        // notification
        val isUseNotify = prefProvider.getBoolean("alarm_isNotify", true)
        if (isUseNotify) {
            // With notifications allowed, the channel details are appended in parentheses, such as
            // " (<popping-up> + <sound>)". A null or empty channel description adds nothing.
            // Without permission, the permission-needed text is shown instead.
            val permsMsg = if (notificationPermissionManager.areNotificationsEnabled()) {
                val channelMsg = getChannelSettings("channelMainAlarm")
                if (!channelMsg.isNullOrEmpty()) " ($channelMsg)" else ""
            } else {
                getString(R.string.alarm_needPermission_msg)
            }
            summaryList.add(getString(R.string.alarm_notification_msg, permsMsg))
        }

        findPreference<Preference>("timer_alarmSettings")?.apply {
            // joinToString on an empty list yields "", which ifEmpty swaps for the "no signal
            // selected" text.
            summary = summaryList.joinToString(", ").ifEmpty {
                getString(R.string.alarm_noSignalSelected_msg)
            }
        }

        findPreference<Preference>("timer_testMainAlarm")?.apply {
            isEnabled = summaryList.isNotEmpty()
        }
    }

    /**
     * Mirrors updateMainAlarmViews with preAlarm_ keys and the preSound arrays. Its defaults
     * differ: vibration is off ("0"), and mute and notification are false. So by default only the
     * sound and stream phrases appear.
     */
    private fun updatePreAlarmViews() {
        val summaryList = mutableListOf<String>()



        // sound
        val soundValue = prefProvider.getString("preAlarm_soundType", "built_in")
        if (soundValue != "0") {
            val soundValues: Array<String> = resources.getStringArray(R.array.preSoundValues)
            val index = soundValues.indexOf(soundValue)
            val soundTitles: Array<String> = resources.getStringArray(R.array.preSoundTitles)
            val soundTitle = soundTitles.getOrNull(index)
            summaryList.add(getString(R.string.alarm_sound_msg, soundTitle ?: "?"))

            // stream
            val stream = prefProvider.getString("preAlarm_stream", "notification")
            val streamValues: Array<String> = resources.getStringArray(R.array.streamValues)
            val index1 = streamValues.indexOf(stream)

            val streamTitles: Array<String> = resources.getStringArray(R.array.streamTitles)
            val streamTitle = streamTitles.getOrNull(index1)

            summaryList.add(getString(R.string.alarm_streamValue_msg, streamTitle ?: "?"))

            // muteMusic
            val isMute = prefProvider.getBoolean("preAlarm_isMuteMusic", false)
            if (isMute)
                summaryList.add(getString(R.string.alarm_muteMusic_msg))
        }


        // vibrate
        val vibrateValue = prefProvider.getString("preAlarm_vibrateType", "0")
        if (vibrateValue !="0") {
            val vibrateValues: Array<String> = resources.getStringArray(R.array.vibrateValues)
            val index1 = vibrateValues.indexOf(vibrateValue)
            val vibrateTitles: Array<String> = resources.getStringArray(R.array.vibrateTitles)
            val vibrateTitle = vibrateTitles.getOrNull(index1)
            summaryList.add(getString(R.string.alarm_vibration_msg, vibrateTitle ?: "?"))
        }

        // isLight
        val isLight = prefProvider.getBoolean("preAlarm_isLight", false)
        if (isLight)
            summaryList.add(getString(R.string.alarm_lightDisplay_msg))

        // notification
        val isUseNotify = prefProvider.getBoolean("preAlarm_isNotify", false)
        if (isUseNotify) {
            val permsMsg = if (notificationPermissionManager.areNotificationsEnabled()) {
                val channelMsg = getChannelSettings("channelPreAlarm")
                if (!channelMsg.isNullOrEmpty()) " ($channelMsg)" else ""
            } else {
                getString(R.string.alarm_needPermission_msg)
            }
            summaryList.add(getString(R.string.alarm_notification_msg, permsMsg))
        }

        // The lead time is put first, and only when some signal is active. With nothing stored,
        // getInt yields 10, so the summary starts with alarm_timeBefore_msg formatted with 10.
        if (summaryList.isNotEmpty()){
            val preTime = prefProvider.getInt("preAlarm_time", 10)
            summaryList.add(0, getString(R.string.alarm_timeBefore_msg, preTime))
        }

        findPreference<Preference>("timer_prealarmSettings")?.apply {
            summary = summaryList.joinToString(", ").ifEmpty {
                getString(R.string.alarm_noSignalSelected_msg)
            }
        }

        findPreference<Preference>("timer_testPreAlarm")?.apply {
            isEnabled = summaryList.isNotEmpty()
        }
    }

    /**
     * Describes how the user configured a notification channel. It returns null below API 26,
     * where channels don't exist, or when no channel with this id is registered. It can return an
     * empty string when the channel is neither high importance nor uses sound or vibration, and
     * callers treat that the same as null.
     */
    private fun getChannelSettings(channelId: String): String? {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return null

        val mNotifyMgr = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = mNotifyMgr.getNotificationChannel(channelId) ?: return null


        val settingsList = mutableListOf<String>()
        // IMPORTANCE_NONE means the user blocked the channel, so only the "disabled" phrase is
        // given and the other flags are not checked.
        if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
            settingsList.add(getString(R.string.msg_disabledByUser).lowercase())
        } else {
            // The >= comparison also covers IMPORTANCE_MAX, so both levels count as popping up.
            if (channel.importance >= NotificationManager.IMPORTANCE_HIGH)
                settingsList.add(getString(R.string.alarm_popingUp_msg))
            if (channel.sound != null)
                settingsList.add(getString(R.string.msg_sound))
            if (channel.shouldVibrate())
                settingsList.add(getString(R.string.msg_vibro))
        }
        // Phrases are joined with " + ", so a channel with sound and vibration yields "<sound> +
        // <vibro>".
        return settingsList.joinToString(" + ")
    }


    /**
     * Shows the three default rest times as one string, each formatted by toDurationAsTime2BySec
     * and separated by "/". The format uses positional arguments 1 to 3 in order.
     */
    private fun updateRestViews() {
        val time1Msg: String = prefProvider.restTime1.toDurationAsTime2BySec()
        val time2Msg: String = prefProvider.restTime2.toDurationAsTime2BySec()
        val time3Msg: String = prefProvider.restTime3.toDurationAsTime2BySec()
        findPreference<Preference>("timer_defaultRestTime")?.apply {
            summary = "%1\$s/%2\$s/%3\$s".format(time1Msg, time2Msg, time3Msg)
        }
    }

    /**
     * Each lambda returns true, the value a preference click listener uses to report the click as
     * handled. Four entries navigate to sub-screens through generated Directions actions, and two
     * start test alarms.
     */
    private fun setListeners() {
        setClickListener("timer_alarmSettings") {
            val action = PreferencesTimerFragmentDirections.actionPreferencesTimerFragmentToPreferencesTimerMainAlarmFragment()
            findNavController().navigateSafe(direction = action)
            true
        }

        setClickListener("timer_testMainAlarm") {
            // Fires the main alarm with the current settings. The entry is disabled by
            // updateMainAlarmViews when no signal is selected.
            startMainAlarmUseCase.execute()
            true
        }

        setClickListener("timer_prealarmSettings") {
            val action = PreferencesTimerFragmentDirections.actionPreferencesTimerFragmentToPreferencesTimerPreAlarmFragment()
            findNavController().navigateSafe(direction = action)
            true
        }

        setClickListener("timer_testPreAlarm") {
            // The pre-alarm test is gated the same way, by updatePreAlarmViews disabling the entry
            // when its summary list is empty.
            startPreAlarmUseCase.execute()
            true
        }

        setClickListener("timer_fullscreen") {
            val action = PreferencesTimerFragmentDirections.actionPreferencesTimerFragmentToPreferencesTimerFullscreenFragment()
            findNavController().navigateSafe(direction = action)
            true
        }

        setClickListener("timer_defaultRestTime") {
            val action = PreferencesTimerFragmentDirections.actionPreferencesTimerFragmentToPreferencesTimerRestFragment()
            findNavController().navigateSafe(direction = action)
            true
        }

        setClickListener("timer_fix") {
            val action = PreferencesTimerFragmentDirections.actionPreferencesTimerFragmentToPreferencesTimerFixFragment()
            findNavController().navigateSafe(direction = action)
            true
        }
    }
}
