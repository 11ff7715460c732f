/*
 * Shows three elapsed-time timers for the active workout: since the workout started, since the
 * last finished exercise and since the last set. It also shows an alarm toggle and a hide button.
 * updateTimersSection re-reads the active workout from ActiveWorkoutRepo and WorkoutRepo on every
 * call and rewrites each child view. The view keeps no timer state of its own, so callers must
 * call it again for the timers to tick. Increase, decrease and alarm-toggle clicks change repo
 * state and then re-render. Taps on a time are forwarded to actionListener.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import com.torlaria.app_wear.utils.color
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.databinding.LayoutTimersBinding
import com.torlaria.gymup.training.domain.entity.currentDuration
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.TimerType
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import org.koin.java.KoinJavaComponent.inject

class TimersView(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val bindingTimer = LayoutTimersBinding.inflate(LayoutInflater.from(context), this, true)

    private val workoutRepo: WorkoutRepo by inject(WorkoutRepo::class.java)
    private val activeWorkoutRepo: ActiveWorkoutRepo by inject(ActiveWorkoutRepo::class.java)
    private val themeManager: ThemeManager by inject(ThemeManager::class.java)
    var actionListener: ActionListener? = null
    /**
     * Setting this re-renders at once. True hides the whole section even while a workout is in
     * process, and within this class only ibHide sets it.
     */
    var hideTimers = false
        set(value) {
            field = value
            updateTimersSection()
        }
    /**
     * init overwrites this from the XML attribute, which defaults to true when absent, so false
     * only holds before init runs.
     */
    var allowCriticalMode: Boolean = false
    /**
     * Starts as the theme's primary text colour and is replaced in init when the contentColor
     * attribute is set.
     */
    private var regularContentColor = themeManager.getThemeColors().textColorPrimaryColor

    private val redColor by lazy { context.color(R.color.red_pastel) }
    private val regularDivColor by lazy { context.color(R.color.gray_op47) }
    /**
     * Scales the icon to 130% around its centre over 300 ms. The one shared instance is restarted
     * on each critical render.
     */
    private val animation by lazy {
        ScaleAnimation(
            1.0f, 1.3f, 1.0f, 1.3f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
            .apply {
                duration = 300
            }
    }

    /**
     * The TypedArray is recycled in the finally block, so that happens even if reading an
     * attribute throws.
     */
    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TimersView,
            0, 0
        )

        try {
            allowCriticalMode = attributes.getBoolean(R.styleable.TimersView_allowCriticalMode, true)
            // Reads the colour as a raw int and falls back to the theme colour above.
            regularContentColor = attributes.getInt(
                R.styleable.TimersView_contentColor,
                regularContentColor
            )
        } finally {
            attributes.recycle()
        }

        // Listeners are wired once at construction. updateTimersSection is not called here, so
        // visibility stays as laid out until the first update.
        setViewListeners()
    }

    /**
     * The section is VISIBLE only when an active workout exists, its state is WORKOUT_IN_PROCESS
     * and hideTimers is false; otherwise it is GONE.
     */
    fun updateTimersSection() {
        val binding = bindingTimer
        val activeWo = activeWorkoutRepo.getActiveWorkout()

        if (activeWo != null &&
            workoutRepo.getWorkoutState(activeWo) == WorkoutState.WORKOUT_IN_PROCESS &&
            !hideTimers
        ) {
            binding.root.visibility = View.VISIBLE

            val leftTimeSec = activeWorkoutRepo.getLeftTimeSec()

            // update timers
            if (workoutRepo.isAcceptableDurationForWorkout(activeWo.currentDuration())) {
                binding.tevFromStartWorkout.durationMs = activeWo.currentDuration()
            } else {
                binding.tevFromStartWorkout.durationMs = 0
            }
            // The start-of-workout timer never shows a countdown.
            binding.tevFromStartWorkout.leftTimeSec = 0

            val lastFinishedExercise = activeWorkoutRepo.getLastFinishedExercise()
            if (lastFinishedExercise != null) {
                // Elapsed milliseconds since the exercise finished: finished at 1000 with now at
                // 61000 gives 60000.
                val duration = System.currentTimeMillis() - (lastFinishedExercise.finishDateTime
                    ?: 0L)
                binding.tevFromFinishLastExercise.durationMs = duration
            } else {
                binding.tevFromFinishLastExercise.durationMs = 0
            }
            // Remaining seconds go only to the timer that matches the current TimerType. The other
            // rest timer gets 0, so at most one of the two shows a countdown.
            binding.tevFromFinishLastExercise.leftTimeSec =
                if (activeWorkoutRepo.getTimerType() == TimerType.BETWEEN_EXERCISES) leftTimeSec else 0
            // The countdown is muted whenever the user is not expecting the alarm signal.
            binding.tevFromFinishLastExercise.muteLeftTime =
                !activeWorkoutRepo.isUserExpectingSignal()

            val activeSet = activeWorkoutRepo.getActiveSet()
            if (activeSet != null) {
                val duration = System.currentTimeMillis() - activeSet.finishDateTime
                binding.tevFromAddingLastSet.durationMs = duration
            } else {
                binding.tevFromAddingLastSet.durationMs = 0
            }
            binding.tevFromAddingLastSet.leftTimeSec =
                if (activeWorkoutRepo.getTimerType() == TimerType.BETWEEN_SETS) leftTimeSec else 0
            binding.tevFromAddingLastSet.muteLeftTime = !activeWorkoutRepo.isUserExpectingSignal()

            // update general controls
            binding.ibToggleAlarm.visibility = if (leftTimeSec > 0) View.VISIBLE else View.GONE
            if (leftTimeSec > 0) {
                val drawableId = if (activeWorkoutRepo.isUserExpectingSignal()) {
                    R.drawable.ic_timer_black_24dp
                } else {
                    R.drawable.ic_timer_off_black_24dp
                }
                binding.ibToggleAlarm.setImageResource(drawableId)
            }
            // Critical only when allowed, the signal is expected and 1 to 10 seconds remain. For
            // example, 10 gives red, while 11 or 0 gives the regular look.
            setTimersSectionState(
                allowCriticalMode &&
                        activeWorkoutRepo.isUserExpectingSignal() &&
                        leftTimeSec in 1..10
            )
        } else {
            binding.root.visibility = View.GONE
        }
    }

    /**
     * Switches the timers section between the critical (red) and the regular look.
     */
    private fun setTimersSectionState(critical: Boolean) {
        with(bindingTimer) {
            root.setBackgroundColor(if (critical) redColor else Color.TRANSPARENT)

            val timerContentColor = if (critical) Color.WHITE else regularContentColor
            tevFromStartWorkout.color = timerContentColor
            tevFromFinishLastExercise.color = timerContentColor
            tevFromAddingLastSet.color = timerContentColor
            ibToggleAlarm.setColorFilter(timerContentColor)
            ibHide.setColorFilter(timerContentColor)

            val dividerColor = if (critical) Color.WHITE else regularDivColor
            viTopDivider.setBackgroundColor(dividerColor)
            viBottomDivider.setBackgroundColor(dividerColor)
            viDivider3.setBackgroundColor(dividerColor)
            viDivider4.setBackgroundColor(dividerColor)
            viDivider5.setBackgroundColor(dividerColor)

            if (critical) {
                ibToggleAlarm.startAnimation(animation)
            }
        }
    }

    private fun setViewListeners() {
        with(bindingTimer) {
            // The start-of-workout timer has no adjustable alarm, so its increase and decrease
            // clicks do nothing.
            tevFromStartWorkout.actionListener = object : TimerElementView.ActionListener {
                override fun onTimeClicked() {
                    actionListener?.onTimeFromStartWorkoutClicked()
                }

                override fun onIncreaseClicked() {}

                override fun onDecreaseClicked() {}

            }

            tevFromFinishLastExercise.actionListener = object : TimerElementView.ActionListener {
                override fun onTimeClicked() {
                    actionListener?.onTimeFromFinishLastExerciseClicked()
                }

                // Both rest timers adjust the same repo alarm and then re-render, so the new
                // remaining time shows at once.
                override fun onIncreaseClicked() {
                    activeWorkoutRepo.increaseAlarmTime()
                    updateTimersSection()
                }

                override fun onDecreaseClicked() {
                    activeWorkoutRepo.decreaseAlarmTime()
                    updateTimersSection()
                }

            }

            tevFromAddingLastSet.actionListener = object : TimerElementView.ActionListener {
                override fun onTimeClicked() {
                    actionListener?.onTimeFromAddingLastSetClicked()
                }

                override fun onIncreaseClicked() {
                    activeWorkoutRepo.increaseAlarmTime()
                    updateTimersSection()
                }

                override fun onDecreaseClicked() {
                    activeWorkoutRepo.decreaseAlarmTime()
                    updateTimersSection()
                }

            }

            // Pauses or releases the alarm depending on the current expectation, then re-renders
            // so the icon and the critical look follow.
            ibToggleAlarm.setOnClickListener {
                with(activeWorkoutRepo) {
                    if (isUserExpectingSignal()) pauseAlarm() else releaseAlarm()
                }
                updateTimersSection()
            }

            ibHide.setOnClickListener {
                // The hideTimers setter already calls updateTimersSection, so the section is
                // rendered twice here.
                hideTimers = true
                updateTimersSection()
            }
        }
    }

    /**
     * Host callbacks for taps on each timer's time. While actionListener is null, these taps are
     * dropped.
     */
    interface ActionListener {
        fun onTimeFromStartWorkoutClicked()
        fun onTimeFromFinishLastExerciseClicked()
        fun onTimeFromAddingLastSetClicked()
    }
}
