/*
 * Static helpers that map an effort rating of 1 to 5 onto a text label, a color resource or color
 * value, a colored span, and the look of a row of selectable effort labels. Each mapping switches
 * on the rating, rounding float ratings to the nearest int first, and sends ratings outside 1 to 5
 * to a fallback case. The same gray, green, yellow, orange and red order is used throughout.
 */
package com.torlaria.gymup.common.ui.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

public class MySwitcher {

    /**
     * Ratings 1 to 5 get localized messages; -1 and 0 read as "-", and any other number reads as
     * "?".
     */
    public static String getHardSenseDescrById(int sense, Context ctx) {
        switch (sense) {
            case 1:
                return ctx.getString(R.string.effort_warmup_msg);
            case 2:
                return ctx.getString(R.string.effort_low_msg);
            case 3:
                return ctx.getString(R.string.effort_medium_msg);
            case 4:
                return ctx.getString(R.string.effort_high_msg);
            case 5:
                return ctx.getString(R.string.effort_maximum_msg);
            case -1:
            case 0:
                return "-";
            default:
                return "?";
        }
    }

    public static int getEffortColorRes(float effort) {
        int effortColor;
        // Math.round rounds half up, so 2.5 maps to 3 and 4.4 maps to 4; results outside 1 to 5,
        // such as from 0.4 or 5.5, give the transparent system color.
        switch (Math.round(effort)) {
            case 1:
                effortColor = R.color.gray_pastel;
                break;
            case 2:
                effortColor = R.color.green_pastel;
                break;
            case 3:
                effortColor = R.color.yellow_pastel;
                break;
            case 4:
                effortColor = R.color.orange_pastel;
                break;
            case 5:
                effortColor = R.color.red_pastel;
                break;
            default:
                effortColor = android.R.color.transparent;
                break;
        }
        return effortColor;
    }

    /**
     * Same mapping as getEffortColorRes, but it resolves the color value; -1 marks an out-of-range
     * rating instead of a transparent color.
     */
    public static int getEffortColor(Resources res, float effort) {
        int effortColor;
        switch (Math.round(effort)) {
            case 1:
                effortColor = res.getColor(R.color.gray_pastel);
                break;
            case 2:
                effortColor = res.getColor(R.color.green_pastel);
                break;
            case 3:
                effortColor = res.getColor(R.color.yellow_pastel);
                break;
            case 4:
                effortColor = res.getColor(R.color.orange_pastel);
                break;
            case 5:
                effortColor = res.getColor(R.color.red_pastel);
                break;
            default:
                effortColor = -1;
                break;
        }
        return effortColor;
    }

    /**
     * Sets style of the hard sense view group
     */
    public static void updateHardSenseView(My2Activity ctx, ViewGroup v, int hardSense) {
        int selectedIndex = -1;
        // Stays blue only when the index falls outside the color table.
        int selectedColor = Color.BLUE;

        // Five children cover ratings 1 to 5; four children skip the first color and cover 2 to 5,
        // so with four children a rating of 3 gives index 1 and yellow. Any other child count
        // leaves the views untouched.
        if (v.getChildCount() == 5) {
            selectedIndex = hardSense -1;
            int[] iColors = { R.color.gray_pastel, R.color.green_pastel, R.color.yellow_pastel,
                    R.color.orange_pastel, R.color.red_pastel };

            if (selectedIndex >= 0 && selectedIndex < iColors.length) {
                selectedColor = ContextCompat.getColor(ctx, iColors[selectedIndex]);
            }
        } else if ( v.getChildCount() == 4) {
            selectedIndex = hardSense -2;
            int[] iColors = { R.color.green_pastel, R.color.yellow_pastel,
                    R.color.orange_pastel, R.color.red_pastel };

            if (selectedIndex >= 0 && selectedIndex < iColors.length) {
                selectedColor = ContextCompat.getColor(ctx, iColors[selectedIndex]);
            }
        } else {
            return;
        }

        // One left-style drawable is shared by all unselected children except the last, which gets
        // the right-side one; both are tinted below.
        Drawable rectDr = ContextCompat.getDrawable(ctx, R.drawable.hard_sense);
        Drawable rectDrRight = ContextCompat.getDrawable(ctx, R.drawable.hard_sense_right);
        if (selectedIndex >= 0 && selectedIndex <= v.getChildCount()) {
            rectDr.setColorFilter(new PorterDuffColorFilter( selectedColor, PorterDuff.Mode.MULTIPLY ));
            rectDrRight.setColorFilter(new PorterDuffColorFilter( selectedColor, PorterDuff.Mode.MULTIPLY ));
        } else {
            // An out-of-range rating, such as 0 giving index -1, tints the outlines with the
            // secondary text color and highlights no label.
            rectDr.setColorFilter(new PorterDuffColorFilter( ctx.textColorSecondaryColor, PorterDuff.Mode.MULTIPLY ));
            rectDrRight.setColorFilter(new PorterDuffColorFilter( ctx.textColorSecondaryColor, PorterDuff.Mode.MULTIPLY ));
        }

        int tvTextColor = selectedColor;
        if (selectedIndex < 0)
            tvTextColor = ctx.textColorSecondaryColor;

        for (int i = 0; i < v.getChildCount(); i++) {
            // Every child must be a TextView, or the cast throws.
            TextView tv = (TextView) v.getChildAt(i);

            // The selected label gets a solid fill in the effort color with inverse text; the rest
            // keep an outline and colored text.
            if (i == selectedIndex) {
                tv.setTextColor(ctx.textColorPrimaryInverseColor);
                tv.setBackgroundColor(selectedColor);
            } else {
                tv.setTextColor(tvTextColor);
                if (i == v.getChildCount() - 1)
                    tv.setBackground(rectDrRight);
                else
                    tv.setBackground(rectDr);
            }
        }
    }

    /**
     * Colors the whole text by the rounded effort; an out-of-range effort gets the transparent
     * color, so the text is drawn invisible.
     */
    public static SpannableString getSpannableEffort(My2Activity ctx, float effort, String inText) {
        SpannableString ss1 = new SpannableString(inText);
        int hardSenseColor = getEffortColor(ctx.getResources(), effort);
        if (hardSenseColor == -1)
            hardSenseColor = ctx.getResources().getColor(android.R.color.transparent);

        ss1.setSpan(new ForegroundColorSpan(hardSenseColor), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss1;
    }
}
