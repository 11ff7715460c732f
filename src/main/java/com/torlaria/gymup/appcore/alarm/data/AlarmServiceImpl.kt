/*
 * Schedules the main and preparatory alarms through AlarmManager and plays sound, vibrates or
 * wakes the screen when they fire. loadSounds must run before any play call: it reads stream and
 * sound-type preferences and fills either a SoundPool or a Ringtone for each alarm, and the play
 * methods use whichever is set, preferring the SoundPool. scheduleAlarm builds a broadcast
 * PendingIntent per alarm type and keeps it for clearAlarms. It then hands the intent to
 * setExactAlarmIfPossible, which refreshes the permission StateFlow and skips scheduling when
 * exact alarms are not allowed. Alarm events reach collectors through a shared flow emitted on the
 * IO dispatcher.
 */
package com.torlaria.gymup.appcore.alarm.data

import android.annotation.SuppressLint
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
import android.os.Build.VERSION.SDK_INT
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator
import androidx.core.app.AlarmManagerCompat
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.alarm.AlarmType
import com.torlaria.gymup.appcore.alarm.data.receiver.MainAlarmReceiver
import com.torlaria.gymup.appcore.alarm.data.receiver.PreAlarmReceiver
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.MediaHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Класс для работы с будильником и его подготовкой (планирование, звуки, вибро)
 */
