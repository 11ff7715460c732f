package com.torlaria.gymup.common.domain

/**
 * Lists the three theme variants: dark, black and light.
 */
enum class ThemeType {
   APP_THEME_DARK, APP_THEME_BLACK, APP_THEME_LIGHT
}
