/*
 * Loads one row of the training table into public fields and cached statistics, writes them back
 * through save() or saveStatistic(), and reaches its exercises and sets by querying the workout
 * and set_ tables on training_id. Statistics are lazy: a getter that finds the -1 marker calls
 * calcAndSaveStatistic(), which sums the root WExercise values and stores them, so reading a stat
 * can write to the database. Every write path ends with
 * WorkoutManager.get().onWorkoutChanged(this). getState() looks at plannedTo first and then
 * compares the start and finish times with the current clock. That state decides sort order, text
 * output and when float statistics are recalculated.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.MyEntity;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.app_user.model.GeneralApi;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.ExerciseOwnerInterface;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.presentation.ActionListener;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.torlaria.gymup.presentation.base.view.MySwitcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import static com.torlaria.gymup.data.legacy.notebooks.training.Workout.WorkoutState.*;

/**
 * A workout (table "training"). Its exercises are rows of table "workout" (WExercise), their sets
 * rows of table "set_" (Set). plannedTo: -1 not planned, 0 planned and not used yet, otherwise the
 * id of the workout made from the plan.
 */
public class Workout extends MyEntity implements ExerciseOwnerInterface {
    /**
     * -1 means no program day; isLandmarkExists(), getDay() and getPreviousWorkout() all test for
     * exactly -1.
     */
    public long day_id = -1;
    /**
     * Milliseconds on the same clock as System.currentTimeMillis(), since getState() and
     * getCurrentDuration() compare it with now.
     */
    public long startDateTime = -1;
    public long finishDateTime = -1; // -1 while not finished (0 in the db is read as -1)
    public String name = null;
    public String landmark = null;
    public String comment = null;
    public long plannedFrom = -1;
    public long plannedTo = -1;
    public int color = -1;
    /**
     * Neither loaded nor saved; only publishResultsAsync() sets it, from its background thread.
     */
    public String linkForSharing;

    /**
     * Exclusive upper bound for isDurationAcceptable(), so a running workout reaching it becomes
     * overdue in getState().
     */
    public static final long MAX_WORKOUT_DURATION = TimeUnit.HOURS.toMillis(5);

    // statistics, calculated and saved by calcAndSaveStatistic(), read by getSavedStat_*
    private float mEffortAuto1 = -1;
    private float mEffortAuto2 = -1;
    private float mTonnage = -1; // kg
    private float mDistance = -1; // m
    /**
     * The -1 marker means not calculated; the counter getters recalculate on -1 in any state,
     * while the float stats recalculate only for a workout finished in the past.
     */
    private int mExercisesAmount = -1;
    private int mSetsAmount = -1;
    private int mRepsAmount = -1;
    // not derived from the exercises: set by the user, saved by saveStatistic()
    private float mAvgPulse = -1;
    private float mCalories = -1;

    /**
     * Application context used for strings, date formatting and unit labels.
     */
    private final GymupApp mApp = GymupApp.get();

    /**
     * Returned by getState(); the two planned values win over any dates, and WORKOUT_OTHER covers
     * cases such as a start or finish in the future.
     */
    public enum WorkoutState {
        WORKOUT_PLANNED_NOT_USED, WORKOUT_PLANNED_AND_USED,
        WORKOUT_IN_PROCESS, WORKOUT_IN_PROCESS_OVERDUE,
        WORKOUT_FINISHED_IN_PAST, WORKOUT_OTHER
    }

    /**
     * Leaves every field at its -1 or null default.
     */
    public Workout() {
    }

    /**
     * Closes the cursor on both paths and throws NoEntityException when no row has this id.
     */
    public Workout(long workoutId) throws NoEntityException {
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM training WHERE _id = " + workoutId + ";", null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c);
        c.close();
    }

    /**
     * Reads the cursor's current row only; the caller keeps the cursor, must have moved it to a
     * row and closes it.
     */
    public Workout(Cursor c) {
        init(c);
    }

