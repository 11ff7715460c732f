/*
 * Resolves the app's style resource from the stored "appTheme" and "palette" preferences and
 * caches it together with a matching theme type. "auto" is mapped to dark or light from the system
 * night mode. An unknown theme falls back to light, and an unknown palette falls back to orange
 * deep. themeType forces a resolution first, while isLightTheme reads only the cached type.
 * resetAppTheme clears the cached id so the next read loads the preferences again.
 */
package com.torlaria.gymup.common.model

import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.utils.MyLib

object ThemeManager {
    const val APP_THEME_BLACK = 2
    const val APP_THEME_DARK = 1
    const val APP_THEME_LIGHT = 3

    private var mThemeId = -1
    private var mThemeType = -1 // for themeType

    /**
     * theme id
     */
    @JvmStatic
    val themeId: Int
        get() {
            // On a cache hit the preferences and night mode are not read again, so changes to them
            // have no effect until resetAppTheme is called.
            if (mThemeId > 0)
                return mThemeId

            var appTheme = PrefManager.get().getString("appTheme", "auto")
            val paletteName = PrefManager.get().getString("palette", "orange")
            if (appTheme == "auto")
                // Night mode is checked only when the theme is resolved, so with "auto" a later
                // system switch shows up only after resetAppTheme.
                appTheme = if (MyLib.isNightMode(GymupApp.get())) "dark" else "light"

            if (appTheme == "dark") {
                mThemeType = APP_THEME_DARK
                mThemeId = when (paletteName) {
                    "green" -> R.style.Theme_AppDark_greenlight
                    "purple" -> R.style.Theme_AppDark_purple
                    "teal" -> R.style.Theme_AppDark_teal
                    "bluegray" -> R.style.Theme_AppDark_bluegray
                    "pink" -> R.style.Theme_AppDark_pink
                    "red" -> R.style.Theme_AppDark_red
                    "blue" -> R.style.Theme_AppDark_blue
                    else -> R.style.Theme_AppDark_orangedeep
                }
            } else if (appTheme == "black") {
                mThemeType = APP_THEME_BLACK
                mThemeId = when (paletteName) {
                    "green" -> R.style.Theme_AppBlack_greenlight
                    "purple" -> R.style.Theme_AppBlack_purple
                    "teal" -> R.style.Theme_AppBlack_teal
                    "bluegray" -> R.style.Theme_AppBlack_bluegray
                    "pink" -> R.style.Theme_AppBlack_pink
                    "red" -> R.style.Theme_AppBlack_red
                    "blue" -> R.style.Theme_AppBlack_blue
                    else -> R.style.Theme_AppBlack_orangedeep
                }
            } else { // light theme
                mThemeType = APP_THEME_LIGHT
                mThemeId = when (paletteName) {
                    "green" -> R.style.Theme_AppLight_greenlight
                    "purple" -> R.style.Theme_AppLight_purple
                    "teal" -> R.style.Theme_AppLight_teal
                    "bluegray" -> R.style.Theme_AppLight_bluegray
                    "pink" -> R.style.Theme_AppLight_pink
                    "red" -> R.style.Theme_AppLight_red
                    "blue" -> R.style.Theme_AppLight_blue
                    else -> R.style.Theme_AppLight_orangedeep
                }
            }

            return mThemeId
        }

    /**
     * theme type
     */
    @JvmStatic
    val themeType: Int
        get() { // can't return it without calling themeId first
            // This is read only for its side effect of filling mThemeType.
            themeId
            return mThemeType
        }

    @JvmStatic
    val isLightTheme: Boolean
        get() {
            // This does not call themeId, so before the first resolution mThemeType is still -1
            // and the result is false.
            return mThemeType == APP_THEME_LIGHT
        }

    /**
     * call it if theme is changed
     */
    @JvmStatic
    fun resetAppTheme() {
        // Only the id is cleared; mThemeType keeps its old value until themeId runs again, so
        // isLightTheme can report the previous theme in the meantime.
        mThemeId = -1
    }
}
