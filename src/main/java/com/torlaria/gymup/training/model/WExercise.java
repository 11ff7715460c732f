package com.torlaria.gymup.training.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.SpannableString;
import android.text.TextUtils;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.LocaleManager;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.common.ui.base.view.MySwitcher;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.Exercise;
import com.torlaria.gymup.exercise.model.ThExercise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static com.torlaria.gymup.training.model.WExercise.WExerciseState.*;
import static com.torlaria.gymup.training.model.Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST;
import static com.torlaria.gymup.training.model.Workout.WorkoutState.WORKOUT_IN_PROCESS;
import static com.torlaria.gymup.training.model.Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE;
import static com.torlaria.gymup.training.model.Workout.WorkoutState.WORKOUT_PLANNED_AND_USED;
import static com.torlaria.gymup.training.model.Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED;

/**
 * This class provide object for working exercise.
 */
public class WExercise extends Exercise {
    public static final long MAX_REAL_REST_TIME_IN_MILLISECONDS = 30 * 60 * 1000; // 30 min

    public long equipCfgId = -1; // -1 if not set
    public long finishDateTime = -1; // db field
    public String comment = null; // db field

    private float mEffortAuto = -1; // db field (0, if no sets)
    private float mTime = -1; // db field (0, if no sets). In minutes
    private float mTonnage = -1; // db field (0, if no sets)
    private float mDistance = -1; // db field (0, if no sets)
    private int mExercisesAmount = -1; // db field (0, if no sets)
    private int mSetsAmount = -1; // db field (0, if no sets)
    private int mRepsAmount = -1; // db field (0, if no sets)
    private long mAvgRestTime = -1; // db field (in milliseconds)
    public long startDateTime = -1;
    public int innerPosition = -1; // position among similar exercises of the workout
    private long mKnownLastSetTime = -1; // used by fingerprint

    private RecordsSet mGlobalRecords = null;
    private List<WExercise> mChildWExercises = null;

    public WExercise() {
        super(2);
    }

    public WExercise(long wExerciseId) throws NoEntityException {
        super(2);

        // The cursor is closed on both paths, including before the exception is thrown.
        String query = "SELECT * FROM workout WHERE _id = " + wExerciseId + ";";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        if (c.moveToFirst()) {
            init(c);
        } else {
            c.close();
            throw new NoEntityException();
        }
        c.close();
    }

    public WExercise(Cursor c) {
        super(2);
        init(c);
    }

    public void init(Cursor c) {
        super.init(c, 2);
        finishDateTime = MyLib.getLongSafe(c, "finishDateTime");
        equipCfgId = MyLib.getIntSafe(c, "equip_cfg_id");
        comment = MyLib.getStringSafe(c, "comment");
        setStatFields(c);

        // The database stores 0 for an unfinished exercise (see setUnfinished), and it is mapped
        // to -1 here so both forms mean "not finished". getState only tests finishDateTime > 0, so
        // either value counts as unfinished.
        if (finishDateTime == 0) finishDateTime = -1;
    }

    public WExerciseState getState() {
        if (ownerId == -1) return WEXERCISE_NOT_ATTACHED_TO_WORKOUT;

        // The order of these checks matters. A planned-and-used workout overrides everything, and
        // a finish time overrides any set-based state.
        Workout.WorkoutState wState = getOwner().getState();
        if (wState == WORKOUT_PLANNED_AND_USED) {
            return WEXERCISE_PLANNED_AND_USED;
        }

        if (finishDateTime > 0) {
            return WEXERCISE_FINISHED;
        }

        Set lastWSet = getLastSet();
        if (wState == WORKOUT_PLANNED_NOT_USED) {
            return (lastWSet == null)
                    ? WEXERCISE_PLANNED : WEXERCISE_PLANNED_WITH_SETS;
        }

        if (lastWSet != null) {
            if (wState == WORKOUT_IN_PROCESS || wState == WORKOUT_IN_PROCESS_OVERDUE) {
                long diff = System.currentTimeMillis() - lastWSet.finishDateTime;
                // This compares the time since the last set with 30 minutes (1,800,000 ms). A set
                // finished 10 minutes ago gives IN_PROCESS; one finished 40 minutes ago gives
                // IN_PROCESS_OVERDUE.
                return (diff < MAX_REAL_REST_TIME_IN_MILLISECONDS)
                        ? WEXERCISE_IN_PROCESS : WEXERCISE_IN_PROCESS_OVERDUE;
            } else if (wState == WORKOUT_FINISHED_IN_PAST) {
                return WEXERCISE_IN_PROCESS_OVERDUE;
            }
        }
        // This is reached when there are no sets in an unfinished, non-planned workout, or when
        // the workout is in a state not handled above.
        return WEXERCISE_OTHER;
    }

    /**
     * Probably such behavior causes problems. Maybe it is better, at first, choose some individual
     * parameters (like using program day) and then if no results, choose this exercise.
     */
    public boolean isAnyPlannedState(){
        WExerciseState state = getState();
        // This is true for any of the three planned states, with or without sets.
        return state == WEXERCISE_PLANNED || state == WEXERCISE_PLANNED_AND_USED || state == WEXERCISE_PLANNED_WITH_SETS;
    }

    public Workout getOwner() { return getWorkout(); }

