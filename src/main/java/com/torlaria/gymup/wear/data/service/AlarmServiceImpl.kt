/*
 * Gives the workout alarm a sound, played from a media SoundPool, and a one-shot vibration, each
 * chosen by platform version. The sound starts loading when the object is built. The vibrator is
 * looked up lazily on first use and may be missing, in which case vibrate does nothing.
 */
package com.torlaria.gymup.wear.data.service

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.domain.service.AlarmService

class AlarmServiceImpl(
    private val context: Context
) : AlarmService {
    private val audioAttr by lazy {
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
    }
    private val spMainAlarm by lazy {
        SoundPool.Builder().setAudioAttributes(audioAttr).build()
    }
    private val vibrator by lazy { createVibrator() }

    init {
        // Loading here also creates the lazy pool and its attributes. Loading is asynchronous, so
        // a playSound call made right after construction may be silent.
        spMainAlarm.load(context, R.raw.main_alarm, 1)
    }

    /**
     * Android 12 (S) and later reach the vibrator through VibratorManager, and older versions use
     * the deprecated VIBRATOR_SERVICE. Both casts are safe casts, so a missing service gives null.
     */
    private fun createVibrator(): Vibrator? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            vibratorManager?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }

    @Suppress("DEPRECATION")
    override fun vibrate(durationMs: Long) {
        if (vibrator == null) return

        // VibrationEffect exists from Android 8 (O); below that the deprecated duration overload
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator!!.vibrate(
                VibrationEffect.createOneShot(
                    durationMs,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vibrator!!.vibrate(durationMs)
        }
    }

    override fun playSound() {
        // The arguments are sound ID 1, left and right volume 1, priority 0, loop 0 (play once)
        // and rate 1 (normal speed).
        spMainAlarm.play(1, 1f, 1f, 0, 0, 1f)
    }
}
