/*
 * Declares the current theme's id, type, colours and border settings. It also declares calls that
 * apply the theme, night mode, splash theme and edge-to-edge to activities.
 */
package com.torlaria.gymup.common.domain

import android.app.Activity
import androidx.activity.ComponentActivity
import com.torlaria.gymup.common.presentation.BorderSettings

interface ThemeManager {
    val themeId: Int
    val themeType: ThemeType
    val isLightTheme: Boolean
    val themeColors: ThemeColors?
    var activityAttrChangedTime: Long
    val borderSettings: BorderSettings

    fun resetAppTheme()
    fun setNightModeByTheme()
    fun setRegularTheme(activity: Activity)
    fun setSplashScreenTheme(activity: Activity)
    fun enableEdgeToEdgeByTheme(activity: ComponentActivity)
}
