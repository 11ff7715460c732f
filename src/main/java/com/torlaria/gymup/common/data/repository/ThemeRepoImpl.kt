/*
 * Works out the app theme from two stored preferences, caches the resulting style id and theme
 * type, and applies that theme to activities. getThemeId and getThemeType call findCurrentTheme
 * only while the cache is empty, and resetAppTheme empties it so the next call reads the
 * preferences again. applyThemeToActivity sets the style, then copies six colors from the
 * activity's theme into the shared themeColors object. getBorderSettings and other callers read
 * those colors afterwards, so they hold meaningful values only once an activity has been themed.
 */
package com.torlaria.gymup.common.data.repository

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import com.torlaria.app_wear.utils.dpToPx
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeColors
import com.torlaria.gymup.common.domain.ThemeRepo
import com.torlaria.gymup.common.domain.ThemeType
import com.torlaria.gymup.common.presentation.BorderSettings
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setSystemBarsColor
import com.torlaria.gymup.pref.domain.PrefRepo

class ThemeRepoImpl(
    private val context: Context,
    private val prefRepo: PrefRepo,
) : ThemeRepo {

    /**
     * Mutable holder that extractColorsFromTheme overwrites; all six values stay 0 until
     * applyThemeToActivity has run at least once.
     */
    override val themeColors = ThemeColors(0, 0, 0, 0, 0, 0)
    /**
     * Int.MIN_VALUE is the "not resolved yet" marker that getThemeId checks and resetAppTheme
     * restores.
     */
    private var currentThemeId: Int = Int.MIN_VALUE
    private var currentThemeType: ThemeType? = null
    override var activityAttrChangedTime: Long = 0

    override fun getThemeId(): Int {
        if (currentThemeId == Int.MIN_VALUE) {
            findCurrentTheme()
        }
        return currentThemeId
    }

    override fun getThemeType(): ThemeType {
        if (currentThemeType == null) {
            findCurrentTheme()
        }
        // Every branch of findCurrentTheme assigns currentThemeType, so the non-null assertion
        // holds once it has run.
        return currentThemeType!!
    }

    override fun isLightTheme(): Boolean {
        return getThemeType() == ThemeType.APP_THEME_LIGHT
    }

    /**
     * Only clears the cache; activities that are already themed keep their style until
     * applyThemeToActivity runs on them again.
     */
    override fun resetAppTheme() {
        currentThemeId = Int.MIN_VALUE
        currentThemeType = null
    }

    private fun findCurrentTheme() {
        var appTheme = prefRepo.getString("appTheme", "auto")
        val palette = prefRepo.getString("palette", "orange")
        // "auto" is resolved from the system night mode each time the cache is rebuilt; for
        // example "auto" at night with palette "teal" gives APP_THEME_DARK and Theme_AppDark_teal.
        if (appTheme == "auto") {
            appTheme = if (MyLib.isNightMode(context)) {
                "dark"
            } else {
                "light"
            }
        }
        if (appTheme == "dark") {
            currentThemeType = ThemeType.APP_THEME_DARK
            // An unknown or missing palette falls through to the orangedeep style, and "green"
            // maps to the greenlight style.
            currentThemeId = when (palette) {
                "blue" -> R.style.Theme_AppDark_blue
                "red" -> R.style.Theme_AppDark_red
                "green" -> R.style.Theme_AppDark_greenlight
                "bluegray" -> R.style.Theme_AppDark_bluegray
                "teal" -> R.style.Theme_AppDark_teal
                "purple" -> R.style.Theme_AppDark_purple
                "pink" -> R.style.Theme_AppDark_pink
                else -> R.style.Theme_AppDark_orangedeep
            }
        } else if (appTheme == "black") {
            currentThemeType = ThemeType.APP_THEME_BLACK
            currentThemeId = when (palette) {
                "blue" -> R.style.Theme_AppBlack_blue
                "red" -> R.style.Theme_AppBlack_red
                "bluegray" -> R.style.Theme_AppBlack_bluegray
                "teal" -> R.style.Theme_AppBlack_teal
                "purple" -> R.style.Theme_AppBlack_purple
                "pink" -> R.style.Theme_AppBlack_pink
                "green" -> R.style.Theme_AppBlack_greenlight
                else -> R.style.Theme_AppBlack_orangedeep
            }
        } else {
            // Any appTheme other than "dark" or "black", including unrecognised strings, ends up
            // here as the light theme.
            currentThemeType = ThemeType.APP_THEME_LIGHT
            currentThemeId = when (palette) {
                "blue" -> R.style.Theme_AppLight_blue
                "red" -> R.style.Theme_AppLight_red
                "green" -> R.style.Theme_AppLight_greenlight
                "bluegray" -> R.style.Theme_AppLight_bluegray
                "teal" -> R.style.Theme_AppLight_teal
                "purple" -> R.style.Theme_AppLight_purple
                "pink" -> R.style.Theme_AppLight_pink
                else -> R.style.Theme_AppLight_orangedeep
            }
        }
    }

    /** A function to help read attrs info from theme. */
    private fun extractColorsFromTheme(context: Context) {
        // A fresh TypedValue has data 0, so no extra style is passed and the attributes resolve
        // from the context's current theme.
        val styledAttrsSrc = TypedValue().run {
            context.obtainStyledAttributes(
                data,
                intArrayOf(
                    android.R.attr.textColorPrimary,
                    android.R.attr.textColorSecondary,
                    android.R.attr.textColorPrimaryInverse,
                    R.attr.colorPrimary,
                    android.R.attr.windowBackground,
                    R.attr.colorPrimaryVariant
                )
            )
        }
        // Each index matches the position of its attribute in the array above; -1 (opaque white as
        // an ARGB int) is the value used when an attribute is undefined.
        themeColors.textColorPrimaryColor = styledAttrsSrc.getColor(0, -1)
        themeColors.textColorSecondaryColor = styledAttrsSrc.getColor(1, -1)
        themeColors.textColorPrimaryInverseColor = styledAttrsSrc.getColor(2, -1)
        themeColors.primaryColor = styledAttrsSrc.getColor(3, -1)
        themeColors.windowBackgroundColor = styledAttrsSrc.getColor(4, -1)
        themeColors.colorPrimaryVariant = styledAttrsSrc.getColor(5, -1)
        // Frees the TypedArray, so every read has to happen before this call.
        styledAttrsSrc.recycle()
    }

    /**
     * Apply app theme to activity. Also, change system bars color.
     * Also, call [extractColorsFromTheme] function.
     *
     * @param activity Activity - the activity to apply the theme to
     * @see getThemeId
     */
    override fun applyThemeToActivity(activity: Activity) {
        // The theme is set before extraction so that the colors come from the newly chosen style
        // rather than the previous one.
        activity.setTheme(getThemeId())
        extractColorsFromTheme(activity)

        // Light themes give the bars colorPrimaryVariant as their first color, while dark and
        // black themes use the window background; the window background is also passed as the last
        // argument.
        activity.setSystemBarsColor(
            if (isLightTheme())
                themeColors.colorPrimaryVariant else themeColors.windowBackgroundColor,
            false,
            themeColors.windowBackgroundColor,
        )
    }

    /**
     * Width and gap are 1 dp and 2 dp converted to pixels; the color is read from themeColors and
     * stays 0 until an activity has been themed.
     */
    override fun getBorderSettings(): BorderSettings {
        return BorderSettings(
            width = dpToPx(1, context),
            gap = dpToPx(2, context),
            color = themeColors.textColorPrimaryColor
        )
    }
}
