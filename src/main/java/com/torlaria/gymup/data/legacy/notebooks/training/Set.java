/*
 * Holds one set's values, converts them between stored and requested units, and derives tonnage,
 * total distance, 1RM, intensity and speed. Values are nullable Floats so an empty value differs
 * from 0. The getters return 0 for empty (koef1 returns 1), save and getJson write NULL or skip
 * nulls, and getPlainInfo shows only given values. save updates the row, then resets the owning
 * WExercise's statistics and reports it on EventBus. The owner is loaded lazily from wExerciseId
 * unless setOwner supplied it.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.feature.calc.domain.CalcHelper;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One set of a workout exercise (table "set_"). Weight and koef2 are kept in kg (unit 1),
 * distance in m (unit 12), time in minutes. Full weight = koef1 * weight + koef2. A value not
 * given is empty (null). The desired units are only for showing and entering, not stored.
 */
public class Set {
    public long _id = -1;
    /**
     * Read from column workout_id. It holds the id of the exercise row, which for workouts lives
     * in table "workout".
     */
    public long wExerciseId = -1;
    public int effort = -1; // 1 warming up ... 5 limit, -1 not given
    public String comment = null;
    public long finishDateTime = -1;
    /**
     * Used only by getPlainInfo to choose the units shown.
     */
    public int desiredWeightUnit = 1;
    public int desiredDistanceUnit = 13;

    /**
     * A null field means the value was not given.
     */
    private Float mWeight = null;
    private Float mDistance = null;
    private Float mTime = null;
    private Float mReps = null;
    private Float mKoef1 = null;
    private Float mKoef2 = null;
    private WExercise mOwner = null;

    public Set() {
    }

    public Set(long setId) throws NoEntityException {
        // Throws NoEntityException when the row is missing. The cursor is closed on both paths.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM set_ WHERE _id = " + setId + ";", null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c);
        c.close();
    }

