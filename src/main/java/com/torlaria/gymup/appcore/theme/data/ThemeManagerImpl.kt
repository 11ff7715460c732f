/*
 * Resolves the app's theme style and its light, dark or black type from the "appTheme" and
 * "palette" preferences, and caches the result until resetAppTheme clears it. setRegularTheme
 * applies that style to an activity, then copies six resolved colors into themeColors.
 * enableEdgeToEdgeByTheme and borderSettings read those colors, so setRegularTheme should run
 * first on each activity. The cached type also sets the process-wide AppCompat night mode and
 * picks the splash style.
 */
package com.torlaria.gymup.appcore.theme.data

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeColors
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.theme.ThemeType
import com.torlaria.gymup.appcore.ui.model.BorderSettings
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.dpToPx

internal class ThemeManagerImpl(
    private val context: Context, 
    private val prefProvider: PrefProvider
) : ThemeManager {

    override var activityAttrChangedTime: Long = 0
    /**
     * Holds all zeros until setRegularTheme fills it.
     */
    override var themeColors = ThemeColors(0, 0, 0, 0, 0, 0)
    /**
     * Int.MIN_VALUE means no theme is resolved yet. findCurrentTheme sets this and
     * currentThemeType together, and resetAppTheme clears them together.
     */
    private var currentThemeId: Int = Int.MIN_VALUE
    private var currentThemeType: ThemeType? = null

    /**
     * The first read after creation or resetAppTheme calls findCurrentTheme; later reads return
     * the cached style.
     */
    override val themeId get() = currentThemeId.takeIf { it != Int.MIN_VALUE }
        ?: findCurrentTheme().let { currentThemeId }

    /**
     * The !! holds because every branch of findCurrentTheme assigns currentThemeType.
     */
    override val themeType get() = currentThemeType
        ?: findCurrentTheme().let { currentThemeType!! }

    override val isLightTheme get() = themeType == ThemeType.APP_THEME_LIGHT

    /**
     * Clears only the cache, so the next themeId or themeType read re-reads preferences.
     * themeColors keeps its last values until setRegularTheme runs again.
     */
    override fun resetAppTheme() {
        currentThemeId = Int.MIN_VALUE
        currentThemeType = null
    }

    private fun findCurrentTheme() {
        val appTheme = prefProvider.getString("appTheme", "auto")
        val palette = prefProvider.getString("palette", "orange")
        
        // "auto" follows the system night mode; any other stored value passes through unchanged.
        val actualAppTheme = when (appTheme) {
            "auto" -> if (MyLib.isNightMode(context)) "dark" else "light"
            else -> appTheme
        }

        // Example: "auto" at night with palette "teal" gives "dark" and Theme_AppDarkGray_Teal. An
        // unrecognised theme value falls to the light branch, and an unrecognised palette falls to
        // the Orange style.
        when (actualAppTheme) {
            "dark" -> {
                currentThemeType = ThemeType.APP_THEME_DARK
                currentThemeId = when (palette) {
                    "purple" -> R.style.Theme_AppDarkGray_Purple
                    "red" -> R.style.Theme_AppDarkGray_Red
                    "blue" -> R.style.Theme_AppDarkGray_Blue
                    "teal" -> R.style.Theme_AppDarkGray_Teal
                    "pink" -> R.style.Theme_AppDarkGray_Pink
                    "green" -> R.style.Theme_AppDarkGray_Green
                    "bluegray" -> R.style.Theme_AppDarkGray_BlueGray
                    else -> R.style.Theme_AppDarkGray_Orange
                }
            }
            "black" -> {
                currentThemeType = ThemeType.APP_THEME_BLACK
                currentThemeId = when (palette) {
                    "purple" -> R.style.Theme_AppDarkBlack_Purple
                    "red" -> R.style.Theme_AppDarkBlack_Red
                    "blue" -> R.style.Theme_AppDarkBlack_Blue
                    "teal" -> R.style.Theme_AppDarkBlack_Teal
                    "pink" -> R.style.Theme_AppDarkBlack_Pink
                    "green" -> R.style.Theme_AppDarkBlack_Green
                    "bluegray" -> R.style.Theme_AppDarkBlack_BlueGray
                    else -> R.style.Theme_AppDarkBlack_Orange
                }
            }
            else -> {
                currentThemeType = ThemeType.APP_THEME_LIGHT
                currentThemeId = when (palette) {
                    "purple" -> R.style.Theme_AppLight_Purple
                    "red" -> R.style.Theme_AppLight_Red
                    "blue" -> R.style.Theme_AppLight_Blue
                    "teal" -> R.style.Theme_AppLight_Teal
                    "pink" -> R.style.Theme_AppLight_Pink
                    "green" -> R.style.Theme_AppLight_Green
                    "bluegray" -> R.style.Theme_AppLight_BlueGray
                    else -> R.style.Theme_AppLight_Orange
                }
            }
        }
    }

    private fun extractColorsFromTheme(context: Context) {
        val typedValue = TypedValue()
        // Resolves the six attributes against the context's current theme, so it must run after
        // setTheme. The order of this array fixes the indices read below.
        val ta = context.obtainStyledAttributes(
            typedValue.data,
            intArrayOf(
                android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary,
                android.R.attr.textColorPrimaryInverse,
                R.attr.colorPrimary,
                android.R.attr.windowBackground,
                R.attr.colorPrimaryVariant,
            )
        )
        // An unresolved attribute falls back to -1, which as an ARGB int is opaque white.
        themeColors = ThemeColors(
            textColorPrimaryColor = ta.getColor(0, -1),
            textColorSecondaryColor = ta.getColor(1, -1),
            textColorPrimaryInverseColor = ta.getColor(2, -1),
            primaryColor = ta.getColor(3, -1),
            windowBackgroundColor = ta.getColor(4, -1),
            colorPrimaryVariant = ta.getColor(5, -1),
        )
        // Returns the TypedArray to the framework; it must not be read after this.
        ta.recycle()
    }

    /**
     * setTheme comes first so the colors are read from the newly applied style.
     */
    override fun setRegularTheme(activity: Activity) {
        activity.setTheme(themeId)
        extractColorsFromTheme(activity)
    }

    override fun enableEdgeToEdgeByTheme(activity: ComponentActivity) {
        // Dark and black color the status bar with the window background. If setRegularTheme has
        // not run for this activity, that value is still the zero placeholder or an earlier
        // activity's color. The light branch keeps both bars transparent.
        when (themeType) { 
            ThemeType.APP_THEME_DARK, ThemeType.APP_THEME_BLACK -> {
                activity.enableEdgeToEdge(
                    statusBarStyle = SystemBarStyle.dark(themeColors.windowBackgroundColor),
                    navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
                )
            }
            else -> {
                activity.enableEdgeToEdge(
                    statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                    navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                )
            }
        }
    }

    /**
     * Sets the AppCompat default night mode for the whole process, so the light type forces night
     * mode off instead of following the system.
     */
    override fun setNightModeByTheme() {
        val mode = when (themeType) {
            ThemeType.APP_THEME_DARK,
            ThemeType.APP_THEME_BLACK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_NO
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /**
     * Built anew on each read, so it reflects the current themeColors. The widths are 1dp and 2dp
     * converted to pixels.
     */
    override val borderSettings get() = BorderSettings(
        defaultColor = themeColors.textColorPrimaryColor,
        defaultWidthPx = 1.dpToPx(context),
        coloredWidthPx = 2.dpToPx(context),
    )

    /**
     * Only the black type gets its own splash style; dark shares the default with light.
     */
    override fun setSplashScreenTheme(activity: Activity) {
        when (themeType) {
            ThemeType.APP_THEME_BLACK -> activity.setTheme(R.style.Theme_MySplashBlack)
            else -> activity.setTheme(R.style.Theme_MySplash)
        }
    }
}
