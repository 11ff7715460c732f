/*
 * Finds personal-best records for one ThExercise: heaviest weight, best 1RM, tonnage, reps,
 * distance and time, each for a single set and summed over one workout exercise. The constructor
 * creates ten Record objects, each with a localized title, a unit label and a value of 0f.
 * findRecordsForAllTime scans every finished workout exercise of the ThExercise.
 * findRecordsForWExercise totals a single WExercise. Both methods only raise or add to the current
 * values, and nothing resets them, so results build up across calls on one instance.
 * getExistRecords then returns only the records that got a positive value.
 */
package com.torlaria.gymup.training.domain.entity

import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import org.koin.java.KoinJavaComponent.inject

class RecordsSet(var thExercise: ThExercise) {

    /**
     * These are lazy Koin lookups, resolved the first time the properties read them. The first
     * such read is during construction, through the unit fields and the init block.
     */
    private val resRepo: ResRepo by inject(ResRepo::class.java)
    private val workoutRepo: WorkoutRepo by inject(WorkoutRepo::class.java)
    private val localeRepo: LocaleRepo by inject(LocaleRepo::class.java)

    /**
     * The unit code depends on localeRepo.metricSystem. The same code sets the label in init and
     * converts each set's values later, so a record's number and its label use the same unit.
     */
    private val weightUnit: Int = if (localeRepo.metricSystem) 1 else 3
    private val tonnageUnit: Int = if (localeRepo.metricSystem) 2 else 3
    private val distanceUnit: Int = if (localeRepo.metricSystem) 13 else 15

    /**
     * Only findRecordsForAllTime raises this count, by one for each childless, finished WExercise
     * it examines, whether or not that exercise has any counted sets.
     */
    var checkedWorkoutsAmount: Int = 0
    /**
     * Each record starts at 0f with a null wExercise. A find method fills in the value, and sets
     * wExercise to the WExercise the value came from.
     */
    var maxWeight: Record
    var max1RM: Record
    var maxTonnageAllSets: Record
    var maxTonnage1Set: Record
    var maxReps1Set: Record
    var maxRepsAllSets: Record
    var maxDistance1Set: Record
    var maxDistanceAllSets: Record
    var maxTime1Set: Record
    var maxTimeAllSets: Record

    /**
     * Titles and units are read from resources once, at construction. The reps and time records
     * use fixed strings (msg_unitReps and unit_min_msg) instead of a UnitHelper unit code.
     */
    init {
        val maxWeightTitle = resRepo.res.getString(R.string.record_maxWeight_title)
        maxWeight = Record(
            maxWeightTitle, null, 0f,
            UnitHelper.getUnit(resRepo.res, weightUnit), null
        )

        val max1RMTitle = resRepo.res.getString(R.string.record_max1RM_title)
        max1RM = Record(
            max1RMTitle, null, 0f,
            UnitHelper.getUnit(resRepo.res, weightUnit), null
        )
        val maxTonnageTitle = resRepo.res.getString(R.string.record_maxTonnage_title)
        maxTonnageAllSets = Record(
            maxTonnageTitle, null, 0f,
            UnitHelper.getUnit(resRepo.res, tonnageUnit), null
        )

        val maxTonnage1SetTitle = resRepo.res.getString(R.string.record_maxTonnagePerSet_title)
        maxTonnage1Set = Record(
            maxTonnage1SetTitle, null, 0f,
            UnitHelper.getUnit(resRepo.res, tonnageUnit), null
        )
        val maxReps1SetTitle = resRepo.res.getString(R.string.record_maxRepsAmountInSet_title)
        maxReps1Set = Record(
            maxReps1SetTitle, null, 0f,
            resRepo.res.getString(R.string.msg_unitReps), null
        )
        val maxRepsAllSetsTitle = resRepo.res.getString(R.string.record_maxRepsAmountAllSets_title)
        maxRepsAllSets = Record(
            maxRepsAllSetsTitle, null, 0f,
            resRepo.res.getString(R.string.msg_unitReps), null
        )
        val maxDistance1SetTitle = resRepo.res.getString(R.string.record_maxDistance1Set_title)
        maxDistance1Set = Record(
            maxDistance1SetTitle, null, 0f,
            UnitHelper.getUnit(resRepo.res, distanceUnit), null
        )
        val maxDistanceAllSetsTitle =
            resRepo.res.getString(R.string.record_maxDistanceAllSets_title)
        maxDistanceAllSets = Record(
            maxDistanceAllSetsTitle, null, 0f,
            UnitHelper.getUnit(resRepo.res, distanceUnit), null
        )
        val maxTime1SetTitle = resRepo.res.getString(R.string.record_maxTime1Set_title)
        maxTime1Set = Record(
            maxTime1SetTitle, null, 0f,
            resRepo.res.getString(R.string.unit_min_msg), null
        )
        val maxTimeAllSetsTitle =
            resRepo.res.getString(R.string.record_maxTimeAllSets_title)
        maxTimeAllSets = Record(
            maxTimeAllSetsTitle, null, 0f,
            resRepo.res.getString(R.string.unit_min_msg), null
        )
    }


