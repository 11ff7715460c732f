/*
 * Maps a row of the day table to fields and back, with each instance bound to the context and
 * database it was made with. Both cursor constructors funnel into constr_day, which turns NULL
 * columns into -1 or null. save writes the editable fields back, with -1 and null becoming NULL
 * again, and the exercise methods query or insert rows keyed by this day's _id.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup_sys.GlblStatic;

/**
 * A day of a training program: its exercises are the rows of the exercise table with this day_id.
 */
public class Day {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	public long _id, program_id;
	public String name, comment;
	public long order_num;

	/**
	 * The row with this _id must exist: reading an empty cursor throws, which
	 * Training.isLandmarkDayStillAlive relies on.
	 */
	public Day(Context cntxt, SQLiteDatabase sqdb, long _id) {
		Cursor c = sqdb.rawQuery("SELECT * FROM day WHERE _id = " + _id + ";", null);
		c.moveToFirst();
		constr_day(cntxt, sqdb, c);
		c.close();
	}

	public Day(Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		constr_day(cntxt, sqdb, c);
	}

	public Day(Context cntxt, SQLiteDatabase sqdb, long _id, long program_id, String name, String comment,
			long order_num) {
		constr_day(cntxt, sqdb, _id, program_id, name, comment, order_num);
	}

	private void constr_day(Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		// Each column is looked up by name, so any column order works; a NULL id, program or order
		// becomes -1, and a NULL text becomes null.
		constr_day(cntxt, sqdb,
				c.isNull(c.getColumnIndex("_id")) ? -1 : c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("program_id")) ? -1 : c.getLong(c.getColumnIndex("program_id")),
				c.isNull(c.getColumnIndex("name")) ? null : c.getString(c.getColumnIndex("name")),
				c.isNull(c.getColumnIndex("comment")) ? null : c.getString(c.getColumnIndex("comment")),
				c.isNull(c.getColumnIndex("order_num")) ? -1 : c.getLong(c.getColumnIndex("order_num")));
	}

	private void constr_day(Context cntxt, SQLiteDatabase sqdb, long _id, long program_id, String name,
			String comment, long order_num) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		this._id = _id;
		this.program_id = program_id;
		this.name = name;
		this.comment = comment;
		this.order_num = order_num;
	}

	/**
	 * Days of the handbook programs hold resource keys: name "3" becomes the string "res_dayName3",
	 * a comment "3" the string "res_dayComment3". Call it once.
	 */
	public void updateFieldsFromResources() {
		// The stored value is only part of a key. After this call, name and comment hold display
		// text, so a second call would build keys from that text.
		name = GlblStatic.getStringResSafely("res_dayName" + name, cntxt);
		if (comment != null) comment = GlblStatic.getStringResSafely("res_dayComment" + comment, cntxt);
	}

	public boolean isEmptyComment() {
		return (comment == null || comment.trim().equals(""));
	}

	/* Exercises of the day in their order. The caller closes the cursor. */
	public Cursor getExercises() {
		return sqdb.rawQuery("SELECT * FROM exercise WHERE day_id=" + _id + " ORDER BY order_num;", null);
	}

	/* Adds exercise to this day and saves it; afterwards exercise has its _id. */
	public void addExercise(Exercise exercise) {
		ContentValues cv = new ContentValues();
		// day_id is written into the exercise object too, so it matches the stored row.
		exercise.day_id = _id;
		cv.put("day_id", exercise.day_id);
		if (exercise.th_exercise != null) cv.put("th_exercise_id", exercise.th_exercise._id);
		if (exercise.th_exercise2 != null) cv.put("th_exercise_id2", exercise.th_exercise2._id);
		if (exercise.th_exercise3 != null) cv.put("th_exercise_id3", exercise.th_exercise3._id);
		// Unset references, an empty rule, and a -1 order or measure are left out, so those
		// columns get the table's defaults.
		if (!exercise.isEmptyRule()) cv.put("rule", exercise.rule);
		if (exercise.order_num != -1) cv.put("order_num", exercise.order_num);
		if (exercise.measure != -1) cv.put("measure", exercise.measure);
		// insert answers -1 when the row can't be written, and that value lands in exercise._id.
		exercise._id = sqdb.insert("exercise", null, cv);
	}

	/* Saves name, comment and order of this day. */
	public void save() {
		ContentValues newValues = new ContentValues();
		// Null text and a -1 order are written as NULL, the inverse of constr_day's reading, so a
		// save and a reload give the same fields.
		if (name != null) newValues.put("name", name);
		else newValues.putNull("name");
		if (comment != null) newValues.put("comment", comment);
		else newValues.putNull("comment");
		if (order_num != -1) newValues.put("order_num", order_num);
		else newValues.putNull("order_num");
		// Only name, comment and order_num change; program_id is never updated here.
		sqdb.update("day", newValues, "_id=" + _id, null);
	}
}
