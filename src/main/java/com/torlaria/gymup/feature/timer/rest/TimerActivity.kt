/*
 * Shows a full-screen rest timer for the workout that ActiveWorkoutManager is currently tracking,
 * with an elapsed-time label, a countdown to the rest alarm and a progress indicator. Each refresh
 * copies the manager's current set, exercise, superset exercise and workout, then drops some of
 * them according to returnType. What is left picks the time that elapsed time counts from, the
 * toolbar subtitle and the target of the return button. Each tick of the manager redraws only the
 * timers; a debounced change in the workout, exercise or set repositories redraws everything.
 */
package com.torlaria.gymup.feature.timer.rest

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
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.BaseActivity
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2ByMs
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.databinding.ActivityTimerBinding
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.main.presentation.activity.widget.TimersView
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import ooo.oxo.library.widget.PullBackLayout
import org.koin.android.ext.android.inject

class TimerActivity : BaseActivity() {
    /**
     * True while the user is dragging the pull-back layout; updateCentralTimerViews skips all work
     * until the pull is cancelled.
     */
    private var pulling = false
    /**
     * Built by updateActionButton and launched by the return button; it is assigned only when a
     * return target is found.
     */
    private var actionIntent: Intent? = null
    /**
     * A null value, such as when the extra is missing, takes the else branch in updateSrcData and
     * so keeps every field, as ACTIVE_EXERCISE does.
     */
    private var returnType: ReturnType? = null
    private var activeSet: WSet? = null
    private var activeWExercise: WExercise? = null
    private var nextWExerciseInSuperset: WExercise? = null
    private var lastFinishedExercise: WExercise? = null
    private var activeWorkout: Workout? = null
    /**
     * Epoch milliseconds that the elapsed timer and the progress bar count from; null when there
     * is neither a set, a finished exercise nor a workout.
     */
    private var startDT: Long? = null
    private lateinit var binding: ActivityTimerBinding

    /**
     * When true, the countdown goes in the large primary text and elapsed time goes in the
     * secondary text.
     */
    private var bigCountdown = true
    /**
     * Lazy, so the preference is read once, on first use, and later changes are not seen while
     * this screen is open.
     */
    private val isCloseTimerAfterSignal: Boolean by lazy { prefProvider.getBoolean("isCloseTimerAfterSignal", false) }

    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val setRepo: SetRepo by inject()
    private val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()

    companion object {
        const val EXTRA_RETURN_TYPE = "returnType"

        fun getStartIntent(context: Context, returnType: ReturnType): Intent =
            Intent(context, TimerActivity::class.java).apply {
                putExtra(EXTRA_RETURN_TYPE, returnType)
            }
    }

