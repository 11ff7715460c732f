/*
 * A started service that shows one ongoing notification for the current training. Each start
 * command reads the training_id, landmark, workout_id and thExNames extras and reposts the
 * notification under a fixed ID, so the latest start replaces the earlier one. sendNotif also
 * copies the two ids into static fields that other code can read. When the service is destroyed it
 * cancels its notifications.
 */
package com.torlaria.gymup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torlaria.gymup_sys.GlblStatic;

public class S_Notifier extends Service {
	private Context cntxt;
	private NotificationManager nm;
	/**
	 * Written on every sendNotif; -1 means no training or no workout.
	 */
	public static long training_id = -1, workout_id = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		cntxt = this;
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// Any exception, including a null intent, is swallowed, and the previous notification
		// stays unchanged.
		try {
			sendNotif(
					intent.getLongExtra("training_id", -1),
					intent.getStringExtra("landmark"),
					intent.getLongExtra("workout_id", -1), 
					intent.getStringExtra("thExNames"));
		} catch (Exception e) {
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The notification is flagged ongoing and cannot be swiped away, so cancelAll here is what
		// removes it.
		nm.cancelAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void sendNotif(long training_id, String landmark, 
			long workout_id, String thExNames) {
		S_Notifier.training_id = training_id;
		S_Notifier.workout_id = workout_id;
		
		// скорректируем landmark
		if (landmark == null) {
			// A null landmark falls back to a string resource looked up by its name.
			landmark = GlblStatic.getStringResSafely("tr_rb_nothing", cntxt);
		}
		
		Notification notif = new Notification(R.drawable.notify, null,
				System.currentTimeMillis());
		// Assigning the flags replaces any defaults, so only the ongoing flag is set.
		notif.flags = Notification.FLAG_ONGOING_EVENT;
		
		// intent for ABA_Trainings
		Intent notifyIntent = new Intent(cntxt, ABA_Trainings.class);
		notifyIntent.putExtra("isFromNotify", true);
		notifyIntent.putExtra("training_id", training_id);
		// The extra is added only for a real workout, so the receiver can check whether it is
		// present.
		if (workout_id != -1)
			notifyIntent.putExtra("workout_id", workout_id);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// A time-based request code keeps each PendingIntent distinct, so an older one with stale
		// extras is not reused.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent pIntent = PendingIntent.getActivity(cntxt, requestID,
				notifyIntent, 0);

		if (workout_id == -1)
			notif.setLatestEventInfo(cntxt, landmark, "", pIntent);
		else
			notif.setLatestEventInfo(cntxt, landmark, thExNames, pIntent);
		NotificationManager nm = (NotificationManager) cntxt. 
				getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed ID means each post replaces the earlier notification instead of adding
		// another.
		int notifyID = 1;
		nm.notify(notifyID, notif);
	}
}
