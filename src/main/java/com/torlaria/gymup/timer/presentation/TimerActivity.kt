/*
 * Shows timers for the active workout: a countdown to the repo's alarm time, the time elapsed
 * since a chosen start moment, and the bottom timers. It also shows a button that returns to the
 * matching workout, superset or exercise in MainActivity. updateAll first reloads the fields from
 * ActiveWorkoutRepo and then redraws the title, timers and button, which all read those fields.
 * Workout changes rerun updateAll, while each tick only redraws the timer views. Tapping a bottom
 * timer changes returnType and reruns updateAll, which clears some fields and so moves the start
 * moment.
 */
package com.torlaria.gymup.timer.presentation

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
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2ByMs
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.BaseActivity
import com.torlaria.gymup.common.presentation.widget.TimersView
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.databinding.ActivityTimerBinding
import com.torlaria.gymup.main.presentation.MainActivity
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import ooo.oxo.library.widget.PullBackLayout

/**
 * Screen that showing the time of the active timer and the time spent from any
 * selectable moment
 */
class TimerActivity : BaseActivity() {

    /**
     * Picks which start moment the elapsed time counts from. ACTIVE_WORKOUT clears every set and
     * exercise field, so the start falls back to the workout start. LAST_FINISHED_EXERCISE keeps
     * only the last finished exercise and the workout. ACTIVE_EXERCISE clears nothing.
     */
    enum class ReturnType {
        ACTIVE_WORKOUT,
        LAST_FINISHED_EXERCISE,
        ACTIVE_EXERCISE
    }

    private lateinit var binding: ActivityTimerBinding

    /** starting point for counting time */
    private var startDT: Long? = null

    /** showing before last clicked exercise from superset */
    private var nextWExerciseInSuperset: WExercise? = null

    /** last finished exercise from workout */
    private var lastFinishedExercise: WExercise? = null

    /** active workout */
    internal var activeWorkout: Workout? = null

    /** last added set */
    private var activeSet: WSet? = null

    /** exercise owner [activeSet] */
    private var activeWExercise: WExercise? = null

    /** this intent uses for some action button */
    private var actionIntent: Intent? = null

    /**
     * Stays null when the intent has no usable extra; updateSrcData then clears nothing, as for
     * ACTIVE_EXERCISE.
     */
    private var returnType: ReturnType? = null

    /** true while the central timer is being pulled */
    private var pulling = false

    /**
     * When true and the countdown text is non-empty, the countdown goes in the large primary view.
     * It starts from a preference and is flipped by tapping the primary time.
     */
    private var bigCountdown = true

    /**
     * Read once, on first use, so a change to this preference while the screen is open is not
     * seen.
     */
    private val isCloseTimerAfterSignal: Boolean by lazy {
        prefRepo.getBoolean("isCloseTimerAfterSignal", false)
    }

    private val workoutRepo: WorkoutRepo by inject()
    private val activeWorkoutRepo: ActiveWorkoutRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        binding = ActivityTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addInsetsToView(binding.clContent)
        // The safe cast leaves returnType null if the extra is missing or holds another type.
        intent.extras?.let { bundle ->
            returnType = bundle.get(EXTRA_RETURN_TYPE) as? ReturnType
        }
        bigCountdown = prefRepo.getBoolean("bigCountdown", false)
        if (prefRepo.getBoolean("preventOledDegradation", false)) {
            // Shifts the left indicator's top margin by a random amount from the -30..30 dp range,
            // converted to pixels, each time the screen is created.
            val rnd = MyLib.getRandomValueFromRange(-30, 30)
            val moveYInPx = MyLib.dpToPx(this, rnd)
            (binding.pbLeftIndicator.layoutParams as ViewGroup.MarginLayoutParams).topMargin = moveYInPx
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fills the fields and views once before the flows start. The workout flow then reruns
        // updateAll only for the id of the workout held at that moment. debounce(500) turns a
        // burst of changes into one update 500 ms after the last one. Both flows stop with
        // lifecycleScope.
        updateAll()

        // following to change in training
        workoutRepo.listenWorkoutChange()
            .filter { changedWorkoutId -> activeWorkout?.id == changedWorkoutId }
            .debounce(500)
            .onEach { updateAll() }
            .launchIn(lifecycleScope)

        // Ticks only redraw the timers; startDT, the title and the button keep their values until
        // the next updateAll.
        activeWorkoutRepo.tickFlow.onEach {
            updateCentralTimerViews()
            updateBottomTimersViews()
        }.launchIn(lifecycleScope)

        setListeners()
    }

    /**
     * Every finish call, including the return button, settings and auto-close, exits with the
     * slide-down animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.dont_move, R.anim.slide_down)
    }

    /**
     * Update all dinamic UI elements
     */
    private fun updateAll() {
        // Must run first, because each later step reads the fields it sets.
        updateSrcData()
        updateToolbarTitle()
        updateCentralTimerViews()
        updateBottomTimersViews()
        updateActionButton()
    }

    /**
     * Update timers that shows on the bottom of the screen
     */
    private fun updateBottomTimersViews() {
        binding.tivTimers.updateTimersSection()
    }

