/*
 * Keeps a strip of workout timers in sync with ActiveWorkoutManager on every screen built on this
 * base activity. The strip shows time since the workout started, since the last finished exercise
 * and since the last set, plus a rest countdown. onCreate, onResume and each onTick call
 * updateTimersSection. That method hides the strip unless a workout is in progress and the user
 * has not closed it. Otherwise it inflates the views once, redraws them, and picks the countdown
 * row from the shared sAlarmType.
 */
package com.torlaria.gymup.common.ui.base.activity

import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.databinding.PartialTimersSectionBinding
import com.torlaria.gymup.feature.timer.rest.TimerActivity
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.ui.ActiveWorkoutManager

abstract class My3Activity : My2Activity() {

    /**
     * Only initViewsIfNecessary sets this, and updateTimersSection calls it before any use.
     * setTimersSectionState is reached only after that call, so it can rely on the binding.
     */
    private lateinit var bindingTimer: PartialTimersSectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateTimersSection()
    }

    override fun onResume() {
        super.onResume()
        updateTimersSection()
    }

    /**
     * Runs on each tick of the base activity, so countdown text, colours and the warning pulse
     * follow leftTime as it changes.
     */
    override fun onTick() {
        super.onTick()
        updateTimersSection()
    }

    private fun initViewsIfNecessary() {
        // Guard so the section is inflated and wired only once. Inflating again would attach a
        // second copy to tivTimers.
        if (::bindingTimer.isInitialized) {
            return
        }

        // The inflated section is attached directly to the main layout's timers view.
        bindingTimer = PartialTimersSectionBinding.inflate(layoutInflater, binding.tivTimers, true)

        bindingTimer.ibClose.setOnClickListener {
            // hideTimers makes updateTimersSection collapse the strip at its first check for as
            // long as the flag stays true.
            hideTimers = true
            updateTimersSection()
        }

        // Each chronometer row opens TimerActivity for its own source only when that source
        // exists; otherwise a hint toast explains why nothing opened.
        bindingTimer.llFromFinLastExerciseSection.setOnClickListener {
            if (ActiveWorkoutManager.lastFinishedExercise == null) {
                toast(R.string.timer_fromFinLastWorkoutTimerHint_msg)
            } else {
                startActivity(TimerActivity.getStartIntent(this, TimerActivity.ReturnType.LAST_FINISHED_EXERCISE))
            }
        }

        bindingTimer.llFromAddingLastSetSection.setOnClickListener {
            if (ActiveWorkoutManager.activeSet == null) {
                toast(R.string.timer_lastSet_msg)
            } else {
                startActivity(TimerActivity.getStartIntent(this, TimerActivity.ReturnType.ACTIVE_EXERCISE))
            }
        }

        bindingTimer.chFromStartTraining.setOnClickListener {
            if (ActiveWorkoutManager.activeWorkout == null) {
                toast(R.string.timer_fromStartTrainingTimerHint_msg)
            } else {
                startActivity(TimerActivity.getStartIntent(this, TimerActivity.ReturnType.ACTIVE_WORKOUT))
            }
        }

        // Both start buttons call releaseAlarm and both stop buttons call pauseAlarm; sAlarmType
        // only decides which pair is visible. Each handler redraws at once instead of waiting for
        // the next tick.
        bindingTimer.ibStartCountdownAfterSet.setOnClickListener {
            ActiveWorkoutManager.releaseAlarm()
            updateTimersSection()
        }

        bindingTimer.ibStartContdownAfterExercise.setOnClickListener {
            ActiveWorkoutManager.releaseAlarm()
            updateTimersSection()
        }

        bindingTimer.ibStopCountdownAfterSet.setOnClickListener {
            ActiveWorkoutManager.pauseAlarm()
            updateTimersSection()
        }

        bindingTimer.ibStopContdownAfterExercise.setOnClickListener {
            ActiveWorkoutManager.pauseAlarm()
            updateTimersSection()
        }
    }

    private fun updateTimersSection() {
        // A null active workout makes the safe call yield null, which is not WORKOUT_IN_PROCESS,
        // so the strip is hidden. Returning before initViewsIfNecessary means nothing is inflated
        // until a workout is in progress.
        if (ActiveWorkoutManager.activeWorkout?.getState() != Workout.WorkoutState.WORKOUT_IN_PROCESS
            || hideTimers) {
            binding.tivTimers.visibility = View.GONE
            return
        }

        initViewsIfNecessary()

        binding.tivTimers.visibility = View.VISIBLE
        // Chronometer bases use the elapsedRealtime timebase. Setting base to curTime minus a
        // duration makes it show that duration, e.g. 90_000 ms shows 01:30.
        val curTime = SystemClock.elapsedRealtime()

        // Dividers are reset on every call because the last-ten-seconds branch paints them white.
        // Without this reset they would stay white after the countdown ends.
        val gray_op47 = ContextCompat.getColor(this, R.color.gray_op47)
        bindingTimer.viDivider0.setBackgroundColor(gray_op47)
        bindingTimer.viDivider1.setBackgroundColor(gray_op47)
        bindingTimer.viDivider2.setBackgroundColor(gray_op47)
        bindingTimer.viDivider3.setBackgroundColor(gray_op47)
        bindingTimer.viDivider4.setBackgroundColor(gray_op47)

        // timer since the beginning of the training
        val startTrainingWorkout = ActiveWorkoutManager.activeWorkout
        if (startTrainingWorkout != null && startTrainingWorkout.isCurrentDurationAcceptable()) {
            bindingTimer.chFromStartTraining.base = curTime - startTrainingWorkout.getCurrentDuration()
            bindingTimer.chFromStartTraining.setTextColor(textColorPrimaryColor)
        } else {
            // A base of now shows zero, and the gray text marks the timer as inactive.
            bindingTimer.chFromStartTraining.base = SystemClock.elapsedRealtime()
            bindingTimer.chFromStartTraining.setTextColor(ContextCompat.getColor(this, R.color.gray))
        }

        // timer from the end of the last exercise
        val lastFinishedExercise = ActiveWorkoutManager.lastFinishedExercise
        if (lastFinishedExercise != null) {
            // finishDateTime is compared with wall-clock milliseconds, then turned into an
            // elapsedRealtime base. For example, a finish 45 s ago gives base = curTime - 45_000.
            val elapsedTime = System.currentTimeMillis() - lastFinishedExercise.finishDateTime
            bindingTimer.chFromFinLastExercise.base = curTime - elapsedTime
            bindingTimer.chFromFinLastExercise.setTextColor(textColorPrimaryColor)
            bindingTimer.tvLeftTimeAfterExercise.setTextColor(textColorSecondaryColor)
        } else {
            bindingTimer.chFromFinLastExercise.base = SystemClock.elapsedRealtime()
            bindingTimer.chFromFinLastExercise.setTextColor(ContextCompat.getColor(this, R.color.gray))
            bindingTimer.tvLeftTimeAfterExercise.setTextColor(ContextCompat.getColor(this, R.color.gray))
        }

        // timer from the end of the last set
        val activeSet = ActiveWorkoutManager.activeSet
        if (activeSet != null) {
            val elapsedTime = System.currentTimeMillis() - activeSet.finishDateTime
            bindingTimer.chFromAddingLastSet.base = curTime - elapsedTime
            bindingTimer.chFromAddingLastSet.setTextColor(textColorPrimaryColor)
            bindingTimer.tvLeftTimeAfterSet.setTextColor(textColorSecondaryColor)
        } else {
            bindingTimer.chFromAddingLastSet.base = SystemClock.elapsedRealtime()
            bindingTimer.chFromAddingLastSet.setTextColor(ContextCompat.getColor(this, R.color.gray))
            bindingTimer.tvLeftTimeAfterSet.setTextColor(ContextCompat.getColor(this, R.color.gray))
        }

        // All countdown labels and buttons start hidden; the branches below show only the pair for
        // the current sAlarmType and state.
        bindingTimer.tvLeftTimeAfterSet.visibility = View.GONE
        bindingTimer.tvLeftTimeAfterExercise.visibility = View.GONE
        bindingTimer.ibStartCountdownAfterSet.visibility = View.GONE
        bindingTimer.ibStopCountdownAfterSet.visibility = View.GONE
        bindingTimer.ibStartContdownAfterExercise.visibility = View.GONE
        bindingTimer.ibStopContdownAfterExercise.visibility = View.GONE

        // Adding 1 after dividing by 1000 shows a started second as a whole one: 9_500 ms gives 10
        // and 0 ms gives 1. Only a value of 1000 ms or more past zero yields 0 or less.
        val leftTimeSec = ActiveWorkoutManager.leftTime / 1000 + 1
        // With no time left, the normal look is restored and every countdown widget stays hidden.
        if (leftTimeSec <= 0) {
            setTimersSectionState(false)
            return
        }

        // While a signal is expected, the row shows the remaining time and a stop button.
        // Otherwise it shows the canceled message and a start button.
        if (ActiveWorkoutManager.isUserExpectingSignal) {
            // In the last ten seconds the strip turns red with white text and dividers, and the
            // stop button pulses. Because onTick redraws, the pulse restarts on each tick.
            if (leftTimeSec <= 10) {
                binding.tivTimers.setBackgroundColor(ContextCompat.getColor(this, R.color.red_pastel))
                bindingTimer.chFromStartTraining.setTextColor(Color.WHITE)
                bindingTimer.chFromFinLastExercise.setTextColor(Color.WHITE)
                bindingTimer.chFromAddingLastSet.setTextColor(Color.WHITE)
                bindingTimer.tvLeftTimeAfterExercise.setTextColor(Color.WHITE)
                bindingTimer.tvLeftTimeAfterSet.setTextColor(Color.WHITE)

                bindingTimer.viDivider0.setBackgroundColor(Color.WHITE)
                bindingTimer.viDivider1.setBackgroundColor(Color.WHITE)
                bindingTimer.viDivider2.setBackgroundColor(Color.WHITE)
                bindingTimer.viDivider3.setBackgroundColor(Color.WHITE)
                bindingTimer.viDivider4.setBackgroundColor(Color.WHITE)
                setTimersSectionState(true)
            } else {
                setTimersSectionState(false)
            }

            // sAlarmType picks the row. At its initial -1 it matches neither type, so no countdown
            // row is shown.
            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                bindingTimer.tvLeftTimeAfterExercise.text = String.format(
                    "-%s",
                    DateUtils.getSmartFormattedTime(leftTimeSec)
                )
                bindingTimer.tvLeftTimeAfterExercise.visibility = View.VISIBLE
                bindingTimer.ibStopContdownAfterExercise.visibility = View.VISIBLE
            }

            if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                bindingTimer.tvLeftTimeAfterSet.text = String.format(
                    "-%s",
                    DateUtils.getSmartFormattedTime(leftTimeSec)
                )
                bindingTimer.tvLeftTimeAfterSet.visibility = View.VISIBLE
                bindingTimer.ibStopCountdownAfterSet.visibility = View.VISIBLE
            }
        } else {
            // A paused countdown always uses the normal look, even under ten seconds.
            setTimersSectionState(false)

            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                bindingTimer.tvLeftTimeAfterExercise.setText(R.string.timer_canceled_msg)
                bindingTimer.tvLeftTimeAfterExercise.visibility = View.VISIBLE
                bindingTimer.ibStartContdownAfterExercise.visibility = View.VISIBLE
            }

            if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                bindingTimer.tvLeftTimeAfterSet.setText(R.string.timer_canceled_msg)
                bindingTimer.tvLeftTimeAfterSet.visibility = View.VISIBLE
                bindingTimer.ibStartCountdownAfterSet.visibility = View.VISIBLE
            }
        }
    }

    /**
     * When critical, this paints the icons white and scales the visible stop button from 1.0 to
     * 1.5 about its centre over 300 ms. It does not set the red background; the caller does that
     * first. Otherwise it clears the background and tints the icons with the primary text colour.
     */
    private fun setTimersSectionState(isCritical: Boolean) {
        if (isCritical) {
            // fillAfter is not set, so the button returns to its normal size when the animation
            // ends.
            val myScale = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            myScale.duration = 300

            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                bindingTimer.ibStartContdownAfterExercise.setColorFilter(Color.WHITE)
                bindingTimer.ibStopContdownAfterExercise.setColorFilter(Color.WHITE)

                bindingTimer.ibStopContdownAfterExercise.startAnimation(myScale)
            }

            if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                bindingTimer.ibStartCountdownAfterSet.setColorFilter(Color.WHITE)
                bindingTimer.ibStopCountdownAfterSet.setColorFilter(Color.WHITE)

                bindingTimer.ibStopCountdownAfterSet.startAnimation(myScale)
            }

            bindingTimer.ibClose.setColorFilter(Color.WHITE)
        } else {
            // Only this branch clears the red background set in updateTimersSection, so leaving
            // the critical state depends on this call.
            binding.tivTimers.setBackgroundColor(Color.TRANSPARENT)

            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                bindingTimer.ibStartContdownAfterExercise.setColorFilter(textColorPrimaryColor)
                bindingTimer.ibStopContdownAfterExercise.setColorFilter(textColorPrimaryColor)
            }

            if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                bindingTimer.ibStartCountdownAfterSet.setColorFilter(textColorPrimaryColor)
                bindingTimer.ibStopCountdownAfterSet.setColorFilter(textColorPrimaryColor)
            }

            bindingTimer.ibClose.setColorFilter(textColorPrimaryColor)
        }
    }


    companion object {
        /**
         * Stored in the companion object, so every instance of this activity reads the same value.
         * It selects which countdown row updateTimersSection and setTimersSectionState touch.
         */
        var sAlarmType = -1
        const val TIMER_TYPE_BETWEEN_SETS = 1
        const val TIMER_TYPE_BETWEEN_EXERCISES = 2
    }
}
