/*
 * Reads and writes workout data in the app's SQLite database: rows of the training table become
 * Workout objects, rows of the workout table become WExercise objects, and set_ rows hang under
 * them through workout_id. A single lazily created instance, reached through get(), holds two
 * listener sets. addWorkout, delete and createWorkoutByPlanned call onWorkoutChanged after their
 * database work, so listeners see stored state. Each query builds SQL text, walks a Cursor into
 * model objects and closes it before returning. Planned workouts share the training table:
 * plannedTo = 0 marks an unused plan, and starting one links both rows through plannedFrom and
 * plannedTo.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.Equipcfg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Besides the listener sets and the application reference it keeps no state between calls, so the
 * query methods can be called in any order.
 */
public class WorkoutManager {
    private final GymupApp mApp;
    /**
     * Set once by get(); the constructor is public as well, and any instance built through it has
     * its own empty listener sets.
     */
    private static WorkoutManager sWorkoutManager;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and the notification order
     * is not fixed.
     */
    private final HashSet<WorkoutChangeListener> mWorkoutChangeListeners;
    private final HashSet<SetAddOrRemoveListener> mSetAddOrRemoveListeners;


    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * creating an instance.
     */
    public static WorkoutManager get() {
        if (sWorkoutManager == null) {
            synchronized (WorkoutManager.class) {
                if (sWorkoutManager == null) {
                    sWorkoutManager = new WorkoutManager();
                }
            }
        }
        return sWorkoutManager;
    }

    public WorkoutManager() {
        // The application object is used later by getWorkoutsAsText for the full-access check and
        // the restriction message string.
        mApp = GymupApp.get();
        mWorkoutChangeListeners = new HashSet<>();
        mSetAddOrRemoveListeners = new HashSet<>();
    }

    /**
     * Receives the workout that was added, deleted or created, on the thread that made the change.
     */
    public interface WorkoutChangeListener {
        void onChange(Workout workout);
    }

    /**
     * Registration is synchronized on this instance; a listener stays registered until
     * removeListener is called with it.
     */
    public synchronized void addWorkoutChangeListener(WorkoutChangeListener listener) {
        mWorkoutChangeListeners.add(listener);
    }

    /**
     * Removes the listener from the change-listener set; a listener that was never added leaves
     * the set unchanged.
     */
    @SuppressWarnings("unused")
    public void removeListener(WorkoutChangeListener listener) {
        mWorkoutChangeListeners.remove(listener);
    }

    /**
     * Calls every listener in HashSet order on the caller's thread; unlike onSetAddedOrRemoved, an
     * exception from a listener ends the loop and reaches the caller.
     */
    public void onWorkoutChanged(Workout workout) {
        for (WorkoutChangeListener listener : mWorkoutChangeListeners) {
            listener.onChange(workout);
        }
    }

    /**
     * Its single method receives whatever set was passed to onSetAddedOrRemoved.
     */
    public interface SetAddOrRemoveListener {
        void onAdded(Set set);
    }

    public synchronized void addSetAddOrRemoveListener(SetAddOrRemoveListener listener) {
        mSetAddOrRemoveListeners.add(listener);
    }

    @SuppressWarnings("unused")
    public void removeSetAddOrRemoveListener(SetAddOrRemoveListener listener) {
        mSetAddOrRemoveListeners.remove(listener);
    }