    /**
     * Update values of local variables from data sources.
     */
    private fun updateSrcData() {
        activeSet = activeWorkoutRepo.getActiveSet()
        activeWExercise = activeWorkoutRepo.getActiveWExercise()
        nextWExerciseInSuperset = activeWorkoutRepo.getNextWExerciseInSuperset()
        lastFinishedExercise = activeWorkoutRepo.getLastFinishedExercise()
        activeWorkout = activeWorkoutRepo.getActiveWorkout()

        // Runs after all five fields are reloaded, so the clearing is redone on every update and
        // survives repo changes.
        when (returnType) {
            ReturnType.ACTIVE_WORKOUT -> {
                activeSet = null
                activeWExercise = null
                nextWExerciseInSuperset = null
                lastFinishedExercise = null
            }

            ReturnType.LAST_FINISHED_EXERCISE -> {
                activeSet = null
                activeWExercise = null
                nextWExerciseInSuperset = null
            }

            else -> {}
        }

        // Priority is the active set's finish time, then the last finished exercise's finish time,
        // then the workout start, and null if none exist. For example, with LAST_FINISHED_EXERCISE
        // and an exercise finished at time T, startDT is T even when a newer set exists.
        startDT = if (activeSet != null) {
            activeSet!!.finishDateTime
        } else {
            lastFinishedExercise?.finishDateTime ?: activeWorkout?.startDateTime
        }
    }

    /**
     * Update the title and the subtitle of the toolbar
     */
    private fun updateToolbarTitle() {
        // Rest means the alarm time is now or later; a missing alarm counts as 0, so it is never
        // rest.
        val isItRest = ((activeWorkoutRepo.getAlarmTime() ?: 0L) >= System.currentTimeMillis())

        val titleRes = if (isItRest) R.string.title_restTimer else R.string.title_timing

        // Uses the same priority order as updateActionButton, so the subtitle names the target of
        // the return button.
        val subtitle = when {
            nextWExerciseInSuperset != null -> getString(R.string.timer_nextSupersetExercise_title)
            activeWExercise != null -> getString(R.string.timer_currentExercise_title)
            lastFinishedExercise != null -> getString(R.string.timer_lastExercise_title)
            activeWorkout != null -> getString(R.string.timer_currentWorkout_title)
            else -> null
        }
        supportActionBar?.let { actionBar ->
            setTitle(titleRes)
            actionBar.subtitle = subtitle
        }
    }

    /**
     * Update the return button on the bottom of the screen
     */
    private fun updateActionButton() {
        // Hidden first, and made visible only by a matching branch below.
        binding.btnReturn.visibility = View.GONE

        when {
            nextWExerciseInSuperset != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                val thExercise = thExerciseRepo.getThExercise(nextWExerciseInSuperset!!.thExerciseId)
                binding.btnReturn.text = resources.getString(R.string.timer_returnToExercise_action,
                    thExercise!!.getBestName())
                actionIntent = MainActivity.getStartIntent(this,
                    "openWExerciseWithId", nextWExerciseInSuperset!!.id)
            }

            activeWExercise != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                val thExercise = thExerciseRepo.getThExercise(activeWExercise!!.thExerciseId)
                binding.btnReturn.text = resources.getString(R.string.timer_returnToExercise_action,
                    thExercise!!.getBestName())
                actionIntent = MainActivity.getStartIntent(this,
                    "openWExerciseWithId", activeWExercise!!.id)
            }

            lastFinishedExercise != null -> {
                binding.btnReturn.visibility = View.VISIBLE

                // An exercise with children is opened as a superset, using the same id.
                if (lastFinishedExercise!!.hasChild) {
                    binding.btnReturn.text = resources.getString(R.string.timer_returnToSuperset_action)
                    actionIntent = MainActivity.getStartIntent(this,
                        "openSupersetWithId", lastFinishedExercise!!.id)
                } else {
                    val thExercise = thExerciseRepo.getThExercise(lastFinishedExercise!!.thExerciseId)
                    binding.btnReturn.text = resources.getString(R.string.timer_returnToExercise_action,
                        thExercise!!.getBestName())
                    actionIntent = MainActivity.getStartIntent(this,
                        "openWExerciseWithId", lastFinishedExercise!!.id)
                }
            }

