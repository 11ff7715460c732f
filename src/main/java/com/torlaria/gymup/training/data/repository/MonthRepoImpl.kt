/*
 * Converts month records from MonthStorage into domain Month objects and back, translating between
 * separate year and month fields and a "yyyy-MM" string. Saving a comment looks up the current
 * user's record for that month, then either inserts a new record or overwrites its comment. Each
 * insert or save emits the month id on a shared flow, which callers observe through
 * listenMonthChange. Month comments are marked favorite when their text matches one returned by
 * CommentRepo, and the month list can also be exported as a JSON object.
 */
package com.torlaria.gymup.training.data.repository

import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType
import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.training.data.storage.MonthStorage
import com.torlaria.gymup.training.data.storage.entity.MonthSt
import com.torlaria.gymup.training.domain.entity.Month
import com.torlaria.gymup.training.domain.repository.MonthRepo
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONArray
import org.json.JSONObject

class MonthRepoImpl(
    private val monthStorage: MonthStorage,
    private val commentRepo: CommentRepo,
    private val userRepo: UserRepo,
) : MonthRepo {

    /**
     * With 10 extra buffer slots and DROP_OLDEST, tryEmit does not suspend; if collectors fall
     * behind, the oldest pending ids are discarded.
     */
    private val monthChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    override fun listenMonthChange(): SharedFlow<Long> {
        return monthChangeFlow.asSharedFlow()
    }

    override fun getMonths(): List<Month> =
        monthStorage.getMonths().map { it.toMonth() }

    override fun getMonthsComments(): List<Comment> {
        val commentList = mutableListOf<Comment>()
        val favCommentNames: List<String?> =
            commentRepo.getFavoriteComments(CommentType.TYPE_MONTH)
        monthStorage.getComments().forEach { row: CommentSt ->
            val isFavorite = favCommentNames.contains(row.text)
            commentList.add(
                Comment(
                    type = CommentType.TYPE_MONTH,
                    id = Long.MIN_VALUE,
                    comment = row.text,
                    amount = row.amount,
                    isFavorite = isFavorite,
                )
            )
        }
        return commentList
    }

    override fun getMonthsForIos(): JSONObject {
        val months: List<Month> = getMonths()
        val monthsArr = JSONArray()
        months.forEach { month: Month ->
            val monthObj = JSONObject()
            monthObj.put("i", month.id)
            monthObj.put("y", month.year)
            monthObj.put("mo", month.month)
            monthObj.put("c", month.comment)
            monthsArr.put(monthObj)
        }
        return JSONObject().apply {
            put("months", monthsArr)
        }
    }

    override fun saveComment(year: Int, month: Int, comment: String) {
        // The month is zero-padded to two digits, so year 2023 and month 8 give "2023-08", the
        // same key format that toMonthSt writes.
        val yearMonth = "$year-%02d".format(month)
        val yearMonthComment = getMonth(yearMonth = yearMonth)
        if (yearMonthComment == null) {
            addMonthComment(
                Month(
                    id = Long.MIN_VALUE,
                    userId = getCurrUserId(userRepo),
                    year = year,
                    month = month,
                    comment = comment,
                )
            )
        } else {
            // The loaded Month keeps its stored id, so the private overload overwrites the
            // existing row instead of inserting a new one.
            yearMonthComment.comment = comment
            saveComment(yearMonthComment)
        }
    }

    /**
     * @yearMonth в формате [yyyy-MM], например 2023-08
     */
    private fun getMonth(yearMonth: String): Month? =
        monthStorage.getMonth(yearMonth, userRepo.getCurrentUser())?.toMonth()

    /**
     * Добавляет в БД данные о месячном комментарии
     */
    private fun addMonthComment(month: Month) {
        // The id returned by storage replaces the id passed in, so the emitted change carries the
        // stored id.
        month.id = monthStorage.addMonthComment(month.toMonthSt())
        registerWorkoutChanged(monthId = month.id)
    }

    /**
     * Сохраняет данные о месяце в БД
     */
    private fun saveComment(month: Month) {
        monthStorage.saveMonth(month.toMonthSt())
        registerWorkoutChanged(month.id)
    }

    private fun Month.toMonthSt(): MonthSt {
        return MonthSt(
            id = id,
            userId = userId,
            yearmonth = "%d-%02d".format(year, month),
            comment = comment
        )
    }

    private fun MonthSt.toMonth(): Month {
        return Month(
            id = id,
            userId = userId,
            year = yearmonth.substring(0, 4).toInt(),
            month = yearmonth.substring(5).toInt(),
            comment = comment
        )
    }

    private fun registerWorkoutChanged(monthId: Long): Boolean {
        // Callers of this method ignore the Boolean result.
        return monthChangeFlow.tryEmit(monthId)
    }
}
