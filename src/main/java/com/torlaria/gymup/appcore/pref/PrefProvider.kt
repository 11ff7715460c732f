/*
 * Declares, without implementing, the app's key-value settings store. Values are read by string
 * key, either with a caller-given default or as a nullable that signals absence, and are written
 * through save methods whose value parameter is nullable. Grouped savers store several related
 * inputs, such as calculator parameters or a filter, in one call. Read-only properties expose
 * specific settings such as three rest times. The last methods act on the store as a whole:
 * clearing it, removing listed keys, and two named for syncing with a database.
 */
package com.torlaria.gymup.appcore.pref

import android.net.Uri
import org.json.JSONArray

interface PrefProvider {

    // JSON ARRAY

    val jsonArraySettings: JSONArray


    fun saveUpdateFormulaParams(koef1: Float, koef2: Float)


    // CALCULATOR PREFS

    fun saveCalcParams_1PM(liftWeightConverted: Float, liftReps: Float)

    fun saveCalcParams_RDSh(isMale: Boolean, heightConverted: Float)

    fun saveCalcParams_RBM(age: Float, bodyWeight: Float, height: Float, lifeStyleNum: Int)

    fun saveCalcParams_RRK(workoutPulse: Float, workoutDuration: Float, bodyWeight: Float)

    fun saveCalcParams_IPT(wristConverted: Float)

    fun saveCalcParams_OTT(isMale: Boolean, wrist: Float)

    fun saveCalcParams_ROPDSZh(age: Float, restPulse: Float)

    fun saveCalcParams_PZh(abdominalSkinfold: Float, tricepsSkinfold: Float, hipSkinfold: Float, sideSkinfold: Float, age: Float)


    // INT values

    fun getInt(setName: String, defValue: Int): Int

    /**
     * The OrNull readers let a caller tell a missing value apart from one that happens to equal
     * some default.
     */
    fun getIntOrNull(setName: String): Int?

    fun saveInt(key: String, value: Int?)

    fun remove(key: String)


    // FLOAT values

    fun getFloat(setName: String, defValue: Float): Float

    fun getFloatOrNull(setName: String): Float?

    fun saveFloat(key: String, value: Float?)


    // STRING values

    fun getString(setName: String, defValue: String): String

    fun getStringOrNull(setName: String): String?

    fun saveString(key: String, value: String?)


    // LONG values

    fun getLong(setName: String, defValue: Long): Long

    fun getLongOrNull(setName: String): Long?

    fun saveLong(key: String, value: Long?)


    // BOOLEAN values

    fun getBoolean(setName: String, defValue: Boolean): Boolean

    /**
     * Booleans have no OrNull reader here, so every boolean read needs a default.
     */
    fun saveBoolean(key: String, value: Boolean?)


    fun saveFilter(isFavoriteOnly: Boolean, isThExerciseOnly: Boolean, sortBy: Int)


    fun saveTimestamp(key: String)


    fun saveCustomPreAlarm(soundType: String, uri: Uri)


    fun saveCustomAlarm(soundType : String, uri : Uri)


    fun saveExercisesFilterList(filterList: List<String>)


    fun saveProgramsFilterList(filterList: List<String>)


    val preAlarmTimeMs: Long


    val restTime1: Int


    val restTime2: Int


    val restTime3: Int


    val isAutoCalcOneRepMax: Boolean


    val isCustomThumbAsPreview: Boolean


    fun clearAll()


    fun removeKeys(keys: List<String>)


    fun saveAllSharedPrefsInDB()


    fun updateSharedPrefsFromDB(currVersionCode: String)
}
