package com.torlaria.gymup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.torlaria.gymup_sys.GlblStatic;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Waits on a background thread until alarmTime, vibrates, plays the chosen timer sound, then stops
 * itself.
 */
public class S_Timer extends Service {
	private Context cntxt;
	
	/**
	 * Epoch milliseconds set by callers. -1 means no alarm. Reset in onDestroy.
	 */
	public static long alarmTime = -1;
	public static long workout_id = -1;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Called by the system when the service is first created. 
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		cntxt = this;
	}
	
	/**
	 * Called by the system every time a client explicitly starts the service 
	 * by calling startService(Intent), providing the arguments it supplied 
	 * and a unique integer token representing the start request. 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start request launches another polling thread.
		someTask();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Called by the system to notify a Service that it is no longer used and is being removed.
	 */
	@Override
	public void onDestroy () {
		super.onDestroy();
		wakeLock.release();
		alarmTime = -1;
		workout_id = -1;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	void someTask() {
		new Thread(new Runnable() {
			public void run() {
				int sleepTime = 5;
				
				PowerManager mgr = (PowerManager) cntxt.getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running with the screen off, so polling
				// continues until the alarm fires.
				synchronized (S_Timer.this) {
					if (wakeLock == null) {
						wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
						wakeLock.setReferenceCounted(false);
					}
					wakeLock.acquire();
				}
                
				while (true) {
					Calendar nowCal = Calendar.getInstance();
					
					// -1 is always below the current time, so a cleared alarm also lands here and
					// ends the loop silently.
					if (nowCal.getTimeInMillis() >= alarmTime) {
						if (alarmTime == -1)
							break;
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(cntxt);
						int alarmSoundNum = GlblStatic.getIntPrefSafely(cntxt, 
								settings, "alarmSoundNum", 1);
						int sound_resId = 0;
						// Values 2 and 3 pick alternate sounds. 1 and any other value fall back to
						// R.raw.timer.
						switch (alarmSoundNum) {
						case 2:
							sound_resId = R.raw.timer2;
							break;
						case 3:
							sound_resId = R.raw.timer3;
							break;
						case 1:
						default:
							sound_resId = R.raw.timer;
							break;
						}
						//vibrator
						Vibrator v = (Vibrator) cntxt.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(500);

						MediaPlayer mPlayer = MediaPlayer.create(cntxt,
								sound_resId);					
						// set second alarm if it is needed
						final int i = sound_resId;
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								// The double-alarm preference is read when the first sound
								// completes. If it is set, the same sound plays once more, with a
								// second vibration.
								if (GlblStatic.getBooleanPrefSafely (cntxt,
										settings, "isDoubleAlarm", false)) {
									//vibrator again
									Vibrator v = (Vibrator) cntxt
											.getSystemService(Context.VIBRATOR_SERVICE);
									v.vibrate(500);
									// second sound
									MediaPlayer mPlayer = MediaPlayer.create(
											cntxt, i);
									mPlayer.start();
								}
							}
						});
						mPlayer.start();

						// Each thread fires at most one alarm.
						break;
					}
					
					// Polls every 5 s, then every 1 s once less than 5 s remain. E.g. 3200 ms left
					// gives 1 s steps, so the alarm fires within about a second.
					if ((alarmTime - Calendar.getInstance().getTimeInMillis()) < sleepTime * 1000)
						sleepTime = 1;
					
					try {
						TimeUnit.SECONDS.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Stopping the service triggers onDestroy, which releases the wake lock and clears
				// the static fields.
				stopSelf();
			}
		}).start();
	}
}
