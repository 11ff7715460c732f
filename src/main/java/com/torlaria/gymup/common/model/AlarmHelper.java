/*
 * Loads and plays the app's alarm sounds, and wakes the screen or vibrates the device for timer
 * alerts, through one lazily created shared instance. loadSounds reads preferences to pick the
 * audio stream. For the main and preliminary alarms it picks either a Ringtone (the notification
 * default or a custom URI) or a built-in raw sample in a SoundPool, and the interval timer always
 * gets a built-in sample. The play methods only use what loadSounds prepared, so it must run
 * first; before that, every play call does nothing. The smart variants briefly take transient,
 * duck-allowed audio focus while other music plays, then play and release it.
 */
package com.torlaria.gymup.common.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.data.legacy.ConfigManager;

import a.fu445;

/**
 * Alarm helper class.
 */
public class AlarmHelper {
    private final GymupApp mApp;
    private static AlarmHelper sAlarmHelper;

    /**
     * After loadSounds, each of the main and preliminary alarms has exactly one of its SoundPool
     * or Ringtone non-null: the ringtone when one could be obtained, otherwise the pool holding
     * the built-in sample.
     */
    private SoundPool mSpMainSound;
    private SoundPool mSpPreSound;
    private SoundPool mSpIntervalTimerSound;
    private Ringtone mRiMainSound;
    private Ringtone mRiPreSound;
    /**
     * Audio stream used for every pool and ringtone built in loadSounds: STREAM_NOTIFICATION
     * unless the media stream is chosen and system-only signaling is off.
     */
    public int streamType;

    /**
     * Lazily creates the shared instance under the class lock, checking for null again inside so
     * two racing callers don't both construct it.
     */
    public static AlarmHelper get() {
        if (sAlarmHelper == null) {
            synchronized (AlarmHelper.class) {
                if (sAlarmHelper == null) { // if instance is null, initialize
                    sAlarmHelper = new AlarmHelper();
                }
            }
        }
        return sAlarmHelper;
    }

    private AlarmHelper() {
        mApp = GymupApp.get();
    }