    public float getSavedStat_tonnage(int weightUnitCode){
        // -1 means "not calculated yet". resetStat writes -1 to the row, so the first read after a
        // change triggers a full recalculation and save. After calcAndSaveStatistic, every field
        // is 0 or more, so it is not repeated.
        if (mTonnage == -1) { calcAndSaveStatistic(); }
        // Codes 1 and 12 here are the same codes addSet and calcAndSaveStatistic use for weight
        // and distance, so the saved totals stay in the stored unit and are only converted on the
        // way out.
        return UnitHelper.convert(mTonnage, 1, weightUnitCode);
    }

    public float getSavedStat_distance(int distanceUnitCode){
        if (mDistance == -1) { calcAndSaveStatistic(); }
        return UnitHelper.convert(mDistance, 12, distanceUnitCode);
    }

    /**
     * Get tonnage with unit
     * @param weightUnitCode unit code of the result
     * @return String like "1000 кг"
     */
    public String getSavedStat_tonnage_unit(int weightUnitCode){
        return UnitHelper.getValUnit(
                mApp, getSavedStat_tonnage(weightUnitCode), weightUnitCode);
    }

    /**
     * Get distance with unit
     * @param distanceUnitCode unit code of the result
     * @return String like "1 mile"
     */
    public String getSavedStat_distance_unit(int distanceUnitCode){
        return UnitHelper.getValUnit(
                mApp, getSavedStat_distance(distanceUnitCode), distanceUnitCode);
    }

    public float getSavedStat_timeInMin(){
        if (mTime == -1) { calcAndSaveStatistic(); }
        return mTime;
    }

    public long getSavedStat_avgRestTimeInMillis(){
        if (mAvgRestTime == -1) { calcAndSaveStatistic(); }
        return mAvgRestTime;
    }

    public long getSavedStat_avgRestTimeInSeconds(){
        return getSavedStat_avgRestTimeInMillis() / 1000;
    }

    /**
     * @return The average hard sense of all the sets in range [0..5] or -1
     */
    public float getSavedStat_effortAuto(){
        if (mEffortAuto == -1) { calcAndSaveStatistic(); }
        return mEffortAuto;
    }

    public long getSavedStat_exercisesAmount(){
        if (mExercisesAmount == -1) { calcAndSaveStatistic(); }
        return mExercisesAmount;
    }

    public long getSavedStat_setsAmount(){
        if (mSetsAmount == -1) { calcAndSaveStatistic(); }
        return mSetsAmount;
    }

    public long getSavedStat_repsAmount(){
        if (mRepsAmount == -1) { calcAndSaveStatistic(); }
        return mRepsAmount;
    }

    /**
     * @return The average hard sense of all the sets, from 0 to 100%
     */
    public int getSavedStat_hardSenseAuto_from0to100(){
        float effort = getSavedStat_effortAuto();
        int result;
        if (effort <= 0) { // 0 or -1
            result = 0;
        } else {
            // This maps the 1..5 effort scale onto 0..100. For example, effort 3 gives (3 - 1) / 4
            // * 100 = 50, effort 5 gives 100, and effort 1 gives 0.
            result = Math.round((effort - 1) / (5 - 1) * 100);
        }
        return result;
    }

