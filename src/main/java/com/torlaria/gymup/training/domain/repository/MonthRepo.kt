/*
 * Reads months and their comments, saves a comment for a given year and month, builds a JSONObject
 * export that may throw JSONException, and exposes a SharedFlow of month values.
 */
package com.torlaria.gymup.training.domain.repository

import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.training.domain.entity.Month

import kotlinx.coroutines.flow.SharedFlow

import org.json.JSONException
import org.json.JSONObject

interface MonthRepo {
    fun getMonths(): List<Month>
    fun getMonthsComments(): List<Comment>
    fun saveComment(year: Int, month: Int, comment: String)

    @Throws(JSONException::class)
    fun getMonthsForIos(): JSONObject

    // месяц передаётся в SharedFlow,
    // если произошли изменения в тренировках этого месяца
    fun listenMonthChange(): SharedFlow<Long>
}
