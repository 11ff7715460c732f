/*
 * The three app themes: dark, black and light.
 */
package com.torlaria.gymup.appcore.theme

enum class ThemeType {
    APP_THEME_DARK,
    APP_THEME_BLACK,
    APP_THEME_LIGHT
}
