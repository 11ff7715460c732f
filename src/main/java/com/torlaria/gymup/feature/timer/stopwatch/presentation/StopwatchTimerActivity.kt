/*
 * Builds a stopwatch screen around a Stopwatch object with an optional start delay and an optional
 * timer length, both picked through duration dialogs. Delay, timer length and the timeout action
 * are read from preferences in onCreate and written back whenever the user changes them. On each
 * tick the activity redraws its views, plays sounds and vibrations at fixed points, and may then
 * pause the stopwatch or finish with the elapsed seconds as its result. Opened through
 * getIntentTimeFix, it shows a Done menu item that returns that result, and the exercise id only
 * supplies the toolbar subtitle. Pulling the layout down finishes the screen, and redraws are
 * skipped while a pull is in progress.
 */
package com.torlaria.gymup.feature.timer.stopwatch.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.ui.base.BaseActivity
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.handleBackPressedIfNoPredictiveBack
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.databinding.ActivityStopwatchBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.timer.stopwatch.domain.Stopwatch
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ooo.oxo.library.widget.PullBackLayout
import org.koin.android.ext.android.inject
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import kotlin.math.absoluteValue

/**
 * Implements Custom timer, pulling down to dismiss
 */
class StopwatchTimerActivity : BaseActivity() {
    companion object {
        private const val EXTRA_FIX_TIME = "fixTime"
        private const val EXTRA_WEXERCISE_ID = "wExerciseId"

        /** field for timer action: nothing to do on timeout */
        private const val TIMER_ACTION_NOTHING = 1

        /** field for timer action: pause on timeout */
        private const val TIMER_ACTION_PAUSE = 2

        /** field for timer action: close activity on timeout */
        private const val TIMER_ACTION_DONE = 3

        /**
         * Result extra key; finishWithResult always stores a Long here and clamps negative values
         * to 0.
         */
        const val OUTINTARG_ELAPSED_TIME = "elapsedTime"

        /**
         * Intent without extras, so fixTime stays false, Done stays hidden and no subtitle is
         * shown.
         */
        fun getIntent(context: Context) = Intent(context, StopwatchTimerActivity::class.java)

        /**
         * @param wExerciseId wExercise is used just for title
         */
        fun getIntentTimeFix(context: Context, wExerciseId: Long) =
            Intent(context, StopwatchTimerActivity::class.java).apply {
                // Makes onPrepareOptionsMenu show the Done item.
                putExtra(EXTRA_FIX_TIME, true)
                // Only ids above 0 are looked up; an id that matches no exercise makes onCreate
                // show a toast and finish.
                putExtra(EXTRA_WEXERCISE_ID, wExerciseId)
            }
    }


    private val wExerciseRepo: WExerciseRepo by inject()
    private val alarmService: AlarmService by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()

    private lateinit var binding: ActivityStopwatchBinding

