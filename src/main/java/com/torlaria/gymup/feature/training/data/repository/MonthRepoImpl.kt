/*
 * Stores and reads per-month comments for the current user, converting between storage rows keyed
 * by a "year-MM" string and Month objects with separate year and month numbers. saveComment looks
 * up the month by that key, then either inserts a new row or updates the existing one. After
 * either write it emits the month's id on a shared flow so observers can react. The flow keeps no
 * replay, so only collectors already subscribed see an id.
 */
package com.torlaria.gymup.feature.training.data.repository

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.data.storage.MonthStorage
import com.torlaria.gymup.feature.training.data.storage.entity.MonthSt
import com.torlaria.gymup.feature.training.domain.entity.Month
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class MonthRepoImpl(
    private val monthStorage: MonthStorage,
    private val currentUserManager: CurrentUserManager,
) : MonthRepo {
    /**
     * With a buffer of 10 and DROP_OLDEST, tryEmit never fails; a slow collector loses the oldest
     * ids instead.
     */
    private val monthChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenMonthChange(): SharedFlow<Long> {
        return monthChangeFlow.asSharedFlow()
    }

    private fun registerWorkoutChanged(id: Long): Boolean {
        return monthChangeFlow.tryEmit(id)
    }

    override fun getMonths(): List<Month> {
        return monthStorage.getMonths().map { toMonth(it) }
    }

    override fun getMonthsComments(): List<Comment> {
        // Each stored comment becomes a month-type Comment with id Long.MIN_VALUE, the stored text
        // and amount, and the remaining fields null or false.
        return monthStorage.getComments().map {
            Comment(
                CommentType.TYPE_MONTH,
                Long.MIN_VALUE,
                it.text,
                it.amount,
                null,
                null,
                false
            )
        }
    }

    override fun saveComment(year: Int, month: Int, comment: String?) {
        // The key pads the month to two digits, e.g. month 3 gives the suffix "-03", matching the
        // format toMonthSt writes.
        val month2save =
            getMonth("$year-%02d".format(month))
        if (month2save == null)
            // The new Month starts with id Long.MIN_VALUE; addMonthComment overwrites it with the
            // id storage returns.
            addMonthComment(
                Month(
                    id = Long.MIN_VALUE,
                    year = year,
                    month = month,
                    userId = currentUserManager.currUserId,
                    comment = comment
                )
            )
        else {
            // Mutates the looked-up object and then writes the whole row back.
            month2save.comment = comment
            saveComment(month2save)
        }
    }


    // Private

    private fun getMonth(yearmonth: String): Month? {
        val monthSt = monthStorage.getMonth(yearmonth, user = currentUserManager.currentUser)
        return monthSt?.let { toMonth(it) }
    }

    private fun addMonthComment(month: Month) {
        // The id is assigned before emitting, so observers receive the stored id.
        month.id = monthStorage.addMonthComment(toMonthSt(month))
        registerWorkoutChanged(month.id)
    }

    private fun saveComment(month: Month) {
        monthStorage.saveMonth(toMonthSt(month))
        registerWorkoutChanged(month.id)
    }

    private fun toMonthSt(month: Month): MonthSt {
        // The year is printed unpadded; toMonth reads the first four characters as the year, so
        // round-tripping relies on a four-digit year.
        return MonthSt(
            id = month.id,
            userId = month.userId,
            yearmonth = "%d-%02d".format(month.year, month.month),
            comment = month.comment
        )
    }

    private fun toMonth(monthSt: MonthSt): Month {
        // Index 4 is the dash, so the month is read from index 5 onward; a key in any other shape
        // throws from substring or toInt.
        return Month(
            id = monthSt.id,
            userId = monthSt.userId,
            year = monthSt.yearmonth.substring(0, 4).toInt(),
            month = monthSt.yearmonth.substring(5).toInt(),
            comment = monthSt.comment,
        )
    }
}
