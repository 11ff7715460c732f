/*
 * Computes personal records for one exercise: weight, 1RM, tonnage, reps, distance and time, each
 * as the best single set or the best total within one workout exercise. The constructor creates
 * ten zero-valued Record objects with localized titles and unit labels. One of the two find
 * methods then raises their values, and getExistRecords returns those that ended above zero. Both
 * find methods only raise or add to the current values, so each search needs a fresh instance.
 */
package com.torlaria.gymup.training.model;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.LocaleManager;
import com.torlaria.gymup.exercise.model.ThExercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Class stores records for exercise for all workouts (excluding notFinished workout).
 */
public class RecordsSet {
    public ThExercise thExercise;
    private final int mWeightUnit;  // kg or lb
    private final int mTonnageUnit; // tons or lb
    private final int mDistanceUnit; // km or Miles
    private final GymupApp mApp;
    public Record maxWeight;
    public Record max1RM;
    public Record maxTonnageAllSets;
    public Record maxTonnage1Set;
    public Record maxReps1Set;
    public Record maxRepsAllSets;
    public Record maxDistance1Set;
    public Record maxDistanceAllSets;
    public Record maxTime1Set;
    public Record maxTimeAllSets;
    /**
     * Counts the workout exercises that findRecordsForAllTime actually examined: the finished ones
     * without child exercises.
     */
    public int checkedWorkoutsAmount = 0;

    public RecordsSet(ThExercise thExercise) {
        mApp = GymupApp.get();
        // The unit codes are chosen once from the locale's metric setting. They are used both for
        // the Record unit labels and for converting every set value, so the labels and the numbers
        // agree.
        mWeightUnit = LocaleManager.getInstance().isMetricSystem()
                ? 1 : 3;
        mTonnageUnit = LocaleManager.getInstance().isMetricSystem()
                ? 2 : 3;
        mDistanceUnit = LocaleManager.getInstance().isMetricSystem()
                ? 13 : 15;

        this.thExercise = thExercise;
        checkedWorkoutsAmount = 0;
        // Each record starts with value 0, a localized title and unit label, and no workout
        // exercise. The find methods fill in value and wExercise.
        maxWeight = new Record(
                mApp.getString(R.string.record_maxWeight_title),
                null,
                0,
                UnitHelper.getUnit(mApp, mWeightUnit),
                null);
        max1RM = new Record(
                mApp.getString(R.string.record_max1RM_title),
                null,
                0,
                UnitHelper.getUnit(mApp, mWeightUnit),
                null);
        maxTonnageAllSets = new Record(
                mApp.getString(R.string.record_maxTonnage_title),
                null,
                0,
                UnitHelper.getUnit(mApp, mTonnageUnit),
                null);
        maxTonnage1Set = new Record(
                mApp.getString(R.string.record_maxTonnagePerSet_title),
                null,
                0,
                UnitHelper.getUnit(mApp, mTonnageUnit),
                null);
        maxReps1Set = new Record(
                mApp.getString(R.string.record_maxRepsAmountInSet_title),
                null,
                0,
                mApp.getString(R.string.msg_unitReps),
                null);
        maxRepsAllSets = new Record(
                mApp.getString(R.string.record_maxRepsAmountAllSets_title),
                null,
                0,
                mApp.getString(R.string.msg_unitReps),
                null);
        maxDistance1Set = new Record(
                mApp.getString(R.string.record_maxDistance1Set_title),
                null,
                0,
                UnitHelper.getUnit(mApp, mDistanceUnit),
                null);
        maxDistanceAllSets = new Record(
                mApp.getString(R.string.record_maxDistanceAllSets_title),
                null,
                0,
                UnitHelper.getUnit(mApp, mDistanceUnit),
                null);
        maxTime1Set = new Record(
                mApp.getString(R.string.record_maxTime1Set_title),
                null,
                0,
                mApp.getString(R.string.unit_min_msg),
                null);
        maxTimeAllSets = new Record(
                mApp.getString(R.string.record_maxTimeAllSets_title),
                null,
                0,
                mApp.getString(R.string.unit_min_msg),
                null);
    }

