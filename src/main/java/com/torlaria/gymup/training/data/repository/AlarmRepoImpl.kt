/*
 * Schedules the main and preparatory alarms through AlarmManager, and plays, vibrates and wakes
 * the screen when they fire. loadSounds picks one sound source for each alarm from preferences: a
 * Ringtone, or a SoundPool holding a built-in raw sound. The play methods use whichever source it
 * created, so loadSounds must run before any sound can play. scheduleAlarm keeps the PendingIntent
 * it builds for each alarm type so that clearAlarms can cancel it. Each scheduling call rechecks
 * exact-alarm permission and publishes the result through a StateFlow. increasedPriority and
 * alarmPermissionSuggestionTime are backed by PrefRepo.
 */
package com.torlaria.gymup.training.data.repository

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

import androidx.core.app.AlarmManagerCompat

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.data.CurrTrainAlarmReceiver
import com.torlaria.gymup.training.data.CurrTrainPreAlarmReceiver
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.AlarmType

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import timber.log.Timber

class AlarmRepoImpl(private val context: Context, private val prefRepo: PrefRepo) : AlarmRepo {

    private val alarmManager: AlarmManager by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    /**
     * FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code, so each
     * scheduleAlarm call starts from a fresh intent.
     */
    private val cancelFlags: Int by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // FLAG_IMMUTABLE is not available
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }
    /**
     * Seeded once at construction, then updated only when isExactAlarmPossible runs. Collectors
     * therefore do not see a change made in system settings until some code calls it.
     */
    private val alarmPermissionFlow: MutableStateFlow<Boolean> =
        MutableStateFlow(isExactAlarmPossibleInternal())

    /**
     * Null until scheduleAlarm runs for that type, so clearAlarms called before any scheduling
     * does nothing.
     */
    private var mainAlarmPendingIntent: PendingIntent? = null
    private var preAlarmPendingIntent: PendingIntent? = null
    /**
     * After loadSounds, each alarm has either a SoundPool or a Ringtone set, never both. The
     * interval-timer sound is always a SoundPool.
     */
    private var spMainSound: SoundPool? = null
    private var spPreSound: SoundPool? = null
    private var spIntervalTimerSound: SoundPool? = null
    private var riMainSound: Ringtone? = null
    private var riPreSound: Ringtone? = null
    override var mainAlarmStreamType: Int = 0
    override var preAlarmStreamType: Int = 0
    override var diffAlarmTime: Long = 0
    override var lastAlarmOverdueNotificationTime: Long? = null

    /**
     * Read from preferences once at construction. Every assignment is written back to preferences
     * immediately.
     */
    override var increasedPriority: Boolean = prefRepo.getBoolean("increasePriority", false)
        set(value) {
            field = value
            prefRepo.saveBoolean("increasePriority", value)
        }

    /**
     * Long.MIN_VALUE marks "not yet loaded", so the first read fetches the stored value and later
     * reads reuse it. A null, whether loaded or assigned, is cached and returned without querying
     * preferences again.
     */
    override var alarmPermissionSuggestionTime: Long? = Long.MIN_VALUE
        get() {
            if (field == null) {
                return null
            }
            if (field == Long.MIN_VALUE) { // not loaded yet
                field = prefRepo.getLongOrNull("alarmPermissionSuggestionTime")
            }
            return field
        }
        set(value) {
            field = value
            prefRepo.saveLong("alarmPermissionSuggestionTime", value)
        }

    /** Загружает звуки, включая звуки стандартных таймера и интервального таймера */
    override fun loadSounds() {
        // сбрасываем прежние звуки
        spMainSound = null
        spPreSound = null
        spIntervalTimerSound = null
        riMainSound = null
        riPreSound = null

        // Only "media" selects STREAM_MUSIC. Any other value, including the "notification"
        // default, selects STREAM_NOTIFICATION.
        mainAlarmStreamType = when (prefRepo.getString("stream", "notification")) {
            "media" -> AudioManager.STREAM_MUSIC
            else -> AudioManager.STREAM_NOTIFICATION
        }

        preAlarmStreamType = when (prefRepo.getString("preAlarm_stream", "notification")) {
            "media" -> AudioManager.STREAM_MUSIC
            else -> AudioManager.STREAM_NOTIFICATION
        }

        val alarmSoundType = prefRepo.getString("alarm_soundType", "built_in")

        // Only "notification_default" and "custom" try a Ringtone; other types leave riMainSound
        // null. If getSmartRingtone returns null, the SoundPool fallback below still runs.
        if (alarmSoundType == "notification_default") {
            val mainAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            riMainSound = MediaHelper.getSmartRingtone(context, mainAlarmUri, mainAlarmStreamType)
        } else if (alarmSoundType == "custom") {
            val soundUri = Uri.parse(prefRepo.getString("alarm_ringtoneUri", ""))
            riMainSound = MediaHelper.getSmartRingtone(context, soundUri, mainAlarmStreamType)
        }
        if (riMainSound == null) {
            spMainSound = MediaHelper.createSoundPool(mainAlarmStreamType).apply {
                // "built_in2" selects timer2. Every other type, including a Ringtone that failed
                // to load, gets timer.
                val builtInSoundId = if (alarmSoundType == "built_in2") {
                    R.raw.timer2
                } else {
                    R.raw.timer
                }
                // The returned sample ID is discarded. playAlarmSound later plays sample 1,
                // relying on this being the only sample loaded into this pool.
                load(context, builtInSoundId, 1)
            }
        }

        val prelSoundType = prefRepo.getString("preAlarm_soundType", "built_in")
        if (prelSoundType == "notification_default") {
            val preAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            riPreSound = MediaHelper.getSmartRingtone(context, preAlarmUri, preAlarmStreamType)
        } else if (prelSoundType == "custom") {
            val soundUri = Uri.parse(prefRepo.getString("preAlarm_ringtoneUri", ""))
            riPreSound = MediaHelper.getSmartRingtone(context, soundUri, preAlarmStreamType)
        }
        if (riPreSound == null) {
            spPreSound = MediaHelper.createSoundPool(preAlarmStreamType).apply {
                load(context, R.raw.preliminary_sound, 1)
            }
        }

        // Built on every call regardless of preAlarm_soundType. It always uses the preliminary
        // sound on the preparatory alarm's stream.
        spIntervalTimerSound = MediaHelper.createSoundPool(preAlarmStreamType).apply {
            load(context, R.raw.preliminary_sound, 1)
        }
    }

    /**
     * Chooses between three cases. With no music playing or muting disabled, the sound plays at
     * once. With music playing and the ducking focus request denied, it also plays at once, over
     * the music. When focus is granted, the music is ducked: the sound plays 500 ms later and
     * focus is abandoned 1000 ms after that, about 1.5 s in total. The focus request is made while
     * the second condition is evaluated.
     */
    override fun playMainSoundSmart() {
        val isMuteMusic = prefRepo.getBoolean("isMuteMusic", true)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when {
            !audioManager.isMusicActive || !isMuteMusic -> { // понижение громкости музыки не нужно
                playAlarmSound()
            }
            audioManager.isMusicActive &&
                    isMuteMusic &&
                    (
                            audioManager.requestAudioFocus(
                            null,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                        ) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                    ) -> {
                playAlarmSound()
            }
            else -> {
                // Posting to the main looper runs both delayed steps on the main thread, whatever
                // thread the caller is on.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    {
                        playAlarmSound()
                        handler.postDelayed(
                            {
                                audioManager.abandonAudioFocus(null)
                            },
                            1000
                        )
                    },
                    500
                )
            }
        }
    }

    /**
     * Same three-way choice as playMainSoundSmart, but it uses the preparatory alarm's mute
     * preference and shorter delays. The sound plays after 250 ms and focus is released 500 ms
     * later.
     */
    override fun playPreSoundSmart() {
        val isMuteMusic = prefRepo.getBoolean("preAlarm_isMuteMusic", true)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when {
            !audioManager.isMusicActive || !isMuteMusic -> { // понижение громкости музыки не нужно
                playPreAlarmSound()
            }
            audioManager.isMusicActive &&
                    isMuteMusic &&
                    (
                            audioManager.requestAudioFocus(
                                null,
                                AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                            ) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                    ) -> {
                playPreAlarmSound()
            }
            else -> {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    playPreAlarmSound()
                    handler.postDelayed({
                        audioManager.abandonAudioFocus(null)
                    }, 500)
                }, 250)
            }
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and ON_AFTER_RELEASE
     * keeps it lit briefly after the immediate release. The 1000 ms timeout only limits the hold
     * if release were skipped.
     */
    override fun lightDisplay() {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP or
                    PowerManager.ON_AFTER_RELEASE or
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
            "gymup:wakeLockAlarm"
        )
        wl.acquire(1000L)
        wl.release()
    }

    override fun vibrate(duration: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // duration is in milliseconds.
        vibrator.vibrate(duration)
    }

    /**
     * Plays sample 1 at full left and right volume, priority 0, no loop and normal rate. If
     * loadSounds never ran, both sources are null and nothing plays.
     */
    private fun playAlarmSound() {
        if (spMainSound != null)
            spMainSound?.play(1, 1f, 1f, 0, 0, 1f)
        else
            riMainSound?.play()
    }

    private fun playPreAlarmSound() {
        if (spPreSound != null)
            spPreSound?.play(1, 1f, 1f, 0, 0, 1f)
        else
            riPreSound?.play()
    }

    override fun playIntervalTimerAlarmSound() {
        spIntervalTimerSound?.play(1, 1f, 1f, 0, 0, 1f)
    }

    /**
     * Stores the fresh result in the flow so that listenAlarmPermission collectors get it, then
     * returns it.
     */
    override fun isExactAlarmPossible(): Boolean {
        alarmPermissionFlow.value = isExactAlarmPossibleInternal()
        return alarmPermissionFlow.value
    }

    private fun isExactAlarmPossibleInternal(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // before Android 12: The system always allows apps to use exact alarms.
            return true
        }
        return alarmManager.canScheduleExactAlarms()
    }

    override fun listenAlarmPermission(): StateFlow<Boolean> {
        return alarmPermissionFlow.asStateFlow()
    }

    /**
     * Request codes 456 and 123 keep the two PendingIntents distinct. Scheduling the same type
     * again replaces the earlier intent for that type, while other AlarmType values are ignored.
     */
    override fun scheduleAlarm(alarmType: AlarmType, alarmTime: Long) {
        val alarmIntent: Intent
        when (alarmType) {
            AlarmType.MAIN_ALARM -> {
                alarmIntent = Intent(context, CurrTrainAlarmReceiver::class.java)
                mainAlarmPendingIntent = PendingIntent.getBroadcast(
                    context, 456, alarmIntent, cancelFlags
                )
                // If exact alarms are not permitted, no alarm is set, but the PendingIntent is
                // still stored and later cancellable.
                setExactAlarmIfPossible(alarmTime, mainAlarmPendingIntent!!)
            }
            AlarmType.PREPARATORY_ALARM -> {
                alarmIntent = Intent(context, CurrTrainPreAlarmReceiver::class.java)
                preAlarmPendingIntent = PendingIntent.getBroadcast(
                    context, 123, alarmIntent, cancelFlags
                )
                setExactAlarmIfPossible(alarmTime, preAlarmPendingIntent!!)
            }
            else -> {}
        }
    }

    /**
     * Cancelling the stored intents stops their pending alarms. The fields keep the cancelled
     * intents, so a repeat call only cancels them again.
     */
    override fun clearAlarms() {
        mainAlarmPendingIntent?.cancel()
        preAlarmPendingIntent?.cancel()
    }

    override fun enableNormalRingerMode() {
        // включаем обычный звуковой режим
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Any exception from changing the ringer mode is logged and otherwise ignored, leaving the
        // current mode unchanged.
        try {
            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Schedules an exact alarm at the specified time if exact alarms are allowed.
     * If [increasedPriority] is enabled, schedules it as an alarm clock instead.
     *
     * @param alarmTime time in millis
     * @param pendingIntent pending intent to be executed when the alarm is fired
     */
    private fun setExactAlarmIfPossible(alarmTime: Long, pendingIntent: PendingIntent) {
        // This call also refreshes alarmPermissionFlow as a side effect.
        if (!isExactAlarmPossible()) {
            return
        }
        if (increasedPriority) {
            // The same PendingIntent serves as both the alarm operation and the alarm clock's show
            // intent.
            AlarmManagerCompat.setAlarmClock(
                alarmManager,
                alarmTime,
                pendingIntent,
                pendingIntent
            )
        } else {
            // RTC_WAKEUP treats alarmTime as wall-clock milliseconds and wakes the device. The
            // allow-while-idle variant lets it fire during idle mode.
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP,
                alarmTime,
                pendingIntent
            )
        }
    }
}