    /**
     * Each later value in updateSrcData clears more of the manager's state: ACTIVE_EXERCISE keeps
     * everything, LAST_FINISHED_EXERCISE clears the set and the current exercises, and
     * ACTIVE_WORKOUT also clears the last finished exercise.
     */
    enum class ReturnType {
        ACTIVE_WORKOUT,
        LAST_FINISHED_EXERCISE,
        ACTIVE_EXERCISE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT))

        binding = ActivityTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // edge-to-edge
        addInsetsToView(binding.clContent)

        // The safe cast gives null if the extra is absent or holds another type.
        returnType = intent.extras?.get(EXTRA_RETURN_TYPE) as? ReturnType

        bigCountdown = prefProvider.getBoolean("bigCountdown", false)
        // Moves the progress indicator's top margin by a random amount between -30 and 30 dp,
        // converted to pixels, each time the screen is created.
        if(prefProvider.getBoolean("preventOledDegradation", false)) {
            // смещаем рандомно индикатор, чтобы предотвратить выгорание оled
            val rndMargins = MyLib.getRandomValueFromRange(-30, 30)
            val rndMarginsDp = MyLib.dpToPx(this, rndMargins)
            (binding.pbLeftIndicator.layoutParams as ViewGroup.MarginLayoutParams).topMargin = rndMarginsDp
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Data is loaded before the flows are collected, so the first frame is already filled in;
        // the flows are tied to lifecycleScope and stop with the activity.
        updateAll()
        listenEntityChange()
        // Ticks redraw only the timers, so the toolbar title and the return button change only
        // through updateAll.
        activeWorkoutManager.tickFlow
            .onEach {
                updateCentralTimerViews()
                updateBottomTimersViews()
            }.launchIn(lifecycleScope)
        setListeners()
    }

    private fun listenEntityChange() {
        // The three repository flows are merged and debounced by 500 ms, so a burst of edits
        // causes one updateAll after 500 ms with no new events.
        listOf(
            workoutRepo.entityActionFlow,
            wExerciseRepo.entityActionFlow,
            setRepo.entityActionFlow
        ).merge()
            .debounce(500L)
            .onEach { updateAll() }
            .launchIn(lifecycleScope)
    }

    override fun finish() {
        // Because finish itself is overridden, the slide-down exit applies to every close,
        // including the return button, the settings item and closing after the signal.
        super.finish()
        overridePendingTransition(R.anim.dont_move, R.anim.slide_down)
    }

    private fun updateAll() {
        // Must run first, because the title, timers and button read the fields it fills.
        updateSrcData()
        updateToolbarTitle()
        updateCentralTimerViews()
        updateBottomTimersViews()
        updateActionButton()
    }

    private fun updateBottomTimersViews() {
        binding.tivTimers.updateTimersSection()
    }

    private fun updateSrcData() {
        activeSet = activeWorkoutManager.activeSet
        activeWExercise = activeWorkoutManager.activeWExercise
        nextWExerciseInSuperset = activeWorkoutManager.nextWExerciseInSuperset
        lastFinishedExercise = activeWorkoutManager.lastFinishedExercise
        activeWorkout = activeWorkoutManager.activeWorkout

        // Example: with ACTIVE_WORKOUT the set and last finished exercise are null, so startDT
        // falls through to the workout start time.
        when (returnType) {
            ReturnType.ACTIVE_EXERCISE -> {}
            ReturnType.LAST_FINISHED_EXERCISE -> {
                activeSet = null
                activeWExercise = null
                nextWExerciseInSuperset = null
            }
            ReturnType.ACTIVE_WORKOUT -> {
                activeSet = null
                activeWExercise = null
                nextWExerciseInSuperset = null
                lastFinishedExercise = null
            }
            else -> {}
        }

        startDT = when {
            // activeSet is a mutable property, so the null check does not smart-cast it and !! is
            // needed.
            activeSet != null -> activeSet!!.finishDateTime
            else -> lastFinishedExercise?.finishDateTime ?: activeWorkout?.startDateTime
        }
    }

    private fun updateToolbarTitle() {
        // A missing alarm becomes 0, which is always in the past, so the title is then
        // title_timing rather than title_restTimer.
        val alarmTime = activeWorkoutManager.alarmTime ?: 0L
        val screenTitleResId =
            if (alarmTime < System.currentTimeMillis()) R.string.title_timing
            else R.string.title_restTimer

        // The subtitle follows the same priority as the return button: next superset exercise,
        // then current exercise, then last finished exercise, then workout.
        val screenSubTitle: String? = when {
            nextWExerciseInSuperset != null -> getString(R.string.timer_nextSupersetExercise_title)
            activeWExercise != null -> getString(R.string.timer_currentExercise_title)
            lastFinishedExercise != null -> getString(R.string.timer_lastExercise_title)
            activeWorkout != null -> getString(R.string.timer_currentWorkout_title)
            else -> null
        }

        supportActionBar?.apply {
            this@TimerActivity.setTitle(screenTitleResId)
            subtitle = screenSubTitle
        }
    }

    private fun updateActionButton() {
        // Hidden first, so the button stays hidden when no branch below matches; each matching
        // branch returns, so only the first target in priority order sets actionIntent.
        binding.btnReturn.visibility = View.GONE

        // при переходе на след. упр. суперсета
        if (nextWExerciseInSuperset != null) {
            binding.btnReturn.visibility = View.VISIBLE
            val thExerciseName = thExerciseRepo.getThExercise(nextWExerciseInSuperset!!.thExerciseId)!!.bestName
            binding.btnReturn.text = getString(R.string.timer_returnToExercise_action, thExerciseName)
            actionIntent = MainActivity.getStartIntent(this, "openWExerciseWithId",
                nextWExerciseInSuperset!!.id)
            return
        }
        // при продолжении активного упр.
        if (activeWExercise != null) {
            binding.btnReturn.visibility = View.VISIBLE
            val thExerciseName  = thExerciseRepo.getThExercise(activeWExercise!!.thExerciseId)!!.bestName
            binding.btnReturn.text = getString(R.string.timer_returnToExercise_action, thExerciseName)
            actionIntent = MainActivity.getStartIntent(this, "openWExerciseWithId",
                activeWExercise!!.id)
            return
        }
        // при переходе на последнее упр.
        if (lastFinishedExercise != null) {
            binding.btnReturn.visibility = View.VISIBLE
            // An exercise with children is treated as a superset and opened by its own id with a
            // generic label, not an exercise name.
            if (lastFinishedExercise!!.hasChild) {
                binding.btnReturn.setText(R.string.timer_returnToSuperset_action)
                actionIntent = MainActivity.getStartIntent(this, "openSupersetWithId",
                    lastFinishedExercise!!.id)
            } else {
                val thExerciseName = thExerciseRepo.getThExercise(lastFinishedExercise!!.thExerciseId)!!.bestName
                binding.btnReturn.text = getString(R.string.timer_returnToExercise_action, thExerciseName)
                actionIntent = MainActivity.getStartIntent(this, "openWExerciseWithId",
                    lastFinishedExercise!!.id)
            }
            return
        }
        // при продолжении тренировки
        if (activeWorkout != null) {
            binding.btnReturn.visibility = View.VISIBLE
            binding.btnReturn.setText(R.string.timer_returnToTraining_msg)
            actionIntent = MainActivity.getStartIntent(this, "openWorkoutWithId",
                activeWorkout!!.id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws at once on return to the screen instead of waiting for the next tick.
        updateCentralTimerViews()
    }

    // TOOLBAR MENU
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_timer, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Up is routed through the back dispatcher, so it behaves like the back button.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.menu_settings -> {
                // Opens the settings screen in MainActivity and closes the timer.
                val intent = MainActivity.getStartIntent(this, "openTimerSettings", null)
                startActivity(intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    //  LISTENERS
    private fun setListeners() {
        binding.btnReturn.setOnSafeClickListener {
            // The timer is closed even when actionIntent is null.
            actionIntent?.let { startActivity(it) }
            finish()
        }
        binding.pblPuller.setCallback(object : PullBackLayout.Callback {
            override fun onPullStart() {
                pulling = true
            }

            override fun onPull(v: Float) {}
            // After a cancelled pull the timers have stopped updating, so they are redrawn at
            // once.
            override fun onPullCancel() {
                pulling = false
                updateCentralTimerViews()
            }

            override fun onPullComplete() {
                // A completed pull closes the screen and plays any shared-element return
                // transition.
                supportFinishAfterTransition()
            }
        })

        binding.tvPrimaryTime.setOnSafeClickListener {
            bigCountdown = !bigCountdown
            // применяем сразу, не ожидая нового тика
            updateCentralTimerViews()
        }

        binding.tivTimers.actionListener = object : TimersView.ActionListener {
            // Each TimersView action changes the time the timer counts from and rebuilds the whole
            // screen.
            override fun onTimeFromStartWorkoutClicked() {
                returnType = ReturnType.ACTIVE_WORKOUT
                updateAll()
            }

            override fun onTimeFromFinishLastExerciseClicked() {
                // Clicks are ignored when the manager has nothing for that time, so returnType is
                // left unchanged.
                if (activeWorkoutManager.lastFinishedExercise == null) return

                returnType = ReturnType.LAST_FINISHED_EXERCISE
                updateAll()
            }

            override fun onTimeFromAddingLastSetClicked() {
                if (activeWorkoutManager.activeSet == null) return

                returnType = ReturnType.ACTIVE_EXERCISE
                updateAll()
            }
        }
    }

    private fun updateCentralTimerViews() {
        if (pulling) return

        val now = System.currentTimeMillis()
        // updating Timer1 label
        val timeFromStartMs = startDT.diffToNow()
        val timeFromStart: String = timeFromStartMs.toDurationAsTime2ByMs()
        // updating Timer2 label and progress
        val alarmTime = activeWorkoutManager.alarmTime ?: 0L
        // Whole seconds left, rounded up by the +1, and Long division truncates toward zero.
        // Example: 2500 ms before the alarm gives 2+1=3; 400 ms after it gives 0+1=1; the value
        // reaches 0 only once 1000 ms have passed.
        val timeToAlarmInSecs = (alarmTime - now) / 1000 + 1

        val timeToEndSet: String
        if (timeToAlarmInSecs <= 0) {
            val currentAlarmTime = activeWorkoutManager.alarmTime ?: 0L
            // Re-reads the alarm: 0 or less means no alarm, so the bar is emptied and the
            // countdown text is blank.
            if (currentAlarmTime <= 0) {
                binding.pbLeftIndicator.progress = 0
                timeToEndSet = ""
            } else {
                binding.pbLeftIndicator.progress = 100
                timeToEndSet = getString(R.string.timer_timeIsOver_msg)

                // Strictly below zero needs at least 2000 ms past the alarm, so the screen closes
                // about two seconds after the signal, and only if the preference is set.
                if (timeToAlarmInSecs < 0 && isCloseTimerAfterSignal) {
                    finish()
                }
            }
        } else  {
            // Progress is the share of the span from startDT to the alarm that has passed.
            // Example: alarm 90 s after startDT and 30 s passed gives 30/90*100 = 33.
            val totalSecs = ((activeWorkoutManager.alarmTime ?: 0L) - (startDT ?: 0L)) / 1000
            val passedSecs = (now - (startDT ?: 0L)) / 1000
            binding.pbLeftIndicator.progress = (passedSecs.toFloat() / totalSecs * 100.0f).toInt()

            timeToEndSet = "-%s".format(timeToAlarmInSecs.toDurationAsTime2BySec())

            // анимированно изменяем размер индикатора когда пикнул таймер
            if (timeToAlarmInSecs <= 10 && activeWorkoutManager.isUserExpectingSignal) { // за 10 секунд до конца сета
                // Each tick in the last 10 seconds restarts a 300 ms scale-up to 1.3 around the
                // indicator's centre, but only while the manager says the user is waiting for a
                // signal.
                val anim = ScaleAnimation(
                    1f, 1.3f, 1f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 300
                }
                binding.pbLeftIndicator.startAnimation(anim)
            }
        }

        // An empty countdown never takes the primary slot, so elapsed time stays large when there
        // is no alarm.
        if (bigCountdown && timeToEndSet != "") {
            binding.tvPrimaryTime.text = timeToEndSet
            binding.tvSecondaryTime.text = timeFromStart
        } else {
            binding.tvPrimaryTime.text = timeFromStart
            binding.tvSecondaryTime.text = timeToEndSet
        }

        // Five characters or fewer, such as "12:34", use the larger size; longer text drops to 60
        // so it fits.
        binding.tvPrimaryTime.textSize = if (binding.tvPrimaryTime.text.toString().length <= 5) 80f else 60f
    }
}
