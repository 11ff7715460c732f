/*
 * Runs an interval timer on screen and, when opened for a workout exercise, records each finished
 * work interval as a set of that exercise. onCreate builds an IntervalTimer from the intent's
 * settings with a listener: each onTick redraws the screen through updateViews, and each
 * onIntervalFinished may add a set and refresh the exercise statistics. The interval list shows
 * the timer's own allIntervals, so a redraw shows which interval is active. The toolbar menu
 * pauses and restarts the same timer, and leaving early asks for confirmation until the finish
 * interval is reached.
 */
package com.torlaria.gymup.timer_interval.presentation.timer

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.BaseActivity
import com.torlaria.gymup.databinding.ActivityIntervalTimerBinding
import com.torlaria.gymup.databinding.ItemIntervalBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.timer_interval.domain.Interval
import com.torlaria.gymup.timer_interval.domain.IntervalTimer
import com.torlaria.gymup.timer_interval.domain.IntervalTimerSettings
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class IntervalTimerActivity : BaseActivity() {
    private lateinit var binding: ActivityIntervalTimerBinding
    private val workoutRepo: WorkoutRepo by inject()
    private val alarmRepo: AlarmRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    /**
     * Created in onCreate and read by every later callback (menu, back press, onResume,
     * onDestroy), so those callbacks rely on onCreate having run first.
     */
    private lateinit var intervalTimer: IntervalTimer
    private lateinit var adapter: IntervalAdapter

    /**
     * Связанное подтверждённое упражнение.
     * Если задан - по окончании рабочего интервала создается подход с временем интервала в минутах
     */
    private var wExercise: WExercise? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(SystemBarStyle.dark(0), SystemBarStyle.dark(0))
        binding = ActivityIntervalTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addInsetsToView(binding.llContent)

        val intervalTimerSettings = intent.getParcelableExtra<IntervalTimerSettings>(EXTRA_INTERVAL_TIMER_SETTINGS)
        // Read with a default of -1 when the extra is absent; whatever getWExercise returns for
        // that id decides whether sets are recorded.
        val wExerciseId = intent.getLongExtra(EXTRA_WEXERCISE_ID, -1)
        wExercise = workoutRepo.getWExercise(wExerciseId)

        // The listener is the only link from the timer back to this screen: ticks drive the views,
        // finished intervals drive set recording.
        intervalTimer = IntervalTimer(intervalTimerSettings!!, object : IntervalTimer.OnChangeListener {
            override fun onTick(justExpired: Boolean) {
                updateViews(justExpired)
            }

            override fun onIntervalFinished(interval: Interval?) {
                // With no linked exercise the timer still runs, but nothing is written to the
                // workout.
                val we = wExercise ?: return
                interval?.let {
                    // 2 - рабочий интервал
                    if (it.type == Interval.INTERVAL_TYPE_WORK) {
                        // The set's fifth argument is the interval length in minutes, e.g. a
                        // 90-second work interval gives 90 / 60f = 1.5; the timestamp is the
                        // moment the interval finished.
                        workoutRepo.addSet(
                            we,
                            WSet(
                                Long.MIN_VALUE,
                                we.id,
                                null,
                                null,
                                it.duration / 60f,
                                null,
                                null,
                                null,
                                null,
                                System.currentTimeMillis(),
                                null,
                                null
                            )
                        )
                        // Runs after addSet so the recalculated statistics include the set just
                        // added.
                        workoutRepo.calcAndSaveWExerciseStatistic(we)
                    }
                }
            }
        })

        // The adapter holds the timer's interval list rather than a copy made here, so
        // notifyDataSetChanged in updateViews redraws it with the timer's current active flags.
        adapter = IntervalAdapter(this, intervalTimer.allIntervals)
        binding.lvIntervals.adapter = adapter

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.timer_intervalTimer_title)
            wExercise?.let {
                // The subtitle names the linked exercise; without a linked exercise only the title
                // is shown.
                subtitle = thExerciseRepo.getThExercise(it.thExerciseId)!!.getBestName()
            }
        }
        // запуск интервального таймера
        intervalTimer.start()
        toast(this, R.string.msg_dontTurnOffScreen)
    }

    override fun onResume() {
        super.onResume()
        // Redraws straight away on return, without waiting for the next tick; justExpired is
        // false, so no alarm sound plays.
        updateViews(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pauses the timer so it is not left running once this screen is destroyed.
        intervalTimer.pause()
    }

    override fun onBackPressed() {
        // 5 - интервал окончания
        if (intervalTimer.currentInterval != null && intervalTimer.currentInterval!!.type != Interval.INTERVAL_TYPE_FINISH) {
            showConfirmationDialog()
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_interval_timer, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Exactly one of pause and start is visible, matching isPaused at the moment the menu is
        // prepared.
        menu.findItem(R.id.menu_pause).isVisible = !intervalTimer.isPaused
        menu.findItem(R.id.menu_start).isVisible = intervalTimer.isPaused
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar's up arrow goes through the same confirmation check as the back button.
            android.R.id.home -> onBackPressed()
            R.id.menu_pause -> {
                intervalTimer.pause()
                // Makes the menu be prepared again so the pause and start items swap.
                invalidateOptionsMenu()
            }
            R.id.menu_start -> {
                intervalTimer.start()
                invalidateOptionsMenu()
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    private fun showConfirmationDialog() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.timer_stopAndFinish_msg)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                intervalTimer.pause()
                finish()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Обновляет всё в соответствии с текущим интервалом
     * @param justExpired - true, когда интервал только что истёк
     */
    private fun updateViews(justExpired: Boolean) {
        val currentInterval = intervalTimer.currentInterval
        // A null current interval ends the screen, so the timer running out of intervals closes
        // it.
        if (currentInterval == null) {
            finish()
            return
        }
        // типы интервалов: 1 - подготовка, 2 - работа, 3 - отдых, 5 - окончание
        val color: Int = when (currentInterval.type) {
            1 -> color(this, R.color.green_pastel)          // фон зеленый
            2 -> color(this, R.color.red_pastel)            // фон красный
            3 -> color(this, R.color.blue)                  // фон синий
            else -> color(this, R.color.purple_pastel)
        }
        binding.flRoot.setBackgroundColor(color)

        if (justExpired) {
            // Only on expiry does the list change, because that is when the active interval moves;
            // the list then scrolls to the new current index.
            adapter.notifyDataSetChanged()
            binding.lvIntervals.smoothScrollToPosition(intervalTimer.currentIntervalNum)
        }

        if (currentInterval.type == Interval.INTERVAL_TYPE_FINISH) {
            // The finish interval shows 0 and, on the tick it begins, gives a longer 1000 ms
            // vibration than the 500 ms used between other intervals.
            binding.tvLeftTime.text = "0"
            if (justExpired) {
                alarmRepo.vibrate(1000)
                alarmRepo.playIntervalTimerAlarmSound()
            }
        } else {
            // updating main timer textView
            val leftSeconds: Int = currentInterval.leftSeconds
            binding.tvLeftTime.text = leftSeconds.toString()

            // sound and vibration
            if (justExpired) {
                alarmRepo.vibrate(500)
                alarmRepo.playIntervalTimerAlarmSound()
            } else {
                // Every non-expiry redraw with 3 or fewer seconds left gives a short buzz, e.g. at
                // 3, 2 and 1, including redraws from onResume.
                if (leftSeconds <= 3) alarmRepo.vibrate(100)
            }
        }
    }

    /**
     * Адаптер для списка интервалов.
     */
    private inner class IntervalAdapter(
        private val context: Context,
        private val values: List<Interval>
    ) : ArrayAdapter<Interval>(context, R.layout.item_interval, values) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is rebound rather than inflated again.
            val vb = if (convertView != null) {
                ItemIntervalBinding.bind(convertView)
            } else {
                ItemIntervalBinding.inflate(LayoutInflater.from(context), parent, false)
            }
            val intervalItem = values[position]
            val typeName = when (intervalItem.type) {
                1 -> getString(R.string.timer_intervalPreparation_msg)
                2 -> getString(R.string.timer_intervalWork_msg)
                3 -> getString(R.string.timer_intervalRest_msg)
                else -> getString(R.string.timer_intervalFinish_msg)
            }
            // Rows are numbered from 1, e.g. position 0 for a preparation interval shows "1."
            // followed by its type name.
            vb.tvType.text = String.format("%d. %s", position + 1, typeName)
            // The active interval is drawn at double size and in bold so it stands out from the
            // others.
            vb.tvType.textSize = if (intervalItem.active) 40f else 20f
            vb.tvType.setTypeface(null, if (intervalItem.active) Typeface.BOLD else Typeface.NORMAL)
            vb.tvDuration.text = getString(R.string.msg_secondsValue, intervalItem.duration)
            return vb.root
        }
    }

    companion object {
        private const val EXTRA_INTERVAL_TIMER_SETTINGS = "intervalTimerSettings" // IntervalTimerSettings
        private const val EXTRA_WEXERCISE_ID = "wExerciseId" // Long (WExercise)

        /**
         * Private, so callers can only use the overload below, which always adds an exercise id as
         * well.
         */
        private fun getIntent(context: Context, intervalTimerSettings: IntervalTimerSettings): Intent {
            val intent = Intent(context, IntervalTimerActivity::class.java)
            intent.putExtra(EXTRA_INTERVAL_TIMER_SETTINGS, intervalTimerSettings)
            return intent
        }

        fun getIntent(
            context: Context,
            intervalTimerSettings: IntervalTimerSettings,
            wExerciseId: Long
        ): Intent {
            val intent = getIntent(context, intervalTimerSettings)
            intent.putExtra(EXTRA_WEXERCISE_ID, wExerciseId)
            return intent
        }
    }
}
