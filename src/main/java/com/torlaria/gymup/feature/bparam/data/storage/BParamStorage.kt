/*
 * Storage contract for body parameter rows. It covers queries by type id, time range and user; an
 * insert that returns the new id; save and delete; stored comments; body weight near a time within
 * a delta; the latest rows; and the last usage time of a type. Every user parameter defaults to
 * null.
 */
package com.torlaria.gymup.feature.bparam.data.storage

import com.torlaria.gymup.feature.bparam.data.storage.entity.BParamSt
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

interface BParamStorage {
    fun getBParams(user: CurrentUser? = null): List<BParamSt>
    fun getBParams(thBParamId: Long, user: CurrentUser? = null): List<BParamSt>
    fun getBParams(
        thBParamId: Long?, fixStartTime: Long?, fixEndTime: Long?, user: CurrentUser? = null
    ): List<BParamSt>
    fun addBParam(bParam: BParamSt): Long
    fun getComments(): List<CommentSt>
    fun getBParam(bParamId: Long): BParamSt?
    fun deleteBParam(bParamId: Long)
    fun getBodyWeightOnTime(time: Long, delta: Long, user: CurrentUser? = null): Float?
    fun getLastBParams(limit: Int, user: CurrentUser? = null): List<BParamSt>
    fun saveBParam(bParam: BParamSt)
    fun findLastUsageTime(thBParamId: Long, user: CurrentUser? = null): Long
}
