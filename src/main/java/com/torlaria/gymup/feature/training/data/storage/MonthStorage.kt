package com.torlaria.gymup.feature.training.data.storage

import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.entity.MonthSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

interface MonthStorage {
    /**
     * saves month st
     */
    fun saveMonth(month: MonthSt)

    /**
     * Looks up a month by its yearMonth string. The result is nullable, so callers must handle a
     * month that is absent.
     */
    fun getMonth(yearMonth: String, user: CurrentUser? = null): MonthSt?

    /**
     * @return id
     */
    fun addMonthComment(month: MonthSt): Long

    /**
     * gets full months list
     */
    fun getMonths(user: CurrentUser? = null): List<MonthSt>

    /**
     * gets full months comments list
     */
    fun getComments(): List<CommentSt>
}
