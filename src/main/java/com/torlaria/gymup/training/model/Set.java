/*
 * Holds one stored set's measures and turns them into the numbers and texts the app shows:
 * converted weight and distance, tonnage, total distance, an estimated one-rep max, a plain-text
 * line, JSON and a change fingerprint. Every measure sits in a private float where -1 marks
 * absence. The is...Empty checks test that marker, and most getters turn it into 0, or into 1 for
 * reps in totals. The owner exercise is cached after the first lookup or after setOwner, which
 * also rewrites wExerciseId.
 */
package com.torlaria.gymup.training.model;

import android.database.Cursor;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.LocaleManager;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.feature.calc.domain.CalcHelper;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One set of a workout exercise: a row of the set_ table. Weight and koef2 are kept in kg (unit 1),
 * distance in m (unit 12), time in minutes; -1 means no value, as in the db (NULL). Full weight is
 * koef1 * weight + koef2. A set that is not stored yet has _id -1; WExercise.addSet stores it.
 */
public class Set {
    /**
     * Stays -1 until the row is stored; it feeds the fingerprint, so storing changes it.
     */
    public long _id = -1;
    public long wExerciseId = -1; // db field workout_id
    public long finishDateTime = -1;
    public int effort = -1; // db field hard_sense, 1..5
    public String comment = null;

    /**
     * Private, so the getters decide what an absent value reads as.
     */
    private float mWeight = -1;
    private float mDistance = -1;
    private float mTime = -1;
    private float mReps = -1;
    private float mKoef1 = -1;
    private float mKoef2 = -1;

    private WExercise mOwner = null;

    public Set() {
    }

    /**
     * Reads every column by name, so the cursor needs no set column order; it must already sit on
     * a row.
     */
    public Set(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        wExerciseId = MyLib.getLongSafe(c, "workout_id");
        finishDateTime = MyLib.getLongSafe(c, "finishDateTime");
        effort = MyLib.getIntSafe(c, "hard_sense");
        comment = MyLib.getStringSafe(c, "comment");
        mWeight = MyLib.getFloatSafe(c, "weight");
        mDistance = MyLib.getFloatSafe(c, "distance");
        mTime = MyLib.getFloatSafe(c, "time");
        mReps = MyLib.getFloatSafe(c, "reps");
        mKoef1 = MyLib.getFloatSafe(c, "koef1");
        mKoef2 = MyLib.getFloatSafe(c, "koef2");
    }

