/*
 * Reads one approach row into public fields for up to three exercises of a superset, turning each
 * NULL column into -1; nothing here writes the row back.
 */
package com.torlaria.gymup_train;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A set done in a workout: a row of the approach table. Up to three exercises (superset, triset)
 * each have their weight, reps and hard sense; -1 means no value, as in Workout.addSet.
 */
public class Set {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	public long workout_id;
	public float weight, reps, weight2, reps2, weight3, reps3;
	public float time, distance;
	public int hard_sense, hard_sense2, hard_sense3;
	public long finishDateTime;

	public Set(Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		// workout_id and the hard senses follow the same NULL-to-minus-one rule inline as
		// getFloat.
		this.workout_id = c.isNull(c.getColumnIndex("workout_id")) ? -1 : c.getLong(c.getColumnIndex("workout_id"));
		this.weight = getFloat(c, "weight");
		this.reps = getFloat(c, "reps");
		this.weight2 = getFloat(c, "weight2");
		this.reps2 = getFloat(c, "reps2");
		this.weight3 = getFloat(c, "weight3");
		this.reps3 = getFloat(c, "reps3");
		this.time = getFloat(c, "time");
		this.distance = getFloat(c, "distance");
		this.hard_sense = c.isNull(c.getColumnIndex("hard_sense")) ? -1 : c.getInt(c.getColumnIndex("hard_sense"));
		this.hard_sense2 = c.isNull(c.getColumnIndex("hard_sense2")) ? -1 : c.getInt(c.getColumnIndex("hard_sense2"));
		this.hard_sense3 = c.isNull(c.getColumnIndex("hard_sense3")) ? -1 : c.getInt(c.getColumnIndex("hard_sense3"));
		this.finishDateTime = c.isNull(c.getColumnIndex("finishDateTime")) ? -1 : c.getLong(c.getColumnIndex("finishDateTime"));
	}

	/**
	 * A NULL weight reads -1 and 62.5 reads 62.5; columns are found by name, so any column order
	 * works.
	 */
	private static float getFloat(Cursor c, String column) {
		return c.isNull(c.getColumnIndex(column)) ? -1 : c.getFloat(c.getColumnIndex(column));
	}
}