    /** List of existed records. */
    fun getExistRecords(): List<Record> {
        // A value of exactly 0f means nothing was found, since every record starts at 0f. The list
        // always keeps the field order shown below, not an order by value.
        val list = ArrayList<Record>()
        if (maxWeight.value > 0f) list.add(maxWeight)
        if (max1RM.value > 0f) list.add(max1RM)
        if (maxTonnageAllSets.value > 0f) list.add(maxTonnageAllSets)
        if (maxTonnage1Set.value > 0f) list.add(maxTonnage1Set)
        if (maxReps1Set.value > 0f) list.add(maxReps1Set)
        if (maxRepsAllSets.value > 0f) list.add(maxRepsAllSets)
        if (maxDistance1Set.value > 0f) list.add(maxDistance1Set)
        if (maxDistanceAllSets.value > 0f) list.add(maxDistanceAllSets)
        if (maxTime1Set.value > 0f) list.add(maxTime1Set)
        if (maxTimeAllSets.value > 0f) list.add(maxTimeAllSets)

        return list
    }

    /**
     * Single-set maxima are compared against the running best across all exercises. The
     * per-exercise sums are compared only after each exercise's set loop ends. All comparisons are
     * strict, so on a tie the earlier wExercise keeps the record.
     */
    fun findRecordsForAllTime() {
        for (wExercise in workoutRepo.getAllWExercises(thExercise)) {
            // Exercises with hasChild set, or not in the WEXERCISE_FINISHED state, are passed over
            // completely and are not counted in checkedWorkoutsAmount.
            if (!wExercise.hasChild &&
                workoutRepo.getWExerciseState(wExercise) ==
                WExerciseState.WEXERCISE_FINISHED
            ) {
                checkedWorkoutsAmount++

                var tonnageSum = 0f
                var repsSum = 0f
                var distanceSum = 0f
                var timeSum = 0f
                for (set in workoutRepo.getSets(wExercise.id)) {
                    val weight = set.getFullWeight(weightUnit)
                    val reps = set.repsSmart
                    val _1RM = set.get1RM(weightUnit)
                    // A set with zero repsSmart adds nothing to any record. For example, a set
                    // with 0 reps and distance 5 changes neither distance record.
                    if (reps == 0f) continue

                    if (weight > maxWeight.value) {
                        maxWeight.value = weight
                        maxWeight.wExercise = wExercise
                    }
                    if (_1RM > max1RM.value) {
                        max1RM.value = _1RM
                        max1RM.wExercise = wExercise
                    }

                    val tonnage = set.getTonnage(tonnageUnit)
                    // Only positive tonnage is added to the sum and compared against the
                    // single-set best.
                    if (tonnage > 0f) {
                        tonnageSum += set.getTonnage(tonnageUnit)
                        if (tonnage > maxTonnage1Set.value) {
                            maxTonnage1Set.value = tonnage
                            maxTonnage1Set.wExercise = wExercise
                        }
                    }
                    if (reps > 0f) {
                        repsSum += reps
                        if (reps > maxReps1Set.value) {
                            maxReps1Set.value = reps
                            maxReps1Set.wExercise = wExercise
                        }
                    }
                    val distance = set.getDistance(distanceUnit)
                    if (distance > 0f) {
                        distanceSum += distance
                        if (distance > maxDistance1Set.value) {
                            maxDistance1Set.value = distance
                            maxDistance1Set.wExercise = wExercise
                        }
                    }
                    val timeMin = set.timeMin
                    // timeMin is nullable, so a set with no time, or a non-positive time, is left
                    // out of both time records.
                    if (timeMin != null && timeMin > 0) {
                        timeSum += timeMin
                        if (timeMin > maxTime1Set.value) {
                            maxTime1Set.value = timeMin
                            maxTime1Set.wExercise = wExercise
                        }
                    }
                }

                // For example, two sets with tonnage 100 and 150 give a sum of 250. That replaces
                // a previous best of 200 and moves maxTonnageAllSets.wExercise to this exercise.
                if (tonnageSum > maxTonnageAllSets.value) {
                    maxTonnageAllSets.value = tonnageSum
                    maxTonnageAllSets.wExercise = wExercise
                }
                if (repsSum > 0 && repsSum > maxRepsAllSets.value) {
                    maxRepsAllSets.value = repsSum
                    maxRepsAllSets.wExercise = wExercise
                }
                if (distanceSum > 0 && distanceSum > maxDistanceAllSets.value) {
                    maxDistanceAllSets.value = distanceSum
                    maxDistanceAllSets.wExercise = wExercise
                }
                if (timeSum > 0 && timeSum > maxTimeAllSets.value) {
                    maxTimeAllSets.value = timeSum
                    maxTimeAllSets.wExercise = wExercise
                }
            }
        }
    }