    /**
     * Keeps a fixed order and leaves out any record still at 0, that is, one that no counted set
     * improved.
     */
    public List<Record> getExistRecords() {
        List<Record> list = new ArrayList<>();
        if (maxWeight.value > 0) list.add(maxWeight);
        if (max1RM.value > 0) list.add(max1RM);
        if (maxTonnageAllSets.value > 0) list.add(maxTonnageAllSets);
        if (maxTonnage1Set.value > 0) list.add(maxTonnage1Set);
        if (maxReps1Set.value > 0) list.add(maxReps1Set);
        if (maxRepsAllSets.value > 0) list.add(maxRepsAllSets);
        if (maxDistance1Set.value > 0) list.add(maxDistance1Set);
        if (maxDistanceAllSets.value > 0) list.add(maxDistanceAllSets);
        if (maxTime1Set.value > 0) list.add(maxTime1Set);
        if (maxTimeAllSets.value > 0) list.add(maxTimeAllSets);
        return list;
    }

    /**
     * Gets records among all finished workout exercises of thExercise. Exercises which have
     * children exercises are skipped.
     */
    public void findRecordsForAllTime() {
        List<WExercise> allWExercisesFromWorkouts = WorkoutManager
                .INSTANCE.getAllWExercises(thExercise);
        // WorkoutManager supplies every workout exercise of thExercise. Those with child exercises
        // or not in the finished state are skipped, and the rest are counted in
        // checkedWorkoutsAmount before their sets are scanned.
        for (WExercise iterationWExercise : allWExercisesFromWorkouts) {
            long iterationMillisecStartTime = -1;

            if (iterationWExercise.hasChild) {
                // don't check exercise which has children exercises
                continue;
            }
            if (iterationWExercise.getState() != WExercise.WExerciseState.WEXERCISE_FINISHED) {
                continue;
            }
            iterationMillisecStartTime = iterationWExercise.getOwner().startDateTime;
            checkedWorkoutsAmount++;

            // These per-exercise totals are reset for each workout exercise and compared with the
            // all-sets records once its sets have been scanned.
            float iterationMaxTonnage = 0;
            float iterationMaxReps = 0;
            float iterationMaxDistance = 0;
            float iterationMaxTime = 0;
            for (Set iterationSet : iterationWExercise.getSets()) {
                // Weight and 1RM are read in mWeightUnit, tonnage in mTonnageUnit and distance in
                // mDistanceUnit, so every compared value is in the unit shown on its record.
                float iterationWeight = iterationSet.getFullWeight(mWeightUnit);
                float iterationReps = iterationSet.getReps();
                float iteration1RM = iterationSet.get1RM(mWeightUnit);

                // Sets with zero reps are left out of every record, including weight and 1RM.
                if (iterationReps == 0) {
                    // probably incomplete set is found => exclude it
                    continue;
                }
                // Comparisons are strict, so on a tie the record keeps the workout exercise found
                // first in list order.
                if (iterationWeight > maxWeight.value) {
                    maxWeight.value = iterationWeight;
                    maxWeight.wExercise = iterationWExercise;
                }
                if (iteration1RM > max1RM.value) {
                    max1RM.value = iteration1RM;
                    max1RM.wExercise = iterationWExercise;
                }

                float iterationTonnage1Set = iterationSet.getTonnage(mTonnageUnit);
                if (iterationTonnage1Set > 0) {
                    iterationMaxTonnage =
                            iterationMaxTonnage + iterationSet.getTonnage(mTonnageUnit);
                    if (iterationTonnage1Set > maxTonnage1Set.value) {
                        maxTonnage1Set.value = iterationTonnage1Set;
                        maxTonnage1Set.wExercise = iterationWExercise;
                    }
                }

                // group of reps
                if (iterationReps > 0) {
                    // With sets of 10, 8 and 0 reps, the third is skipped above, maxReps1Set can
                    // become 10, and the total for this exercise reaches 18.
                    iterationMaxReps = iterationMaxReps + iterationReps;
                    if (iterationReps > maxReps1Set.value) {
                        maxReps1Set.value = iterationReps;
                        maxReps1Set.wExercise = iterationWExercise;
                    }
                }

                // group of distance
                float iterationDistance1Set = iterationSet.getDistance(mDistanceUnit);
                if (iterationDistance1Set > 0) {
                    iterationMaxDistance = iterationMaxDistance + iterationDistance1Set;
                    if (iterationDistance1Set > maxDistance1Set.value) {
                        maxDistance1Set.value = iterationDistance1Set;
                        maxDistance1Set.wExercise = iterationWExercise;
                    }
                }

                // group of exercise time
                float iterationTime1Set = iterationSet.getTime();
                if (iterationTime1Set > 0) {
                    iterationMaxTime = iterationMaxTime + iterationTime1Set;
                    if (iterationTime1Set > maxTime1Set.value) {
                        maxTime1Set.value = iterationTime1Set;
                        maxTime1Set.wExercise = iterationWExercise;
                    }
                }
            } // for (Set iterationSet : sets)

            // check records for all sets
            if (iterationMaxTonnage > maxTonnageAllSets.value) {
                maxTonnageAllSets.value = iterationMaxTonnage;
                maxTonnageAllSets.wExercise = iterationWExercise;
            }
            if (iterationMaxReps > 0
                    && iterationMaxReps > maxRepsAllSets.value) {
                maxRepsAllSets.value = iterationMaxReps;
                maxRepsAllSets.wExercise = iterationWExercise;
            }
            if (iterationMaxDistance > 0
                    && iterationMaxDistance > maxDistanceAllSets.value) {
                maxDistanceAllSets.value = iterationMaxDistance;
                maxDistanceAllSets.wExercise = iterationWExercise;
            }
            if (iterationMaxTime > 0
                    && iterationMaxTime > maxTimeAllSets.value) {
                maxTimeAllSets.value = iterationMaxTime;
                maxTimeAllSets.wExercise = iterationWExercise;
            }
        }
    }

