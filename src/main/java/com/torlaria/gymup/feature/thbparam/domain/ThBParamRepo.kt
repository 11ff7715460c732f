/*
 * Declares storage operations for ThBParam records: lookups by id, recency, usage or time period,
 * plus add, save and delete, alongside a change stream.
 */
package com.torlaria.gymup.feature.thbparam.domain

import kotlinx.coroutines.flow.SharedFlow

interface ThBParamRepo {
    /**
     * SharedFlow of Long values, so every collector shares one hot stream.
     */
    fun listenThBParamChange(): SharedFlow<Long>

    fun add(thBParam: ThBParam)
    fun delete(thBParam: ThBParam)
    fun findLastUsageTime(thBParamId: Long): Long
    fun getLastThBParams(limit: Int): List<ThBParam>
    fun getThBParam(thBParamId: Long): ThBParam?
    fun getThBParams(): List<ThBParam>
    fun getUsedThBParams(): List<ThBParam>
    fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long): List<ThBParam>
    fun getUsersThBParams(): List<ThBParam>
    fun isThBParamInUse(thBParam: ThBParam): Boolean
    fun registerThBParamChanged(thBParamId: Long): Boolean
    fun saveThBParam(thBParam: ThBParam)
}
