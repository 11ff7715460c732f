/*
 * Lists months and their comments, emits Long values on a SharedFlow, and saves a nullable comment
 * keyed by year and month.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.training.domain.entity.Month
import kotlinx.coroutines.flow.SharedFlow

interface MonthRepo {
    fun getMonths(): List<Month>
    fun listenMonthChange(): SharedFlow<Long>
    fun getMonthsComments(): List<Comment>
    fun saveComment(year: Int, month: Int, comment: String?)
}
