/*
 * Models one training session stored as a row of the training table. It is loaded by id or from a
 * cursor, and edits go back through save, the finish setters and saveStatistic, each of which
 * notifies WorkoutManager. Its exercises are rows of the workout table keyed by training_id; a
 * superset is a root row plus child rows whose parent_id points at it, and sets are rows of set_
 * keyed by workout_id. Aggregate statistics are cached in fields and columns, with -1 meaning not
 * yet computed, and the getSavedStat_ getters fill them lazily through calcAndSaveStatistic.
 * getState classifies the workout from plannedTo, its times and the clock, and that state drives
 * exercise ordering, lazy statistics and the text, JSON and shared-link output.
 */
package com.torlaria.gymup.training.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.app_user.model.GeneralApi;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.ActionListener;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.ExerciseOwnerInterface;
import com.torlaria.gymup.common.model.LocaleManager;
import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.common.ui.base.view.MySwitcher;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.Exercise;
import com.torlaria.gymup.program.model.Day;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static com.torlaria.gymup.training.model.Workout.WorkoutState.*;

/**
 * Training class
 */
public class Workout extends MyEntity implements ExerciseOwnerInterface {
    /**
     * -1 means no program day; getPreviousWorkout, getJson, isLandmarkExists and the Day lookups
     * all test for exactly -1.
     */
    public long day_id = -1;            // if -1 -> not set
    public long startDateTime = -1;     // -1 indicate not set value
    /**
     * Only -1 marks unfinished in memory, while setUnfinished writes 0 to the database; init maps
     * that 0 back to -1 so both forms read the same.
     */
    public long finishDateTime = -1;    // -1 if not finished (0 in the db is read as -1)
    public String name = null;
    public String landmark = null;
    public String comment = null;
    public long plannedFrom = -1;
    /**
     * getState tests plannedTo before any time field, so a value of 0 or any positive value makes
     * the workout a plan whatever its start and finish times are.
     */
    public long plannedTo = -1;         // 0 - planned but not used; -1 - not planned
    public int color = -1;
    /**
     * Filled on a background thread by publishResultsAsync, just before the success callback is
     * posted.
     */
    public String linkForSharing;

    // These values are calculated and saved by method calcAndSaveStatistic.
    // And can be taken using methods 'getSavedStat_'.
    private float effort_auto1 = -1;
    /**
     * The mean of the per-exercise efforts after each is rounded to a whole number, in contrast to
     * effort_auto1, which averages the unrounded values.
     */
    private float effort_auto2 = -1;
    /**
     * Held in the unit with code 1; getters convert from that code to whatever unit the caller
     * asks for.
     */
    private float tonnage = -1;
    /**
     * Held in the unit with code 12, matching the unit requested from each exercise in
     * calcAndSaveStatistic.
     */
    private float distance = -1;
    private int exercisesAmount = -1;
    private int setsAmount = -1;
    private int repsAmount = -1;
    /**
     * Never computed here; it is set only through setAvgPulse and persisted only by a later
     * saveStatistic call.
     */
    private float mAvgPulse = -1;
    private float mCalories = -1;

    /**
     * Used to resolve string resources and to format dates and units in the text helpers.
     */
    private final GymupApp mApp;

    /**
     * Constructor 1. New empty workout.
     */
    public Workout() {
        mApp = GymupApp.get();
    }

