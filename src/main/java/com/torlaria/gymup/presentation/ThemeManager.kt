/*
 * Maps the appTheme and palette preferences to a style resource id and caches it. themeId computes
 * the id once and also records whether it is dark, black or light. themeType reads themeId first
 * so that this type is filled, while isLightTheme reads the cached type directly and is only
 * meaningful after one of the others has run. resetAppTheme clears only the cached id, so the next
 * themeId call reads the preferences again.
 */
package com.torlaria.gymup.presentation

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.model.PrefManager

object ThemeManager {

    const val APP_THEME_DARK = 1
    const val APP_THEME_BLACK = 2
    const val APP_THEME_LIGHT = 3

    /**
     * Cached style id: -1 means not computed yet, and any positive value short-circuits themeId.
     */
    private var mThemeId = -1
    /**
     * Set alongside mThemeId to one of the APP_THEME constants; resetAppTheme leaves it at its
     * last value until themeId recomputes.
     */
    private var mThemeType = -1

    @JvmStatic
    fun resetAppTheme() {
        mThemeId = -1
    }

    /**
     * Return id of app theme that you should use with calling setTheme() method.
     */
    @JvmStatic
    val themeId: Int
        get() {
            // A cached id is reused, so preference changes have no effect until resetAppTheme is
            // called.
            if (mThemeId > 0)
                return mThemeId
            var curTheme = PrefManager.get().getString("appTheme", "auto")
            val palette = PrefManager.get().getString("palette", "orange")
            // auto follows the system night mode, so it resolves to dark or light and never to
            // black.
            if (curTheme == "auto") {
                curTheme = if (MyLib.isNightMode(GymupApp.get())) "dark" else "light"
            }
            // Any theme string other than dark or black, including an unknown one, falls to the
            // light branch, and an unknown palette falls back to the orangedeep style. Example:
            // appTheme black with palette teal gives Theme_AppBlack_teal and type 2.
            mThemeId = if (curTheme == "dark") {
                mThemeType = APP_THEME_DARK
                when (palette) {
                    "orange" -> R.style.Theme_AppDark_orangedeep
                    "green" -> R.style.Theme_AppDark_greenlight
                    "pink" -> R.style.Theme_AppDark_pink
                    "blue" -> R.style.Theme_AppDark_blue
                    "red" -> R.style.Theme_AppDark_red
                    "bluegray" -> R.style.Theme_AppDark_bluegray
                    "purple" -> R.style.Theme_AppDark_purple
                    "teal" -> R.style.Theme_AppDark_teal
                    else -> R.style.Theme_AppDark_orangedeep
                }
            } else if (curTheme == "black") {
                mThemeType = APP_THEME_BLACK
                when (palette) {
                    "orange" -> R.style.Theme_AppBlack_orangedeep
                    "green" -> R.style.Theme_AppBlack_greenlight
                    "pink" -> R.style.Theme_AppBlack_pink
                    "blue" -> R.style.Theme_AppBlack_blue
                    "red" -> R.style.Theme_AppBlack_red
                    "bluegray" -> R.style.Theme_AppBlack_bluegray
                    "purple" -> R.style.Theme_AppBlack_purple
                    "teal" -> R.style.Theme_AppBlack_teal
                    else -> R.style.Theme_AppBlack_orangedeep
                }
            } else {
                mThemeType = APP_THEME_LIGHT
                when (palette) {
                    "orange" -> R.style.Theme_AppLight_orangedeep
                    "green" -> R.style.Theme_AppLight_greenlight
                    "pink" -> R.style.Theme_AppLight_pink
                    "blue" -> R.style.Theme_AppLight_blue
                    "red" -> R.style.Theme_AppLight_red
                    "bluegray" -> R.style.Theme_AppLight_bluegray
                    "purple" -> R.style.Theme_AppLight_purple
                    "teal" -> R.style.Theme_AppLight_teal
                    else -> R.style.Theme_AppLight_orangedeep
                }
            }
            return mThemeId
        }

    @JvmStatic
    val themeType: Int
        get() {
            // Called only for its side effect of filling mThemeType.
            themeId
            return mThemeType
        }

    /**
     * Does not call themeId; before the first themeId call mThemeType is -1, so this is false.
     */
    @JvmStatic
    val isLightTheme: Boolean
        get() = mThemeType == APP_THEME_LIGHT
}
