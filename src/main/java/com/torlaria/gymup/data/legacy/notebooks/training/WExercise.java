/*
 * Models one exercise entry of a workout, kept as a row of the workout table with its sets in
 * set_, and possibly a superset whose children are workout rows pointing to it through parent_id.
 * Objects are filled from a cursor; statistics such as tonnage, counts and average rest are cached
 * in fields, read back from the row, computed on demand by calcAndSaveStatistic and written back,
 * with -1 meaning not yet calculated. Adding or deleting a set resets these statistics and walks
 * up the parent chain, so superset totals are recomputed on the next read. Planned and previous
 * occurrences of the same handbook exercise are found through the owner workout to suggest the
 * next set and to build getSetsForWear lists, and the class also renders itself as a stat line,
 * strategy text, plain text and JSON.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.SpannableString;
import android.text.TextUtils;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.torlaria.gymup.presentation.base.view.MySwitcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This represents a workout exercise used in a workout, as it was done. When finished (any set
 * done), it also contains some statistics.
 * 如果这是简单的练习, 则使用sets. 如果此练习有子项(超级组), 则其可以通过 getChildWExercises() 获取
 */
public class WExercise extends Exercise
{
    /**
     * Holds -1 when no equipment configuration is set; init reads it from the equip_cfg_id column
     * with an int getter and widens it to long, and setEquipCfg writes it back.
     */
    public long equipCfgId = -1; // equipment config id
    /**
     * A positive value means finished; init maps a stored 0 to -1, while setUnfinished writes 0 to
     * both the field and the row, so code checks finishDateTime > 0 rather than comparing with -1.
     */
    public long finishDateTime = -1; // when finished
    public String comment = null; // сomment to this exercise, left by a user

    /**
     * Superset params. They aren't filled automatically, use findSupersetParams()
     */
    public  boolean isLastLoopWarming; // is the last loop of the superset warming
    /**
     * Both keep their last values until findSupersetParams runs again; for a superset with no
     * children they are 0.
     */
    public int minSetsAmount; // min (from all sub WExercises) sets amount
    public int maxSetsAmount; // max (from all sub WExercises) sets amount
	// innerPosition - is a position among the same exercises in workout. It's set only in calcInnerPosition()
	public int innerPosition = -1;

    /**
     * Statistics calculated and saved in calcAndSaveStatistic().
     */
    // effort for 1 set: 0 - unknown, 1 - warming up, 2 - easy, 3 - medium, 4 - heavy, 5 - limit.
    // effort for superset: 0 - unknown, 1 - warming up, (1;2) - easy, (2;3) - medium, (3;4) - heavy, (4;5) - limit
    private float mEffortAuto = -1;
    /**
     * Every statistic field uses -1 as a "not calculated" marker: each getSavedStat_ getter calls
     * calcAndSaveStatistic when it sees -1, and resetStat puts all of them back to -1.
     */
    private float mTime = -1; // total duration in minutes (time in sets under load)
    private float mTonnage = -1; // tonnage
    private float mDistance = -1; // distance in meters (distance under load)
    private int mExercisesAmount = -1; // how many exercises done
    private int mSetsAmount = -1; // how many sets done
    private int mRepsAmount = -1; // how much reps done
    private long mAvgRestTime = -1; // average rest time in millis

    // records set. it's filled only when necessary
    private RecordsSet mGlobalRecords = null;
	/**
	 * Assigned only in getChildWExercises, so once loaded the list is kept for this object's
	 * lifetime and child rows written to the database later are not seen by it.
	 */
	private List<WExercise> mChildWExercises = null; // кэшируют ответы на запросы
	public long startDateTime = -1;
	/**
	 * Refreshed only as a side effect of getLastSet, so getFingerprint reflects the latest set
	 * only after getLastSet has run on this object.
	 */
	private long mKnownLastSetTime = -1; // время последнего сохраненного подхода. Нужно для получения fingerprint()

    /**
     * getState compares the time since the last set with this limit: below it the exercise counts
     * as in process, otherwise as overdue.
     */
    public static final long MAX_REAL_REST_TIME_IN_MILLISECONDS = 1800000L; // 30 minutes

    /**
     * Values returned by getState; WEXERCISE_OTHER is the fallback when no earlier rule matches,
     * e.g. an in-process workout whose exercise has no sets yet.
     */
    public enum WExerciseState {
        WEXERCISE_NOT_ATTACHED_TO_WORKOUT,
        WEXERCISE_PLANNED, WEXERCISE_PLANNED_AND_USED, WEXERCISE_PLANNED_WITH_SETS,
        WEXERCISE_IN_PROCESS, WEXERCISE_IN_PROCESS_OVERDUE,
        WEXERCISE_FINISHED,
        WEXERCISE_OTHER
    }

    public WExercise() {
        super(2);
    }