    /**
     * Constructor 2.
     */
    public Workout(long workoutId) throws NoEntityException {
        mApp = GymupApp.get();
        // Only the first matching row is read; an id with no row throws NoEntityException after
        // the cursor is closed.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM training WHERE " +
                "_id = " + workoutId + ";", null);
        if (c.moveToFirst()) {
            init(c);
        } else {
            c.close();
            throw new NoEntityException();
        }
        c.close();
    }

    /**
     * Constructor 3.
     */
    public Workout(Cursor c) {
        mApp = GymupApp.get();
        init(c);
    }

    /**
     * Reads columns by name, so the cursor may come from any query on training; the statistic
     * columns are read back as saved by saveStatistic, including -1 for values not yet computed.
     */
    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        day_id = MyLib.getLongSafe(c, "day_id");
        landmark = MyLib.getStringSafe(c, "landmark");
        name = MyLib.getStringSafe(c, "name");
        startDateTime = MyLib.getLongSafe(c, "startDateTime");
        finishDateTime = MyLib.getLongSafe(c, "finishDateTime");
        comment = MyLib.getStringSafe(c, "comment");
        effort_auto1 = MyLib.getFloatSafe(c, "hard_sense_auto1");
        effort_auto2 = MyLib.getFloatSafe(c, "hard_sense_auto2");
        tonnage = MyLib.getFloatSafe(c, "tonnage");
        distance = MyLib.getFloatSafe(c, "distance");
        exercisesAmount = MyLib.getIntSafe(c, "exercisesAmount");
        setsAmount = MyLib.getIntSafe(c, "setsAmount");
        repsAmount = MyLib.getIntSafe(c, "repsAmount");
        mAvgPulse = MyLib.getFloatSafe(c, "avgPulse");
        mCalories = MyLib.getFloatSafe(c, "calories");
        plannedFrom = MyLib.getLongSafe(c, "plannedFrom");
        plannedTo = MyLib.getLongSafe(c, "plannedTo");
        color = MyLib.getIntSafe(c, "color");

        // сразу обработаем старые пустые значения 0 в finishDateTime
        if (finishDateTime == 0) {
            finishDateTime = -1;
        }
    }

    /**
     * Five hours is 18,000,000 ms; isDurationAcceptable rejects anything at or above this.
     */
    public static final long MAX_WORKOUT_DURATION = TimeUnit.HOURS.toMillis(5);

    public static boolean isDurationAcceptable(long duration) {
        // Both bounds are strict: a duration of 0 ms or exactly 18,000,000 ms is rejected, while
        // 17,999,999 ms is accepted.
        return duration > 0 && duration < MAX_WORKOUT_DURATION;
    }

    public boolean isCurrentDurationAcceptable() {
        // Measured against the clock, so a workout in progress turns unacceptable once five hours
        // have passed since startDateTime, which getState reports as overdue.
        return Workout.isDurationAcceptable(getCurrentDuration());
    }

    public boolean isResultDurationAcceptable() {
        return Workout.isDurationAcceptable(getResultDuration());
    }

    public enum WorkoutState {
        WORKOUT_PLANNED_NOT_USED, WORKOUT_PLANNED_AND_USED,
        WORKOUT_IN_PROCESS, WORKOUT_IN_PROCESS_OVERDUE,
        WORKOUT_FINISHED_IN_PAST, WORKOUT_OTHER;
    }

    /**
     * Returns state of workout. The result depends on the current time.
     */
    public WorkoutState getState() {
        WorkoutState result;

        if (plannedTo == 0) {
            result = WORKOUT_PLANNED_NOT_USED;
        } else if (plannedTo > 0) {
            result = WORKOUT_PLANNED_AND_USED;
        } else {
            long now = System.currentTimeMillis();
            if (finishDateTime > 0 && finishDateTime <= now) {
                result = WORKOUT_FINISHED_IN_PAST;
            } else if (startDateTime < now && finishDateTime <= 0) {
                result = isCurrentDurationAcceptable() ? WORKOUT_IN_PROCESS :
                        WORKOUT_IN_PROCESS_OVERDUE;
            } else {
                result = WORKOUT_OTHER;
            }
        }
        return result;
    }


    /**
     * Writes only the descriptive columns; the cached statistics, pulse and calories are written
     * separately by saveStatistic.
     */
    public void save() {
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

        DbManager.getDb().update("training", cv, "_id=" + _id, null);
        WorkoutManager.INSTANCE.registerWorkoutChanged(_id);
    }

    /**
     * Adds exercises of the given day to this workout. Is using when creating workout by some day.
     */
    public void addExercisesByDay(Day day) {
        // pass through exercise groups of day
        for (Exercise dayGroup: day.getRootExercises()) {
            // Child exercises are handled in the loop below. A group with no children is copied as
            // a single exercise.
            dayGroup.calcParamsIfNecessary();   // just in case

            if (!dayGroup.hasChild) {      // это упражнение?
                // добавляем упражнение
                addExercise(dayGroup);
                continue;
            }

            // добавляем суперсет
            List<Exercise> superset = dayGroup.getChildExercises();
            addExercise(dayGroup);
            for (Exercise dayExercise: superset) {
                // After addExercise, dayGroup.id holds the new row id, so each child is linked to
                // the copy in this workout rather than to the day's group.
                dayExercise.parentId = dayGroup.id;     // привязываем к новому WExercise
                dayExercise.calcParamsIfNecessary();
                addExercise(dayExercise);
            }
        }
    }

    /**
     * Adds exercises of another workout to this workout. Is using when repeating another workout.
     */
    public void addExercisesByWorkout(Workout lastWorkout) {
        // pass through exercise groups of workout
        int orderNum = 1;
        for (WExercise rootWExercise: lastWorkout.getRootExercisesWithSort()) {
            rootWExercise.orderNum = orderNum++;

            if (!rootWExercise.hasChild) {   // это упражнение?
                // добавляем упражнение
                rootWExercise.calcParamsIfNecessary();  // just in case
                addExercise(rootWExercise);
                continue;
            }

            // добавляем суперсет
            List<Exercise> reqChildWExercises = rootWExercise.getChildExercises();
            addExercise(rootWExercise);
            for (Exercise childWExercise: reqChildWExercises) {
                childWExercise.parentId = rootWExercise.id;     // привязываем к новому WExercise
                childWExercise.orderNum = orderNum++;
                childWExercise.calcParamsIfNecessary();
                addExercise(childWExercise);
            }
        }
    }

    public boolean isLandmarkExists() {
        // Tests day_id, not landmark, so a landmark text is only shown for workouts created from a
        // program day.
        return day_id != -1;
    }

    /**
     * Recomputes only for a workout finished in the past; in any other state the cached value,
     * possibly -1, is returned as is.
     */
    private float getSavedStat_effortAuto1() {
        if (getState() == WORKOUT_FINISHED_IN_PAST && effort_auto1 == -1) {
            calcAndSaveStatistic();
        }
        return effort_auto1;
    }

    private float getSavedStat_effortAuto2() {
        if (getState() == WORKOUT_FINISHED_IN_PAST && effort_auto2 == -1) {
            calcAndSaveStatistic();
        }
        return effort_auto2;
    }

    /**
     * Returns tonnage of finished workout in specified unit
     */
    public float getSavedStat_tonnage(int unit) {
        // The -1 sentinel is checked before conversion, so the lazy calculation sees the raw
        // cached value.
        if (getState() == WORKOUT_FINISHED_IN_PAST && tonnage == -1) {
            calcAndSaveStatistic();
        }
        return UnitHelper.convert(tonnage, 1, unit);
    }

    /**
     * Returns distance of finished workout in specified unit
     */
    public float getSavedStat_distance(int unit) {
        if (getState() == WORKOUT_FINISHED_IN_PAST && distance == -1) {
            calcAndSaveStatistic();
        }
        return UnitHelper.convert(distance, 12, unit);
    }

    public float getIntensity(int unit) {
        // Tonnage in unit code 2 divided by result duration in hours. The result is treated as
        // unit code 22 and converted to the requested unit.
        float intensity_kgh = getSavedStat_tonnage(2) / DateUtils.getHours(getResultDuration());

        return UnitHelper.convert(intensity_kgh, 22, unit);
    }

    /**
     * Unlike the effort, tonnage and distance getters, these counters are recomputed whenever they
     * are -1, whatever the state.
     */
    public int getSavedStat_exercises() {
        if (exercisesAmount == -1) {
            calcAndSaveStatistic();
        }
        return exercisesAmount;
    }

    public int getSavedStat_sets() {
        if (setsAmount == -1) {
            calcAndSaveStatistic();
        }
        return setsAmount;
    }

    public long getSavedStat_reps() {
        if (repsAmount == -1) {
            calcAndSaveStatistic();
        }
        return repsAmount;
    }

    /**
     * Return average pulse during workout. (-1 if not defined)
     */
    public float getSavedStat_avgPulse() {
        return mAvgPulse;
    }

    /**
     * Just set value. Saving to DB must be by separately call
     */
    public void setAvgPulse( float avgPulse ){
        mAvgPulse = avgPulse;
    }

    /**
     * Return calories during workout. (-1 if not defined)
     */
    public float getSavedStat_calories() {
        return mCalories;
    }

    /**
     * Just set value. Saving to DB must be by separately call
     */
    public void setCalories( float calories ){
        mCalories = calories;
    }

    public long getResultDuration() {
        // Meaningful only when both times are set; for an unfinished workout this is -1 minus the
        // start time, a negative value that isDurationAcceptable rejects.
        return finishDateTime - startDateTime;
    }

    public long getCurrentDuration() {
        return System.currentTimeMillis() - startDateTime;
    }

    /**
     * @return time elapsing from the beginning of workout to the finish of the last set. ms.
     * -1 if the workout isn't finished or has no sets.
     */
    public int getDurationByLastSet() {
        // Covers both the -1 sentinel and a raw 0 from the database.
        if (finishDateTime <= 0) {
            return -1;
        }

        int result = -1;
        // Finds the latest set finish among all sets of every exercise row belonging to this
        // workout.
        Cursor c = DbManager.getDb().rawQuery("SELECT finishDateTime" +
                " FROM set_ WHERE workout_id IN (" +
                "SELECT _id FROM workout WHERE " +
                "training_id = " + _id + ")" +
                " ORDER BY finishDateTime DESC LIMIT 1;", null);
        if (c.moveToFirst()) {
            long lastSetFinishDateTime = c.getLong(c.getColumnIndexOrThrow("finishDateTime"));
            // Measured from the workout start, so the value is in ms. For example, a start at
            // 1,000,000 and a last set at 4,600,000 gives 3,600,000 ms.
            result = (int) (lastSetFinishDateTime - startDateTime);
        }
        c.close();

        return result;
    }

    /**
     * Returns root-exercises of this workout. A root-exercise is either a single-exercise or
     * first exercise of a super-set
     */
    public ArrayList<WExercise> getRootExercises() {
        ArrayList<WExercise> workoutExercises= new ArrayList<>();
        // Rows with a NULL parent_id are the single exercises and superset heads; superset
        // children are reached through those heads.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM workout"
                + " WHERE training_id=" + _id + " AND "
                + "parent_id IS NULL"
                + " ORDER BY finishDateTime, order_num;", null);

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            WExercise workoutExercise = new WExercise(c);
            // Links each exercise back to this instance so it can use its owner without another
            // lookup.
            workoutExercise.setOwner(this);
            workoutExercises.add(workoutExercise);
        }
        c.close();

        return workoutExercises;
    }

    /**
     * Unstarted exercises (finishDateTime -1) go last. The rest are ordered by ascending finish
     * time, and equal finish times, including two unstarted ones, fall back to orderNum. For
     * example, finish times 500, -1 and 300 sort as 300, 500, -1.
     */
    public ArrayList<WExercise> getRootExercisesWithSort() {
        ArrayList<WExercise> workoutExercises = getRootExercises();
        Collections.sort(workoutExercises, (lhs, rhs) -> {
            // Неначатые в конце, в остальном по завершению, в случае равенства - по приоритету
            if (lhs.finishDateTime == -1 && rhs.finishDateTime != -1) {
                return 1;
            } else if (lhs.finishDateTime != -1 && rhs.finishDateTime == -1) {
                return -1;
            } else {
                int result = lhs.finishDateTime < rhs.finishDateTime ? -1
                        : lhs.finishDateTime == rhs.finishDateTime ? 0 : 1;
                if (result == 0) {
                    result = lhs.orderNum < rhs.orderNum ? -1
                            : lhs.orderNum == rhs.orderNum ? 0 : 1;
                }
                return result;
            }
        });
        return workoutExercises;
    }

    /**
     * Returns root-exercises of this workout in the SMART order. A root-exercise is either a
     * single-exercise or first exercise of a super-set. The SMART order determines the
     * possibility to visiting the exercises by the user in this workout (what exercise user can
     * use in first place).
     */
    public List<WExercise> getRootExercisesSmart() {
        // Exercises are sorted into three buckets by their own state. Any state other than in
        // process, overdue or finished counts as not started.
        List<WExercise> processing = new ArrayList<>();
        List<WExercise> notStarted = new ArrayList<>();
        List<WExercise> finished = new ArrayList<>();

        // 1 группируем wexercises по состоянию (текущие, выполненные, не начатые)
        for (WExercise wExercise: getRootExercises()) {
            switch (wExercise.getState()) {
                case WEXERCISE_IN_PROCESS: case WEXERCISE_IN_PROCESS_OVERDUE:
                    processing.add(wExercise);
                    break;
                case WEXERCISE_FINISHED:
                    finished.add(wExercise);
                    break;
                default:
                    notStarted.add(wExercise);
            }
        }

        // 2 сортируем текущие по времени завершения их последних подходов (последние - первыми)
        Collections.sort(processing, (lhs, rhs) -> {
            // Ordered by descending last-set finish time, so the exercise worked on most recently
            // comes first.
            long lhsLastSetFinDT = lhs.getLastSet().finishDateTime;
            long rhsLastSetFinDT = rhs.getLastSet().finishDateTime;
            return rhsLastSetFinDT < lhsLastSetFinDT ? -1
                    : rhsLastSetFinDT == lhsLastSetFinDT ? 0 : 1;
        });


        // 3 выносим текущие в начало, затем не начатые, в секцию завершенных закидываем в начало
        // (тренировка недавно прошедшая), либо в конец (тренировка запланированная/в процессе)
        List<WExercise> result = new ArrayList<>();

        // For a workout already finished, completed exercises lead. Otherwise current exercises
        // come first, then unstarted ones, and finished ones are pushed to the end.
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
     * Return all exercises of this workout which refer to a th-exercise (th_exercise_id is not
     * NULL), including child-exercises of supersets
     */
    public ArrayList<WExercise> getStraightExercises() {
        ArrayList<WExercise> workoutExercises= new ArrayList<>();
        // Includes superset children, because parent_id is not filtered; only rows with a
        // th_exercise_id are returned.
        String sql = "SELECT * FROM workout"
                + " WHERE training_id=" + _id + " AND "
                + "th_exercise_id IS NOT NULL;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            WExercise workoutExercise = new WExercise(c);
            workoutExercise.setOwner(this);
            workoutExercises.add(workoutExercise);
        }
        c.close();

        return workoutExercises;
    }

    /**
     * Return all WExercises (main and super-set) of this workout for given thExerciseId,
     * numbered by innerPosition starting from 1.
     */
    public ArrayList<WExercise> getStraightWExercises(long thExerciseId) {
        ArrayList<WExercise> workoutExercises= new ArrayList<>();
        String sql = "SELECT * FROM workout"
                + " WHERE training_id=" + _id + " AND "
                + "th_exercise_id = " + thExerciseId + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);

        int thExerciseCount = 1;
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            WExercise workoutExercise = new WExercise(c);
            workoutExercise.setOwner(this);
            // Positions count from 1 in the order the query returns rows; for example, three rows
            // for the same th-exercise get positions 1, 2 and 3.
            workoutExercise.innerPosition = thExerciseCount++;
            workoutExercises.add(workoutExercise);
        }
        c.close();

        return workoutExercises;
    }


    public WExercise getLastFinishedRootExercise() {
        WExercise result = null;

        // Only root rows with a real finish time count; the newest one wins through the descending
        // sort with LIMIT 1.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM workout"
                + " WHERE training_id=" + _id + " AND "
                + "finishDateTime > 0 AND parent_id"
                + " IS NULL ORDER BY finishDateTime DESC LIMIT 1;", null);
        if (c.moveToFirst()) {
            result = new WExercise(c);
        }
        c.close();

        return result;
    }

    public float getSavedStat_avgEffortAuto() {
        // With per-exercise efforts of 2.6 and 2.6, auto1 is 2.6 and auto2 is (3+3)/2 = 3, so the
        // result is 2.8.
        return (getSavedStat_effortAuto1() + getSavedStat_effortAuto2()) / 2;
    }

    /**
     * Value in the range <0; 100>
     */
    public int getSavedStat_effort_from0to100() {
        float effort = getSavedStat_avgEffortAuto();
        // Maps the effort scale 1..5 onto 0..100: 3 gives round(2/4*100) = 50, 5 gives 100, and
        // 1.5 gives round(12.5) = 13. A value of 0 or less, including an unset -1, yields 0.
        return effort <= 0 ? 0 : Math.round((effort - 1) / 4 * 100);
    }

    /**
     * Set 'finished' time. Call this method when the workout is finished. Also this method updates
     * workout in the database, that is doesn't need to call 'save' method.
     */
    public void setFinished(long finishDateTime) {
        this.finishDateTime = finishDateTime;

        // Writes the column immediately and leaves other unsaved field changes in memory.
        DbManager.getDb().execSQL("UPDATE training SET "
                + "finishDateTime = " + this.finishDateTime
                + " WHERE _id=" + _id + ";");
        WorkoutManager.INSTANCE.registerWorkoutChanged(_id);
    }

    /**
     * Call this method when the workout has been started (to cancel the finish the workout)
     */
    public void setUnfinished() {
        this.finishDateTime = -1;
        // Stores 0 rather than -1 in the column; init reads that 0 back as -1.
        DbManager.getDb().execSQL("UPDATE training"
                + " SET finishDateTime=0"
                + " WHERE _id=" + _id);
        WorkoutManager.INSTANCE.registerWorkoutChanged(_id);
    }

    public void setFinishDateTime(long fdt) {
        finishDateTime = fdt;
        DbManager.getDb().execSQL("UPDATE training"
                + " SET finishDateTime=" + finishDateTime
                + " WHERE _id=" + _id);
        WorkoutManager.INSTANCE.registerWorkoutChanged(_id);
    }

    /**
     * All counters are reset to 0 first, so the -1 sentinels disappear even for a workout with no
     * exercises, and the lazy getters stop recalculating. Only root exercises are iterated; their
     * own statistics are expected to cover superset children.
     */
    public void calcAndSaveStatistic() {
        effort_auto1 = 0;
        effort_auto2 = 0;
        tonnage = 0;
        distance = 0;
        exercisesAmount = 0;
        setsAmount = 0;
        repsAmount = 0;
        float wExercisesAmountEffort = 0;
        float effort = 0;

        for (WExercise wExercise: getRootExercises()) {
            tonnage += wExercise.getSavedStat_tonnage(1);
            distance += wExercise.getSavedStat_distance(12);
            exercisesAmount += wExercise.getSavedStat_exercisesAmount();
            setsAmount += wExercise.getSavedStat_setsAmount();
            repsAmount += wExercise.getSavedStat_repsAmount();

            // Exercises with an effort of 1 or less, including unset values, are left out of both
            // effort averages and the divisor. For example, efforts 0, 2 and 4 give auto1 = 3.
            if (wExercise.getSavedStat_effortAuto() > 1) {
                effort += wExercise.getSavedStat_effortAuto();
                effort_auto2 += Math.round(wExercise.getSavedStat_effortAuto());
                wExercisesAmountEffort++;
            }
        }

        // When no exercise has an effort, both effort values stay 0, which
        // getSavedStat_effort_from0to100 reports as 0%.
        if (wExercisesAmountEffort > 0) {
            effort_auto1 = effort / wExercisesAmountEffort;
            effort_auto2 = effort_auto2 / wExercisesAmountEffort;
        }

        saveStatistic();
    }

    /**
     * Also persists avgPulse and calories, which only change through their setters, so this is the
     * save step those setters need.
     */
    public void saveStatistic() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "hard_sense_auto1", effort_auto1);
        MyLib.putValueOrNull(cv, "hard_sense_auto2", effort_auto2);
        MyLib.putValueOrNull(cv, "tonnage", tonnage);
        MyLib.putValueOrNull(cv, "distance", distance);
        MyLib.putValueOrNull(cv, "exercisesAmount", exercisesAmount);
        MyLib.putValueOrNull(cv, "setsAmount", setsAmount);
        MyLib.putValueOrNull(cv, "repsAmount", repsAmount);
        MyLib.putValueOrNull(cv, "avgPulse", mAvgPulse);
        MyLib.putValueOrNull(cv, "calories", mCalories);

        DbManager.getDb().update("training", cv, "_id=" + _id, null);
        WorkoutManager.INSTANCE.registerWorkoutChanged(_id);
    }

    public StringBuilder getContentAsText() {
        StringBuilder sb = new StringBuilder();
        int wExerciseCount = 1;
        int setCount;

        sb.append(getPlainInfo(""));

        // Roots are numbered 1, 2, 3 in sorted order. Superset children are labelled by
        // MyLib.getCharForNumber, and each exercise's sets are numbered from 1 and indented by
        // three spaces.
        for (WExercise wExercise: getRootExercisesWithSort()) {
            sb.append("\n");
            sb.append(wExercise.getPlainInfo("", String.valueOf(wExerciseCount++)));

            if (!wExercise.hasChild) {
                setCount = 1;
                for (Set set: wExercise.getSets()) {
                    sb.append(set.getPlainInfo("   ", setCount++));
                }
            } else {
                int superSetWExerciseCount = 1;
                for (WExercise superSetWExercise: wExercise.getChildWExercises()) {
                    sb.append(superSetWExercise.getPlainInfo("", MyLib.getCharForNumber(superSetWExerciseCount++)));
                    setCount = 1;
                    for (Set set: superSetWExercise.getSets()) {
                        sb.append(set.getPlainInfo("   ", setCount++));
                    }
                }
            }
        }

        return sb;
    }

    /**
     * The intent argument is a prefix put at the start of each header line; the trailing stat line
     * is always unprefixed and plain.
     */
    public StringBuilder getPlainInfo(String intent) {
        StringBuilder sb = new StringBuilder();

        WorkoutState workoutState = getState();
        // Planned workouts get an extra plan title line before the date.
        if (workoutState == WORKOUT_PLANNED_NOT_USED || workoutState == WORKOUT_PLANNED_AND_USED) {
            sb.append(intent).append(mApp.getString(R.string.workout_plan_title)).append("\n");
        }
        sb.append(intent).append(DateUtils.getMyDateTime1(mApp, startDateTime)).append("\n");
        if (!TextUtils.isEmpty(name)) {
            sb.append(intent).append(name).append("\n");
        }
        // Line breaks inside the landmark and the comment become spaces, so each field stays on
        // one line of the export.
        if (isLandmarkExists() && landmark != null) {
            sb.append(intent).append(landmark.replace("\n", " ")).append("\n");
        }
        if (comment != null) {
            sb.append(intent).append(comment.replace("\n", " ")).append("\n");
        }
        sb.append(getStatLine(null)).append("\n");

        return sb;
    }


    /**
     * Split string on one line.
     *
     * @param context if null - plainText (string will not be colored)
     */
    public SpannableString getStatLine(My2Activity context) {
        CharSequence result;
        List<String> list = new ArrayList<>();
        String separator = "; ";

        // 1) длительность
        if (isResultDurationAcceptable()) {
            list.add(DateUtils.getFormattedTimeByMillis(getResultDuration()));
        }

        // 2) общий вес
        if (getSavedStat_tonnage(0) > 0) {
            // единицы зависят от системы мер
            int tonnageUnit = LocaleManager.getInstance().isMetricSystem() ? 2 : 3;
            list.add(getSavedStat_tonnage_unit(tonnageUnit));
        }

        // 3) расстояние
        if (getSavedStat_distance(0) > 0) {
            int distanceUnit = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;
            list.add(getSavedStat_distance_unit(distanceUnit));
        }

        // 4) количество упражнений / подходов / повторов
        list.add(String.format("%d / %d / %d",
                getSavedStat_exercises(),
                getSavedStat_sets(),
                getSavedStat_reps()
        ));

        // соединяем вышеперечисленное через точку с запятой
        result = TextUtils.join(separator, list);

        // 5) ощущения (усилие)
        int effort = getSavedStat_effort_from0to100();  // от 0 до 100
        if (effort > 0) {
            // effortText is the plain variant; the branch below replaces only the percentage with
            // colored text when an activity is given.
            String effortText = result + (result.equals("") ? "" : separator) + effort + "%";

            // Раскрашиваем ощущения только там, где это позволяет контекст
            if (context != null) {
                result = TextUtils.concat(
                        result + (result.equals("") ? "" : separator),
                        MySwitcher.getSpannableEffort(context, getSavedStat_avgEffortAuto(), effort + "%"));
            } else {
                result = effortText;
            }
        }
        // Wrapping in a SpannableString keeps any spans produced by TextUtils.concat.
        return new SpannableString(result);
    }

    public String getSavedStat_tonnage_unit(int unit) {
        return UnitHelper.getValUnit(mApp, getSavedStat_tonnage(unit), unit);
    }

    public String getSavedStat_distance_unit(int unit) {
        return UnitHelper.getValUnit(mApp, getSavedStat_distance(unit), unit);
    }

    public String get_intensity_unit(int unit) {
        return UnitHelper.getValUnit(mApp, getIntensity(unit), unit);
    }

    /**
     * The Handler takes the looper of the calling thread, so this must be called from a thread
     * that has one, usually the main thread; both callbacks are posted back there.
     */
    public void publishResultsAsync(ActionListener listener) {
        AnalyticManager.logEvent("workoutResults_publish");

        final Handler handler = new Handler();
        // Tonnage and intensity are formatted before the worker thread starts. Units follow the
        // metric setting: tonnage codes 2 or 3, intensity codes 22 or 23.
        final String finalTonnage = MyLib.getWLN(getSavedStat_tonnage(LocaleManager.getInstance().isMetricSystem() ? 2 : 3));
        final String finalIntensity = MyLib.getWLN(getIntensity(LocaleManager.getInstance().isMetricSystem() ? 22 : 23));

        Thread th = new Thread(() -> {
            String link = null;
            try {
                // Blocking network call, run only on the worker thread; an IOException leaves link
                // null.
                link = GeneralApi.shareWorkoutResultsSync(landmark,
                        DateUtils.getMyDate3(mApp, startDateTime),
                        DateUtils.getFormattedTimeByMillis(getResultDuration()),
                        finalTonnage,
                        finalIntensity,
                        getSavedStat_exercises(),
                        getSavedStat_sets(),
                        getSavedStat_reps()
                );
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any null reply or reply not starting with "http" is reported as "response error",
            // and linkForSharing keeps its previous value.
            if (link == null || !link.startsWith("http")) {
                handler.post(() -> listener.onError("response error"));
                return;
            }
            linkForSharing = link;
            handler.post(listener::onSuccess);
        });
        th.start();
    }

    /**
     * @return Day of the program, by which was created this workout. If value not exists or in case of error
     * returns null. Note: doesn't throws exceptions.
     */
    public Day getProgramDay() {
        // Any exception from the Day lookup is swallowed silently; getDay does the same lookup but
        // logs the error.
        Day day = null;
        try {
            if (day_id != -1) {
                day = new Day(day_id);
            }
        } catch (Exception ignored) {
        }
        return day;
    }

    /**
     * Set value 0 or -1 of plannedTo. Doesn't save to DB.
     */
    public void setAsActivePlanned(boolean isActivePlan) {
        // Activating only turns an unplanned -1 into 0; a positive plannedTo stays as it is. For
        // example, true with 1200 keeps 1200, and false always gives -1.
        if(isActivePlan){
            if(plannedTo == -1){
                plannedTo = 0;
            }
        } else {
            plannedTo = -1;
        }
    }

    @Override
    public void addExercise(Exercise exercise) {
        // 1 добавляем строку упражнение в таблицу, получаем его id
        ContentValues cv = new ContentValues();
        // The row belongs to this workout whatever owner the source exercise had, which is how day
        // and workout exercises are copied.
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
        // A missing orderNum becomes the current time in ms, so exercises added later sort after
        // earlier ones.
        if(exercise.orderNum <= 0 ){
            exercise.orderNum = System.currentTimeMillis();   // used as sorting value
        }
        cv.put("order_num", exercise.orderNum);
        MyLib.putValueOrNull(cv, "color", exercise.color);
        MyLib.putValueOrNull(cv, "oneRepMax", exercise.oneRepMax);
        // The passed exercise is changed in place: its id becomes the new row id, which the
        // superset copying relies on, and its owner code is set to 2.
        exercise.id = DbManager.getDb().insert("workout", null, cv);
        exercise.owner = 2;
    }

    @Override
    public void deleteExercise(Exercise exercise) {
        // A WExercise is needed only for its ownerId in the change notification; if it cannot be
        // loaded, the error is logged and no notification is sent.
        WExercise wExercise = (exercise instanceof WExercise) ? (WExercise) exercise : null;

        if (wExercise == null) {
            try {
                wExercise = new WExercise(exercise.id);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }

        // For a superset, child rows are removed explicitly by parent_id before the head row
        // itself is deleted.
        if (exercise.hasChild) {        // это суперсет?
            // удаляем упражнения суперсета
            DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");    // включаем внешние ключи
            DbManager.getDb().execSQL("DELETE FROM workout"
                    + " WHERE parent_id=" + exercise.id);
        }

        // удаляем тренировочное упражнение
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");    // включаем внешние ключи
        DbManager.getDb().execSQL("DELETE FROM workout WHERE _id=" + exercise.id);
        if (wExercise != null) {
            WorkoutManager.INSTANCE.registerWorkoutChanged(wExercise.ownerId);
        }
    }

    public JSONObject getJson() throws JSONException {
        JSONObject jo = new JSONObject();
        // id and startDateTime are always written; the other fields are omitted while they hold
        // their sentinel, -1 or null.
        jo.put("id", _id);
        jo.put("startDateTime", startDateTime);

        if (day_id != -1) {
            jo.put("day_id", day_id);
        }
        if (landmark != null) {
            jo.put("landmark", landmark);
        }
        if (name != null) {
            jo.put("name", name);
        }
        if (finishDateTime != -1) {
            jo.put("finishDateTime", finishDateTime);
        }
        if (plannedFrom != -1) {
            jo.put("plannedFrom", plannedFrom);
        }
        if (plannedTo != -1) {
            jo.put("plannedTo", plannedTo);
        }
        if (comment != null) {
            jo.put("comment", comment);
        }
        if (color != -1) {
            jo.put("color", color);
        }
        JSONArray ja = new JSONArray();
        // Only root exercises are listed here; their children are left to WExercise.getJson.
        for (WExercise wExercise: getRootExercises()) {
            ja.put(wExercise.getJson());
        }
        jo.put("exercises", ja);

        return jo;
    }

    /**
     * @return Day of the program of this workout or null
     */
    public Day getDay() {
        Day day = null;
        if (day_id != -1) {
            try {
                day = new Day(day_id);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return day;
    }

    /**
     * @return Last set from all set of all exercises of workout. Returns null if there is no such
     * set. Works for workout in progress too.
     */
    public Set getLastAddedSet() {
        Set result = null;

        // Takes the latest set finish time among this workout's sets, then returns the first set_
        // row carrying that time.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM set_"
                + " WHERE finishDateTime IN (SELECT MAX(finishDateTime"
                + ") FROM set_ WHERE workout_id IN ("
                + "SELECT _id FROM workout WHERE "
                + "training_id = " + _id + "));", null);
        if (c.moveToFirst()) {
            result = new Set(c);
        }

        c.close();

        return result;
    }

    /**
     * @return Previous finished workout (performed earlier) with the same day_id. Returns null if
     * day_id is not set or there is no such workout.
     */
    public Workout getPreviousWorkout() {
        if (day_id == -1) {
            return null;
        }

        Workout workout = null;
        List<String> wList = new ArrayList<>();
        wList.add("finishDateTime > 0");
        // The earlier workout must have finished strictly before this one started; the newest such
        // workout on the same day wins through the descending sort with limit 1.
        wList.add("finishDateTime < " + startDateTime);
        wList.add("day_id = " + day_id);
        Cursor c = DbManager.getDb().query("training",
                null,
                MyLib.getSqlConditionsAnd(wList),
                null, null, null,
                "finishDateTime DESC", "1");

        if (c.moveToFirst()) {
            workout = new Workout(c);
        }
        c.close();

        return workout;
    }

    /**
     * It is unique fingerprint (on this fields) to easy check a state on changing the workout
     */
    public String getFingerprint() {
        // The stat line is part of the fingerprint, so a change in cached statistics changes it
        // too, and building it can run calcAndSaveStatistic.
        return "" + day_id + startDateTime + finishDateTime + name + comment
                + plannedFrom + plannedTo + getStatLine(null) + color;
    }

    /**
     * @return List of thExerciseIds which had finished.
     */
    public List<Long> getFinishedThExercisesIds() {
        // The same th-exercise appears once per finished occurrence, so the list can contain
        // duplicates.
        List<Long> finishedIds = new ArrayList<>();
        for (WExercise wExercise: getStraightExercises()) {
            long curThExerciseId = wExercise.getThExercise().id;
            switch (wExercise.getState()) {
                case WEXERCISE_FINISHED:
                    finishedIds.add(curThExerciseId);
                    break;
            }
        }
        return finishedIds;
    }

    public String getTitle() {
        List<String> wList = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) {
            wList.add(name);
        }
        if (!TextUtils.isEmpty(landmark)) {
            wList.add(landmark);
        }
        wList.add(DateUtils.getMyDateTime1(mApp, startDateTime));

        // Empty name and landmark are skipped, and the date is always last. For example, a name
        // and a date give "name • date".
        return TextUtils.join(" \u2022 ", wList);
    }
}
