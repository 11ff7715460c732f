/*
 * Contract for storing, querying and deleting ThBParam records, with a SharedFlow that broadcasts
 * the id of each record reported as changed. Screens load an entity by id, then collect that flow
 * to learn when their copy is stale.
 */
package com.torlaria.gymup.th_bparam.domain

import kotlinx.coroutines.flow.SharedFlow

import org.json.JSONException
import org.json.JSONObject

interface ThBParamRepo {
    fun add(thBParam: ThBParam)

    fun getThBParams(): MutableList<ThBParam>

    fun registerThBParamChanged(thBParamId: Long): Boolean

    /**
     * Emits ids of changed records; collectors filter for the id they display.
     */
    fun listenThBParamChange(): SharedFlow<Long>

    /**
     * The info screen treats a null result as a missing or deleted record.
     */
    fun getThBParam(thBParamId: Long): ThBParam?

    fun delete(thBParam: ThBParam)

    /**
     * Checks if [thBParam] is in use.
     */
    fun isThBParamInUse(thBParam: ThBParam): Boolean

    fun saveThBParam(thBParam: ThBParam)

    @Throws(JSONException::class)
    fun getUserBParamsForIos(): JSONObject

    fun findLastUsageTime(thBParamId: Long): Long

    /**
     * Finds thbparams used in the period between [startTime] and [endTime]
     */
    fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long): List<ThBParam>

    fun getUsedThBParams(): List<ThBParam>

    fun getLastThBParams(limit: Int): List<ThBParam>
}