    /**
     * Reads columns by name, so the cursor may come from SELECT *; stored statistics fill the
     * caches, so they are not recalculated after loading.
     */
    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        day_id = MyLib.getLongSafe(c, "day_id");
        landmark = MyLib.getStringSafe(c, "landmark");
        name = MyLib.getStringSafe(c, "name");
        startDateTime = MyLib.getLongSafe(c, "startDateTime");
        finishDateTime = MyLib.getLongSafe(c, "finishDateTime");
        comment = MyLib.getStringSafe(c, "comment");
        mEffortAuto1 = MyLib.getFloatSafe(c, "hard_sense_auto1");
        mEffortAuto2 = MyLib.getFloatSafe(c, "hard_sense_auto2");
        mTonnage = MyLib.getFloatSafe(c, "tonnage");
        mDistance = MyLib.getFloatSafe(c, "distance");
        mExercisesAmount = MyLib.getIntSafe(c, "exercisesAmount");
        mSetsAmount = MyLib.getIntSafe(c, "setsAmount");
        mRepsAmount = MyLib.getIntSafe(c, "repsAmount");
        mAvgPulse = MyLib.getFloatSafe(c, "avgPulse");
        mCalories = MyLib.getFloatSafe(c, "calories");
        plannedFrom = MyLib.getLongSafe(c, "plannedFrom");
        plannedTo = MyLib.getLongSafe(c, "plannedTo");
        color = MyLib.getIntSafe(c, "color");
        // Keeps the loaded value equal to what setUnfinished() assigns in memory, so
        // getFingerprint() gives the same text before and after a reload.
        if (finishDateTime == 0) finishDateTime = -1;
    }

    /**
     * Longer than 0 and shorter than 5 hours.
     */
    public static boolean isDurationAcceptable(long duration) {
        // Both bounds are exclusive: 0 ms and exactly MAX_WORKOUT_DURATION are rejected, as is any
        // negative value, such as -1 minus the start for an unfinished workout.
        return duration > 0 && duration < MAX_WORKOUT_DURATION;
    }

    public boolean isCurrentDurationAcceptable() {
        // Measured from the start to now, so for a running workout the answer turns false once the
        // limit passes.
        return isDurationAcceptable(getCurrentDuration());
    }

    public boolean isResultDurationAcceptable() {
        // Uses the stored finish, so it is false while finishDateTime is -1.
        return isDurationAcceptable(getResultDuration());
    }

    /**
     * The state at this moment: a plan stays a plan whatever its dates; an unfinished workout
     * started more than 5 hours ago is overdue.
     */
    public WorkoutState getState() {
        // plannedTo is checked before any time, so a plan is never reported as finished or in
        // process.
        if (plannedTo == 0) return WORKOUT_PLANNED_NOT_USED;
        if (plannedTo > 0) return WORKOUT_PLANNED_AND_USED;
        long now = System.currentTimeMillis();
        // A finish in the future fails this test and also the next one, so such a workout gets
        // WORKOUT_OTHER.
        if (finishDateTime > 0 && finishDateTime <= now) return WORKOUT_FINISHED_IN_PAST;
        // Example: started 2 hours ago with finish -1 gives WORKOUT_IN_PROCESS, started 6 hours
        // ago gives WORKOUT_IN_PROCESS_OVERDUE, and a start in the future gives WORKOUT_OTHER.
        if (startDateTime < now && finishDateTime <= 0) {
            return isCurrentDurationAcceptable() ? WORKOUT_IN_PROCESS : WORKOUT_IN_PROCESS_OVERDUE;
        }
        return WORKOUT_OTHER;
    }

    /**
     * Writes the descriptive columns (statistics: saveStatistic).
     */
    public void save() {
        // The statistics columns are not in this set, so save() leaves the stored statistics
        // untouched.
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "startDateTime", startDateTime);
        MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
        MyLib.putValueOrNull(cv, "day_id", day_id);
        MyLib.putValueOrNull(cv, "comment", comment);
        MyLib.putValueOrNull(cv, "landmark", landmark);
        MyLib.putValueOrNull(cv, "name", name);
        MyLib.putValueOrNull(cv, "plannedFrom", plannedFrom);
        MyLib.putValueOrNull(cv, "plannedTo", plannedTo);
        MyLib.putValueOrNull(cv, "color", color);
        // Only updates; the row with this _id must already exist, and nothing is inserted here.
        DbManager.getDb().update("training", cv, "_id=" + _id, null);
        WorkoutManager.get().onWorkoutChanged(this);
    }

    /**
     * Copies the exercises of a program day into this workout (when a workout is made by a day).
     */
    public void addExercisesByDay(Day day) {
        // Each root is inserted before its superset members, so addExercise() has already given
        // dayGroup its new row id, which the members then take as parentId.
        for (Exercise dayGroup : day.getRootExercises()) {
            dayGroup.calcParamsIfNecessary();
            if (!dayGroup.hasChild) {
                addExercise(dayGroup);
                continue;
            }
            // The member list is taken while dayGroup.id is still the day's id, before
            // addExercise() overwrites it with the inserted row id.
            List<Exercise> superset = dayGroup.getChildExercises();
            addExercise(dayGroup);
            for (Exercise dayExercise : superset) {
                dayExercise.parentId = dayGroup.id; // the copied superset
                dayExercise.calcParamsIfNecessary();
                addExercise(dayExercise);
            }
        }
    }

    /**
     * Copies the exercises of another workout into this one (when a workout is repeated),
     * numbered 1, 2, 3... in their done order.
     */
    public void addExercisesByWorkout(Workout otherWorkout) {
        // One counter runs across roots and members alike: a superset with two members followed by
        // a single exercise gets 1, 2, 3 and then 4.
        int orderNum = 1;
        // Sorted by done order rather than by the stored order_num, so the copy follows how the
        // other workout was actually done.
        for (WExercise rootWExercise : otherWorkout.getRootExercisesWithSort()) {
            rootWExercise.orderNum = orderNum++;
            if (!rootWExercise.hasChild) {
                rootWExercise.calcParamsIfNecessary();
                addExercise(rootWExercise);
                continue;
            }
            // Members are fetched before addExercise() replaces rootWExercise.id with the id of
            // the new row.
            List<Exercise> childWExercises = rootWExercise.getChildExercises();
            addExercise(rootWExercise);
            for (Exercise childWExercise : childWExercises) {
                childWExercise.parentId = rootWExercise.id;
                childWExercise.orderNum = orderNum++;
                childWExercise.calcParamsIfNecessary();
                addExercise(childWExercise);
            }
        }
    }

    /**
     * Checks only day_id, not the landmark text; getPlainInfo() tests landmark for null
     * separately.
     */
    public boolean isLandmarkExists() {
        return day_id != -1;
    }

    /**
     * Recalculates only for a workout finished in the past whose cached value is the -1 marker;
     * for a plan or a running workout the -1 reaches the caller.
     */
    private void calcStatisticIfFinished(float value) {
        if (getState() == WORKOUT_FINISHED_IN_PAST && value == -1) calcAndSaveStatistic();
    }

    /**
     * Tonnage of a finished workout in the given unit.
     */
    public float getSavedStat_tonnage(int unit) {
        calcStatisticIfFinished(mTonnage);
        // The cache holds the value in unit 1, as summed by calcAndSaveStatistic(), and it is
        // converted here to the requested unit.
        return UnitHelper.convert(mTonnage, 1, unit);
    }

    public float getSavedStat_distance(int unit) {
        calcStatisticIfFinished(mDistance);
        // The cache holds the value in unit 12, converted here to the requested unit.
        return UnitHelper.convert(mDistance, 12, unit);
    }

    /**
     * Tonnage (t) per hour of the result duration, in the given unit.
     */
    public float getIntensity(int unit) {
        // Tonnage in unit 2 divided by the hours of getResultDuration(), then converted from unit
        // 22; for example, 3 over a 1.5-hour workout gives 2 before conversion.
        float intensity = getSavedStat_tonnage(2) / DateUtils.getHours(getResultDuration());
        return UnitHelper.convert(intensity, 22, unit);
    }

    public int getSavedStat_exercises() {
        // Recalculates on -1 regardless of state, so this can read all exercises and write the row
        // even for a running workout.
        if (mExercisesAmount == -1) calcAndSaveStatistic();
        return mExercisesAmount;
    }

    public int getSavedStat_sets() {
        if (mSetsAmount == -1) calcAndSaveStatistic();
        return mSetsAmount;
    }

    public int getSavedStat_reps() {
        if (mRepsAmount == -1) calcAndSaveStatistic();
        return mRepsAmount;
    }

    /**
     * Average pulse, -1 when not given.
     */
    public float getSavedStat_avgPulse() {
        return mAvgPulse;
    }

    /**
     * Sets the value only: saveStatistic() stores it.
     */
    public void setAvgPulse(float avgPulse) {
        mAvgPulse = avgPulse;
    }

    /**
     * Calories, -1 when not given.
     */
    public float getSavedStat_calories() {
        return mCalories;
    }

    /**
     * Like setAvgPulse(), this changes memory only until saveStatistic() runs.
     */
    public void setCalories(float calories) {
        mCalories = calories;
    }

    public float getSavedStat_avgEffortAuto() {
        // Each cache is checked on its own; for an unfinished workout never calculated, both stay
        // -1 and the average is -1.
        calcStatisticIfFinished(mEffortAuto1);
        calcStatisticIfFinished(mEffortAuto2);
        // Example: auto1 3.4 and auto2 3.5 give 3.45.
        return (mEffortAuto1 + mEffortAuto2) / 2;
    }

    /**
     * The effort 1..5 as 0..100; 0 when unknown.
     */
    public int getSavedStat_effort_from0to100() {
        float effort = getSavedStat_avgEffortAuto();
        // Maps 1..5 linearly: effort 3 gives round(2 / 4 * 100) = 50 and effort 5 gives 100;
        // effort 1, and anything at or below 0 including the -1 marker, gives 0.
        return effort <= 0 ? 0 : Math.round((effort - 1) / 4 * 100);
    }

    public long getResultDuration() {
        // Negative while finishDateTime is -1; getStatLine() guards it with
        // isResultDurationAcceptable().
        return finishDateTime - startDateTime;
    }

    public long getCurrentDuration() {
        // Grows with the clock and is measured from startDateTime whatever the state.
        return System.currentTimeMillis() - startDateTime;
    }

    /**
     * Milliseconds from the start to the last set; -1 when not finished or without sets.
     */
    public int getDurationByLastSet() {
        // Both not-finished forms, -1 and a stored 0, return early.
        if (finishDateTime <= 0) return -1;
        int result = -1;
        // Sets are reached through the workout rows of this training, and the set with the latest
        // finish wins.
        Cursor c = DbManager.getDb().rawQuery("SELECT finishDateTime FROM set_ WHERE workout_id IN ("
                + "SELECT _id FROM workout WHERE training_id = " + _id + ")"
                + " ORDER BY finishDateTime DESC LIMIT 1;", null);
        if (c.moveToFirst()) {
            // The difference from the workout start is cast to int milliseconds.
            result = (int) (c.getLong(0) - startDateTime);
        }
        c.close();
        return result;
    }

    /**
     * Sets the duration (finish = start + seconds) and stores the finish.
     */
    public void setDuration(int seconds) {
        // seconds * 1000L is computed in long; for example, 5400 seconds puts the finish 5,400,000
        // ms after the start.
        setFinished(startDateTime + seconds * 1000L);
    }

    /**
     * Single exercises and supersets (no superset members) of this workout.
     */
    public ArrayList<WExercise> getRootExercises() {
        // The condition is appended after the training_id test in getWExercises(), so it can carry
        // its own ORDER BY.
        return getWExercises("parent_id IS NULL ORDER BY finishDateTime, order_num");
    }

    /**
     * condition is concatenated after AND, so it must be a WHERE fragment, optionally followed by
     * ORDER BY or LIMIT; an empty match gives an empty list.
     */
    private ArrayList<WExercise> getWExercises(String condition) {
        ArrayList<WExercise> result = new ArrayList<>();
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM workout WHERE training_id=" + _id
                + " AND " + condition + ";", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            WExercise wExercise = new WExercise(c);
            // Each exercise gets this instance as its owner.
            wExercise.setOwner(this);
            result.add(wExercise);
        }
        c.close();
        return result;
    }

    /**
     * Root exercises: finished ones by finish time, then the not finished ones, each by order.
     */
    private List<WExercise> getRootExercisesWithSort() {
        List<WExercise> result = getRootExercises();
        Collections.sort(result, (lhs, rhs) -> {
            // -1 sorts after any real finish time; without these two checks Long.compare would put
            // -1 first.
            if (lhs.finishDateTime == -1 && rhs.finishDateTime != -1) return 1;
            if (lhs.finishDateTime != -1 && rhs.finishDateTime == -1) return -1;
            int order = Long.compare(lhs.finishDateTime, rhs.finishDateTime);
            // Example: finishes 100, -1 and 50 with order numbers 2, 1 and 3 sort as 50, then 100,
            // then -1.
            return order != 0 ? order : Long.compare(lhs.orderNum, rhs.orderNum);
        });
        return result;
    }

    /**
     * Root exercises in the order the user meets them: those in process (last set latest first),
     * then the not started ones; the finished ones first after a finished workout, else last.
     */
    public List<WExercise> getRootExercisesSmart() {
        List<WExercise> processing = new ArrayList<>();
        List<WExercise> notStarted = new ArrayList<>();
        List<WExercise> finished = new ArrayList<>();
        for (WExercise wExercise : getRootExercises()) {
            switch (wExercise.getState()) {
                case WEXERCISE_IN_PROCESS:
                case WEXERCISE_IN_PROCESS_OVERDUE:
                    processing.add(wExercise);
                    break;
                case WEXERCISE_FINISHED:
                    finished.add(wExercise);
                    break;
                default:
                    notStarted.add(wExercise);
            }
        }
        // rhs is compared with lhs for descending order: an exercise whose last set finished at
        // 200 comes before one at 100.
        Collections.sort(processing, (lhs, rhs) ->
                Long.compare(rhs.getLastSet().finishDateTime, lhs.getLastSet().finishDateTime));

        List<WExercise> result = new ArrayList<>();
        // After a finished workout the done exercises lead; otherwise those in process and still
        // to do come first.
        if (getState() == WORKOUT_FINISHED_IN_PAST) {
            result.addAll(finished);
            result.addAll(processing);
            result.addAll(notStarted);
        } else {
            result.addAll(processing);
            result.addAll(notStarted);
            result.addAll(finished);
        }
        return result;
    }

    /**
     * All exercises with a handbook exercise, superset members included.
     */
    public List<WExercise> getStraightExercises() {
        // Filters on th_exercise_id only, so superset members are returned along with single
        // exercises, in the table's default order.
        return getWExercises("th_exercise_id IS NOT NULL");
    }

    /**
     * The root exercise finished last; null when none is finished.
     */
    public WExercise getLastFinishedExercise() {
        // finishDateTime > 0 leaves out both not-finished markers, and DESC with LIMIT 1 picks the
        // latest.
        List<WExercise> list = getWExercises("finishDateTime > 0 AND parent_id IS NULL"
                + " ORDER BY finishDateTime DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The exercises (superset members included) of the handbook exercise, numbered by
     * innerPosition from 1.
     */
    public List<WExercise> getStraightWExercises(long thExerciseId) {
        List<WExercise> result = getWExercises("th_exercise_id = " + thExerciseId);
        // innerPosition follows the query order: the third match gets 3.
        for (int i = 0; i < result.size(); i++) result.get(i).innerPosition = i + 1;
        return result;
    }

    /**
     * Sets the finish and stores it (no save() needed).
     */


    public void setFinished(long finishDateTime) {
        // A direct UPDATE of this one column, so other field edits in memory stay unsaved.
        this.finishDateTime = finishDateTime;
        DbManager.getDb().execSQL("UPDATE training SET finishDateTime = " + finishDateTime
                + " WHERE _id=" + _id + ";");
        WorkoutManager.get().onWorkoutChanged(this);
    }

    /**
     * Cancels the finish (the workout goes on); stored as 0.
     */
    public void setUnfinished() {
        finishDateTime = -1;
        // Stored as 0 rather than -1; init() turns the 0 back into -1 on load.
        DbManager.getDb().execSQL("UPDATE training SET finishDateTime=0 WHERE _id=" + _id);
        WorkoutManager.get().onWorkoutChanged(this);
    }

    /**
     * Sums the statistics of the root exercises and stores them. Effort counts the exercises
     * rated above 1 only: auto1 averages their values, auto2 their rounded values.
     */
    public void calcAndSaveStatistic() {
        // Every sum restarts from 0, so an empty workout stores 0 everywhere, replacing the -1
        // markers so the getters do not recalculate again.
        mEffortAuto1 = 0;
        mEffortAuto2 = 0;
        mTonnage = 0;
        mDistance = 0;
        mExercisesAmount = 0;
        mSetsAmount = 0;
        mRepsAmount = 0;
        float ratedAmount = 0;
        float effortSum = 0;

        for (WExercise wExercise : getRootExercises()) {
            // Each root is summed in the units the caches hold: tonnage in unit 1 and distance in
            // unit 12.
            mTonnage += wExercise.getSavedStat_tonnage(1);
            mDistance += wExercise.getSavedStat_distance(12);
            mExercisesAmount += wExercise.getSavedStat_exercisesAmount();
            mSetsAmount += wExercise.getSavedStat_setsAmount();
            mRepsAmount += wExercise.getSavedStat_repsAmount();
            float effort = wExercise.getSavedStat_effortAuto();
            // Exercises with effort at or below 1 are skipped, so they do not count toward either
            // average.
            if (effort > 1) {
                effortSum += effort;
                // Example: efforts 2.4 and 3.6 give auto1 (2.4 + 3.6) / 2 = 3.0 and auto2 (2 + 4)
                // / 2 = 3.0, while 2.4 and 2.4 give 2.4 and 2.0.
                mEffortAuto2 += Math.round(effort);
                ratedAmount++;
            }
        }
        // With no rated exercise, both effort values stay 0, which
        // getSavedStat_effort_from0to100() reports as 0.
        if (ratedAmount > 0) {
            mEffortAuto1 = effortSum / ratedAmount;
            mEffortAuto2 = mEffortAuto2 / ratedAmount;
        }
        // Also writes avgPulse and calories as they stand in memory.
        saveStatistic();
    }

    public void saveStatistic() {
        // The user-set avgPulse and calories are written together with the derived values, each
        // time either is saved.
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "hard_sense_auto1", mEffortAuto1);
        MyLib.putValueOrNull(cv, "hard_sense_auto2", mEffortAuto2);
        MyLib.putValueOrNull(cv, "tonnage", mTonnage);
        MyLib.putValueOrNull(cv, "distance", mDistance);
        MyLib.putValueOrNull(cv, "exercisesAmount", mExercisesAmount);
        MyLib.putValueOrNull(cv, "setsAmount", mSetsAmount);
        MyLib.putValueOrNull(cv, "repsAmount", mRepsAmount);
        MyLib.putValueOrNull(cv, "avgPulse", mAvgPulse);
        MyLib.putValueOrNull(cv, "calories", mCalories);
        DbManager.getDb().update("training", cv, "_id=" + _id, null);
        WorkoutManager.get().onWorkoutChanged(this);
    }

    /**
     * The workout as text: its info, then each exercise with its sets.
     */
    public StringBuilder getContentAsText() {
        StringBuilder sb = getPlainInfo("");
        int wExerciseCount = 1;
        for (WExercise wExercise : getRootExercisesWithSort()) {
            sb.append("\n");
            // Roots are numbered 1, 2, 3 in done order, and their members get characters from
            // MyLib.getCharForNumber() starting at 1.
            sb.append(wExercise.getPlainInfo("", String.valueOf(wExerciseCount++)));
            if (!wExercise.hasChild) {
                appendSets(sb, wExercise);
            } else {
                int childCount = 1;
                for (WExercise child : wExercise.getChildWExercises()) {
                    sb.append(child.getPlainInfo("", MyLib.getCharForNumber(childCount++)));
                    appendSets(sb, child);
                }
            }
        }
        return sb;
    }

    private void appendSets(StringBuilder sb, WExercise wExercise) {
        int setCount = 1;
        for (Set set : wExercise.getSets()) {
            // Sets are indented by three spaces and numbered from 1 within each exercise.
            sb.append(set.getPlainInfo("   ", setCount++));
        }
    }

    private StringBuilder getPlainInfo(String indent) {
        StringBuilder sb = new StringBuilder();
        WorkoutState state = getState();
        // Both plan states get the plan title line, whatever the dates.
        if (state == WORKOUT_PLANNED_NOT_USED || state == WORKOUT_PLANNED_AND_USED) {
            sb.append(indent).append(mApp.getString(R.string.workout_plan_title)).append("\n");
        }
        sb.append(indent).append(DateUtils.getMyDateTime1(mApp, startDateTime)).append("\n");
        if (!TextUtils.isEmpty(name)) sb.append(indent).append(name).append("\n");
        // The landmark is printed only when a program day is set, with newlines flattened to keep
        // one line per item.
        if (isLandmarkExists() && landmark != null) {
            sb.append(indent).append(landmark.replace("\n", " ")).append("\n");
        }
        if (comment != null) sb.append(indent).append(comment.replace("\n", " ")).append("\n");
        // getStatLine(null) gives plain text without spans, and the indent is not applied to it.
        sb.append(getStatLine(null)).append("\n");
        return sb;
    }

    /**
     * "duration; tonnage; distance; exercises / sets / reps; effort%" on one line. With an
     * activity the effort is colored, with null it is plain text.
     */
    public SpannableString getStatLine(My2Activity activity) {
        List<String> list = new ArrayList<>();
        String separator = "; ";
        boolean isMetric = LocaleManager.getInstance().isMetricSystem();
        // Duration appears only in the accepted range, and tonnage and distance only above 0, so
        // the -1 markers are never shown.
        if (isResultDurationAcceptable()) {
            list.add(DateUtils.getFormattedTimeByMillis(getResultDuration()));
        }
        if (getSavedStat_tonnage(1) > 0) {
            list.add(getSavedStat_tonnage_unit(isMetric ? 2 : 3));
        }
        if (getSavedStat_distance(12) > 0) {
            list.add(getSavedStat_distance_unit(isMetric ? 13 : 15));
        }
        // The counts are always present, for example "5 / 18 / 120", and are recalculated first if
        // still -1.
        list.add(String.format("%d / %d / %d", getSavedStat_exercises(), getSavedStat_sets(),
                getSavedStat_reps()));
        CharSequence result = TextUtils.join(separator, list);

        // Effort comes last when above 0, for example "...; 5 / 18 / 120; 50%".
        int effort = getSavedStat_effort_from0to100();
        if (effort > 0) {
            String prefix = result + separator;
            // With an activity, the percent text comes from MySwitcher, styled by the average
            // effort; TextUtils.concat keeps those spans.
            result = (activity != null)
                    ? TextUtils.concat(prefix, MySwitcher.getSpannableEffort(activity,
                            getSavedStat_avgEffortAuto(), effort + "%"))
                    : prefix + effort + "%";
        }
        return new SpannableString(result);
    }

    public String getSavedStat_tonnage_unit(int unit) {
        // The same unit selects the value's conversion and its label.
        return UnitHelper.getValUnit(mApp, getSavedStat_tonnage(unit), unit);
    }

    public String getSavedStat_distance_unit(int unit) {
        return UnitHelper.getValUnit(mApp, getSavedStat_distance(unit), unit);
    }

    public String get_intensity_unit(int unit) {
        return UnitHelper.getValUnit(mApp, getIntensity(unit), unit);
    }

    /**
     * Sends the results to the server in the background; on success linkForSharing holds the
     * link. The listener is called on the calling thread (it needs a Looper).
     */
    public void publishResultsAsync(ActionListener listener) {
        FbManager.logEvent("workoutResults_publish");
        // The Handler is bound to the calling thread's Looper here, which is why the listener runs
        // on that thread.
        final Handler handler = new Handler();
        boolean isMetric = LocaleManager.getInstance().isMetricSystem();
        // Tonnage and intensity are computed on the calling thread before the thread starts, while
        // the counters below are read inside the thread.
        final String tonnage = MyLib.getWLN(getSavedStat_tonnage(isMetric ? 2 : 3));
        final String intensity = MyLib.getWLN(getIntensity(isMetric ? 22 : 23));
        new Thread(() -> {
            String link = null;
            try {
                // An IOException is logged and leaves link null, which then goes to onError like
                // any bad reply.
                link = GeneralApi.shareWorkoutResultsSync(landmark,
                        DateUtils.getMyDate3(mApp, startDateTime),
                        DateUtils.getFormattedTimeByMillis(getResultDuration()),
                        tonnage, intensity, getSavedStat_exercises(), getSavedStat_sets(),
                        getSavedStat_reps());
            } catch (IOException e) {
                Timber.e(e);
            }
            // Any reply not starting with "http" counts as an error, with the fixed message
            // "response error".
            if (link == null || !link.startsWith("http")) {
                handler.post(() -> listener.onError("response error"));
                return;
            }
            // Assigned before onSuccess is posted, so the listener can read it.
            linkForSharing = link;
            handler.post(listener::onSuccess);
        }).start();
    }

    /**
     * Only an unplanned workout becomes an unused plan; turning it off always gives -1. Not saved.
     */
    public void setAsActivePlanned(boolean isActivePlan) {
        if (isActivePlan) {
            // A used plan (plannedTo > 0) keeps its value, and an unused plan stays 0.
            if (plannedTo == -1) plannedTo = 0;
        } else {
            plannedTo = -1;
        }
    }

    /**
     * Inserts the exercise as a new row of this workout; it gets the new id. An orderNum <= 0
     * becomes the current time.
     */
    @Override
    public void addExercise(Exercise exercise) {
        ContentValues cv = new ContentValues();
        cv.put("training_id", _id);
        MyLib.putValueOrNull(cv, "hasChild", exercise.hasChild);
        MyLib.putValueOrNull(cv, "parent_id", exercise.parentId);
        MyLib.putValueOrNull(cv, "th_exercise_id", exercise.thExerciseId);
        MyLib.putValueOrNull(cv, "isMeasureWeight", exercise.isMeasureWeight);
        MyLib.putValueOrNull(cv, "isMeasureDistance", exercise.isMeasureDistance);
        MyLib.putValueOrNull(cv, "isMeasureTime", exercise.isMeasureTime);
        MyLib.putValueOrNull(cv, "isMeasureReps", exercise.isMeasureReps);
        MyLib.putValueOrNull(cv, "restTime", exercise.restAfterWorking);
        MyLib.putValueOrNull(cv, "restTimeAfterWarming", exercise.restAfterWarming);
        MyLib.putValueOrNull(cv, "restTimeAfterExercise", exercise.restAfterExercise);
        MyLib.putValueOrNull(cv, "rule", exercise.rule);
        // A time in milliseconds is far larger than the small counters set by
        // addExercisesByWorkout(), so such an exercise sorts after them.
        if (exercise.orderNum <= 0) exercise.orderNum = System.currentTimeMillis();
        cv.put("order_num", exercise.orderNum);
        MyLib.putValueOrNull(cv, "color", exercise.color);
        MyLib.putValueOrNull(cv, "oneRepMax", exercise.oneRepMax);
        // The id returned by insert becomes exercise.id; superset members added afterwards use it
        // as their parentId.
        exercise.id = DbManager.getDb().insert("workout", null, cv);
        // Owner and ownerId tie the in-memory exercise to this workout.
        exercise.owner = Exercise.OWNER_WORKOUT;
        exercise.ownerId = _id;
        WorkoutManager.get().onWorkoutChanged(this);
    }

    /**
     * Deletes the exercise; a superset goes with its members.
     */
    @Override
    public void deleteExercise(Exercise exercise) {
        // Turns on SQLite foreign key enforcement for this connection before the deletes.
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");
        // Members are deleted first, then the superset row itself.
        if (exercise.hasChild) {
            DbManager.getDb().execSQL("DELETE FROM workout WHERE parent_id=" + exercise.id);
        }
        DbManager.getDb().execSQL("DELETE FROM workout WHERE _id=" + exercise.id);
        WorkoutManager.get().onWorkoutChanged(this);
    }

    /**
     * The program day this workout was made by; null when none or missing.
     */
    public Day getDay() {
        if (day_id == -1) return null;
        try {
            // A missing day row is logged and reported as null, the same as having no day.
            return new Day(day_id);
        } catch (NoEntityException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * The latest set of all exercises of this workout; null when there is none.
     */
    public Set getLastAddedSet() {
        Set result = null;
        // The same join as getDurationByLastSet(), but it returns the whole set row.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM set_ WHERE workout_id IN ("
                + "SELECT _id FROM workout WHERE training_id = " + _id + ")"
                + " ORDER BY finishDateTime DESC LIMIT 1;", null);
        if (c.moveToFirst()) result = new Set(c);
        c.close();
        return result;
    }

    /**
     * The last finished workout of the same program day before this one; null when none.
     */
    public Workout getPreviousWorkout() {
        if (day_id == -1) return null;
        Workout workout = null;
        // Only workouts finished before this one started count, so this workout itself never
        // matches, since its own finish comes after its start.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM training WHERE finishDateTime > 0"
                + " AND finishDateTime < " + startDateTime + " AND day_id = " + day_id
                + " ORDER BY finishDateTime DESC LIMIT 1;", null);
        if (c.moveToFirst()) workout = new Workout(c);
        c.close();
        return workout;
    }

    /**
     * Changes whenever a field shown in the list changes.
     */
    public String getFingerprint() {
        // The leading "" makes the whole expression string concatenation, so day_id and
        // startDateTime are not added as numbers; getStatLine(null) may compute statistics.
        return "" + day_id + startDateTime + finishDateTime + name + comment + plannedFrom
                + plannedTo + getStatLine(null) + color;
    }

    /**
     * Handbook exercises of this workout that are finished.
     */
    public List<Long> getFinishedThExercisesIds() {
        List<Long> result = new ArrayList<>();
        for (WExercise wExercise : getStraightExercises()) {
            if (wExercise.getState() == WExercise.WExerciseState.WEXERCISE_FINISHED) {
                // Duplicates stay: a handbook exercise done in two rows appears twice.
                result.add(wExercise.thExerciseId);
            }
        }
        return result;
    }

    /**
     * "name • landmark • date and time".
     */
    public String getTitle() {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) list.add(name);
        if (!TextUtils.isEmpty(landmark)) list.add(landmark);
        list.add(DateUtils.getMyDateTime1(mApp, startDateTime));
        // Parts are joined with a spaced bullet; an empty name or landmark is left out, and the
        // date always ends the title.
        return TextUtils.join(" \u2022 ", list);
    }
}
