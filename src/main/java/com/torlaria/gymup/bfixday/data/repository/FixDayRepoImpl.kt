/*
 * Keeps one free-text comment per local calendar day for the current user, lists the distinct day
 * comments with their usage counts and favorite flags, and exports body parameters grouped by day
 * as JSON. Day bounds come from truncating a timestamp to local midnight with Calendar, and the
 * storage is queried over that range. setCommentForDate clears the day's records before optionally
 * inserting a new one, so a day written through it holds at most one record. getFixDaysForIos
 * calls getCommentByDate once for each new day group it opens.
 */
package com.torlaria.gymup.bfixday.data.repository

import android.content.Context
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.gymup.bfixday.data.storage.FixDayStorage
import com.torlaria.gymup.bfixday.data.storage.entity.FixDaySt
import com.torlaria.gymup.bfixday.domain.FixDayRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FixDayRepoImpl(
    private val context: Context,
    private val fixDayStorage: FixDayStorage,
    private val bParamRepo: BParamRepo,
    private val commentRepo: CommentRepo,
    private val userRepo: UserRepo
) : FixDayRepo {
    override fun getFixDaysComments(): List<Comment> {
        val comments = mutableListOf<Comment>()
        // Favorites are matched by comment text, so isFavorite is true whenever a stored text
        // equals a favorite text; every Comment built here gets the same id.
        val preferredComments = commentRepo.getFavoriteComments(CommentType.TYPE_FIXDAY)
        val commentsSt = fixDayStorage.getComments()
        commentsSt.forEach {
            comments.add(
                Comment(
                    type = CommentType.TYPE_FIXDAY,
                    id = Long.MIN_VALUE,
                    name = it.text,
                    amount = it.amount,
                    isFavorite = preferredComments.contains(it.text)
                )
            )
        }
        return comments
    }

    override fun setCommentForDate(timeMs: Long, comment: String?) {
        // Truncates to midnight in the default time zone, e.g. a time of 14:30 gives start at
        // 00:00 that day and end at 00:00 the next day.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timeMs

            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startDayMs = calendar.timeInMillis
        // Adding a calendar day rather than a fixed 24 hours keeps end at the next midnight on
        // days with a clock shift.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val endDayMs = calendar.timeInMillis
        // Storage compares with strict > and <, so start-1 includes a record exactly at midnight
        // while a record at the next midnight falls to the next day.
        fixDayStorage.deleteFixDays(startDayMs - 1, endDayMs, userRepo.getCurrentUser())
        // A null or empty comment only clears the day.
        if (!comment.isNullOrEmpty()) {
            // addFixDay stores only time, user and comment, so serverId is not written.
            val fixDay = FixDaySt(
                serverId = -1L,
                userId = getCurrUserId(userRepo),
                fixDateTime = timeMs,
                comment = comment
            )
            fixDayStorage.addFixDay(fixDay)
        }
    }

    override fun getCommentByDate(timeMs: Long): String? {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timeMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startDayMs = calendar.getTimeInMillis()
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val endDayMs = calendar.getTimeInMillis()
        // With several records in the range, the first row the query returns wins; null when the
        // day has none.
        return fixDayStorage.getFixDays(startDayMs - 1, endDayMs, userRepo.getCurrentUser()).firstOrNull()?.comment
    }

    @Throws(JSONException::class)
    override fun getFixDaysForIos(): JSONObject {
        val jaFixDays = JSONArray()
        // Ascending time order puts all bparams of one day next to each other, which the grouping
        // below depends on.
        val bparams = bParamRepo.getBParams().sortedBy { it.fixDateTime }
        var prevDateStr: String? = null
        var fixDay: JSONObject? = null
        var indexFixDay = 1
        var jaBparams: JSONArray? = null
        bparams.forEach { bparam ->
            val dateStr = toHumanDate(bparam.fixDateTime, context)
            // A change of date string closes the previous group by attaching its bparams and
            // adding it to the array.
            if (prevDateStr != dateStr) {
                if (fixDay != null) {
                    fixDay!!.put("bparams", jaBparams)
                    jaFixDays.put(fixDay)
                }
                fixDay = JSONObject().apply {
                    // i numbers days from 1; fdt is the time of the day's earliest bparam; c is
                    // added only when that day has a comment.
                    put("i", indexFixDay++)
                    put("fdt", bparam.fixDateTime)
                    getCommentByDate(bparam.fixDateTime)?.let {
                        put("c", it)
                    }
                }
                jaBparams = JSONArray()
            }
            val jobBparam = JSONObject().apply {
                put("i", bparam.id)
                put("tbpi", bparam.thBParamId)
                put("s", bparam.size)
                bparam.comment?.let { put("c", it) }
            }
            jaBparams?.put(jobBparam)
            prevDateStr = dateStr
        }
        // Flushes the last group; with no bparams the result is {"fixDays":[]}.
        if (fixDay != null) {
            fixDay!!.put("bparams", jaBparams)
            jaFixDays.put(fixDay)
        }
        return JSONObject().apply {
            put("fixDays", jaFixDays)
        }
    }
}
