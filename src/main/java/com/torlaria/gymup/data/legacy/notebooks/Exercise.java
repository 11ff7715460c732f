/*
 * Holds one exercise row of a program day or a workout, and moves it between the database, JSON
 * export and plain text. An instance is built from a cursor or an id, where owner chooses the
 * table. It is changed through its public fields and written back by save, while inserting and
 * deleting go through the owner's ExerciseOwnerInterface methods. The handbook exercise, the day
 * or workout, and the child list are loaded lazily into private caches. A superset's export, title
 * and fingerprint are built from its children. calcOptimalMeasures and calcParamsIfNecessary fill
 * measures, rests and 1RM from the last same exercise or from the preferences.
 */
package com.torlaria.gymup.data.legacy.notebooks;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * An exercise of a program day (table "exercise", owner 1) or of a workout (table "workout",
 * owner 2). A superset is a row with hasChild set; its children point at it through parent_id.
 * For ids, rests, color and oneRepMax, -1 means not set.
 */
public class Exercise {
    /**
     * Any owner other than OWNER_DAY makes the id constructor and getChildExercises read table
     * "workout", while save and getAbstractOwner act only on these two values. A copy with owner
     * -1 is therefore never written.
     */
    public static final int OWNER_DAY = 1;
    public static final int OWNER_WORKOUT = 2;
    // measure types of the iOS export
    public static final int MEASURE_WEIGHT_METRIC = 1;
    public static final int MEASURE_TIME = 2;
    public static final int MEASURE_DISTANCE_METRIC = 3;
    public static final int MEASURE_REPS = 4;
    public static final int MEASURE_WEIGHT_IMPERIAL = 5;

    /**
     * Used for string resources and resource lookups. It is protected so subclasses such as
     * WExercise can reach it.
     */
    protected GymupApp mApp;
    public long id = -1;
    public int owner = -1; // OWNER_DAY or OWNER_WORKOUT
    public long ownerId = -1; // day or workout id
    public boolean hasChild; // is superset?
    public long parentId = -1; // is child exercise?
    public long thExerciseId = -1;
    public boolean isMeasureWeight;
    public boolean isMeasureDistance;
    public boolean isMeasureTime;
    public boolean isMeasureReps;
    public String rule;
    /**
     * Sorts exercises within a day, a workout or a superset (ORDER BY order_num). init turns a
     * stored 0 into -1.
     */
    public long orderNum;
    public int restAfterWarming = -1; // 1st value
    public int restAfterWorking = -1; // 2nd value
    public int restAfterExercise = -1; // 3rd value
    public int color = -1;
    public float oneRepMax = -1f;
    public List<Exercise> cachedChildExercises = new ArrayList<>();
    public String tag = null;

    /**
     * Caches filled on first use or through setOwner. Every getChildExercises call replaces
     * mChildExercises.
     */
    private Day mDay;
    private Workout mWorkout;
    private List<Exercise> mChildExercises;
    private ThExercise mThExercise = null;

    public Exercise() {
        mApp = GymupApp.get();
        // exercises created later get larger order numbers
        orderNum = System.currentTimeMillis();
    }

    public Exercise(int owner) {
        this();
        this.owner = owner;
    }

