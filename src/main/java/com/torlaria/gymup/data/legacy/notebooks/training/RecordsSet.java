/*
 * Computes personal records for one handbook exercise. The constructor labels ten Record objects
 * with localized names and units. They are then filled either from every finished workout exercise
 * or from a single one. Both scans read each set's weight, 1RM, tonnage, reps, distance and time
 * in units chosen from the locale, and raise a record only on a strictly larger value. Values are
 * only ever raised or added to, so a scan builds on what an earlier call left; getExistRecords
 * then returns those above zero.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RecordsSet {
    private final GymupApp mApp = GymupApp.get();
    // the unit of measurement of weight, tonnage and distance depends on the metric system
    private final int mWeightUnit = LocaleManager.getInstance().isMetricSystem() ? 1 : 3;
    /**
     * In the non-metric case, tonnage uses the same unit code as weight. Each code goes both to
     * UnitHelper.getUnit for the label and to the Set getters for the value, so a record's label
     * and its numbers come from the same code.
     */
    private final int mTonnageUnit = LocaleManager.getInstance().isMetricSystem() ? 2 : 3;
    private final int mDistanceUnit = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;

    public ThExercise thExercise;
    /**
     * Counts workout exercises that pass the finished and no-child filter in
     * findRecordsForAllTime. findRecordsForWExercise leaves it untouched.
     */
    public int checkedWorkoutsAmount = 0;

    public Record maxWeight; // Maximum Weight for Sets
    public Record max1RM; // Maximum 1 Repetition Maximum (1RM)
    public Record maxTonnageAllSets; // Maximum tonnage (sum of tonnage for all Sets)
    public Record maxTonnage1Set; // Maximum tonnage per Set
    public Record maxReps1Set; // Max repetitions in Set
    public Record maxRepsAllSets; // The maximum number of repetitions in all sets
    public Record maxDistance1Set; // Maximum distance in a Set
    public Record maxDistanceAllSets; // Max distance in all sets (sum of the distance for all Sets)
    public Record maxTime1Set; // Maximum time in one Set
    public Record maxTimeAllSets; // Max time in all Sets (sum of the Time for all Sets)

    /**
     * Every record starts with value 0 and no wExercise; only name, exercise and unit are set
     * here. That is why getExistRecords can treat a zero value as no record.
     */
    public RecordsSet(ThExercise thExercise){
        this.thExercise = thExercise;
        this.checkedWorkoutsAmount = 0;

        maxWeight = new Record();
        maxWeight.name = mApp.getString(R.string.record_maxWeight_title);
        maxWeight.thExercise = thExercise;
        // Weight and 1RM share one unit label, as do the two tonnage records and the two distance
        // records.
        maxWeight.unit = UnitHelper.getUnit(mApp, mWeightUnit);

        max1RM = new Record();
        max1RM.name = mApp.getString(R.string.record_max1RM_title);
        max1RM.thExercise = thExercise;
        max1RM.unit = UnitHelper.getUnit(mApp, mWeightUnit);

        maxTonnageAllSets = new Record();
        maxTonnageAllSets.name = mApp.getString(R.string.record_maxTonnage_title);
        maxTonnageAllSets.thExercise = thExercise;
        maxTonnageAllSets.unit = UnitHelper.getUnit(mApp, mTonnageUnit);

        maxTonnage1Set = new Record();
        maxTonnage1Set.name = mApp.getString(R.string.record_maxTonnagePerSet_title);
        maxTonnage1Set.thExercise = thExercise;
        maxTonnage1Set.unit = UnitHelper.getUnit(mApp, mTonnageUnit);

        maxReps1Set = new Record();
        maxReps1Set.name = mApp.getString(R.string.record_maxRepsAmountInSet_title);
        maxReps1Set.thExercise = thExercise;
        // Reps and time take fixed string resources instead of UnitHelper, so their labels do not
        // change with the metric setting.
        maxReps1Set.unit = mApp.getString(R.string.msg_unitReps);

        maxRepsAllSets = new Record();
        maxRepsAllSets.name = mApp.getString(R.string.record_maxRepsAmountAllSets_title);
        maxRepsAllSets.thExercise = thExercise;
        maxRepsAllSets.unit = mApp.getString(R.string.msg_unitReps);

        maxDistance1Set = new Record();
        maxDistance1Set.name = mApp.getString(R.string.record_maxDistance1Set_title);
        maxDistance1Set.thExercise = thExercise;
        maxDistance1Set.unit = UnitHelper.getUnit(mApp, mDistanceUnit);

        maxDistanceAllSets = new Record();
        maxDistanceAllSets.name = mApp.getString(R.string.record_maxDistanceAllSets_title);
        maxDistanceAllSets.thExercise = thExercise;
        maxDistanceAllSets.unit = UnitHelper.getUnit(mApp, mDistanceUnit);

        maxTime1Set = new Record();
        maxTime1Set.name = mApp.getString(R.string.record_maxTime1Set_title);
        maxTime1Set.thExercise = thExercise;
        maxTime1Set.unit = mApp.getString(R.string.unit_min_msg);

        maxTimeAllSets = new Record();
        maxTimeAllSets.name = mApp.getString(R.string.record_maxTimeAllSets_title);
        maxTimeAllSets.thExercise = thExercise;
        maxTimeAllSets.unit = mApp.getString(R.string.unit_min_msg);
    }

    /**
     * Возвращает рекорды упражнения, которые не равны нулю
     */
    public List<Record> getExistRecords() {
        List<Record> resList = new ArrayList<>();

        if (maxWeight.value > 0) {
            resList.add(maxWeight);
        }
        if (max1RM.value > 0) {
            resList.add(max1RM);
        }
        if (maxTonnageAllSets.value > 0) {
            resList.add(maxTonnageAllSets);
        }
        if (maxTonnage1Set.value > 0) {
            resList.add(maxTonnage1Set);
        }
        if (maxReps1Set.value > 0) {
            resList.add(maxReps1Set);
        }
        if (maxRepsAllSets.value > 0) {
            resList.add(maxRepsAllSets);
        }
        if (maxDistance1Set.value > 0) {
            resList.add(maxDistance1Set);
        }
        if (maxDistanceAllSets.value > 0) {
            resList.add(maxDistanceAllSets);
        }
        if (maxTime1Set.value > 0) {
            resList.add(maxTime1Set);
        }
        if (maxTimeAllSets.value > 0) {
            resList.add(maxTimeAllSets);
        }
        return resList;
    }

    /**
     * Walks every workout exercise that WorkoutManager returns for this exercise. For each record
     * it keeps the highest value and the workout exercise that set it. Because comparisons are
     * strict, a tie keeps the earlier holder.
     */
    public void findRecordsForAllTime() {
        List<WExercise> wExerciseList = WorkoutManager.get().getAllWExercises(thExercise);

        for (WExercise wExercise : wExerciseList) {
            // Read only finished exercises without children
            if (wExercise.hasChild || wExercise.getState() != WExercise.WExerciseState.WEXERCISE_FINISHED)
                continue;
            checkedWorkoutsAmount++;

            // The four sums restart for each workout exercise, so the "all sets" records compare
            // per-exercise totals, never totals across workouts.
            float tonnageSum = 0; // sum of tonnage by 1 workout
            float repsSum = 0;
            float distanceSum = 0;
            float timeSum = 0;

            for (Set set : wExercise.getSets()) {
                float fullWeight = set.getFullWeight(mWeightUnit);
                float reps = set.getReps();
                float _1RM = set.get1RM(mWeightUnit);

                // A set with zero reps is skipped before any check, so its weight, tonnage,
                // distance and time are ignored too.
                if (reps == 0)
                    continue;

                if (fullWeight > maxWeight.value) {
                    maxWeight.value = fullWeight;
                    maxWeight.wExercise = wExercise;
                }
                if (_1RM > max1RM.value) {
                    max1RM.value = _1RM;
                    max1RM.wExercise = wExercise;
                }

                // Only positive tonnage feeds the sum and the per-set maximum.
                float tonnage = set.getTonnage(mTonnageUnit);
                if (tonnage > 0) {
                    tonnageSum += set.getTonnage(mTonnageUnit);
                    if (tonnage > this.maxTonnage1Set.value) {
                        this.maxTonnage1Set.value = tonnage;
                        this.maxTonnage1Set.wExercise = wExercise;
                    }
                }

                // Negative reps are left out of both the sum and the maximum.
                if (reps > 0) {
                    repsSum += reps;
                    // also check if it's maximum for all the time
                    if (reps > this.maxReps1Set.value) {
                        this.maxReps1Set.value = reps;
                        this.maxReps1Set.wExercise = wExercise;
                    }
                }

                float distance = set.getDistance(mDistanceUnit);
                if (distance > 0) {
                    distanceSum += distance;
                    // also check if it's maximum for all the time
                    if (distance > this.maxDistance1Set.value) {
                        this.maxDistance1Set.value = distance;
                        this.maxDistance1Set.wExercise = wExercise;
                    }
                }

                // Time is read from getTime without a unit code and labelled with the minutes
                // resource.
                float time = set.getTime();
                if (time > 0) {
                    timeSum += time;
                    // also check if it's maximum for all the time
                    if (time > this.maxTime1Set.value) {
                        this.maxTime1Set.value = time;
                        this.maxTime1Set.wExercise = wExercise;
                    }
                }
            }

            // check if max tonnage by 1 workout is maximum for all the time
            if (tonnageSum > this.maxTonnageAllSets.value) {
                this.maxTonnageAllSets.value = tonnageSum;
                this.maxTonnageAllSets.wExercise = wExercise;
            }

            // check if max number of reps by 1 workout is maximum for all the time
            if (repsSum > 0 && repsSum > this.maxRepsAllSets.value) {
                this.maxRepsAllSets.value = repsSum;
                this.maxRepsAllSets.wExercise = wExercise;
            }

            // check if max distance by 1 workout is maximum for all the time
            if (distanceSum > 0 && distanceSum > this.maxDistanceAllSets.value) {
                this.maxDistanceAllSets.value = distanceSum;
                this.maxDistanceAllSets.wExercise = wExercise;
            }

            // check if max time by 1 workout is maximum for all the time
            if (timeSum > 0 && timeSum > this.maxTimeAllSets.value) {
                this.maxTimeAllSets.value = timeSum;
                this.maxTimeAllSets.wExercise = wExercise;
            }
        }
    }

    /**
     * Fills the records from one workout exercise. All ten point at it up front, per-set maxima
     * are raised, and totals are added onto the current values. On a new instance, the totals
     * therefore equal this exercise's sums. Unlike the all-time scan, it ignores the exercise's
     * finished state and children.
     */
    public void findRecordsForWExercise(WExercise wExercise) {
        this.maxWeight.wExercise = wExercise;
        this.max1RM.wExercise = wExercise;
        this.maxTonnageAllSets.wExercise = wExercise;
        this.maxTonnage1Set.wExercise = wExercise;
        this.maxReps1Set.wExercise = wExercise;
        this.maxRepsAllSets.wExercise = wExercise;
        this.maxDistance1Set.wExercise = wExercise;
        this.maxDistanceAllSets.wExercise = wExercise;
        this.maxTime1Set.wExercise = wExercise;
        this.maxTimeAllSets.wExercise = wExercise;

        for (Set set : wExercise.getSets()) {
            float reps = set.getReps();
            // Zero-rep sets are skipped entirely, as in the all-time scan.
            if (reps == 0)
                continue;
            if (reps > 0) {
                this.maxRepsAllSets.value += reps;
                if (reps > maxReps1Set.value) {
                    maxReps1Set.value = reps;
                }
            }

            float fullWeight = set.getFullWeight(mWeightUnit);
            float _1RM = set.get1RM(mWeightUnit);

            float tonnage = set.getTonnage(mTonnageUnit);

            if (fullWeight > this.maxWeight.value) {
                this.maxWeight.value = fullWeight;
            }
            if (_1RM > this.max1RM.value) {
                this.max1RM.value = _1RM;
            }
            // Tonnage is added here without the > 0 test used in the all-time scan.
            this.maxTonnageAllSets.value += tonnage;
            if (tonnage > this.maxTonnage1Set.value) {
                this.maxTonnage1Set.value = tonnage;
            }

            float distance = set.getDistance(mDistanceUnit);
            // Only positive distance and time are added and compared, matching the all-time scan.
            if (distance > 0) {
                this.maxDistanceAllSets.value += distance;
                if (distance > this.maxDistance1Set.value) {
                    this.maxDistance1Set.value = distance;
                }
            }

            float time = set.getTime();
            if (time > 0) {
                this.maxTimeAllSets.value += time;
                if (time > this.maxTime1Set.value) {
                    this.maxTime1Set.value = time;
                }
            }
        }
    }

}
