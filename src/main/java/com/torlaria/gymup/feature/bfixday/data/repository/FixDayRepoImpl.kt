/*
 * Keeps at most one comment per calendar day for the current user by mapping any time to its local
 * midnight-to-midnight window and handing row work to FixDayStorage. setCommentForDate clears the
 * window and then inserts only a non-empty comment, so null or "" just clears the day.
 * getCommentByDate reads the same window, and getFixDaysComments wraps the storage's per-text
 * counts as Comment objects.
 */
package com.torlaria.gymup.feature.bfixday.data.repository

import com.torlaria.gymup.feature.bfixday.data.storage.FixDayStorage
import com.torlaria.gymup.feature.bfixday.data.storage.entity.FixDaySt
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import java.util.Calendar

internal class FixDayRepoImpl(
    private val fixDayStorage: FixDayStorage,
    private val currentUserManager: CurrentUserManager,
) : FixDayRepo {

    override fun getFixDaysComments(): List<Comment> {
        return fixDayStorage.getComments()
            .map {
                // it.amount carries how many stored rows share this text.
                Comment(CommentType.TYPE_FIXDAY, Long.MIN_VALUE, it.text, it.amount, null, null, false)
            }
    }

    override fun setCommentForDate(timeMs: Long, comment: String?) {
        // The day window follows the default time zone: for 14:30 on a day, startTime is that
        // day's 00:00 and endTime the next day's 00:00. Calendar.add keeps wall-clock time, so the
        // window still ends at midnight on a DST change.
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeMs
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val startTime = cal.timeInMillis // начало текущего дня
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val endTime = cal.timeInMillis // время завтрашнего дня
        // Storage bounds are exclusive, so startTime - 1 takes in a row stamped exactly at
        // midnight and endTime leaves out the next day's midnight.
        fixDayStorage.deleteFixDays(startTime - 1, endTime, currentUserManager.currentUser)
        if (!comment.isNullOrEmpty()) {
            // The row stores the original timeMs, not midnight. The id is not written by
            // addFixDay.
            val fixDay = FixDaySt(
                id = -1,
                userId = currentUserManager.currUserId,
                fixDateTime = timeMs,
                comment = comment,
            )

            fixDayStorage.addFixDay(fixDay)
        }
    }

    override fun getCommentByDate(timeMs: Long): String? {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeMs
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val startTime = cal.timeInMillis // начало текущего дня
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val endTime = cal.timeInMillis // время завтрашнего дня

        // If the window holds several rows, only the first one returned is used.
        val fixDays = fixDayStorage.getFixDays(startTime - 1, endTime, currentUserManager.currentUser)
        return fixDays.firstOrNull()?.comment
    }

}
