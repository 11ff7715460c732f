/*
 * Repository for ThBParam that converts storage records to domain objects and back. For built-in
 * entries it looks up the name and guide text in app resources, and for user-added entries it
 * keeps the stored title. Each add, delete and save emits the affected id on a shared flow that
 * listeners collect. Usage checks go through BParamStorage, and the last-usage lookup is limited
 * to the current user.
 */
package com.torlaria.gymup.feature.thbparam.data.repository

import android.content.Context

import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.feature.bparam.data.storage.BParamStorage
import com.torlaria.gymup.feature.thbparam.data.storage.ThBParamStorage
import com.torlaria.gymup.feature.thbparam.data.storage.entity.ThBParamSt
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ThBParamRepoImpl(
    private val context: Context,
    private val thBParamStorage: ThBParamStorage,
    private val bParamStorage: BParamStorage,
    private val currentUserManager: CurrentUserManager,
) : ThBParamRepo {
    /**
     * There is no replay, so an id emitted while nobody collects is lost. With DROP_OLDEST, a
     * burst of 12 changes against a slow collector keeps only the newest 10 in the buffer.
     */
    private val thBParamChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenThBParamChange(): SharedFlow<Long> = thBParamChangeFlow.asSharedFlow()

    /**
     * With a dropping overflow policy, tryEmit never suspends and does not fail, so this returns
     * true.
     */
    override fun registerThBParamChanged(thBParamId: Long): Boolean {
        return thBParamChangeFlow.tryEmit(thBParamId)
    }

    override fun add(thBParam: ThBParam) {
        // Storage assigns the id first, so the change event carries the new id and not the unsaved
        // one.
        thBParam.id = thBParamStorage.add(thBParam.toThBParamSt())
        registerThBParamChanged(thBParam.id)
    }

    override fun delete(thBParam: ThBParam) {
        thBParamStorage.delete(thBParam.id)
        registerThBParamChanged(thBParam.id)
    }

    override fun getThBParams(): List<ThBParam> {
        return thBParamStorage.getThBParams().map { it.toThBParam() }
    }

    override fun getUsersThBParams(): List<ThBParam> {
        return thBParamStorage.getUsersThBParams().map { it.toThBParam() }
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
        return bParamStorage.findLastUsageTime(thBParamId, currentUserManager.currentUser)
    }

    /**
     * A parameter counts as in use when at least one BParam record refers to its id.
     */
    override fun isThBParamInUse(thBParam: ThBParam): Boolean {
        return bParamStorage.getBParams(thBParam.id).isNotEmpty()
    }

    override fun getUsedThBParams(): List<ThBParam> {
        return thBParamStorage.getUsedThBParams().map { it.toThBParam() }
    }

    override fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long): List<ThBParam> {
        return thBParamStorage.getUsedThBParamsInPeriod(startTime, endTime).map { it.toThBParam() }
    }

    /**
     * Only user-added entries store a title; built-in names come from resources and are not
     * persisted.
     */
    private fun ThBParam.toThBParamSt() = ThBParamSt(
            id = id,
            title = if (isAddedByUser) name else null,
            isAddedByUser = isAddedByUser,
            lastUsageTime = lastUsageTime,
            pinGraphTime = pinGraphTime
        )

    /**
     * For a built-in record with id 5, the name comes from resource key "res_thBParam5". "Unknown"
     * is used when that lookup returns null or a user title is null. Guide text is looked up only
     * for built-in records.
     */
    private fun ThBParamSt.toThBParam() = ThBParam(
            id = id,
            name = (if (isAddedByUser) title else "res_thBParam$id".findInRes(context)) ?: "Unknown",
            info = if (isAddedByUser) null else "res_thBParamGuide$id".findInRes(context),
            isAddedByUser = isAddedByUser,
            lastUsageTime = lastUsageTime,
            pinGraphTime = pinGraphTime
        )
}
