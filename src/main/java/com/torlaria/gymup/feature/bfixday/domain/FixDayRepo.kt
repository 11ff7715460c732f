/*
 * Lists every fix-day comment, and reads or writes one nullable comment for a time given in
 * milliseconds.
 */
package com.torlaria.gymup.feature.bfixday.domain

import com.torlaria.gymup.feature.comment.domain.Comment

interface FixDayRepo {
    fun getFixDaysComments(): List<Comment>
    fun setCommentForDate(timeMs: Long, comment: String?)
    fun getCommentByDate(timeMs: Long): String?
}