    public ArrayList<Set> getSets(){
        ArrayList<Set> setList = new ArrayList<>();
        // A constant frequency column of 0 is added alongside the set columns. The rows are
        // ordered by finish time, so the first row is the earliest set.
        String query = "SELECT *, 0 as frequency FROM set_ WHERE workout_id = " + id
                + " ORDER BY finishDateTime;";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            Set set = new Set(c);
            set.setOwner(this);
            setList.add(set);
            c.moveToNext();
        }
        c.close();
        return setList;
    }

    /**
     * Do all operations needed when user clicked on Finish button.
     * @param finishDT time of finishing
     */
    public void setFinished(long finishDT){
        finishDateTime = finishDT;
        DbManager.getDb().execSQL("UPDATE workout SET finishDateTime=" + finishDateTime + " WHERE _id=" + id);

        // A superset passes the finish time down to each child. Only plain exercises update the
        // last usage time of their ThExercise.
        if (hasChild) {
            for (Iterator<WExercise> it = getChildWExercises().iterator(); it.hasNext(); ) {
                WExercise wExerciseFromSS = it.next();
                wExerciseFromSS.setFinished(finishDT);
            }
        } else {
            // update last usage time in ThExercise
            ThExercise thExercise = getThExercise();
            if (thExercise != null) {
                thExercise.setLastUsageTime(finishDT);
            }
        }
        WorkoutManager.INSTANCE.registerWorkoutChanged(ownerId);
    }

    public void setComment(String comment){
        this.comment = comment;
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "comment", comment);
        DbManager.getDb().update("workout", cv, "_id=" + id, null);
    }

    /**
     * Set finishDateTime = 0. Save to db.
     */
    public void setUnfinished() {
        // Memory gets 0 here while init would turn the same database value into -1. Both are
        // unfinished for getState and are excluded by "finishDateTime > 0" in
        // getPreviousWExercise.
        finishDateTime = 0;
        DbManager.getDb().execSQL("UPDATE workout SET finishDateTime=" + finishDateTime + " WHERE _id=" + id);
        if (hasChild) {
            // All children of a superset are cleared in one statement by parent_id, whereas
            // setFinished walks the children one by one.
            DbManager.getDb().execSQL("UPDATE workout SET finishDateTime=" + finishDateTime + " WHERE parent_id=" + id);
        }
        WorkoutManager.INSTANCE.registerWorkoutChanged(ownerId);
    }

    /**
     * Add set to db. Attaches the set to this wExercise, uses the current time as its finish time
     * and stores its parameters (weight, reps, dist, time) according to the isMeasure flags,
     * together with effort, comment, koef1 and koef2.
     *
     * @param set to add
     */
    public void addSet(Set set){
        set.wExerciseId = id;

        ContentValues cv = new ContentValues();
        cv.put("workout_id", set.wExerciseId);
        // The finish time is always "now", so getSets (ordered by finishDateTime) returns sets in
        // the order they were added.
        cv.put("finishDateTime", System.currentTimeMillis());
        if (isMeasureWeight && !set.isWeightEmpty()) {
            // A value is stored only when the exercise measures it and the set has it; otherwise
            // the column is NULL. Weight and distance are stored with codes 1 and 12.
            cv.put("weight", set.getWeight(1));
        } else cv.putNull("weight");
        if (isMeasureDistance && !set.isDistanceEmpty()) {
            cv.put("distance", set.getDistance(12));
        } else cv.putNull("distance");
        if (isMeasureTime && !set.isTimeEmpty()) {
            cv.put("time", set.getTime());
        } else cv.putNull("time");
        if (isMeasureReps && !set.isRepsEmpty()) {
            cv.put("reps", set.getReps());
        } else cv.putNull("reps");

        MyLib.putValueOrNull(cv, "hard_sense", set.effort);
        MyLib.putValueOrNull(cv, "comment", set.comment);

        if (set.isKoef1Empty()) {
            cv.putNull("koef1");
        } else {
            cv.put("koef1", set.getKoef1());
        }
        if (set.isKoef2Empty()) {
            cv.putNull("koef2");
        } else {
            cv.put("koef2", set.getKoef2(1));
        }
        set._id = DbManager.getDb().insert("set_", null, cv);

        // The cached and saved totals no longer match the sets, so they are marked for
        // recalculation.
        resetStat();
        WorkoutManager.INSTANCE.registerWorkoutChanged(ownerId);
    }

    public void deleteSet(Set set) {
        DbManager.getDb()
                .execSQL("DELETE FROM set_ WHERE _id=" + set._id + ";");
        resetStat();
        // The change is registered for the workout of the set's own owner.
        WorkoutManager.INSTANCE.registerWorkoutChanged(set.getOwner().ownerId);
    }

    public void setEquipCfg(long equipCfgId){
        this.equipCfgId = equipCfgId;
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "equip_cfg_id", equipCfgId);
        DbManager.getDb().update("workout", cv, "_id=" + id, null);
        WorkoutManager.INSTANCE.registerWorkoutChanged(ownerId);
    }

    /**
     * Get last set (by finish datetime) or null. For SS collect last sets of its child exercises
     * and take max.
     */
    public Set getLastSet(){
        Set set = null;
        if (!hasChild) {
            String query = "SELECT * FROM set_ WHERE workout_id = " + id
                    + " ORDER BY finishDateTime DESC LIMIT 1;";
            Cursor cursor = DbManager.getDb().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                set = new Set(cursor);
            }
            cursor.close();
        } else {
            for (Iterator<WExercise> it = getChildWExercises().iterator(); it.hasNext(); ) {
                Set lastSetFromSubWEx = it.next().getLastSet();
                if (lastSetFromSubWEx != null) {
                    // The comparison is strict, so on equal finish times the set from the earlier
                    // child in order_num order is kept.
                    if (set == null || lastSetFromSubWEx.finishDateTime > set.finishDateTime) {
                        set = lastSetFromSubWEx;
                    }
                }
            }
        }

        // This is updated as a side effect of every call. getFingerprint includes it, so a new set
        // only changes the fingerprint once getLastSet has been called again (getState does this).
        mKnownLastSetTime = (set != null) ? set.finishDateTime : -1;
        return set;
    }

    /**
     * Return set from this workout. If not set yet, take it from plannedWExercise. If no planned,
     * take it from previousWExercise. Uses prefs (isCheckProgramDay, isCheckMeasures,
     * isCheckStrategy, isCheckVisualLabel).
     * @return next planned Set or null
     */
    public Set getProbablyNextSet() {
        List<Set> actualSets = getSets();
        List<Set> probableSets = new ArrayList<>();

        WExercise plannedWEx = getPlannedWExercise();
        if (plannedWEx != null) {
            probableSets = plannedWEx.getSets();
        }

        // A planned exercise with zero sets counts as no plan, and the previous exercise is used
        // instead. getLandmarkWExerciseForWear applies the same rule.
        if (probableSets.size() == 0) {
            WExercise prevWEx = getPreviousWExercise(
                    PrefManager.get().getBoolean("isCheckProgramDay", false),
                    PrefManager.get().getBoolean("isCheckMeasures", false),
                    PrefManager.get().getBoolean("isCheckStrategy", false),
                    PrefManager.get().getBoolean("isCheckVisualLabel", false)
            );

            if (prevWEx != null) {
                probableSets = prevWEx.getSets();
            }
        }

        // This takes the next set from the landmark. For example, with 2 sets done and 4 planned,
        // it returns planned set index 2 (the third). Once the actual sets reach the landmark
        // count, the last actual set is repeated. With no sets on either side, it returns null.
        if (actualSets.size() < probableSets.size()) {
            return probableSets.get(actualSets.size());
        } else if (actualSets.size() > 0) {
            return actualSets.get(actualSets.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * For sending to Wear. Returns sets already executed in this exercise, followed by the sets of
     * landMarkWEx beyond that count. A landMarkWEx can be null.<br>
     * Example: <br>
     * - in actual exercise user has done 1 set, in plannedEx - 2 sets (land mark) -  function returns 2 sets.<br>
     * - in actual exercise user has done 3 sets, in previousEx - 2 sets (land mark) -  function returns 3 sets.<br>
     *
     * @param landMarkWEx can be a planned exercise or previous exercise
     * @return listOfSets
     */
    public List<Set> getSetsForWear(WExercise landMarkWEx) {
        List<Set> setList = getSets();

        if (landMarkWEx != null) {
            List<Set> landMarkSetsList = landMarkWEx.getSets();

            // Landmark sets are appended only beyond the count already done. The list comes fresh
            // from getSets, so appending does not touch stored data.
            if (landMarkSetsList.size() > setList.size()) {
                for (int i = setList.size(); i < landMarkSetsList.size(); i++) {
                    setList.add(landMarkSetsList.get(i));
                }
            }
        }
        return setList;
    }

    public WExercise getLandmarkWExerciseForWear() {
        WExercise landMarkWEx = getPlannedWExercise();
        // This uses the same fallback rule as getProbablyNextSet, so the watch and the phone pick
        // the same landmark.
        if (landMarkWEx == null || landMarkWEx.getSets().size() == 0) {
            landMarkWEx = getPreviousWExercise(
                    PrefManager.get().getBoolean("isCheckProgramDay", false),
                    PrefManager.get().getBoolean("isCheckMeasures", false),
                    PrefManager.get().getBoolean("isCheckStrategy", false),
                    PrefManager.get().getBoolean("isCheckVisualLabel", false)
            );
        }
        return landMarkWEx;
    }

    /**
     * Calculate stat and save to db. Statistic is Effort System info for this object. For SS objects
     * is based on that info from child exercises.
     */
    public void calcAndSaveStatistic(){
        mEffortAuto = 0;
        mTonnage = 0;
        mDistance = 0;
        mTime = 0;
        mExercisesAmount = 0;
        mSetsAmount = 0;
        mRepsAmount = 0;
        mAvgRestTime = 0;
        float repsWI;

        if (hasChild == false) {
            float summEffort = 0;
            float countEffort = 0;
            long firstFinish = 0, lastFinish = 0;
            List<Set> setList = getSets();
            for (int i = 0; i < setList.size(); i++) {
                Set set = setList.get(i);

                if (i == 0) firstFinish = set.finishDateTime;
                if (i == setList.size() - 1) lastFinish = set.finishDateTime;

                // exercisesAmount
                if ((isMeasureWeight && !set.isWeightEmpty())
                        || (isMeasureDistance && !set.isDistanceEmpty())
                        || (isMeasureTime && !set.isTimeEmpty())
                        || (isMeasureReps && !set.isRepsEmpty())
                    ) {
                    // For a single exercise this is 1 as soon as one set has a measured value. A
                    // superset sums these flags over its children.
                    mExercisesAmount = 1;
                    mSetsAmount++;
                }
                // reps
                if (isMeasureReps && !set.isRepsEmpty()) {
                    repsWI = set.getReps();
                } else if ((isMeasureWeight && !set.isWeightEmpty())
                        || (isMeasureDistance && !set.isDistanceEmpty())
                        || (isMeasureTime && !set.isTimeEmpty()) ) {
                    // A set that has a measured weight, distance or time but no reps counts as one
                    // rep. A set with nothing measured adds no reps and, per the check above, no
                    // set.
                    repsWI = 1;
                } else {
                    repsWI = 0;
                }
                mRepsAmount += repsWI;

                // tonnage
                if (isMeasureWeight && !set.isWeightEmpty()) {
                    mTonnage += set.getTonnage(1);
                }
                // distance
                if (isMeasureDistance && !set.isDistanceEmpty()) {
                    mDistance += set.getTotalDistance(12);
                }
                // time
                if (isMeasureTime && !set.isTimeEmpty()) {
                    mTime += set.getTime();
                }
                // effortAuto
                if (set.effort > 1) {
                    summEffort += set.effort;
                    countEffort += 1;
                }
            }
            // avgRestTime (in milliseconds)
            if (mSetsAmount > 1) {
                // This divides the time between the first and last set by the number of gaps. For
                // example, 3 counted sets finishing at 0, 120000 and 240000 ms give 240000 / 2 =
                // 120000 ms. With fewer than two counted sets the value stays 0. The end points
                // come from the first and last rows of getSets, which are ordered by
                // finishDateTime.
                mAvgRestTime = (lastFinish - firstFinish) / (mSetsAmount - 1);
            }
            if (countEffort > 0) {
                mEffortAuto = summEffort / countEffort;
            }
        } else {
            float summEffort = 0;
            int countEffort = 0;
            for (WExercise subWEx : getChildWExercises()) {
                // Each child is recalculated and saved first, so its values are fresh rather than
                // possibly stale saved ones. mAvgRestTime is not summed from children, so it stays
                // 0 for a superset.
                subWEx.calcAndSaveStatistic();

                float subWExEffort = subWEx.getSavedStat_effortAuto();
                if (subWExEffort > 1) {
                    summEffort += subWExEffort;
                    countEffort++;
                }

                mTonnage += subWEx.getSavedStat_tonnage(1);
                mDistance += subWEx.getSavedStat_distance(12);
                mTime += subWEx.getSavedStat_timeInMin();
                mExercisesAmount += subWEx.getSavedStat_exercisesAmount();
                mSetsAmount += subWEx.getSavedStat_setsAmount();
                mRepsAmount += subWEx.getSavedStat_repsAmount();
            }
            if (countEffort > 0) {
                mEffortAuto = summEffort / countEffort;
            }
        }
        saveStatistic();
    }

    /**
     * Save statistic to db.
     */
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
        DbManager.getDb().update("workout", cv, "_id=" + id, null);
    }

    /**
     * Reset mEffortAuto and other vars to -1 and save (means by default it isn't set).
     * Also do the same for parent exercise.
     */
    public void resetStat(){
        mEffortAuto = -1;
        mTime = -1;
        mTonnage = -1;
        mDistance = -1;
        mExercisesAmount = -1;
        mSetsAmount = -1;
        mRepsAmount = -1;
        mAvgRestTime = -1;
        // The -1 values are also written to the row so they survive a reload. The parent is reset
        // too, because its totals are sums over its children.
        saveStatistic();
        WExercise parentWExercise = getParentWExercise();
        if (parentWExercise != null) parentWExercise.resetStat();
    }

    /**
     * For Wear and TLs.
     *
     * @param activity if exists then format stat quality number (style it)
     * @param weightUnitCode - for exercise (custom unit) or default for child exercises
     * @param distanceUnitCode - for exercise (custom unit) or default for child exercises
     * @return tonnage/distance/time, e/r1/r2, avgRestTime, effort
     */
    public SpannableString getStatLine(My2Activity activity, int weightUnitCode, int distanceUnitCode) {
        List<String> valuesList = new ArrayList<>();
        // basic info
        float tonnage = getSavedStat_tonnage(0);
        // The tonnage with code 0 is used only for the > 0 test. The shown value uses a unit
        // picked by whether the given unit code is metric.
        if (tonnage > 0) {
            valuesList.add(getSavedStat_tonnage_unit(UnitHelper.isMetricUnit(weightUnitCode) ? 2 : 3));
        }
        float distance = getSavedStat_distance(0);
        if (distance > 0) {
            valuesList.add(getSavedStat_distance_unit(UnitHelper.isMetricUnit(distanceUnitCode) ? 13 : 15));
        }
        float time = getSavedStat_timeInMin();
        if (time > 0) {
            // The time is stored in minutes and formatted from seconds. For example, 1.5 min gives
            // 90.
            valuesList.add(DateUtils.getSmartFormattedTime((long) (getSavedStat_timeInMin() * 60)));
        }
        // A superset shows exercises / sets / reps; a single exercise shows only sets / reps.
        if (hasChild) {
            valuesList.add(String.format("%d / %d / %d",
                    getSavedStat_exercisesAmount(), getSavedStat_setsAmount(), getSavedStat_repsAmount()));
        } else {
            valuesList.add(String.format("%d / %d",
                    getSavedStat_setsAmount(), getSavedStat_repsAmount()));
        }

        if (getSavedStat_avgRestTimeInMillis() > 0) {
            valuesList.add(DateUtils.getSmartFormattedTime(getSavedStat_avgRestTimeInSeconds()));
        }
        String sep = "; ";
        String result = TextUtils.join(sep, valuesList);

// effort
        int effort = getSavedStat_hardSenseAuto_from0to100();
        // 0 covers both "no effort data" and an average of exactly 1.
        if (effort > 0) {
            String efforStr = String.valueOf(effort) + "%";
            // The separator is added only when some value already precedes the effort.
            result = result + (result.equals("") ? "" : sep);
            // With an activity, the effort text is styled through MySwitcher; without one, it is
            // appended as plain text.
            if (activity != null) {
                return new SpannableString(
                        TextUtils.concat(
                                result,
                                MySwitcher.getSpannableEffort(
                                        activity,
                                        getSavedStat_effortAuto(),
                                        efforStr)
                        )
                );
            } else {
                result += efforStr;
            }
        }
        return new SpannableString(result);
    }

    /**
     * Get full strategy string: formatted oneRepMax (if set) and rule (if set) for non-superset items,
     * plus rest intervals if isRoot and one of them is set.
     * Delimeter (if parts are more than one):  \u2022
     */
    public String getComplexStrategy(){
        List<String> valuesList = new ArrayList<>();
        if (!hasChild) {
            if (oneRepMax != -1) {
                valuesList.add(getOneRepMaxSmart());
            }
            if (rule != null) {
                valuesList.add(rule);
            }
        }
        // add rest intervals
        if (isRoot() && (restAfterWarming != -1 || restAfterWorking != -1 || restAfterExercise != -1)) {
            String warmingStr = (restAfterWarming != -1)
                    ? DateUtils.getSmartFormattedTime(restAfterWarming)
                    : mApp.getString(R.string.exercise_restNo_msg);
            String workingStr = (restAfterWorking != -1)
                    ? DateUtils.getSmartFormattedTime(restAfterWorking)
                    : mApp.getString(R.string.exercise_restNo_msg);
            String exerciseStr = (restAfterExercise != -1)
                    ? DateUtils.getSmartFormattedTime(restAfterExercise)
                    : mApp.getString(R.string.exercise_restNo_msg);
            String allStr = String.format("%1$s/%2$s/%3$s", warmingStr, workingStr, exerciseStr);
            valuesList.add(allStr);
        }
        return TextUtils.join(" \u2022 ", valuesList);
    }

    public WExercise getPlannedWExercise() {
        if (getOwner().plannedFrom != -1) {
            Workout plannedWorkout;
            try {
                plannedWorkout = new Workout(getOwner().plannedFrom);
            } catch (NoEntityException e) {
                Timber.e(e);
                return null;
            }

            return getMostRelevantWExerciseInWorkout(plannedWorkout);
        }
        return null;
    }

    /**
     * Get the most relevant WE from the latest finished similar WE before this workout.
     *
     * @return previous similar wex or null
     */
    public WExercise getPreviousWExercise(boolean isCheckProgramDay, boolean isCheckMeasures,
                                          boolean isCheckStrategy, boolean isCheckVisualLabel) {
        // 1. build sql query
        List<String> conditions = new ArrayList<>();
        // always used conditions
        conditions.add("th_exercise_id = " + thExerciseId);
        // "> 0" skips unfinished rows stored as 0 or -1. "< startDateTime" keeps only exercises
        // finished before this workout began.
        conditions.add("finishDateTime > 0");
        conditions.add("finishDateTime < " + getOwner().startDateTime);

        if (isCheckMeasures) {
            if (isMeasureWeight) {
                conditions.add("isMeasureWeight=1");
            }
            if (isMeasureDistance) {
                conditions.add("isMeasureDistance=1");
            }
            if (isMeasureTime) {
                conditions.add("isMeasureTime=1");
            }
            if (isMeasureReps) {
                conditions.add("isMeasureReps=1");
            }
        }
        if (isCheckProgramDay && getOwner().day_id != -1) {
            conditions.add("training_id IN (SELECT _id FROM training WHERE day_id = " + getOwner().day_id + ")");
        }
        if (isCheckStrategy && rule != null) {
            // The rule is free text, so it is escaped as an SQL literal. A null rule or a color of
            // -1 adds no filter.
            conditions.add("rule=" + DatabaseUtils.sqlEscapeString(rule));
        }
        if (isCheckVisualLabel && color != -1) {
            conditions.add("color=" + color);
        }
        // 2. execute query
        Cursor c = DbManager.getDb().query("workout", null,
                MyLib.getSqlConditionsAnd(conditions), null, null, null, "finishDateTime DESC", "1");

        WExercise result = null;
        if (c.moveToFirst()) {
            WExercise prevWEx = new WExercise(c);
            Workout prevWorkout = prevWEx.getOwner();

            result = getMostRelevantWExerciseInWorkout(prevWorkout);
        }
        c.close();

        return result;
    }

    private WExercise getMostRelevantWExerciseInWorkout(Workout workout) {
        List<WExercise> list = workout.getStraightWExercises(thExerciseId);
        if (list.size() == 0) { // no straight exercises for this thExerciseId
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else { // can be more than one
            // skip unfinished WEx of a past workout and WEx with another strategy
            List<WExercise> listWithStrategy = new ArrayList<>();
            for (WExercise wexFromList : list) {
                // In a finished past workout, exercises that were never finished are skipped, so
                // they cannot be chosen by strategy.
                if ( (workout.getState() == WORKOUT_FINISHED_IN_PAST && wexFromList.getState() != WEXERCISE_FINISHED) ) {
                    continue;
                }

                if (TextUtils.equals(wexFromList.rule, this.rule)) {
                    listWithStrategy.add(wexFromList);
                }
            }

            // Only a unique strategy match is taken. Zero or several matches fall back to
            // position, which is checked against the full list, not the filtered one.
            if (listWithStrategy.size() == 1) {
                return listWithStrategy.get(0);
            }

            // otherwise - find WEx by inner position
            calcInnerPosition();
            for (WExercise wexFromList : list) {
                if (wexFromList.innerPosition == this.innerPosition) {
                    return wexFromList;
                }
            }
        }
        return null;
    }

    /**
     * Count similar straight exercises of the workout from the beginning up to and including this one.
     */
    public void calcInnerPosition() {
        int counter = 0;
        // This counts same-exercise entries up to and including this one. For example, with
        // straight exercises A, B, A(this), the result is 2. If this id is not in the list, all
        // matches are counted.
        for (WExercise wexFromList : getOwner().getStraightExercises()) {
            if (wexFromList.thExerciseId == thExerciseId) {
                counter++;
            }
            if (wexFromList.id == id) {
                break;
            }
        }
        innerPosition = counter;
    }

    /**
     * Find and return list of new records from this WExercise for this thExercise.<br>
     * Record means improvement compared to the global records of this thExercise.
     *
     * @return recordsNewList
     */
    public List<RecordNew> findNewRecords() {
        RecordsSet globalRS = findGlobalRecords();
        List<RecordNew> recordsNewList = new ArrayList<>();

        RecordsSet wexRS = new RecordsSet(getThExercise());
        wexRS.findRecordsForWExercise(this);

        // The comparison is strict, so equalling a global record does not produce a new record.
        if (wexRS.maxWeight.value > globalRS.maxWeight.value) {
            recordsNewList.add(new RecordNew(wexRS.maxWeight, globalRS.maxWeight));
        }
        if (wexRS.max1RM.value > globalRS.max1RM.value) {
            recordsNewList.add(new RecordNew(wexRS.max1RM, globalRS.max1RM));
        }
        if (wexRS.maxTonnageAllSets.value > globalRS.maxTonnageAllSets.value) {
            recordsNewList.add(new RecordNew(wexRS.maxTonnageAllSets, globalRS.maxTonnageAllSets));
        }
        if (wexRS.maxTonnage1Set.value > globalRS.maxTonnage1Set.value) {
            recordsNewList.add(new RecordNew(wexRS.maxTonnage1Set, globalRS.maxTonnage1Set));
        }
        if (wexRS.maxReps1Set.value > globalRS.maxReps1Set.value) {
            recordsNewList.add(new RecordNew(wexRS.maxReps1Set, globalRS.maxReps1Set));
        }
        if (wexRS.maxRepsAllSets.value > globalRS.maxRepsAllSets.value) {
            recordsNewList.add(new RecordNew(wexRS.maxRepsAllSets, globalRS.maxRepsAllSets));
        }
        if (wexRS.maxDistance1Set.value > globalRS.maxDistance1Set.value) {
            recordsNewList.add(new RecordNew(wexRS.maxDistance1Set, globalRS.maxDistance1Set));
        }
        if (wexRS.maxDistanceAllSets.value > globalRS.maxDistanceAllSets.value) {
            recordsNewList.add(new RecordNew(wexRS.maxDistanceAllSets, globalRS.maxDistanceAllSets));
        }
        if (wexRS.maxTime1Set.value > globalRS.maxTime1Set.value) {
            recordsNewList.add(new RecordNew(wexRS.maxTime1Set, globalRS.maxTime1Set));
        }
        if (wexRS.maxTimeAllSets.value > globalRS.maxTimeAllSets.value) {
            recordsNewList.add(new RecordNew(wexRS.maxTimeAllSets, globalRS.maxTimeAllSets));
        }

        return recordsNewList;
    }

    /**
     * Return RecordsSet of all global records for this exercise. Calculated once and cached.
     * @return recordsSet of all global records
     */
    public RecordsSet findGlobalRecords() {
        // The result is computed once per object. Sets added later do not change it until a new
        // WExercise is created.
        if (mGlobalRecords == null) {
            mGlobalRecords = new RecordsSet(getThExercise());
            mGlobalRecords.findRecordsForAllTime();
        }
        return mGlobalRecords;
    }

    public List<WExercise> getChildWExercises(){
        // This is loaded once per object in order_num order. Later changes to the rows are not
        // seen by this cached list.
        if (mChildWExercises == null) {
            mChildWExercises = new ArrayList<>();
            String query = "SELECT * FROM workout WHERE parent_id = " + id + " ORDER BY order_num;";

            Cursor c = DbManager.getDb().rawQuery(query, null);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                mChildWExercises.add(new WExercise(c));
                c.moveToNext();
            }
            c.close();
        }
        return mChildWExercises;
    }

    /**
     * Get json representation of the WExercise object.
     */
    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (!hasChild) {
            JSONObject thExObject = new JSONObject();
            // User-added exercises are exported by name and built-in ones by id. Measure flags and
            // rest fields are written only when set, so absent keys mean false or -1.
            if (getThExercise().isAddedByUser) {
                thExObject.put("name", getThExercise().getCustomName());
            } else {
                thExObject.put("id", thExerciseId);
            }
            jsonObject.put("thExercise", thExObject);
            if (isMeasureWeight) {
                jsonObject.put("isMeasureWeight", true);
            }
            if (isMeasureDistance) {
                jsonObject.put("isMeasureDistance", true);
            }
            if (isMeasureTime) {
                jsonObject.put("isMeasureTime", true);
            }
            if (isMeasureReps) {
                jsonObject.put("isMeasureReps", true);
            }

            JSONArray setsJsonArray = new JSONArray();
            for (Iterator<Set> it = getSets().iterator(); it.hasNext(); ) {
                Set set = it.next();
                setsJsonArray.put(set.getJson());
            }
            jsonObject.put("sets", setsJsonArray);
        } else {
            JSONArray childWExsJsonArray = new JSONArray();
            for (Iterator<? extends Exercise> it = getChildExercises().iterator(); it.hasNext(); ) {
                Exercise childWEx = it.next();
                childWExsJsonArray.put(childWEx.getJson());
            }
            jsonObject.put("childExercises", childWExsJsonArray);
        }
        if (restAfterWorking != -1) {
            jsonObject.put("restTime", restAfterWorking);
        }
        if (restAfterWarming != -1) {
            jsonObject.put("restTimeAfterWarming", restAfterWarming);
        }
        if (restAfterExercise != -1) {
            jsonObject.put("restTimeAfterExercise", restAfterExercise);
        }
        if (rule != null) {
            jsonObject.put("rule", rule);
        }
        String comment = this.comment;
        if (comment != null) {
            jsonObject.put("comment", comment);
        }
        if (color != -1) {
            jsonObject.put("color", color);
        }
        return jsonObject;
    }

    /**
     * For training's plain version.
     *
     * @param preText add that string in the string's beginnings
     * @param number number of the exercise in the training
     * @return name line, rule, rest durations, comment and stat line, each prefixed by preText
     */
    @Override
    public StringBuilder getPlainInfo(String preText, String number) {
        StringBuilder sb = new StringBuilder();
        String exerciseName = (!hasChild)
                ? getThExercise().getBestName() : mApp.getString(R.string.exercise_superset_title);
        sb.append(preText).append(number).append(". ").append(exerciseName).append("\n");

        if (!hasChild) {
            if (rule != null) {
                sb.append(preText);
                // Newlines in the rule and comment are replaced with spaces so each stays on one
                // line of the plain text.
                sb.append(rule.replace("\n", " "));
                sb.append("\n");
            }
        }

        if (isRoot()) {
            String line = getAllRestDurations();
            if (line != null) {
                sb.append(preText);
                sb.append(line);
                sb.append("\n");
            }
        }

        if (comment != null) {
            sb.append(preText);
            sb.append(comment.replace("\n", " "));
            sb.append("\n");
        }

        // effort and stats
        LocaleManager lm = LocaleManager.getInstance();
        // Unit codes are chosen from the locale's metric setting. No activity is passed, so the
        // effort is plain text.
        sb.append(getStatLine(
                null,
                lm.isMetricSystem() ? 1 : 3,
                lm.isMetricSystem() ? 13 : 15)
        );
        sb.append("\n");
        return sb;
    }

    /**
     * Refresh values of all stat fields of this object from db. Database must save them.
     */
    public void requeryStat(){
        String query = "SELECT * FROM workout WHERE _id = " + id + ";";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        // The result of moveToFirst is not checked, so the row for id is expected to exist.
        c.moveToFirst();
        setStatFields(c);
        c.close();
    }

    /**
     * Initialize stat fields of this object from cursor.
     */
    private void setStatFields(Cursor c){
        // Saved -1 values from resetStat are read back as -1, so the getters recalculate on the
        // next call.
        mTonnage = MyLib.getFloatSafe(c, "tonnage");
        mDistance = MyLib.getFloatSafe(c, "distance");
        mTime = MyLib.getFloatSafe(c, "time");

        mExercisesAmount = MyLib.getIntSafe(c, "exercisesAmount");
        mSetsAmount = MyLib.getIntSafe(c, "setsAmount");
        mRepsAmount = MyLib.getIntSafe(c, "repsAmount");
        mAvgRestTime = MyLib.getLongSafe(c, "avgRestTime");

        mEffortAuto = MyLib.getFloatSafe(c, "hard_sense_auto");
    }

    /**
     * Equalize sets among all exercises of this supersets. For example: in child exercise#1 we have
     * 2 sets, 4 in child#2, 3 in ch#3, 0 in ch#4 — after calling this method for amount 4 we will
     * get following: 4 - 2 = sumUp 2 sets; 4 - 4 = nothing; 4 - 3 = sumUp 1 set; 4 - 0 = sumUp 4 sets
     *
     * @param amount — how much sets must be equal.
     */
    public void equalizeSets(int amount){
        List<WExercise> childExList = getChildWExercises();
        for (Iterator<WExercise> it = childExList.iterator(); it.hasNext(); ) {
            WExercise wex = it.next();
            int count = wex.getSets().size();
            // A child already at or above amount gets nothing. Each added set is empty, gets the
            // current time, and resets stats through addSet.
            for (int i = 0; i < amount - count; i++) {
                Set set = new Set();
                wex.addSet(set);
            }
        }
    }

    /**
     * Get parent for this exercise or null
     */
    public WExercise getParentWExercise() {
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
        // The fingerprint changes whenever the finish time, the known last set time, the comment
        // or any cached statistic changes.
        return super.getFingerprint()
                + finishDateTime + mKnownLastSetTime + comment + mEffortAuto
                + mTime + mTonnage + mDistance + mExercisesAmount + mSetsAmount
                + mRepsAmount + mAvgRestTime;
    }

    public enum WExerciseState {
        WEXERCISE_NOT_ATTACHED_TO_WORKOUT,
        WEXERCISE_PLANNED, // inserted to planned WO
        WEXERCISE_PLANNED_AND_USED,
        WEXERCISE_PLANNED_WITH_SETS, // inserted to planned WO and has sets
        WEXERCISE_IN_PROCESS, // last set finished less than MAX_REAL_REST_TIME_IN_MILLISECONDS ago
        WEXERCISE_IN_PROCESS_OVERDUE, // last set finished earlier, or workout finished in past
        WEXERCISE_FINISHED, // finishDateTime is set
        WEXERCISE_OTHER
    }
}
