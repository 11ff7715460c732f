/*
 * Declares how ThBParamSt records are stored: add returns the new id, getThBParam may return null,
 * other reads return lists, and save and delete work by id.
 */
package com.torlaria.gymup.feature.thbparam.data.storage

import com.torlaria.gymup.feature.thbparam.data.storage.entity.ThBParamSt

interface ThBParamStorage {
    fun add(thBParam: ThBParamSt): Long
    fun getThBParam(thBParamId: Long): ThBParamSt?
    fun getThBParams(): List<ThBParamSt>
    fun getUsersThBParams(): List<ThBParamSt>
    fun getLastThBParams(limit: Int): List<ThBParamSt>
    fun getUsedThBParams(): List<ThBParamSt>
    fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long): List<ThBParamSt>
    fun saveThBParam(thBParam: ThBParamSt)
    fun delete(thBParamId: Long)
}
