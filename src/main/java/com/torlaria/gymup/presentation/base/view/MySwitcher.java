/*
 * Static helpers that map an effort level from 1 to 5 to a description string, a color resource or
 * a resolved color. They also color a message by effort and style a row of four or five TextViews
 * as an effort selector. The color helpers round a float level first, so fractional averages get
 * the color of the nearest level.
 */
package com.torlaria.gymup.presentation.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

public class MySwitcher {

	/**
	 * Ids 0 and -1 show a dash, 1 to 5 give the effort messages, and any other id gives a question
	 * mark.
	 */
	public static String getHardSenseDescrById(int hardSenseId, Context context) {
		String strResult;
		switch (hardSenseId) {
			case -1:
			case 0:
				strResult = "-";
				break;
			case 1:
				strResult = context.getString(R.string.effort_warmup_msg);
				break;
			case 2:
				strResult = context.getString(R.string.effort_low_msg);
				break;
			case 3:
				strResult = context.getString(R.string.effort_medium_msg);
				break;
			case 4:
				strResult = context.getString(R.string.effort_high_msg);
				break;
			case 5:
				strResult = context.getString(R.string.effort_maximum_msg);
				break;
			default:
				strResult = "?";
		}
		return strResult;
	}

	public static int getEffortColorRes(float effort) {
		int result;

		// Math.round picks the nearest level: 2.5 becomes 3 and gives yellow, while 0.4 becomes 0
		// and falls to transparent.
		switch (Math.round(effort)) {
			case 1:
				result = R.color.gray_pastel;
				break;
			case 2:
				result = R.color.green_pastel;
				break;
			case 3:
				result = R.color.yellow_pastel;
				break;
			case 4:
				result = R.color.orange_pastel;
				break;
			case 5:
				result = R.color.red_pastel;
				break;
			default:
				result = android.R.color.transparent;
		}
		return result;
	}

	public static int getEffortColor(Resources resources, float effort) {
		int result;

		switch (Math.round(effort)) {
			case 1:
				result = resources.getColor(R.color.gray_pastel);
				break;
			case 2:
				result = resources.getColor(R.color.green_pastel);
				break;
			case 3:
				result = resources.getColor(R.color.yellow_pastel);
				break;
			case 4:
				result = resources.getColor(R.color.orange_pastel);
				break;
			case 5:
				result = resources.getColor(R.color.red_pastel);
				break;
			default:
				// -1 marks levels outside 1 to 5; getSpannableEffort replaces it with transparent.
				result = -1;
		}
		return result;
	}

	/**
	 * With five children, level n highlights child n-1. With four, the warm-up level has no child
	 * and level n highlights child n-2, so level 3 selects the second child in yellow. Any other
	 * child count leaves the views untouched.
	 */
	public static void updateHardSenseView(My2Activity activity, ViewGroup vgHardSense, int selectedHardsense) {
		int[] colors;
		int curColor = Color.BLUE;
		int hardSense_minus = selectedHardsense - 1;

		if (vgHardSense.getChildCount() == 5) {
			colors = new int[]{R.color.gray_pastel, R.color.green_pastel, R.color.yellow_pastel,
					R.color.orange_pastel, R.color.red_pastel};

			if (hardSense_minus >= 0 && hardSense_minus < colors.length) {
				curColor = ContextCompat.getColor(activity, colors[hardSense_minus]);
			}
		} else if (vgHardSense.getChildCount() == 4) {
			hardSense_minus = selectedHardsense - 2;
			colors = new int[]{R.color.green_pastel, R.color.yellow_pastel,
					R.color.orange_pastel, R.color.red_pastel};

			if (hardSense_minus >= 0 && hardSense_minus < colors.length) {
				curColor = ContextCompat.getColor(activity, colors[hardSense_minus]);
			}
		} else {
			return;
		}

		Drawable back1 = ContextCompat.getDrawable(activity, R.drawable.hard_sense);
		Drawable back2 = ContextCompat.getDrawable(activity, R.drawable.hard_sense_right);
		// When no level is selected, for example level 0 giving index -1, the backgrounds are
		// tinted with the secondary text color instead.
		if (hardSense_minus >= 0 && hardSense_minus <= vgHardSense.getChildCount()) {
			back1.setColorFilter(new PorterDuffColorFilter(curColor, PorterDuff.Mode.MULTIPLY));
			back2.setColorFilter(new PorterDuffColorFilter(curColor, PorterDuff.Mode.MULTIPLY));
		} else {
			back1.setColorFilter(new PorterDuffColorFilter(activity.color_textColorSecondary, PorterDuff.Mode.MULTIPLY));
			back2.setColorFilter(new PorterDuffColorFilter(activity.color_textColorSecondary, PorterDuff.Mode.MULTIPLY));
		}

		int textColor = activity.color_textColorSecondary;
		// Unselected children take the selected level's color for their text, or the secondary
		// color when nothing is selected.
		if (hardSense_minus >= 0) {
			textColor = curColor;
		}

		for (int i = 0; i < vgHardSense.getChildCount(); i++) {
			// Every child must be a TextView, otherwise the cast throws ClassCastException.
			TextView tv = (TextView) vgHardSense.getChildAt(i);
			// The selected child gets a flat fill of the level color under inverse text; the
			// others get drawable backgrounds, hard_sense_right for the last one and hard_sense
			// for the rest.
			if (i == hardSense_minus) {
				tv.setTextColor(activity.color_textColorPrimaryInverse);
				tv.setBackgroundColor(curColor);
			} else {
				tv.setTextColor(textColor);
				if (i == vgHardSense.getChildCount() - 1) {
					tv.setBackground(back2);
				} else {
					tv.setBackground(back1);
				}
			}
		}
	}

	/**
	 * Вернуть раскрашенный в цвет рпн текст
	 *
	 * @param activity  активность
	 * @param hardsense число рпн, для которого создаем спан
	 * @param msg       исходный текст
	 */
	public static SpannableString getSpannableEffort(My2Activity activity, float hardsense, String msg) {
		SpannableString result = new SpannableString(msg);

		// Levels that round outside 1 to 5 produce a transparent span, so the message renders
		// invisible; for example, 0.3 rounds to 0.
		int colorId = MySwitcher.getEffortColor(activity.getResources(), hardsense);
		if (colorId == -1) {
			colorId = activity.getResources().getColor(android.R.color.transparent);
		}

		ForegroundColorSpan span = new ForegroundColorSpan(colorId);
		// The span covers the whole message, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at
		// either edge uncolored.
		result.setSpan(span, 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
}
