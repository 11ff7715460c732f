/*
 * Declares reading and writing one comment per day keyed by a millisecond time, listing those
 * comments, and exporting fix days as JSON.
 */
package com.torlaria.gymup.bfixday.domain

import com.torlaria.gymup.comment.domain.Comment
import org.json.JSONException
import org.json.JSONObject

interface FixDayRepo {

    @Throws(JSONException::class)
    fun getFixDaysForIos(): JSONObject

    fun getCommentByDate(timeMs: Long): String

    fun setCommentForDate(timeMs: Long, comment: String)

    fun getFixDaysComments(): List<Comment>
}