    public Set(Cursor c) {
        init(c);
    }

    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        // The column name differs from the field name.
        wExerciseId = MyLib.getLongSafe(c, "workout_id");
        mWeight = getFloatOrNull(c, "weight");
        mDistance = getFloatOrNull(c, "distance");
        mTime = getFloatOrNull(c, "time");
        mReps = getFloatOrNull(c, "reps");
        mKoef1 = getFloatOrNull(c, "koef1");
        mKoef2 = getFloatOrNull(c, "koef2");
        effort = MyLib.getIntSafe(c, "hard_sense");
        finishDateTime = MyLib.getLongSafe(c, "finishDateTime");
        comment = MyLib.getStringSafe(c, "comment");
    }

    /**
     * A NULL column gives null rather than 0, which keeps empty values distinct from a stored 0.
     */
    private static Float getFloatOrNull(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getFloat(index);
    }

    /**
     * The exercise of this set; loaded on first use, null when its row is missing.
     */
    public WExercise getOwner() {
        // Only a successful load is cached. A missing exercise is logged and tried again on the
        // next call.
        if (mOwner == null) {
            try {
                mOwner = new WExercise(wExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mOwner;
    }

    public void setOwner(WExercise wExercise) {
        mOwner = wExercise;
    }

    public boolean isWeightEmpty() {
        return mWeight == null;
    }

    public boolean isDistanceEmpty() {
        return mDistance == null;
    }

    public boolean isTimeEmpty() {
        return mTime == null;
    }

    public boolean isRepsEmpty() {
        return mReps == null;
    }

    public boolean isKoef1Empty() {
        return mKoef1 == null;
    }

    public boolean isKoef2Empty() {
        return mKoef2 == null;
    }

    public void resetWeight() {
        mWeight = null;
    }

    public void resetDistance() {
        mDistance = null;
    }

    public void resetTime() {
        mTime = null;
    }

    public void resetReps() {
        mReps = null;
    }

    /**
     * Weight in the given unit; 0 when empty.
     */
    public float getWeight(int unit) {
        return UnitHelper.convert(mWeight == null ? 0 : mWeight, 1, unit);
    }

    public void setWeight(float weight, int unit) {
        // Input in unit 1 is stored unchanged; any other unit is converted to unit 1 first.
        mWeight = UnitHelper.convert(weight, unit, 1);
    }

    public float getDistance(int unit) {
        return UnitHelper.convert(mDistance == null ? 0 : mDistance, 12, unit);
    }

    public void setDistance(float distance, int unit) {
        mDistance = UnitHelper.convert(distance, unit, 12);
    }

    /**
     * Time in minutes; 0 when empty.
     */
    public float getTime() {
        return mTime == null ? 0 : mTime;
    }

    public void setTime(float minutes) {
        mTime = minutes;
    }

    /**
     * Reps; 0 when empty.
     */
    public float getReps() {
        return mReps == null ? 0 : mReps;
    }

    public void setReps(float reps) {
        mReps = reps;
    }

    /**
     * koef1; 1 when empty.
     */
    public float getKoef1() {
        // An empty koef1 counts as 1, so the full weight is then just weight + koef2.
        return mKoef1 == null ? 1 : mKoef1;
    }

    public void setKoef1(float koef1) {
        mKoef1 = koef1;
    }

    /**
     * koef2 in the given weight unit; 0 when empty.
     */
    public float getKoef2(int unit) {
        return UnitHelper.convert(mKoef2 == null ? 0 : mKoef2, 1, unit);
    }

    public void setKoef2(float koef2, int unit) {
        mKoef2 = UnitHelper.convert(koef2, unit, 1);
    }

    private float getRepsSmart() {
        // Empty reps count as 1 for tonnage, total distance and 1RM, although getReps returns 0.
        return mReps == null ? 1 : mReps;
    }

    /**
     * koef1 * weight + koef2, in the given weight unit.
     */
    public float getFullWeight(int unit) {
        // koef1 2, weight 20 and koef2 10 give 2 * 20 + 10 = 50 in unit 1 before conversion. An
        // empty weight leaves only koef2.
        float fullWeightKg = getKoef1() * (mWeight == null ? 0 : mWeight) + getKoef2(1);
        return UnitHelper.convert(fullWeightKg, 1, unit);
    }

    /**
     * The full weight in the given unit with its unit, e.g. "52.5 kg".
     */
    public String getFullWeightSmart(int unit) {
        return UnitHelper.getValUnit(GymupApp.get(), getFullWeight(unit), unit);
    }

    /**
     * Full weight times reps
 (a set without reps counts once), in a weight unit.
     */
    public float getTonnage(int unit) {
        // 50 with 8 reps gives 400. Without reps it gives 50.
        return getFullWeight(unit) * getRepsSmart();
    }

    /**
     * Distance times reps, in a distance unit.
     */
    public float getTotalDistance(int unit) {
        return getDistance(unit) * getRepsSmart();
    }

    /**
     * One-rep max from the full weight and reps: the mean of the Brzycki, Epley and Lander formulas.
     */
    public float get1RM(int unit) {
        // Weight and reps are passed to all three formulas in the requested unit, so the mean is
        // in that unit too.
        float weight = getFullWeight(unit);
        float reps = getRepsSmart();
        return (CalcHelper.INSTANCE.get1pmBrzycki(weight, reps)
                + CalcHelper.INSTANCE.get1pmEpley(weight, reps)
                + CalcHelper.INSTANCE.get1pmLander(weight, reps)) / 3f;
    }

    /**
     * Tonnage (t) per hour of the set's time, in the given unit; 0 without time.
     */
    public float getIntensity(int unit) {
        // This check avoids dividing by zero. Minutes / 60 gives hours, so a tonnage of 2 over 30
        // minutes gives 2 / 0.5 = 4, which is converted from unit 22 to the requested unit.
        if (getTime() == 0) return 0;
        return UnitHelper.convert(getTonnage(2) / (getTime() / 60f), 22, unit);
    }

    /**
     * Distance (km) per hour of the set's time, in the given unit; 0 without time.
     */
    public float getSpeed(int unit) {
        if (getTime() == 0) return 0;
        // 5 in unit 13 over 25 minutes gives 5 / (25 / 60) = 12, which is converted from unit 31.
        return UnitHelper.convert(getDistance(13) / (getTime() / 60f), 31, unit);
    }

    /**
     * Stores the values of this set in its row.
     */
    public void save() {
        ContentValues cv = new ContentValues();
        // Empty values are written as NULL, so a value cleared by a reset method is cleared in the
        // row as well.
        putOrNull(cv, "weight", mWeight);
        putOrNull(cv, "distance", mDistance);
        putOrNull(cv, "time", mTime);
        putOrNull(cv, "reps", mReps);
        putOrNull(cv, "koef1", mKoef1);
        putOrNull(cv, "koef2", mKoef2);
        // wExerciseId and finishDateTime are not written by save.
        MyLib.putValueOrNull(cv, "hard_sense", effort);
        MyLib.putValueOrNull(cv, "comment", comment);
        DbManager.getDb().update("set_", cv, "_id=" + _id, null);
        // This may load the owner. Resetting its statistics makes any derived totals it caches be
        // computed again.
        WExercise owner = getOwner();
        if (owner != null) {
            owner.resetStat();
            EventBus.INSTANCE.registerWExerciseChanged(owner);
        }
    }

    private static void putOrNull(ContentValues cv, String column, Float value) {
        if (value == null) cv.putNull(column); else cv.put(column, value);
    }

    /**
     * The set as the workout export writes it: the values given, in kg, m and minutes.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Only given values are written. finishDateTime is always written, as -1 when it is not
        // set.
        if (mWeight != null) result.put("weight", mWeight);
        if (mDistance != null) result.put("distance", mDistance);
        if (mTime != null) result.put("time", mTime);
        if (mReps != null) result.put("reps", mReps);
        if (mKoef1 != null) result.put("koef1", mKoef1);
        if (mKoef2 != null) result.put("koef2", mKoef2);
        if (effort != -1) result.put("hard_sense", effort);
        if (comment != null) result.put("comment", comment);
        result.put("finishDateTime", finishDateTime);
        return result;
    }

    /**
     * "N. weight x reps, distance, time", then the comment, for the workout as text.
     */
    public StringBuilder getPlainInfo(String indent, int number) {
        GymupApp app = GymupApp.get();
        StringBuilder values = new StringBuilder();
        if (mWeight != null) {
            // Shows the full weight, koef1 and koef2 included, in desiredWeightUnit.
            values.append(UnitHelper.getValUnit(app, getFullWeight(desiredWeightUnit), desiredWeightUnit));
        }
        if (mReps != null) {
            // Separators appear only between present parts. Weight and reps give "50 kg x 8", reps
            // alone give just the reps.
            values.append(values.length() > 0 ? " x " : "").append(MyLib.getWLN(getReps()));
        }
        if (mDistance != null) {
            values.append(values.length() > 0 ? ", " : "")
                    .append(UnitHelper.getValUnit(app, getDistance(desiredDistanceUnit), desiredDistanceUnit));
        }
        if (mTime != null) {
            values.append(values.length() > 0 ? ", " : "")
                    .append(DateUtils.getSmartFormattedTime((long) (getTime() * 60)));
        }
        StringBuilder sb = new StringBuilder();
        // A set without any values still gets its "N. " line.
        sb.append(indent).append(number).append(". ").append(values).append("\n");
        if (comment != null) sb.append(indent).append(comment.replace("\n", " ")).append("\n");
        return sb;
    }

    /**
     * Changes whenever a stored value changes.
     */
    public String getFingerprint() {
        // Empty fields print as "null", so an empty value and a 0 give different fingerprints.
        return "" + _id + wExerciseId + mWeight + mDistance + mTime + mReps + mKoef1 + mKoef2
                + effort + comment + finishDateTime;
    }
}
