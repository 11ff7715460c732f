/*
 * Declares the contract for reading, writing and filtering body-parameter records, keeping the
 * user's saved filter, and exposing changes as a SharedFlow of record ids.
 */
package com.torlaria.gymup.feature.bparam.domain

import com.torlaria.gymup.feature.comment.domain.Comment
import kotlinx.coroutines.flow.SharedFlow

interface BParamRepo {

    /**
     * Each of the three criteria is nullable, while the overloads below take no criteria or just a
     * parameter id.
     */
    fun getBParams(
        thBParamId: Long?,
        fixStartTime: Long?,
        fixEndTime: Long?
    ): List<BParam>

    fun getBParams(): List<BParam>

    fun getBParams(thBParamId: Long): List<BParam>

    fun getBParam(bParamId: Long): BParam?

    fun getLastBParams(limit: Int): List<BParam>

    fun deleteBParam(bParamId: Long)

    fun getBParamComments(): List<Comment>

    fun getBParamsSmart(bParamsFilter: BParamsFilter): List<BParam>

    fun saveBParam(bParam: BParam)

    fun addBParam(bParam: BParam)

    fun getBodyWeightOnTime(time: Long, delta: Long): Float?

    fun getSavedFilter(): BParamsFilter

    fun saveFilter(bParamsFilter: BParamsFilter)

    fun listenBParamChange(): SharedFlow<Long>

    fun registerBParamChanged(bParamId: Long): Boolean

}
