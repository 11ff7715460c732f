/*
 * Builds one JSON object holding every stored workout, each workout's root exercises and each
 * exercise's sets, using short keys. Workouts come from the workout repository, and for each one
 * the exercise and set repositories are queried in turn. Superset parents take their data from
 * their child exercises, and child sets that share a position are merged into one set object.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.shared.domain.getMeasureForIos
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.feature.training.domain.entity.getDistance
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Generate json for iOS.
 * Reads all workouts, their exercises and their sets and recreates the structure in json.
 * Superset children are merged into one exercise with numbered per-set keys (e.g. 'w2').
 */
class GetWorkoutsInJsonForIosUseCase (
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
) {
    /**
     * Returns an object whose only key, "trainings", holds one entry per workout in the order
     * getWorkouts returns them.
     */
    operator fun invoke(): JSONObject {
        val rootJson = JSONObject()
        val workoutsJson = JSONArray()
        workoutRepo.getWorkouts().forEach { workout ->
            val workoutJson = JSONObject().apply {
                put("i", workout.id)
                put("sdt", workout.startDateTime)
                workout.dayId?.let { put("di", it) }
                workout.landmark?.let { put("l", it) }
                workout.name?.let { put("n", it) }
                workout.finishDateTime?.let { put("fdt", it) }
                workout.comment?.let { put("c", it) }
                // Average effort is written only when positive, so a zero or negative average
                // leaves "hs" out.
                if (workout.avgEffortAuto() > 0f) {
                    put("hs", workout.avgEffortAuto())
                }
                // Tonnage is gated on tonnageKg being non-null but written through tonnageInUnit
                // in kilograms.
                if (workout.tonnageKg != null) {
                    put("to", workout.tonnageInUnit(UnitHelper.UNIT_WEIGHT_KG))
                }
            }
            val workoutExercisesJson = JSONArray()
            wExerciseRepo.getWorkoutRootExercises(workout.id).forEach { wExercise ->
                val wExerciseJson = JSONObject().apply {
                    put("i", wExercise.id)
                    // The three rest values are written through toInt, and each is omitted when
                    // null.
                    wExercise.restAfterWorking?.let { put("rt", it.toInt()) }
                    wExercise.restAfterWarming?.let { put("rtaw", it.toInt()) }
                    wExercise.restAfterExercise?.let { put("rtae", it.toInt()) }
                    wExercise.rule?.let { put("ru", it) }
                    wExercise.finishDateTime?.let { put("fdt", it) }
                    wExercise.effortAuto?.let { put("hs", it) }
                    wExercise.comment?.let { put("c", it) }
                }
                val setsJson = JSONArray()
                // An exercise without children takes its exercise id, measure and sets directly;
                // one with children is treated as a superset parent.
                if (!wExercise.hasChild) {
                    wExerciseJson.apply {
                        put("ei", wExercise.thExerciseId)
                        put("m", wExercise.getMeasureForIos())
                    }
                    setRepo.getSets(wExercise.id).forEach { set ->
                        val setJson = JSONObject().apply {
                            put("i", set.id)
                            put("fdt", set.finishDateTime)
                            set.comment?.let { put("c", it) }
                            // A value is written only when the exercise's measure flag is set and
                            // the value is non-null, so a set can lack any of "w", "d", "t" or
                            // "r".
                            if (wExercise.isMeasureWeight && set.weightKg != null) {
                                put("w", set.getFullWeight(UnitHelper.UNIT_WEIGHT_KG))
                            }
                            if (wExercise.isMeasureDistance && set.distanceM != null) {
                                put("d", set.getDistance(UnitHelper.UNIT_DISTANCE_M))
                            }
                            if (wExercise.isMeasureTime && set.timeMin != null) {
                                put("t", set.timeMin!!.toFloat())
                            }
                            if (wExercise.isMeasureReps && set.reps != null) {
                                put("r", set.getRepsSmart())
                            }
                            // Here effort is written only when it is at least 1, whereas superset
                            // sets below write any non-null effort.
                            if (set.effort != null && set.effort!! >= 1) {
                                put("hs", set.effort)
                            }
                        }
                        setsJson.put(setJson)
                    }
                } else {
                    // Superset parents always get measure 1 instead of a value from
                    // getMeasureForIos.
                    wExerciseJson.put("m", 1)
                    wExerciseRepo.getChildWExercises(wExercise).forEachIndexed { iChild, wChild ->
                        if (iChild == 0) {
                            wExerciseJson.put("ei", wChild.thExerciseId)
                        } else {
                            wExerciseJson.put("ei${iChild+1}", wChild.thExerciseId)
                        }
                        // Sets are aligned by index across children, so set 0 of every child lands
                        // in the same JSON object.
                        setRepo.getSets(wChild.id).forEachIndexed { iSet, set ->
                            if (setsJson.length() <= iSet) {
                                setsJson.put(JSONObject())
                            }
                            val setJson = setsJson.getJSONObject(iSet)
                            // Later children overwrite "i" and "c" in a shared object, so the last
                            // child that has a set at this index supplies the id, and the last one
                            // with a non-null comment supplies the comment.
                            setJson.put("i", set.id)
                            // Each merged set takes the parent exercise's finish time, not the
                            // set's own.
                            setJson.put("fdt", wExercise.finishDateTime)
                            set.comment?.let { setJson.put("c", it) }
                            // For iChild 1 the suffix is "2", so that child's weight is stored as
                            // "w2"; the first child uses bare keys.
                            val suffx = if (iChild == 0) "" else (iChild + 1).toString()
                            if (wChild.isMeasureWeight && set.weightKg != null) {
                                setJson.put("w$suffx", set.getFullWeight(UnitHelper.UNIT_WEIGHT_KG))
                            }
                            if (wChild.isMeasureDistance && set.distanceM != null) {
                                setJson.put("d$suffx", set.getDistance(UnitHelper.UNIT_DISTANCE_M))
                            }
                            if (wChild.isMeasureTime && set.timeMin != null) {
                                setJson.put("t$suffx", set.timeMin!!.toFloat())
                            }
                            if (wChild.isMeasureReps && set.reps != null) {
                                setJson.put("r$suffx", set.getRepsSmart())
                            }
                            if (set.effort != null) {
                                setJson.put("hs$suffx", set.effort)
                            }
                        }
                    }
                }
                // For a superset parent whose children have no sets, this array stays empty.
                wExerciseJson.put("sets", setsJson)
                workoutExercisesJson.put(wExerciseJson)
            }
            workoutJson.put("trainingExercises", workoutExercisesJson)
            workoutsJson.put(workoutJson)
        }
        rootJson.put("trainings", workoutsJson)
        return rootJson
    }
}