    /**
     * Every record is pointed at the given wExercise up front, even ones that stay at 0f. This
     * method does not check hasChild or the finished state, and does not change
     * checkedWorkoutsAmount. Sums are added with += onto the current values, so a second call adds
     * the same totals again.
     */
    fun findRecordsForWExercise(wExercise: WExercise) {
        maxWeight.wExercise = wExercise
        max1RM.wExercise = wExercise
        maxTonnageAllSets.wExercise = wExercise
        maxTonnage1Set.wExercise = wExercise
        maxReps1Set.wExercise = wExercise
        maxRepsAllSets.wExercise = wExercise
        maxDistance1Set.wExercise = wExercise
        maxDistanceAllSets.wExercise = wExercise
        maxTime1Set.wExercise = wExercise
        maxTimeAllSets.wExercise = wExercise

        for (set in workoutRepo.getSets(wExercise.id)) {
            val reps = set.repsSmart
            // As in findRecordsForAllTime, zero-rep sets are skipped. A negative reps value passes
            // this check but misses the reps branch, and still reaches the weight, tonnage,
            // distance and time steps.
            if (reps == 0f) continue

            if (reps > 0f) {
                maxRepsAllSets.value += reps
                if (reps > maxReps1Set.value) {
                    maxReps1Set.value = reps
                }
            }

            val weight = set.getFullWeight(weightUnit)
            val _1RM = set.get1RM(weightUnit)
            val tonnage = set.getTonnage(tonnageUnit)

            if (weight > maxWeight.value) {
                maxWeight.value = weight
            }
            if (_1RM > max1RM.value) {
                max1RM.value = _1RM
            }
            // Unlike distance and time, tonnage is added with no positive check. For example, sets
            // with tonnage 500 and 400 give maxTonnageAllSets 900 and maxTonnage1Set 500 on a
            // fresh instance.
            maxTonnageAllSets.value += tonnage
            if (tonnage > maxTonnage1Set.value) {
                maxTonnage1Set.value = tonnage
            }

            val distance = set.getDistance(distanceUnit)
            // Distance counts only when positive. With distances 2 and 3, maxDistanceAllSets
            // becomes 5 and maxDistance1Set becomes 3, starting from 0f.
            if (distance > 0f) {
                maxDistanceAllSets.value += distance
                if (distance > maxDistance1Set.value) {
                    maxDistance1Set.value = distance
                }
            }

            val timeMin = set.timeMin
            if (timeMin != null && timeMin > 0) {
                maxTimeAllSets.value += timeMin
                if (timeMin > maxTime1Set.value) {
                    maxTime1Set.value = timeMin
                }
            }
        }
    }
}
