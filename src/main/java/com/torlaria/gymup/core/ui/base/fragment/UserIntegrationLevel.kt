/*
 * MyFragment reloads the screen on ALLOW_CHANGE_AND_UPDATE_ON_CHANGE and pops it for either other
 * value.
 */
package com.torlaria.gymup.core.ui.base.fragment

enum class UserIntegrationLevel {
    NOT_ALLOW_CHANGE,
    ALLOW_CHANGE_AND_CLOSE_ON_CHANGE,
    ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
}
