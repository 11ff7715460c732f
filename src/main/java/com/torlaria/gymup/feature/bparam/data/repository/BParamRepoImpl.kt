/*
 * Turns body parameter storage rows into BParam objects and back, and limits the list queries to
 * the user from CurrentUserManager. The add, save and delete methods first write through
 * BParamStorage, then send the affected id into a shared flow that listeners get from
 * listenBParamChange. getBParamsSmart picks the unbounded or the time-bounded query from the
 * filter. It then sorts the results and links each entry to the previous measurement of the same
 * parameter. Filter settings are kept in preferences under four keys, which getSavedFilter and
 * saveFilter must keep in step.
 */
package com.torlaria.gymup.feature.bparam.data.repository

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.bparam.data.storage.BParamStorage
import com.torlaria.gymup.feature.bparam.data.storage.entity.BParamSt
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.domain.BParamsFilter
import com.torlaria.gymup.feature.bparam.domain.getResultEndTime
import com.torlaria.gymup.feature.bparam.domain.getResultStartTime
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.user.domain.CurrentUserManager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class BParamRepoImpl(
    private val bParamStorage: BParamStorage,
    private val prefProvider: PrefProvider,
    private val currentUserManager: CurrentUserManager,
) : BParamRepo {

    /**
     * With no replay, ids sent while nobody collects are lost. If collectors fall more than 10 ids
     * behind, the oldest pending ids are dropped instead of blocking the sender.
     */
    private val bParamChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenBParamChange(): SharedFlow<Long> {
        return bParamChangeFlow.asSharedFlow()
    }

    /**
     * Because the overflow policy is DROP_OLDEST and not SUSPEND, tryEmit never waits and returns
     * true, so callers can ignore the result.
     */
    override fun registerBParamChanged(bParamId: Long): Boolean {
        return bParamChangeFlow.tryEmit(bParamId)
    }

    override fun getBParams(): List<BParam> {
        return bParamStorage.getBParams(currentUserManager.currentUser)
            .map {
                it.toBParam()
            }
    }

    override fun getBParams(thBParamId: Long): List<BParam> {
        return bParamStorage.getBParams(thBParamId, currentUserManager.currentUser)
            .map {
                it.toBParam()
            }
    }

    override fun getBParams(thBParamId: Long?, fixStartTime: Long?, fixEndTime: Long?): List<BParam> {
        return bParamStorage.getBParams(
            thBParamId, fixStartTime, fixEndTime, currentUserManager.currentUser
        ).map {
            it.toBParam()
        }
    }

    override fun getBParamsSmart(bParamsFilter: BParamsFilter): List<BParam> {
        val startTime = bParamsFilter.getResultStartTime()
        val endTime = bParamsFilter.getResultEndTime()
        // The unfiltered query is used only when both bounds are null; otherwise one bound may
        // still be null and is passed through unchanged.
        val result = if (startTime==null && endTime==null) getBParams().toMutableList()
        else getBParams(null, startTime, endTime).toMutableList()

        // Sorts by parameter type id ascending, and newest first within a type. For example (type
        // 2, t=100), (type 1, t=50), (type 1, t=80) becomes (1,80), (1,50), (2,100).
        result.sortWith { ph1: BParam, ph2: BParam ->
            if (ph1.thBParamId != ph2.thBParamId) {
                ph1.thBParamId.compareTo(ph2.thBParamId)
            } else {
                ph2.fixDateTime.compareTo(ph1.fixDateTime)
            }
        }

        // find previous values of the same param
        var nextIndex = 0
        // After the sort, the next element with the same type id is the older measurement. In the
        // example, (1,80) takes prevSize and prevFixDateTime from (1,50), while (1,50) and (2,100)
        // keep their own values. This edits the objects in place; they are new objects made by
        // toBParam.
        for (i in result.indices) {
            nextIndex = i + 1
            if (nextIndex < result.size
                &&
                result[i].thBParamId == result[nextIndex].thBParamId
            ) {
                result[i].prevSize = result[nextIndex].size
                result[i].prevFixDateTime = result[nextIndex].fixDateTime
            }
        }

        return result
    }

    override fun deleteBParam(bParamId: Long) {
        bParamStorage.deleteBParam(bParamId)
        registerBParamChanged(bParamId)
    }

    /**
     * The id returned by storage is written back onto the caller's object before the change is
     * sent, so listeners get the real id.
     */
    override fun addBParam(bParam: BParam) {
        bParam.id = bParamStorage.addBParam(bParam.toBParamSt())
        registerBParamChanged(bParam.id)
    }

    /**
     * Each stored comment's text and amount are wrapped as a TYPE_BPARAM Comment; the other fields
     * get fixed values.
     */
    override fun getBParamComments(): List<Comment> = bParamStorage.getComments()
        .map {
            Comment(CommentType.TYPE_BPARAM, Long.MIN_VALUE, it.text, it.amount, null, null, false)
        }

    /**
     * Unlike the list queries, this lookup by id is not limited to the current user.
     */
    override fun getBParam(bParamId: Long): BParam? {
        return bParamStorage.getBParam(bParamId)?.toBParam()
    }

    override fun getBodyWeightOnTime(time: Long, delta: Long): Float? {
        return bParamStorage.getBodyWeightOnTime(time, delta, currentUserManager.currentUser)
    }

    /**
     * groupBy falls back to "byDate" when nothing is saved; the other three fields stay null.
     */
    override fun getSavedFilter() = BParamsFilter(
        datesType = prefProvider.getStringOrNull("bParamsFilterDateType"),
        customStartTime = prefProvider.getLongOrNull("bParamsFilterDateStart"),
        customEndTime = prefProvider.getLongOrNull("bParamsFilterDateEnd"),
        groupBy = prefProvider.getString("groupParamsBy", "byDate")
    )

    override fun saveFilter(bParamsFilter: BParamsFilter) {
        prefProvider.saveString(
            "bParamsFilterDateType", bParamsFilter.datesType
        )
        prefProvider.saveLong(
            "bParamsFilterDateStart", bParamsFilter.customStartTime
        )
        prefProvider.saveLong(
            "bParamsFilterDateEnd", bParamsFilter.customEndTime
        )
        prefProvider.saveString(
            "groupParamsBy", bParamsFilter.groupBy
        )
    }

    override fun getLastBParams(limit: Int): List<BParam> {
        return bParamStorage.getLastBParams(limit, currentUserManager.currentUser).map {
            it.toBParam()
        }
    }

    /**
     * The existing id is kept and sent as it is; nothing is assigned here.
     */
    override fun saveBParam(bParam: BParam) {
        bParamStorage.saveBParam(bParam.toBParamSt())

        registerBParamChanged(bParam.id)
    }

    /**
     * The seventh storage field is always written as null from here.
     */
    private fun BParam.toBParamSt() = BParamSt(
        id,
        userId,
        fixDateTime,
        thBParamId,
        size,
        comment,
        null,
    )

    /**
     * prevSize and prevFixDateTime are not set here; only getBParamsSmart fills them.
     */
    private fun BParamSt.toBParam() = BParam(
        id = id,
        fixDateTime = fixDateTime,
        thBParamId = thBParamId,
        size = size,
        comment = comment,
        userId = userId,
    )
}
