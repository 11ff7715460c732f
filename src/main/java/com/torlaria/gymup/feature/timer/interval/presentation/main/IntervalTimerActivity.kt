/*
 * Runs an interval workout screen that takes timer settings and an optional exercise id from the
 * launching intent and builds an IntervalTimer whose listener drives the screen. On every tick the
 * listener repaints the background by interval type, shows the remaining seconds and signals with
 * vibration and sound. When an interval expires, the interval list is refreshed and scrolled to
 * the current interval. When an exercise is attached, each finished work interval is saved as a
 * set and the exercise statistics are recalculated. The timer is created first in onCreate because
 * the adapter, menu and back handler all read it.
 */
package com.torlaria.gymup.feature.timer.interval.presentation.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.ui.base.BaseActivity
import com.torlaria.gymup.appcore.utils.handleBackPressedIfNoPredictiveBack
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.ActivityIntervalTimerBinding
import com.torlaria.gymup.databinding.ItemIntervalBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.timer.interval.domain.Interval
import com.torlaria.gymup.feature.timer.interval.domain.IntervalTimer
import com.torlaria.gymup.feature.timer.interval.domain.IntervalTimerSettings
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject
import androidx.activity.enableEdgeToEdge
import androidx.activity.SystemBarStyle

class IntervalTimerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_INTERVAL_TIMER_SETTINGS = "intervalTimerSettings"
        private const val EXTRA_WEXERCISE_ID = "wExerciseId"

        /**
         * Sets only the settings extra; the public overload below adds the exercise id, so outside
         * callers always pass one.
         */
        private fun getIntent(
            context: Context,
            intervalTimerSettings: IntervalTimerSettings,
        ): Intent {
            return Intent(context, IntervalTimerActivity::class.java)
                .putExtra(EXTRA_INTERVAL_TIMER_SETTINGS, intervalTimerSettings)
        }

        /**
         * Builds on the private overload and adds the exercise id, which onCreate reads back under
         * the same key.
         */
        fun getIntent(
            context: Context,
            intervalTimerSettings: IntervalTimerSettings,
            wExerciseId: Long,
        ): Intent {
            return getIntent(
                context = context,
                intervalTimerSettings = intervalTimerSettings,
            ).putExtra(EXTRA_WEXERCISE_ID, wExerciseId)
        }
    }

    private lateinit var binding: ActivityIntervalTimerBinding
    private val wExerciseRepo: WExerciseRepo by inject()
    private val setRepo: SetRepo by inject()
    private val alarmService: AlarmService by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase by inject()

    private var wExercise: WExercise? = null
    private lateinit var intervalTimer: IntervalTimer
    private lateinit var adapter: IntervalAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )

        binding = ActivityIntervalTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addInsetsToView(binding.llContent)
        // The settings extra is required, because the non-null assertion passed to IntervalTimer
        // throws if it is missing.
        val intervalTimerSettings = intent.getParcelableExtra<IntervalTimerSettings>(EXTRA_INTERVAL_TIMER_SETTINGS)
        // Defaults to -1 when the extra is absent; wExercise is null whenever the repository
        // returns null for the id.
        val wExerciseId = intent.getLongExtra(EXTRA_WEXERCISE_ID, -1)

        wExercise = wExerciseRepo.getWExercise(wExerciseId)
        intervalTimer = IntervalTimer(
            intervalTimerSettings = intervalTimerSettings!!,
            onChangeListener = object : IntervalTimer.OnChangeListener {
                // The expiry flag is passed straight to updateViews, where it triggers the list
                // refresh and the alarm signals.
                override fun onTick(isExpired: Boolean) {
                    updateViews(isExpired)
                }

                // Only a WORK interval that ends while an exercise is attached adds a set; other
                // types log nothing.
                override fun onIntervalFinished(interval: Interval) {
                    // The null check comes before the type check, so a timer with no attached
                    // exercise never writes anything.
                    if (wExercise == null) return
                    if (interval.type == Interval.INTERVAL_TYPE_WORK) {
                        // The set's time carries the work duration in minutes, so a 90-second
                        // interval is stored as 1.5.
                        setRepo.addSet(
                            wExercise = wExercise!!,
                            set = WSet(
                                timeMin = interval.duration / 60f, // work duration in minutes
                                finishDateTime = System.currentTimeMillis(),
                                wExerciseId = wExercise!!.id,
                            ),
                        )
                        // Runs after the set is added, so the recalculated statistics include the
                        // new set.
                        calcAndSaveWExerciseStatisticUseCase(wExercise!!)
                    }
                }
            },
        )
        // The adapter shows the timer's own interval list, so each row reflects the interval's
        // active flag the next time the list is redrawn.
        adapter = IntervalAdapter(this, intervalTimer.allIntervals)
        binding.lvIntervals.adapter = adapter

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(R.string.timer_intervalTimer_title)
            wExercise?.let { wEx ->
                val thEx = thExerciseRepo.getThExercise(wEx.thExerciseId)
                // The non-null assertion throws if the attached exercise's thExercise id is not
                // found.
                actionBar.subtitle = thEx!!.bestName
            }
        }
        // Returning true consumes the back press and asks for confirmation. When there is no
        // current interval, or the finish interval is showing, it returns false and the normal
        // back behaviour applies.
        handleBackPressedIfNoPredictiveBack {
            var result = false
            val curInterval = intervalTimer.currentInterval
            if (curInterval != null && curInterval.type != Interval.INTERVAL_TYPE_FINISH) {
                showConfirmationDialog()
                result = true
            }
            result
        }

        // The timer starts as soon as the screen is created; the toast asks the user to keep the
        // screen on.
        intervalTimer.start()
        toast(R.string.msg_dontTurnOffScreen)
    }

    override fun onResume() {
        super.onResume()
        // Passing false repaints the screen without the expiry sound. The short vibration can
        // still fire if three seconds or fewer remain.
        updateViews(isJustExpired = false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pausing here stops the timer from ticking into views that no longer exist.
        intervalTimer.pause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_interval_timer, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Exactly one of pause and start is visible at a time, and invalidateOptionsMenu after
        // each toggle re-runs this check.
        menu.findItem(R.id.menu_pause).isVisible = !intervalTimer.isPaused
        menu.findItem(R.id.menu_start).isVisible = intervalTimer.isPaused
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val result: Boolean
        when (menuItem.itemId) {
            android.R.id.home -> {
                // The up arrow goes through the back dispatcher, so it gets the same confirmation
                // dialog as the back button.
                onBackPressedDispatcher.onBackPressed()
                result = true
            }

            R.id.menu_pause -> {
                intervalTimer.pause()
                invalidateOptionsMenu()

                result = true
            }

            R.id.menu_start -> {
                intervalTimer.start()
                invalidateOptionsMenu()

                result = true
            }

            else -> {
                result = super.onOptionsItemSelected(menuItem)
            }
        }
        return result
    }

    private fun showConfirmationDialog() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.timer_stopAndFinish_msg)
            .setPositiveButton(
                R.string.action_ok,
                DialogInterface.OnClickListener { dialog, _ ->
                    intervalTimer.pause()
                    // The timer is paused before finishing, so no further ticks or sets follow the
                    // user's choice to stop.
                    finish()
                }
            )
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun updateViews(isJustExpired: Boolean) {
        val curInterval = intervalTimer.currentInterval
        // With no current interval there is nothing to show, so the screen closes.
        if (curInterval == null) {
            finish()
            return
        }
        // Any type other than preparation, work or rest, including finish, uses the purple
        // background.
        val backgroundColorResId: Int = when (curInterval.type) {
            Interval.INTERVAL_TYPE_PREPARATION -> R.color.green_pastel
            Interval.INTERVAL_TYPE_WORK -> R.color.red_pastel
            Interval.INTERVAL_TYPE_REST -> R.color.blue
            else -> R.color.purple_pastel
        }
        binding.flRoot.setBackgroundColor(color(backgroundColorResId))

        if (isJustExpired) {
            adapter.notifyDataSetChanged()
            // Scrolls to the interval that has just become current, keeping it in view as the
            // workout advances.
            binding.lvIntervals.smoothScrollToPosition(intervalTimer.currentIntervalNum)
        }
        if (curInterval.type == Interval.INTERVAL_TYPE_FINISH) {
            // The finish interval always shows 0. On arrival it gets a 1000 ms vibration, twice
            // the 500 ms used for other interval changes, plus the alarm sound.
            binding.tvLeftTime.text = "0"
            if (isJustExpired) {
                alarmService.vibrate(duration = 1000L)
                alarmService.playIntervalTimerAlarmSound()
            }
        } else {
            val leftSeconds: Int = curInterval.leftSeconds
            binding.tvLeftTime.text = leftSeconds.toString()

            if (isJustExpired) {
                alarmService.vibrate(duration = 500L)
                alarmService.playIntervalTimerAlarmSound()
            } else {
                // Ordinary ticks near the end of an interval each give a 100 ms buzz, for example
                // on the ticks showing 3, 2 and 1.
                if (leftSeconds <= 3) {
                    alarmService.vibrate(duration = 100L)
                }
            }
        }
    }

    /**
     * An inner class so it can call the activity's getString when building row titles.
     */
    private inner class IntervalAdapter(
        private val context: Context,
        private val values: List<Interval>,
    ) : ArrayAdapter<Interval>(context, R.layout.item_interval, values) {

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowView: View
            val binding: ItemIntervalBinding
            // A recycled row is rebound rather than inflated again, so the row's view bindings are
            // reused.
            if (convertView == null) {
                binding = ItemIntervalBinding.inflate(LayoutInflater.from(context), parent, false)
                rowView = binding.getRoot();
            } else {
                rowView = convertView;
                binding = ItemIntervalBinding.bind(rowView)
            }

            val interval = values[position]

            // Unknown types fall back to the finish title, the same text as the finish case.
            val typeTitle = when (interval.type) {
                Interval.INTERVAL_TYPE_PREPARATION -> getString(R.string.timer_intervalPreparation_msg)
                Interval.INTERVAL_TYPE_WORK -> getString(R.string.timer_intervalWork_msg)
                Interval.INTERVAL_TYPE_REST -> getString(R.string.timer_intervalRest_msg)
                Interval.INTERVAL_TYPE_FINISH -> getString(R.string.timer_intervalFinish_msg)
                else -> getString(R.string.timer_intervalFinish_msg)
            }

            // The numbering is one-based, so position 0 is shown as "1." before the type title.
            binding.tvType.text = String.format("%d. %s", position + 1, typeTitle)
            // The active interval's row is drawn at 40 in bold, and every other row at 20 in
            // normal weight, so the current interval stands out.
            binding.tvType.textSize = (if (interval.active) 40F else 20F)
            binding.tvType.setTypeface(null, if (interval.active) Typeface.BOLD else Typeface.NORMAL)
            // The duration is shown in seconds through a formatted string resource.
            binding.tvDuration.text = getString(R.string.msg_secondsValue, interval.duration)

            return rowView
        }
    }

}
