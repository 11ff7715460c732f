/*
 * Converts a stored Workout into the nested WorkoutAI structure that is sent for analysis. invoke
 * copies the workout-level fields and calls getElements, which reads the root exercises in their
 * sort order. It wraps each root either as a single exercise or as a superset whose child
 * exercises are read separately. Each exercise then loads its sets from SetRepo, so the whole tree
 * is built from blocking repository reads: one set query per exercise and one child query per
 * superset.
 */
package com.torlaria.gymup.feature.ai.domain

import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

class GetWorkoutAiUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val setRepo: SetRepo,
    private val entityResHelper: EntityResHelper
) {
    operator fun invoke(workout: Workout): WorkoutAI {
        return WorkoutAI(
            startDateTime = workout.startDateTime,
            finishDateTime = workout.finishDateTime,
            name = workout.name,
            programDay = workout.landmark,
            comment = workout.comment,
            avgPulse = workout.avgPulse,
            calories = workout.calories,
            wElements = getElements(workout)
        )
    }

    /**
     * hasChild picks the element type, and exactly one of wExercise and wSuperset is filled,
     * matching the "single" or "superset" type string.
     */
    private fun getElements(workout: Workout): List<WorkoutAI.WElement> {
        return wExerciseRepo.getWorkoutRootExercisesWithSort(workout).map { rootWExercise ->
            if (!rootWExercise.hasChild) {
                WorkoutAI.WElement(
                    type = "single",
                    wExercise = getWExercise(rootWExercise),
                    wSuperset = null
                )
            } else {
                WorkoutAI.WElement(
                    type = "superset",
                    wExercise = null,
                    wSuperset = getWSuperset(rootWExercise)
                )
            }
        }
    }

    /**
     * The superset's rest values come from the root row itself, while each child's own rest values
     * stay on its WExercise.
     */
    private fun getWSuperset(wExercise: WExercise): WorkoutAI.WSuperset {
        return WorkoutAI.WSuperset(
            restAfterWarming = wExercise.restAfterWarming,
            restAfterWorking = wExercise.restAfterWorking,
            restAfterExercise = wExercise.restAfterExercise,
            wExercises = getSupersetExercises(wExercise)
        )
    }

    /**
     * Only one level below the root is read, because getWExercise does not look for further
     * children.
     */
    private fun getSupersetExercises(wExercise: WExercise): List<WorkoutAI.WExercise> {
        return wExerciseRepo.getChildWExercises(wExercise).map { getWExercise(it) }
    }

    /**
     * When the theory exercise lookup returns null, the name becomes an empty string instead of
     * failing.
     */
    private fun getWExercise(wExercise: WExercise): WorkoutAI.WExercise {
        return WorkoutAI.WExercise(
            thExerciseName = thExerciseRepo.getThExercise(wExercise.thExerciseId)?.bestName ?: "",
            rule = wExercise.rule,
            restAfterWarming = wExercise.restAfterWarming,
            restAfterWorking = wExercise.restAfterWorking,
            restAfterExercise = wExercise.restAfterExercise,
            comment = wExercise.comment,
            finishDateTime = wExercise.finishDateTime,
            wSets = getSets(wExercise)
        )
    }

    /**
     * Each measure is filled only when the exercise is set to track it and is null otherwise. For
     * example, a reps-only exercise sends reps but null weight, distance and time. Weight is
     * requested in kilograms, and an effort id is replaced by its description text.
     */
    private fun getSets(wExercise: WExercise): List<WorkoutAI.WSet> {
        return setRepo.getSets(wExercise.id).map { set ->
            WorkoutAI.WSet(
                weightKg = if (wExercise.isMeasureWeight) set.getFullWeight(UnitHelper.UNIT_WEIGHT_KG) else null,
                distanceM = if (wExercise.isMeasureDistance) set.distanceM else null,
                timeMin = if (wExercise.isMeasureTime) set.timeMin else null,
                reps = if (wExercise.isMeasureReps) set.reps else null,
                effort = set.effort?.let { entityResHelper.getHardSenseDescrById(it) },
                finishDateTime = set.finishDateTime,
                comment = set.comment
            )
        }
    }
}
