/*
 * Keeps a free-text comment per calendar day in the fixday table and builds a JSON export of body
 * parameters grouped by day. Reader and writer use the same half-open day range, from local
 * midnight to the next local midnight. setCommentForDate clears the day's rows before inserting,
 * so getCommentByDate reads just the first row, and the export calls it once per day.
 */
package com.torlaria.gymup.bfixday.data

import android.content.ContentValues
import android.text.TextUtils
import com.torlaria.app_wear.utils.DateUtils
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.bfixday.domain.FixDayRepo
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.database.domain.DbRepo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Collections
import java.util.Date

class FixDayRepoImpl(
	private val app: GymupApp,
	private val dbRepo: DbRepo,
	private val bParamRepo: BParamRepo,
	private val commentRepo: CommentRepo
) : FixDayRepo {

	/**
	 * Returns the first comment stored from the start of the date's day up to the start of the
	 * next day, or null.
	 */
	override fun getCommentByDate(date: Date?): String? {
		val cal = Calendar.getInstance()
		cal.time = date

		cal[Calendar.HOUR_OF_DAY] = 0
		cal[Calendar.MINUTE] = 0
		cal[Calendar.SECOND] = 0
		cal[Calendar.MILLISECOND] = 0
		val startInMillis = cal.timeInMillis
		cal.add(Calendar.DAY_OF_YEAR, 1)
		val endInMillis = cal.timeInMillis

		val c = dbRepo.rawQuery(
			"SELECT comment FROM fixday"
					+ " WHERE fixDateTime >= " + startInMillis
					+ " AND fixDateTime < " + endInMillis
					+ ";"
		)
		val comment: String? = if (c.moveToFirst()) {
			c.getString(0)
		} else null
		c.close()
		return comment
	}

	@Throws(JSONException::class)
	override fun getFixDaysForIos(): JSONObject {
		val fixDaysJa = JSONArray()
		var fixDayJo: JSONObject? = null
		var i = 1
		var curBparamsJa: JSONArray? = null
		var lastFixDayTrdn: String? = null
		val bParams = bParamRepo.getBParams()
		// Sorting by time makes each day's params contiguous, so a change in the formatted date
		// marks a new day.
		Collections.sort(bParams) { b1: BParam, b2: BParam -> b1.fixDateTime.compareTo(b2.fixDateTime) }
		for (bParam in bParams) {
			// Days are keyed by the locale date string from getMyDate1, so two params share a day
			// when their default-zone dates match.
			val fixDayTrdn = DateUtils.getMyDate1(app, bParam.fixDateTime)
			if (!TextUtils.equals(lastFixDayTrdn, fixDayTrdn)) {
				// The previous day is only complete now, so it is flushed here; the first param
				// has no previous day.
				if (fixDayJo != null) {
					fixDayJo.put("bparams", curBparamsJa)
					fixDaysJa.put(fixDayJo)
				}
				//started --------------
				fixDayJo = JSONObject()
				// i is a 1-based running day number, and fdt is the time of that day's first
				// param.
				fixDayJo.put("i", i++)
				fixDayJo.put("fdt", bParam.fixDateTime)
				val comment = getCommentByDate(Date(bParam.fixDateTime))
				if (comment != null) fixDayJo.put("c", comment)
				curBparamsJa = JSONArray()
			}
			val bParamJo = JSONObject()
			bParamJo.put("i", bParam.id)
			bParamJo.put("tbpi", bParam.thBParamId)
			bParamJo.put("s", bParam.size)
			if (bParam.comment != null) bParamJo.put("c", bParam.comment)
			curBparamsJa!!.put(bParamJo)

			lastFixDayTrdn = fixDayTrdn
		}
		// The loop flushes only on a day change, so the last day is added after it; with no params
		// the result is {"fixDays": []}.
		if (fixDayJo != null) {
			//для последнего дня
			fixDayJo.put("bparams", curBparamsJa)
			fixDaysJa.put(fixDayJo)
		}
		val jo = JSONObject()
		jo.put("fixDays", fixDaysJa)
		return jo
	}

	override fun getFixdaysComments(): List<Comment> {
		val comments = ArrayList<Comment>()

		val favComments = commentRepo.getFavoriteComments(
			6
		)

		// Counts how many rows carry each distinct non-empty comment; favorite is set when the
		// text appears among commentRepo's favorites.
		val c = dbRepo.rawQuery(
			"SELECT comment, COUNT(*) AS amount"
					+ " FROM fixday"
					+ " WHERE comment IS NOT NULL"
					+ " AND comment <> ''"
					+ " GROUP BY comment"
					+ ";"
		)
		c.moveToFirst()
		while (!c.isAfterLast) {
			val comment = Comment(6)
			comment.text = c.getString(c.getColumnIndexOrThrow("comment"))
			comment.usedAmount = c.getInt(
				c.getColumnIndexOrThrow("amount")
			)
			comment.favorite = favComments.contains(comment.text)
			comments.add(comment)
			c.moveToNext()
		}
		c.close()
		return comments
	}

	override fun setCommentForDate(date: Date, comment: String?) {
		//удали прежде запись , если она была, для выбранной даты
		val cal = Calendar.getInstance()
		cal.time = date

		cal[Calendar.HOUR_OF_DAY] = 0
		cal[Calendar.MINUTE] = 0
		cal[Calendar.SECOND] = 0
		cal[Calendar.MILLISECOND] = 0
		val startInMillis = cal.timeInMillis
		cal.add(Calendar.DAY_OF_YEAR, 1)
		val endInMillis = cal.timeInMillis

		dbRepo.execSQL(
			"DELETE FROM fixday"
					+ " WHERE fixDateTime >= " + startInMillis
					+ " AND fixDateTime < " + endInMillis
					+ ";"
		)

		if (comment == null) return

		// Null or whitespace-only input only clears the day; trimming also treats control
		// characters as blank, but the stored text is the untrimmed comment.
		val trimComment = comment.trim { it <= ' ' }
		if (trimComment == "") return
		val cv = ContentValues()
		// The row keeps the exact moment of date rather than midnight, which the day-range queries
		// still match.
		cv.put("fixDateTime", date.time)
		cv.put("comment", comment)
		dbRepo.getDb().insert("fixday", null, cv)
	}
}