    /**
     * Each call is wrapped on its own, so a listener that throws is logged through Timber and the
     * remaining listeners still run.
     */
    public void onSetAddedOrRemoved(Set set) {
        for (SetAddOrRemoveListener listener : mSetAddOrRemoveListeners) {
            try {
                listener.onAdded(set);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    // ---- CRUD для Workout ---------------------------------------------------

    /**
     * Adds row to table.
     * @param w Workout object
     */
    public void addWorkout(Workout w) {
        // The analytics event is logged before the insert, so it is sent whatever the insert's
        // outcome.
        FbManager.logEvent("workout_added");
        ContentValues cv = new ContentValues();
        // Every column goes through MyLib.putValueOrNull; _id is not put, so the database assigns
        // it.
        MyLib.putValueOrNull(cv, "startDateTime", w.startDateTime);
        MyLib.putValueOrNull(cv, "finishDateTime", w.finishDateTime);
        MyLib.putValueOrNull(cv, "name", w.name);
        MyLib.putValueOrNull(cv, "day_id", w.day_id);
        MyLib.putValueOrNull(cv, "comment", w.comment);
        MyLib.putValueOrNull(cv, "landmark", w.landmark);
        MyLib.putValueOrNull(cv, "plannedFrom", w.plannedFrom);
        MyLib.putValueOrNull(cv, "plannedTo", w.plannedTo);
        MyLib.putValueOrNull(cv, "color", w.color);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is stored
        // straight into w._id.
        w._id = DbManager.getDb().insert("training", null, cv);
        // Listeners are called only after w._id holds the row id, so they can look the row up.
        onWorkoutChanged(w);
    }

    /**
     * Deletes row in data table.
     * @param w Workout object
     */
    public void delete(Workout w) {
        // если удаляется не запланированная, а реальная, то сбрасываем использование
        // запланированной для выбранного дня
        if (w.plannedFrom != -1) {
            // Only a workout whose plannedFrom is not -1 reaches this point; its plannedFrom is
            // the _id of the plan it was started from, as createWorkoutByPlanned sets it.
            Workout plannedWorkout = null;
            try {
                // If loading the plan throws, the error is only logged and the delete of w still
                // goes ahead.
                plannedWorkout = new Workout(w.plannedFrom);
            } catch (Exception e) {
                Timber.e(e);
            }
            if (plannedWorkout != null) {
                // Putting plannedTo back to 0 makes the plan unused again, so
                // getPlannedForTodayWorkout and getPlannedWorkout can return it later.
                plannedWorkout.plannedTo = 0L;
                plannedWorkout.save();
            }
        }
        // Foreign-key enforcement is switched on for the connection before the delete, so whatever
        // foreign-key actions the schema defines apply to rows referring to this training.
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");
        DbManager.getDb().execSQL("DELETE FROM training WHERE _id=" + w._id);
        // The listeners are called after the row is gone, while w._id still holds the deleted id.
        onWorkoutChanged(w);
    }

    // ---- Instant methods ----------------------------------------------------

    public boolean isThExerciseInUse(ThExercise thExercise) {
        // Any row in the workout table naming this handbook exercise counts as use, finished or
        // not; only the row count is read.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM workout WHERE th_exercise_id="+thExercise.id+";", null);
        boolean result = (c.getCount() != 0);
        c.close();
        return result;
    }

    public Workout getLastStartedWorkout() {
        Workout result = null;
        // Planned and real workouts are both candidates; if several rows share the largest
        // startDateTime, only the first cursor row is returned, and null comes back when the table
        // is empty.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM training WHERE startDateTime IN (SELECT MAX(startDateTime) FROM training);",
                null);
        if (c.moveToFirst()) {
            result = new Workout(c);
        }
        c.close();
        return result;
    }

    public Workout getPlannedForTodayWorkout() {
        Workout result = null;
        // Clears the time fields to get local midnight today; adding one calendar day then gives
        // the next midnight, e.g. any time during a day yields that day's 00:00:00.000 and the
        // following day's 00:00:00.000.
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        long today0am = todayCal.getTimeInMillis();
        todayCal.add(Calendar.DAY_OF_YEAR, 1);
        long tomorrow0am = todayCal.getTimeInMillis();
        // Both bounds are inclusive, so a row starting exactly at tomorrow's midnight also
        // matches; plannedTo = 0 keeps only unused plans, and only the first matching row is
        // returned.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM training WHERE startDateTime >= "
                + today0am + " AND startDateTime <= " + tomorrow0am + " AND plannedTo = 0;", null);
        if (c.moveToFirst()) {
            result = new Workout(c);
        }
        c.close();
        return result;
    }

    public int getFinishedWorkoutsAmount() {
        int result = 0;
        // finishDateTime > 0 counts only workouts with a recorded finish; rows holding 0 or NULL
        // are left out.
        Cursor c = DbManager.getDb().rawQuery("SELECT COUNT(*) AS amount FROM training "
                + "WHERE finishDateTime > 0;", null);
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        c.close();
        return  result;
    }

    /**
     * Gets trainings.
     *
     * @param p program (can be null)
     * @param d day (can be null)
     * @param fromDate if -1 then not applied
     * @param toDate if -1 then not applied
     * @param isAsc ascending (order by date)
     * @return array with trainings
     */
    public List<Workout> getWorkouts(Program p, Day d, long fromDate, long toDate, boolean isAsc)
    {
        // Each non-null or non-minus-one argument adds one condition, and the conditions are
        // joined with AND.
        List<Workout> result = new ArrayList<>();
        List<String> whereArray = new ArrayList<>();

        // With no filters whereStr is empty, which query() treats like no WHERE clause, so every
        // training row, planned or real, is returned.
        if (fromDate != -1) {
            whereArray.add("startDateTime >= " + fromDate);
        }
        if (toDate != -1) {
            whereArray.add("startDateTime <= " + toDate);
        }
        // A day filter takes precedence: the program is used only when d is null, and then matches
        // the trainings of every day whose program_id is p._id.
        if (d != null) {
            whereArray.add("day_id=" + d._id);
        } else if (p != null) {
            whereArray.add("day_id IN (SELECT _id FROM day WHERE program_id=" + p._id + ")");
        }
        String whereStr = TextUtils.join(" AND ", whereArray);

        // Rows sharing a startDateTime come back in no fixed order relative to each other.
        Cursor c = DbManager.getDb().query(
                "training",
                null,
                whereStr,
                null, null, null, "startDateTime" + (isAsc?"":" DESC")
        );
        // On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
        // and an empty list is returned.
        c.moveToFirst();
        while ( !c.isAfterLast() ) {
            result.add(new Workout(c));
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public Cursor getTrainingsForMonth(String yearmonth) {
        // startDateTime is divided by 1000 and formatted in UTC, so yearmonth must be in 'YYYY-MM'
        // form; unused plans are excluded and real rows with NULL plannedTo kept. The caller
        // receives the open cursor and must close it.
        return DbManager.getDb().rawQuery("SELECT * FROM training WHERE strftime('%Y-%m', datetime(startDateTime/1000, 'unixepoch'))=?"
                +" AND (plannedTo IS NULL OR plannedTo = 0) ORDER BY startDateTime DESC;", new String[]{String.valueOf(yearmonth)});
    }

    /**
     * Get workouts in period.
     *
     * @param fromDate from date in millis
     * @return array of workouts
     */
    public List<Workout> getWorkoutsInPeriod2(long fromDate, long toDate) {
        List<Workout> result = new ArrayList<>();

        // Both bounds are exclusive here, unlike getWorkouts; unused plans are dropped and the
        // newest workout comes first.
        String sql = "SELECT * FROM training WHERE startDateTime > " + fromDate +
                " AND startDateTime < " + toDate + " AND (plannedTo IS NULL OR plannedTo = 0) ORDER BY startDateTime DESC;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new Workout(c));
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public String getWorkoutsAsText(Handler handler, boolean[] isCancelled) {
        StringBuilder result = new StringBuilder();
        // Every workout is loaded newest first before any text is built, so the whole list is held
        // in memory during the export.
        List<Workout> allWorkouts = getWorkouts(null, null, -1, -1, false);
        Bundle data;
        Message msg;
        float percentFloat;

        int n = 1;
        for (Workout workout : allWorkouts) {
            // Each workout's text is followed by four line breaks to separate it from the next.
            result.append(workout.getContentAsText().append("\n\n\n\n"));

            // The cast applies to n before the division, so the percent is not truncated to 0;
            // e.g. with 4 workouts the messages carry 25, 50, 75 and 100.
            percentFloat = (float) n / allWorkouts.size() * 100;
            // update progress bar
            data = new Bundle();
            data.putFloat("percent", percentFloat);
            msg = Message.obtain();
            msg.setData(data);
            // One message per workout, carrying the percent in its data Bundle under the key
            // "percent"; the Handler decides which thread handles it.
            handler.sendMessage(msg);

            // The cancel flag is read after the current workout's text was appended and reported,
            // so a cancelled export still returns the text built so far.
            if (isCancelled[0]) {
                break;
            }
            // Without full access the export ends at the configured limit; e.g. with a limit of 3,
            // workouts 1 to 3 are appended and the restriction message follows the third.
            if (!mApp.isFullAccess() && n >= ConfigManager.INSTANCE.getMaxWorkoutsForExport()) {
                result.append(mApp.getString(R.string.pref_freeRestrict_msg));
                break;
            }
            n++;
        }

        return result.toString();
    }

    /**
     * Get last n workouts.
     *
     * @return List of trainings
     */
    public List<Workout> getLastWorkouts(int n) {
        List<Workout> result = new ArrayList<>();

        // Only rows with NULL plannedTo qualify, so plans, which hold 0 or the id of the workout
        // started from them, are excluded; n goes straight into LIMIT.
        String sql = "SELECT * FROM training WHERE plannedTo IS NULL ORDER BY startDateTime" +
                " DESC LIMIT " + n + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new Workout(c));
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public Cursor getDistinctYearMonth() {
        // DISTINCT over the constant _id 1 and the month string yields one row per month, each
        // with _id 1; months are computed in UTC as in getTrainingsForMonth, and planned workouts
        // are counted too. The caller must close the cursor.
        return DbManager.getDb().rawQuery("SELECT DISTINCT 1 as _id, strftime('%Y-%m', "
                + "datetime(startDateTime/1000, 'unixepoch')) as yearmonth"
                + " FROM training ORDER BY yearmonth DESC;", null);
    }

    public List<WExercise> getRelationWExercises(ThExercise thExercise, String landmark,
                                                 long fromDate, long toDate, int limit) {
        List<WExercise> result = new ArrayList<>();
        List<String> queryConditions = new ArrayList<>();  // base query condition

        // The two base conditions keep only finished exercise rows of this handbook exercise.
        queryConditions.add("workout.th_exercise_id=" + thExercise.id);
        queryConditions.add("workout.finishDateTime > 0");

        if (landmark != null) {
            // The landmark is wrapped in double quotes with each inner double quote doubled, e.g.
            // A"B becomes "A""B".
            queryConditions.add("landmark=\"" + landmark.replace("\"", "\"\"") + "\"");
        }
        if (fromDate != -1) {
            queryConditions.add("startDateTime >= " + fromDate);
        }
        if (toDate != -1) {
            queryConditions.add("startDateTime <= " + toDate);
        }

        String whereStr = TextUtils.join(" AND ", queryConditions);

        String sql = "SELECT workout.*, training.startDateTime"
                + " FROM workout"
                + " INNER JOIN training ON workout.training_id = training._id"
                + " WHERE " + whereStr
                + " ORDER BY training.startDateTime DESC"
                + ((limit == -1) ? "" : (" LIMIT " + limit))
                + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            WExercise wExercise = new WExercise(c);
            // Each WExercise gets its training's start time from the joined column, read by name.
            wExercise.startDateTime = c.getLong(c.getColumnIndexOrThrow("startDateTime"));
            result.add(wExercise);
            c.moveToNext();
        }

        c.close();
        return result;
    }

    /**
     * Recalculates statistic for all workouts.
     *
     * @param handler    Handler
     * @param isCanceled bool pointer
     */
    public void recalcAllStatistic2(Handler handler, boolean[] isCanceled) {
        // Every training row is walked newest first, planned ones included; the state checks below
        // pick which ones are recalculated.
        List<Workout> allWorkouts = getWorkouts(null, null, -1, -1, false);
        Bundle data;
        Message msg;
        int n = 1;
        float percentFloat;

        for (Workout workout : allWorkouts) {
            // Progress is sent before the workout is processed, so 100 percent arrives before the
            // last workout is recalculated; e.g. with 2 workouts 50 is sent, the first is handled,
            // then 100 and the second.
            percentFloat = (float) n / allWorkouts.size() * 100;
            // update progress bar
            data = new Bundle();
            data.putFloat("percent", percentFloat);
            msg = Message.obtain();
            msg.setData(data);
            handler.sendMessage(msg);

            // recalc all wExercises and sets
            List<WExercise> wExercises = workout.getRootExercises();
            for (WExercise wExercise : wExercises) {
                // Only finished root exercises are recalculated, and this happens before the
                // workout's own statistic.
                if (wExercise.getState() == WExercise.WExerciseState.WEXERCISE_FINISHED) {
                    wExercise.calcAndSaveStatistic();
                }
            }

            // recalc workout.
            if (workout.getState() == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                // Only workouts in WORKOUT_FINISHED_IN_PAST state get their workout-level
                // statistic recalculated.
                workout.calcAndSaveStatistic();
            }

            // The cancel flag is read once per workout, after its recalculation, so the current
            // workout is always finished before stopping.
            if (isCanceled[0]) {
                break;
            }
            n++;
        }
    }


    // ---- Comment methods ----------------------------------

    public List<Comment> getWorkoutsComments() {
        List<Comment> result = new ArrayList<>();
        Comment comment;
        // The favorites are fetched once with the same argument later given to the Comment
        // constructor, and each comment is then marked by exact string match against them.
        List<String> favoriteStrings = CommentManager.getFavoriteComments(4);

        // GROUP BY yields one row per distinct non-empty text with the number of training rows
        // using it; the row order is not fixed.
        Cursor c = DbManager.getDb().rawQuery("SELECT comment, COUNT(*) AS amount FROM training"
                + " WHERE comment IS NOT NULL AND comment <> ''"
                + " GROUP BY comment"
                , null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            comment = new Comment(4);
            comment.comment = c.getString(c.getColumnIndexOrThrow("comment"));
            comment.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favoriteStrings.contains(comment.comment);
            result.add(comment);
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public List<Comment> getWExercisesComments(long filterThExerciseId) {
        List<Comment> result = new ArrayList<>();
        Comment comment;
        List<String> favoriteStrings = CommentManager.getFavoriteComments(5);

        String sql;
        // -1 means no exercise filter; otherwise only exercise rows of that handbook exercise are
        // counted.
        if (filterThExerciseId == -1) {
            sql = "SELECT comment, COUNT(*) AS amount FROM workout" +
                    " WHERE comment IS NOT NULL AND comment <> ''" +
                    " GROUP BY comment;";
        } else {
            // The id is concatenated into the SQL text directly as a number.
            sql = "SELECT comment, COUNT(*) AS amount FROM workout" +
                    " WHERE th_exercise_id=" + filterThExerciseId +
                    " AND comment IS NOT NULL AND comment <> ''" +
                    " GROUP BY comment;";
        }
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            comment = new Comment(5);
            comment.comment = c.getString(c.getColumnIndexOrThrow("comment"));
            comment.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favoriteStrings.contains(comment.comment);
            result.add(comment);
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public List<Comment> getSetsComments(long filterThExerciseId) {
        List<Comment> result = new ArrayList<>();
        Comment comment;
        List<String> favoriteStrings = CommentManager.getFavoriteComments(9);

        String sql;
        // -1 counts comments of all sets; otherwise a set is counted only if its parent exercise
        // row has the given th_exercise_id.
        if (filterThExerciseId == -1) {
            sql = "SELECT comment, COUNT(*) AS amount"
                    + " FROM set_"
                    + " WHERE comment IS NOT NULL AND comment <> ''"
                    + " GROUP BY comment;";
        } else {
            sql = "SELECT comment, COUNT(*) AS amount"
                    + " FROM set_"
                    + " WHERE comment IS NOT NULL AND comment <> ''"
                    + " AND workout_id IN (SELECT _id FROM workout WHERE th_exercise_id=" + filterThExerciseId + ")"
                    + " GROUP BY comment;";
        }
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            comment = new Comment(9);
            comment.comment = c.getString(c.getColumnIndexOrThrow("comment"));
            comment.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favoriteStrings.contains(comment.comment);
            result.add(comment);
            c.moveToNext();
        }

        c.close();
        return result;
    }


    // ---- Equipcfg methods ----------------------------------

    /**
     * Retuns latest training's start date time, if equipcfg was used.
     *
     * @param equipcfg   equipcfg instance
     * @param beforeDate only trainings before this date will be checked
     * @return date time in ms of latest training with this equipcfg
     */
    public long getEquipCfgLastUseDate(Equipcfg equipcfg, long beforeDate) {
        // Stays -1 when no earlier training used this equipment configuration.
        long result = -1;

        // beforeDate is exclusive, and only the single newest matching start time is read.
        String sql = "SELECT startDateTime"
                + " FROM training"
                + " INNER JOIN workout ON workout.training_id = training._id"
                + " WHERE startDateTime < " + beforeDate
                + " AND workout.equip_cfg_id=" + equipcfg._id
                + " ORDER BY training.startDateTime DESC"
                + " LIMIT 1"
                + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        if (c.moveToFirst()) {
            result = c.getLong(c.getColumnIndexOrThrow("startDateTime"));
        }
        c.close();
        return result;
    }


    // ---- Calendar methods ----------------------------------

    private Cursor getTrainingsByDate(Date d) {
        // The window runs from d's exact instant to 86,400,000 ms later, both ends inclusive; d is
        // not rounded to midnight, so a Date at 18:00 covers until 18:00 the next day. Unused
        // plans are excluded.
        return DbManager.getDb().rawQuery("SELECT *"
                + " FROM training"
                + " WHERE startDateTime >= "
                + d.getTime()
                + " AND startDateTime <= "
                + (d.getTime() + (1 * 24 * 60 * 60 * 1000))
                + " AND (plannedTo IS NULL OR plannedTo = 0)"
                + ";", null);
    }

    /** Returns workouts (real) for some date */
    public List<Workout> getWorkouts(Date d) {
        List<Workout> result = new ArrayList<>();

        // The cursor from getTrainingsByDate is walked and closed here.
        Cursor c = getTrainingsByDate(d);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new Workout(c));
            c.moveToNext();
        }

        c.close();
        return result;
    }


    // ---- WExercise ----------------------------------

    /**
     * Returns WExercises for thExercise th.
     * Note. not including workout.finishDateTime
     *
     * @param th th exercise
     * @return List of WExercises
     */
    public List<WExercise> getAllWExercises(ThExercise th) {
        List<WExercise> result = new ArrayList<>();

        // Every exercise row of this handbook exercise is returned, finished or not, in no set
        // order.
        String sql = "SELECT * FROM workout WHERE th_exercise_id = " + th.id + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new WExercise(c));
            c.moveToNext();
        }

        c.close();
        return result;
    }

    /** Ищет самое свежее TrainingExercise для данного не родительского Exercise. */
    public WExercise getLastSameExercise(Exercise inExr) {
        // Parent exercises return null at once, without a query.
        if (inExr.hasChild) {
            return null;
        }
        WExercise result = null;

        // finishDateTime <> 0 also rejects NULL in SQL, so only finished rows qualify; the latest
        // finish wins.
        String sql = "SELECT * FROM workout WHERE th_exercise_id = "+inExr.thExerciseId+" AND "
                + "finishDateTime <> 0 "
                + "ORDER BY finishDateTime DESC LIMIT 1;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        if (c.moveToFirst()) {
            result = new WExercise(c);
        }
        c.close();

        return result;
    }

