/*
 * Runs a stopwatch with an optional delayed start and an optional countdown timer, showing elapsed
 * time, time left and a progress bar. In 'fix time' mode it can hand the elapsed seconds back to
 * the caller. onCreate reads the intent extras and stored preferences, then builds the Stopwatch.
 * Its tick callback refreshes the views, plays signals and runs the timeout action, in that order.
 * Delay, timer length and timeout action are kept in prefRepo under fixed keys, so they are
 * restored on the next launch.
 */
package com.torlaria.gymup.timer_stopwatch.presentation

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
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.app_wear.utils.toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.BaseActivity
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ActivityStopwatchBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.bestName
import com.torlaria.gymup.timer_stopwatch.domain.Stopwatch
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject
import ooo.oxo.library.widget.PullBackLayout
import kotlin.math.abs

class StopwatchTimerActivity : BaseActivity() {

    private lateinit var binding: ActivityStopwatchBinding
    private val workoutRepo: WorkoutRepo by inject()
    private val alarmRepo: AlarmRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()

    /**
     * Assigned in onCreate only after the exercise check, so an early finish there leaves it
     * uninitialized; onDestroy guards for that.
     */
    private lateinit var stopwatch: Stopwatch
    /**
     * Holds one of the TIMER_ACTION_* values; the default 1 is TIMER_ACTION_NOTHING and is
     * replaced by the stored "timerAction" preference in onCreate.
     */
    private var timerAction = 1
    /**
     * Set only from the intent extra; onPrepareOptionsMenu uses it to show or hide the done item.
     */
    private var fixTime = false

