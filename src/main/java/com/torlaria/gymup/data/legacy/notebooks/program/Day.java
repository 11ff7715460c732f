/*
 * Loads, edits and exports one program day and manages the exercise rows under it. A Day is read
 * from a cursor or by id, changed through its public fields and written back by save.
 * getRootExercises, addExercise and deleteExercise work on table "exercise" by day_id, and every
 * write ends with ProgramManager.get().onProgramChanged(). getJson and getPlainInfo build the
 * export and text forms from the day and its root exercises, and each superset writes its own
 * members.
 */
package com.torlaria.gymup.data.legacy.notebooks.program;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.MyEntity;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.ExerciseOwnerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A day of a program (table "day"), with its exercises (table "exercise"). Days of handbook
 * programs (not added by the user) keep resource keys as name and description.
 */
public class Day extends MyEntity implements ExerciseOwnerInterface {
    /**
     * The owning program's id, used by getOwner to load it lazily.
     */
    public long program_id = -1;
    public String name = null;
    public String description = null; // column "comment"
    public String comment = null; // the user's comment, column "userComment"
    public long orderNum = -1;
    public int color = -1;

    private final GymupApp mApp = GymupApp.get();
    private Program mOwner = null;

    public Day() {
    }

    public Day(long dayId) throws NoEntityException {
        // Throws NoEntityException when the row is missing. The cursor is closed on both paths.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM day WHERE _id = " + dayId + ";", null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c);
        c.close();
    }

    /**
     * The caller positions and closes the cursor.
     */
    public Day(Cursor c) {
        init(c);
    }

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
     * The name as stored for a user's program, else the text of resource "res_dayName" + name.
     */
    public String getName(boolean isAddedByUser) {
        // For a handbook day, name "3" is looked up as resource "res_dayName3".
        return isAddedByUser ? name : ExtensionsKt.findInRes("res_dayName" + name, mApp);
    }

    public String getDescription(boolean isAddedByUser) {
        // Only description is resolved this way. The user's comment is always shown as stored.
        return isAddedByUser ? description : ExtensionsKt.findInRes("res_dayComment" + description, mApp);
    }

    /**
     * The program of this day; loaded on first use, null when its row is missing.
     */
    public Program getOwner() {
        // Only a successful load is cached. A missing program is logged and tried again on the
        // next call.
        if (mOwner == null) {
            try {
                mOwner = new Program(program_id);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mOwner;
    }

    public void setOwner(Program program) {
        mOwner = program;
    }

    /**
     * Only an update: program_id is not written, so save never moves a day to another program, and
     * with _id -1 no row changes.
     */
    public void save() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "name", name);
        MyLib.putValueOrNull(cv, "comment", description);
        MyLib.putValueOrNull(cv, "userComment", comment);
        MyLib.putValueOrNull(cv, "order_num", orderNum);
        MyLib.putValueOrNull(cv, "color", color);
        DbManager.getDb().update("day", cv, "_id=" + _id, null);
        ProgramManager.get().onProgramChanged();
    }

    /**
     * Single exercises and supersets of this day (no superset members), in order.
     */
    public ArrayList<Exercise> getRootExercises() {
        ArrayList<Exercise> result = new ArrayList<>();
        // parent_id IS NULL keeps singles and supersets. Members are read later by each superset's
        // getChildExercises.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM exercise WHERE day_id = " + _id
                + " AND parent_id IS NULL ORDER BY order_num;", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            Exercise exercise = new Exercise(c, Exercise.OWNER_DAY);
            // Passing this as the cached day spares each exercise a reload through getDay.
            exercise.setOwner(this);
            result.add(exercise);
        }
        c.close();
        return result;
    }

    /**
     * Distinct handbook exercises of this day.
     */
    public List<Long> getThExercisesIds() {
        List<Long> result = new ArrayList<>();
        // DISTINCT lists an exercise used twice only once. parent_id is not filtered, so superset
        // members are included.
        Cursor c = DbManager.getDb().rawQuery("SELECT DISTINCT th_exercise_id FROM exercise"
                + " WHERE th_exercise_id IS NOT NULL AND day_id = " + _id + ";", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            result.add(c.getLong(0));
        }
        c.close();
        return result;
    }

    /**
     * Inserts the exercise as a new row of this day; it gets the new id. An orderNum <= 0 becomes
     * the current time.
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
        // An orderNum of 0 or -1 becomes the current milliseconds, which sorts the exercise after
        // those added earlier. The new value is also written back to the object.
        if (exercise.orderNum <= 0) exercise.orderNum = System.currentTimeMillis();
        cv.put("order_num", exercise.orderNum);
        MyLib.putValueOrNull(cv, "color", exercise.color);
        MyLib.putValueOrNull(cv, "oneRepMax", exercise.oneRepMax);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        exercise.id = DbManager.getDb().insert("exercise", null, cv);
        // owner and ownerId are set, so the exercise's later save and getDay refer to this day.
        exercise.owner = Exercise.OWNER_DAY;
        exercise.ownerId = _id;
        ProgramManager.get().onProgramChanged();
    }

    /**
     * Deletes the exercise; a superset goes with its members.
     */
    @Override
    public void deleteExercise(Exercise exercise) {
        // Turns on SQLite foreign-key enforcement for the connection, so any foreign-key actions
        // in the schema apply to the deletes below.
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");
        if (exercise.hasChild) {
            // Members are deleted before the superset row itself.
            DbManager.getDb().execSQL("DELETE FROM exercise WHERE parent_id=" + exercise.id);
        }
        DbManager.getDb().execSQL("DELETE FROM exercise WHERE _id=" + exercise.id);
        ProgramManager.get().onProgramChanged();
    }

    /**
     * Changes whenever a value shown in the list of days changes.
     */
    public String getFingerprint() {
        // Fields are joined without separators and null prints as "null". Name "Legs", no
        // description or comment, orderNum 2 and color -1 give "Legsnullnull2-1".
        return "" + name + description + comment + orderNum + color;
    }

    /**
     * The day as the program export writes it (read back by ProgramManager's import).
     */

    public JSONObject getJson() throws JSONException {
        // name is always written, description and comment only when set. orderNum and color are
        // not exported.
        JSONObject result = new JSONObject();
        result.put("name", name);
        if (description != null) result.put("description", description);
        if (comment != null) result.put("comment", comment);
        JSONArray exercisesJson = new JSONArray();
        // Only root exercises are listed here, and each superset adds its members inside its own
        // JSON.
        for (Exercise exercise : getRootExercises()) {
            exercisesJson.put(exercise.getJson());
        }
        result.put("exercises", exercisesJson);
        return result;
    }

    /**
     * "N. name" and the description and comment, each on its own line.
     */
    public StringBuilder getPlainInfo(String indent, int number) {
        StringBuilder sb = new StringBuilder();
        // This uses the stored name, not getName's resource lookup.
        sb.append(indent).append(number).append(". ").append(name).append("\n");
        if (description != null) sb.append(indent).append(description.replace("\n", " ")).append("\n");
        if (comment != null) sb.append(indent).append(comment.replace("\n", " ")).append("\n");
        return sb;
    }
}
