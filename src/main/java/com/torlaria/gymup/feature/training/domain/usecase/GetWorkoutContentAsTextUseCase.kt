/*
 * Renders one workout as plain text: a header block with an optional plan marker, the date, name,
 * landmark, comment and a stat line, followed by each root exercise numbered from 1 with its sets
 * indented by three spaces. A root exercise with children is a superset: its header carries the
 * superset title, and each child follows, labelled by MyLib.getCharForNumber of its 1-based
 * position, with its own sets. Set lines come from GetSetPlainInfoUseCase, the workout stat line
 * from GetWorkoutStatLineUseCase, and exercise stat lines from WExerciseRepo.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState

class GetWorkoutContentAsTextUseCase(
    private val resProvider: ResProvider,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val localeManager: LocaleManager,
    private val getSetPlainInfoUseCase: GetSetPlainInfoUseCase,
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase,
    private val entityResHelper: EntityResHelper,
) {

    /**
     * Returns the builder itself rather than a String, so a caller can keep appending to it, as
     * GetWorkoutsAsTextUseCase does with its separator.
     */
    operator fun invoke(workout: Workout): StringBuilder {
        val sb = StringBuilder()
        sb.append(getPlainInfo(workout, ""))

        var exerciseNum = 1
        val wExercises = wExerciseRepo.getWorkoutRootExercisesWithSort(workout)
        wExercises.forEach { wExercise ->
            sb.append("\n")
            // Only root exercises get a line break before their header; child headers follow the
            // previous lines directly.
            sb.append(getWExercisePlainInfo(wExercise, "", exerciseNum.toString()))
            // A plain exercise lists its own sets, and set numbering restarts at 1 for each
            // exercise.
            if (wExercise.hasChild.not()) {
                var setNum = 1
                setRepo.getSets(wExercise.id).forEach { set ->
                    sb.append(getSetPlainInfoUseCase(set, "   ", setNum))
                    setNum++
                }
            } else {
                // The child counter restarts at 1 for each superset, so the first child of every
                // superset is labelled with MyLib.getCharForNumber(1).
                var childExNum = 1
                wExerciseRepo.getChildWExercises(wExercise).forEach { childWExercise ->
                    sb.append(
                        getWExercisePlainInfo(
                            childWExercise,
                            "",
                            MyLib.getCharForNumber(childExNum)
                        )
                    )
                    var setNum = 1
                    setRepo.getSets(childWExercise.id).forEach { set ->
                        sb.append(getSetPlainInfoUseCase(set, "   ", setNum))
                        setNum++
                    }
                    childExNum++
                }
            }
            exerciseNum++
        }
        return sb
    }

    /**
     * The indent prefixes every line, and invoke passes an empty one. The plan title appears only
     * for the two planned states, so a workout in any other state starts with its date.
     */
    private fun getPlainInfo(workout: Workout, indent: String): String {
        val sb = StringBuilder()
        val state = workoutRepo.getWorkoutState(workout)
        if (state == WorkoutState.WORKOUT_PLANNED_NOT_USED || state == WorkoutState.WORKOUT_PLANNED_AND_USED) {
            sb.append(indent).append(
                resProvider.getStr(R.string.workout_plan_title)
            ).append("\n")
        }
        sb.append(indent).append(
            localeManager.toHumanDateTime(workout.startDateTime)
        ).append("\n")
        // A null name and an empty name are both skipped.
        if (workout.name?.isNotEmpty() == true) {
            sb.append(indent).append(workout.name).append("\n")
        }
        val landmark = workout.landmark
        // The landmark line needs both a day id and landmark text. Newlines in free text are
        // replaced by spaces so that each field takes exactly one line.
        if (workout.dayId != null && landmark != null) {
            sb.append(indent).append(landmark.replace("\n", " ")).append("\n")
        }

        if (workout.comment != null) {
            sb.append(indent).append(workout.comment!!.replace("\n", " ")).append("\n")
        }
        // Null stat parts are dropped before joining. exercisesSetsReps is never null, so the line
        // always holds at least that part, for example just "3 / 12 / 96" when no other stat
        // applies.
        sb.append(
            getWorkoutStatLineUseCase(workout).run {
                listOfNotNull(duration, tonnage, distance, exercisesSetsReps, avgHsaPercents)
                    .joinToString(" • ")
            }
        ).append("\n")
        return sb.toString()
    }

    /**
     * A superset parent gets the fixed superset title and no rule line, because the rule is shown
     * only for exercises without children. Rest durations are added only where isRoot() holds.
     */
    private fun getWExercisePlainInfo(wExercise: WExercise, indent: String, num: String): StringBuilder {
        val sb = StringBuilder()
        val title = if (wExercise.hasChild.not()) {
            thExerciseRepo.getThExercise(wExercise.thExerciseId)?.bestName
        } else {
            resProvider.getStr(R.string.exercise_superset_title)
        }
        sb.append(indent).append(num).append(". ").append(title).append("\n")
        if (wExercise.hasChild.not() && wExercise.rule != null) {
            sb.append(indent).append(wExercise.rule!!.replace("\n", " ")).append("\n")
        }
        if (wExercise.isRoot()) {
            entityResHelper.getAllRestDurationsStr(wExercise, false)?.let {
                sb.append(indent).append(it).append("\n")
            }
        }
        if (wExercise.comment != null) {
            sb.append(indent).append(wExercise.comment!!.replace("\n", " ")).append("\n")
        }
        // Unit codes for metric vs imperial systems
        val weightUnit = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
        // Both units follow the single metricSystem flag, so weight and distance in one stat line
        // never mix systems.
        val distanceUnit = if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM else UnitHelper.UNIT_DISTANCE_MI
        sb.append(wExerciseRepo.getWExerciseStatLine(wExercise, weightUnit, distanceUnit, false))
            .append("\n")
        return sb
    }
}