    /**
     * Set by the PullBackLayout callbacks; while true, updateAllViews returns without redrawing.
     */
    private var pulling = false
    /**
     * Holds one of the TIMER_ACTION_* values; it is 0 until onCreate reads the preference, and any
     * value other than PAUSE or DONE acts as NOTHING.
     */
    private var timerAction = 0
    private var fixTime = false
    /**
     * Can stay unassigned when onCreate returns early for an unknown exercise, which is why
     * onDestroy checks isInitialized.
     */
    private lateinit var stopwatch: Stopwatch


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )

        binding = ActivityStopwatchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        addInsetsToView(binding.llContent)

        fixTime = intent.getBooleanExtra(EXTRA_FIX_TIME, false)
        // The default -1 and any other id of 0 or below mean no exercise, so wExercise stays null.
        val wExerciseId: Long = intent.getLongExtra(EXTRA_WEXERCISE_ID, -1L)
        val wExercise: WExercise? = if (wExerciseId > 0L) {
            // Returning here leaves stopwatch unassigned and skips the toolbar setup.
            wExerciseRepo.getWExercise(wExerciseId) ?: run {
                toast(R.string.main_itemNotExist_error)
                finish()
                return
            }
        } else null

        // The click lambdas read stopwatch only when they run, and clicks arrive after onCreate
        // has assigned it below.
        setListeners()

        timerAction = prefProvider.getInt("timerAction", TIMER_ACTION_NOTHING)

        // On each tick the order is redraw, then signal, then auto action; the auto action can
        // pause the stopwatch or finish the activity.
        stopwatch = Stopwatch(object : Stopwatch.OnChangeListener {
            override fun onTick() {
                updateAllViews()
                signalIfNecessary()
                doAutoActionIfNecessary()
            }

            override fun onStateChanged() = updateAllViews()
        })
        // A stored 0, which is also the default, means not set; updateBar and updateTimerTimeView
        // treat timerSeconds of 0 or less as no timer.
        stopwatch.delaySeconds = prefProvider.getInt("custom_timer_delay", 0)
        stopwatch.timerSeconds = prefProvider.getInt("custom_timer_time", 0)

        updateAllViews()

        // When this preference is on, each launch moves rlBar's top margin to a random offset
        // between -30 and 30 dp.
        if (prefProvider.getBoolean("preventOledDegradation", false)) {
            val x = MyLib.getRandomValueFromRange(-30, 30)
            val xPx = MyLib.dpToPx(this, x)
            (binding.rlBar.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin = xPx
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.timers_stopwatchWithTimer_title)
            if (wExercise != null) {
                // Throws if no ThExercise matches the exercise's thExerciseId.
                val thExercise: ThExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
                subtitle = thExercise.bestName
            }
        }
        // Returning true consumes back and asks for confirmation while running or paused;
        // returning false in the stopped state lets back finish normally.
        handleBackPressedIfNoPredictiveBack {
            // state 1: not started
            if (stopwatch.state != Stopwatch.STATE_STOPPED) {
                showConfirmationDialog()
                true
            } else false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the stopwatch when the activity is destroyed, unless onCreate returned before
        // creating it.
        if (::stopwatch.isInitialized) stopwatch.stop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_custom_timer, menu)
        return super.onCreateOptionsMenu(menu);
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Done is shown only in fix-time mode.
        menu.findItem(R.id.menu_done).isVisible = fixTime
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean = when (menuItem.getItemId()) {
        android.R.id.home -> {
            // Routes Up through the back dispatcher, so a running or paused stopwatch asks for
            // confirmation here too.
            onBackPressedDispatcher.onBackPressed()
            true
        }

        R.id.menu_done -> {
            finishWithResult()
            true
        }

        else -> super.onOptionsItemSelected(menuItem)
    }

    private fun finishWithResult() {
        val resultSeconds = stopwatch.resultSeconds
        val intent = Intent().apply {
            // A negative result is returned as 0; for example, -4 becomes 0L.
            putExtra(OUTINTARG_ELAPSED_TIME, if (resultSeconds < 0) 0L else resultSeconds)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showConfirmationDialog() {
        MaterialAlertDialogBuilder(this).run {
            setMessage(R.string.timer_stopAndFinish_msg)
            // Finishes without setResult, so the caller gets no elapsed time.
            setPositiveButton(R.string.action_ok) { _, _: Int -> finish() }
            setNegativeButton(R.string.action_cancel, null)
            show()
        }
    }

    private fun setListeners() {
        binding.llDelaySection.setOnSafeClickListener { showDelayTimeDialog() }
        binding.llTimerSection.setOnSafeClickListener { showTimerTimeDialog() }
        binding.tvActionOnTimer.setOnSafeClickListener {
            // Cycles NOTHING, then PAUSE, then DONE, then back to NOTHING; 0 or an unknown value
            // goes to NOTHING.
            timerAction = when (timerAction) {
                TIMER_ACTION_NOTHING -> TIMER_ACTION_PAUSE
                TIMER_ACTION_PAUSE -> TIMER_ACTION_DONE
                else -> TIMER_ACTION_NOTHING
            }
            updateTimerTimeView()
            // Saved on every tap so the next launch starts with the same action.
            prefProvider.saveInt("timerAction", timerAction)
        }
        binding.btnStart.setOnSafeClickListener {
            stopwatch.start()
            // Shown on every start, not only the first.
            toast(R.string.msg_dontTurnOffScreen)
        }
        binding.btnPause.setOnSafeClickListener { stopwatch.pause() }
        binding.btnResume.setOnSafeClickListener { stopwatch.resume() }
        binding.btnStop.setOnSafeClickListener { stopwatch.stop() }

        // Pull start and cancel toggle pulling; a completed pull finishes the activity without
        // setting a result.
        binding.pblPuller.setCallback(object : PullBackLayout.Callback {
            override fun onPull(v: Float) {}
            override fun onPullStart() { pulling = true }
            override fun onPullCancel() { pulling = false }
            override fun onPullComplete() { supportFinishAfterTransition() }
        })
    }

    /** Updates all UI */
    private fun updateAllViews() {
        // Nothing is redrawn during a pull; after a cancel, the next tick or state change brings
        // the views up to date.
        if (pulling) return
        updateBar()
        updateDelayTimeView()
        updateTimerTimeView()
        updateControlButtons()
    }

    /**
     * Shows Start or Pause (Resume, Stop) button
     */
    private fun updateControlButtons() = when (stopwatch.state) {
        // not started
        Stopwatch.STATE_STOPPED -> {
            // Stopped state shows only Start.
            binding.btnStart.visibility = View.VISIBLE
            binding.btnPause.visibility = View.GONE
            binding.btnResume.visibility = View.GONE
            binding.btnStop.visibility = View.GONE
        }

        // running
        Stopwatch.STATE_STARTED -> {
            // Running state shows Pause and Stop.
            binding.btnStart.visibility = View.GONE
            binding.btnPause.visibility = View.VISIBLE
            binding.btnResume.visibility = View.GONE
            binding.btnStop.visibility = View.VISIBLE
        }

        // paused
        Stopwatch.STATE_PAUSED -> {
            // Paused state shows Resume and Stop.
            binding.btnStart.visibility = View.GONE
            binding.btnPause.visibility = View.GONE
            binding.btnResume.visibility = View.VISIBLE
            binding.btnStop.visibility = View.VISIBLE
        }

        else -> {}
    }

    private fun updateBar() {
        val resultSeconds = stopwatch.resultSeconds

        // The sign is added by hand and the absolute value is formatted; for example, -5 is shown
        // as "-" followed by the formatted 5 seconds.
        binding.tvResultTime.text = (if (resultSeconds < 0) "-" else "") +
                resultSeconds.absoluteValue.toDurationAsTime2BySec()
        // A text of up to five characters gets size 80; a longer one, such as a five-character
        // time with a minus sign added, gets 60.
        binding.tvResultTime.textSize = if (binding.tvResultTime.text.toString().length <= 5) 80f else 60f
        binding.progressBar.progress = stopwatch.percent

        val timerSeconds = stopwatch.timerSeconds
        // Without a timer the remaining-time line is hidden and the pulse below never runs.
        if (timerSeconds <= 0) {
            binding.tvLeftTime.visibility = View.GONE
            return
        }

        // left time part
        binding.tvLeftTime.visibility = View.VISIBLE
        val leftSeconds = stopwatch.leftSeconds

        // Zero or negative remaining time shows the time-is-over message instead of a countdown.
        if (leftSeconds <= 0) {
            binding.tvLeftTime.setText(R.string.customTimer_timeIsOver_msg)
            return
        }

        binding.tvLeftTime.text = String.format("-%s", leftSeconds.toDurationAsTime2BySec())
        // state 2: running
        if (stopwatch.state == Stopwatch.STATE_STARTED && leftSeconds <= 10) {
            animateBar()
        }
    }

    /**
     * Plays at most one signal per tick; the returns give priority to the delay signal, then the
     * 10-second warning, then the timeout.
     */
    private fun signalIfNecessary() {
        // state 2: running
        if (stopwatch.state != Stopwatch.STATE_STARTED) return

        // Fires only on the tick where resultSeconds is exactly 0 and a delay is set.
        if (stopwatch.delaySeconds > 0 && stopwatch.resultSeconds == 0L) {
            // preTimer
            alarmService.playPreSoundSmart()
            alarmService.vibrate(500)
            return
        }

        // Exact equality means the warning sounds once, on the tick where 10 seconds are left.
        if (stopwatch.timerSeconds > 0 && stopwatch.leftSeconds == 10L) {
            // preTimer (10s)
            alarmService.playPreSoundSmart()
            alarmService.vibrate(500)
            return
        }

        // Fires once, on the tick where the remaining time is exactly 0.
        if (stopwatch.timerSeconds > 0 && stopwatch.leftSeconds == 0L) {
            // mainTimer (0s)
            alarmService.playMainSoundSmart()
            alarmService.vibrate(1000)
        }
    }

    /**
     * Do this activity auto-pause or close on timeout
     */
    private fun doAutoActionIfNecessary() {
        // Acts only on the tick where a set timer reaches exactly 0 remaining seconds;
        // TIMER_ACTION_NOTHING then falls through both branches.
        if (stopwatch.timerSeconds <= 0 || stopwatch.leftSeconds != 0L) return

        // Pausing goes through the stopwatch, whose onStateChanged redraws the buttons.
        if (timerAction == TIMER_ACTION_PAUSE) stopwatch.pause()
        else if (timerAction == TIMER_ACTION_DONE) finishWithResult()
    }

    private fun animateBar() {
        // Grows the progress bar to 130% around its centre over 300 ms; no fill-after is set, so
        // it returns to normal size when the animation ends.
        ScaleAnimation(1f, 1.3f, 1f, 1.3f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f).apply {
            duration = 300L
            binding.progressBar.startAnimation(this)
        }
    }

    /**
     * Shows the delay, or the 'not set' text if no delay is set
     */
    private fun updateDelayTimeView() {
        // A delay of 0 or less shows the not-set text.
        binding.tvDelayTime.text =
            if (stopwatch.delaySeconds > 0) stopwatch.delaySeconds.toDurationAsTime2BySec()
            else getString(R.string.customTimer_notSet_title)
    }

    /**
     * Shows the timer time and the action on timeout, or the 'not set' text if no timer is set
     */
    private fun updateTimerTimeView() {
        // Hidden first and shown again only when a timer is set, so the action label never appears
        // without a timer.
        binding.tvActionOnTimer.visibility = View.GONE
        val timerSeconds = stopwatch.timerSeconds
        if (timerSeconds <= 0) {
            binding.tvTimerTime.setText(R.string.customTimer_notSet_title)
            return
        }
        binding.tvTimerTime.text = stopwatch.timerSeconds.toDurationAsTime2BySec()
        // update tvActionOnTimer
        val s = getString(when (timerAction) {
            TIMER_ACTION_PAUSE -> R.string.timer_pauseOnTimeout_msg
            TIMER_ACTION_DONE -> R.string.timer_closeOnTimeout_msg
            else -> R.string.timer_noActionOnTimeout_msg
        })
        binding.tvActionOnTimer.text =  getString(R.string.timer_actionOnTimeout_msg, s)
        binding.tvActionOnTimer.visibility = View.VISIBLE
    }

    private fun showDelayTimeDialog() {
        // Both dialogs share the tag "dlg1" and start from the current stopwatch value.
        PickDurationFragment
            .newInstance(PickDurationFragment.MODE_MS,
                stopwatch.delaySeconds,
                getString(R.string.customTimer_delayedStart_title),
                getString(R.string.action_disable),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(duration: Int) {
                        // The picked value goes straight into delaySeconds, then the views are
                        // redrawn and the value is saved.
                        stopwatch.delaySeconds = duration
                        updateAllViews()
                        prefProvider.saveInt("custom_timer_delay", duration)
                    }

                    override fun onCleared() {
                        stopwatch.delaySeconds = 0
                        updateAllViews()
                        // Removing the key makes the next launch read the default 0, meaning no
                        // delay.
                        prefProvider.remove("custom_timer_delay")
                    }
                }
            )
            .show(supportFragmentManager, "dlg1")
    }

    private fun showTimerTimeDialog() {
        PickDurationFragment
            .newInstance(PickDurationFragment.MODE_MS,
                stopwatch.timerSeconds,
                getString(R.string.customTimer_timer_title),
                getString(R.string.action_disable),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(duration: Int) {
                        // The picked value goes straight into timerSeconds, which the tick
                        // handling checks on the next tick.
                        stopwatch.timerSeconds = duration
                        updateAllViews()
                        prefProvider.saveInt("custom_timer_time", duration)
                    }

                    override fun onCleared() {
                        stopwatch.timerSeconds = 0
                        updateAllViews()
                        // Removing the key makes the next launch read the default 0, meaning no
                        // timer.
                        prefProvider.remove("custom_timer_time")
                    }
                }
            )
            .show(supportFragmentManager, "dlg1")
    }
}
