/*
 * Converts ThBParam records between storage entities and domain objects, and broadcasts the id of
 * each added, deleted or saved record on a shared flow. Built-in records take their name and guide
 * text from app resources by id, while user-added ones keep a stored title. Usage checks go
 * through BParamStorage, with last-usage time scoped to the current user.
 */
package com.torlaria.gymup.th_bparam.data.repository

import com.torlaria.gymup.bparam.data.storage.BParamStorage
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.findInRes
import com.torlaria.gymup.th_bparam.data.storage.ThBParamStorage
import com.torlaria.gymup.th_bparam.data.storage.entity.ThBParamSt
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.user.domain.UserRepo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONArray
import org.json.JSONObject

class ThBParamRepoImpl(
    private val thBParamStorage: ThBParamStorage,
    private val bParamStorage: BParamStorage,
    private val resRepo: ResRepo,
    private val userRepo: UserRepo
    ) : ThBParamRepo {
    /**
     * There is no replay and there are 10 extra slots with DROP_OLDEST, so emitting never blocks.
     * A slow collector loses the oldest ids, and ids sent with no subscriber are lost.
     */
    private val thBParamChangeFlow = MutableSharedFlow<Long>( // сообщения содержат id измененного тренировочного параметра
        extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenThBParamChange(): SharedFlow<Long> {
        return thBParamChangeFlow.asSharedFlow()
    }

    /**
     * Under DROP_OLDEST, tryEmit always returns true.
     */
    override fun registerThBParamChanged(thBParamId: Long): Boolean {
        return thBParamChangeFlow.tryEmit(thBParamId)
    }

    override fun add(thBParam: ThBParam) {
        // Storage returns the new id, which is written into the passed object before the change is
        // announced, so listeners receive the real id.
        thBParam.id = thBParamStorage.add(thBParam.toThBParamSt())
        registerThBParamChanged(thBParam.id)
    }

    override fun delete(thBParam: ThBParam) {
        thBParamStorage.delete(thBParam.id)
        registerThBParamChanged(thBParam.id)
    }

    override fun getThBParams(): MutableList<ThBParam> {
        return thBParamStorage.getThBParams().map { it.toThBParam() }.toMutableList()
    }

    /**
     * Builds {"userBParams":[{"i":id,"n":title},...]} from whatever getUsersThBParams returns; an
     * empty result gives an empty array.
     */
    override fun getUserBParamsForIos(): JSONObject {
        val array = JSONArray().apply {
            thBParamStorage.getUsersThBParams().forEach { thBParam ->
                put(JSONObject().apply {
                    put("i", thBParam.id)
                    put("n", thBParam.title)
                })
            }
        }

        return JSONObject().apply { put("userBParams", array) }
    }

    override fun getLastThBParams(limit: Int): List<ThBParam> {
        return thBParamStorage.getLastThBParams(limit).map { it.toThBParam() }
    }

    override fun getThBParam(thBParamId: Long): ThBParam? {
        return thBParamStorage.getThBParam(thBParamId)?.toThBParam()
    }

    override fun saveThBParam(thBParam: ThBParam) {
        thBParamStorage.saveThBParam(thBParam.toThBParamSt())
        registerThBParamChanged(thBParam.id)
    }

    override fun findLastUsageTime(thBParamId: Long): Long {
        return bParamStorage.findLastUsageTime(thBParamId, userRepo.currentUser)
    }

    /**
     * A record counts as in use when at least one BParam in storage refers to its id.
     */
    override fun isThBParamInUse(thBParam: ThBParam): Boolean {
        val bParams = bParamStorage.getBParams(thBParam.id)
        return bParams.isNotEmpty()
    }

    override fun getUsedThBParams(): List<ThBParam> {
        return thBParamStorage.getUsedThBParams().map { it.toThBParam() }
    }

    override fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long): List<ThBParam> {
        return thBParamStorage.getUsedThBParamsInPeriod(startTime, endTime)
            .map { it.toThBParam() }
    }

    /**
     * Only user-added records store a title; built-in ones store null because their name is read
     * from resources.
     */
    private fun ThBParam.toThBParamSt(): ThBParamSt {
        return ThBParamSt(
            id = id,
            title = if (isAddedByUser) name else null,
            isAddedByUser = isAddedByUser,
            lastUsageTime = lastUsageTime,
            pinGraphTime = pinGraphTime
        )
    }

    private fun ThBParamSt.toThBParam(): ThBParam {
        return ThBParam(
            id = id,
            name = (if (isAddedByUser) title
                else "res_thBParam$id".findInRes(resRepo.res)) ?: "Unknown",
            info = if (isAddedByUser) null
                else "res_thBParamGuide$id".findInRes(resRepo.res),
            isAddedByUser = isAddedByUser,
            lastUsageTime = lastUsageTime,
            pinGraphTime = pinGraphTime
        )
    }
}