    /**
     * Throws NoEntityException when no row has this id. The cursor is closed on both paths.
     */
    public Exercise(long id, int owner) throws NoEntityException {
        this();
        // Only OWNER_DAY selects "exercise". Every other owner value selects "workout".
        String table = (owner == OWNER_DAY) ? "exercise" : "workout";
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM " + table + " WHERE _id = " + id + ";", null);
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
     * A copy of the exercise's values, not stored and belonging to no owner (for the clipboard).
     */
    public Exercise(Exercise originalEx) {
        // this() sets mApp and a fresh orderNum, which is then replaced by the original's. id,
        // owner and ownerId stay -1, and tag and the caches are not copied, so the copy gets a row
        // only through an owner's addExercise.
        this();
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
     * Reads the row the cursor stands on. The caller moves and closes the cursor.
     */
    public void init(Cursor c, int owner) {
        this.owner = owner;
        // The owner column differs per table: day_id for a day, training_id otherwise.
        ownerId = MyLib.getLongSafe(c, owner == OWNER_DAY ? "day_id" : "training_id");
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        hasChild = (MyLib.getIntSafe(c, "hasChild") != -1);
        parentId = MyLib.getLongSafe(c, "parent_id");
        thExerciseId = MyLib.getLongSafe(c, "th_exercise_id");
        rule = MyLib.getStringSafe(c, "rule");
        orderNum = MyLib.getLongSafe(c, "order_num");
        // A stored 0 counts as unset. Day.addExercise replaces any orderNum <= 0 with the current
        // time, so such an exercise gets a fresh position when it is added again.
        if (orderNum == 0) orderNum = -1;
        // A flag is true whenever its column is not null, whatever value it holds.
        isMeasureWeight = !c.isNull(c.getColumnIndexOrThrow("isMeasureWeight"));
        isMeasureDistance = !c.isNull(c.getColumnIndexOrThrow("isMeasureDistance"));
        isMeasureTime = !c.isNull(c.getColumnIndexOrThrow("isMeasureTime"));
        isMeasureReps = !c.isNull(c.getColumnIndexOrThrow("isMeasureReps"));
        // Column restTime holds restAfterWorking, the second value, not the first.
        restAfterWorking = MyLib.getIntSafe(c, "restTime");
        restAfterWarming = MyLib.getIntSafe(c, "restTimeAfterWarming");
        restAfterExercise = MyLib.getIntSafe(c, "restTimeAfterExercise");
        color = MyLib.getIntSafe(c, "color");
        oneRepMax = MyLib.getFloatSafe(c, "oneRepMax");
    }

    /**
     * Loaded on first use; null when thExerciseId is not set or the row is missing.
     */
    public ThExercise getThExercise() {
        // Only a successful load is cached. A missing row is logged, mThExercise stays null, and
        // the next call tries again.
        if (mThExercise == null && thExerciseId != -1) {
            try {
                mThExercise = new ThExercise(thExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mThExercise;
    }

    /**
     * Drops the cached ThExercise, so the next getThExercise loads the new one.
     */
    public void setThExercise(long thExerciseId) {
        this.thExerciseId = thExerciseId;
        mThExercise = null;
    }

    /**
     * Reads the children from the database on every call (see getChildExercisesCached).
     */
    public List<Exercise> getChildExercises() {
        // The field itself is replaced, so getChildExercisesCached returns this fresh list
        // afterwards.
        mChildExercises = new ArrayList<>();
        String table = (owner == OWNER_DAY) ? "exercise" : "workout";
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM " + table + " WHERE parent_id = " + id
                + " ORDER BY order_num;", null);
        // On an empty result, moveToFirst fails and isAfterLast is true, so the list stays empty.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // Workout members become WExercise objects and day members plain Exercise objects, in
            // order_num order.
            mChildExercises.add(owner == OWNER_WORKOUT ? new WExercise(c) : new Exercise(c, owner));
        }
        c.close();
        return mChildExercises;
    }

    public List<Exercise> getChildExercisesCached() {
        // The first call reads the database. Later calls return the same list, even after rows
        // change, until getChildExercises runs again.
        if (mChildExercises == null) mChildExercises = getChildExercises();
        return mChildExercises;
    }

    /**
     * "warming/working/exercise" rests; an unset one shows as auto. Null when none is set.
     */
    public String getAllRestDurations() {
        // Returning null lets getPlainInfo skip the rest line entirely.
        if (restAfterWarming == -1 && restAfterWorking == -1 && restAfterExercise == -1) {
            return null;
        }
        // With only restAfterWorking = 90 set, the first and third parts show the auto text and
        // the middle one shows 90 formatted by DateUtils.
        return String.format("%1$s/%2$s/%3$s", getRestSign(restAfterWarming),
                getRestSign(restAfterWorking), getRestSign(restAfterExercise));
    }

    private String getRestSign(int rest) {
        return rest == -1 ? mApp.getString(R.string.exercise_restAuto_msg)
                : DateUtils.getSmartFormattedTime(rest);
    }

    /**
     * The rule as stored (true), or the text of resource "res_exerciseRule" + rule (false).
     */
    public String getRule(boolean isRusString) {
        // For example, rule "5" is looked up as resource "res_exerciseRule5".
        return isRusString ? rule : ExtensionsKt.findInRes("res_exerciseRule" + rule, mApp);
    }

    /**
     * Updates the stored row (no row is inserted here: the owner adds it).
     */

    public void save() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "hasChild", hasChild);
        MyLib.putValueOrNull(cv, "parent_id", parentId);
        MyLib.putValueOrNull(cv, "th_exercise_id", thExerciseId);
        // an exercise without measures is saved as weight-only
        if (!isMeasureWeight && !isMeasureDistance && !isMeasureReps && !isMeasureTime) {
            // This changes the in-memory flag as well, not only the stored value.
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
        // With owner -1 nothing is written. With id -1 the update matches no row.
        if (owner == OWNER_DAY) {
            DbManager.getDb().update("exercise", cv, "_id=" + id, null);
        } else if (owner == OWNER_WORKOUT) {
            DbManager.getDb().update("workout", cv, "_id=" + id, null);
            // Only workout exercises notify WorkoutManager here. A day exercise's change is not
            // reported to ProgramManager by save.
            if (getWorkout() != null) WorkoutManager.get().onWorkoutChanged(getWorkout());
        }
    }

    /**
     * The day or the workout this exercise belongs to; null when its row is missing.
     */
    public ExerciseOwnerInterface getAbstractOwner() {
        // A copy with owner -1 has no owner and gets null.
        if (owner == OWNER_DAY) {
            return getDay();
        } else if (owner == OWNER_WORKOUT) {
            return getWorkout();
        }
        return null;
    }

    public Day getDay() {
        // Once a day is loaded it is kept, whatever ownerId becomes later. Only setOwner(Day)
        // replaces it.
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
        // The workout is reloaded when the cached one's _id no longer equals ownerId, e.g. after
        // ownerId is reassigned.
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
     * Fills the cache; ownerId stays.
     */
    public void setOwner(Day day) {
        // Neither owner nor ownerId changes here, so the caller passes the day matching ownerId,
        // as Day.getRootExercises does.
        mDay = day;
    }

    public void setOwner(Workout workout) {
        mWorkout = workout;
    }

    /**
     * A single exercise exports its custom name (when added by the user) or its handbook id; a
     * superset exports its children. Rests and color only when set.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject rootObj = new JSONObject();
        if (!hasChild) {
            JSONObject childObj = new JSONObject();
            if (getThExercise().isAddedByUser) {
                childObj.put("name", getThExercise().getCustomName());
            } else {
                childObj.put("id", thExerciseId);
            }
            rootObj.put("thExercise", childObj);
            // Only true flags are written, so a missing key means false.
            if (isMeasureWeight) rootObj.put("isMeasureWeight", true);
            if (isMeasureDistance) rootObj.put("isMeasureDistance", true);
            if (isMeasureTime) rootObj.put("isMeasureTime", true);
            if (isMeasureReps) rootObj.put("isMeasureReps", true);
            if (rule != null) rootObj.put("rule", rule);
        } else {
            JSONArray childArr = new JSONArray();
            // Members are read fresh and each writes its own measures and rule. The superset's own
            // object carries only childExercises, rests and color.
            for (Exercise ex : getChildExercises()) {
                childArr.put(ex.getJson());
            }
            rootObj.put("childExercises", childArr);
        }
        // Key restTime holds restAfterWorking, the same naming as the column.
        if (restAfterWorking != -1) rootObj.put("restTime", restAfterWorking);
        if (restAfterWarming != -1) rootObj.put("restTimeAfterWarming", restAfterWarming);
        if (restAfterExercise != -1) rootObj.put("restTimeAfterExercise", restAfterExercise);
        if (color != -1) rootObj.put("color", color);
        return rootObj;
    }

    /**
     * Pairs are checked before single measures; -1 when nothing is measured.
     */
    public int getMeasureForIos() {
        // Pairs are tested first. With weight, reps and time all set, the first line wins and
        // gives MEASURE_WEIGHT_METRIC.
        if (isMeasureWeight && isMeasureReps) return MEASURE_WEIGHT_METRIC;
        if (isMeasureDistance && isMeasureTime) return MEASURE_REPS;
        if (isMeasureWeight && isMeasureTime) return MEASURE_WEIGHT_IMPERIAL;
        if (isMeasureDistance) return MEASURE_DISTANCE_METRIC;
        if (isMeasureTime) return MEASURE_TIME;
        if (isMeasureWeight || isMeasureReps) return MEASURE_WEIGHT_METRIC;
        return -1;
    }

    /**
     * "number. title", the rule, and for a root exercise its rests, each on its own line.
     */
    public StringBuilder getPlainInfo(String indent, String number) {
        StringBuilder sb = new StringBuilder();
        // A superset shows the generic resource title here; getCommonTitle lists its members.
        String title = !hasChild ? getThExercise().getBestName()
                : mApp.getString(R.string.exercise_superset_title);
        sb.append(indent).append(number).append(". ").append(title).append("\n");
        if (!hasChild && rule != null) {
            sb.append(indent).append(rule.replace("\n", " ")).append("\n");
        }
        // Members have parentId set, so only singles and supersets get a rest line.
        if (isRoot()) {
            String rests = getAllRestDurations();
            if (rests != null) sb.append(indent).append(rests).append("\n");
        }
        return sb;
    }

    /**
     * How many of weight, distance, time and reps are measured.
     */
    public int getMeasuresAmount() {
        int count = 0;
        if (isMeasureWeight) ++count;
        if (isMeasureDistance) ++count;
        if (isMeasureTime) ++count;
        if (isMeasureReps) ++count;
        return count;
    }

    /**
     * The exercise's name; for a superset "superset: 1. name 2. name…" (members read anew).
     */
    public String getCommonTitle() {
        if (!hasChild) return getThExercise().getBestName();
        // With members A and B this builds the superset title followed by ": 1. A 2. B".
        StringBuilder sb = new StringBuilder(mApp.getString(R.string.exercise_superset_title)).append(":");
        int i = 1;
        for (Exercise childEx : getChildExercises()) {
            sb.append(String.format(" %d. %s", i++, childEx.getThExercise().getBestName()));
        }
        return sb.toString();
    }

    public boolean isRoot() {

        return parentId == -1;
    }

    /**
     * Changes whenever the order, rests, measures, color, 1RM or rule change.
     */
    public String getFingerprint() {
        StringBuilder sb = new StringBuilder();
        // A superset appends its members' fingerprints from the cached list, then its own values.
        // A member's change shows only after getChildExercises refreshes the cache.
        if (hasChild) {
            for (Exercise childEx : getChildExercisesCached()) {
                sb.append(childEx.getFingerprint());
            }
        } else {
            sb.append(thExerciseId);
        }
        return sb.append(isMeasureWeight).append(isMeasureDistance).append(isMeasureTime)
                .append(isMeasureReps).append(orderNum).append(restAfterWarming)
                .append(restAfterWorking).append(restAfterExercise).append(color)
                .append(oneRepMax).append(rule).toString();
    }

    /**
     * "1RM: value unit" in the units of the locale, or null when not set.
     */
    public String getOneRepMaxSmart() {
        if (oneRepMax == -1) return null;
        // oneRepMax is stored in unit 1. It is shown in unit 1 for a metric locale and in unit 3
        // otherwise.
        int mass = LocaleManager.getInstance().isMetricSystem() ? 1 : 3;
        float value = UnitHelper.convert(oneRepMax, 1, mass);
        return mApp.getString(R.string.exercise_1pm_msg, UnitHelper.getValUnit2(mApp, value, mass));
    }

    private boolean isAllParamsFilled() {
        // oneRepMax is part of the test, so the rest filling still runs when only the 1RM is
        // missing.
        return restAfterWarming != -1 && restAfterWorking != -1 && restAfterExercise != -1
                && oneRepMax != -1;
    }

    /**
     * Fills unset rests and 1RM: way 1 copies them from the last same exercise, then ways 1 and 2
     * take the rests from the preferences.
     */
    public void calcParamsIfNecessary() {
        if (isAllParamsFilled()) return;

        // Both preferences default to 1 when never set.
        int restWay = PrefManager.get().getInt("restTypeCalculatingWay", 1);
        int maxWay = PrefManager.get().getInt("oneRepMaxCalculatingWay", 1);
        if (restWay == 1 || maxWay == 1) {
            // One lookup serves both the rests and the 1RM.
            WExercise latestSameEx = WorkoutManager.get().getLastSameExercise(this);
            if (latestSameEx != null) {
                // A copied value may itself be -1 when the last same exercise had it unset. The
                // preference step below then fills the rests.
                if (restWay == 1 && restAfterWarming == -1) restAfterWarming = latestSameEx.restAfterWarming;
                if (restWay == 1 && restAfterWorking == -1) restAfterWorking = latestSameEx.restAfterWorking;
                if (restWay == 1 && restAfterExercise == -1) restAfterExercise = latestSameEx.restAfterExercise;
                if (maxWay == 1 && oneRepMax == -1) oneRepMax = latestSameEx.oneRepMax;
            }
        }
        if (isAllParamsFilled()) return;

        // Take restWay 2 and maxWay 1: the rests come from the preferences and the 1RM only from
        // the last same exercise. Any other restWay leaves unset rests at -1. oneRepMax never
        // comes from the preferences, so it stays -1 without a previous exercise.
        if (restWay == 1 || restWay == 2) {
            if (restAfterWarming == -1) restAfterWarming = PrefManager.get().getRestTime1();
            if (restAfterWorking == -1) restAfterWorking = PrefManager.get().getRestTime2();
            if (restAfterExercise == -1) restAfterExercise = PrefManager.get().getRestTime3();
        }
    }

    /**
     * Measures of the last done same exercise; without one, by the handbook type: 2 distance and
     * time, 3 time, else weight and reps.
     */
    public void calcOptimalMeasures() {
        ThExercise thEx = getThExercise();
        // Without a handbook exercise the flags are left as they were.
        if (thEx == null) return;

        // All flags are cleared first, so each case below sets exactly its own flags.
        isMeasureWeight = false;
        isMeasureDistance = false;
        isMeasureTime = false;
        isMeasureReps = false;
        // This looks up the last done exercise by handbook exercise, while calcParamsIfNecessary
        // uses getLastSameExercise with this exercise.
        WExercise latestSameEx = WorkoutManager.get().getLastDoneExercise(thEx);
        if (latestSameEx != null) {
            isMeasureWeight = latestSameEx.isMeasureWeight;
            isMeasureDistance = latestSameEx.isMeasureDistance;
            isMeasureTime = latestSameEx.isMeasureTime;
            isMeasureReps = latestSameEx.isMeasureReps;
        } else if (thEx.type == 2) {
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
