/*
 * Picks the app's style from the stored theme and palette preferences, applies it to activities
 * and copies its main colors into the shared themeColors. The style id and theme type are computed
 * together and cached, with -1 and null meaning "not computed yet"; resetAppTheme clears both, so
 * the next getter reads the preferences again. applyThemeToActivity sets the style before reading
 * colors, because the colors come from the activity's current theme.
 */
package com.torlaria.gymup.common.data

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeColors
import com.torlaria.gymup.common.domain.ThemeRepo
import com.torlaria.gymup.common.domain.ThemeType
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setSystemBarsColor
import com.torlaria.gymup.pref.domain.PrefRepo

class ThemeRepoImpl(
    private val app: GymupApp,
    private val prefRepo: PrefRepo
) : ThemeRepo {
    /**
     * Shared mutable holder whose values reflect the last activity passed to applyThemeToActivity.
     */
    override val themeColors = ThemeColors()

    override var activityAttrChangedTime = 0L
        set(value) {
            field = value
        }

    private var themeId = -1
    private var themeType: ThemeType? = null

    /** Использовать только из активити, после applyThemeToActivity */
    private fun extractColorsFromTheme(context: Context) {
        // Result indexes follow this array order, from 0 for textColorPrimary to 5 for
        // colorPrimaryVariant; reordering it means changing the getColor indexes below.
        val attrs = intArrayOf(
            android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary,
            android.R.attr.textColorPrimaryInverse,
            R.attr.colorPrimary,
            android.R.attr.windowBackground,
            R.attr.colorPrimaryVariant
        )

        val typedValue = TypedValue()

        val themeRef = typedValue.data
        val typedArray = context.obtainStyledAttributes(
            themeRef,
            attrs
        )

        // -1 is returned for any attribute that has no color in the theme.
        themeColors.textColorPrimaryColor = typedArray.getColor(0, -1)
        themeColors.textColorSecondaryColor = typedArray.getColor(1, -1)
        themeColors.textColorPrimaryInverseColor = typedArray.getColor(2, -1)
        themeColors.primaryColor = typedArray.getColor(3, -1)
        themeColors.windowBackgroundColor = typedArray.getColor(4, -1)
        themeColors.colorPrimaryVariant = typedArray.getColor(5, -1)
        // Releases the styled-attribute array; it must not be read after this.
        typedArray.recycle()
    }

    /**
     *  Находит текущую тему (R.style). Тему можно потом применить к активити и извлечь из нее цвета.
     */
    private fun findCurrentTheme() {
        val usedAppTheme = prefRepo.getString("appTheme", "auto")
        val usedPalette = prefRepo.getString("palette", "orange")

        // "auto" resolves through the system night mode to dark or light only, so "black" is
        // reached only by an explicit preference.
        val appTheme = if (usedAppTheme == "auto") {
            if (MyLib.isNightMode(app)) "dark" else "light"
        } else {
            usedAppTheme
        }

        if (appTheme == "dark") {
            themeType = ThemeType.APP_THEME_DARK
            // Unknown palettes, including the default "orange", fall back to the orangedeep style,
            // and "green" maps to the greenlight variant.
            themeId = when (usedPalette) {
                "purple" -> R.style.Theme_AppDark_purple
                "bluegray" -> R.style.Theme_AppDark_bluegray
                "red" -> R.style.Theme_AppDark_red
                "blue" -> R.style.Theme_AppDark_blue
                "pink" -> R.style.Theme_AppDark_pink
                "teal" -> R.style.Theme_AppDark_teal
                "green" -> R.style.Theme_AppDark_greenlight
                else -> R.style.Theme_AppDark_orangedeep
            }
        } else if (appTheme == "black") {
            themeType = ThemeType.APP_THEME_BLACK
            themeId = when (usedPalette) {
                "purple" -> R.style.Theme_AppBlack_purple
                "bluegray" -> R.style.Theme_AppBlack_bluegray
                "red" -> R.style.Theme_AppBlack_red
                "blue" -> R.style.Theme_AppBlack_blue
                "pink" -> R.style.Theme_AppBlack_pink
                "teal" -> R.style.Theme_AppBlack_teal
                "green" -> R.style.Theme_AppBlack_greenlight
                else -> R.style.Theme_AppBlack_orangedeep
            }
        } else { // == "light"
            // Any theme value other than "dark" or "black" ends up here.
            themeType = ThemeType.APP_THEME_LIGHT
            themeId = when (usedPalette) {
                "purple" -> R.style.Theme_AppLight_purple
                "bluegray" -> R.style.Theme_AppLight_bluegray
                "red" -> R.style.Theme_AppLight_red
                "blue" -> R.style.Theme_AppLight_blue
                "pink" -> R.style.Theme_AppLight_pink
                "teal" -> R.style.Theme_AppLight_teal
                "green" -> R.style.Theme_AppLight_greenlight
                else -> R.style.Theme_AppLight_orangedeep
            }
        }
    }

    override fun applyThemeToActivity(
        activity: Activity
    ) {
        activity.setTheme(getThemeId())
        extractColorsFromTheme(activity)
        // Light themes color the bars with colorPrimaryVariant, while dark and black themes use
        // the window background.
        activity.setSystemBarsColor(
            if (isLightTheme()) themeColors.colorPrimaryVariant else themeColors.windowBackgroundColor,
            false,
            themeColors.windowBackgroundColor
        )
    }

    /**
     * Resolves on demand; findCurrentTheme also sets themeType, so a later getThemeType needs no
     * second lookup.
     */
    override fun getThemeId(): Int {
        if (themeId == -1)
            findCurrentTheme()
        return themeId
    }

    override fun getThemeType(): ThemeType? {
        if (themeType == null)
            findCurrentTheme()
        return themeType
    }

    /**
     * Resolves the type on demand, so it works before any activity has been themed.
     */
    override fun isLightTheme(): Boolean {
        return getThemeType() == ThemeType.APP_THEME_LIGHT
    }

    /**
     * Call after the theme or palette preference changes; the next getter call reads the
     * preferences again.
     */
    override fun resetAppTheme() {
        themeId = -1
        themeType = null
    }
}
