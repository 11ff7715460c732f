/*
 * Wraps the app's default SharedPreferences as the PrefRepo store, keeping numbers as strings that
 * the getters parse back and booleans as native booleans. A read that fails to parse logs the
 * error, deletes the key and falls back to the caller's default. Two values, the pre-alarm time
 * and the preview flag, are cached in fields, and a change listener registered at construction
 * clears each cache when its key changes. The whole store can be copied to and restored from a
 * shared_prefs table through DbRepo, or exported as JSON name/value pairs.
 */
package com.torlaria.gymup.pref.data

import android.content.ContentValues
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.widget.TextView

import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.pref.domain.PrefRepo

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

class PrefRepoImpl(app: GymupApp) : PrefRepo {

    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Cached pre-alarm time in seconds; -1 means not loaded yet, so the next getPreAlarmTimeMs
     * reads it again.
     */
    private var preAlarmTime: Int = -1 // need to hold here
    /**
     * Cached preview flag; null means not loaded yet.
     */
    private var replacedImageAsPreview: Boolean? = null // need to hold here

    override fun clearAll() {
        // commit writes synchronously, so the store is empty once this returns.
        pref.edit().clear().commit()
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a lambda
     * passed directly could be collected and stop resetting the caches.
     */
    private val listener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            when (key ?: return@OnSharedPreferenceChangeListener) {
                PRE_ALARM_TIME -> preAlarmTime = -1
                REPLACED_IMAGE_AS_PREVIEW -> replacedImageAsPreview = null
            }
        }

    init {
        with (pref){
            registerOnSharedPreferenceChangeListener(listener)
        }
    }

    override fun getString(setName: String, defValue: String?): String? {
        return pref.getString(setName, defValue)
    }

    /**
     * Возвращает значение параметра. Если параметр отудствует в saved_prefs,
     * возвращается defValue
     */
    override fun getFloat(setName: String, defValue: Float): Float {
        // Numbers are stored as strings (see the save overloads), so a value that is not a valid
        // float, or a key holding a boolean, throws here; e.g. "abc" is removed and defValue
        // returned.
        try { // кастыль для случая, если параметр нельзя спарсить.
            val value = pref.getString(setName, null)
            return value?.toFloat() ?: defValue
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            return defValue
        }
    }

    override fun getInt(setName: String, defValue: Int): Int {
        try { // кастыль для случая, если параметр нельзя спарсить.
            val value = pref.getString(setName, null)
            // A float written by save(key, Float), such as "1.5", fails toInt and is deleted like
            // any unparsable value.
            return value?.toInt() ?: defValue
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            return defValue
        }
    }

    override fun getLong(setName: String, defValue: Long): Long {
        try { // кастыль для случая, если параметр нельзя спарсить.
            val value = pref.getString(setName, null)
            return value?.toLong() ?: defValue
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            return defValue
        }
    }

    /**
     * pref.getBoolean throws if the key holds a string, which is why this is also guarded.
     */
    override fun getBoolean(setName: String, defValue: Boolean): Boolean {
        try { // кастыль для случая, если параметр нельзя спарсить.
            return pref.getBoolean(setName, defValue)
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            return defValue
        }
    }

    override fun remove(key: String) {
        pref.edit().remove(key).apply()
    }

    override fun save(key: String, value: String?) {
        pref.edit().putString(key, value).apply()
    }

    override fun save(key: String, value: Int) {
        // Every numeric overload stores the decimal string, matching what getInt, getLong and
        // getFloat parse.
        pref.edit().putString(key, value.toString()).apply()
    }

    override fun save(key: String, value: Float) {
        pref.edit().putString(key, value.toString()).apply()
    }

    override fun save(key: String, value: Long) {
        pref.edit().putString(key, value.toString()).apply()
    }

    override fun save(key: String, value: Boolean) {
        pref.edit().putBoolean(key, value).apply()
    }

    override fun save(key: String, textView: TextView) {
        pref.edit().putString(key, textView.text.toString()).apply()
    }

