/*
 * Wraps the app's default SharedPreferences behind PrefProvider, storing booleans natively and
 * every other number as a string that the typed getters parse back. When a stored value cannot be
 * read as the requested type, the getters log it, delete the key and return the caller's default.
 * Two values are cached in fields, and a change listener registered at construction clears either
 * cache when its key changes, so the next read reloads it. The whole preference map can be copied
 * to or from PrefStorage, or exported as a JSON array of name/value pairs.
 */
package com.torlaria.gymup.core.pref.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager

import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.pref.data.storage.PrefStorage

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

class PrefProviderImpl(
    context: Context,
    private val prefStorage: PrefStorage,
) : PrefProvider {

    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Cached pre-alarm value in seconds; null means not yet read or reset by the listener.
     */
    private var preAlarmTime: Int? = null
    private var replacedImageAsPreview: Boolean? = null

    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to registered
     * listeners, so a lambda passed inline could be collected and stop firing.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { s, key ->
        if (key == null) {
            return@OnSharedPreferenceChangeListener
        }

        when (key) {
            "preAlarm_time" -> preAlarmTime = null
            "replacedImageAsPreview" -> replacedImageAsPreview = null
        }
    }

    init {
        pref.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * !!!ВНИМАНИЕ!!! Читать перед применением этого метода!
     * Удаляются **ВСЕ** ключи, очищается всё. Не обязательно так.
     * Удаляет ключи из файла
     * */
    override fun clearAll() {
        // Removes every key, including the two cached ones; commit writes synchronously and its
        // success result is ignored.
        pref.edit().clear().commit()
    }

    /**
     * Удаляет ключи из файла
     * */
    override fun remove(key: String) {
        pref.edit().remove(key).apply()
    }

    /**
     * All removals go through one editor, so they are applied together in a single asynchronous
     * write.
     */
    override fun removeKeys(keys: List<String>) {
        pref.edit().run {
            keys.forEach { remove(it) }
            apply()
        }
    }

    /**
     * Удаляет ключи из файла если value is null
     * */
    override fun saveString(key: String, value: String?) {
        pref.edit().putString(key, value).apply()
    }

    /**
     * Удаляет ключи из файла если value is null
     * */
    override fun saveBoolean(key: String, value: Boolean?) {
        if (value == null) {
            pref.edit().remove(key).apply()
        } else {
            pref.edit().putBoolean(key, value).apply()
        }
    }

    /**
     * Удаляет ключи из файла если value is null
     * */
    override fun saveFloat(key: String, value: Float?) {
        if (value == null) {
            pref.edit().remove(key).apply()
        } else {
            // Floats, ints and longs are stored as strings, so they must be read through getFloat,
            // getInt or getLong here, which parse strings; reading them with the SharedPreferences
            // number getters would throw.
            pref.edit().putString(key, value.toString()).apply()
        }
    }

    /**
     * Удаляет ключи из файла если value is null
     * */
    override fun saveInt(key: String, value: Int?) {
        if (value == null) {
            pref.edit().remove(key).apply()
        } else {
            pref.edit().putString(key, value.toString()).apply()
        }
    }

    /**
     * Удаляет ключи из файла если value is null
     * */
    override fun saveLong(key: String, value: Long?) {
        if (value == null) {
            pref.edit().remove(key).apply()
        } else {
            pref.edit().putString(key, value.toString()).apply()
        }
    }

    /**
     * Stores the current epoch time in milliseconds as a string through saveLong.
     */
    override fun saveTimestamp(key: String) {
        saveLong(key, System.currentTimeMillis())
    }

    override fun getString(setName: String, defValue: String?): String? {
        return pref.getString(setName, defValue)
    }

    override fun getBoolean(setName: String, defValue: Boolean): Boolean {
        var result: Boolean = defValue
        // A key stored under another type, such as a string, makes getBoolean throw; the key is
        // then deleted and defValue is returned.
        try {
            result = pref.getBoolean(setName, defValue)
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
        }

        return result
    }

    override fun getInt(setName: String, defValue: Int): Int {
        // Example: "12" returns 12, while "12.5" or "abc" throws NumberFormatException, removes
        // the key and returns defValue. A key stored as a boolean makes getString throw and takes
        // the same path.
        try {
            val userResultString = pref.getString(setName, null)
            if (userResultString != null) {
                return userResultString.toInt()
            }
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
        }
        return defValue
    }

    override fun getLong(setName: String, defValue: Long): Long {
        try {
            val userResultString = pref.getString(setName, null)
            if (userResultString != null) {
                return userResultString.toLong()
            }
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
        }
        return defValue
    }

    override fun getFloat(setName: String, defValue: Float): Float {
        try {
            val userResultString = pref.getString(setName, null)
            if (userResultString != null) {
                return userResultString.toFloat()
            }
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
        }
        return defValue
    }

    override fun getIntOrNull(setName: String): Int? {
        // Int.MIN_VALUE is the sentinel for absent or unreadable, so a stored value equal to it is
        // also reported as null.
        val def = Int.MIN_VALUE
        val res = getInt(setName, def)
        return if (res == def) {
            null
        } else {
            res
        }
    }

    override fun getLongOrNull(setName: String): Long? {
        val def = Long.MIN_VALUE
        val res = getLong(setName, def)
        return if (res == def) {
            null
        } else {
            res
        }
    }

    override fun getFloatOrNull(setName: String): Float? {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so only a
        // stored value equal to it (about 1.4E-45) is confused with absence.
        val def = Float.MIN_VALUE
        val res = getFloat(setName, def)
        return if (res == def) {
            null
        } else {
            res
        }
    }

    override fun getStringOrNull(setName: String): String? {
        return getString(setName, null)
    }

    override fun updateSharedPrefsFromDB() {
        val preferenceEditor = pref.edit()
        // The lambda parameter shadows the pref field; here it is a stored row with name and
        // value.
        prefStorage.getPrefs().forEach { pref ->
            if ((pref.value as CharSequence).trim().toString().equals("false", true)
                || (pref.value as CharSequence).trim().toString().equals("true", true)) {
                preferenceEditor.putBoolean(pref.name, pref.value.toBoolean())
            } else {
                preferenceEditor.putString(pref.name, pref.value)
            }
        }

        // After the import, a fixed version code and the intro-shown flag are written over
        // whatever the stored rows held.
        preferenceEditor.putString("currVersionCode", "196")
        preferenceEditor.putBoolean("isIntroShown", true)
        // commit makes the import synchronous, so the values are on disk when the method returns.
        preferenceEditor.commit()
    }

    override fun saveAllSharedPrefsInDB() {
        // The map is a snapshot taken before the database is touched.
        val prefs = pref.all
        // Any exception from deleting or adding rows is swallowed, and the method returns normally
        // either way.
        runCatching {
            prefStorage.deletePrefs()
            prefStorage.addPrefs(prefs)
        }
    }

    override fun getJsonArraySettings(): JSONArray {
        val res = JSONArray()
        pref.all.forEach { entry ->
            val jo = JSONObject()
            jo.put("n", entry.key)
            // Every value is turned into a string, so booleans export as "true" or "false" and
            // numbers keep their stored string form.
            jo.put("v", entry.value.toString())
            res.put(jo)
        }
        return res
    }

    override fun isAutoCalcOneRepMax(): Boolean {
        // With the key absent, the default 1 makes this true; only a stored value of "0" turns
        // auto calculation off.
        return getInt("oneRepMaxCalculatingWay", 1) != 0
    }

    override fun getRestTime1(): Int {
        // Each rest-time getter falls back to its default when the key is missing or cannot be
        // parsed.
        return getInt("defaultRestTimeAfterWarming", 120)
    }

    override fun getRestTime2(): Int {
        return getInt("defaultRestTime", 180)
    }

    override fun getRestTime3(): Int {
        return getInt("defaultRestTimeBetweenExercises", 120)
    }

    override fun isCustomThumbAsPreview(): Boolean {
        // Read once and cached until the listener resets the field on a change to
        // "replacedImageAsPreview".
        if (replacedImageAsPreview == null) {
            replacedImageAsPreview = getBoolean("replacedImageAsPreview", true)
        }
        return replacedImageAsPreview!!
    }

    override fun saveCalcParams_1PM(liftWeightConverted: Float, liftReps: Float) {
        pref.edit().run {
            putString("calc_liftWeight", liftWeightConverted.toString())
            putString("calc_liftReps", liftReps.toString())
            apply()
        }
    }

    override fun saveCalcParams_OTT(isMale: Boolean, wrist: Float) {
        pref.edit().run {
            // "calc_isMale" is also written by saveCalcParams_RDSh, and "calc_wrist" by
            // saveCalcParams_IPT, so the calculators share these values.
            putBoolean("calc_isMale", isMale)
            putString("calc_wrist", wrist.toString())
            apply()
        }
    }

    override fun saveCalcParams_IPT(wristConverted: Float) {
        // Goes through saveFloat and writes the same "calc_wrist" key as saveCalcParams_OTT.
        saveFloat("calc_wrist", wristConverted)
    }

    override fun saveCalcParams_PZh(
        abdominalSkinfold: Float,
        tricepsSkinfold: Float,
        hipSkinfold: Float,
        sideSkinfold: Float,
        age: Float
    ) {
        pref.edit().run {
            putString("calc_abdominalSkinfold", abdominalSkinfold.toString())
            putString("calc_tricepsSkinfold", tricepsSkinfold.toString())
            putString("calc_hipSkinfold", hipSkinfold.toString())
            putString("calc_sideSkinfold", sideSkinfold.toString())
            // "calc_age" is shared with saveCalcParams_ROPDSZh and saveCalcParams_RBM, so the last
            // of them to save sets it for all three.
            putString("calc_age", age.toString())
            apply()
        }
    }

    override fun saveCalcParams_RDSh(isMale: Boolean, heightConverted: Float) {
        pref.edit().run {
            putBoolean("calc_isMale", isMale)
            putString("calc_height", heightConverted.toString())
            apply()
        }
    }

    override fun saveCalcParams_ROPDSZh(age: Float, restPulse: Float) {
        pref.edit().run {
            putString("calc_age", age.toString())
            putString("calc_restPulse", restPulse.toString())
            apply()
        }
    }

    override fun saveCalcParams_RBM(
        age: Float,
        bodyWeight: Float,
        height: Float,
        lifeStyleNum: Int
    ) {
        pref.edit().run {
            putString("calc_age", age.toString())
            // "calc_bodyWeight" and "calc_height" are shared with saveCalcParams_RRK and
            // saveCalcParams_RDSh respectively.
            putString("calc_bodyWeight", bodyWeight.toString())
            putString("calc_height", height.toString())
            putString("calc_lifystyle", lifeStyleNum.toString())
            apply()
        }
    }

    override fun saveCalcParams_RRK(
        workoutPulse: Float,
        workoutDuration: Float,
        bodyWeight: Float
    ) {
        pref.edit().run {
            putString("calc_workoutPulse", workoutPulse.toString())
            putString("calc_workoutDuration", workoutDuration.toString())
            putString("calc_bodyWeight", bodyWeight.toString())
            apply()
        }
    }

    override fun saveCustomAlarm(soundType: String?, uri: Uri) {
        pref.edit().run {
            // A null soundType removes the key rather than storing null.
            putString("alarm_soundType", soundType)
            putString("alarm_ringtoneUri", uri.toString())
            apply()
        }
    }

    override fun saveCustomPreAlarm(soundType: String?, uri: Uri) {
        pref.edit().run {
            putString("preAlarm_soundType", soundType)
            putString("preAlarm_ringtoneUri", uri.toString())
            apply()
        }
    }

    override fun saveUpdateFormulaParams(koef1: Float, koef2: Float) {
        pref.edit().run {
            putString("koef1", koef1.toString())
            putString("koef2", koef2.toString())
            apply()
        }
    }

    override fun saveFilter(isFavoriteOnly: Boolean, isThExerciseOnly: Boolean, sortBy: Int) {
        pref.edit().run {
            putBoolean("isFavoriteCommentsOnly", isFavoriteOnly)
            putBoolean("isThExerciseCommentsOnly", isThExerciseOnly)
            putString("sortCommentBy", sortBy.toString())
            apply()
        }
    }

    override fun saveExercisesFilterList(filterList: List<String>) {
        pref.edit().run {
            // Keys are numbered from 1, so a list ["a", "b"] writes "exercisesFilter1" = "a" and
            // "exercisesFilter2" = "b". Higher-numbered keys left by an earlier, longer list are
            // not touched.
            for (i in 1..filterList.size) {
                putString("exercisesFilter$i", filterList[i - 1])
            }
            apply()
        }
    }

    override fun saveProgramsFilterList(filterList: List<String>) {
        pref.edit().run {
            // Uses the same 1-based numbering as saveExercisesFilterList, under the
            // "programsFilter" prefix.
            for (i in 1..filterList.size) {
                putString("programsFilter$i", filterList[i - 1])
            }
            apply()
        }
    }

    override fun getPreAlarmTimeMs(): Long {
        if (preAlarmTime == null) {
            // The stored value is in seconds and defaults to 10, which gives 10000 ms.
            preAlarmTime = getInt("preAlarm_time", 10)
        }
        // Multiplying by 1000L does the arithmetic in Long, so large second values cannot overflow
        // Int.
        return preAlarmTime!! * 1000L
    }
}
