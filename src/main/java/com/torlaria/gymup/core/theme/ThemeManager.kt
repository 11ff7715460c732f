package com.torlaria.gymup.core.theme

import android.app.Activity
import androidx.activity.ComponentActivity
import com.torlaria.gymup.core.ui.model.BorderSettings

/**
 * It's essential to consider that it actually serves as a layer that provides
 * all the required theme-related information.
 */
interface ThemeManager {
    /** Current app theme type */
    val themeType: ThemeType?

    /** Current app theme id */
    val themeId: Int

    /**
     * Contains current app theme colors.
     * Be aware that it holds zero values if you don't call [setRegularTheme] first.
     */
    val themeColors: ThemeColors

    /** Activity attributes change trigger tracking. */
    var activityAttrChangedTime: Long

    /** Current border settings for UI elements */
    val borderSettings: BorderSettings

    /** Is current theme type - light */
    fun isLightTheme(): Boolean

    /**
     * Invalidates cache of [themeType] and [themeId].
     */
    fun resetAppTheme()

    /**
     * Applies regular theme to activity.
     */
    fun setRegularTheme(activity: Activity)

    /**
     * Applies edge-to-edge mode by current theme settings.
     */
    fun enableEdgeToEdgeByTheme(activity: ComponentActivity)

    /**
     * Applies night mode by current theme settings.
     */
    fun setNightModeByTheme()

    /**
     * Applies splash screen theme.
     */
    fun setSplashScreenTheme(activity: Activity)
}
