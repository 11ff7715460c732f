/*
 * Ranks workout effort on five levels with ids 1 to 5, and turns an id or a float rating into a
 * description, a color resource, a resolved color or colored text. getSpannedEffort builds on
 * getEffortColor, which rounds the rating and returns null outside 1 to 5.
 */
package com.torlaria.app_wear.data

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.Keep
import com.torlaria.app_wear.utils.color
import com.example.app_wear.R
import kotlin.math.roundToInt

@Keep
enum class Effort {
	EFFORT_WARMING, EFFORT_EASY, EFFORT_NORMAL, EFFORT_HARD, EFFORT_LIMIT;

	/**
	 * The id is the ordinal plus one, so EFFORT_WARMING is 1 and EFFORT_LIMIT is 5. Reordering the
	 * constants changes every id.
	 */
	val id: Int
		get() {
			return ordinal + 1
		}


	companion object {
		fun getHardSenseDescrById(id: Int, res: Resources): String {
			return when (id) {
				EFFORT_WARMING.id -> res.getString(R.string.effort_warmup_msg)
				EFFORT_EASY.id -> res.getString(R.string.effort_low_msg)
				EFFORT_NORMAL.id -> res.getString(R.string.effort_medium_msg)
				EFFORT_HARD.id -> res.getString(R.string.effort_high_msg)
				EFFORT_LIMIT.id -> res.getString(R.string.effort_maximum_msg)
				// 0 and -1 show a dash, and any other unmatched id shows a question mark.
				0, -1 -> "-"
				else -> "?"
			}
		}

		@ColorRes
		fun getEffortColorRes(effort: Float): Int {
			// Rounding picks the nearest level: 2.5 rounds to 3 (yellow), 2.4 rounds to 2 (green),
			// and 0.4 or 5.6 fall through to transparent.
			return when (effort.roundToInt()) {
				EFFORT_WARMING.ordinal + 1 -> R.color.gray_pastel
				EFFORT_EASY.ordinal + 1 -> R.color.green_pastel
				EFFORT_NORMAL.ordinal + 1 -> R.color.yellow_pastel
				EFFORT_HARD.ordinal + 1 -> R.color.orange_pastel
				EFFORT_LIMIT.ordinal + 1 -> R.color.red_pastel
				else -> android.R.color.transparent
			}
		}

		fun getEffortColor(context: Context, effort: Float): Int? {
			return when (effort.roundToInt()) {
				EFFORT_WARMING.ordinal + 1 -> context.color(R.color.gray_pastel)
				EFFORT_EASY.ordinal + 1 -> context.color(R.color.green_pastel)
				EFFORT_NORMAL.ordinal + 1 -> context.color(R.color.yellow_pastel)
				EFFORT_HARD.ordinal + 1 -> context.color(R.color.orange_pastel)
				EFFORT_LIMIT.ordinal + 1 -> context.color(R.color.red_pastel)
				else -> null
			}
		}

		fun getSpannedEffort(context: Context, effort: Float, test: String): SpannedString {
			val spannable = SpannableString(test)
			// An out-of-range rating still gets a span, colored with the platform's transparent
			// color.
			val color = getEffortColor(context, effort) ?: context.color(android.R.color.transparent)
			spannable.setSpan(
				ForegroundColorSpan(color),
				0, spannable.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			return SpannedString(spannable) // convert to spanned
		}
	}
}