    /**
     * Loads the row with the given id from the workout table; the cursor is closed on both paths,
     * and a missing row raises NoEntityException instead of leaving the object half filled.
     */
    public WExercise(long id) throws NoEntityException {
        super(2);
        String sql = "SELECT * FROM workout WHERE _id = " + id + ";";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            init(cursor);
        } else {
            cursor.close();
            throw new NoEntityException();
        }
        cursor.close();
    }

    /**
     * @param cursor constructs wexercise from cursor; WExercise fields are accessible from it.
     */
    public WExercise(Cursor cursor) {
        super(2);
        init(cursor);
    }

    /**
     * Fills the inherited exercise fields first, then this class's columns and the saved
     * statistics, so a freshly read object answers getSavedStat_ calls from stored values without
     * recalculating.
     */
    public void init(Cursor cursor) {
        super.init(cursor, 2);

        finishDateTime = MyLib.getLongSafe(cursor,"finishDateTime");
        equipCfgId = MyLib.getIntSafe(cursor,"equip_cfg_id");
        comment = MyLib.getStringSafe(cursor,"comment");
        setStatFields(cursor);

        // A stored 0 means unfinished (see setUnfinished); normalising it to -1 keeps the
        // in-memory marker uniform.
        if (finishDateTime==0) finishDateTime = -1;
    }

    /**
     * Returns own state, that useful for UI, where what data users can see matter
     */
    public WExerciseState getState() {
        // An exercise with no owner workout cannot be judged against a workout state, so this is
        // answered before getOwner is called.
        if (ownerId == -1) {
            return WExerciseState.WEXERCISE_NOT_ATTACHED_TO_WORKOUT;
        }
        Workout.WorkoutState ws = getOwner().getState();
        // A planned-and-used workout overrides the exercise's own finish time; only after that
        // check is a positive finishDateTime taken as finished.
        if (ws == Workout.WorkoutState.WORKOUT_PLANNED_AND_USED) {
            return WExerciseState.WEXERCISE_PLANNED_AND_USED;
        } else if (finishDateTime > 0) {
            return WExerciseState.WEXERCISE_FINISHED;
        }
        // For a superset the last set is the latest across all children (see getLastSet); the call
        // also refreshes mKnownLastSetTime.
        Set ls = getLastSet();
        if (ws == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED) {
            return (ls==null) ? WExerciseState.WEXERCISE_PLANNED : WExerciseState.WEXERCISE_PLANNED_WITH_SETS;
        } else if (ws == Workout.WorkoutState.WORKOUT_IN_PROCESS || ws == Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE) {
            if (ls != null) {
                // Example: a last set finished 10 minutes ago gives 600000 ms, below 1800000, so
                // IN_PROCESS; one finished 40 minutes ago gives 2400000 and OVERDUE.
                return (System.currentTimeMillis() - ls.finishDateTime < MAX_REAL_REST_TIME_IN_MILLISECONDS) ? WExerciseState.WEXERCISE_IN_PROCESS : WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE;
            }
        } else if (ws == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
            if (ls != null) {
                // A workout finished in the past that has sets on an exercise with no finish time
                // reports that exercise as overdue rather than finished.
                return WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE;
            }
        }
        return WExerciseState.WEXERCISE_OTHER;
    }

    /**
     * Returns true, if this wexercise has any of planned states
     */
    public boolean isAnyPlannedState() {
        // Calls getState, which may query the database and load the owner workout, so this is more
        // than a field check.
        WExerciseState wes = getState();
        return (wes == WExerciseState.WEXERCISE_PLANNED || wes == WExerciseState.WEXERCISE_PLANNED_AND_USED || wes == WExerciseState.WEXERCISE_PLANNED_WITH_SETS);
    }

    public Workout getOwner() {
        return getWorkout();
    }

    //////////////////////////////////////////////////////////////////////
    // statistics methods. values are calculated on demand by calcAndSaveStatistic()

    public float getSavedStat_tonnage(int weightUnit) {
        // Tonnage is accumulated with unit code 1 (set.getTonnage(1)) and converted from that unit
        // to the requested one on each read.
        if (mTonnage == -1) calcAndSaveStatistic();
        return UnitHelper.convert(mTonnage, 1, weightUnit);
    }

    public float getSavedStat_distance(int distanceUnit) {
        // Distance is stored in unit code 12, the code addSet and calcAndSaveStatistic use, and
        // converted here on each read.
        if (mDistance == -1) calcAndSaveStatistic();
        return UnitHelper.convert(mDistance, 12, distanceUnit);
    }

    public String getSavedStat_tonnage_unit(int weightUnit) {
        // Formats the converted value with its unit label through UnitHelper, using the
        // application context mApp.
        return UnitHelper.getValUnit(mApp, getSavedStat_tonnage(weightUnit), weightUnit);
    }

    public String getSavedStat_distance_unit(int distanceUnit) {
        return UnitHelper.getValUnit(mApp, getSavedStat_distance(distanceUnit), distanceUnit);
    }

    /**
     * @return duration in minutes (time in sets under load)
     */
    public float getSavedStat_timeInMin() {
        if (mTime == -1) calcAndSaveStatistic();
        return mTime;
    }

    public long getSavedStat_avgRestTimeInMillis() {
        if (mAvgRestTime == -1) calcAndSaveStatistic();
        return mAvgRestTime;
    }

    /**
     * Integer division truncates: 150900 ms becomes 150 s.
     */
    public long getSavedStat_avgRestTimeInSeconds() { return getSavedStat_avgRestTimeInMillis() / 1000; }

    public float getSavedStat_effortAuto() {
        if (mEffortAuto == -1) calcAndSaveStatistic();
        return mEffortAuto;
    }

    public long getSavedStat_exercisesAmount() {
        if (mExercisesAmount == -1) calcAndSaveStatistic();
        return mExercisesAmount;
    }

    public long getSavedStat_setsAmount() {
        if (mSetsAmount == -1) calcAndSaveStatistic();
        return mSetsAmount;
    }

    public long getSavedStat_repsAmount() {
        if (mRepsAmount == -1) calcAndSaveStatistic();
        return mRepsAmount;
    }

    /**
     * @return auto effort scaled from 0 to 100, or 0 if effort is unknown
     */
    public int getSavedStat_hardSenseAuto_from0to100() {
        float hs = getSavedStat_effortAuto();
        // Maps effort 1..5 onto 0..100: effort 3 gives (3-1)/4*100 = 50, effort 5 gives 100, and
        // effort 1 gives 0, which callers treat like unknown; a superset average of 2.5 gives
        // 37.5, rounded to 38.
        return (hs <= 0) ? 0 : Math.round((hs - 1) / 4 * 100);
    }

    ///////////////////////////////////////////////////////////////

    /**
     * @return not null
     */
    public ArrayList<Set> getSets() {
        ArrayList<Set> sets = new ArrayList<>();

        // Sets come back in ascending finishDateTime order, which calcAndSaveStatistic relies on
        // to take the first and last set times; the query also adds a constant frequency column of
        // 0 next to the set_ columns.
        String sql = "SELECT *, 0 as frequency FROM set_ WHERE workout_id = " + id + " ORDER BY finishDateTime;";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Set set = new Set(cursor);
            // Each set is linked back to this object as its owner.
            set.setOwner(this);
            sets.add(set);

            cursor.moveToNext();
        }
        cursor.close();
        return sets;
    }

    public void setFinished(long finishDateTime) {
        this.finishDateTime = finishDateTime;
        // The finish time is written directly; for a superset the call recurses into each child,
        // so every sub-exercise gets the same time and raises its own change event.
        DbManager.getDb().execSQL("UPDATE workout SET finishDateTime=" + this.finishDateTime + " WHERE _id=" + id);
        if (hasChild) {
            for (WExercise cwe : getChildWExercises()) {
                cwe.setFinished(finishDateTime);
            }
        } else { // для простого (одиночного) упражнения меняем lastUsageTime в справочнике
            // Only single exercises update the handbook exercise's last usage time, and only when
            // getThExercise returns a non-null value.
            ThExercise thExercise = getThExercise();
            if (thExercise != null) thExercise.setLastUsageTime(finishDateTime);
        }
        // Listeners are told after the row and any children are already updated.
        EventBus.INSTANCE.registerWExerciseChanged(this);
    }

    public void setComment(String comment) {
        this.comment = comment;

        ContentValues cv = new ContentValues();
        // putValueOrNull is used so that a null comment can be stored as well.
        MyLib.putValueOrNull(cv,"comment", comment);
        DbManager.getDb().update("workout", cv, "_id=" + id, null);
    }

    /**
     * finish date time will be reset.
     */
    public void setUnfinished() {
        // Writes 0 rather than -1; init maps that back to -1 when the row is read again.
        this.finishDateTime = 0;
        DbManager.getDb().execSQL("UPDATE workout SET finishDateTime=0 WHERE _id=" + id);
        if (hasChild) {
            // Children are reset by one UPDATE on parent_id, which reaches direct children only
            // and raises no per-child events.
            DbManager.getDb().execSQL("UPDATE workout SET finishDateTime=0 WHERE parent_id=" + id);
        }
        EventBus.INSTANCE.registerWExerciseChanged(this);
    }

    public void addSet(Set set) {
        // The set is tied to this exercise before insertion so workout_id and the caller's Set
        // object agree.
        set.wExerciseId = id;

        ContentValues cv = new ContentValues();
        cv.put("workout_id", set.wExerciseId);
        // The stored finish time is the insertion moment, not any time carried by the Set, so sets
        // sort in the order they were added.
        cv.put("finishDateTime", System.currentTimeMillis());
        // A value is stored only if this exercise measures that quantity and the set has one;
        // otherwise the column is NULL, so a set with only reps on a weight-only exercise stores
        // no measures at all.
        if (isMeasureWeight && !set.isWeightEmpty()) {
            cv.put("weight", set.getWeight(1));
        } else {
            cv.putNull("weight");
        }
        if (isMeasureDistance && !set.isDistanceEmpty()) {
            cv.put("distance", set.getDistance(12));
        } else {
            cv.putNull("distance");
        }
        if (isMeasureTime && !set.isTimeEmpty()) {
            cv.put("time", set.getTime());
        } else {
            cv.putNull("time");
        }
        if (isMeasureReps && !set.isRepsEmpty()) {
            cv.put("reps", set.getReps());
        } else {
            cv.putNull("reps");
        }
        MyLib.putValueOrNull(cv,"hard_sense", set.effort);
        MyLib.putValueOrNull(cv,"comment", set.comment);
        if (set.isKoef1Empty())  cv.putNull("koef1"); else cv.put("koef1", set.getKoef1());
        if (set.isKoef2Empty()) cv.putNull("koef2"); else cv.put("koef2", set.getKoef2(1));

        // The generated row id is written back into the set so it can later be passed to
        // deleteSet.
        set._id = DbManager.getDb().insert("set_", null, cv);

        // Cached statistics of this exercise and, through resetStat, of its parents become stale
        // once a set is added.
        resetStat();

        WorkoutManager wm = WorkoutManager.get();
        // WorkoutManager is notified last, after the row and statistics are already updated.
        wm.onSetAddedOrRemoved(set);
    }

    public void deleteSet(Set set) {
        // Deletion is by the set's row id, so the Set must carry the id assigned by addSet or read
        // from the database.
        String sql = "DELETE FROM set_ WHERE _id=" + set._id + ";";
        DbManager.getDb().execSQL(sql);
        resetStat();

        WorkoutManager wm = WorkoutManager.get();
        wm.onSetAddedOrRemoved(set);
    }

    public void setEquipCfg(long equipCfgId) {
        this.equipCfgId = equipCfgId;

        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv,"equip_cfg_id", equipCfgId);
        DbManager.getDb().update("workout", cv, "_id="+id, null);
    }

    public Set getLastSet() {
		Set result = null;
		if (!hasChild) {
			// Single exercise: the newest set by finishDateTime, or null if there is none.
			String sql = "SELECT * FROM set_ WHERE workout_id = " + id + " ORDER BY finishDateTime DESC LIMIT 1;";
			Cursor cursor = DbManager.getDb().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				result = new Set(cursor);
			}
			cursor.close();
		} else {
			// Superset: each child is asked in turn, recursively for nested children, and the
			// latest set wins; on equal times the earlier child's set is kept because the
			// comparison is strict.
			for (WExercise child_wexercise : getChildWExercises()) {
				Set ls = child_wexercise.getLastSet();
				if (ls == null)
					continue;
				if (result == null) {
					result = ls;
				} else if (ls.finishDateTime > result.finishDateTime) {
					result = ls;
				}
			}
		}
		// Side effect that feeds getFingerprint.
		mKnownLastSetTime = (result != null) ? result.finishDateTime : -1;
		return result;
    }

    /**
     * Returns the planned (or previous) set at the position of the next set to do, otherwise
     * the last done set, or null if there are none.
     */
    public Set getProbablyNextSet() {
        List<Set> doneSets = getSets();
        List<Set> plannedSets = new ArrayList<>();

        WExercise prevWExercise;
        WExercise planWExercise = this.getPlannedWExercise();
        if (planWExercise != null)
            plannedSets = planWExercise.getSets();

        // History is used only when the planned exercise is missing or has no sets; which earlier
        // exercise counts as previous depends on the four check preferences, all false by default.
        if (plannedSets.size() == 0) {
            prevWExercise = getPreviousWExercise(PrefManager.get().getBoolean("isCheckProgramDay", false),
                    PrefManager.get().getBoolean("isCheckMeasures",false),
                    PrefManager.get().getBoolean("isCheckStrategy",false),
                    PrefManager.get().getBoolean("isCheckVisualLabel",false));
            if (prevWExercise != null)
                plannedSets = prevWExercise.getSets();
        }

        // Example: 2 done and 4 planned returns planned index 2, the third set; 4 done and 3
        // planned returns the 4th done set; nothing done and nothing planned returns null.
        if (doneSets.size() < plannedSets.size())
            return plannedSets.get(doneSets.size());
        else if (doneSets.size() > 0)
            return doneSets.get(doneSets.size() - 1);
        return null;
    }

    /**
     * @return a list of this wexercise's done sets, followed by the remaining sets of the
     * specified landmark wexercise if it was passed.
     */
    public List<Set> getSetsForWear(WExercise landmark) {
        // Example: 2 done sets and a landmark with 5 sets give the 2 done sets followed by
        // landmark sets 3 to 5; with a landmark of 2 or fewer sets only the done sets are
        // returned.
        List<Set> doneSets = getSets();
        if (landmark != null) {
            List<Set> plannedSets = landmark.getSets();
            if (plannedSets.size() > doneSets.size()) {
                for (int i = doneSets.size(); i < plannedSets.size(); i++)
                    doneSets.add(plannedSets.get(i));
            }
        }
        return doneSets;
    }

    /**
     * Returns the planned wexercise if it has sets, otherwise the previous one.
     */
    public WExercise getLandmarkWExerciseForWear() {
        WExercise planWExercise = this.getPlannedWExercise();
        // A planned exercise without sets gives no guidance, so the method falls back to history
        // using the same four preferences as getProbablyNextSet.
        if (planWExercise != null && planWExercise.getSets().size() > 0)
            return planWExercise;
        return getPreviousWExercise(
                PrefManager.get().getBoolean("isCheckProgramDay", false),
                PrefManager.get().getBoolean("isCheckMeasures",false),
                PrefManager.get().getBoolean("isCheckStrategy",false),
                PrefManager.get().getBoolean("isCheckVisualLabel",false));
    }

    public void calcAndSaveStatistic() {
        // All values start at 0 rather than -1, so they count as calculated even when there are no
        // sets.
        mEffortAuto = 0;
        mTonnage = 0;
        mDistance = 0;
        mTime = 0;
        mExercisesAmount = 0;
        mSetsAmount = 0;
        mRepsAmount = 0;
        mAvgRestTime = 0;

        if (!hasChild) {
            List<Set> sets = getSets();

			long firstSetTime = 0;
			long lastSetTime = 0;
			int hardSumm = 0;
			int hardCount = 0;
			for (int i = 0; i < sets.size(); i++) {
				Set set = sets.get(i);

				// The time span comes from the first and last sets in the list, including sets
				// with no measured value, while only sets that carry a measured value count toward
				// mSetsAmount.
				if (i == 0) firstSetTime = set.finishDateTime;
				if (i == sets.size()-1) lastSetTime = set.finishDateTime;

				if ( (isMeasureWeight && !set.isWeightEmpty())
						|| (isMeasureDistance && !set.isDistanceEmpty())
						|| (isMeasureTime && !set.isTimeEmpty())
						|| (isMeasureReps && !set.isRepsEmpty()) ) {
					// A single exercise counts as one exercise once it has any set with a measured
					// value.
					mExercisesAmount = 1;
					mSetsAmount++;
				}
				float setReps = 0;
				// A set without reps but with a weight, distance or time counts as one repetition,
				// so a set holding only a time adds 1 rep.
				if (isMeasureReps && !set.isRepsEmpty()) // если в подходе указаны повторения, то суммируем их
					setReps = set.getReps();
				else if ( (isMeasureWeight && !set.isWeightEmpty())
						|| (isMeasureDistance && !set.isDistanceEmpty())
						|| (isMeasureTime && !set.isTimeEmpty()) )
					setReps = 1;
				// The float is narrowed to int by the compound assignment.
				mRepsAmount += setReps;

				if (isMeasureWeight && !set.isWeightEmpty()) {
					mTonnage = mTonnage + set.getTonnage(1);
				}
				if (isMeasureDistance && !set.isDistanceEmpty()) {
					mDistance += set.getTotalDistance(12);
				}
				if (isMeasureTime && !set.isTimeEmpty()) {
					mTime += set.getTime();
				}

				// Only efforts above 1 enter the average, so unknown (0) and warm-up (1) sets are
				// left out; efforts 3 and 4 give 3.5.
				if (set.effort > 1) {
					hardSumm += set.effort;
					hardCount++;
				}
			}
            if (mSetsAmount > 1) {
				// Rest is averaged over the gaps between sets: sets finished at 0, 120000 and
				// 300000 ms give (300000-0)/2 = 150000 ms. With 0 or 1 counted sets it stays 0.
				mAvgRestTime = (lastSetTime - firstSetTime) / (mSetsAmount-1);
            }
			if (hardCount > 0) {
				mEffortAuto = (float) hardSumm / hardCount;
			}
        } else { // считаем статистику на основе статистики детей
            float hardSumm = 0;
            int hardCount = 0;
            for (WExercise childWExercise : getChildWExercises()) {
                // Each child recalculates and saves its own statistics first, so the getters below
                // read fresh values instead of triggering another calculation.
                childWExercise.calcAndSaveStatistic();

                float hs = childWExercise.getSavedStat_effortAuto();
                // Child averages at or below 1 are excluded, mirroring the per-set rule for single
                // exercises.
                if (hs > 1) {
                    hardSumm += hs;
                    hardCount++;
                }
                // Sums are kept in unit codes 1 and 12, the same units single exercises store. The
                // superset's average rest time is not aggregated and remains 0.
                mTonnage += childWExercise.getSavedStat_tonnage(1);
                mDistance += childWExercise.getSavedStat_distance(12);
                mTime += childWExercise.getSavedStat_timeInMin();
                mExercisesAmount += childWExercise.getSavedStat_exercisesAmount();
                mSetsAmount += childWExercise.getSavedStat_setsAmount();
                mRepsAmount += childWExercise.getSavedStat_repsAmount();
            }
            if (hardCount > 0) {
                mEffortAuto = hardSumm / hardCount;
            }
        }
        // The fresh values are written back to this exercise's row.
        saveStatistic();
    }

    private void saveStatistic() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "hard_sense_auto", mEffortAuto);
        MyLib.putValueOrNull(cv, "tonnage", mTonnage);
        MyLib.putValueOrNull(cv, "distance", mDistance);
        MyLib.putValueOrNull(cv, "time", mTime);
        MyLib.putValueOrNull(cv, "avgRestTime", mAvgRestTime);
        MyLib.putValueOrNull(cv, "exercisesAmount", mExercisesAmount);
        MyLib.putValueOrNull(cv, "setsAmount", mSetsAmount);
        MyLib.putValueOrNull(cv, "repsAmount", mRepsAmount);

        // All eight statistic columns of this exercise's row are overwritten together.
        DbManager.getDb().update("workout", cv, "_id="+id, null);
    }

    /**
     * clears all calculated statistics and saves it.
     */
    public void resetStat() {
        mEffortAuto = -1;
        mTime = -1;
        mTonnage = -1;
        mDistance = -1;
        mExercisesAmount = -1;
        mSetsAmount = -1;
        mRepsAmount = -1;
        mAvgRestTime = -1;
        // The reset is written to the row too, so stored statistics don't outlive the change.
        saveStatistic();

        // A parent superset's totals include this exercise's, so it is reset too; the parent is
        // loaded fresh by id, and its own resetStat continues up the chain until an exercise with
        // no parent.
        WExercise parent = getParentWExercise();
        if (parent != null) parent.resetStat();
    }

	// activity is necessary to show effort as an icon. if it's null, percents will be shown
    public SpannableString getStatLine(My2Activity a, int weightUnit, int distanceUnit) {
        // Parts come in a fixed order: tonnage, distance, duration, counts and average rest, each
        // only when positive except the counts, which are always shown (exercises/sets/reps for
        // supersets, sets/reps otherwise). weightUnit and distanceUnit only decide metric versus
        // non-metric, which picks unit code 2 or 3 for tonnage and 13 or 15 for distance. Duration
        // in minutes becomes whole seconds, so 2.5 min gives 150 s.
        List<String> items = new ArrayList<>();

        // tonnage
        if (getSavedStat_tonnage(0) > 0)
            items.add(getSavedStat_tonnage_unit(UnitHelper.isMetricUnit(weightUnit)
                    ? 2 : 3));
        // distance
        if (getSavedStat_distance(0) > 0)
            items.add(getSavedStat_distance_unit(UnitHelper.isMetricUnit(distanceUnit)
                    ? 13 : 15));
        // duration
        if (getSavedStat_timeInMin() > 0)
            items.add(DateUtils.getSmartFormattedTime((long) (getSavedStat_timeInMin()*60))); // min:sec or hours:min:sec , полученное в результате m*60s
        // man/sets/reps
        if (hasChild) items.add(String.format("%d / %d / %d", getSavedStat_exercisesAmount(), getSavedStat_setsAmount(), getSavedStat_repsAmount()));
        else items.add(String.format("%d / %d", getSavedStat_setsAmount(), getSavedStat_repsAmount()));
        // avg rest time
        if (getSavedStat_avgRestTimeInMillis() > 0)
            items.add(DateUtils.getSmartFormattedTime(getSavedStat_avgRestTimeInSeconds()));
        // auto sense
        String result = TextUtils.join("; ", items);
        // Effort is appended last and outside the joined list, because with an activity it is a
        // span rather than plain text.
        int hs = getSavedStat_hardSenseAuto_from0to100();
        if (hs > 0) {
            // The separator is added only when earlier parts exist, so an effort-only line has no
            // leading "; ".
            if (!result.equals("")) result += "; ";
            // With an activity the effort is rendered by MySwitcher with the percentage as its
            // text; without one, as from getPlainInfo, the plain "50%" form is appended.
            if (a != null)
                return new SpannableString(TextUtils.concat(result, MySwitcher.getSpannableEffort(a, getSavedStat_effortAuto(), hs + "%")));
            else result += hs + "%";
        }
        return new SpannableString(result);
    }

    /**
     * Returns strategy consisting from working 1RM, rule and rest time
     */
    public String getComplexStrategy() {
        List<String> strategy = new ArrayList<>();
        if (!hasChild) {
            // 1RM and rule only describe single exercises, so a superset contributes neither.
            if (oneRepMax != -1) strategy.add(getOneRepMaxSmart());
            if (rule != null) strategy.add(rule);
        }
        // Rest times are shown only for a root exercise and only if at least one is set; each
        // missing one is replaced by the exercise_restNo_msg string in its slot of the
        // warm-up/working/after-exercise triple.
        if (isRoot() && (restAfterWarming != -1 || restAfterWorking != -1 || restAfterExercise != -1)) {
            strategy.add(String.format("%1$s/%2$s/%3$s",
                    restAfterWarming == -1 ? mApp.getString(R.string.exercise_restNo_msg) : DateUtils.getSmartFormattedTime((long) restAfterWarming),
                    restAfterWorking == -1 ? mApp.getString(R.string.exercise_restNo_msg) : DateUtils.getSmartFormattedTime((long) restAfterWorking),
                    restAfterExercise == -1 ? mApp.getString(R.string.exercise_restNo_msg) : DateUtils.getSmartFormattedTime((long) restAfterExercise)));
        }
        return TextUtils.join(" • ", strategy);
    }

    public WExercise getPlannedWExercise() {
        // A plannedFrom of -1 on the owner workout means it was not created from a plan.
        if (getOwner().plannedFrom == -1) return null;

        Workout plannedWorkout = null;
        try {
            plannedWorkout = new Workout(getOwner().plannedFrom);
        } catch (NoEntityException e) {
            // A plan id pointing at a missing workout is logged and treated as no plan.
            Timber.e(e);
            return null;
        }
        // The planned workout may contain this exercise several times, so the matching occurrence
        // is chosen by getMostRelevantWExerciseInWorkout.
        return getMostRelevantWExerciseInWorkout(plannedWorkout);
    }

    /**
     * Finds the latest previous finished wexercise in past of this workout which has the held
     * thExercId and, optionally, day_id and some other params
     */
    public WExercise getPreviousWExercise(boolean isCheckProgramDay, boolean isCheckMeasures, boolean isCheckStrategy, boolean isCheckVisualLabel) {
        WExercise result = null;
        List<String> conditions = new ArrayList<>();
        // All conditions are joined with AND; the base ones require the same handbook exercise and
        // a finish time strictly before the owner workout's start.
        conditions.add("th_exercise_id = " + thExerciseId);
        conditions.add("finishDateTime > 0"); // еще можно проверять сеты, но вроде эти условия достаточны
        conditions.add("finishDateTime < " + getOwner().startDateTime);
        if (isCheckMeasures) { // в старом упражнении должны быть все измерения текущего
            // The earlier row must measure at least what this one measures; it may measure more.
            if (isMeasureWeight) conditions.add("isMeasureWeight=1");
            if (isMeasureDistance) conditions.add("isMeasureDistance=1");
            if (isMeasureTime) conditions.add("isMeasureTime=1");
            if (isMeasureReps) conditions.add("isMeasureReps=1");
        }
        if (isCheckProgramDay && getOwner().day_id != -1) {
            // Restricts to rows whose training_id belongs to a training of the same program day.
            conditions.add("training_id IN (SELECT _id FROM training WHERE day_id = " + getOwner().day_id + ")");
        }
        if (isCheckStrategy && rule != null) {
            // The rule text is quoted by sqlEscapeString before it is placed in the condition.
            conditions.add("rule=" + DatabaseUtils.sqlEscapeString(rule)); // sqlEscapeString обрабатывает return в строке тоже
        }
        if (isCheckVisualLabel && color != -1) {
            conditions.add("color=" + color);
        }
        // Only the newest matching row is fetched.
        Cursor c = DbManager.getDb().query("workout", null, MyLib.getSqlConditionsAnd(conditions), null, null, null, "finishDateTime DESC", "1");
        if (c.moveToFirst()) {
            WExercise possResult = new WExercise(c);
            // The matched row only identifies a past workout; the result is picked again inside
            // that workout, so it can be a different occurrence of the same exercise than the
            // matched row, or null.
            result = getMostRelevantWExerciseInWorkout(possResult.getOwner());
        }
        c.close();
        return result;
    }

    private WExercise getMostRelevantWExerciseInWorkout(Workout workout) {
        WExercise result = null;
        // Candidates are the workout's straight occurrences of the same handbook exercise; with
        // none the result is null.
        List<WExercise> anotherWexercises = workout.getStraightWExercises(this.thExerciseId);
        if (anotherWexercises.size() == 1) {
            result = anotherWexercises.get(0);
        } else if (anotherWexercises.size() > 1) {
            // 1st step: collect wexercises which are finished (for past workouts) and have the same rule
            List<WExercise> previousFilteredWExercises = new ArrayList<>();
            for (WExercise we : anotherWexercises) {
                // In a past workout only finished occurrences qualify; in any workout the rule
                // must equal this exercise's rule, two nulls counting as equal.
                if (workout.getState() == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST && we.getState() != WExerciseState.WEXERCISE_FINISHED)
                    continue;
                if (!TextUtils.equals(we.rule, this.rule))
                    continue;
                previousFilteredWExercises.add(we);
            }
            // 2nd step: take the only filtered wexercise
            if (previousFilteredWExercises.size() == 1) {
                result = previousFilteredWExercises.get(0);
            } else {
                // otherwise choose a wexercise at the same inner position like the current wexercise is
                this.calcInnerPosition();
                // With zero or several filtered candidates the choice goes back to all candidates
                // and matches by position: if this is the second occurrence in its workout, the
                // candidate whose innerPosition equals 2 is taken; if none matches the result is
                // null.
                for (WExercise we : anotherWexercises) {
                    if (we.innerPosition == this.innerPosition) {
                        result = we;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Вычисляет innerPosition: порядковый номер этого упражнения среди таких же упражнений тренировки
     */
    public void calcInnerPosition() {
        // Counts matching exercises up to and including this one, so the first occurrence gets 1;
        // exercises A, B, A(this) give 2. If this exercise is not among the owner's straight
        // exercises, the count covers all matches.
        innerPosition = 0;
        for (WExercise we : getOwner().getStraightExercises()) {
            if (we.thExerciseId == thExerciseId)
                innerPosition++;
            if (we.id == id) break;
        }
    }

    /**
     * @return list of records that broken for this wexercise
     */
    public List<RecordNew> getNewRecords() {
        // All-time records are cached in mGlobalRecords, while the per-exercise set is recomputed
        // on each call.
        RecordsSet rs = getGlobalRecords();
        List<RecordNew> result = new ArrayList<>();
        RecordsSet rsForWExercise = new RecordsSet(getThExercise()); // records for this wexercise only
        rsForWExercise.findRecordsForWExercise(this);
        // A record counts as new only when strictly greater; each entry pairs the new value with
        // the previous all-time one.
        if (rsForWExercise.maxWeight.value > rs.maxWeight.value)
            result.add(new RecordNew(rsForWExercise.maxWeight, rs.maxWeight));
        if (rsForWExercise.max1RM.value > rs.max1RM.value)
            result.add(new RecordNew(rsForWExercise.max1RM, rs.max1RM));
        if (rsForWExercise.maxTonnageAllSets.value > rs.maxTonnageAllSets.value)
            result.add(new RecordNew(rsForWExercise.maxTonnageAllSets, rs.maxTonnageAllSets));
        if (rsForWExercise.maxTonnage1Set.value > rs.maxTonnage1Set.value)
            result.add(new RecordNew(rsForWExercise.maxTonnage1Set, rs.maxTonnage1Set));
        if (rsForWExercise.maxReps1Set.value > rs.maxReps1Set.value)
            result.add(new RecordNew(rsForWExercise.maxReps1Set, rs.maxReps1Set));
        if (rsForWExercise.maxRepsAllSets.value > rs.maxRepsAllSets.value)
            result.add(new RecordNew(rsForWExercise.maxRepsAllSets, rs.maxRepsAllSets));
        if (rsForWExercise.maxDistance1Set.value > rs.maxDistance1Set.value)
            result.add(new RecordNew(rsForWExercise.maxDistance1Set, rs.maxDistance1Set));
        if (rsForWExercise.maxDistanceAllSets.value > rs.maxDistanceAllSets.value)
            result.add(new RecordNew(rsForWExercise.maxDistanceAllSets, rs.maxDistanceAllSets));
        if (rsForWExercise.maxTime1Set.value > rs.maxTime1Set.value)
            result.add(new RecordNew(rsForWExercise.maxTime1Set, rs.maxTime1Set));
        if (rsForWExercise.maxTimeAllSets.value > rs.maxTimeAllSets.value)
            result.add(new RecordNew(rsForWExercise.maxTimeAllSets, rs.maxTimeAllSets));
        return result;
    }

    /**
     * @return record set for this exercise. If not filled yet, it will be filled with records for all time
     */
    public RecordsSet getGlobalRecords() {
        // Filled on first use and kept for the object's lifetime.
        if (mGlobalRecords==null) {
            mGlobalRecords = new RecordsSet(getThExercise());
            mGlobalRecords.findRecordsForAllTime();
        }
        return mGlobalRecords;
    }

    /**
     * Returns child wexercises, that was included into current wexercise.
     * @return not null
     */
    public List<WExercise> getChildWExercises() {
        // An empty list, not null, is returned for an exercise without children.
        if (mChildWExercises == null) {
            mChildWExercises = new ArrayList<>();
            // Children are read in order_num order, which is the order findSupersetParams,
            // equalizeSets and setFinished walk them in.
            String sql = "SELECT * FROM workout WHERE parent_id = " + id + " ORDER BY order_num;";
            Cursor cursor = DbManager.getDb().rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WExercise childWExercise = new WExercise(cursor);
                mChildWExercises.add(childWExercise);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mChildWExercises;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject result = new JSONObject();

        if (!hasChild) {
            JSONObject jsonThExercise = new JSONObject();
            // Handbook exercises added by the user are exported by custom name, built-in ones by
            // id.
            if (getThExercise().isAddedByUser) {
                jsonThExercise.put("name", getThExercise().getCustomName());
            } else {
                jsonThExercise.put("id", thExerciseId);
            }
            result.put("thExercise", jsonThExercise);

            // 4 bool fields
            if (isMeasureWeight) result.put("isMeasureWeight", true);
            // Measure flags are written only when true; an absent key stands for false.
            if (isMeasureDistance) result.put("isMeasureDistance", true);
            if (isMeasureTime) result.put("isMeasureTime", true);
            if (isMeasureReps) result.put("isMeasureReps", true);

            JSONArray jsonSets = new JSONArray();
            for (Set set : getSets()) {
                jsonSets.put(set.getJson());
            }
            result.put("sets", jsonSets);
        } else { // это суперсет
            JSONArray jsonChildWExercises = new JSONArray();
            // Superset children are exported through the base class's getChildExercises and their
            // own getJson.
            for (Exercise exercise : getChildExercises()) {
                jsonChildWExercises.put(exercise.getJson());
            }
            result.put("childExercises", jsonChildWExercises);
        }

        // Optional fields are omitted when they hold their -1 or null "unset" markers.
        if (restAfterWorking != -1)
            result.put("restTime", restAfterWorking);
        if (restAfterWarming != -1)
            result.put("restTimeAfterWarming", restAfterWarming);
        if (restAfterExercise != -1)
            result.put("restTimeAfterExercise", restAfterExercise);
        if (rule != null)
            result.put("rule", rule);
        if (comment != null)
            result.put("comment", comment);
        if (color != - 1)
            result.put("color", color);

        return result;
    }

    @Override
    public StringBuilder getPlainInfo(String leftOffset, String leftOffsetChild) {
        StringBuilder sb = new StringBuilder();
        // Supersets use a generic title in place of a handbook name.
        String thExName = (!hasChild) ? getThExercise().getBestName() : mApp.getString(R.string.exercise_superset_title);
        // leftOffsetChild is placed before ". ", so passing "  " and "2" gives a header starting "
        // 2. " followed by the name.
        sb.append(leftOffset).append(leftOffsetChild).append(". ").append(thExName).append("\n");
        if (!hasChild && rule != null) {
            sb.append(leftOffset).append(rule.replace("\n", " ")).append("\n");
        }
        if (isRoot()) {
            // Only root exercises print rest durations, which include those of nested supersets.
            String rests = getAllRestDurations(); // with supersets inside
            if (rests != null) sb.append(leftOffset).append(rests).append("\n");
        }
        if (comment != null) {
            sb.append(leftOffset).append(comment.replace("\n", " ")).append("\n");
        }
        // The statistics line gets no activity, so effort appears as a percentage; the locale
        // picks unit codes 1 or 3 and 13 or 15.
        sb.append(getStatLine(null, LocaleManager.getInstance().isMetricSystem() ? 1 : 3,
                LocaleManager.getInstance().isMetricSystem() ? 13 : 15)).append("\n");
        return sb;
    }

    /**
     * Rereads saved statistics from the database
     */
    public void requeryStat() {
        // Only the statistic fields are refreshed; the row is expected to exist.
        String sql = "SELECT * FROM workout WHERE _id = " + id + ";";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        setStatFields(cursor);
        cursor.close();
    }

    /**
     * Copies the eight statistic columns into the cached fields; used by both init and
     * requeryStat.
     */
    private void setStatFields(Cursor cursor) {
        mTonnage = MyLib.getFloatSafe(cursor,"tonnage");
        mDistance = MyLib.getFloatSafe(cursor,"distance");
        mTime = MyLib.getFloatSafe(cursor,"time");
        mExercisesAmount = MyLib.getIntSafe(cursor,"exercisesAmount");
        mSetsAmount = MyLib.getIntSafe(cursor,"setsAmount");
        mRepsAmount = MyLib.getIntSafe(cursor,"repsAmount");
        mAvgRestTime = MyLib.getLongSafe(cursor,"avgRestTime");
        mEffortAuto = MyLib.getFloatSafe(cursor,"hard_sense_auto");
    }

    /**
     * Находит minSetsAmount, maxSetsAmount, isLastLoopWarming
     * Для суперсета
     */
    public void findSupersetParams() {
        // These defaults hold for a superset without children: 0 sets and a warm-up last loop.
        minSetsAmount = 0;
        maxSetsAmount = 0;
        isLastLoopWarming = true;
        int i = 0;
        for (WExercise child_wexercise: this.getChildWExercises()) {
            List<Set> sets = child_wexercise.getSets();
            // The flag turns false once any child's last set has an effort other than 1; children
            // with no sets leave it unchanged.
            if (isLastLoopWarming) {
                if (sets.size() > 0) {
                    Set lastSet = sets.get(sets.size() - 1);
                    if (lastSet.effort != 1) isLastLoopWarming = false;
                }
            }
            int wexs = sets.size();
            // Example: children with 3, 5 and 2 sets give min 2 and max 5; the first child seeds
            // both values.
            if (i == 0) {
                minSetsAmount = wexs;
                maxSetsAmount = wexs;
            } else {
                if (wexs < minSetsAmount)
                    minSetsAmount = wexs;
                else if (wexs > maxSetsAmount)
                    maxSetsAmount = wexs;
            }
            i++;
        }
    }

    /**
     * Заполняет недостающие подходы пустыми подходами. Для суперсета
     */
    public void equalizeSets(int totalSets) {
        for (WExercise child_wexercise: this.getChildWExercises()) {
            // Example: totalSets 4 and a child with 2 sets adds 2 empty sets; a child that already
            // has 5 gets none, since the loop bound is negative.
            int doneSets = child_wexercise.getSets().size();
            for (int j = 0; j < totalSets - doneSets; j++) {
                // Each addSet inserts a row with the current time, resets statistics up the parent
                // chain and notifies WorkoutManager.
                child_wexercise.addSet(new Set());
            }
        }
    }

    // возврат от ребенка к родителю
    public WExercise getParentWExercise() {
        // A fresh object is read from the database on each call; a missing parent row is logged
        // and gives null.
        if (parentId != -1) {
            try {
                return new WExercise(parentId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return null;
    }

	@Override
	public String getFingerprint() {
		// The string changes whenever the finish time, the comment, any cached statistic or the
		// last known set time changes, so a statistic reset to -1 also changes it.
		return super.getFingerprint() + finishDateTime + mKnownLastSetTime + comment + mEffortAuto + mTime + mTonnage + mDistance + mExercisesAmount + mSetsAmount + mRepsAmount + mAvgRestTime;
	}
    
}
