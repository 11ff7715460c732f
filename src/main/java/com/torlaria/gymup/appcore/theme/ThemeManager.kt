/*
 * Contract for reading the current theme (id, type, colours and borders) and applying it to
 * activities, night mode and edge-to-edge layout.
 */
package com.torlaria.gymup.appcore.theme

import android.app.Activity
import androidx.activity.ComponentActivity
import com.torlaria.gymup.appcore.ui.model.BorderSettings

interface ThemeManager {
    /**
     * This timestamp is the only writable property in the contract.
     */
    var activityAttrChangedTime: Long
    val themeId: Int
    val isLightTheme: Boolean
    val themeType: ThemeType
    val themeColors: ThemeColors
    val borderSettings: BorderSettings
    fun resetAppTheme()
    fun setRegularTheme(activity: Activity)
    fun setNightModeByTheme()
    fun setSplashScreenTheme(activity: Activity)
    fun enableEdgeToEdgeByTheme(activity: ComponentActivity)
}
