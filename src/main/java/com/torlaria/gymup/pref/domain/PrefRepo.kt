/*
 * Declares the preference contract: typed saves keyed by string names, getters that either take a
 * default or return null, fixed-key getters with no key argument, grouped saves for calculator
 * inputs and list filters, and key removal. Only method signatures are fixed here, and storage and
 * defaults belong to the implementation.
 */
package com.torlaria.gymup.pref.domain

import android.net.Uri
import org.json.JSONArray

interface PrefRepo {

    /**
     * The value types are nullable, so each typed save accepts null, and its effect is left to the
     * implementation.
     */
    fun saveString(key: String, value: String?)

    fun saveInt(key: String, value: Int?)

    fun saveLong(key: String, value: Long?)

    fun saveFloat(key: String, value: Float?)

    fun saveBoolean(key: String, value: Boolean?)

    fun saveExercisesFilterList(filterList: List<String>)

    fun saveProgramsFilterList(filterList: List<String>)

    fun getJsonArraySettings(): JSONArray

    fun saveFilter(isFavoriteOnly: Boolean, isThExerciseOnly: Boolean, sortBy: Int)

    fun saveCalcParams_1PM(liftWeightConverted: Float, liftReps: Float)

    fun saveCalcParams_RBM(age: Float, bodyWeight: Float, height: Float, lifeStyleNum: Int)

    fun saveCalcParams_RDSh(isMale: Boolean, heightConverted: Float)

    fun saveCalcParams_PZh(
        abdominalSkinfold: Float, tricepsSkinfold: Float,
        hipSkinfold: Float, sideSkinfold: Float, age: Float
    )

    fun saveCalcParams_IPT(wristConverted: Float)

    fun saveCalcParams_OTT(isMale: Boolean, wrist: Float)

    fun saveCalcParams_ROPDSZh(age: Float, restPulse: Float)

    fun saveCalcParams_RRK(workoutPulse: Float, workoutDuration: Float, bodyWeight: Float)

    fun removeKeys(keys: List<String>)

    /**
     * Most types have two read shapes: one takes a fallback, and the OrNull one lets the caller
     * handle absence. Boolean has only the defaulted form.
     */
    fun getString(setName: String, defValue: String): String

    fun getStringOrNull(setName: String): String?

    fun getInt(setName: String, defValue: Int): Int

    fun getIntOrNull(setName: String): Int?

    fun getLong(setName: String, defValue: Long): Long

    fun getLongOrNull(setName: String): Long?

    fun getFloat(setName: String, defValue: Float): Float

    fun getFloatOrNull(setName: String): Float?

    fun getBoolean(setName: String, defValue: Boolean): Boolean

    /**
     * These take no key, so the key and fallback are chosen by the implementation.
     */
    fun isCustomThumbAsPreview(): Boolean

    fun getPreAlarmTimeMs(): Long

    fun getRestTime1(): Int

    fun getRestTime2(): Int

    fun getRestTime3(): Int

    fun isAutoCalcOneRepMax(): Boolean

    fun saveCustomAlarm(soundType: String, uri: Uri)

    fun saveCustomPreAlarm(soundType: String, uri: Uri)

    fun saveUpdateFormulaParams(koef1: Float, koef2: Float)

    /**
     * Only the key is passed, and the stored value is produced by the implementation.
     */
    fun saveTimestamp(key: String)

    fun saveAllSharedPrefsInDB()

    fun updateSharedPrefsFromDB()

    fun remove(key: String)

    fun clearAll()
}
