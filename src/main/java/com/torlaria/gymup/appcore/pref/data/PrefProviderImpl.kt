/*
 * Stores app settings in the default SharedPreferences, with typed save and read helpers,
 * fixed-key getters for particular settings, and savers for calculator inputs. Int, Long and Float
 * values are written as their toString text and parsed back on read. A read that throws, because
 * of a wrong stored type or unparsable text, logs the error, removes the key and returns the
 * caller's default. Two settings are cached in fields, and a change listener registered at
 * construction clears the matching cache when its key changes, so the next read reloads it. The
 * whole preference map can be copied into PrefStorage, restored from it, or exported as a JSON
 * array.
 */
package com.torlaria.gymup.appcore.pref.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.pref.data.storage.PrefStorage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Every read and write goes to the default SharedPreferences of the given context; prefStorage is
 * used only by the database copy and restore methods.
 */
class PrefProviderImpl(
        context: Context,
        private val prefStorage: PrefStorage
) : PrefProvider {

    private val pref = PreferenceManager.getDefaultSharedPreferences(context)

    // cached values
    private var preAlarmTime: Int? = null
    private var replacedImageAsPreview: Boolean? = null

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a lambda
     * passed inline could be garbage-collected and stop clearing the caches.
     */
    private val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                // Do specific processing for an exact setting
                when (key) {
                    "preAlarm_time" -> preAlarmTime = null
                    "replacedImageAsPreview" -> replacedImageAsPreview = null
                    else -> Unit
                }
            }

    /**
     * Registering here lets changes made through any editor on the same preferences reach the
     * listener, not only changes made by this class.
     */
    init {
        pref.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * commit blocks until the data is written, unlike the apply used by most writers here, which
     * updates memory at once and writes to disk in the background.
     */
    override fun clearAll() {
        pref.edit().clear().commit()
    }

    override fun remove(key: String) {
        pref.edit().remove(key).apply()
    }

    /**
     * All removals share one editor, so they take effect together in a single apply.
     */
    override fun removeKeys(keys: List<String>) {
        val prefEditor = pref.edit()
        keys.forEach {
            prefEditor.remove(it)
        }
        prefEditor.apply()
    }

    /**
     * A null value goes to putString, which the Android editor treats like remove, so
     * saveString(key, null) deletes the key.
     */
    override fun saveString(key: String, value: String?) {
        pref.edit().putString(key, value).apply()
    }

    /**
     * A null value removes the key instead of storing anything, so later getBoolean reads fall
     * back to their default.
     */
    override fun saveBoolean(key: String, value: Boolean?) {
        if (value == null) pref.edit().remove(key).apply()
        else pref.edit().putBoolean(key, value).apply()
    }

    /**
     * Floats, like Ints and Longs below, are saved as text, so 2.5f becomes "2.5". Only getFloat,
     * getInt and getLong here parse them back; SharedPreferences.getFloat on these keys would
     * throw.
     */
    override fun saveFloat(key: String, value: Float?) {
        if (value == null)  pref.edit().remove(key).apply()
        else pref.edit().putString(key, value.toString()).apply()
    }

    override fun saveInt(key: String, value: Int?) {
        if (value == null) pref.edit().remove(key).apply()
        else pref.edit().putString(key, value.toString()).apply()
    }

    override fun saveLong(key: String, value: Long?) {
        if (value == null) pref.edit().remove(key).apply()
        else pref.edit().putString(key, value.toString()).apply()
    }

    /**
     * Goes through saveLong, so it is stored as text and read back with getLong as epoch
     * milliseconds.
     */
    override fun saveTimestamp(key: String) {
        saveLong(key, System.currentTimeMillis())
    }

    override fun getString(setName: String, defValue: String): String {
        return pref.getString(setName, defValue) ?: defValue
    }

    /**
     * Booleans are stored natively, so this reads with getBoolean; a String or other type under
     * the key makes it throw.
     */
    override fun getBoolean(setName: String, defValue: Boolean): Boolean {
        return try {
            pref.getBoolean(setName, defValue)
        } catch (e: Exception) {
            // если в настройках где-то были установлены null или значение
            // несоответствующего типа, то само приложение никогда не заменит это значение на
            // корректное; чтобы приложение продолжало работать корректно, нужно исправить
            // значение автоматически на установку значения по умолчанию, и ошибку в приложении
            // нужно исправить, чтобы в дальнейшем значение таким не становилось.
            Timber.e(e)
            pref.edit().remove(setName).apply()
            defValue
        }
    }

    override fun getInt(setName: String, defValue: Int): Int {
        return try {
            // A missing key gives null and so defValue. "12" gives 12, while "12.5" or a Boolean
            // stored under the key throws, and the catch removes the key.
            pref.getString(setName, null)?.toInt() ?: defValue
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            defValue
        }
    }

    override fun getLong(setName: String, defValue: Long): Long {
        return try {
            pref.getString(setName, null)?.toLong() ?: defValue
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            defValue
        }
    }

    override fun getFloat(setName: String, defValue: Float): Float {
        return try {
            pref.getString(setName, null)?.toFloat() ?: defValue
        } catch (e: Exception) {
            Timber.e(e)
            pref.edit().remove(setName).apply()
            defValue
        }
    }

    /**
     * Integer.MIN_VALUE is the not-set sentinel, so a stored value of exactly Integer.MIN_VALUE is
     * also reported as null; getLongOrNull works the same way.
     */
    override fun getIntOrNull(setName: String): Int? {
        val num = getInt(setName, Integer.MIN_VALUE)
        return if (num == Integer.MIN_VALUE) null else num
    }

    override fun getLongOrNull(setName: String): Long? {
        val num = getLong(setName, java.lang.Long.MIN_VALUE)
        return if (num == java.lang.Long.MIN_VALUE) null else num
    }

    /**
     * Float.MIN_VALUE is the smallest positive Float (about 1.4e-45), not the most negative one.
     * Null comes back for a missing, removed or unparsable key, or for a stored value equal to
     * that number.
     */
    override fun getFloatOrNull(setName: String): Float? {
        val num = getFloat(setName, java.lang.Float.MIN_VALUE)
        return if (num == java.lang.Float.MIN_VALUE) null else num
    }

    override fun getStringOrNull(setName: String): String? {
        return pref.getString(setName, null)
    }

    /**
     * Rebuilds preferences from the rows in prefStorage on top of what is already stored; keys
     * with no row are left unchanged.
     */
    override fun updateSharedPrefsFromDB(currVersionCode: String) {
        val prefEditor = pref.edit()

        for (snCurr in prefStorage.getPrefs()) {
            // A value whose trimmed text is "true" or "false" in any case is stored as a Boolean
            // parsed by toBoolean. Everything else, numbers included, stays a String, which
            // matches how the numeric getters read it.
            if (snCurr.value.trim().equals("false", true) ||
                    snCurr.value.trim().equals("true", true)) {
                prefEditor.putBoolean(snCurr.name, snCurr.value.toBoolean())
            } else {
                prefEditor.putString(snCurr.name, snCurr.value)
            }
        }

        // Written after the loop, so these two keys override any rows with the same names from
        // storage.
        prefEditor.putString("currVersionCode", currVersionCode)
        prefEditor.putBoolean("isIntroShown", true)
        // commit writes synchronously, so the restored values are on disk before the method
        // returns.
        prefEditor.commit()
    }

    override fun saveAllSharedPrefsInDB() {
        // The snapshot is taken before deletePrefs. runCatching discards any exception, so the
        // caller is not told if either storage call fails.
        val allEntries: Map<String, *> = pref.all
        runCatching {
            prefStorage.deletePrefs()
            prefStorage.addPrefs(allEntries)
        }
    }

    /**
     * Exports each preference as an object {"n": key, "v": text}.
     */
    override val jsonArraySettings: JSONArray @Throws(JSONException::class) get() {
        val jsonArray = JSONArray()
        val allEntries: Map<String, *> = pref.all
        for (entry in allEntries.entries) {
            jsonArray.put(JSONObject().apply {
                put("n", entry.key)
                // Every value is sent as text through toString: Booleans become "true" or "false",
                // numbers keep their stored string, and a null value becomes "null".
                put("v", entry.value.toString())
            })
        }
        return jsonArray
    }

    override val isAutoCalcOneRepMax: Boolean get() {
        // Any stored code other than 0 means automatic calculation; a missing key defaults to 1,
        // so automatic calculation is on by default.
        val convertCode = getInt("oneRepMaxCalculatingWay", 1)
        return convertCode != 0
    }

    override val restTime1: Int get() {
        return getInt("defaultRestTimeAfterWarming", 120)
    }

    override val restTime2: Int get() {
        return getInt("defaultRestTime", 180)
    }

    override val restTime3: Int get() {
        return getInt("defaultRestTimeBetweenExercises", 120)
    }

    /**
     * Cached after the first read. The listener resets the field to null when
     * "replacedImageAsPreview" changes, which forces a fresh getBoolean on the next access.
     */
    override val isCustomThumbAsPreview: Boolean get() {
        return replacedImageAsPreview ?: run {
            getBoolean("replacedImageAsPreview", true).also {
                replacedImageAsPreview = it
            }
        }
    }

    override fun saveCalcParams_1PM(liftWeightConverted: Float, liftReps: Float) {
        val prefEditor = pref.edit()
        prefEditor.putString("calc_liftWeight", liftWeightConverted.toString())
        prefEditor.putString("calc_liftReps", liftReps.toString())
        prefEditor.apply()
    }

    /**
     * calc_isMale is shared with saveCalcParams_RDSh and calc_wrist with saveCalcParams_IPT, so
     * saving one calculator overwrites the other's last input.
     */
    override fun saveCalcParams_OTT(isMale: Boolean, wrist: Float) {
        val prefEditor = pref.edit()
        prefEditor.putBoolean("calc_isMale", isMale)
        prefEditor.putString("calc_wrist", wrist.toString())
        prefEditor.apply()
    }

    override fun saveCalcParams_IPT(wristConverted: Float) {
        saveFloat("calc_wrist", wristConverted)
    }

    /**
     * calc_age is also written by saveCalcParams_ROPDSZh and saveCalcParams_RBM, and each of them
     * overwrites the others' value.
     */
    override fun saveCalcParams_PZh(abdominalSkinfold: Float, tricepsSkinfold: Float,
                                    hipSkinfold: Float, sideSkinfold: Float, age: Float) {
        val prefEditor = pref.edit()
        prefEditor.putString("calc_abdominalSkinfold", abdominalSkinfold.toString())
        prefEditor.putString("calc_tricepsSkinfold", tricepsSkinfold.toString())
        prefEditor.putString("calc_hipSkinfold", hipSkinfold.toString())
        prefEditor.putString("calc_sideSkinfold", sideSkinfold.toString())
        prefEditor.putString("calc_age", age.toString())
        prefEditor.apply()
    }

    override fun saveCalcParams_RDSh(isMale: Boolean, heightConverted: Float) {
        val prefEditor = pref.edit()
        prefEditor.putBoolean("calc_isMale", isMale)
        prefEditor.putString("calc_height", heightConverted.toString())
        prefEditor.apply()
    }

    override fun saveCalcParams_ROPDSZh(age: Float, restPulse: Float) {
        val prefEditor = pref.edit()
        prefEditor.putString("calc_age", age.toString())
        prefEditor.putString("calc_restPulse", restPulse.toString())
        prefEditor.apply()
    }

    override fun saveCalcParams_RBM(age: Float, bodyWeight: Float, height: Float, lifeStyleNum: Int) {
        val prefEditor = pref.edit()
        prefEditor.putString("calc_age", age.toString())
        prefEditor.putString("calc_bodyWeight", bodyWeight.toString())
        prefEditor.putString("calc_height", height.toString())
        prefEditor.putString("calc_lifystyle", lifeStyleNum.toString())
        prefEditor.apply()
    }

    override fun saveCalcParams_RRK(workoutPulse: Float, workoutDuration: Float, bodyWeight: Float) {
        val prefEditor = pref.edit()
        prefEditor.putString("calc_workoutPulse", workoutPulse.toString())
        prefEditor.putString("calc_workoutDuration", workoutDuration.toString())
        prefEditor.putString("calc_bodyWeight", bodyWeight.toString())
        prefEditor.apply()
    }

    override fun saveCustomAlarm(soundType: String, uri: Uri) {
        val prefEditor = pref.edit()
        prefEditor.putString("alarm_soundType", soundType)
        prefEditor.putString("alarm_ringtoneUri", uri.toString())
        prefEditor.apply()
    }

    override fun saveCustomPreAlarm(soundType: String, uri: Uri) {
        val prefEditor = pref.edit()
        prefEditor.putString("preAlarm_soundType", soundType)
        prefEditor.putString("preAlarm_ringtoneUri", uri.toString())
        prefEditor.apply()
    }

    override fun saveUpdateFormulaParams(koef1: Float, koef2: Float) {
        val prefEditor = pref.edit()
        prefEditor.putString("koef1", koef1.toString())
        prefEditor.putString("koef2", koef2.toString())
        prefEditor.apply()
    }

    override fun saveFilter(isFavoriteOnly: Boolean, isThExerciseOnly: Boolean, sortBy: Int) {
        val prefEditor = pref.edit()
        prefEditor.putBoolean("isFavoriteCommentsOnly", isFavoriteOnly)
        prefEditor.putBoolean("isThExerciseCommentsOnly", isThExerciseOnly)
        prefEditor.putString("sortCommentBy", sortBy.toString())
        prefEditor.apply()
    }

    override fun saveExercisesFilterList(filterList: List<String>) {
        val prefEditor = pref.edit()
        // Keys are 1-based: ["a","b"] writes exercisesFilter1="a" and exercisesFilter2="b". Keys
        // beyond the list size are not removed, so an older exercisesFilter3 stays after a shorter
        // list is saved; saveProgramsFilterList works the same way.
        for (i in 1..filterList.size) {
            prefEditor.putString("exercisesFilter$i", filterList[i - 1])
        }
        prefEditor.apply()
    }

    override fun saveProgramsFilterList(filterList: List<String>) {
        val prefEditor = pref.edit()
        for (i in 1..filterList.size) {
            prefEditor.putString("programsFilter$i", filterList[i - 1])
        }
        prefEditor.apply()
    }

    /**
     * Reads seconds once, defaulting to 10, and caches them; the result is in milliseconds, so 10
     * becomes 10000. The listener clears the cache when "preAlarm_time" changes.
     */
    override val preAlarmTimeMs: Long get() {
        return (preAlarmTime ?: run {
            getInt("preAlarm_time", 10).also {
                preAlarmTime = it
            }
        }) * 1000L
    }
}
