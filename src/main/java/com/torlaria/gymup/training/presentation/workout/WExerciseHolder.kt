/*
 * Binds one workout exercise row in a RecyclerView. bindView resets the row, then adds a name row
 * for a single exercise, or one name row per child of a superset, with an image for each unless
 * images are hidden. It then shows the rest periods and the comment, and sets the status text,
 * dimming, chronometer and drag handle from the state that workoutRepo reports. The drag callbacks
 * tint the whole row while it is moved. getDragView hands out the drag handle only in the states
 * that made it visible.
 */
package com.torlaria.gymup.training.presentation.workout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.BorderSettings
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.databinding.ItemWexerciseBinding
import com.torlaria.gymup.exercise.domain.getAllRestDurationsStr
import com.torlaria.gymup.exercise.domain.getOneRepMaxSmart
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.getWExerciseStatLine
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState

class WExerciseHolder(
    val binding: ItemWexerciseBinding,
    private val hideImages: Boolean, // для сжатого отображения, упражнения без картинок
    private val workoutRepo: WorkoutRepo,
    private val localeRepo: LocaleRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val borderSettings: BorderSettings
) : RecyclerView.ViewHolder(binding.root),
    ItemTouchHelperViewHolder {
    /**
     * Taken from the root view and used for inflating child rows, reading strings and resources,
     * and converting dp.
     */
    private val context: Context = binding.root.context

    /**
     * imageClickListener позволяет обработать нажатие на изображение упражнения
     */
    fun bindView(wExerciseItem: WExerciseItem, imageClickListener: (thExerId: Long) -> Unit) {
        binding.root.setBackgroundColorBySelected(wExerciseItem.selected)

        val wExercise = wExerciseItem.wExercise

        // Holders are reused, so every optional view is hidden and both dynamic sections are
        // emptied first. Without this, rows and hints from the previously bound item would remain.
        binding.tvSupersetHint.gone()
        binding.tvSetsType.gone()
        binding.tvSupersetStrategy.gone()
        binding.llImagesSection.removeAllViews()
        binding.llNamesSection.removeAllViews()

        // A single exercise with a null thExerciseId gets no name or image row at all.
        if (!wExercise.hasChild) {
            if (wExercise.thExerciseId != null) {
                addViews(wExercise, -1, imageClickListener) // вывод упражнения с thExerId
            }
        } else { // вывод суперсета
            binding.tvSetsType.show()
            binding.tvSetsType.text = context.getString(R.string.title_supersets)

            // Children are numbered from 1, so after the loop num - 1 is the child count. For
            // example, two children take num from 1 to 3, so 2 is left and no hint is shown.
            var num = 1

            workoutRepo.getChildWExercises(wExercise).forEach {
                addViews(it, num++, imageClickListener)
            }
            // Only supersets with one child or no children get a hint, suggesting conversion to a
            // single exercise or deletion respectively.
            when (num - 1) {
                1 -> {
                    binding.tvSupersetHint.show()
                    binding.tvSupersetHint.setText(R.string.exercise_transformToSingle_msg)
                }
                0 -> {
                    binding.tvSupersetHint.show()
                    binding.tvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg)
                }
            }
        }

        // вывод периодов отдыха
        binding.tvRest.gone()
        // A null result means there is no rest to show, so the view stays hidden.
        getAllRestDurationsStr(wExercise, context.resources, false)?.let {
            binding.tvRest.show()
            binding.tvRest.text = it
        }

        // вывод поля comment
        binding.tvComment.gone()
        if (wExercise.comment != null) {
            binding.tvComment.show()
            binding.tvComment.text = wExercise.comment
        }

        // These are reset before the state switch because each branch only switches on the parts
        // it needs.
        binding.llMainContainer.alpha = 1F
        binding.ivDrag.gone()
        binding.tvStat.gone()
        binding.chFromLastSet.gone()
        when (workoutRepo.getWExerciseState(wExercise)) {
            WExerciseState.WEXERCISE_PLANNED_WITH_SETS -> {
                binding.tvStat.show()
                binding.tvStat.setText(R.string.exercise_planned_msg)
                binding.llMainContainer.alpha = 0.5F
                binding.ivDrag.show()
            }
            WExerciseState.WEXERCISE_PLANNED,
            WExerciseState.WEXERCISE_PLANNED_AND_USED -> {
                binding.ivDrag.show()
            }
            WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE -> {
                binding.tvStat.show()
                binding.tvStat.setText(R.string.exercise_inProcessOverdue_msg)
            }
            WExerciseState.WEXERCISE_IN_PROCESS -> {
                // вывод других полей
                val wSet = workoutRepo.getLastSet(wExercise)
                binding.chFromLastSet.show()
                // A Chronometer base is measured on the elapsedRealtime clock, so the wall-clock
                // time elapsed since the last set finished is subtracted from it. For example, a
                // set finished 90000 ms ago gives a base 90000 ms in the past, and the chronometer
                // shows 1:30.
                binding.chFromLastSet.base =
                    SystemClock.elapsedRealtime() - (System.currentTimeMillis() - wSet!!.finishDateTime)
                binding.chFromLastSet.start()
                binding.tvStat.show()
                binding.tvStat.setText(R.string.exercise_inProcess_msg)
            }
            WExerciseState.WEXERCISE_OTHER -> {
                binding.ivDrag.show()
                val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
                // A planned exercise whose workout finished in the past is dimmed and marked as
                // not performed.
                if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                    binding.llMainContainer.alpha = 0.5F
                    binding.tvStat.show()
                    binding.tvStat.setText(R.string.exercise_notPerformed_msg)
                }
            }
            WExerciseState.WEXERCISE_FINISHED -> {
                val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
                // A finished exercise is dimmed while its workout is still in progress, which sets
                // it apart from the remaining work.
                if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS) {
                    binding.llMainContainer.alpha = 0.5F
                }
                binding.tvStat.show()
                // Both rounding values depend only on the metric setting and are passed unchanged
                // to getWExerciseStatLine.
                val roundTo = if (localeRepo.metricSystem) 1 else 3
                val roundToBodyW = if (localeRepo.metricSystem) 13 else 15
                binding.tvStat.text = getWExerciseStatLine(
                    wExercise = wExercise,
                    ctx = context,
                    roundTo = roundTo,
                    roundToBodyW = roundToBodyW,
                    true,
                )
            }
        }
    }

    /** Корректировка внешнего вида элемента-упражнения.
     * num: -1 - single, 1,2,.. - суперсет
     */
    @SuppressLint("SetTextI18n")
    private fun addViews(
        wExercise: WExercise,
        num: Int,
        imageClickListener: (thExerId: Long) -> Unit
    ) {
        val inflater = LayoutInflater.from(context)

        // Images are skipped entirely in the compact layout; the name row is added in both cases.
        if (!hideImages) {
            val ivBinding = ItemExerciseImageBinding.inflate(
                inflater, binding.llImagesSection, false
            )
            // From the second superset member onward, a negative top margin of 10 dp pulls each
            // image up over the previous one. The first member keeps its inflated layout params.
            if (num > 1) {
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(0, MyLib.dpToPx(context, -10), 0, 0)
                ivBinding.root.layoutParams = lp
            }
            // The click reports the exercise's thExerciseId to the callback that was passed into
            // bindView.
            ivBinding.ivImage.setOnSafeClickListener {
                imageClickListener(wExercise.thExerciseId!!)
            }

            val thExer = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            ivBinding.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExer))

            // Border color and width both come from the exercise's color combined with the shared
            // border settings.
            val color = thExer.color
            ivBinding.ivImage.borderColor = getBorderColor(borderSettings, color)
            ivBinding.ivImage.borderWidth = getBorderWidth(borderSettings, color)
            binding.llImagesSection.addView(ivBinding.root)
        }

        val tvBinding = ItemExerciseNameBinding.inflate(inflater, binding.llNamesSection, false)
        tvBinding.root.background = null

        val thExer = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        // Superset members get a numeric prefix: num 2 gives "2. " followed by the best name,
        // while num -1 gives the name alone.
        val name = "${if (num >= 1) "$num. " else ""}${thExer.getBestName()}"
        tvBinding.tvName.text = MyLib.getDotVal(wExercise.color, name)

        // Builds the strategy line from the one-rep max and the rule, joined by " • " when both
        // are present. With only one of them, it shows alone; with neither, the view is hidden.
        var mOneRepMax = ""
        if (wExercise.oneRepMaxKg != null) {
            mOneRepMax = "${
                getOneRepMaxSmart(
                    wExercise,
                    context.resources,
                    localeRepo.metricSystem
                )
            }"
        }
        if (wExercise.rule != null)
            mOneRepMax += (if (mOneRepMax == "") "" else " • ") + wExercise.rule
        if (mOneRepMax == "")
            tvBinding.tvStrategy.gone()
        else
            tvBinding.tvStrategy.text = mOneRepMax
        binding.llNamesSection.addView(tvBinding.root)
    }

    override fun onItemSelected() {
        // Called while the row is being dragged, so the gray tint temporarily replaces the
        // selection background.
        binding.root.setBackgroundColor(Color.GRAY)
    }

    override fun onItemClear() {
        // Color 0 is fully transparent. This clears the drag tint, not the selection color set in
        // bindView.
        binding.root.setBackgroundColor(0)
    }

    /**
     * Returns null in states where bindView hid the handle. The handle is visible only for the
     * planned, planned with sets, planned and used, and other states.
     */
    fun getDragView() = if (binding.ivDrag.visibility == View.VISIBLE) binding.ivDrag else null
}

private fun View.gone() {
    visibility = View.GONE
}

private fun View.show() {
    visibility = View.VISIBLE
}