    /**
     * Load sounds according to the settings.
     */
    public void loadSounds() {
        // Clears every earlier choice first so a ringtone left from a previous call can't suppress
        // the built-in fallback checks below.
        mSpMainSound = null;
        mSpPreSound = null;
        mSpIntervalTimerSound = null;
        mRiMainSound = null;
        mRiPreSound = null;
        streamType = AudioManager.STREAM_NOTIFICATION; // by def
        // With system-only signaling on, the "stream" preference is ignored and the notification
        // stream stays.
        if (!PrefManager.get().getBoolean("isSystemSignalingOnly", false)) { // if not silent mode
            if (PrefManager.get().getString("stream", "notification").equals("media")) {
                streamType = AudioManager.STREAM_MUSIC;
            }
        }
        // set main sound (it can be ringtone or built_in sound or custom sound)
        String soundType = PrefManager.get().getString("alarm_soundType", "built_in");
        // Example: "custom" while isCustomAlarmAllowed() is false matches neither branch, so the
        // ringtone stays null and the built-in timer sample is loaded below.
        if (soundType.equals("notification_default")) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mRiMainSound = MediaHelper.getSmartRingtone(mApp, uri, streamType);
        } else if (soundType.equals("custom") && isCustomAlarmAllowed()) {
            Uri uri = Uri.parse(PrefManager.get().getString("alarm_ringtoneUri", ""));
            mRiMainSound = MediaHelper.getSmartRingtone(mApp, uri, streamType);
        }
        // if method above didn't loaded ringtone - load built_in sound
        if (mRiMainSound == null) {
            // A fresh pool on every load; "built_in2" selects the timer2 sample, and any other
            // type, including a ringtone that came back null, gets the default timer sample.
            mSpMainSound = MediaHelper.createSoundPool(streamType);
            if (soundType.equals("built_in2"))
                mSpMainSound.load(mApp, R.raw.timer2, 1);
            else
                mSpMainSound.load(mApp, R.raw.timer, 1);
        }
        // set preAlarm sound
        soundType = PrefManager.get().getString("preAlarm_soundType", "built_in");
        // Same selection as for the main alarm, but with the preAlarm_ keys and a single built-in
        // fallback sample.
        if (soundType.equals("notification_default")) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mRiPreSound = MediaHelper.getSmartRingtone(mApp, uri, streamType);
        } else if (soundType.equals("custom") && isCustomAlarmAllowed()) {
            Uri uri = Uri.parse(PrefManager.get().getString("preAlarm_ringtoneUri", ""));
            mRiPreSound = MediaHelper.getSmartRingtone(mApp, uri, streamType);
        }
        // if method above didn't loaded ringtone - load built_in sound
        if (mRiPreSound == null) {
            mSpPreSound = MediaHelper.createSoundPool(streamType);
            mSpPreSound.load(mApp, R.raw.preliminary_sound, 1);
        }
        // load interval timer sound
        mSpIntervalTimerSound = MediaHelper.createSoundPool(streamType);
        // The interval timer ignores the sound-type preferences and always uses the preliminary
        // sample in its own pool, on the chosen stream.
        mSpIntervalTimerSound.load(mApp, R.raw.preliminary_sound, 1);
    }

    /**
     * True when either check passes; when false, a "custom" sound type in loadSounds falls back to
     * the built-in sample.
     */
    public boolean isCustomAlarmAllowed() {
        return fu445.а() || ConfigManager.INSTANCE.getAllowCustomAlarm();
    }

    /**
     * Play main alarm sound, requesting audio focus while music is playing
     */
    public void playMainSoundSmart() {
        // Defaults to true, so focus is requested unless the user turned isMuteMusic off.
        boolean exclusiveAudioFocus = PrefManager.get().getBoolean("isMuteMusic", true);
        AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        if (am != null && am.isMusicActive() && exclusiveAudioFocus) { // if music is active and we want to mute it
            // Transient focus that lets the other player duck; the null listener means focus
            // changes are not reported back.
            int result = am.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            // If focus is refused, the sound plays at once with no delay and there is no focus to
            // abandon.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playAlarmSound();
                return;
            }
            // Plays 500 ms after focus is granted, giving the music time to duck, and abandons
            // focus 1000 ms after playback starts, so the music recovers about 1.5 s after the
            // call. Both steps run on the main looper whatever thread calls this.
            Handler mainHandler = new Handler(Looper.getMainLooper()); // to execute code with delay
            mainHandler.postDelayed(() -> {
                playAlarmSound();
                mainHandler.postDelayed(
                        () -> am.abandonAudioFocus(null), 1000);
            }, 500);
        } else {
            playAlarmSound();
        }
    }

    /**
     * Play preAlarm sound, requesting audio focus while music is playing
     */
    public void playPreSoundSmart() {
        // Mirrors playMainSoundSmart with shorter timing: it plays after 250 ms and abandons focus
        // 500 ms later.
        boolean exclusiveAudioFocus = PrefManager.get().getBoolean("isMuteMusic", true);
        AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        if (am != null && am.isMusicActive() && exclusiveAudioFocus) {
            int result = am.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playPreAlarmSound();
                return;
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(() -> {
                playPreAlarmSound();
                mainHandler.postDelayed(
                        () -> am.abandonAudioFocus(null), 500);
            }, 250);
        } else {
            playPreAlarmSound();
        }
    }

    public void lightDisplay() {
        PowerManager pm = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // for a short while after the release that follows right away. The 1000 ms timeout caps
        // the hold.
        PowerManager.WakeLock wakeLockAlarm = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "gymup:wakeLockAlarm");
        wakeLockAlarm.acquire(1000); // wake up display
        wakeLockAlarm.release();
    }

    /**
     * Does nothing when there is no vibrator service; milliseconds is the length of a single
     * pulse.
     */
    public void vibrate(long milliseconds){
        Vibrator v = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(milliseconds);
        }
    }

    private void playAlarmSound() {
        // Plays sample ID 1 of the pool, the only sample loaded into it, at full left and right
        // volume, priority 0, no loop and normal rate. With neither a pool nor a ringtone set,
        // nothing plays.
        if (mSpMainSound != null)
            mSpMainSound.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
        else if (mRiMainSound != null)
            mRiMainSound.play();
    }

    /**
     * Same preference order as playAlarmSound: the built-in pool if present, else the ringtone.
     */
    private void playPreAlarmSound() {
        if (mSpPreSound != null)
            mSpPreSound.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
        else if (mRiPreSound != null)
            mRiPreSound.play();
    }

    /**
     * Plays without requesting audio focus, unlike the smart methods, and is silent until
     * loadSounds has created the pool.
     */
    public void playIntervalTimerAlarmSound() {
        if (mSpIntervalTimerSound != null) {
            mSpIntervalTimerSound.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

}
