/*
 * Renders one workout exercise as a list row: either a superset with numbered child exercises or a
 * single catalog exercise, followed by rest durations, a comment and a status line. bindView first
 * hides and clears every optional view, because recycled holders keep whatever the previous item
 * set. It then fills the image and name sections through addViews and picks dimming, drag handle
 * and status text from the state the use case computes. Repositories are queried synchronously
 * during binding. dragView exposes the handle only when binding left it visible, and the
 * touch-helper callbacks tint the row while it is dragged.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.ui.model.BorderSettings
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.databinding.ItemWexerciseBinding
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase

class WExerciseHolder(
    val binding: ItemWexerciseBinding,
    private val hideImages: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val localeManager: LocaleManager,
    private val thExerciseRepo: ThExerciseRepo,
    private val borderSettings: BorderSettings,
    private val getLastSetUseCase: GetLastSetUseCase,
    private val entityResHelper: EntityResHelper
) : RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {

    /**
     * Taken from the root view and used for string lookup, inflation and dp conversion.
     */
    private val context: Context = binding.root.context

    fun bindView(wExerciseItem: WExerciseItem, imageClickListener: (thExerciseId: Long) -> Unit) {
        binding.root.setBackgroundColorBySelected(wExerciseItem.selected)
        val wExercise = wExerciseItem.wExercise

        // Resetting is required because a reused holder keeps the previous item's visibility and
        // child views; without removeAllViews, image and name rows would pile up across binds.
        binding.tvSupersetHint.visibility = View.GONE
        binding.tvSetsType.visibility = View.GONE
        binding.tvSupersetStrategy.visibility = View.GONE
        binding.llImagesSection.removeAllViews()
        binding.llNamesSection.removeAllViews()

        if (wExercise.hasChild) {
            binding.tvSetsType.visibility = View.VISIBLE
            binding.tvSetsType.text = context.getString(R.string.title_supersets)
            val children = wExerciseRepo.getChildWExercises(wExercise)
            // order starts at 1 and is post-incremented per child, so after the loop it is child
            // count + 1. Zero children leaves 1, which shows the delete-empty-superset hint; one
            // child leaves 2, which suggests converting to a single exercise; two or more show no
            // hint.
            var order = 1
            for (childWExercise in children) {
                addViews(childWExercise, order++, imageClickListener)
            }
            when (order) {
                1 -> {
                    binding.tvSupersetHint.visibility = View.VISIBLE
                    binding.tvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg)
                }
                2 -> {
                    binding.tvSupersetHint.visibility = View.VISIBLE
                    binding.tvSupersetHint.setText(R.string.exercise_transformToSingle_msg)
                }
            }
        } else if (wExercise.thExerciseId != null) {
            // num -1 means no numeric prefix in the name and no negative image margin.
            addViews(wExercise, -1, imageClickListener)
        }

        binding.tvRest.visibility = View.GONE
        // The row is shown only when the helper returns a non-null string.
        val restStr = entityResHelper.getAllRestDurationsStr(wExercise, false)
        if (restStr != null) {
            binding.tvRest.visibility = View.VISIBLE
            binding.tvRest.text = restStr
        }

        binding.tvComment.visibility = View.GONE
        if (wExercise.comment != null) {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = wExercise.comment ?: ""
        }

        // These four views are reset so that each state branch below only switches on what it
        // needs.
        binding.llMainContainer.alpha = 1f
        binding.ivDrag.visibility = View.GONE
        binding.tvStat.visibility = View.GONE
        binding.chFromLastSet.visibility = View.GONE

        when (getWExerciseStateUseCase.invoke(wExercise)) {
            WExerciseState.WEXERCISE_PLANNED_WITH_SETS -> {
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.exercise_planned_msg)
                binding.llMainContainer.alpha = 0.5f
                binding.ivDrag.visibility = View.VISIBLE
            }
            WExerciseState.WEXERCISE_PLANNED_AND_USED, WExerciseState.WEXERCISE_PLANNED -> {
                binding.ivDrag.visibility = View.VISIBLE
            }
            WExerciseState.WEXERCISE_IN_PROCESS -> {
                // Relies on the in-process state implying a last set exists; a null result here
                // throws.
                val lastSet = getLastSetUseCase.invoke(wExercise)!!
                binding.chFromLastSet.visibility = View.VISIBLE
                // The wall-clock gap since the last set finished is shifted onto the
                // elapsedRealtime clock that the chronometer counts from. For example, a gap of
                // 90,000 ms sets base 90 s in the past, so the display starts at 1:30.
                val secondsFromLastSet = System.currentTimeMillis() - lastSet.finishDateTime
                binding.chFromLastSet.base = SystemClock.elapsedRealtime() - secondsFromLastSet
                binding.chFromLastSet.start()
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.exercise_inProcess_msg)
            }
            WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE -> {
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.exercise_inProcessOverdue_msg)
            }
            WExerciseState.WEXERCISE_FINISHED -> {
                // A finished exercise is dimmed only while its workout is still in process; in
                // other workout states it keeps full opacity.
                val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
                if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS) {
                    binding.llMainContainer.alpha = 0.5f
                }
                binding.tvStat.visibility = View.VISIBLE
                // Units follow the locale's metric flag: kg and km when it is set, lb and mi
                // otherwise.
                val weightUnits = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
                val distanceUnits = if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM else UnitHelper.UNIT_DISTANCE_MI
                binding.tvStat.text = wExerciseRepo.getWExerciseStatLine(wExercise, weightUnits, distanceUnits, true)
            }
            WExerciseState.WEXERCISE_OTHER -> {
                binding.ivDrag.visibility = View.VISIBLE
                val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
                // Unperformed exercises are dimmed and labelled only once the workout finished in
                // the past; otherwise only the drag handle shows.
                if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                    binding.llMainContainer.alpha = 0.5f
                    binding.tvStat.visibility = View.VISIBLE
                    binding.tvStat.setText(R.string.exercise_notPerformed_msg)
                }
            }
            WExerciseState.WEXERCISE_NOT_ATTACHED_TO_WORKOUT -> {
                // ничего не делаем
            }
        }
    }

    /**
     * Appends one thumbnail (unless hideImages) and one name row for the exercise to the two
     * parallel sections. num is the 1-based superset position, or -1 for a standalone exercise.
     */
    private fun addViews(
        wExercise: WExercise,
        num: Int,
        imageClickListener: (thExerciseId: Long) -> Unit
    ) {
        val inflater = LayoutInflater.from(context)
        if (!hideImages) {
            val imageBinding = ItemExerciseImageBinding.inflate(inflater, binding.llImagesSection, false)
            // Thumbnails after the first superset child get a -10 dp top margin so they overlap
            // the one above.
            if (num > 1) {
                val params = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                params.setMargins(0, MyLib.dpToPx(context, -10), 0, 0)
                imageBinding.root.layoutParams = params
            }
            // A click reports the catalog exercise id to the caller's listener.
            imageBinding.ivImage.setOnSafeClickListener { imageClickListener.invoke(wExercise.thExerciseId!!) }
            // The catalog exercise supplies the thumbnail and the colour that drives both border
            // colour and width.
            val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            imageBinding.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
            val exerciseColor = thExercise.color
            imageBinding.ivImage.setBorderColor(borderSettings.getBorderColor(exerciseColor))
            imageBinding.ivImage.setBorderWidth(borderSettings.getBorderWidth(exerciseColor))
            binding.llImagesSection.addView(imageBinding.root)
        }

        val nameBinding = ItemExerciseNameBinding.inflate(inflater, binding.llNamesSection, false)
        nameBinding.root.background = null

        val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        // For example, num 2 yields "2. " + bestName, while -1 yields the bare name.
        val prefix = if (num >= 1) "$num. " else ""
        val exerciseName = String.format("%s%s", prefix, thExercise.bestName)
        nameBinding.tvName.text = MyLib.getDotVal(wExercise.color, exerciseName)

        // Joins the one-rep-max text and the rule with " • " when both exist. If only one exists
        // it appears alone, and with neither the line is hidden.
        var strategyStr = ""
        if (wExercise.oneRepMaxKg != null) {
            strategyStr += entityResHelper.getOneRepMaxSmart(wExercise)
        }
        if (wExercise.rule != null) {
            strategyStr += (if (strategyStr == "") "" else " • ") + wExercise.rule
        }
        if (strategyStr == "") {
            // Only hiding is needed because the row was freshly inflated, so its default
            // visibility applies otherwise.
            nameBinding.tvStrategy.visibility = View.GONE
        } else {
            nameBinding.tvStrategy.text = strategyStr
        }
        binding.llNamesSection.addView(nameBinding.root)
    }

    /**
     * Gray marks the row while the touch helper holds it; onItemClear sets colour 0, which is
     * fully transparent.
     */
    override fun onItemSelected() { binding.root.setBackgroundColor(Color.GRAY) }
    override fun onItemClear() { binding.root.setBackgroundColor(0) }
    /**
     * Returns null whenever binding left the handle hidden, i.e. for in-process, overdue, finished
     * and unattached states.
     */
    val dragView: ImageView?
        get() = if (binding.ivDrag.visibility == View.VISIBLE) binding.ivDrag else null
}
