/*
 * Keeps the app running in the foreground under the main notification from PushManager and, on
 * each start command, runs a background coroutine loop that polls
 * ActiveWorkoutManager.checkAllAlarms. A companion flag records whether startForeground has run,
 * so stopServiceIfStarted asks the system to stop the service only after it was started. onDestroy
 * cancels the loop and clears that flag.
 */
package com.torlaria.gymup.common.ui

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.torlaria.gymup.common.model.PushManager
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Foreground service that keeps checking workout alarms.
 */
class AlarmService : Service() {

    private var demonJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        startedNow = false
        startCommand()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("onStartCommand")
        startCommand()
        checkDemon()
        // Below Android O the system may recreate the service after killing it; from O on it is
        // not restarted.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) START_STICKY else START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        demonJob?.cancel()
        startedNow = false
    }

    private fun startCommand() {
        val notification = PushManager.getActiveNotificationOrCreate()
        startForeground(PushManager.NOTIFICATION_ID_MAIN, notification)
        startedNow = true
    }

    // Checks alarms every second while any of them is active; does nothing if the loop is already running
    private fun checkDemon() {
        // onStartCommand can arrive many times, and this guard keeps it to a single polling loop.
        if (demonJob?.isActive == true) return

        // This scope is not tied to the service, so the loop ends only when no alarm is active or
        // onDestroy cancels the job.
        demonJob = CoroutineScope(Dispatchers.IO).launch {
            do {
                Timber.i("check alarms")
                val isAnyAlarmActive =
                    ActiveWorkoutManager.checkAllAlarms("foregroundService")
                // The delay is skipped when nothing is active, so the loop exits right after the
                // first false check.
                if (isAnyAlarmActive) delay(1L * 1000)
            } while (isAnyAlarmActive)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {

        /**
         * Companion state is shared by every instance and read from outside through
         * stopServiceIfStarted.
         */
        private var startedNow = false

        fun getStartIntent(context: Context?): Intent {
            return Intent(context, AlarmService::class.java)
        }

        fun stopServiceIfStarted(context: Context) {
            if (startedNow) context.stopService(getStartIntent(context))
        }
    }
}
