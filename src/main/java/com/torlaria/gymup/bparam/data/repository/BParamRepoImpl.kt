/*
 * Repository for body-parameter measurements that reads and writes them through BParamStorage,
 * scoping list queries to the current user and mapping storage entities to domain objects. Adding
 * or saving a measurement also moves its parameter type's lastUsageTime forward. Every add, save
 * and delete then emits the measurement id on a shared flow, so listeners can refresh. Filter
 * settings are kept in preferences, and a plain-text export lists all measurements newest first.
 */
package com.torlaria.gymup.bparam.data.repository

import android.content.Context
import com.torlaria.app_wear.utils.toHumanDateTime
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.bparam.data.storage.BParamStorage
import com.torlaria.gymup.bparam.data.storage.entity.BParamSt
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.bparam.domain.getResultEndTime
import com.torlaria.gymup.bparam.domain.getResultStartTime
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.user.domain.UserRepo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BParamRepoImpl(
    private val context: Context,
    private val bParamStorage: BParamStorage,
    private val commentRepo: CommentRepo,
    private val thBParamRepo: ThBParamRepo,
    private val prefRepo: PrefRepo,
    private val userRepo: UserRepo
) : BParamRepo {

    /**
     * Orders the measurements by type id, then newest first within each type, and links each one
     * to the next older measurement of the same type. For example, type 1 with records at times
     * 300, 200 and 100 gives 300 the size and time of 200, and 200 those of 100.
     */
    override fun getBParamsSmart(bParamsFilter: BParamsFilter): List<BParam> {
        val startTime = bParamsFilter.getResultStartTime()
        val endTime = bParamsFilter.getResultEndTime()
        // When neither bound resolves, the full user list is loaded; otherwise the range query
        // runs with a null type id and the two bounds as resolved.
        var result: MutableList<BParam> = if (startTime == null && endTime == null) {
            getBParams().toMutableList()
        } else {
            getBParams(null, startTime, endTime).toMutableList()
        }
        result.sortWith(comparator = Comparator { m1, m2 ->
            if (m1.thBParamId != m2.thBParamId) {
                m1.thBParamId.compareTo(m2.thBParamId)
            } else {
                m2.fixDateTime.compareTo(m1.fixDateTime)
            }
        })
        // An empty or one-item list gives an empty range here. The oldest record of each type
        // keeps its prev fields as mapped.
        for (i in 0 until result.size - 1) {
            val m1 = result[i]
            val m2 = result[i + 1]
            if (m1.thBParamId == m2.thBParamId) {
                m1.prevSize = m2.size
                m1.prevFixDateTime = m2.fixDateTime
            }
        }
        return result
    }

    override fun getBParams(): List<BParam> = bParamStorage.getBParams(userRepo.getCurrentUser()).map { it.toBParam() }

    override fun getBParams(thBParamId: Long): List<BParam> {
        return bParamStorage.getBParams(thBParamId, userRepo.getCurrentUser()).map { it.toBParam() }
    }

    override fun getLastBParams(limit: Int): List<BParam> {
        return bParamStorage.getLastBParams(limit, userRepo.getCurrentUser()).map { it.toBParam() }
    }

    override fun getBParams(thBParamId: Long?, fixStartTime: Long?, fixEndTime: Long?): List<BParam> =
        bParamStorage.getBParams(thBParamId, fixStartTime, fixEndTime, userRepo.getCurrentUser()).map { it.toBParam() }

    override fun addBParam(bParam: BParam) {
        // Storage assigns the id, and it is written back before the change is emitted.
        bParam.id = bParamStorage.addBParam(bParam.toBParamSt())

        // The parameter type must exist, or this throws a NullPointerException.
        val thBParam = thBParamRepo.getThBParam(bParam.thBParamId)!!
        // A null lastUsageTime counts as 0, so the usage time only ever moves forward.
        if ((thBParam.lastUsageTime ?: 0L) < bParam.fixDateTime) {
            thBParam.lastUsageTime = bParam.fixDateTime
            thBParamRepo.saveThBParam(thBParam)
        }

        registerBParamChanged(bParam.id)
    }

    /**
     * Unlike addBParam, a missing parameter type is skipped here rather than thrown on.
     */
    override fun saveBParam(bParam: BParam) {
        bParamStorage.saveBParam(bParam.toBParamSt())

        val thBParam = thBParamRepo.getThBParam(bParam.thBParamId)
        if (thBParam != null) {
            // If an edit moves the date earlier, lastUsageTime is not moved back.
            if ((thBParam.lastUsageTime ?: 0L) < bParam.fixDateTime) {
                thBParam.lastUsageTime = bParam.fixDateTime
                thBParamRepo.saveThBParam(thBParam)
            }
        }

        registerBParamChanged(bParam.id)
    }

    override fun deleteBParam(bParamId: Long) {
        // Deleting leaves the type's lastUsageTime untouched.
        bParamStorage.deleteBParam(bParamId)
        registerBParamChanged(bParamId)
    }

    override fun getBParamsAsText(): String {
        val sb = StringBuilder()
        val wlns: MutableList<BParam> = getBParams().toMutableList()
        // Sorts newest first. Equal times keep their loaded order because the sort is stable.
        wlns.sortWith { m1, m2 ->
            when { //chronology
                m1.fixDateTime > m2.fixDateTime -> -1
                m1.fixDateTime < m2.fixDateTime -> 1
                else -> 0
            }
        }
        for (wln in wlns) {
            sb.append(
                getPlainInfo(
                    wln,
                    "",
                )
            )
            // getPlainInfo already ends with a newline, so this extra one leaves a blank line
            // between records.
            sb.append("\n")
        }
        return sb.toString()
    }

    override fun getBodyWeightOnTime(time: Long, delta: Long): Float? =
        bParamStorage.getBodyWeightOnTime(time, delta, userRepo.getCurrentUser())

    override fun getBParam(bParamId: Long): BParam? {
        return bParamStorage.getBParam(bParamId)?.toBParam()
    }

    override fun getMeasuresComments(): List<Comment> {
        val markedComments = commentRepo.getFavoriteComments(CommentType.TYPE_BPARAM)
        return bParamStorage.getComments().map {
            // Every comment gets the same fixed Long.MIN_VALUE id. It is marked as a favorite when
            // its text is among the favorite comments of type TYPE_BPARAM.
            Comment(CommentType.TYPE_BPARAM, Long.MIN_VALUE, it.text,
                it.amount, null,
                markedComments.contains(it.text), false)
        }
    }

    /**
     * These preference keys match those in saveFilter, so a saved filter reads back unchanged. The
     * grouping falls back to "byDate" when nothing is stored.
     */
    override fun getSavedFilter(): BParamsFilter = BParamsFilter(
        datesType = prefRepo.getStringOrNull("bParamsFilterDateType"),
        customStartTime = prefRepo.getLongOrNull("bParamsFilterDateStart"),
        customEndTime = prefRepo.getLongOrNull("bParamsFilterDateEnd"),
        groupBy = prefRepo.getString("groupPhotosBy", "byDate")
    )

    override fun saveFilter(bParamsFilter: BParamsFilter) {
        prefRepo.saveString("bParamsFilterDateType", bParamsFilter.datesType)
        prefRepo.saveLong("bParamsFilterDateStart", bParamsFilter.customStartTime)
        prefRepo.saveLong("bParamsFilterDateEnd", bParamsFilter.customEndTime)
        prefRepo.saveString("groupPhotosBy", bParamsFilter.groupBy)
    }

    /**
     * There is no replay, so only collectors already subscribed see a change. With ten extra slots
     * and DROP_OLDEST, a slow collector loses the oldest pending ids instead of blocking the
     * emitter.
     */
    private val bParamChangeFlow: MutableSharedFlow<Long> =
        MutableSharedFlow(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Signals when BParam is added, deleted or modified. */
    override fun listenBParamChange(): SharedFlow<Long> = bParamChangeFlow.asSharedFlow()

    /**
     * With DROP_OLDEST, tryEmit does not fail for lack of buffer space, so this returns true.
     */
    override fun registerBParamChanged(bParamId: Long): Boolean = bParamChangeFlow.tryEmit(bParamId)

    /**
     * Builds the date, type name and size, plus the comment when there is one, one per line, each
     * prefixed with offset. The type must exist, or the !! throws.
     */
    private fun getPlainInfo(bParam: BParam, offset: String): String {
        val sb = StringBuilder()
        sb.append(offset)
        sb.append(bParam.fixDateTime.toHumanDateTime(context))
        sb.append("\n")
        sb.append(offset)
        sb.append(thBParamRepo.getThBParam(bParam.thBParamId)!!.name)
        sb.append("\n")
        sb.append(offset)
        sb.append(bParam.size.toWLN())
        sb.append("\n")
        if (bParam.comment != null) {
            sb.append(offset)
            sb.append(bParam.comment)
            sb.append("\n")
        }
        return sb.toString()
    }

    /**
     * The last constructor argument is always passed as null.
     */
    private fun BParam.toBParamSt() = BParamSt(id = id,
        userId = userId,
        fixDateTime = fixDateTime,
        thBParamId = thBParamId,
        size = size,
        comment = comment,
        null)

    /**
     * The prev fields are not set here; only getBParamsSmart fills them.
     */
    private fun BParamSt.toBParam(): BParam {
        return BParam(id = id,
            userId = userId,
            fixDateTime = fixDateTime,
            thBParamId = thBParamId,
            size = size,
            comment = comment)
    }
}
