/*
 * Chooses, from the user's preferences, how the main alarm, pre-alarm and interval-timer sounds
 * are produced, and plays them on request; it also has helpers that wake the screen and vibrate.
 * loadSounds must run before any play method, because it fills the SoundPool and Ringtone fields
 * those methods read, and until then they play nothing. The two "smart" play methods can duck
 * music that is already playing by taking transient audio focus, play after a short delay, and
 * give focus back later. One lazily created instance holds this state for the whole app.
 */
package com.torlaria.gymup.data.legacy;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.utils.MediaHelper;

/**
 * Loads alarm sounds according to the settings and plays them.
 */
public class AlarmHelper {
    /**
     * Created lazily by get(); the class-level lock keeps two threads from each building an
     * instance on first use.
     */
    private static AlarmHelper sAlarmHelper;

    private final GymupApp mApp;
    /**
     * After loadSounds, at most one of each main or pre-alarm SoundPool/Ringtone pair is non-null;
     * each pool loads only one sample and plays it by sound ID 1.
     */
    private SoundPool mSpMainSound;
    private SoundPool mSpPreSound;
    private SoundPool mSpIntervalTimerSound;
    private Ringtone mRiMainSound;
    private Ringtone mRiPreSound;
    /**
     * The stream chosen by the last loadSounds call, passed to every pool and ringtone it creates.
     */
    public int streamType;

    public static AlarmHelper get() {
        if (sAlarmHelper == null) {
            synchronized (AlarmHelper.class) {
                if (sAlarmHelper == null) {
                    sAlarmHelper = new AlarmHelper();
                }
            }
        }
        return sAlarmHelper;
    }

    private AlarmHelper() {
        mApp = GymupApp.get();
    }

    /** Loads sounds according to the user settings (notification or media). */
    public void loadSounds() {
        // Clearing first lets a reload switch between ringtone and pool, so no object left by a
        // previous setting is still played.
        mSpMainSound = null;
        mSpPreSound = null;
        mSpIntervalTimerSound = null;
        mRiMainSound = null;
        mRiPreSound = null;

        // The music stream is used only when isSystemSignalingOnly is false and stream is "media";
        // isSystemSignalingOnly true with stream "media" still gives STREAM_NOTIFICATION.
        streamType = AudioManager.STREAM_NOTIFICATION;
        if (! PrefManager.get().getBoolean("isSystemSignalingOnly", false)) {
            if (PrefManager.get().getString("stream", "notification").equals("media")) {
                streamType = AudioManager.STREAM_MUSIC;
            }
        }

        // A "custom" type without full access or config permission falls through to the built-in
        // pool below.
        String soundType = PrefManager.get().getString("alarm_soundType", "built_in");
        if (soundType.equals("notification_default")) {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mRiMainSound = MediaHelper.getSmartRingtone(mApp, defaultUri, streamType);
        } else if (soundType.equals("custom") && isCustomAlarmAllowed()) {
            Uri uri = Uri.parse(PrefManager.get().getString("alarm_ringtoneUri", ""));
            mRiMainSound = MediaHelper.getSmartRingtone(mApp, uri, streamType);
        }
        // Fallback whenever no ringtone was obtained: "notification_default" or "custom" that
        // yields none gets the timer resource, since only "built_in2" selects timer2.
        if (mRiMainSound == null) {
            mSpMainSound = MediaHelper.createSoundPool(streamType);
            if (soundType.equals("built_in2")) {
                mSpMainSound.load(mApp, R.raw.timer2, 1);
            } else {
                mSpMainSound.load(mApp, R.raw.timer, 1);
            }
        }

        String preSoundType = PrefManager.get().getString("preAlarm_soundType", "built_in");
        if (preSoundType.equals("notification_default")) {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mRiPreSound = MediaHelper.getSmartRingtone(mApp, defaultUri, streamType);
        } else if (preSoundType.equals("custom") && isCustomAlarmAllowed()) {
            Uri uri = Uri.parse(PrefManager.get().getString("preAlarm_ringtoneUri", ""));
            mRiPreSound = MediaHelper.getSmartRingtone(mApp, uri, streamType);
        }
        // Same fallback as the main sound, but the built-in pre-alarm has only preliminary_sound.
        if (mRiPreSound == null) {
            mSpPreSound = MediaHelper.createSoundPool(streamType);
            mSpPreSound.load(mApp, R.raw.preliminary_sound, 1);
        }

        // Ignores the sound-type preferences and is rebuilt with preliminary_sound on each load.
        mSpIntervalTimerSound = MediaHelper.createSoundPool(streamType);
        mSpIntervalTimerSound.load(mApp, R.raw.preliminary_sound, 1);
    }

    // Checks whether a custom alarm can be used (full access or allowed by config).
    public boolean isCustomAlarmAllowed() {
        return mApp.isFullAccess() || ConfigManager.INSTANCE.getAllowCustomAlarm();
    }

    /** Play main alarm sound (depends on settings). */
    public void playMainSoundSmart() {
        boolean muteMusic = PrefManager.get().getBoolean("isMuteMusic", true);

        AudioManager p_am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        if (p_am != null && p_am.isMusicActive() && muteMusic) {
            // Transient focus with ducking asks the music player to lower its volume briefly; if
            // refused, the sound plays at once and no focus is released later.
            if (p_am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playAlarmSound();
                return;
            }

            // play sound after lowering of volume
            final Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so this branch needs a caller
            // thread that has one. Timeline: play at 500 ms, abandon focus at 1500 ms.
            handler.postDelayed(() -> {
                playAlarmSound();
                // restore volume
                handler.postDelayed(() -> {
                    p_am.abandonAudioFocus(null);
                }, 1000);
            }, 500);
        } else {
            playAlarmSound();
        }
    }

    /**
     * Same flow as playMainSoundSmart for the pre-alarm, with shorter timings: play at 250 ms,
     * abandon focus at 750 ms.
     */
    public void playPreSoundSmart() {
        boolean muteMusic = PrefManager.get().getBoolean("isMuteMusic", true);

        AudioManager p_am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        if (p_am != null && p_am.isMusicActive() && muteMusic) {
            if (p_am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playPreAlarmSound();
                return;
            }

            // play sound after lowering of volume
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                playPreAlarmSound();
                // restore volume
                handler.postDelayed(() -> {
                    p_am.abandonAudioFocus(null);
                }, 500);
            }, 250);
        } else {
            playPreAlarmSound();
        }
    }

    /**
     * "Light" display.
     */
    public void lightDisplay() {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // for a while after the immediate release.
        PowerManager powerManager = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }

        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "gymup:wakeLockAlarm");
        wakeLock.acquire(1000);
        wakeLock.release();
    }

    /** Vibrate device. */
    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * The pool takes priority over the ringtone; with both null nothing plays. Full volume on both
     * channels, priority 0, no loop, normal rate.
     */
    private void playAlarmSound() {
        if (mSpMainSound != null) {
            mSpMainSound.play(1, 1f, 1f, 0, 0, 1f);
        } else if (mRiMainSound != null) {
            mRiMainSound.play();
        }
    }

    private void playPreAlarmSound() {
        if (mSpPreSound != null) {
            mSpPreSound.play(1, 1f, 1f, 0, 0, 1f);
        } else if (mRiPreSound != null) {
            mRiPreSound.play();
        }
    }

    public void playIntervalTimerAlarmSound() {
        if (mSpIntervalTimerSound != null) {
            mSpIntervalTimerSound.play(1, 1f, 1f, 0, 0, 1f);
        }
    }
}
