/*
 * Theme kinds resolved from the appTheme preference; DARK and BLACK both count as night themes.
 */
package com.torlaria.gymup.core.theme

enum class ThemeType {
    APP_THEME_DARK,
    APP_THEME_BLACK,
    APP_THEME_LIGHT
}