    // view updates are skipped while the screen is being pulled back
    private var pulling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )

        binding = ActivityStopwatchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addInsetsToView(binding.llContent)

        fixTime = intent.getBooleanExtra(EXTRA_FIX_TIME, false)
        // Only a positive id triggers the lookup; the default -1 or a 0 leave wExercise null, so
        // no subtitle is set later.
        var wExercise: WExercise? = null
        // in 'fix time' mode - gets wExerciseId
        if (intent.getLongExtra(EXTRA_WEXERCISE_ID, -1) > 0) {
            wExercise = workoutRepo.getWExercise(
                intent.getLongExtra(EXTRA_WEXERCISE_ID, -1)
            )
            // The early return skips the rest of onCreate, including the Stopwatch construction.
            if (wExercise == null) {
                toast(R.string.main_itemNotExist_error)
                finish()
                return
            }
        }

        // Listeners are attached before stopwatch exists, but each click lambda reads it only when
        // invoked, after onCreate has assigned it.
        setListeners()

        timerAction = prefRepo.getInt("timerAction", 1)

        // On each tick the views update first, then signals play, then the timeout action runs, so
        // a DONE action can finish the activity on the same tick that plays the main sound.
        stopwatch = Stopwatch(object : Stopwatch.OnChangeListener {
            override fun onTick() {
                updateAllViews()
                signalIfNecessary()
                doAutoActionIfNecessary()
            }

            override fun onStateChanged() {
                updateAllViews()
            }
        })
        // A stored 0 or a missing key means the delay or timer is disabled, matching what
        // onCleared writes.
        stopwatch.delaySeconds = prefRepo.getInt("custom_timer_delay", 0)
        stopwatch.timerSeconds = prefRepo.getInt("custom_timer_time", 0)
        updateAllViews()

        // When enabled, the top margin of rlBar is set to a random dp offset taken from the range
        // -30 to 30 on each creation, converted to pixels first, so the bar sits at a slightly
        // different height each time.
        if (prefRepo.getBoolean("preventOledDegradation", false)) {
            val dyDp: Int =
                MyLib.getRandomValueFromRange(-30, 30)
            val dyPx = MyLib.dpToPx(this, dyDp)
            val layoutParams = binding.rlBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = dyPx
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.timers_stopwatchWithTimer_title)
            wExercise?.let {
                val thExercise = thExerciseRepo.getThExercise(it.thExerciseId)!!
                subtitle = thExercise.bestName
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Needed because onCreate can call finish() and return before stopwatch is assigned.
        if (::stopwatch.isInitialized) {
            stopwatch.stop()
        }
    }

    override fun onBackPressed() {
        // 1 - initial state
        if (stopwatch.state != 1) {
            showConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_custom_timer, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // the done item is shown only in 'fix time' mode
        menu.findItem(R.id.menu_done).isVisible = fixTime
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Routed through onBackPressed so the Up button gets the same confirmation rule as
                // the back key.
                onBackPressed()
                return true
            }
            R.id.menu_done -> { // return the result
                finishWithResult()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shared by the done menu item and the DONE timeout action. A negative result is clamped, e.g.
     * -3 becomes 0L, so the caller never receives a negative elapsed time.
     */
    private fun finishWithResult() {
        val seconds = stopwatch.getResultSeconds()
        val intent = Intent()
        intent.putExtra(OUTINTARG_ELAPSED_TIME, if (seconds < 0) 0L else seconds)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * OK finishes without calling setResult, so no elapsed time is returned on this path.
     */
    private fun showConfirmationDialog() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.timer_stopAndFinish_msg)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                finish()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun setListeners() {
        binding.llDelaySection.setOnSafeClickListener({ showDelayTimeDialog() })
        binding.llTimerSection.setOnSafeClickListener({ showTimerTimeDialog() })
        binding.tvActionOnTimer.setOnSafeClickListener({
            // Cycles 1 → 2 → 3 → 1; any other stored value falls to the else branch and becomes
            // TIMER_ACTION_NOTHING.
            timerAction = when (timerAction) {
                TIMER_ACTION_NOTHING -> TIMER_ACTION_PAUSE
                TIMER_ACTION_PAUSE -> TIMER_ACTION_DONE
                else -> TIMER_ACTION_NOTHING
            }
            // Only the timer section shows the action text, so that is the only view that needs
            // refreshing here.
            updateTimerTimeView()
            prefRepo.saveInt("timerAction", timerAction)
        })
        binding.btnStart.setOnSafeClickListener({
            stopwatch.start()
            toast(R.string.msg_dontTurnOffScreen)
        })
        binding.btnPause.setOnSafeClickListener({ stopwatch.pause() })
        binding.btnResume.setOnSafeClickListener({ stopwatch.resume() })
        binding.btnStop.setOnSafeClickListener({ stopwatch.stop() })
        // While a pull is in progress, view refreshes are suspended; a cancelled pull lets the
        // next tick or state change redraw. A completed pull finishes without confirmation and
        // without a result.
        binding.pblPuller.setCallback(object : PullBackLayout.Callback {
            override fun onPullStart() {
                pulling = true
            }

            override fun onPull(progress: Float) {}

            override fun onPullCancel() {
                pulling = false
            }

            override fun onPullComplete() {
                supportFinishAfterTransition()
            }
        })
    }

    /**
     * All four sections are refreshed together because a tick changes the bar while state changes
     * also affect buttons and texts.
     */
    private fun updateAllViews() {
        if (pulling) return
        updateBar()
        updateDelayTimeView()
        updateTimerTimeView()
        updateControlButtons()
    }

    private fun updateControlButtons() {
        // Any state other than 1, 2 or 3 leaves the button visibility as it was.
        when (stopwatch.state) {
            1 -> { // initial
                binding.btnStart.visibility = View.VISIBLE
                binding.btnPause.visibility = View.GONE
                binding.btnResume.visibility = View.GONE
                binding.btnStop.visibility = View.GONE
            }

            2 -> { // started
                binding.btnStart.visibility = View.GONE
                binding.btnPause.visibility = View.VISIBLE
                binding.btnResume.visibility = View.GONE
                binding.btnStop.visibility = View.VISIBLE
            }

            3 -> { // paused
                binding.btnStart.visibility = View.GONE
                binding.btnPause.visibility = View.GONE
                binding.btnResume.visibility = View.VISIBLE
                binding.btnStop.visibility = View.VISIBLE
            }
        }
    }

    private fun updateBar() {
        val resultSeconds = stopwatch.getResultSeconds()
        // The sign is split off so the formatter only sees a non-negative value, e.g. -5 is
        // formatted as 5 and shown with a leading "-".
        val sign = if (resultSeconds < 0) "-" else ""
        val timeS = toDurationAsTime2BySec(abs(resultSeconds))
        binding.tvResultTime.text = ("$sign$timeS")
        // Text of at most 5 characters, sign included, uses 80sp; anything longer drops to 60sp.
        binding.tvResultTime.textSize = if (binding.tvResultTime.text.length <= 5) 80f else 60f

        binding.progressBar.progress = stopwatch.getPercent()

        if (stopwatch.timerSeconds <= 0) { // timer is disabled
            binding.tvLeftTime.visibility = View.GONE
        } else {
            binding.tvLeftTime.visibility = View.VISIBLE
            val leftSeconds: Long = stopwatch.getLeftSeconds()
            // Zero or negative time left shows the time-is-over message instead of a countdown.
            if (leftSeconds <= 0) {
                binding.tvLeftTime.setText(R.string.customTimer_timeIsOver_msg)
            } else {
                binding.tvLeftTime.text =
                    String.format("-%s", toDurationAsTime2BySec(leftSeconds))
                // 2 - started state
                if (stopwatch.state == 2 && leftSeconds <= 10) {
                    animateBar()
                }
            }
        }
    }

    /**
     * Each check compares for exact equality, so a signal fires only on a tick where the value
     * lands exactly on 0 or 10. The returns allow at most one signal per tick, with the end of the
     * delay taking priority.
     */
    private fun signalIfNecessary() {
        // 2 - started state
        if (stopwatch.state != 2) return
        // signal if delay start is over
        if (stopwatch.delaySeconds > 0 && stopwatch.getResultSeconds() == 0L) {
            alarmRepo.playPreSoundSmart()
            alarmRepo.vibrate(500)
            return
        }

        // pre signal 10 seconds until timer is over
        if (stopwatch.timerSeconds > 0 && stopwatch.getLeftSeconds() == 10L) {
            alarmRepo.playPreSoundSmart()
            alarmRepo.vibrate(500)
            return
        }

        // timer is over
        if (stopwatch.timerSeconds > 0 && stopwatch.getLeftSeconds() == 0L) {
            alarmRepo.playMainSoundSmart()
            alarmRepo.vibrate(1000)
        }
    }

    private fun doAutoActionIfNecessary() {
        // Runs only when a timer is set and the time left is exactly 0. TIMER_ACTION_NOTHING falls
        // through both branches and does nothing.
        if (stopwatch.timerSeconds <= 0 || stopwatch.getLeftSeconds() != 0L) return
        if (timerAction == TIMER_ACTION_PAUSE) {
            stopwatch.pause()
        } else if (timerAction == TIMER_ACTION_DONE) {
            finishWithResult()
        }
    }

    /**
     * Scales the progress bar from 1x to 1.3x about its centre over 300 ms. Without fillAfter it
     * returns to normal size when the animation ends.
     */
    private fun animateBar() {
        val anim = ScaleAnimation(
            /* fromX = */ 1f,
            /* toX = */ 1.3f,
            /* fromY = */ 1f,
            /* toY = */ 1.3f,
            /* pivotXType = */ Animation.RELATIVE_TO_SELF,
            /* pivotXValue = */ 0.5f,
            /* pivotYType = */ Animation.RELATIVE_TO_SELF,
            /* pivotYValue = */ 0.5f
        )
        anim.duration = 300
        binding.progressBar.startAnimation(anim)
    }

    private fun updateDelayTimeView() {
        // Shows "not set" unless a positive delay is configured.
        var s = getString(R.string.customTimer_notSet_title)
        if (stopwatch.delaySeconds > 0) {
            s = toDurationAsTime2BySec(stopwatch.delaySeconds.toLong())
        }
        binding.tvDelayTime.text = s
    }

    private fun updateTimerTimeView() {
        // The action text is hidden first and re-shown only when a timer is set, so a disabled
        // timer never shows a stale action.
        binding.tvActionOnTimer.visibility = View.GONE
        if (stopwatch.timerSeconds <= 0) {
            binding.tvTimerTime.setText(R.string.customTimer_notSet_title)
        } else {
            binding.tvTimerTime.text = toDurationAsTime2BySec(stopwatch.timerSeconds.toLong())

            val actionName = getString(
                when (timerAction) {
                    TIMER_ACTION_PAUSE -> R.string.timer_pauseOnTimeout_msg
                    TIMER_ACTION_DONE -> R.string.timer_closeOnTimeout_msg
                    else -> R.string.timer_noActionOnTimeout_msg
                }
            )
            binding.tvActionOnTimer.text = getString(R.string.timer_actionOnTimeout_msg, actionName)
            binding.tvActionOnTimer.visibility = View.VISIBLE
        }
    }

    private fun showDelayTimeDialog() {
        // Picking a value stores it and redraws; clearing sets 0 and removes the preference key,
        // so the next launch reads the default 0. Both picker dialogs use the tag "dlg1".
        val fragment = PickDurationFragment.newInstance(
            /* mode = */ 2,
            /* duration = */ stopwatch.delaySeconds,
            /* title = */ getString(R.string.customTimer_delayedStart_title),
            /* btnClearTitle= */ getString(R.string.action_disable),
            object : PickDurationFragment.DurationListener {
                override fun onPicked(seconds: Int) {
                    stopwatch.delaySeconds = seconds
                    updateAllViews()
                    // save state
                    prefRepo.saveInt("custom_timer_delay", seconds)
                }

                override fun onCleared() {
                    stopwatch.delaySeconds = 0
                    updateAllViews()
                    // remove state
                    prefRepo.remove("custom_timer_delay")
                }
            }
        )
        fragment.show(supportFragmentManager, "dlg1")
    }

    private fun showTimerTimeDialog() {
        // Same flow as the delay dialog, but for the countdown length and its "custom_timer_time"
        // key.
        val fragment = PickDurationFragment.newInstance(
            /* mode = */ 2,
            /* duration = */ stopwatch.timerSeconds,
            /* title = */ getString(R.string.customTimer_timer_title),
            /* btnClearTitle = */ getString(R.string.action_disable),
            object : PickDurationFragment.DurationListener {
                override fun onPicked(seconds: Int) {
                    stopwatch.timerSeconds = seconds
                    updateAllViews()
                    // save state
                    prefRepo.saveInt("custom_timer_time", seconds)
                }

                override fun onCleared() {
                    stopwatch.timerSeconds = 0
                    updateAllViews()
                    // remove state
                    prefRepo.remove("custom_timer_time")
                }
            }
        )
        fragment.show(supportFragmentManager, "dlg1")
    }

    companion object {
        private const val EXTRA_FIX_TIME = "fixTime"
        private const val EXTRA_WEXERCISE_ID = "wExerciseId"

        /**
         * Public key under which finishWithResult puts the elapsed seconds as a Long in the result
         * intent.
         */
        const val OUTINTARG_ELAPSED_TIME = "elapsedTime"

        /**
         * Values cycled by the tvActionOnTimer click and stored under "timerAction".
         */
        private const val TIMER_ACTION_NOTHING = 1
        private const val TIMER_ACTION_PAUSE = 2
        private const val TIMER_ACTION_DONE = 3

        /**
         * Plain mode: with no extras, fixTime is false and no exercise subtitle is shown.
         */
        fun getIntent(context: Context) = Intent(context, StopwatchTimerActivity::class.java)

        /**
         * Opens in 'fix time' mode, which shows the done item. wExerciseId must be positive for
         * the exercise lookup to run, and an unknown id closes the screen with an error toast.
         */
        fun getIntentTimeFix(context: Context, wExerciseId: Long): Intent {
            val intent = Intent(context, StopwatchTimerActivity::class.java)
            intent.putExtra(EXTRA_FIX_TIME, true)
            intent.putExtra(EXTRA_WEXERCISE_ID, wExerciseId)
            return intent
        }
    }
}
