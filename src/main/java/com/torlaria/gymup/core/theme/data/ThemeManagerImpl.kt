/*
 * Resolves the app's theme from stored preferences and applies it to activities, system bars and
 * night mode. themeType and themeId are computed lazily and together by findCurrentTheme, and
 * resetAppTheme clears them so the next read resolves them again. setRegularTheme applies the
 * resolved style and then copies its colors into the single shared themeColors object.
 * borderSettings derives from those colors, so setRegularTheme has to run before they hold real
 * values.
 */
package com.torlaria.gymup.core.theme.data

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.dpToPx
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.theme.ThemeColors
import com.torlaria.gymup.core.theme.ThemeManager
import com.torlaria.gymup.core.theme.ThemeType
import com.torlaria.gymup.core.ui.model.BorderSettings
import com.torlaria.gymup.core.utils.MyLib

class ThemeManagerImpl(
    private val context: Context,
    private val prefProvider: PrefProvider
) : ThemeManager {

    /**
     * Null means "not resolved yet". Reading it runs findCurrentTheme, which sets this property
     * and themeId in one pass.
     */
    override var themeType: ThemeType? = null
        get() {
            if(field == null) {
                findCurrentTheme()
            }
            return field
        }
        private set

    /**
     * One instance that is mutated in place, so any holder of this reference sees later updates.
     * It stays all zeros until setRegularTheme runs.
     */
    override val themeColors: ThemeColors = ThemeColors(0, 0, 0, 0, 0, 0)

    override var activityAttrChangedTime = 0L

    /**
     * Int.MIN_VALUE is the "not resolved yet" sentinel, checked the same way as null for
     * themeType.
     */
    override var themeId: Int = Int.MIN_VALUE
        get() {
            if(field == Int.MIN_VALUE) {
                findCurrentTheme()
            }
            return field
        }
        private set

    override fun isLightTheme(): Boolean {
        return themeType == ThemeType.APP_THEME_LIGHT
    }

    /**
     * Restoring both sentinels makes the next read of either property re-read the preferences.
     */
    override fun resetAppTheme() {
        themeId = Int.MIN_VALUE
        themeType = null
    }

    /**
     * Lazy field init: resolves theme type and style from the appTheme and palette preferences.
     */
    private fun findCurrentTheme() {
        var appTheme = prefProvider.getString("appTheme", "auto")
        val palette = prefProvider.getString("palette", "orange")
        // "auto" follows the system. For example, with night mode on and palette "teal", the
        // result is APP_THEME_DARK and Theme_AppDarkGray_Teal.
        if (appTheme == "auto") {
            appTheme = if (MyLib.isNightMode(context)) {
                "dark"
            } else {
                "light"
            }
        }
        if (appTheme == "dark") {
            themeType = ThemeType.APP_THEME_DARK
            // Any palette value not listed here, including the default "orange", maps to the
            // Orange style. The same holds in each of the three branches.
            when (palette) {
                "bluegray" -> themeId = R.style.Theme_AppDarkGray_BlueGray
                "green" -> themeId = R.style.Theme_AppDarkGray_Green
                "red" -> themeId = R.style.Theme_AppDarkGray_Red
                "purple" -> themeId = R.style.Theme_AppDarkGray_Purple
                "teal" -> themeId = R.style.Theme_AppDarkGray_Teal
                "pink" -> themeId = R.style.Theme_AppDarkGray_Pink
                "blue" -> themeId = R.style.Theme_AppDarkGray_Blue
                else -> themeId = R.style.Theme_AppDarkGray_Orange
            }
        } else if (appTheme == "black") {
            themeType = ThemeType.APP_THEME_BLACK
            when (palette) {
                "bluegray" -> themeId = R.style.Theme_AppDarkBlack_BlueGray
                "green" -> themeId = R.style.Theme_AppDarkBlack_Green
                "red" -> themeId = R.style.Theme_AppDarkBlack_Red
                "purple" -> themeId = R.style.Theme_AppDarkBlack_Purple
                "teal" -> themeId = R.style.Theme_AppDarkBlack_Teal
                "pink" -> themeId = R.style.Theme_AppDarkBlack_Pink
                "blue" -> themeId = R.style.Theme_AppDarkBlack_Blue
                else -> themeId = R.style.Theme_AppDarkBlack_Orange
            }
        } else {
            // Any appTheme other than "dark" or "black" lands here, including unrecognised values.
            themeType = ThemeType.APP_THEME_LIGHT
            when (palette) {
                "bluegray" -> themeId = R.style.Theme_AppLight_BlueGray
                "green" -> themeId = R.style.Theme_AppLight_Green
                "red" -> themeId = R.style.Theme_AppLight_Red
                "purple" -> themeId = R.style.Theme_AppLight_purple
                "teal" -> themeId = R.style.Theme_AppLight_Teal
                "pink" -> themeId = R.style.Theme_AppLight_Pink
                "blue" -> themeId = R.style.Theme_AppLight_Blue
                else -> themeId = R.style.Theme_AppLight_Orange
            }
        }
    }

    /**
     * Reads six attributes from the context's current theme. Result indexes follow the order of
     * the attribute array, and a missing or non-color attribute falls back to white.
     */
    private fun extractColorsFromTheme(context: Context) {
        val typedValue = TypedValue()
        val attributes = context.obtainStyledAttributes(
            typedValue.data, intArrayOf(
                android.R.attr.textColorPrimary, android.R.attr.textColorSecondary,
                android.R.attr.textColorPrimaryInverse, R.attr.colorPrimary, android.R.attr.windowBackground,
                R.attr.colorPrimaryVariant
            )
        )
        // Index 0 is textColorPrimary and index 5 is colorPrimaryVariant. Reordering the array
        // above would require changing these indexes too.
        themeColors.textColorPrimaryColor = attributes.getColor(0, Color.WHITE)
        themeColors.textColorSecondaryColor = attributes.getColor(1, Color.WHITE)
        themeColors.textColorPrimaryInverseColor = attributes.getColor(2, Color.WHITE)

        themeColors.primaryColor = attributes.getColor(3, Color.WHITE)
        themeColors.windowBackgroundColor = attributes.getColor(4, Color.WHITE)
        themeColors.colorPrimaryVariant = attributes.getColor(5, Color.WHITE)

        // A TypedArray must be recycled after use, and attributes must not be read after this
        // call.
        attributes.recycle()
    }

    /**
     * setTheme runs first so that the colors are read from the newly applied style rather than the
     * previous one.
     */
    override fun setRegularTheme(activity: Activity) {
        activity.setTheme(themeId)
        extractColorsFromTheme(activity)
    }

    override fun enableEdgeToEdgeByTheme(activity: ComponentActivity) {
        // SystemBarStyle.dark gives light icons over fully transparent status and navigation bars.
        if (themeType == ThemeType.APP_THEME_DARK || themeType == ThemeType.APP_THEME_BLACK) {
            activity.enableEdgeToEdge(
                SystemBarStyle.dark(Color.TRANSPARENT),
                SystemBarStyle.dark(Color.TRANSPARENT)
            )
        } else {
            // SystemBarStyle.light gives dark icons, with transparent scrims for both the light
            // and dark cases.
            activity.enableEdgeToEdge(
                SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
            )
        }
    }

    override fun setNightModeByTheme() {
        // This sets the process-wide default, which can recreate running AppCompat activities.
        AppCompatDelegate.setDefaultNightMode(
            if (themeType == ThemeType.APP_THEME_DARK || themeType == ThemeType.APP_THEME_BLACK
            ) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }

    /**
     * This is rebuilt on every read. The border color follows textColorPrimaryColor, so it is zero
     * until setRegularTheme has run.
     */
    override val borderSettings: BorderSettings
        get() {
            val borderColor = themeColors.textColorPrimaryColor
            val thinBorderWidthPx = dpToPx(1, context)
            val thickBorderWidthPx = dpToPx(2, context)

            return BorderSettings(borderColor, thinBorderWidthPx, thickBorderWidthPx)
        }

    override fun setSplashScreenTheme(activity: Activity) {
        // Only the black theme gets its own splash style; dark and light share Theme_MySplash.
        if (themeType == ThemeType.APP_THEME_BLACK) {
            activity.setTheme(R.style.Theme_MySplashBlack)
        } else {
            activity.setTheme(R.style.Theme_MySplash)
        }
    }
}
