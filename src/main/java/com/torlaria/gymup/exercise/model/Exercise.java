/*
 * Models one exercise entry owned either by a program day (table exercise) or by a workout (table
 * workout). The owner field picks the table, the owner-id column and the kind of child objects
 * created. Instances start empty, are copied, or are filled from a cursor row by init; save writes
 * the fields back to the same table by id and, for workouts, notifies WorkoutManager. A row with
 * hasChild set is a superset whose members point to it through parent_id, and the title, JSON,
 * fingerprint and navigation methods walk those children. The value -1 marks unset ids, rests,
 * color and one-rep max, and the calc methods fill such gaps from history, preferences or the
 * ThExercise type.
 */
package com.torlaria.gymup.exercise.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.ExerciseOwnerInterface;
import com.torlaria.gymup.common.model.LocaleManager;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.program.model.Day;
import com.torlaria.gymup.training.model.WExercise;
import com.torlaria.gymup.training.model.Workout;
import com.torlaria.gymup.training.model.WorkoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Exercise {
    // owner_type
    public static final int OWNER_DAY = 1;
    public static final int OWNER_WORKOUT = 2;
    // measure type for IOS
    public static final int MEASURE_WEIGHT_METRIC = 1; // also can be reps
    public static final int MEASURE_TIME = 2;
    public static final int MEASURE_DISTANCE_METRIC = 3;
    public static final int MEASURE_REPS = 4;
    public static final int MEASURE_WEIGHT_IMPERIAL = 5;
    public static final int MEASURE_DISTANCE_IMPERIAL = 6;

    /**
     * Source of string resources; the no-arg constructor takes it from GymupApp.get() and the copy
     * constructor reuses the original's.
     */
    protected GymupApp mApp;
    public long id;
    public int owner; // OWNER_DAY or OWNER_WORKOUT
    public long ownerId; // day or workout id
    public boolean hasChild; // is superset?
    /**
     * -1 marks a top-level exercise (see isRoot); a positive value is the _id of the superset row
     * in the same table.
     */
    public long parentId; // is child exercise?

    public long thExerciseId; // th_exercise
    public boolean isMeasureWeight;
    public boolean isMeasureDistance;
    public boolean isMeasureTime;
    public boolean isMeasureReps;
    public String rule;
    /**
     * Children are read back sorted by this value. New objects default it to the current time in
     * milliseconds, so a later-created entry sorts after earlier ones, and init turns a stored 0
     * into -1.
     */
    public long orderNum; // number in position
    /**
     * The three rests are shown by getAllRestDurations in the order warming/working/exercise; -1
     * means none is set.
     */
    public int restAfterWorking; // 2nd value
    public int restAfterWarming; // 1st value
    public int restAfterExercise; // 3rd value
    public int color;
    public float oneRepMax;
    /**
     * mDay and mWorkout are loaded lazily from ownerId or injected through setOwner.
     */
    @Nullable private Day mDay;
    @Nullable private Workout mWorkout;
    /**
     * Replaced on every getChildExercises call and reused by getChildExercisesCached; null until
     * the first load.
     */
    @Nullable private List<Exercise> mChildExercises;
    @Nullable private ThExercise mThExercise = null;
    @Nullable public List<Exercise> cachedChildExercises = new ArrayList<>();
    @Nullable public String tag = null;

    /**
     * Every other constructor starts here, so any field not loaded afterwards keeps these -1/false
     * defaults.
     */
    public Exercise() {
        mApp = GymupApp.get();
        id = -1;
        owner = -1;
        ownerId = -1;
        parentId = -1;

        isMeasureWeight = false;
        isMeasureDistance = false;
        isMeasureTime = false;
        isMeasureReps = false;

        rule = null;

        orderNum = System.currentTimeMillis();
        thExerciseId = -1;
        restAfterExercise = -1;
        restAfterWorking = -1;
        restAfterWarming = -1;
        color = -1;
        oneRepMax = -1f;
    }

    public Exercise(int owner) {
        this();
        this.owner = owner;
    }

    /**
     * Constructor
     *
     * @param id    exercise_id or workout_id
     * @param owner of day or workout
     */
    public Exercise(long id, int owner) throws NoEntityException {
        this();
        String query = null;
        if (owner == OWNER_DAY) {
            query = "SELECT * FROM exercise WHERE _id = " + id + ";";
        } else if (owner == OWNER_WORKOUT) {
            query = "SELECT * FROM workout WHERE _id = " + id + ";";
        }
        Cursor c = DbManager.getDb().rawQuery(query, null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c, owner);
        c.close();
    }

    public Exercise(Cursor c, int owner) {
        this();
        init(c, owner);
    }

    /**
     * Copies content fields only. id, owner and ownerId stay at -1 from this(), and no cached
     * ThExercise, owner or children are taken, so the copy is not tied to the source's row or
     * owner.
     */
    public Exercise(Exercise originalEx) {
        this();
        this.mApp = originalEx.mApp;
        hasChild = originalEx.hasChild;
        parentId = originalEx.parentId;
        thExerciseId = originalEx.thExerciseId;
        rule = originalEx.rule;
        orderNum = originalEx.orderNum;
        isMeasureWeight = originalEx.isMeasureWeight;
        isMeasureDistance = originalEx.isMeasureDistance;
        isMeasureTime = originalEx.isMeasureTime;
        isMeasureReps = originalEx.isMeasureReps;
        restAfterWorking = originalEx.restAfterWorking;
        restAfterWarming = originalEx.restAfterWarming;
        restAfterExercise = originalEx.restAfterExercise;
        color = originalEx.color;
        oneRepMax = originalEx.oneRepMax;
    }

    /**
     * Reads one cursor row; owner decides whether ownerId comes from day_id or training_id.
     */
    public void init(Cursor c, int owner) {
        this.owner = owner;
        if (owner == OWNER_DAY) {
            ownerId = MyLib.getLongSafe(c, "day_id");
        } else if (owner == OWNER_WORKOUT) {
            ownerId = MyLib.getLongSafe(c, "training_id");
        }

        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        // The flag is set whenever getIntSafe yields anything other than -1, so any stored value
        // counts as having children.
        hasChild = (MyLib.getIntSafe(c, "hasChild") != -1);
        parentId = MyLib.getLongSafe(c, "parent_id");
        thExerciseId = MyLib.getLongSafe(c, "th_exercise_id");
        rule = MyLib.getStringSafe(c, "rule");
        orderNum = MyLib.getLongSafe(c, "order_num");
        // A stored order of 0 is treated as unset.
        if (orderNum == 0) {
            orderNum = -1;
        }
        // A measure flag is true when its column is non-null, whatever the value; 0 also counts as
        // true.
        isMeasureWeight = !c.isNull(c.getColumnIndexOrThrow("isMeasureWeight"));
        isMeasureDistance = !c.isNull(c.getColumnIndexOrThrow("isMeasureDistance"));
        isMeasureTime = !c.isNull(c.getColumnIndexOrThrow("isMeasureTime"));
        isMeasureReps = !c.isNull(c.getColumnIndexOrThrow("isMeasureReps"));
        restAfterWorking = MyLib.getIntSafe(c, "restTime");
        restAfterWarming = MyLib.getIntSafe(c, "restTimeAfterWarming");
        restAfterExercise = MyLib.getIntSafe(c, "restTimeAfterExercise");
        color = MyLib.getIntSafe(c, "color");
        oneRepMax = MyLib.getFloatSafe(c, "oneRepMax");
    }

    /**
     * Loaded once and cached. When thExerciseId is -1 or the row is missing, it returns null, and
     * later calls try the lookup again because the field stays null.
     */
    public ThExercise getThExercise() {
        if (mThExercise == null) {
            if (thExerciseId != -1) {
                try {
                    mThExercise = new ThExercise(thExerciseId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
            }
        }
        return mThExercise;
    }

    /**
     * Clearing the cache makes the next getThExercise load the new id instead of returning the old
     * object.
     */
    public void setThExercise(long thExerciseId) { // guarantees cleaning
        this.thExerciseId = thExerciseId;
        mThExercise = null;
    }

    /**
     * Queries the database on every call; for repeated access use getChildExercisesCached()
     */
    public List<Exercise> getChildExercises() {
        // Replaces the cache on each call, so getChildExercisesCached afterwards returns this
        // fresh list.
        mChildExercises = new ArrayList<>();
        String query = null;
        if (owner == OWNER_DAY) {
            query = "SELECT * FROM exercise WHERE parent_id = " + id + " ORDER BY order_num;";
        } else if (owner == OWNER_WORKOUT) {
            query = "SELECT * FROM workout WHERE parent_id = " + id + " ORDER BY order_num;";
        } else {
            // Unknown owner returns null, while mChildExercises stays the empty list just created.
            return null;
        }

        Cursor c = DbManager.getDb().rawQuery(query, null);

        // With no rows, moveToFirst leaves the cursor after the last row, so the loop body never
        // runs and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Workout children become WExercise objects built from the row; day children are plain
            // Exercises with the same owner.
            if (owner == OWNER_WORKOUT) {
                mChildExercises.add(new WExercise(c));
            } else {
                mChildExercises.add(new Exercise(c, owner));
            }
            c.moveToNext();
        }
        c.close();
        return mChildExercises;
    }

    public List<Exercise> getChildExercisesCached() {
        if (mChildExercises != null) return mChildExercises;

        mChildExercises = getChildExercises();
        return mChildExercises;
    }

    public String getCommonTitle() {
        StringBuilder sb = new StringBuilder();
        // A plain exercise uses its ThExercise name. A superset queries its children afresh and
        // numbers them, e.g. two children A and B give the superset title followed by ": 1. A 2.
        // B".
        if (!hasChild) {
            sb.append(getThExercise().getBestName());
        } else {
            sb.append(mApp.getString(R.string.exercise_superset_title));
            sb.append(":");
            int i = 1;
            for (Exercise childEx : getChildExercises()) {
                sb.append(String.format(" %d. %s", i, childEx.getThExercise().getBestName()));
                ++i;
            }
        }
        return sb.toString();
    }

    /**
     * Counts the set flags, e.g. weight and reps give 2.
     */
    public int getMeasuresAmount() {
        int count = 0;
        if (isMeasureWeight) {
            ++count;
        }
        if (isMeasureDistance) {
            ++count;
        }
        if (isMeasureTime) {
            ++count;
        }
        if (isMeasureReps) {
            ++count;
        }
        return count;
    }

    /**
     * Returns null only when all three rests are unset. Otherwise each unset slot shows the
     * auto-rest text, e.g. warming -1, working 90, exercise -1 gives auto/(90 formatted)/auto.
     */
    public String getAllRestDurations() {
        if (restAfterWarming == -1 && restAfterWorking == -1 && restAfterExercise == -1) {
            return null;
        }

        String warmingSing;
        if (restAfterWarming == -1) {
            warmingSing = mApp.getString(R.string.exercise_restAuto_msg);
        } else {
            warmingSing = DateUtils.getSmartFormattedTime(restAfterWarming);
        }
        String workingSing;
        if (restAfterWorking == -1) {
            workingSing = mApp.getString(R.string.exercise_restAuto_msg);
        } else {
            workingSing = DateUtils.getSmartFormattedTime(restAfterWorking);
        }
        String exerciseSing;
        if (restAfterExercise == -1) {
            exerciseSing = mApp.getString(R.string.exercise_restAuto_msg);
        } else {
            exerciseSing = DateUtils.getSmartFormattedTime(restAfterExercise);
        }
        return String.format("%1$s/%2$s/%3$s", warmingSing, workingSing, exerciseSing);
    }

    /**
     * Only updates the row matched by id and never inserts, so that row must already exist in the
     * owner's table.
     */
    public void save() {
        ContentValues cv = new ContentValues();

        MyLib.putValueOrNull(cv, "hasChild", hasChild);
        MyLib.putValueOrNull(cv, "parent_id", parentId);
        MyLib.putValueOrNull(cv, "th_exercise_id", thExerciseId);
        // An exercise with no measure flag is stored as weight-measured, and the in-memory flag
        // changes to match.
        if (!isMeasureWeight && !isMeasureDistance && !isMeasureReps && !isMeasureTime) {
            isMeasureWeight = true;
        }
        MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
        MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
        MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
        MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
        MyLib.putValueOrNull(cv, "rule", rule);
        MyLib.putValueOrNull(cv, "order_num", orderNum);
        MyLib.putValueOrNull(cv, "restTime", restAfterWorking);
        MyLib.putValueOrNull(cv, "restTimeAfterWarming", restAfterWarming);
        MyLib.putValueOrNull(cv, "restTimeAfterExercise", restAfterExercise);
        MyLib.putValueOrNull(cv, "color", color);
        MyLib.putValueOrNull(cv, "oneRepMax", oneRepMax);

        if (owner == OWNER_DAY) {
            DbManager.getDb().update("exercise", cv, "_id=" + id, null);
        } else if (owner == OWNER_WORKOUT) {
            DbManager.getDb().update("workout", cv, "_id=" + id, null);
            // Only workout-owned exercises notify WorkoutManager, passing ownerId as the workout
            // id.
            WorkoutManager.INSTANCE.registerWorkoutChanged(ownerId);
        }
    }

    /**
     * true returns the stored rule text unchanged; false looks up a resource named
     * res_exerciseRule plus the rule, e.g. rule "3" looks up res_exerciseRule3.
     */
    public String getRule(boolean isRusString) {
        return isRusString ? rule : ExtensionsKt.findInRes("res_exerciseRule" + rule, mApp);
    }

    /**
     * Lazily loads the owner that matches owner. A missing day is logged and a missing workout is
     * not; both return null then, and any other owner value returns null.
     */
    public ExerciseOwnerInterface getAbstractOwner() {
        if (owner == OWNER_DAY) {
            if (mDay == null) {
                try {
                    mDay = new Day(ownerId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
            }
            return mDay;
        } else if (owner == OWNER_WORKOUT) {
            if (mWorkout == null) {
                try {
                    mWorkout = new Workout(ownerId);
                } catch (NoEntityException e) {
                }
            }
            return mWorkout;
        } else {
            return null;
        }
    }

    /**
     * Neither owner nor the cached day's id is checked, so a day already cached or set through
     * setOwner is returned as is.
     */
    public Day getDay() {
        if (mDay == null) {
            try {
                mDay = new Day(ownerId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mDay;
    }

    public Workout getWorkout() {
        // Reloads whenever the cached workout's _id differs from ownerId, so changing ownerId
        // makes the next call fetch the matching workout.
        if (mWorkout == null || mWorkout._id != ownerId) {
            try {
                mWorkout = new Workout(ownerId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mWorkout;
    }

    /**
     * Sets only the cached owner object; owner and ownerId are unchanged.
     */
    public void setOwner(Day day) {
        mDay = day;
    }

    public void setOwner(Workout workout) {
        mWorkout = workout;
    }

    /**
     * A plain exercise refers to its ThExercise by id, or by custom name when the user added it,
     * plus its set measure flags and its rule. A superset nests each child's JSON under
     * childExercises. Flags and -1 values are omitted, so an absent key means the default.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject rootObj = new JSONObject();

        if (!hasChild) {
            // add th exercise
            JSONObject childObj = new JSONObject();
            if (getThExercise().isAddedByUser) {
                childObj.put("name", getThExercise().getCustomName());
            } else {
                childObj.put("id", thExerciseId);
            }
            rootObj.put("thExercise", childObj);

            // add measures
            if (isMeasureWeight) {
                rootObj.put("isMeasureWeight", true);
            }
            if (isMeasureDistance) {
                rootObj.put("isMeasureDistance", true);
            }
            if (isMeasureTime) {
                rootObj.put("isMeasureTime", true);
            }
            if (isMeasureReps) {
                rootObj.put("isMeasureReps", true);
            }

            // add rule
            if (rule != null) {
                rootObj.put("rule", rule);
            }
        } else {
            JSONArray childArr = new JSONArray();
            for (Exercise ex : getChildExercises()) {
                childArr.put(ex.getJson());
            }
            rootObj.put("childExercises", childArr);
        }
        // Rests and color are written for both plain exercises and supersets.
        if (restAfterWorking != -1) {
            rootObj.put("restTime", restAfterWorking);
        }
        if (restAfterWarming != -1) {
            rootObj.put("restTimeAfterWarming", restAfterWarming);
        }
        if (restAfterExercise != -1) {
            rootObj.put("restTimeAfterExercise", restAfterExercise);
        }
        if (color != -1) {
            rootObj.put("color", color);
        }
        return rootObj;
    }

    /**
     * Builds the line "indent number. title", e.g. indent two spaces and number "2" give "  2. X".
     * A plain exercise adds its rule with newlines flattened to spaces, and only a root exercise
     * adds its rest triple.
     */
    public StringBuilder getPlainInfo(@NonNull String indent, String number) {
        StringBuilder sb = new StringBuilder();
        String title;
        if (!hasChild) {
            title = getThExercise().getBestName();
        } else {
            title = mApp.getString(R.string.exercise_superset_title);
        }
        sb.append(indent).append(number).append(". ").append(title).append("\n");
        if (!hasChild && rule != null) {
            sb.append(indent).append(rule.replace("\n", " ")).append("\n");
        }
        if (isRoot()) {
            String rests = getAllRestDurations();
            if (rests != null) {
                sb.append(indent).append(rests).append("\n");
            }
        }
        return sb;
    }

    /**
     * Pairs are tested before single flags, so combinations win. Weight+reps gives
     * MEASURE_WEIGHT_METRIC, distance+time gives MEASURE_REPS, and weight+time gives
     * MEASURE_WEIGHT_IMPERIAL. After these come distance, then time, then weight or reps alone; no
     * flag gives -1. Weight+distance+time matches distance+time first.
     */
    public int getMeasureForIos() {
        if (isMeasureWeight && isMeasureReps) {
            return MEASURE_WEIGHT_METRIC;
        }
        if (isMeasureDistance && isMeasureTime) {
            return MEASURE_REPS;
        }
        if (isMeasureWeight && isMeasureTime) {
            return MEASURE_WEIGHT_IMPERIAL;
        }
        if (isMeasureDistance) {
            return MEASURE_DISTANCE_METRIC;
        }
        if (isMeasureTime) {
            return MEASURE_TIME;
        }
        if (isMeasureWeight || isMeasureReps) {
            return MEASURE_WEIGHT_METRIC;
        }
        return -1;
    }

    /**
     * isInsideSuperset instead tests parentId > 0, so a parentId of 0 counts as neither root nor
     * inside a superset.
     */
    public boolean isRoot() {
        return parentId == -1;
    }

    public boolean isSuperset() {
        return hasChild;
    }

    public boolean isInsideSuperset() {
        return parentId > 0;
    }

    /** return parent exercise. Can be null because of errors */
    @Nullable
    public Exercise getParent() {
        // Loads the parent from this exercise's own table; returns null when parentId is -1 or the
        // row is gone.
        if (parentId == -1) return null;

        try {
            return new Exercise(parentId, owner);
        } catch (NoEntityException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Joins content fields into one string, so exercises with equal settings give equal strings. A
     * superset uses its cached children's fingerprints instead of a ThExercise id. orderNum is
     * included, so moving an exercise changes its fingerprint.
     */
    public String getFingerprint() {
        StringBuilder sb = new StringBuilder();
        if (hasChild) {
            for (Exercise childEx : getChildExercisesCached()) {
                sb.append(childEx.getFingerprint());
            }
        } else {
            sb.append(thExerciseId);
        }
        return sb.append(isMeasureWeight)
                .append(isMeasureDistance)
                .append(isMeasureTime)
                .append(isMeasureReps)
                .append(orderNum)
                .append(restAfterWarming)
                .append(restAfterWorking)
                .append(restAfterExercise)
                .append(color)
                .append(oneRepMax)
                .append(rule)
                .toString();
    }

    /**
     * oneRepMax is converted from kilograms to unit 1 for metric locales and unit 3 otherwise,
     * then formatted into the one-rep-max message; returns null when unset.
     */
    public String getOneRepMaxSmart() {
        if (oneRepMax == -1) {
            return null;
        }

        int mass;
        if (LocaleManager.getInstance().isMetricSystem() ) {
            mass = 1;
        } else {
            mass = 3;
        }
        float value = UnitHelper.convert(oneRepMax, UnitHelper.UNIT_WEIGHT_KG, mass);
        return mApp.getString(R.string.exercise_1pm_msg, UnitHelper.getValUnit2(mApp, value, mass));
    }

    /**
     * Only rests and one-rep max are checked; color and measure flags play no part.
     */
    public boolean isAllParamsFilled() {
        return (restAfterWarming != -1
                && restAfterWorking != -1
                && restAfterExercise != -1
                && oneRepMax != -1);
    }

    /**
     * Fills only fields still at -1. When restWay or maxWay is 1, it first copies values from the
     * latest same exercise in past workouts. Rests still unset then take the preference defaults
     * when restWay is 1 or 2. One-rep max has no default and can remain -1, e.g. with maxWay 2 it
     * is never filled. Other ways leave the fields unchanged.
     */
    public void calcParamsIfNecessary() {
        if (isAllParamsFilled()) {
            return;
        }

        int restWay = PrefManager.get().getInt("restTypeCalculatingWay", 1);
        int maxWay = PrefManager.get().getInt("oneRepMaxCalculatingWay", 1);
        // One history lookup serves both the rests and the one-rep max.
        if (restWay == 1 || maxWay == 1) {
            WExercise latestSameEx = WorkoutManager.INSTANCE.getLastSameExercise(this);
            if (latestSameEx != null) {
                if (restWay == 1 && restAfterWarming == -1) {
                    restAfterWarming = latestSameEx.restAfterWarming;
                }
                if (restWay == 1 && restAfterWorking == -1) {
                    restAfterWorking = latestSameEx.restAfterWorking;
                }
                if (restWay == 1 && restAfterExercise == -1) {
                    restAfterExercise = latestSameEx.restAfterExercise;
                }
                if (maxWay == 1 && oneRepMax == -1) {
                    oneRepMax = latestSameEx.oneRepMax;
                }
            }
        }

        // Returns early when history alone filled everything, so no preference is read.
        if (isAllParamsFilled()) {
            return;
        }

        if (restWay == 1 || restWay == 2) {
            if (restAfterWarming == -1) {
                restAfterWarming = PrefManager.get().getRestTime1();
            }
            if (restAfterWorking == -1) {
                restAfterWorking = PrefManager.get().getRestTime2();
            }
            if (restAfterExercise == -1) {
                restAfterExercise = PrefManager.get().getRestTime3();
            }
        }
    }

    /**
     * Without a ThExercise it returns and keeps the current flags. Otherwise it clears all flags
     * and copies them from the last done exercise with the same ThExercise. With no history it
     * chooses by type: 2 gives distance+time, 3 gives time only, and any other type gives
     * weight+reps.
     */
    public void calcOptimalMeasures() {
        ThExercise thEx = getThExercise();
        if (thEx == null) {
            return;
        }

        isMeasureWeight = false;
        isMeasureDistance = false;
        isMeasureTime = false;
        isMeasureReps = false;
        WExercise latestSameEx = WorkoutManager.INSTANCE.getLastDoneExercise(thEx);
        if (latestSameEx != null) {
            isMeasureWeight = latestSameEx.isMeasureWeight;
            isMeasureDistance = latestSameEx.isMeasureDistance;
            isMeasureTime = latestSameEx.isMeasureTime;
            isMeasureReps = latestSameEx.isMeasureReps;
        } else {
            if (thEx.type == 2) {
                isMeasureDistance = true;
                isMeasureTime = true;
            } else if (thEx.type == 3) {
                isMeasureTime = true;
            } else {
                isMeasureWeight = true;
                isMeasureReps = true;
            }
        }
    }

    public String getMeasuresFingerprint() {
        // Joins the four flags in a fixed order, e.g. weight and reps give "truefalsefalsetrue".
        return String.valueOf(isMeasureWeight) + isMeasureDistance + isMeasureTime + isMeasureReps;
    }

    /**
     * Reloads the parent's children from the database and finds this exercise by id. Returns the
     * next sibling, or null when this exercise is root, not found or last.
     */
    @Nullable
    public Exercise getNextExerciseInCircuit() {
        if (isRoot()) return null;
        List<Exercise> childExercises = getParent().getChildExercises();
        int indexThis = -1;
        for (int i = 0; i < childExercises.size(); ++i) {
            if (childExercises.get(i).id == id) {
                indexThis = i;
            }
        }
        if (indexThis == -1) return null;

        ++indexThis;
        if (indexThis >= childExercises.size()) return null; // if last

        return childExercises.get(indexThis);
    }

    /**
     * Same search, but it wraps around: with three children, the one at index 2 leads back to
     * index 0.
     */
    @Nullable
    public Exercise getNextExerciseInSuperset() {
        if (isRoot()) return null;
        List<Exercise> childExercises = getParent().getChildExercises();
        int indexThis = -1;
        for (int i = 0; i < childExercises.size(); ++i) {
            if (childExercises.get(i).id == id) {
                indexThis = i;
            }
        }
        if (indexThis == -1) return null;

        ++indexThis;
        if (indexThis >= childExercises.size()) return childExercises.get(0); // last -> first

        return childExercises.get(indexThis);
    }
}