    /**
     * Gets records for the given wExercise. If some record not found, will be set as 0.
     */
    public void findRecordsForWExercise(WExercise wExercise) {
        // Every record points at the given exercise up front, because here all values come from
        // its own sets.
        maxWeight.wExercise = wExercise;
        max1RM.wExercise = wExercise;
        maxTonnageAllSets.wExercise = wExercise;
        maxTonnage1Set.wExercise = wExercise;
        maxReps1Set.wExercise = wExercise;
        maxRepsAllSets.wExercise = wExercise;
        maxDistance1Set.wExercise = wExercise;
        maxDistanceAllSets.wExercise = wExercise;
        maxTime1Set.wExercise = wExercise;
        maxTimeAllSets.wExercise = wExercise;

        // Single-set records keep the maximum, while the AllSets records accumulate sums. Unlike
        // findRecordsForAllTime, nothing is compared between exercises, and the sums start from
        // the records' current values. Calling this twice, or after the all-time search, therefore
        // adds to the earlier totals.
        for (Set set : wExercise.getSets()) {
            float weight = set.getFullWeight(mWeightUnit);
            float reps = set.getReps();
            float one_rm = set.get1RM(mWeightUnit);
            float ton1Set = set.getTonnage(mTonnageUnit);

            // Zero-rep sets are dropped. For the rest, every set's tonnage is added to the total,
            // while distance and time are added only when positive.
            if (reps == 0) {
                // probably incomplete set is found => exclude it
                continue;
            }
            if (reps > 0) {
                maxRepsAllSets.value = maxRepsAllSets.value + reps;
                if (reps > maxReps1Set.value) {
                    maxReps1Set.value = reps;
                }
            }
            if (weight > maxWeight.value) {
                maxWeight.value = weight;
            }
            if (one_rm > max1RM.value) {
                max1RM.value = one_rm;
            }
            maxTonnageAllSets.value = maxTonnageAllSets.value + ton1Set;
            if (ton1Set > maxTonnage1Set.value) {
                maxTonnage1Set.value = ton1Set;
            }
            float distance = set.getDistance(mDistanceUnit);
            if (distance > 0) {
                maxDistanceAllSets.value = maxDistanceAllSets.value + distance;
                if (distance > maxDistance1Set.value) {
                    maxDistance1Set.value = distance;
                }
            }
            float time = set.getTime();
            if (time > 0) {
                maxTimeAllSets.value = maxTimeAllSets.value + time;
                if (time > maxTime1Set.value) {
                    maxTime1Set.value = time;
                }
            }
        }
    }
}