    /**
     * Restores preferences from the shared_prefs table written by saveAllSharedPrefsInDB, merging
     * over existing keys in one synchronous commit.
     */
    override fun updateSharedPrefsFromDB(dbRepo: DbRepo) {
        val editor: SharedPreferences.Editor = pref.edit()

        val cursor = dbRepo.rawQuery("SELECT * FROM shared_prefs;")
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            val value = cursor.getString(cursor.getColumnIndexOrThrow("value"))
            // Text equal to true or false, ignoring case and surrounding spaces, becomes a
            // boolean; everything else stays a string, which suits the numeric getters since
            // numbers are kept as strings anyway.
            when {
                value.trim().equals("false", true) -> editor.putBoolean(
                    name, value.toBoolean()
                )

                value.trim().equals("true", true) -> editor.putBoolean(
                    name, value.toBoolean()
                )

                else -> editor.putString(name, value)
            }
            cursor.moveToNext()
        }
        cursor.close()
        // Both keys are forced after the loop so they override whatever the table held for them.
        editor.putString("currVersionCode", "166") //обновляем версию из DB
        editor.putBoolean("isIntroShown", true) //к какой бы версии не подключался, считаем что intro уже пройден
        editor.commit()
    }

    /**
     * Replaces the table contents with one row per preference; booleans become "true"/"false",
     * which updateSharedPrefsFromDB turns back into booleans. Any failure is only logged, so the
     * table may be left partly written.
     */
    override fun saveAllSharedPrefsInDB(dbRepo: DbRepo) {
        val settingsMap = pref.all
        try {
            dbRepo.execSQL("DELETE FROM shared_prefs;")

            // One ContentValues is reused; each put overwrites the previous row's name and value
            // before the insert.
            val cv = ContentValues()
            for ((key, value) in settingsMap.entries) {
                cv.put("name", key)
                cv.put("value", value.toString())
                dbRepo.getDb().insert("shared_prefs", null, cv)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun getJsonArraySettings(): JSONArray {
        // Every value is stringified, so booleans and numbers both appear as strings in the v
        // field.
        val jsonArray =
            JSONArray() // [{n: curWeightString, v: "50.0"},{n: unit, v: 0},...]
        for ((key, value) in pref.all) {
            val oneSet = JSONObject().apply {
                put("n", key)
                put("v", value.toString())
            }
            jsonArray.put(oneSet)
        }
        return jsonArray
    }

    /**
     * In milliseconds.
     */
    override fun getPreAlarmTimeMs() : Long {
        // Loads once and reuses the cached seconds until the listener resets them; e.g. stored
        // "15" gives 15000, an absent key gives 10000.
        if (preAlarmTime == -1) {
            preAlarmTime = getInt(PRE_ALARM_TIME, 10)
        }
        // Multiplying by a Long keeps the result in Long arithmetic.
        return (preAlarmTime * 1000L)
    }

    override fun getRestTime1(): Int = getInt("defaultRestTimeAfterWarming", 120)
    override fun getRestTime2(): Int = getInt("defaultRestTime", 180)
    override fun getRestTime3(): Int = getInt("defaultRestTimeBetweenExercises", 120)


    override fun isAutoCalcRestTime(): Boolean {
        // Any stored value other than 0 means automatic; the default 2 therefore counts as
        // enabled.
        return getInt("restTypeCalculatingWay", 2) != 0
    }

    override fun isAutoCalcOneRepMax(): Boolean {
        // Default 1 likewise means enabled when the key is absent.
        return getInt("oneRepMaxCalculatingWay", 1) != 0
    }

    override fun isCustomThumbAsPreview(): Boolean {
        // Loaded once and reused until the listener resets the field to null, which makes the !!
        // below safe after this branch.
        if (replacedImageAsPreview == null) {
            replacedImageAsPreview = getBoolean(REPLACED_IMAGE_AS_PREVIEW, true)
        }
        return replacedImageAsPreview!!
    }

    override fun saveProgramsFilterList(filterList: List<String>) {
        val editor: SharedPreferences.Editor = pref.edit()
        // Keys are 1-based, so a list of two gives programsFilter1 and programsFilter2; an empty
        // list writes nothing.
        for (i in 1..filterList.size) editor.putString("programsFilter$i", filterList[i - 1])
        editor.apply()
    }

    override fun saveExercisesFilterList(filterList: List<String>) {
        val editor: SharedPreferences.Editor = pref.edit()
        // Same 1-based numbering as saveProgramsFilterList, under the exercisesFilter prefix.
        for (i in 1..filterList.size) editor.putString("exercisesFilter$i", filterList[i - 1])
        editor.apply()
    }

    override fun saveFilter(isFavoriteOnly: Boolean, isThExerciseOnly: Boolean, sortBy: Int) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putBoolean("isFavoriteCommentsOnly", isFavoriteOnly)
        editor.putBoolean("isThExerciseCommentsOnly", isThExerciseOnly)
        // Stored as a string so getInt can read it back.
        editor.putString("sortCommentBy", sortBy.toString())
        editor.apply()
    }

    override fun saveCustomAlarm(soundType: String?, uri: Uri) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("alarm_soundType", soundType)
        // The Uri is kept as its string form and must be parsed again by whoever reads it.
        editor.putString("alarm_ringtoneUri", uri.toString())
        editor.apply()
    }

    override fun saveCustomPreAlarm(soundType: String?, uri: Uri) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("preAlarm_soundType", soundType)
        editor.putString("preAlarm_ringtoneUri", uri.toString())
        editor.apply()
    }

    /**
     * Several calculators share keys: calc_age is also written by RBM and ROPDSZh, so saving one
     * calculator changes the prefilled values of the others.
     */
    override fun saveCalcParams_PZh(
        abdominalSkinfold: Float, tricepsSkinfold: Float, hipSkinfold: Float, sideSkinfold: Float, age: Float
    ) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("calc_abdominalSkinfold", abdominalSkinfold.toString())
        editor.putString("calc_tricepsSkinfold", tricepsSkinfold.toString())
        editor.putString("calc_hipSkinfold", hipSkinfold.toString())
        editor.putString("calc_sideSkinfold", sideSkinfold.toString())
        editor.putString("calc_age", age.toString())
        editor.apply()
    }

    override fun saveCalcParams_IPT(wristConverted: Float) {
        // Goes through save(key, Float), giving the same string format as saveCalcParams_OTT for
        // the shared calc_wrist key.
        save("calc_wrist", wristConverted)
    }

    override fun saveCalcParams_OTT(isMale: Boolean, wrist: Float) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putBoolean("calc_isMale", isMale)
        editor.putString("calc_wrist", wrist.toString())
        editor.apply()
    }

    override fun saveCalcParams_RBM(
        age: Float, bodyWeight: Float, height: Float, lifeStyleNum: Int
    ) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("calc_age", age.toString())
        editor.putString("calc_bodyWeight", bodyWeight.toString())
        editor.putString("calc_height", height.toString())
        // The key spelling here must match whatever reads the lifestyle value back.
        editor.putString("calc_lifystyle", lifeStyleNum.toString())
        editor.apply()
    }

    override fun saveCalcParams_RDSh(isMale: Boolean, heightConverted: Float) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putBoolean("calc_isMale", isMale)
        // Shares calc_isMale with saveCalcParams_OTT and calc_height with saveCalcParams_RBM.
        editor.putString("calc_height", heightConverted.toString())
        editor.apply()
    }

    override fun saveCalcParams_ROPDSZh(age: Float, restPulse: Float) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("calc_age", age.toString())
        editor.putString("calc_restPulse", restPulse.toString())
        editor.apply()
    }

    override fun saveCalcParams_RRK(workoutPulse: Float, workoutDuration: Float, bodyWeight: Float) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("calc_workoutPulse", workoutPulse.toString())
        editor.putString("calc_workoutDuration", workoutDuration.toString())
        // Shares calc_bodyWeight with saveCalcParams_RBM.
        editor.putString("calc_bodyWeight", bodyWeight.toString())
        editor.apply()
    }

    override fun saveUpdateFormulaParams(koef1: Float, koef2: Float) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("koef1", koef1.toString())
        editor.putString("koef2", koef2.toString())
        editor.apply()
    }

    override fun saveCalcParams_1PM(liftWeightConverted: Float, liftReps: Float) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("calc_liftWeight", liftWeightConverted.toString())
        editor.putString("calc_liftReps", liftReps.toString())
        editor.apply()
    }

    companion object {
        /**
         * Keys the listener watches to reset the cached fields.
         */
        private const val PRE_ALARM_TIME = "preAlarm_time"
        private const val REPLACED_IMAGE_AS_PREVIEW = "replacedImageAsPreview"
    }

}
