/*
 * Day maps one row of the day table: it loads itself by id or from a cursor positioned on a row,
 * and owns the planned exercises that point to it by day_id. getRootExercises reads the top-level
 * exercises and marks this day as their owner. addExercise inserts a new exercise row under this
 * day and updates the object's id and owner, and deleteExercise removes a row and, for a superset,
 * its children. For handbook days, the name and description are turned into resource lookups.
 */
package com.torlaria.gymup.program.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.ExerciseOwnerInterface;
import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.Exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of a program: a row of the day table, holding planned exercises (table exercise, by
 * day_id). A day of a handbook program keeps in name and description the numbers of its texts in
 * the resources (res_dayName, res_dayComment).
 */
public class Day extends MyEntity implements ExerciseOwnerInterface {
    /**
     * Stays -1 until the day is read from a row or added through Program.addDay, which sets it to
     * the program's id.
     */
    public long program_id = -1;
    public String name = null;
    public String description = null; // db field comment
    public String comment = null; // db field userComment, the user's comment
    public long orderNum = -1;
    public int color = -1;

    public Day() {
    }

    public Day(long dayId) throws NoEntityException {
        // A missing row throws NoEntityException, and the cursor is closed before the throw as
        // well as after a successful read.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM day WHERE _id = " + dayId + ";", null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c);
        c.close();
    }

    public Day(Cursor c) {
        init(c);
    }

    /**
     * The column comment goes to description and userComment to comment, so the field names differ
     * from the column names.
     */
    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        program_id = MyLib.getLongSafe(c, "program_id");
        name = MyLib.getStringSafe(c, "name");
        description = MyLib.getStringSafe(c, "comment");
        comment = MyLib.getStringSafe(c, "userComment");
        orderNum = MyLib.getLongSafe(c, "order_num");
        color = MyLib.getIntSafe(c, "color");
    }

    /**
     * @param isAddedByUser whether the day's program is the user's (else its texts are in the resources)
     */
    public String getName(boolean isAddedByUser) {
        // For a handbook day the stored name is only a suffix: name 4 gives the lookup key
        // res_dayName4.
        return isAddedByUser ? name : ExtensionsKt.findInRes("res_dayName" + name, GymupApp.get());
    }

    public String getDescription(boolean isAddedByUser) {
        return isAddedByUser ? description : ExtensionsKt.findInRes("res_dayComment" + description, GymupApp.get());
    }

    /**
     * Exercises and supersets of the day (not the exercises inside supersets), by order_num.
     */
    public List<Exercise> getRootExercises() {
        List<Exercise> result = new ArrayList<>();
        // parent_id IS NULL keeps only top-level rows; exercises inside a superset have parent_id
        // set to the superset's id.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM exercise WHERE day_id = " + _id
                + " AND parent_id IS NULL ORDER BY order_num;", null);
        while (c.moveToNext()) {
            Exercise exercise = new Exercise(c, Exercise.OWNER_DAY);
            exercise.setOwner(this);
            result.add(exercise);
        }
        c.close();
        return result;
    }

    /**
     * Inserts the exercise into this day; it gets its id. An orderNum <= 0 becomes the current
     * time, so the exercise goes after the ones added before.
     */
    @Override
    public void addExercise(Exercise exercise) {
        ContentValues cv = new ContentValues();
        cv.put("day_id", _id);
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
        if (exercise.orderNum <= 0) exercise.orderNum = System.currentTimeMillis();
        cv.put("order_num", exercise.orderNum);
        MyLib.putValueOrNull(cv, "color", exercise.color);
        MyLib.putValueOrNull(cv, "oneRepMax", exercise.oneRepMax);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, which then
        // becomes the exercise's id.
        exercise.id = DbManager.getDb().insert("exercise", null, cv);
        exercise.owner = Exercise.OWNER_DAY;
        exercise.ownerId = _id;
        exercise.setOwner(this);
    }

    /**
     * Deletes the exercise, and for a superset the exercises inside it.
     */
    @Override
    public void deleteExercise(Exercise exercise) {
        // Children are found by parent_id, so this only removes them when the hasChild flag of the
        // object is set.
        if (exercise.hasChild) {
            DbManager.getDb().execSQL("DELETE FROM exercise WHERE parent_id = " + exercise.id + ";");
        }
        DbManager.getDb().execSQL("DELETE FROM exercise WHERE _id = " + exercise.id + ";");
    }
}
