/*
 * Represents one workout entry, meaning one, two or three theoretical exercises done together. It
 * is stored as a row in the workout table, and its sets are rows in the approach table keyed by
 * workout_id. Every constructor funnels into one private initializer, fed either with explicit
 * values or with a cursor row whose SQL NULLs become -1 or null. Step sizes and rest time come
 * lazily from exIndividualSettings, with shared preferences as the fallback, and are cached in
 * fields where -1 means not loaded yet. The setters refresh that cache and insert or update the
 * matching settings row. Queries on sets filter by this._id, so it must be a stored row id before
 * they run.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.Calendar;

public class Workout {
	/**
	 * _id is the workout row id and is -1 when built by the two-argument constructor; training_id
	 * is stored but never used by this class's own queries.
	 */
	public long _id, training_id;
	/**
	 * A slot is null when its id was -1; a non-null th_exercise2 or th_exercise3 marks a superset
	 * or triset, which drives getCommonTitle, getVolume, getAutoHardSense and save.
	 */
	public ThExercise th_exercise, th_exercise2, th_exercise3;
	/**
	 * Per-slot step caches filled by getStep or setStep; the value -1 means nothing has been
	 * loaded yet and forces a database or preference lookup.
	 */
	private float step_weight = -1, step_weight2 = -1, step_weight3 = -1;
	private float step_distance = -1;
	private float step_time = -1;
	/**
	 * Selects the volume formula in getVolume (1 weight times reps, 2 time, 3 distance) and is
	 * part of the key for rest-time rows in exIndividualSettings.
	 */
	public int measure;
	/**
	 * Normalized so that 0 becomes -1, and save writes -1 as NULL.
	 */
	public long order_num;
	public String rule;  // rule of set
	/**
	 * Milliseconds since the epoch once setFinished runs; both 0 and -1 mean unfinished.
	 */
	public long finishDateTime;
	public long equip_cfg_id, equip_cfg_id2, equip_cfg_id3;  // can be -1
	public String comment;
	public int hard_sense;  // can be -1
	private SQLiteDatabase sqdb;
	/**
	 * Rest time in seconds cached by getRestTimeBetweenSets and setRestTimeBetweenSets; -1 means
	 * not loaded.
	 */
	private long restTimeBetweenSets = -1;
	private Context cntxt;
	
	public static final long MAX_REAL_REST_TIME = 1800000;  // 30 min (1000*60*30)
	/**
	 * Not final, so changing it at runtime alters the fallback used for every workout whose rest
	 * time is not yet cached.
	 */
	public static int DEFAULT_REST_TIME = 180;  // in sec.
	public static long MIN_REAL_REST_TIME = 30000;  // 30 sec (1000*30)

	/**
	 * Constructor
	 */
	public Workout(Context cntxt, SQLiteDatabase sqdb, long _id, long training_id,
				   long th_exercise_id, long th_exercise_id2, long th_exercise_id3, int measure, long order_num, String rule,
				   long equip_cfg_id, long equip_cfg_id2, long equip_cfg_id3, long finishDateTime, int hard_sense, String comment) {
		constr_workout(cntxt, sqdb, _id, training_id,
				th_exercise_id, th_exercise_id2, th_exercise_id3, measure, order_num, rule,
				equip_cfg_id, equip_cfg_id2, equip_cfg_id3, finishDateTime, hard_sense, comment);
	}

	/**
	 * Reads the row the cursor is already positioned on; the caller keeps ownership of the cursor
	 * and must close it.
	 */
	public Workout(Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		constr_workout(cntxt, sqdb, c);
	}

	/**
	 * Constructor
	 */
	public Workout(Context cntxt, SQLiteDatabase sqdb) {
		// Gives an unsaved workout with no exercises loaded; order_num and finishDateTime stay at
		// -1 because only 0 is normalized.
		constr_workout(cntxt, sqdb, -1, -1, -1, -1, -1, -1, -1, null, -1, -1, -1, -1, -1, null);
	}

	/**
	 * Constructor
	 */
	public Workout(Context cntxt, SQLiteDatabase sqdb, long workout_id) {
		// Expects the id to exist, since columns are read right after moveToFirst without checking
		// its result.
		Cursor c = sqdb.rawQuery("SELECT * FROM workout WHERE _id = " + workout_id + ";", null);
		c.moveToFirst();
		constr_workout(cntxt, sqdb, c);
		// Closed here because this constructor opened the cursor itself.
		c.close();
	}

	/**
	 * Each column is checked for SQL NULL, which maps to -1 for numbers and null for text;
	 * equipment ids are read with getInt and widened to long.
	 */
	public void constr_workout(Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		constr_workout(cntxt, sqdb,
				c.isNull(c.getColumnIndex("_id")) ? -1 : c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("training_id")) ? -1 : c.getLong(c.getColumnIndex("training_id")),
				c.isNull(c.getColumnIndex("th_exercise_id")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id")),
				c.isNull(c.getColumnIndex("th_exercise_id2")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id2")),
				c.isNull(c.getColumnIndex("th_exercise_id3")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id3")),
				c.isNull(c.getColumnIndex("measure")) ? -1 : c.getInt(c.getColumnIndex("measure")),
				c.isNull(c.getColumnIndex("order_num")) ? -1 : c.getLong(c.getColumnIndex("order_num")),
				c.isNull(c.getColumnIndex("rule")) ? null : c.getString(c.getColumnIndex("rule")),
				c.isNull(c.getColumnIndex("equip_cfg_id")) ? -1 : c.getInt(c.getColumnIndex("equip_cfg_id")),
				c.isNull(c.getColumnIndex("equip_cfg_id2")) ? -1 : c.getInt(c.getColumnIndex("equip_cfg_id2")),
				c.isNull(c.getColumnIndex("equip_cfg_id3")) ? -1 : c.getInt(c.getColumnIndex("equip_cfg_id3")),
				c.isNull(c.getColumnIndex("finishDateTime")) ? -1 : c.getLong(c.getColumnIndex("finishDateTime")),
				c.isNull(c.getColumnIndex("hard_sense")) ? -1 : c.getInt(c.getColumnIndex("hard_sense")),
				c.isNull(c.getColumnIndex("comment")) ? null : c.getString(c.getColumnIndex("comment"))
		);
	}

	/**
	 * Initializes workout fields.
	 */
	private void constr_workout(Context cntxt, SQLiteDatabase sqdb, long _id, long training_id,
					   long th_exercise_id, long th_exercise_id2, long th_exercise_id3, int measure, long order_num, String rule,
					   long equip_cfg_id, long equip_cfg_id2, long equip_cfg_id3, long finishDateTime, int hard_sense, String comment) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;

		this._id = _id;
		this.training_id = training_id;
		// Every id other than -1 builds a ThExercise from the same database, so one Workout
		// construction can load up to three exercises.
		this.th_exercise = (th_exercise_id == -1) ? null : new ThExercise(cntxt, sqdb, th_exercise_id);
		this.th_exercise2 = (th_exercise_id2 == -1) ? null : new ThExercise(cntxt, sqdb, th_exercise_id2);
		this.th_exercise3 = (th_exercise_id3 == -1) ? null : new ThExercise(cntxt, sqdb, th_exercise_id3);
		this.measure = measure;
		this.order_num = order_num;
		// Treating 0 like a missing value leaves -1 as the single marker for no order, which save
		// turns back into NULL.
		if (this.order_num == 0) this.order_num = -1;
		this.rule = rule;
		this.equip_cfg_id = equip_cfg_id;
		this.equip_cfg_id2 = equip_cfg_id2;
		this.equip_cfg_id3 = equip_cfg_id3;
		this.finishDateTime = finishDateTime;
		// setUnfinished stores 0 in the database, so a reload turns it into -1 here; isFinished
		// treats both values alike.
		if (this.finishDateTime == 0) this.finishDateTime = -1;
		this.hard_sense = hard_sense;
		this.comment = comment;
	}

	/**
	 * Whether workout is finished.
	 */
	public boolean isFinished() {
		// The strict comparison makes both 0 and -1 count as unfinished.
		return finishDateTime > 0;
	}

	/**
	 * Whether comment is empty.
	 */
	public boolean isEmptyComment() {
		// A comment made only of whitespace counts as empty.
		return (comment == null || comment.trim().equals(""));
	}

	/**
	 * Whether rule is empty.
	 */
	public boolean isEmptyRule() {
		return (rule == null || rule.trim().equals(""));
	}

	/**
	 * If set belongs to this workout.
	 */
	public boolean isSetExist(Set set) {
		// Compares ids in memory only, with no database access.
		return (set.workout_id == this._id);
	}

	/**
	 * If any set in workout exists.
	 */
	public boolean isAnySetExist() {
		// Counts every approach row of this workout, warmups included.
		Cursor c = sqdb.rawQuery("SELECT * FROM approach WHERE workout_id=" + this._id + ";",
				null);
		boolean result = (c.getCount() != 0);
		c.close();
		return result;
	}

	/**
	 * Get common title for workout
	 */
	public String getCommonTitle() {
		String result;
		// The triset branch also reads the names of the first and second exercises, so those slots
		// must be filled whenever the third is.
		if (th_exercise3 != null) {
			result = String.format(cntxt.getString(R.string.trisetCommonName), th_exercise.name, th_exercise2.name, th_exercise3.name);
		} else {
			if (th_exercise2 != null) {
				result = String.format(cntxt.getString(R.string.supersetCommonName), th_exercise.name, th_exercise2.name);
			} else {
				result = th_exercise.name;
			}
		}
		return result;
	}
	
	/**
	 * Return rest time between sets (in sec.) for this exercise.
	 */
	public long getRestTimeBetweenSets() {
		long result;
		// Once cached, later calls skip the query; setRestTimeBetweenSets refreshes the same
		// cache.
		if (restTimeBetweenSets != -1) {
			return restTimeBetweenSets;
		} else {
			// The lookup uses the first exercise and this.measure, so a superset or triset takes
			// the first exercise's rest time.
			Cursor c = sqdb.rawQuery("SELECT restTime FROM exIndividualSettings WHERE restTime IS NOT NULL " +
							"AND th_exercise_id=" + this.th_exercise._id + " AND measure=" + this.measure + ";",
					null);
			if (c.getCount() == 0) {  // there is no individual settings
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
				// With no individual row, the defaultRestTime preference is used, with
				// DEFAULT_REST_TIME of 180 seconds as its default.
				result = GlblStatic.getIntPrefSafely(cntxt, settings, "defaultRestTime", DEFAULT_REST_TIME);
				// The fallback is cached too, so this instance ignores later changes to the
				// preference.
				this.restTimeBetweenSets = result;
			} else {
				c.moveToFirst();
				result = c.getLong(c.getColumnIndex("restTime"));
				this.restTimeBetweenSets = result;
			}
			c.close();
			return result;
		}
	}
	
	/**
	 * Get workout volume according to its measure.
	 */
	public float getVolume() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		// A preference decides whether warmup sets add to the volume.
		boolean isCountWarmupApproaches = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isCountWarmupApproaches", false);

		float volume = 0, volume2 = 0, volume3 = 0;
		Cursor c;
		String warmupCond = "";
		switch (measure) {
			case 1:  // weight * reps
				// A warmup is a set whose hard_sense is 1; the explicit IS NULL is needed because
				// NULL <> 1 is not true in SQL and would drop sets with no rating.
				if (!isCountWarmupApproaches) warmupCond = " AND (hard_sense <> 1 OR hard_sense IS NULL)";
				c = sqdb.rawQuery("SELECT SUM(weight * reps) as volume FROM approach WHERE workout_id="
								+ this._id + warmupCond + ";",
						null);
				c.moveToFirst();
				// Example: sets of 100 kg times 5 and 80 kg times 8 sum to 500 + 640 = 1140.
				volume = c.getFloat(c.getColumnIndex("volume"));

				if (th_exercise2 != null) {
					// Each slot filters on its own hard_sense column, so one set can count for one
					// exercise and be skipped as a warmup for another.
					if (!isCountWarmupApproaches) warmupCond = " AND (hard_sense2 <> 1 OR hard_sense2 IS NULL)";
					c = sqdb.rawQuery("SELECT SUM(weight2 * reps2) as volume2 FROM approach WHERE workout_id="
									+ this._id + warmupCond + ";",
							null);
					c.moveToFirst();
					volume2 = c.getFloat(c.getColumnIndex("volume2"));
				}
				if (th_exercise3 != null) {
					if (!isCountWarmupApproaches) warmupCond = " AND (hard_sense3 <> 1 OR hard_sense3 IS NULL)";
					c = sqdb.rawQuery("SELECT SUM(weight3 * reps3) as volume3 FROM approach WHERE workout_id="
									+ this._id + warmupCond + ";",
							null);
					c.moveToFirst();
					volume3 = c.getFloat(c.getColumnIndex("volume3"));
				}

				break;
			case 2:  // time
				// Time and distance volumes read only the first slot's columns, even when more
				// exercises are filled.
				if (!isCountWarmupApproaches) warmupCond = " AND (hard_sense <> 1 OR hard_sense IS NULL)";
				c = sqdb.rawQuery("SELECT SUM(time) as volume FROM approach WHERE workout_id="
								+ this._id + warmupCond + ";",
						null);
				c.moveToFirst();
				volume = c.getFloat(c.getColumnIndex("volume"));
				break;
			case 3:  // distance
				if (!isCountWarmupApproaches) warmupCond = " AND (hard_sense <> 1 OR hard_sense IS NULL)";
				c = sqdb.rawQuery("SELECT SUM(distance) as volume FROM approach WHERE workout_id="
								+ this._id + warmupCond + ";",
						null);
				c.moveToFirst();
				volume = c.getFloat(c.getColumnIndex("volume"));
				break;
			default:
				// An unknown measure returns 0 before any query runs.
				return 0;
		}
		c.close();

		// Example: a superset with 1140 for the first exercise and 600 for the second returns
		// 1740.
		return volume + volume2 + volume3;
	}
	
	/**
	 * Get amount of sets in workout.
	 */
	public int getSetsAmount(Boolean isShowWarmupApps) {
		// Runs the full set query only to count its rows.
		Cursor c = getSets(isShowWarmupApps);
		int result = c.getCount();
		c.close();
		return result;
	}
	
	/**
	 * Get sets in workout ordered by finish time.
	 * @param isShowWarmupApps: show also warmup sets
	 */
	public Cursor getSets(Boolean isShowWarmupApps) {
		Cursor result;
		// The constant type 0 tags rows of this workout, which getAllSetsForList uses to tell them
		// apart from previous-workout rows tagged 1.
		if (isShowWarmupApps) {
			result = sqdb.rawQuery("SELECT *, 0 as type FROM approach WHERE workout_id = "
					+ this._id + " ORDER BY finishDateTime;", null);
		} else {
			// A set is excluded if any of its three slots is rated 1, and rows with NULL ratings
			// are kept.
			result = sqdb.rawQuery("SELECT *, 0 as type FROM approach WHERE workout_id = "
					+ this._id + " AND (hard_sense <> 1 OR hard_sense IS NULL)" +
					" AND (hard_sense2 <> 1 OR hard_sense2 IS NULL)" +
					" AND (hard_sense3 <> 1 OR hard_sense3 IS NULL) ORDER BY finishDateTime;", null);
		}
		return result;
	}
	
	/**
	 * Returns the earliest set by finish time, or null when none match; without warmups only the
	 * first slot's hard_sense is filtered here, unlike getSets, which checks all three.
	 */
	public Set getFirstSet(Boolean isShowWarmupApps) {
		Set result = null;
		String sqlStr;
		if (isShowWarmupApps) {
			sqlStr = "SELECT *, 0 as type FROM approach WHERE workout_id = "
							+ this._id + " ORDER BY finishDateTime;";
		} else {
			sqlStr = "SELECT *, 0 as type FROM approach WHERE workout_id = "
					+ this._id + " AND (hard_sense <> 1 OR hard_sense IS NULL) ORDER BY finishDateTime;";
		}

		Cursor c = sqdb.rawQuery(sqlStr, null);
		if (c.moveToFirst()) {
			result = new Set(this.cntxt, sqdb, c);
		}
		c.close();

		return result;
	}

	/**
	 * Get step for this workout (for single exercise workout).
	 */
	public float getStep(int paramType) {
		// Uses the first exercise slot.
		return getStep(paramType, 1);
	}
	
	/**
	 * Get step for exercise this workout.
	 */
	public float getStep(int paramType, int num) {
		// Starts at 1 and is returned unchanged when paramType is outside 1 to 3 or, for weight,
		// when num is outside 1 to 3.
		float result = 1;
		Cursor c;
		switch (paramType) {
			case 1:
				switch(num) {
					case 1:
						// The settings row is keyed by this slot's exercise and by paramType
						// rather than this.measure, so weight steps live in rows with measure 1.
						if (step_weight == -1) {  // there is no step
							c = sqdb.rawQuery("SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id="
									+ th_exercise._id + " AND measure=" + paramType + ";", null);
							if (c.getCount() == 0) {  // there is no individual settings
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
								// Falls back to the defaultWeightStep preference, itself
								// defaulting to 2.5.
								step_weight = GlblStatic.getFloatPrefSafely(cntxt, settings, "defaultWeightStep", 2.5f);
							} else {
								c.moveToFirst();
								step_weight = c.getFloat(c.getColumnIndex("step"));
							}
							c.close();
						}
						result = step_weight;
						break;
					case 2:
						// Same lookup for the second slot, which needs th_exercise2 to be filled.
						if (step_weight2 == -1) {  // there is no step
							c = sqdb.rawQuery("SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id="
									+ th_exercise2._id + " AND measure=" + paramType + ";", null);
							if (c.getCount() == 0) {  // there is no individual settings
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
								step_weight2 = GlblStatic.getFloatPrefSafely(cntxt, settings, "defaultWeightStep", 2.5f);
							} else {
								c.moveToFirst();
								step_weight2 = c.getFloat(c.getColumnIndex("step"));
							}
							c.close();
						}
						result = step_weight2;
						break;
					case 3:
						// Same lookup for the third slot, which needs th_exercise3 to be filled.
						if (step_weight3 == -1) {  // there is no step
							c = sqdb.rawQuery("SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id="
									+ th_exercise3._id + " AND measure=" + paramType + ";", null);
							if (c.getCount() == 0) {  // there is no individual settings
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
								step_weight3 = GlblStatic.getFloatPrefSafely(cntxt, settings, "defaultWeightStep", 2.5f);
							} else {
								c.moveToFirst();
								step_weight3 = c.getFloat(c.getColumnIndex("step"));
							}
							c.close();
						}
						result = step_weight3;
						break;
				}
				break;
			case 2:
				// Time and distance steps always use the first exercise and ignore num.
				if (step_time == -1) {  // there is no step
					c = sqdb.rawQuery("SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id="
							+ th_exercise._id + " AND measure=" + paramType + ";", null);
					if (c.getCount() == 0) {  // there is no individual settings
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
						// Falls back to the defaultTimeStep preference, itself defaulting to 1.
						step_time = GlblStatic.getFloatPrefSafely(cntxt, settings, "defaultTimeStep", 1f);
					} else {
						c.moveToFirst();
						step_time = c.getFloat(c.getColumnIndex("step"));
					}
					c.close();
				}
				result = step_time;
				break;
			case 3:
				if (step_distance == -1) {  // there is no step
					c = sqdb.rawQuery("SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id="
							+ th_exercise._id + " AND measure=" + paramType + ";", null);
					if (c.getCount() == 0) {  // there is no individual settings
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
						// Falls back to the defaultDistanceStep preference, itself defaulting to
						// 100.
						step_distance = GlblStatic.getFloatPrefSafely(cntxt, settings, "defaultDistanceStep", 100f);
					} else {
						c.moveToFirst();
						step_distance = c.getFloat(c.getColumnIndex("step"));
					}
					c.close();
				}
				result = step_distance;
				break;
		}

		return result;
	}
	
	/**
	 * Set step for this workout (single exercise workout).
	 */
	public void setStep(int paramType, float step) {
		setStep(paramType, 1, step);
	}
	
	/**
	 * Set step for single, first, second or third exercise in this workout.
	 */
	public void setStep(int paramType, int singleSupersetTrisetNum, float step) {
		// The row carries only step, measure and th_exercise_id, so an update leaves any restTime
		// already stored in that row unchanged.
		ContentValues newValues = new ContentValues();
		newValues.put("step", step);
		newValues.put("measure", paramType);
		Cursor c;
		switch (paramType) {
			case 1:
				// Starts with the first slot's id, so slot 1 needs no reassignment below.
				long exerciseId = this.th_exercise._id;
				switch(singleSupersetTrisetNum) {
					case 1:
						step_weight = step;
						newValues.put("th_exercise_id", this.th_exercise._id);
						break;
					case 2:
						step_weight2 = step;
						exerciseId = this.th_exercise2._id;
						newValues.put("th_exercise_id", this.th_exercise2._id);
						break;
					case 3:
						step_weight3 = step;
						exerciseId = this.th_exercise3._id;
						newValues.put("th_exercise_id", this.th_exercise3._id);
						break;
				}
				// Checks for a row with the same exercise and measure, then inserts one or updates
				// it, keeping at most one settings row per pair through this path.
				c = sqdb.rawQuery("SELECT * FROM exIndividualSettings WHERE th_exercise_id="
						+ exerciseId + " AND measure=" + paramType + ";", null);
				if (c.getCount() == 0) {
					sqdb.insert("exIndividualSettings", null, newValues);
				} else {
					sqdb.update("exIndividualSettings", newValues,
							"th_exercise_id=" + exerciseId + " AND measure=" + paramType, null);
				}
				break;
			case 2:
				// Time and distance steps are stored for the first exercise only.
				step_time = step;
				newValues.put("th_exercise_id", this.th_exercise._id);
				c = sqdb.rawQuery("SELECT * FROM exIndividualSettings WHERE th_exercise_id="
						+ th_exercise._id + " AND measure=" + paramType + ";", null);
				if (c.getCount() == 0) {
					sqdb.insert("exIndividualSettings", null, newValues);
				} else {
					sqdb.update("exIndividualSettings", newValues,
							"th_exercise_id=" + th_exercise._id + " AND measure=" + paramType, null);
				}
				break;
			case 3:
				step_distance = step;
				newValues.put("th_exercise_id", this.th_exercise._id);
				c = sqdb.rawQuery("SELECT * FROM exIndividualSettings WHERE th_exercise_id="
						+ th_exercise._id + " AND measure=" + paramType + ";", null);
				if (c.getCount() == 0) {
					sqdb.insert("exIndividualSettings", null, newValues);
				} else {
					sqdb.update("exIndividualSettings", newValues,
							"th_exercise_id=" + th_exercise._id + " AND measure=" + paramType, null);
				}
				break;
		}
	}
	
	/**
	 * Get all sets that need to show in workout details: history of previous workout or not, show warmups or not
	 */
	public Cursor getAllSetsForList(boolean isShowHistory, boolean isShowWarmupApps, Workout previous_workout) {
		Cursor result;

		// This result is returned when history is off, when no previous workout is given, or when
		// the previous workout has no more sets than this one.
		result = getSets(isShowWarmupApps);

		if (isShowHistory && previous_workout != null) {
			// needed amount = previous amount - current amount
			int setsDiff = previous_workout.getSetsAmount(isShowWarmupApps) - getSetsAmount(isShowWarmupApps);
			if (setsDiff > 0) {
				if (isShowWarmupApps) {
					// Previous rows are tagged type 1; the inner query takes the newest setsDiff
					// of them, and the outer ORDER BY lists current sets first, then previous
					// ones, each by finish time.
					result = sqdb.rawQuery("SELECT *, 0 as type FROM approach WHERE workout_id=" +
							+ this._id +
							" UNION SELECT * FROM (SELECT *, 1 as type FROM approach WHERE workout_id="
							+ previous_workout._id + " ORDER BY finishDateTime DESC LIMIT " + setsDiff + ") "
							+ "ORDER BY type, finishDateTime;",
							null);
				} else {
					// Applies the same three-slot warmup filter to both workouts, so setsDiff and
					// the appended rows count the same kind of sets.
					result = sqdb.rawQuery("SELECT *, 0 as type FROM approach WHERE workout_id=" +
							+ this._id +
							" AND (hard_sense <> 1 OR hard_sense IS NULL)" +
							" AND (hard_sense2 <> 1 OR hard_sense2 IS NULL)" +
							" AND (hard_sense3 <> 1 OR hard_sense3 IS NULL)" +
							" UNION SELECT * FROM (SELECT *, 1 as type FROM approach WHERE workout_id="
							+ previous_workout._id + " AND (hard_sense <> 1 OR hard_sense IS NULL)"
							+ " AND (hard_sense2 <> 1 OR hard_sense2 IS NULL)"
							+ " AND (hard_sense3 <> 1 OR hard_sense3 IS NULL) ORDER BY finishDateTime DESC LIMIT " + setsDiff + ") "
							+ "ORDER BY type, finishDateTime;",
							null);
				}
			}
		}

		return result;
	}
	
	/**
	 * Set workout is finished.
	 */
	public void setFinished() {		
		// Stores the current wall-clock time in milliseconds, both in memory and in the row.
		finishDateTime = Calendar.getInstance().getTimeInMillis();
		sqdb.execSQL("UPDATE workout SET finishDateTime=" + finishDateTime + " WHERE _id=" + _id);
	}
	
	/**
	 * Set workout is UNfinished.
	 */
	public void setUnfinished() {
		// 0 in memory and in the database; isFinished returns false for it.
		finishDateTime = 0;
		sqdb.execSQL("UPDATE workout SET finishDateTime=0 WHERE _id=" + _id);
	}
	
	/**
	 * Set/change comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
		ContentValues newValues = new ContentValues();
		newValues.put("comment", this.comment);
		// Updates only the comment column, so other unsaved field changes are not written.
		sqdb.update("workout", newValues, "_id=" + _id, null);
	}
	
	/**
	 * Set/change restTimeBetweenSets
	 */
	public void setRestTimeBetweenSets(long restTimeBetweenSets) {
		// The value is in seconds; caching it first lets getRestTimeBetweenSets return it without
		// a query.
		this.restTimeBetweenSets = restTimeBetweenSets;
		ContentValues newValues = new ContentValues();
		newValues.put("th_exercise_id", this.th_exercise._id);
		newValues.put("measure", measure);
		newValues.put("restTime", restTimeBetweenSets);
		// Inserts or updates the row keyed by the first exercise and this.measure; an existing
		// step in that row is left unchanged because only these three columns are written.
		Cursor c = sqdb.rawQuery("SELECT * FROM exIndividualSettings WHERE th_exercise_id="
				+ th_exercise._id + " AND measure=" + measure + ";", null);
		if (c.getCount() == 0) {  // there is no individual settings
			sqdb.insert("exIndividualSettings", null, newValues);
		} else {
			sqdb.update("exIndividualSettings", newValues,
					"th_exercise_id=" + th_exercise._id + " AND measure=" + measure, null);
		}
	}
	
	/**
	 * Add set to workout
	 */
	public void addSet(Set set) {       
		// Fields equal to -1 are left out, so those columns keep their database default instead of
		// storing -1.
		ContentValues newValues = new ContentValues();
		newValues.put("workout_id", this._id);
		if (set.weight != -1)
			newValues.put("weight", set.weight);
		if (set.reps != -1)
			newValues.put("reps", set.reps);
		if (set.weight2 != -1)
			newValues.put("weight2", set.weight2);
		if (set.reps2 != -1)
			newValues.put("reps2", set.reps2);
		if (set.weight3 != -1)
			newValues.put("weight3", set.weight3);
		if (set.reps3 != -1)
			newValues.put("reps3", set.reps3);
		if (set.time != -1)
			newValues.put("time", set.time);
		if (set.distance != -1)
			newValues.put("distance", set.distance);
		if (set.hard_sense != -1)
			newValues.put("hard_sense", set.hard_sense);
		if (set.hard_sense2 != -1)
			newValues.put("hard_sense2", set.hard_sense2);
		if (set.hard_sense3 != -1)
			newValues.put("hard_sense3", set.hard_sense3);
		if (set.finishDateTime != -1)
			newValues.put("finishDateTime", set.finishDateTime);
		sqdb.insert("approach", null, newValues);
	}
	
	/**
	 * Delete set from workout 
	 */
	public void deleteSet(long set_id) {
		// Deletes by set id alone without checking workout_id, so any approach row with that id is
		// removed.
		sqdb.execSQL("DELETE FROM approach WHERE _id=" + set_id);	
	}
	
	/**
	 * Save workout properties (not its sets)
	 */
	public void save() {
		// Writes the exercise slots, measure, rule, order_num and hard_sense; comment, finish time
		// and equipment have their own setters. The first exercise slot must be filled.
		ContentValues newValues = new ContentValues();
		newValues.put("th_exercise_id", this.th_exercise._id);
		if (th_exercise2 != null)
			newValues.put("th_exercise_id2", this.th_exercise2._id);
		else
			newValues.putNull("th_exercise_id2");
		if (th_exercise3 != null)
			newValues.put("th_exercise_id3", this.th_exercise3._id);
		else
			newValues.putNull("th_exercise_id3");
		newValues.put("measure", this.measure);
		// A blank rule is stored as NULL, matching isEmptyRule.
		if (!isEmptyRule())
			newValues.put("rule", this.rule);
		else
			newValues.putNull("rule");
		if (this.order_num != -1)
			newValues.put("order_num", this.order_num);
		else
			newValues.putNull("order_num");
		if (this.hard_sense != -1)
			newValues.put("hard_sense", this.hard_sense);
		else
			newValues.putNull("hard_sense");
		sqdb.update("workout", newValues, "_id=" + this._id, null);
	}
	
	/**
	 * Get last set of this workout
	 * If there isn't, returns null
	 */
	public Set getLastSet() {
		Set result = null;
		// Picks the set with the latest finish time, warmups included, or returns null when the
		// workout has none.
		Cursor c = sqdb.rawQuery("SELECT * FROM approach WHERE workout_id = " + this._id
				+ " ORDER BY finishDateTime DESC LIMIT 1;", null);
		if (c.moveToFirst()) {
			result = new Set(cntxt, sqdb, c);
		}
		c.close();
		return result;
	}
	
	/**
	 * Set equipment configuration to workout
	 */
	public void setEquipCfg(Equipcfg equipcfg, int num) {
		// Handles slots 1 and 2; any other num changes nothing in memory or in the database.
		switch (num) {
			case 1:
				this.equip_cfg_id = equipcfg._id;
				sqdb.execSQL("UPDATE workout SET equip_cfg_id=" + this.equip_cfg_id 
		    			+ " WHERE _id=" + this._id);
				break;
			case 2:
				this.equip_cfg_id2 = equipcfg._id;
				sqdb.execSQL("UPDATE workout SET equip_cfg_id2=" + this.equip_cfg_id2
						+ " WHERE _id=" + this._id);
				break;
		}
	}
	
	/**
	 * Returns last finished set for workout.
	 * @return
	 * If a workout doesn't contain at least set, returns null.
	 */
	public Set getLastFinishedSet() {
		Set result = null;
		// Uses the same query and ordering as getLastSet.
		Cursor c = sqdb.rawQuery("SELECT * FROM approach WHERE workout_id=" + this._id
						+ " ORDER BY finishDateTime DESC LIMIT 1;", null);
		if (c.moveToFirst()) {
			result = new Set(this.cntxt, sqdb, c);
		}
		return result;
	}
	
	/**
	 * Set workout's feeling of hard to hard_sense
	 */
	public void setHardSense(int hard_sense) {
		this.hard_sense = hard_sense;
		ContentValues newValues = new ContentValues();
		// -1 is stored as NULL, which the cursor constructor maps back to -1.
		if (this.hard_sense != -1)
			newValues.put("hard_sense", this.hard_sense);
		else
			newValues.putNull("hard_sense");
		sqdb.update("workout", newValues, "_id=" + this._id, null);
	}
	
	/**
	 * Returns average set hard_sense or -1 if average can't be calculated.
	 */
	public int getAutoHardSense() {
		int averageSum = 0;
		int averageAmount = 0;
		
		// Warmup sets are dropped by getSets(false); in the rest, the second and third ratings
		// count only when those exercises exist.
		Cursor c = getSets(false);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Set set = new Set(this.cntxt, sqdb, c);
			if (set.hard_sense != -1) {
				averageSum += set.hard_sense;
				averageAmount++;
			}
			if (th_exercise2 != null && set.hard_sense2 != -1) {
				averageSum += set.hard_sense2;
				averageAmount++;
			}
			if (th_exercise3 != null && set.hard_sense3 != -1) {
				averageSum += set.hard_sense3;
				averageAmount++;
			}
			c.moveToNext();
		}
		
		// Example: ratings 3, 4 and 4 give 11 / 3 = 3.67, which rounds to 4; with no ratings,
		// Math.round(-1f) returns -1.
		return Math.round((averageAmount == 0) ? -1 : (float) averageSum / averageAmount);
	}
}
