/*
 * How a fragment reacts when the user switches while it is shown.
 */
package com.torlaria.gymup.appcore.ui.base.fragment

enum class UserIntegrationLevel {
    NOT_ALLOW_CHANGE,
    ALLOW_CHANGE_AND_CLOSE_ON_CHANGE,
    ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
}