    public WExercise getLastDoneExercise(ThExercise t) {
        WExercise result = null;
        // Same query as getLastSameExercise, keyed by a handbook exercise and without the parent
        // check.
        String sql = "SELECT * FROM workout"
                + " WHERE th_exercise_id = "+t.id
                + " AND finishDateTime <> 0"
                + " ORDER BY finishDateTime DESC LIMIT 1;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        if (c.moveToFirst()) {
            result = new WExercise(c);
        }
        c.close();
        return result;
    }


    // ---- Planned workouts ----------------------------------

    /**
     * Creates a workout by a planned workout restoring all exercises.
     *
     * @param plannedWorkout planned workout
     * @return created workout
     */
    public Workout createWorkoutByPlanned(Workout plannedWorkout) {
        // Copies the plan's descriptive fields but sets startDateTime to now; finishDateTime keeps
        // whatever the Workout constructor gives it.
        Workout workout = new Workout();
        workout.plannedFrom = plannedWorkout._id;
        workout.day_id = plannedWorkout.day_id;
        workout.name = plannedWorkout.name;
        workout.landmark = plannedWorkout.landmark;
        workout.comment = plannedWorkout.comment;
        workout.color = plannedWorkout.color;
        workout.startDateTime = System.currentTimeMillis();
        // Inserting first gives workout._id, which the plan stores in plannedTo below.
        addWorkout(workout);

        // Saving plannedTo as the new workout's id means the plan no longer matches plannedTo = 0,
        // so the today and next-plan queries skip it.
        plannedWorkout.setAsActivePlanned(false);
        plannedWorkout.plannedTo = workout._id;
        plannedWorkout.save();

        // fill with wExercises and sets
        int curOrderNum = 1;
        for (WExercise rootExercise : plannedWorkout.getRootExercises()) {
            // orderNum is set on the plan's own in-memory exercise object before that object is
            // handed to addExercise.
            rootExercise.orderNum = curOrderNum;
            if (!rootExercise.hasChild) {
                workout.addExercise(rootExercise);
            } else {
                List<Exercise> childExercises = rootExercise.getChildExercises();
                // The parent is added first, and parentId is set afterwards, so each child takes
                // the id rootExercise holds after its own addExercise call.
                workout.addExercise(rootExercise);
                for (Exercise childE : childExercises) {
                    childE.parentId = rootExercise.id;
                    workout.addExercise(childE);
                }
            }
            curOrderNum++;
        }

        // This is the second notification for the new workout; the first came from addWorkout,
        // before any exercise was added.
        onWorkoutChanged(workout);
        return workout;
    }

    public int getNotUsedPlannedWorkoutsAmount() {
        int result = 0;

        // COUNT always returns exactly one row, so reading column 0 after moveToFirst gives 0 when
        // no unused plan exists.
        String sql = "SELECT COUNT(*) AS amount"
                + " FROM training"
                + " WHERE plannedTo = 0;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        result = c.getInt(0);
        c.close();
        return result;
    }


    // ---- other ----------------------------------

    public int getSetsAmount() {
        int result = 0;
        // Counts every set row, whatever workout or exercise it belongs to.
        Cursor c = DbManager.getDb().rawQuery("SELECT COUNT(*) AS amount FROM set_;", null);
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        c.close();
        return  result;
    }

    public List<String> getLandmarks(ThExercise thExercise) {
        List<String> result = new ArrayList<>();

        // Only landmarks of trainings in which this exercise was finished; NULL landmarks are
        // skipped while empty strings are kept.
        String sql = "SELECT DISTINCT training.landmark"
                + " FROM workout"
                + " INNER JOIN training ON workout.training_id = training._id"
                + " WHERE training.landmark IS NOT NULL"
                + " AND workout.finishDateTime > 0"
                + " AND workout.th_exercise_id=" + thExercise.id
                + " ORDER BY workout.finishDateTime DESC;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(c.getString(0));
            c.moveToNext();
        }

        c.close();
        return result;
    }

    /**
     * Exports all trainings as JSON in the iOS app format.
     * Superset children are merged into one exercise with numbered keys (ei2, w2, r2...).
     */
    public JSONObject getTrainingsInJsonForIos() throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray trainingsArray = new JSONArray();
        // Trainings are written oldest first with short keys: i id, sdt start, di day, l landmark,
        // n name, fdt finish, c comment, hs average effort, to tonnage.
        for (Workout workout : getWorkouts(null, null, -1, -1, true)) {
            JSONObject trainingObj = new JSONObject();
            trainingObj.put("i", workout._id);
            trainingObj.put("sdt", workout.startDateTime);
            // Optional values are left out when unset: -1 for ids and times, null for text, and
            // not above 0 for effort.
            if (workout.day_id != -1) {
                trainingObj.put("di", workout.day_id);
            }
            if (workout.landmark != null) {
                trainingObj.put("l", workout.landmark);
            }
            if (workout.name != null) {
                trainingObj.put("n", workout.name);
            }
            if (workout.finishDateTime != -1) {
                trainingObj.put("fdt", workout.finishDateTime);
            }
            if (workout.comment != null) {
                trainingObj.put("c", workout.comment);
            }
            if (workout.getSavedStat_avgEffortAuto() > 0) {
                trainingObj.put("hs", workout.getSavedStat_avgEffortAuto());
            }
            // -1 from getSavedStat_tonnage means no saved tonnage, so the key is omitted.
            if (workout.getSavedStat_tonnage(1) != -1) {
                trainingObj.put("to", workout.getSavedStat_tonnage(1));
            }

            JSONArray exercisesArray = new JSONArray();
            for (WExercise wExercise : workout.getRootExercises()) {
                JSONObject exerciseObj = new JSONObject();
                exerciseObj.put("i", wExercise.id);
                // Rest times go under rt, rtaw and rtae and the rule under ru, each only when set.
                if (wExercise.restAfterWorking != -1) {
                    exerciseObj.put("rt", wExercise.restAfterWorking);
                }
                if (wExercise.restAfterWarming != -1) {
                    exerciseObj.put("rtaw", wExercise.restAfterWarming);
                }
                if (wExercise.restAfterExercise != -1) {
                    exerciseObj.put("rtae", wExercise.restAfterExercise);
                }
                if (wExercise.rule != null) {
                    exerciseObj.put("ru", wExercise.rule);
                }
                if (wExercise.finishDateTime != -1) {
                    exerciseObj.put("fdt", wExercise.finishDateTime);
                }
                if (wExercise.getSavedStat_effortAuto() > 0) {
                    exerciseObj.put("hs", wExercise.getSavedStat_effortAuto());
                }
                if (wExercise.comment != null) {
                    exerciseObj.put("c", wExercise.comment);
                }

                JSONArray setsArray = new JSONArray();
                // A plain exercise writes its handbook id, its measure and one object per set with
                // that set's own finish time; w, d, t and r appear only for measures the exercise
                // uses and values the set holds.
                if (!wExercise.hasChild) {
                    exerciseObj.put("ei", wExercise.thExerciseId);
                    exerciseObj.put("m", wExercise.getMeasureForIos());
                    for (Set set : wExercise.getSets()) {
                        JSONObject setObj = new JSONObject();
                        setObj.put("i", set._id);
                        setObj.put("fdt", set.finishDateTime);
                        if (set.comment != null) {
                            setObj.put("c", set.comment);
                        }
                        if (wExercise.isMeasureWeight && !set.isWeightEmpty()) {
                            setObj.put("w", set.getFullWeight(1));
                        }
                        if (wExercise.isMeasureDistance && !set.isDistanceEmpty()) {
                            setObj.put("d", set.getDistance(12));
                        }
                        if (wExercise.isMeasureTime && !set.isTimeEmpty()) {
                            setObj.put("t", set.getTime());
                        }
                        if (wExercise.isMeasureReps && !set.isRepsEmpty()) {
                            setObj.put("r", set.getReps());
                        }
                        if (set.effort >= 1) {
                            setObj.put("hs", set.effort);
                        }
                        setsArray.put(setObj);
                    }
                } else {
                    // A superset is written with measure 1 and a single merged set list: the nth
                    // set of every child goes into the nth JSON object, the first child's keys
                    // unsuffixed and later children's suffixed 2, 3 and so on.
                    exerciseObj.put("m", 1);
                    int childNum = 0;
                    for (WExercise childExercise : wExercise.getChildWExercises()) {
                        // E.g. children A and B give ei for A's handbook id and ei2 for B's.
                        if (childNum == 0) {
                            exerciseObj.put("ei", childExercise.thExerciseId);
                        } else {
                            exerciseObj.put("ei" + (childNum + 1), childExercise.thExerciseId);
                        }
                        int setNum = 0;
                        for (Set set : childExercise.getSets()) {
                            // A new shared object is created only when this child has more sets
                            // than any child before; e.g. A with 2 sets and B with 3 gives 3
                            // objects, the third holding only B's keys.
                            if (setsArray.length() <= setNum) {
                                setsArray.put(new JSONObject());
                            }
                            JSONObject setObj = setsArray.getJSONObject(setNum);
                            // i is overwritten by each later child, so a merged object keeps the
                            // id of the last child's set at that position, and c likewise whenever
                            // that set's comment is non-null.
                            setObj.put("i", set._id);
                            // Every merged set takes the parent exercise's finish time rather than
                            // a set's own.
                            setObj.put("fdt", wExercise.finishDateTime);
                            if (set.comment != null) {
                                setObj.put("c", set.comment);
                            }
                            String suffix;
                            if (childNum == 0) {
                                suffix = "";
                            } else {
                                suffix = String.valueOf(childNum + 1);
                            }
                            if (childExercise.isMeasureWeight && !set.isWeightEmpty()) {
                                setObj.put("w" + suffix, set.getFullWeight(1));
                            }
                            if (childExercise.isMeasureDistance && !set.isDistanceEmpty()) {
                                setObj.put("d" + suffix, set.getDistance(12));
                            }
                            if (childExercise.isMeasureTime && !set.isTimeEmpty()) {
                                setObj.put("t" + suffix, set.getTime());
                            }
                            if (childExercise.isMeasureReps && !set.isRepsEmpty()) {
                                setObj.put("r" + suffix, set.getReps());
                            }
                            // The per-child effort key gets the same suffix, e.g. hs2 for the
                            // second child.
                            if (set.effort > 0) {
                                setObj.put("hs" + suffix, set.effort);
                            }
                            setNum++;
                        }
                        childNum++;
                    }
                }
                // The sets array is attached even when empty, so every exercise object has a
                // "sets" key.
                exerciseObj.put("sets", setsArray);
                exercisesArray.put(exerciseObj);
            }
            trainingObj.put("trainingExercises", exercisesArray);
            trainingsArray.put(trainingObj);
        }
        // The whole export sits in one JSONObject under "trainings", built in memory.
        result.put("trainings", trainingsArray);
        return result;
    }

    public Workout getLastInProcessWorkout() {
        Workout result = null;
        // Takes the newest start among unfinished rows with NULL plannedTo, treating
        // finishDateTime 0 or NULL as unfinished; the outer query matches on start time alone, and
        // the first row with that time is returned.
        String sql = "SELECT * FROM training WHERE startDateTime = (SELECT MAX(startDateTime) FROM training"
                + " WHERE (finishDateTime = 0 OR finishDateTime IS NULL) AND plannedTo IS NULL);";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        if (c.moveToFirst()) {
            result = new Workout(c);
        }
        c.close();
        return result;
    }

    public void updateFormula(ThExercise thExercise, float koef1, float koef2) {
        // Sets koef1 and then koef2 on every set of every exercise row for this handbook exercise,
        // in two statements; the floats are written as Java renders them, e.g. 1.5f as 1.5.
        String sql = "UPDATE set_ SET koef1=" + koef1
                + " WHERE workout_id IN (SELECT _id FROM workout WHERE th_exercise_id=" + thExercise.id + ");";
        DbManager.getDb().execSQL(sql);
        String sql2 = "UPDATE set_ SET koef2=" + koef2
                + " WHERE workout_id IN (SELECT _id FROM workout WHERE th_exercise_id=" + thExercise.id + ");";
        DbManager.getDb().execSQL(sql2);
    }

    /**
     * Shifts not used planned workouts by the given amount of days.
     *
     * @param workout   workout to start from
     * @param days      days to shift
     * @param isAllNext if true, all following workouts are shifted too
     * @return amount of shifted workouts
     */
    public int shiftPlannedWorkoutsInCalendar(Workout workout, int days, boolean isAllNext) {
        // With isAllNext false both bounds equal workout.startDateTime, so only trainings starting
        // exactly then are looked at; with true, every later one as well.
        long toDate = isAllNext ? -1 : workout.startDateTime;
        int shiftedAmount = 0;
        for (Workout w : getWorkouts(null, null, workout.startDateTime, toDate, true)) {
            // Only unused plans move; real workouts in the range stay. E.g. days = 2 adds
            // 172,800,000 ms, and negative days move plans earlier.
            if (w.getState() == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED) {
                w.startDateTime += TimeUnit.DAYS.toMillis(days);
                w.save();
                shiftedAmount++;
            }
        }
        return shiftedAmount;
    }

    public int replaceWorkoutComments(String oldComment, String newComment) {
        ContentValues cv = new ContentValues();
        cv.put("comment", newComment);
        // The old text is bound as an argument and matched exactly; the return value is the number
        // of training rows changed.
        return DbManager.getDb().update("training", cv, "comment=?", new String[]{oldComment});
    }

    public int replaceWExerciseComments(String oldComment, String newComment) {
        ContentValues cv = new ContentValues();
        cv.put("comment", newComment);
        // Same replacement on the exercise rows of the workout table.
        return DbManager.getDb().update("workout", cv, "comment=?", new String[]{oldComment});
    }

    public int replaceSetComments(String oldComment, String newComment) {
        ContentValues cv = new ContentValues();
        cv.put("comment", newComment);
        // Same replacement on set rows.
        return DbManager.getDb().update("set_", cv, "comment=?", new String[]{oldComment});
    }

    /** Returns the nearest not used planned workout starting from the given date. */
    public Workout getPlannedWorkout(long fromDate) {
        Workout result = null;
        // fromDate is inclusive; the earliest unused plan at or after it is returned, or null when
        // there is none.
        String sql = "SELECT * FROM training WHERE (plannedTo = 0 AND startDateTime >= " + fromDate
                + ") ORDER BY startDateTime ASC LIMIT 1;";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        if (c.moveToFirst()) {
            result = new Workout(c);
        }
        c.close();
        return result;
    }

}