            activeWorkout != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                binding.btnReturn.setText(R.string.timer_returnToTraining_msg)
                actionIntent = MainActivity.getStartIntent(this,
                    "openWorkoutWithId", activeWorkout!!.id)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateCentralTimerViews() // when app restored from background
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_timer, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> onBackPressed()
            // Opens the timer settings in MainActivity and closes this screen.
            R.id.menu_settings -> {
                startActivity(MainActivity.getStartIntent(this, "openTimerSettings", null))
                finish()
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    /**
     * Set listeners to various UI elements
     */
    private fun setListeners() {
        // Starts the intent last chosen in updateActionButton; with none set, it only closes the
        // screen.
        binding.btnReturn.setOnSafeClickListener {
            actionIntent?.let { startActivity(it) }
            finish()
        }

        // While a pull is in progress, updateCentralTimerViews returns early and the text stays
        // frozen. A cancelled pull clears the flag and redraws at once. A completed pull closes
        // with the transition.
        binding.pblPuller.setCallback(object : PullBackLayout.Callback {
            override fun onPullStart() {
                pulling = true
            }

            override fun onPull(progress: Float) {
            }

            override fun onPullCancel() {
                pulling = false
                updateCentralTimerViews()
            }

            override fun onPullComplete() {
                supportFinishAfterTransition()
            }
        })

        binding.tvPrimaryTime.setOnSafeClickListener {
            bigCountdown = !bigCountdown
            updateCentralTimerViews()
        }

        binding.tivTimers.setActionListener(object : TimersView.ActionListener {
            override fun onTimeFromStartWorkoutClicked() {
                returnType = ReturnType.ACTIVE_WORKOUT
                updateAll()
            }

            override fun onTimeFromFinishLastExerciseClicked() {
                // Leaves returnType unchanged when there is no finished exercise to count from.
                if (activeWorkoutRepo.getLastFinishedExercise() == null) return
                returnType = ReturnType.LAST_FINISHED_EXERCISE
                updateAll()
            }

            override fun onTimeFromAddingLastSetClicked() {
                // Same guard for the active set, so ACTIVE_EXERCISE is set only when a set exists.
                if (activeWorkoutRepo.getActiveSet() == null) return
                returnType = ReturnType.ACTIVE_EXERCISE
                updateAll()
            }
        })
    }

    /**
     * Update central timer information (primary countdown and secondary timer)
     */
    private fun updateCentralTimerViews() {
        if (pulling) return

        val currentTS = System.currentTimeMillis()
        val secondaryTime = diffToNow(startDT).toDurationAsTime2ByMs()
        val diff = ((activeWorkoutRepo.getAlarmTime() ?: 0L) - currentTS)
        // Whole seconds left, rounded up, and division truncates toward zero. For diff = 2500 this
        // gives 3. For diff = -999 it gives 1, so the countdown still runs just after the alarm.
        // For diff = -1000 it gives 0, and the time is over.
        val diffSec = diff / 1000 + 1

        val primaryTime: String

        if (diffSec > 0) { // countdown
            // Progress is the elapsed share of the span from startDT to the alarm. With the start
            // at 0, the alarm at 60 000 ms and now at 15 000 ms, the total is 60, the step is 15
            // and the progress is 25.
            val totalTime = ((activeWorkoutRepo.getAlarmTime() ?: 0L) - (startDT ?: 0L)) / 1000
            val stepTime = (currentTS - (startDT ?: 0L)) / 1000
            binding.pbLeftIndicator.setProgress((stepTime / totalTime.toFloat() * 100).toInt())
            primaryTime = String.format("-%s", (diffSec).toDurationAsTime2BySec())
            // In the last 10 seconds, while a signal is expected, each redraw pulses the indicator
            // to 1.3× around its centre for 300 ms.
            if (diffSec <= 10 && activeWorkoutRepo.isUserExpectingSignal()) {
                val scale = ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                scale.duration = 300
                binding.pbLeftIndicator.startAnimation(scale)
            }
        } else { // after countdown
            // No alarm (null or ≤ 0) gives empty text and 0 progress. Otherwise the text shows
            // "time is over" at 100 progress. The screen auto-closes once diffSec < 0, which needs
            // diff ≤ -2000, so about 2 seconds after the alarm, on the next redraw.
            if ((activeWorkoutRepo.getAlarmTime() ?: 0L) <= 0L) {
                primaryTime = ""
                binding.pbLeftIndicator.setProgress(0)
            } else {
                primaryTime = getString(R.string.timer_timeIsOver_msg)
                binding.pbLeftIndicator.setProgress(100)
                if (diffSec < 0L && isCloseTimerAfterSignal) {
                    finish()
                }
            }
        }

        // Empty primary text (no alarm) puts the elapsed time in the large view whatever
        // bigCountdown is.
        if (bigCountdown && primaryTime != "") {
            binding.tvPrimaryTime.text = primaryTime
            binding.tvSecondaryTime.text = secondaryTime
        } else {
            binding.tvPrimaryTime.text = secondaryTime
            binding.tvSecondaryTime.text = primaryTime
        }

        // A text of 5 characters or fewer gets 80, and a longer one gets 60. For example, a
        // 6-character countdown drops to 60.
        binding.tvPrimaryTime.textSize = if (binding.tvPrimaryTime.text.toString().length <= 5) {
            80F
        } else {
            60F
        }
    }

    companion object {
        const val EXTRA_RETURN_TYPE = "returnType"

        /**
         * The ReturnType travels as a serializable extra and is read back in onCreate.
         */
        fun getStartIntent(context: Context, returnType: ReturnType): Intent {
            val intent = Intent(context, TimerActivity::class.java)
            intent.putExtra(EXTRA_RETURN_TYPE, returnType)
            return intent
        }
    }
}
