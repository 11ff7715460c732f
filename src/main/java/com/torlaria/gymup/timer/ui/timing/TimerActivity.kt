/*
 * Shows a timer screen for the workout in progress: the time elapsed since a start moment and a
 * countdown to the rest alarm. Source objects come from ActiveWorkoutManager and are narrowed by
 * the ReturnType from the start intent; from them come the start time, the alarm time, the toolbar
 * subtitle and the target of the return button. updateAll refreshes these in a fixed order at
 * creation and whenever WorkoutManager reports a change to the shown workout. Time views are also
 * redrawn on resume, on every onTick and after taps, but not while the screen is being pulled.
 */
package com.torlaria.gymup.timer.ui.timing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.MainActivity
import com.torlaria.gymup.common.ui.base.activity.My1Activity
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ActivityTimerBinding
import com.torlaria.gymup.training.model.Set
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ooo.oxo.library.widget.PullBackLayout

/** Активность для отображения таймера: время с момента начала отсчёта и обратный отсчёт до сигнала */
class TimerActivity : My1Activity() {
    private lateinit var binding: ActivityTimerBinding

    /**
     * Stays null when the extra is missing or of another type, and then no source object is
     * cleared in updateSrcData.
     */
    private var returnType: ReturnType? = null

    // отображаемые данные. Используются текущее упражнение и следующее в суперсете
    private var activeSet: Set? = null
    private var activeWExercise: WExercise? = null
    private var nextWExerciseInSuperset: WExercise? = null
    private var lastFinishedExercise: WExercise? = null
    private var activeWorkout: Workout? = null
    private var actionIntent: Intent? = null

    private var startDT = 0L // время, от которого будет вестись отсчет времени дальше
    private var alarmDT = 0L // время, до которого будет вестись отсчет

    // пока экран тянут, обновление отображения времени приостановлено
    private var pulling = false

