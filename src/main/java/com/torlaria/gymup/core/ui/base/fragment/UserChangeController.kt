/*
 * MyFragment checks only fragments implementing this for a change of current user.
 */
package com.torlaria.gymup.core.ui.base.fragment

interface UserChangeController {
    val userIntegrationLevel: UserIntegrationLevel
}
