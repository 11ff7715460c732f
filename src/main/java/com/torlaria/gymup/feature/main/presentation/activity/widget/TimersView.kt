/*
 * Shows the three timers of the workout in progress: since it started, since the last exercise
 * finished and since the last set was added. It adds an alarm toggle and a hide button, and reads
 * all state from ActiveWorkoutManager and WorkoutRepo resolved through Koin. updateTimersSection
 * is the one refresh path; the host calls it, and each button handler first changes manager state
 * and then calls it. It hides the section unless a workout is in process and hideTimers is false,
 * then fills each TimerElementView. Last, setTimersSectionState recolours the rows and pulses the
 * alarm icon in the final ten seconds of a countdown.
 */
package com.torlaria.gymup.feature.main.presentation.activity.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.core.color
import com.torlaria.gymup.databinding.LayoutTimersBinding
import com.torlaria.gymup.feature.training.domain.entity.currentDuration
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableCurrentDuration
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.TimerType
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import org.koin.java.KoinJavaComponent.inject

class TimersView(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val bindingTimer = LayoutTimersBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Resolved lazily on first use. The regularContentColor initializer reads themeManager, so it
     * is fetched during construction and must already be registered in Koin.
     */
    private val workoutRepo: WorkoutRepo by inject(WorkoutRepo::class.java)
    private val activeWorkoutManager: ActiveWorkoutManager by inject(ActiveWorkoutManager::class.java)
    private val themeManager: ThemeManager by inject(ThemeManager::class.java)

    /**
     * It can become a little more red, if alarm signal is expected.
     */
    var allowCriticalMode: Boolean = false
        set(value) {
            // Only stored; the change shows on the next updateTimersSection call.
            field = value
        }

    /**
     * Set if you want hide timer by default.
     */
    var hideTimers = false
        set(value) {
            field = value
            updateTimersSection()
        }

    /**
     * Color of text and icons when timers are fine (regular case)
     */
    private var regularContentColor: Int = themeManager.themeColors.textColorPrimaryColor

    private val redColor by lazy { context.color(R.color.red_pastel) }
    private val regularDivColor by lazy { context.color(R.color.gray_op47) }

    /**
     * Animation for case, when timers are critical
     */
    private val animation: ScaleAnimation by lazy {
        // Relative-to-self with 0.5 pivots, so the icon grows to 130% around its centre
        // over 300 ms and then snaps back.
        ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 300
        }
    }

    var actionListener: ActionListener? = null

    init {
        // read the attributes
        context.theme.obtainStyledAttributes(attrs, R.styleable.TimersView, 0, 0).apply {
            try {
                // A missing attribute defaults to true, overriding the false initializer, so
                // critical mode is on unless the layout turns it off.
                allowCriticalMode = getBoolean(R.styleable.TimersView_allowCriticalMode, true)
                // Falls back to the theme's primary text colour read at construction.
                regularContentColor = getInt(R.styleable.TimersView_contentColor, regularContentColor)
            } finally {
                recycle()
            }
        }

        setViewListeners()
    }

    fun updateTimersSection() {
        val b = bindingTimer
        val workout = activeWorkoutManager.activeWorkout
        // The section is hidden when there is no active workout, the workout is not in
        // WORKOUT_IN_PROCESS state, or the user asked to hide it. Nothing else is updated then.
        if (workout == null || workoutRepo.getWorkoutState(workout) != WorkoutState.WORKOUT_IN_PROCESS ||
            hideTimers
        ) {
            b.root.visibility = View.GONE
            return
        }

        b.root.visibility = View.VISIBLE
        // Read once, so both rows and the alarm toggle use the same remaining time.
        val leftTimeSec = activeWorkoutManager.getLeftTimeSec()
        b.tevFromStartWorkout.durationMs = if (workout.isAcceptableCurrentDuration()) {
            workout.currentDuration()
        } else
            0
        // The start-of-workout row never shows a countdown or its buttons.
        b.tevFromStartWorkout.leftTimeSec = 0

        activeWorkoutManager.lastFinishedExercise?.let {
            b.tevFromFinishLastExercise.durationMs =
                System.currentTimeMillis() - (it.finishDateTime ?: 0L)
        } ?: run {
            // Without a finished exercise, the row shows zero at half opacity.
            b.tevFromFinishLastExercise.durationMs = 0
        }
        // The countdown appears only on the row that matches timerType. With BETWEEN_SETS and 45 s
        // left, the last-set row shows it and this row hides it.
        b.tevFromFinishLastExercise.leftTimeSec =
            if (activeWorkoutManager.timerType == TimerType.BETWEEN_EXERCISES) leftTimeSec else 0
        // Set after leftTimeSec, as TimerElementView needs, so a paused alarm shows the cancelled
        // text and also hides the adjust buttons.
        b.tevFromFinishLastExercise.muteLeftTime = !activeWorkoutManager.isUserExpectingSignal

        activeWorkoutManager.activeSet?.let {
            b.tevFromAddingLastSet.durationMs = System.currentTimeMillis() - it.finishDateTime
        } ?: run {
            b.tevFromAddingLastSet.durationMs = 0
        }
        b.tevFromAddingLastSet.leftTimeSec =
            if (activeWorkoutManager.timerType == TimerType.BETWEEN_SETS) leftTimeSec else 0
        b.tevFromAddingLastSet.muteLeftTime = !activeWorkoutManager.isUserExpectingSignal

        // The toggle appears only while a countdown runs. Its icon shows whether the user is
        // expecting the signal.
        b.ibToggleAlarm.visibility = if (leftTimeSec > 0) View.VISIBLE else View.GONE
        if (leftTimeSec > 0) {
            b.ibToggleAlarm.setImageResource(
                if (activeWorkoutManager.isUserExpectingSignal)
                    R.drawable.ic_timer_black_24dp
                else
                    R.drawable.ic_timer_off_black_24dp
            )
        }
        // Critical only in the last ten seconds, both ends included: 10 or 1 s left qualifies, 11
        // or 0 does not. A paused alarm or allowCriticalMode set to false never qualifies.
        setTimersSectionState(
            allowCriticalMode && activeWorkoutManager.isUserExpectingSignal && leftTimeSec in 1..10
        )
    }

    private fun setTimersSectionState(isCritical: Boolean) {
        val b = bindingTimer
        // Every colour is reassigned in both states, so leaving critical mode restores the regular
        // look.
        b.root.setBackgroundColor(if (isCritical) redColor else Color.TRANSPARENT)
        val textAndIconsColor =
            if (isCritical) Color.WHITE else regularContentColor
        b.tevFromStartWorkout.color = textAndIconsColor
        b.tevFromFinishLastExercise.color = textAndIconsColor
        b.tevFromAddingLastSet.color = textAndIconsColor
        b.ibToggleAlarm.setColorFilter(textAndIconsColor)
        b.ibHide.setColorFilter(textAndIconsColor)

        val dividersColor = if (isCritical) Color.WHITE else regularDivColor
        b.viTopDivider.setBackgroundColor(dividersColor)
        b.viBottomDivider.setBackgroundColor(dividersColor)
        b.viDivider3.setBackgroundColor(dividersColor)
        b.viDivider4.setBackgroundColor(dividersColor)
        b.viDivider5.setBackgroundColor(dividersColor)

        if (isCritical)
            // The animation restarts on each refresh while critical, so the icon pulses once per
            // call.
            bindingTimer.ibToggleAlarm.startAnimation(animation)
    }

    private fun setViewListeners() {
        // This row's countdown is always 0, so its adjust buttons stay hidden and their handlers
        // do nothing.
        bindingTimer.tevFromStartWorkout.actionListener = object : TimerElementView.ActionListener {
            override fun onTimeClicked() {
                actionListener?.onTimeFromStartWorkoutClicked()
            }
            override fun onDecreaseClicked() {}
            override fun onIncreaseClicked() {}
        }
        bindingTimer.tevFromFinishLastExercise.actionListener =
            object : TimerElementView.ActionListener {
                override fun onTimeClicked() {
                    actionListener?.onTimeFromFinishLastExerciseClicked()
                }
                override fun onDecreaseClicked() {
                    // The manager changes the alarm time; the refresh then reads the new remaining
                    // time into the rows.
                    activeWorkoutManager.decreaseAlarmTime()
                    updateTimersSection()
                }
                override fun onIncreaseClicked() {
                    activeWorkoutManager.increaseAlarmTime()
                    updateTimersSection()
                }
            }
        bindingTimer.tevFromAddingLastSet.actionListener =
            object : TimerElementView.ActionListener {
                override fun onTimeClicked() {
                    actionListener?.onTimeFromAddingLastSetClicked()
                }
                override fun onDecreaseClicked() {
                    activeWorkoutManager.decreaseAlarmTime()
                    updateTimersSection()
                }
                override fun onIncreaseClicked() {
                    activeWorkoutManager.increaseAlarmTime()
                    updateTimersSection()
                }
            }
        bindingTimer.ibToggleAlarm.setOnClickListener {
            // A tap pauses an alarm the user is waiting for, or releases a paused one. The refresh
            // then swaps the icon and the mute state.
            if (activeWorkoutManager.isUserExpectingSignal) {
                activeWorkoutManager.pauseAlarm()
            } else {
                activeWorkoutManager.releaseAlarm()
            }
            updateTimersSection()
        }
        bindingTimer.ibHide.setOnClickListener {
            // Setting hideTimers already refreshes, so the section stays hidden until the host
            // sets it back to false.
            hideTimers = true
            updateTimersSection()
        }
    }

    /**
     * The host receives taps on the time of each of the three rows.
     */
    interface ActionListener {
        fun onTimeFromStartWorkoutClicked()
        fun onTimeFromFinishLastExerciseClicked()
        fun onTimeFromAddingLastSetClicked()
    }
}