class AlarmServiceImpl(
    private val context: Context,
    private val prefProvider: PrefProvider
) : AlarmService {
    /**
     * The lazy delegate is declared before alarmPermissionFlow, whose initializer reads it during
     * construction on Android 12 and later.
     */
    private val alarmManager by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /**
     * No replay and no buffer, so emit suspends until every current subscriber takes the value,
     * and events sent while nobody collects are dropped.
     */
    val _alarmEventsFlow = MutableSharedFlow<AlarmType>()
    override val alarmEventsFlow: SharedFlow<AlarmType> = _alarmEventsFlow.asSharedFlow()

    private var spMainSound: SoundPool? = null
    private var spPreSound: SoundPool? = null
    private var spIntervalTimerSound: SoundPool? = null
    private var riMainSound: Ringtone? = null
    private var riPreSound: Ringtone? = null
    private var mainAlarmPendingIntent: PendingIntent? = null
    private var preAlarmPendingIntent: PendingIntent? = null
    /**
     * Both stream types hold 0 until loadSounds assigns them from preferences.
     */
    override var mainAlarmStreamType: Int = 0
    override var preAlarmStreamType: Int = 0
    override var lastAlarmOverdueNotificationTime: Long? = null // время последнего уведомления о просрочке будильника
    override var diffAlarmTime = 0L // разница (с учётом знака) вермени срабатывания будильника и выполнения фактического действия
    /**
     * The initial value is read once at construction, and the setter writes each change back under
     * the same key. setExactAlarmIfPossible reads it to choose between an alarm-clock alarm and an
     * exact idle-allowed alarm.
     */
    override var increasedPriority: Boolean =
        prefProvider.getBoolean("increasePriority", false)
        set(value) {
            field = value
            prefProvider.saveBoolean("increasePriority", value)
        }

    /**
     * Both alarm types use request code 0 but target different receiver classes, so their intents
     * do not match. Each call therefore replaces only the previous PendingIntent of its own type.
     */
    private val cancelFlags by lazy {
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }

    /**
     * Seeded at construction and updated only when isExactAlarmPossible runs, so a permission
     * change made in system settings shows up on the next call.
     */
    private val alarmPermissionFlow = MutableStateFlow<Boolean>(isExactAlarmPossibleInternal())

    // Long.MIN_VALUE означает, что значение ещё не загружено из настроек
    override var alarmPermissionSuggestionTime: Long? = Long.MIN_VALUE
    get() {
        // Null is a valid loaded result meaning no stored time, so it cannot mark the unloaded
        // state. After the first read, preferences are not consulted again.
        if (field == Long.MIN_VALUE) {
            field = prefProvider.getLongOrNull("alarmPermissionSuggestionTime")
        }
        return field
    }
    set(value) {
        field = value
        prefProvider.saveLong("alarmPermissionSuggestionTime", value)
    }

    override fun regAlarmEvent(alarmType: AlarmType) {
        // launch lets the caller return at once, even though emit may suspend until collectors
        // accept the event.
        CoroutineScope(Dispatchers.IO).launch {
            _alarmEventsFlow.emit(alarmType)
        }
    }

    override fun loadSounds() {
        // Every previous source is dropped first, because playAlarmSound prefers spMainSound and a
        // leftover pool would override a newly chosen ringtone.
        spMainSound = null
        spPreSound = null
        spIntervalTimerSound = null
        riMainSound = null
        riPreSound = null

        val streamStr = prefProvider.getString("stream", "notification")
        // Any value other than "media", including an unexpected one, selects the notification
        // stream.
        mainAlarmStreamType = if (streamStr == "media") AudioManager.STREAM_MUSIC else AudioManager.STREAM_NOTIFICATION
        val preAlarmStreamStr = prefProvider.getString("preAlarm_stream", "notification")
        preAlarmStreamType = if (preAlarmStreamStr == "media") AudioManager.STREAM_MUSIC else AudioManager.STREAM_NOTIFICATION

        val soundType = prefProvider.getString("alarm_soundType", "built_in")
        if (soundType == "notification_default") {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            riMainSound = MediaHelper.getSmartRingtone(context, soundUri, mainAlarmStreamType)
        } else if (soundType == "custom") {
            val soundUri =
                Uri.parse(prefProvider.getString("alarm_ringtoneUri", ""))
            riMainSound = MediaHelper.getSmartRingtone(context, soundUri, mainAlarmStreamType)
        }
        // When no ringtone was requested, or getSmartRingtone returned null, a SoundPool is used
        // instead. For example, "custom" with a null ringtone loads R.raw.timer, because the type
        // is not "built_in2".
        if (riMainSound == null) {
            spMainSound = MediaHelper.createSoundPool(mainAlarmStreamType)
            // The play calls pass sound ID 1, the ID of the only sample loaded into each pool.
            spMainSound?.load(
                context,
                if (soundType == "built_in2") R.raw.timer2 else R.raw.timer,
                1
            )
        }
        val preSoundType = prefProvider.getString("preAlarm_soundType", "built_in")
        if (preSoundType == "notification_default") {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            riPreSound = MediaHelper.getSmartRingtone(context, soundUri, preAlarmStreamType)
        } else if (preSoundType == "custom") {
            val soundUri =
                Uri.parse(prefProvider.getString("preAlarm_ringtoneUri", ""))
            riPreSound = MediaHelper.getSmartRingtone(context, soundUri, preAlarmStreamType)
        }
        if (riPreSound == null) {
            spPreSound = MediaHelper.createSoundPool(preAlarmStreamType)
            spPreSound?.load(context, R.raw.preliminary_sound, 1)
        }
        // The interval-timer sound always uses a SoundPool with the preparatory sample on the
        // pre-alarm stream, whatever preAlarm_soundType says.
        spIntervalTimerSound = MediaHelper.createSoundPool(preAlarmStreamType)
        spIntervalTimerSound?.load(context, R.raw.preliminary_sound, 1)
    }

    override fun playMainSoundSmart() {
        val isMuteMusic = prefProvider.getBoolean("isMuteMusic", true)
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Transient ducking focus is requested only when music is playing and the mute preference
        // is on. If the request is denied, the sound plays at once over the music.
        if (am.isMusicActive && isMuteMusic) {
            if (am.requestAudioFocus(
                    null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                ) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            ) {
                playAlarmSound()
            } else {
                // When focus is granted, playback waits 500 ms so other players can duck, and
                // focus is abandoned 1000 ms after playback starts.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    playAlarmSound()
                    // wait for the alarm sound to finish playing before abandoning focus
                    handler.postDelayed({ am.abandonAudioFocus(null) }, 1000)
                }, 500)
            }
        } else {
            playAlarmSound()
        }
    }

    /**
     * Mirrors playMainSoundSmart with the preAlarm_isMuteMusic preference and shorter delays: 250
     * ms before playing and 500 ms before releasing focus.
     */
    override fun playPreSoundSmart() {
        val isMuteMusic = prefProvider.getBoolean("preAlarm_isMuteMusic", true)
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (am.isMusicActive && isMuteMusic) {
            if (am.requestAudioFocus(
                    null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                ) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            ) {
                playPreAlarmSound()
            } else {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    playPreAlarmSound()
                    // wait for the alarm sound to finish playing before abandoning focus
                    handler.postDelayed({ am.abandonAudioFocus(null) }, 500)
                }, 250)
            }
        } else {
            playPreAlarmSound()
        }
    }

    override fun lightDisplay() {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        @Suppress("DEPRECATION")
        val wl = pm.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP or
                    PowerManager.ON_AFTER_RELEASE, "gymup:wakeLockAlarm"
        )
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // for a while after the immediate release. The 1000 ms timeout bounds the lock if release
        // is never reached.
        wl.acquire(1000)
        wl.release()
    }

    override fun vibrate(duration: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // duration is in milliseconds and gives a single one-shot vibration.
        vibrator.vibrate(duration)
    }

    private fun playAlarmSound() {
        // If loadSounds has not run, neither source is set and nothing plays.
        if (spMainSound != null) {
            spMainSound?.play(1, 1f, 1f, 0, 0, 1.0f)
        } else if (riMainSound != null) {
            riMainSound?.play()
        }
    }

    private fun playPreAlarmSound() {
        if (spPreSound != null) {
            spPreSound?.play(1, 1f, 1f, 0, 0, 1.0f)
        } else if (riPreSound != null) {
            riPreSound?.play()
        }
    }

    override fun playIntervalTimerAlarmSound() {
        // This has no ringtone fallback and stays silent until loadSounds creates the pool.
        spIntervalTimerSound?.play(1, 1f, 1f, 0, 0, 1.0f)
    }

    override fun isExactAlarmPossible(): Boolean {
        // Each call re-queries the system and pushes the result into the StateFlow. Collectors of
        // listenAlarmPermission see only actual changes, since StateFlow skips equal values.
        alarmPermissionFlow.value = isExactAlarmPossibleInternal()
        return alarmPermissionFlow.value
    }

    private fun isExactAlarmPossibleInternal(): Boolean {
        // Before Android 12, exact alarms need no separate permission, so the check always passes
        // there.
        if (SDK_INT < Build.VERSION_CODES.S) return true
        return alarmManager.canScheduleExactAlarms()
    }

    override fun listenAlarmPermission(): StateFlow<Boolean> = alarmPermissionFlow.asStateFlow()


    @SuppressLint("UnspecifiedImmutableFlag")
    override fun scheduleAlarm(alarmType: AlarmType, alarmTime: Long) {
        when(alarmType){
            AlarmType.MAIN_ALARM -> {
                val alarmIntent = Intent(context, MainAlarmReceiver::class.java)
                mainAlarmPendingIntent =
                    PendingIntent.getBroadcast(context, 0, alarmIntent, cancelFlags)
                // The reference is kept so clearAlarms can cancel it later.
                setExactAlarmIfPossible(alarmTime, mainAlarmPendingIntent!!)
            }
            AlarmType.PREPARATORY_ALARM -> {
                val alarmIntent = Intent(context, PreAlarmReceiver::class.java)
                preAlarmPendingIntent =
                    PendingIntent.getBroadcast(context, 0, alarmIntent, cancelFlags)
                setExactAlarmIfPossible(alarmTime, preAlarmPendingIntent!!)
            }
        }
    }

    override fun clearAlarms() {
        // A cancelled PendingIntent can no longer be sent, so a pending alarm built on it does not
        // deliver. Only intents held by this instance can be cancelled here.
        mainAlarmPendingIntent?.cancel()
        preAlarmPendingIntent?.cancel()
    }

    override fun enableNormalRingerMode() {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Changing the ringer mode can throw, for example a SecurityException without Do Not
        // Disturb access. The error is logged and the mode stays unchanged.
        try {
            am.ringerMode = AudioManager.RINGER_MODE_NORMAL
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    @SuppressLint("MissingPermission")
    private fun setExactAlarmIfPossible(alarmTime: Long, pendingIntent: PendingIntent) {
        // If exact alarms are not allowed, nothing is scheduled and the caller is not told,
        // although the PendingIntent field has already been replaced.
        if (!this.isExactAlarmPossible()) return
        if (increasedPriority) {
            // The same PendingIntent serves as the show intent, so tapping the system alarm
            // indicator sends the same broadcast.
            AlarmManagerCompat.setAlarmClock( // будильник без задержек
                alarmManager, alarmTime, pendingIntent, pendingIntent
            )
        } else {
            // RTC_WAKEUP treats alarmTime as wall-clock milliseconds since the epoch and wakes the
            // device, firing even in Doze.
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent
            )
        }
    }
}