    /* Режим отображения таймера */
    private var bigCountdown = true
    /**
     * Read lazily once per activity instance, so a change to this preference only takes effect for
     * the next timer screen.
     */
    private val isCloseTimerAfterSignal: Boolean by lazy {
        PrefManager.get().getBoolean("isCloseTimerAfterSignal", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        returnType = intent.extras?.get(EXTRA_RETURN_TYPE) as? ReturnType
        bigCountdown = PrefManager.get().getBoolean("bigCountdown", false)

        // Moves the bar's top margin by a random offset taken from -30..30 dp on each creation, so
        // the digits are not always drawn on the same pixels.
        if (PrefManager.get().getBoolean("preventOledDegradation", false)) {
            val randomPositionPx = MyLib.dpToPx(this, MyLib.getRandomValueFromRange(-30, 30))
            (binding.rlBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = randomPositionPx
        }
        setSupportActionBar(binding.toolbar2)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The data must be loaded before the listeners are set, because the return button's click
        // handler uses the actionIntent built here.
        updateAll()
        observeWorkoutChange()
        setListeners()
    }

    private fun updateAll() {
        updateSrcData()
        updateToolbarTitle()
        updateTimeViews()
        updateActionButton()
    }

    /**
     * Copies every source from ActiveWorkoutManager, then clears the ones the return type
     * excludes. ACTIVE_EXERCISE keeps all of them, LAST_FINISHED_EXERCISE keeps only the last
     * finished exercise and the workout, and ACTIVE_WORKOUT keeps only the workout.
     */
    private fun updateSrcData() {
        activeSet = ActiveWorkoutManager.getActiveSet()
        activeWExercise = ActiveWorkoutManager.getActiveWExercise()
        nextWExerciseInSuperset = ActiveWorkoutManager.getNextWExerciseInSuperset()
        lastFinishedExercise = ActiveWorkoutManager.lastFinishedExercise
        activeWorkout = ActiveWorkoutManager.getActiveWorkout()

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
            null -> {}
        }
        // The start time comes from the first available source: the active set's finish, then the
        // last finished exercise's finish, then the workout's start. It is -1 when none of them is
        // present.
        startDT = activeSet?.finishDateTime
            ?: lastFinishedExercise?.finishDateTime
            ?: activeWorkout?.startDateTime
            ?: -1L
        alarmDT = ActiveWorkoutManager.alarmTime
    }

    private fun updateToolbarTitle() {
        // An alarm that is in the past or unset (0) gives the plain timing title. A future alarm
        // gives the rest-timer title.
        val timerTitle =
            if (alarmDT < System.currentTimeMillis()) R.string.title_timing else R.string.title_restTimer
        // The chain starts at null so that each line reads as a fallback. The subtitle names the
        // first source present, in the order next superset exercise, active exercise, last
        // finished exercise, workout, and stays null when none is present.
        val subTitle = null
            ?: if (nextWExerciseInSuperset != null) {
                getString(R.string.timer_nextSupersetExercise_title)
            } else null
            ?: if (activeWExercise != null) {
                getString(R.string.timer_currentExercise_title)
            } else null
            ?: if (lastFinishedExercise != null) {
                getString(R.string.timer_lastExercise_title)
            } else null
            ?: if (activeWorkout != null) {
                getString(R.string.timer_currentWorkout_title)
            } else null

        supportActionBar?.let {
            setTitle(timerTitle)
            it.subtitle = subTitle
        }
    }

    private fun updateActionButton() {
        // The button starts hidden so that it stays hidden when no branch below matches. The
        // branches use the same priority as the subtitle.
        binding.btnReturn.visibility = View.GONE
        when {
            nextWExerciseInSuperset != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                binding.btnReturn.text = getString(
                    R.string.timer_returnToExercise_action,
                    nextWExerciseInSuperset!!.thExercise.bestName
                )
                actionIntent = MainActivity.getStartIntent(
                    this, "openWExerciseWithId", nextWExerciseInSuperset!!.id
                )
            }
            activeWExercise != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                binding.btnReturn.text = getString(
                    R.string.timer_returnToExercise_action,
                    activeWExercise!!.thExercise.bestName
                )
                actionIntent = MainActivity.getStartIntent(
                    this, "openWExerciseWithId", activeWExercise!!.id
                )
            }
            lastFinishedExercise != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                // When the last finished exercise has children, the button opens the superset by
                // that exercise's id instead of the exercise itself.
                if (lastFinishedExercise!!.hasChild) {
                    binding.btnReturn.text = getString(R.string.timer_returnToSuperset_action)
                    actionIntent = MainActivity.getStartIntent(
                        this, "openSupersetWithId", lastFinishedExercise!!.id
                    )
                } else {
                    binding.btnReturn.text = getString(
                        R.string.timer_returnToExercise_action,
                        lastFinishedExercise!!.thExercise.bestName
                    )
                    actionIntent = MainActivity.getStartIntent(
                        this, "openWExerciseWithId", lastFinishedExercise!!.id
                    )
                }
            }
            activeWorkout != null -> {
                binding.btnReturn.visibility = View.VISIBLE
                binding.btnReturn.setText(R.string.timer_returnToTraining_msg)
                actionIntent = MainActivity.getStartIntent(
                    this, "openWorkoutWithId", activeWorkout!!._id
                )
            }
        }
    }

    private fun observeWorkoutChange() {
        // Only changes whose id equals the currently shown workout's id trigger a full refresh.
        // Collection is tied to lifecycleScope, so it ends with the activity.
        WorkoutManager.listenWorkoutChange()
            .filter { it == activeWorkout?._id }
            .onEach { updateAll() }
            .launchIn(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        updateTimeViews()
    }

    override fun onTick() {
        super.onTick()
        updateTimeViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_timer, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menu_settings -> {
                startActivity(MainActivity.getStartIntent(this, "openTimerSettings", null))
                // The timer closes after opening settings, so returning from settings does not
                // land back on this screen.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setListeners() {
        binding.btnReturn.setOnClickListener {
            // The timer closes even when no target intent was built.
            actionIntent?.let { startActivity(it) }
            finish()
        }

        binding.pblPuller.setCallback(object : PullBackLayout.Callback {
            override fun onPull(v: Float) {}
            override fun onPullStart() {
                pulling = true
            }
            override fun onPullCancel() {
                pulling = false
                updateTimeViews()
            }
            // Finishing through the transition API lets a shared-element exit animation run after
            // a completed pull.
            override fun onPullComplete() {
                supportFinishAfterTransition()
            }
        })

        // The mode toggle affects only this screen instance. The stored preference read in
        // onCreate is not changed.
        binding.tvPrimaryTime.setOnClickListener {
            bigCountdown = !bigCountdown
            updateTimeViews()
        }
    }

    private fun updateTimeViews() {
        if (pulling) return

        val nowDT = System.currentTimeMillis()
        val trainingSpentTime = DateUtils.getSmartFormattedTimeByMillis(System.currentTimeMillis() - startDT)
        var alarmCountdownText = ""

        // Long division truncates toward zero, and the result is shifted by 1. With the alarm 2500
        // ms ahead this gives 2+1=3; 300 ms ahead gives 1. At 500 ms past the alarm it is still 1,
        // it becomes 0 from 1000 ms past, and it becomes -1 only between 2000 and 2999 ms past.
        val timeLeft = alarmDT.minus(nowDT).div(1000).plus(1)
        if (timeLeft <= 0) {
            // A non-positive alarm time means no alarm is set. The bar is then emptied, and the
            // countdown text stays empty.
            if (alarmDT <= 0) {
                binding.pbLeftIndicator.progress = 0
            } else {
                binding.pbLeftIndicator.progress = 100
                alarmCountdownText = getString(R.string.timer_timeIsOver_msg)

                // Because -1 is reached only in the one-second window 2000–2999 ms after the
                // alarm, the auto-close fires only around the signal. A timer opened later, with
                // timeLeft below -1, stays open.
                if (timeLeft == -1L && isCloseTimerAfterSignal) {
                    finish() // автоматическое закрытие таймера
                }
            }
        } else {
            // Progress is the spent share of the whole rest span in whole seconds. For example, a
            // 90 s rest with 30 s spent gives 30/90×100 = 33.
            val timeTotal = alarmDT.minus(startDT).div(1000)
            val timeSpent = nowDT.minus(startDT).div(1000)
            binding.pbLeftIndicator.progress = timeSpent.div(timeTotal.toFloat()).times(100).toInt()
            alarmCountdownText = String.format("-%s", DateUtils.getSmartFormattedTime(timeLeft))

            // During the last ten seconds, every redraw pulses the bar by scaling it to 130%
            // around its centre for 300 ms.
            if (timeLeft <= 10) {
                val anim = ScaleAnimation(
                    1f, 1.3f, 1f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                anim.duration = 300
                binding.pbLeftIndicator.startAnimation(anim)
            }
        }

        // обновляем таймеры
        if (bigCountdown && alarmCountdownText != "") {
            binding.tvPrimaryTime.text = alarmCountdownText
            binding.tvSecondaryTime.text = trainingSpentTime
        } else {
            binding.tvPrimaryTime.text = trainingSpentTime
            binding.tvSecondaryTime.text = alarmCountdownText
        }
        // шрифт в tvPrimaryTime должен быть меньше, если формат hh:mm:ss
        binding.tvPrimaryTime.textSize = when {
            // Texts of up to 5 characters get 80 and longer ones get 60. The countdown's leading
            // minus counts toward this length.
            binding.tvPrimaryTime.text.toString().length<=5 -> 80f
            else -> 60f
        }
    }

    /**
     * Chooses which source objects the timer shows and where the return button leads. It is passed
     * as a Serializable intent extra.
     */
    enum class ReturnType {
        ACTIVE_WORKOUT,
        LAST_FINISHED_EXERCISE,
        ACTIVE_EXERCISE
    }

    companion object {
        const val EXTRA_RETURN_TYPE = "returnType"

        /* Возвращает стартовый Intent c указанием способа возврата */
        fun getStartIntent(context: Context, returnType: ReturnType) = Intent(context, TimerActivity::class.java).apply {
            putExtra(EXTRA_RETURN_TYPE, returnType)
        }
    }
}
