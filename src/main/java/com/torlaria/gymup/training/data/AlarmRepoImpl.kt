/*
 * Handles the sound and system side of the workout timer. It loads the main, preparatory and
 * interval sounds from preferences and plays them, ducking music when asked. It schedules exact
 * broadcast alarms to CurrTrainAlarmReceiver and CurrTrainPreAlarmReceiver, and it wakes the
 * screen or vibrates on demand. loadSounds must run before any play method: every player field
 * starts null, and the play methods do nothing while it is. loadSounds rebuilds the sound fields
 * and streamType on each call, and scheduleAlarm keeps the last PendingIntent of each type so
 * clearAlarms can cancel it.
 */
package com.torlaria.gymup.training.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator

import androidx.appcompat.app.AlertDialog
import androidx.core.app.AlarmManagerCompat

import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.AlarmType
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import timber.log.Timber

class AlarmRepoImpl(
    private val app: GymupApp,
    private val prefRepo: PrefRepo,
    private val configRepo: ConfigRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo
) : AlarmRepo {

    /**
     * Set when the user presses Not now in the permission dialog. It is held only in memory, so a
     * new instance of this class asks again.
     */
    private var dontAskAlarmPermission: Boolean = false
    /**
     * Ringtone players for the main and preparatory sound. They are set only when the preference
     * picks the default notification sound or an allowed custom sound, and then the matching
     * SoundPool stays null.
     */
    private var riMainSound: Ringtone? = null
    private var riPreSound: Ringtone? = null
    /**
     * SoundPool players, each loaded with one built-in sample. A main or preparatory pool is
     * created only when no ringtone was obtained for that sound.
     */
    private var spMainSound: SoundPool? = null
    private var spPreSound: SoundPool? = null
    private var spIntervalTimerSound: SoundPool? = null
    /**
     * Last PendingIntents given to AlarmManager, kept so clearAlarms can cancel them. Each stays
     * null until scheduleAlarm runs for its type.
     */
    private var mainAlarmPendingIntent: PendingIntent? = null
    private var preAlarmPendingIntent: PendingIntent? = null

    /**
     * Audio stream the players are created on. loadSounds sets it to STREAM_ALARM, or to
     * STREAM_MUSIC when the media stream is chosen.
     */
    override var streamType: Int = 0

    /**
     * Read once from preferences at construction, and every assignment writes straight back.
     * setExactAlarmIfPossible reads it to choose between an alarm-clock alarm and an exact alarm
     * that may fire while idle.
     */
    override var alternativeWakeupUsing: Boolean = prefRepo.getBoolean("isAlternativeWakeup", false)
        set(value) {
            field = value
            prefRepo.save("isAlternativeWakeup", value)
        }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
     * rescheduling drops the old alarm. FLAG_IMMUTABLE exists only from API 23, hence the version
     * check.
     */
    private val cancelFlags by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }

    private val alarmManager: AlarmManager by lazy {
        app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    override fun vibrate(duration: Long) {
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(duration.toLong())
    }

    private fun playAlarmSound() {
        // Prefers the SoundPool over the ringtone. ID 1 is the single sample loadSounds loads into
        // the pool, played at full volume on both channels with no loop and at normal rate.
        if (spMainSound != null) {
            spMainSound!!.play(1, 1f, 1f, 0, 0, 1f)
        } else if (riMainSound != null) {
            riMainSound!!.play()
        }
    }

    private fun playPreAlarmSound() {
        if (spPreSound != null) {
            spPreSound!!.play(1, 1f, 1f, 0, 0, 1f)
        } else if (riPreSound != null) {
            riPreSound!!.play()
        }
    }

    override fun playMainSoundSmart() {
        val isMuteMusic = prefRepo.getBoolean("isMuteMusic", true)
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Если музыка играет, то для основного звука сначала приглушаем ее на 0,5s
        val needTakeAudioFocus = (audioManager.isMusicActive && isMuteMusic)
        if (!needTakeAudioFocus) {
            playAlarmSound()
        } else {
            @Suppress("DEPRECATION")
            val res = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            // If focus is refused, the sound plays immediately without waiting for other audio to
            // lower.
            if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playAlarmSound()
                return
            }
            // Timeline: focus is taken at 0 ms, the sound plays at 500 ms and focus is abandoned
            // at 1500 ms. This gives ducked music time to lower before and during the sound, and
            // posting to the main looper keeps the call from blocking.
            val h = Handler(Looper.getMainLooper())
            h.postDelayed({
                playAlarmSound()
                h.postDelayed({
                    @Suppress("DEPRECATION")
                    audioManager.abandonAudioFocus(null)
                }, 1000)
            }, 500)
        }
    }

    override fun playPreSoundSmart() {
        val isMuteMusic = prefRepo.getBoolean("isMuteMusic", true)
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Если музыка играет, то для предварительного звука сначала приглушаем ее на 0,25s
        val needTakeAudioFocus = (audioManager.isMusicActive && isMuteMusic)
        if (!needTakeAudioFocus) {
            playPreAlarmSound()
        } else {
            @Suppress("DEPRECATION")
            val res = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playPreAlarmSound()
                return
            }
            // Shorter timeline than the main sound: the sound plays at 250 ms and focus is
            // abandoned at 750 ms.
            val h = Handler(Looper.getMainLooper())
            h.postDelayed({
                playPreAlarmSound()
                h.postDelayed({
                    @Suppress("DEPRECATION")
                    audioManager.abandonAudioFocus(null)
                }, 500)
            }, 250)
        }
    }

    private fun setExactAlarmIfPossible(alarmTime: Long, pendingIntent: PendingIntent) {
        // Without exact-alarm permission nothing is scheduled, and no inexact alarm is set in its
        // place.
        if (!isExactAlarmPossible()) return

        if (alternativeWakeupUsing) {
            // The same PendingIntent serves as the alarm clock's show intent and as the broadcast
            // fired at alarmTime, a wall-clock time in milliseconds.
            AlarmManagerCompat.setAlarmClock(
                alarmManager, alarmTime,
                pendingIntent,
                pendingIntent
            )
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager, AlarmManager.RTC_WAKEUP, alarmTime,
                pendingIntent
            )
        }
    }

    override fun scheduleAlarm(
        alarmType: AlarmType,
        alarmTime: Long,
    ) {
        when (alarmType) {
            AlarmType.MAIN_ALARM -> {
                val intent = Intent(app, CurrTrainAlarmReceiver::class.java)
                // Request codes 456 and 123 keep the main and preparatory PendingIntents distinct,
                // so scheduling one type never cancels the other.
                mainAlarmPendingIntent = PendingIntent.getBroadcast(
                    app,
                    456,
                    intent,
                    cancelFlags
                )
                setExactAlarmIfPossible(alarmTime, mainAlarmPendingIntent!!)
            }
            AlarmType.PREPARATORY_ALARM -> {
                val intent = Intent(app, CurrTrainPreAlarmReceiver::class.java)
                preAlarmPendingIntent = PendingIntent.getBroadcast(
                    app,
                    123,
                    intent,
                    cancelFlags
                )
                setExactAlarmIfPossible(alarmTime, preAlarmPendingIntent!!)
            }
            else -> {}
        }
    }

    /**
     * Only intents created by this instance are cancelled. If scheduleAlarm never ran for a type,
     * its field is null and nothing happens.
     */
    override fun clearAlarms() {
        mainAlarmPendingIntent?.cancel()
        preAlarmPendingIntent?.cancel()
    }

    @Suppress("DEPRECATION")
    override fun enableNormalRingerMode() {
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Any exception from the system, such as a refusal to change the ringer mode, is logged
        // instead of thrown.
        try {
            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun isExactAlarmPossible(): Boolean {
        // The exact-alarm check exists from API 31; earlier versions always allow exact alarms.
        if (Build.VERSION.SDK_INT < 31) return true
        return alarmManager.canScheduleExactAlarms()
    }

    override fun lightDisplay() {
        // WAKE_LOCK
        val powerManager = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or
                    PowerManager.ON_AFTER_RELEASE, "gymup:wakeLockAlarm"
        )
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it on
        // briefly after release, so the lock can be released at once. The 1000 ms timeout also
        // bounds how long it is held.
        wl.acquire(1000)
        wl.release()
    }

    override fun loadSounds() {
        var trackId: Int

        // Every player is cleared first so that a previous configuration never carries into the
        // new one.
        spMainSound = null
        spPreSound = null
        spIntervalTimerSound = null
        riMainSound = null
        riPreSound = null
        streamType = AudioManager.STREAM_ALARM
        val isSystemSignalingOnly = prefRepo.getBoolean("isSystemSignalingOnly", false)
        // System-signalling-only forces the alarm stream even when the media stream preference is
        // set.
        if (!isSystemSignalingOnly &&
            prefRepo.getString("stream", "notification") == "media"
        ) {
            streamType = AudioManager.STREAM_MUSIC
        }
        val alarm_soundType = prefRepo.getString("alarm_soundType", "built_in")
        if (alarm_soundType == "notification_default") {
            riMainSound = MediaHelper.getSmartRingtone(
                app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                streamType
            )
        } else if (alarm_soundType == "custom" && this.isCustomAlarmAllowed()) {
            riMainSound = MediaHelper.getSmartRingtone(
                app,
                Uri.parse(prefRepo.getString("alarm_ringtoneUri", "")),
                streamType
            )
        }
        // Fallback for every main sound type that produced no ringtone, including built_in,
        // built_in2 and a disallowed custom choice. It creates a SoundPool with timer, or with
        // timer2 for built_in2.
        if (riMainSound == null) {
            spMainSound = MediaHelper.createSoundPool(streamType)
            trackId = R.raw.timer
            if (alarm_soundType == "built_in2") trackId = R.raw.timer2
            spMainSound!!.load(app, trackId, 1)
        }

        val preAlarm_soundType = prefRepo.getString("preAlarm_soundType", "built_in")
        if (preAlarm_soundType == "notification_default") {
            riPreSound = MediaHelper.getSmartRingtone(
                app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                streamType
            )
        } else if (preAlarm_soundType == "custom" && this.isCustomAlarmAllowed()) {
            riPreSound = MediaHelper.getSmartRingtone(
                app,
                Uri.parse(prefRepo.getString("preAlarm_ringtoneUri", "")),
                streamType
            )
        }
        // The preparatory fallback has only one built-in sample, whatever the type.
        if (riPreSound == null) {
            spPreSound = MediaHelper.createSoundPool(streamType)
            trackId = R.raw.preliminary_sound
            spPreSound!!.load(app, trackId, 1)
        }

        // The interval-timer sound is always a SoundPool with the preliminary sample, regardless
        // of preferences.
        spIntervalTimerSound = MediaHelper.createSoundPool(streamType)
        trackId = R.raw.preliminary_sound
        spIntervalTimerSound!!.load(app, trackId, 1)
    }

    override fun playIntervalTimerAlarmSound() {
        if (spIntervalTimerSound != null) {
            spIntervalTimerSound!!.play(1, 1f, 1f, 0, 0, 1f)
        }
    }

    override fun requestAlarmPermissionIfNecessary(context: Context) {
        // No dialog is shown when exact alarms are already allowed, or when the user pressed Not
        // now earlier on this instance.
        if (isExactAlarmPossible()) return
        // Показать диалог с приглашением дать разрешение
        if (dontAskAlarmPermission) return

        // Not cancelable, so the user must press one of the two buttons.
        val alertDialog: androidx.appcompat.app.AlertDialog =
            MaterialAlertDialogBuilder(context)
                .setCancelable(false)
                .setMessage(R.string.alarm_permissionExplanation_msg)
                .setPositiveButton(R.string.action_allow) { _, _ ->
                    // Открываем окно где представлены приложения которым разрешено работать с
                    // отложенными напоминаниями
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return@setPositiveButton
                    // Opens the system list of apps allowed to set exact alarms, then a toast
                    // tells the user to find this app there.
                    context.startActivity(IntentUtils.getAlarmReminderPermissionIntent())
                    context.toastLong(R.string.alarm_findAppInList_hint)
                }.setNegativeButton(R.string.action_notNow) { _, _ ->
                    dontAskAlarmPermission = true
                }.show()
        // getButton returns the button only after show(), which is why the color is set on the
        // returned dialog.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(
                context.color(android.R.color.secondary_text_light_nodisable)
            )
    }

    override fun isCustomAlarmAllowed(): Boolean {
        // Custom sounds are allowed with full access from billing, or when configRepo's
        // allowCustomAlarm flag is on.
        return billingAggregatorRepo.isFullAccess || configRepo.allowCustomAlarm
    }
}