    /**
     * The exercise of the set: the one given by setOwner, else the one of wExerciseId, read from
     * the db on first call (null if it doesn't exist).
     */
    public WExercise getOwner() {
        // A lookup that throws leaves mOwner null, so the next call tries the db again; with no
        // wExerciseId it answers null at once.
        if (mOwner == null && wExerciseId != -1) {
            try {
                mOwner = new WExercise(wExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mOwner;
    }

    public void setOwner(WExercise owner) {
        mOwner = owner;
        // Keeps the id in step with the object, so the fingerprint changes with the owner.
        wExerciseId = owner.id;
    }

    public boolean isWeightEmpty() {
        // -1 is exact in float, so an exact comparison finds the marker.
        return mWeight == -1;
    }

    public boolean isDistanceEmpty() {
        return mDistance == -1;
    }

    public boolean isTimeEmpty() {
        return mTime == -1;
    }

    public boolean isRepsEmpty() {
        return mReps == -1;
    }

    public boolean isKoef1Empty() {
        return mKoef1 == -1;
    }

    public boolean isKoef2Empty() {
        return mKoef2 == -1;
    }

    /**
     * Weight without koef1 and koef2, in the weight unit given (1 - kg).
     */
    public float getWeight(int unit) {
        return isWeightEmpty() ? 0 : UnitHelper.convert(mWeight, 1, unit);
    }

    /**
     * koef1 * weight + koef2 (koef1 1 and koef2 0 when not set), in the weight unit given.
     */
    public float getFullWeight(int unit) {
        // Example: koef1 2, weight 20 kg and koef2 5 give 2 * 20 + 5 = 45 kg before conversion;
        // with only weight 20 set it gives 1 * 20 + 0 = 20.
        float koef1 = isKoef1Empty() ? 1 : mKoef1;
        float koef2 = isKoef2Empty() ? 0 : mKoef2;
        float weight = isWeightEmpty() ? 0 : mWeight;
        return UnitHelper.convert(koef1 * weight + koef2, 1, unit);
    }

    /**
     * Distance in the distance unit given (12 - m).
     */
    public float getDistance(int unit) {
        return isDistanceEmpty() ? 0 : UnitHelper.convert(mDistance, 12, unit);
    }

    /**
     * Time in minutes.
     */
    public float getTime() {
        return isTimeEmpty() ? 0 : mTime;
    }

    public void setTime(float minutes) {
        mTime = minutes;
    }

    public void resetTime() {
        mTime = -1;
    }

    public float getReps() {
        return isRepsEmpty() ? 0 : mReps;
    }

    public float getKoef1() {
        // Returns the raw value, -1 included, unlike the other getters.
        return mKoef1;
    }

    /**
     * koef2 in the weight unit given.
     */
    public float getKoef2(int unit) {
        return isKoef2Empty() ? 0 : UnitHelper.convert(mKoef2, 1, unit);
    }

    /**
     * A set without reps counts once.
     */
    private float getRepsSmart() {
        return isRepsEmpty() ? 1 : mReps;
    }

    /**
     * Full weight times reps, in the weight unit given.
     */
    public float getTonnage(int unit) {
        // Example: a full weight of 45 kg with reps empty gives a tonnage of 45, and with 10 reps
        // it gives 450.
        return getFullWeight(unit) * getRepsSmart();
    }

    /**
     * Distance times reps, in the distance unit given.
     */
    public float getTotalDistance(int unit) {
        return getDistance(unit) * getRepsSmart();
    }

    /**
     * One-rep max from full weight and reps: the mean of the Brzycki, Epley and Lander formulas.
     */
    public float get1RM(int unit) {
        float weight = getFullWeight(unit);
        float reps = getRepsSmart();
        CalcHelper calc = CalcHelper.INSTANCE;
        // The sum of the three estimates is divided by 3f to take their mean, in the unit the full
        // weight was asked in.
        return (calc.get1pmBrzycki(weight, reps) + calc.get1pmEpley(weight, reps)
                + calc.get1pmLander(weight, reps)) / 3f;
    }

    /**
     * A line of the workout's plain text: "1. 80kg x 10 (comment)", units of the locale's system.
     */
    public String getPlainInfo(String preText, int number) {
        GymupApp app = GymupApp.get();
        boolean isMetric = LocaleManager.getInstance().isMetricSystem();
        StringBuilder values = new StringBuilder();
        if (!isWeightEmpty()) {
            // Unit codes come from the locale's metric flag. Only measures that are set get a
            // part, joined by " x " in the order weight, distance, time, reps.
            int unit = isMetric ? 1 : 3;
            appendValue(values, UnitHelper.getValUnit2(app, getFullWeight(unit), unit));
        }
        if (!isDistanceEmpty()) {
            int unit = isMetric ? 13 : 15;
            appendValue(values, UnitHelper.getValUnit2(app, getDistance(unit), unit));
        }
        if (!isTimeEmpty()) {
            // Time needs no conversion: mTime is already in minutes and is passed with its own
            // unit code.
            appendValue(values, UnitHelper.getValUnit2(app, mTime, 53));
        }
        if (!isRepsEmpty()) {
            appendValue(values, MyLib.getWLN(mReps));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(preText).append(number).append(". ").append(values);
        if (comment != null) {
            // Line breaks in the comment become spaces, so the set stays on one line of the text.
            sb.append(" (").append(comment.replace("\n", " ")).append(")");
        }
        return sb.append("\n").toString();
    }

    private static void appendValue(StringBuilder sb, String value) {
        // The separator goes only between parts, so a single part gets none.
        if (sb.length() > 0) sb.append(" x ");
        sb.append(value);
    }

    /**
     * Json of the set's values; keys of the values that are not set are left out.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (!isWeightEmpty()) jsonObject.put("weight", mWeight);
        if (!isDistanceEmpty()) jsonObject.put("distance", mDistance);
        if (!isTimeEmpty()) jsonObject.put("time", mTime);
        if (!isRepsEmpty()) jsonObject.put("reps", mReps);
        if (!isKoef1Empty()) jsonObject.put("koef1", mKoef1);
        if (!isKoef2Empty()) jsonObject.put("koef2", mKoef2);
        if (effort != -1) jsonObject.put("effort", effort);
        if (comment != null) jsonObject.put("comment", comment);
        if (finishDateTime != -1) jsonObject.put("finishDateTime", finishDateTime);
        return jsonObject;
    }

    /**
     * Changes whenever a stored value changes.
     */
    public String getFingerprint() {
        // The leading empty string makes every + a string concatenation; without it, _id +
        // wExerciseId would be added as numbers before any text is joined.
        return "" + _id + wExerciseId + mWeight + mDistance + mTime + mReps + mKoef1 + mKoef2
                + effort + comment + finishDateTime;
    }
}
