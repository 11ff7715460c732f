/*
 * Computes personal records for one exercise type, either across all its finished workout entries
 * or within a single entry. Ten Record fields start at 0f with a localized title and a unit chosen
 * by the metric setting. The find methods raise these values in place and attach the workout entry
 * where each value was reached. existRecords then returns only those records whose value is above
 * zero. Neither find method resets the values, so results accumulate across calls on the same
 * instance. For that reason each search should use a fresh RecordsSet.
 */
package com.torlaria.gymup.feature.training.domain.entity

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase

import org.koin.java.KoinJavaComponent.inject

class RecordsSet(
    var thExercise: ThExercise
) {
    /**
     * Each dependency is resolved lazily from Koin's global context on first access, so
     * localeManager is first fetched by the unit-id initializers below.
     */
    private val resProvider: ResProvider by inject(ResProvider::class.java)
    private val wExerciseRepo: WExerciseRepo by inject(WExerciseRepo::class.java)
    private val setRepo: SetRepo by inject(SetRepo::class.java)
    private val localeManager: LocaleManager by inject(LocaleManager::class.java)
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase by inject(GetWExerciseStateUseCase::class.java)

    // unit ids: metric vs imperial
    private val weightUnitId: Int = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
    /**
     * In imperial mode, weight and tonnage share UNIT_WEIGHT_LB.
     */
    private val tonnageUnitId: Int = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_TON else UnitHelper.UNIT_WEIGHT_LB
    /**
     * Property initializers run top to bottom, so these unit ids must stay above the Record fields
     * that read them. Otherwise those fields would read 0 before initialization.
     */
    private val distanceUnitId: Int = if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM else UnitHelper.UNIT_DISTANCE_MI
    /**
     * Only findRecordsForAllTime increments this count. It counts every entry that passes the
     * finished and no-child filter, even one whose sets are all skipped.
     */
    var checkedWorkoutsAmount: Int = 0 // how many workouts were checked searching records

    /**
     * Every Record starts at value 0f, and that zero is what existRecords treats as "no record
     * yet".
     */
    var maxWeight: Record = Record(
        resProvider.getStr(R.string.record_maxWeight_title),
        null, 0f, resProvider.getUnit(weightUnitId), null
    )
    var max1RM: Record = Record(
        resProvider.getStr(R.string.record_max1RM_title),
        null, 0f, resProvider.getUnit(weightUnitId), null
    )
    /**
     * Tonnage records use tonnageUnitId, so in metric mode they are expressed in the ton unit
     * while weight records use kilograms.
     */
    var maxTonnageAllSets: Record = Record(
        resProvider.getStr(R.string.record_maxTonnage_title),
        null, 0f, resProvider.getUnit(tonnageUnitId), null
    )
    var maxTonnage1Set: Record = Record(
        resProvider.getStr(R.string.record_maxTonnagePerSet_title),
        null, 0f, resProvider.getUnit(tonnageUnitId), null
    )
    /**
     * Rep counts have no unit id, so their label comes from a plain string resource.
     */
    var maxReps1Set: Record = Record(
        resProvider.getStr(R.string.record_maxRepsAmountInSet_title),
        null, 0f, resProvider.getStr(R.string.msg_unitReps), null
    )
    var maxRepsAllSets: Record = Record(
        resProvider.getStr(R.string.record_maxRepsAmountAllSets_title),
        null, 0f, resProvider.getStr(R.string.msg_unitReps), null
    )
    var maxDistance1Set: Record = Record(
        resProvider.getStr(R.string.record_maxDistance1Set_title),
        null, 0f, resProvider.getUnit(distanceUnitId), null
    )
    var maxDistanceAllSets: Record = Record(
        resProvider.getStr(R.string.record_maxDistanceAllSets_title),
        null, 0f, resProvider.getUnit(distanceUnitId), null
    )
    var maxTime1Set: Record = Record(
        resProvider.getStr(R.string.record_maxTime1Set_title),
        null, 0f, resProvider.getStr(R.string.unit_min_msg), null
    )
    var maxTimeAllSets: Record = Record(
        resProvider.getStr(R.string.record_maxTimeAllSets_title),
        null, 0f, resProvider.getStr(R.string.unit_min_msg), null
    )

    /**
     * Builds a new list on each access, in the fixed declaration order. A record whose value stays
     * at 0 or below is never included.
     */
    val existRecords: List<Record> get() {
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
     * Loads every workout entry of thExercise and keeps only those without children that
     * GetWExerciseStateUseCase reports as finished. Per-set maxima are compared set by set, while
     * per-entry totals are compared only after an entry's sets are summed. The strict > comparison
     * means that on a tie the entry found first keeps the record.
     */
    fun findRecordsForAllTime() {
        for (wExercise in wExerciseRepo.getAllWExercises(thExercise)) {
            if (!wExercise.hasChild
                && getWExerciseStateUseCase(wExercise) == WExerciseState.WEXERCISE_FINISHED
            ) {
                checkedWorkoutsAmount++
                var tonnage = 0f
                var reps = 0f
                var distance = 0f
                var time = 0f
                for (set in setRepo.getSets(wExercise.id)) {
                    val weight = set.getFullWeight(weightUnitId)
                    val repsInt = set.getRepsSmart()
                    val theMax1RM = set.get1RM(weightUnitId)
                    // A set whose getRepsSmart returns 0 is skipped entirely, so its weight,
                    // distance and time count toward nothing.
                    if (repsInt == 0f) continue  // no reps

                    // weight, 1RM
                    if (weight > maxWeight.value) {
                        maxWeight.value = weight
                        maxWeight.wExercise = wExercise
                    }
                    if (theMax1RM > max1RM.value) {
                        max1RM.value = theMax1RM
                        max1RM.wExercise = wExercise
                    }

                    // tonnage
                    val setTonnage = set.getTonnage(tonnageUnitId)
                    // Only positive set tonnage is added to the entry total and compared against
                    // the per-set maximum.
                    if (setTonnage > 0f) {
                        tonnage += set.getTonnage(tonnageUnitId)
                        if (setTonnage > maxTonnage1Set.value) {
                            maxTonnage1Set.value = setTonnage
                            maxTonnage1Set.wExercise = wExercise
                        }
                    }

                    // reps
                    if (repsInt > 0f) {
                        reps += repsInt
                        if (repsInt > maxReps1Set.value) {
                            maxReps1Set.value = repsInt
                            maxReps1Set.wExercise = wExercise
                        }
                    }

                    // distance
                    val setDistance = set.getDistance(distanceUnitId)
                    if (setDistance > 0f) {
                        distance += setDistance
                        if (setDistance > maxDistance1Set.value) {
                            maxDistance1Set.value = setDistance
                            maxDistance1Set.wExercise = wExercise
                        }
                    }

                    // time
                    set.timeMin?.let { setTime ->
                        if (setTime > 0f) {
                            time += setTime
                            if (setTime > maxTime1Set.value) {
                                maxTime1Set.value = setTime
                                maxTime1Set.wExercise = wExercise
                            }
                        }
                    }
                }
                // tonnage
                if (tonnage > maxTonnageAllSets.value) {
                    maxTonnageAllSets.value = tonnage
                    maxTonnageAllSets.wExercise = wExercise
                }
                // reps
                if (reps > 0f && reps > maxRepsAllSets.value) {
                    maxRepsAllSets.value = reps
                    maxRepsAllSets.wExercise = wExercise
                }
                // distance
                if (distance > 0f && distance > maxDistanceAllSets.value) {
                    maxDistanceAllSets.value = distance
                    maxDistanceAllSets.wExercise = wExercise
                }
                // time
                if (time > 0f && time > maxTimeAllSets.value) {
                    maxTimeAllSets.value = time
                    maxTimeAllSets.wExercise = wExercise
                }
            }
        }
    }

    /**
     * Points every record at the given entry before any set is read, even records that end up at
     * 0. It does not check the finished state or hasChild and does not change
     * checkedWorkoutsAmount. Its "AllSets" totals are added onto the current values rather than
     * replacing them.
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

        for (set in setRepo.getSets(wExercise.id)) {
            val repsInt = set.getRepsSmart()
            if (repsInt == 0f) continue  // no reps

            // reps
            if (repsInt > 0) {
                // For example, sets of 10, 8 and 6 reps leave maxRepsAllSets at 24 and maxReps1Set
                // at 10, assuming both started at 0.
                maxRepsAllSets.value += repsInt
                if (repsInt > maxReps1Set.value) maxReps1Set.value = repsInt
            }

            // weight
            val weight = set.getFullWeight(weightUnitId)
            val the1RM = set.get1RM(weightUnitId)
            val setTonnage = set.getTonnage(tonnageUnitId)
            if (weight > maxWeight.value) maxWeight.value = weight
            if (the1RM > max1RM.value) max1RM.value = the1RM
            // Unlike findRecordsForAllTime, this adds setTonnage to the total without first
            // checking that it is positive.
            maxTonnageAllSets.value += setTonnage
            if (setTonnage > maxTonnage1Set.value) maxTonnage1Set.value = setTonnage

            // distance
            val setDistance = set.getDistance(distanceUnitId)
            if (setDistance > 0f) {
                maxDistanceAllSets.value += setDistance
                if (setDistance > maxDistance1Set.value) maxDistance1Set.value = setDistance
            }

            // time
            set.timeMin?.let { setTime ->
                if (setTime > 0f) {
                    maxTimeAllSets.value += setTime
                    if (setTime > maxTime1Set.value) maxTime1Set.value = setTime
                }
            }
        }
    }
}
