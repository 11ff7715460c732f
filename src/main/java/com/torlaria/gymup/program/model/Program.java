/*
 * Program maps one row of the program table: it loads itself by id or from a cursor, resolves its
 * name and description either from its own fields or from the app's resources, and manages its
 * days. getDays reads the days in order, addDay inserts a new day row under this program, and
 * getThExercisesIds gathers the handbook exercise ids used across all its days.
 */
package com.torlaria.gymup.program.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.utils.MyLib;

import java.util.ArrayList;
import java.util.List;

/**
 * A training program: a row of the program table with its days (table day, by order_num). A
 * program of the handbook (isAddedByUser false) keeps in name the number of its texts in the
 * resources (res_programName, res_programComment); a user's program keeps the texts themselves.
 */
public class Program extends MyEntity {
    public String name = null;
    public String description = null; // db field comment
    public String comment = null; // db field userComment, the user's comment
    public boolean isPaid = false;
    /**
     * Defaults to true, so a Program built in code returns its own name and description until init
     * reads the column.
     */
    public boolean isAddedByUser = true;
    public long manualId = -1;
    public long srcProgramManualId = -1;
    public int color = -1;
    public long addingTime = -1;

    public Program() {
    }

    public Program(long programId) throws NoEntityException {
        // The cursor is closed on both paths, also before the exception is thrown.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM program WHERE _id = " + programId + ";", null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c);
        c.close();
    }

    public Program(Cursor c) {
        init(c);
    }

    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        name = MyLib.getStringSafe(c, "name");
        description = MyLib.getStringSafe(c, "comment");
        comment = MyLib.getStringSafe(c, "userComment");
        // Flags are stored as integers; only 1 counts as true, and any other value reads as false.
        isPaid = MyLib.getIntSafe(c, "isPaid") == 1;
        isAddedByUser = MyLib.getIntSafe(c, "isAddedByUser") == 1;
        manualId = MyLib.getLongSafe(c, "manual_id");
        srcProgramManualId = MyLib.getLongSafe(c, "src_program_manual_id");
        color = MyLib.getIntSafe(c, "color");
        addingTime = MyLib.getLongSafe(c, "addingTime");
    }

    public String getName() {
        // For a handbook program name is a key suffix: name 7 gives the resource key
        // res_programName7.
        return isAddedByUser ? name : ExtensionsKt.findInRes("res_programName" + name, GymupApp.get());
    }

    public String getDescription() {
        // For a handbook program this key is built from name as well: name 7 gives
        // res_programComment7.
        return isAddedByUser ? description : ExtensionsKt.findInRes("res_programComment" + name, GymupApp.get());
    }

    /**
     * Days of the program ordered by order_num; empty if it has none.
     */
    public List<Day> getDays() {
        List<Day> result = new ArrayList<>();
        // Days added with orderNum 0 or less carry their insert time as order_num, so they sort
        // after earlier days.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM day WHERE program_id = " + _id + " ORDER BY order_num;", null);
        while (c.moveToNext()) {
            result.add(new Day(c));
        }
        c.close();
        return result;
    }

    /**
     * Inserts the day into this program. The day gets its _id and program_id; an orderNum <= 0
     * becomes the current time, so the day goes after the days added before.
     */
    public void addDay(Day day) {
        // program_id is set on the object before the insert so the caller's Day matches the stored
        // row.
        if (day.orderNum <= 0) day.orderNum = System.currentTimeMillis();
        day.program_id = _id;
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "name", day.name);
        MyLib.putValueOrNull(cv, "comment", day.description);
        MyLib.putValueOrNull(cv, "userComment", day.comment);
        cv.put("order_num", day.orderNum);
        MyLib.putValueOrNull(cv, "color", day.color);
        cv.put("program_id", day.program_id);
        // The new row id, or -1 if the insert fails.
        day._id = DbManager.getDb().insert("day", null, cv);
    }

    /**
     * Distinct handbook exercises used in the days of this program.
     */
    public List<Long> getThExercisesIds() {
        List<Long> result = new ArrayList<>();
        // The subquery limits exercises to this program's days. DISTINCT keeps each handbook
        // exercise id once, and rows without one are skipped.
        Cursor c = DbManager.getDb().rawQuery("SELECT DISTINCT th_exercise_id FROM exercise WHERE th_exercise_id IS NOT NULL"
                + " AND day_id IN (SELECT _id FROM day WHERE program_id = " + _id + ");", null);
        while (c.moveToNext()) {
            result.add(c.getLong(0));
        }
        c.close();
        return result;
    }
}
