/*
 * Contract through which a screen reports whether changing sections is allowed.
 */
package com.torlaria.gymup.core.ui.base.fragment

interface SectionsChangeController {
    val isSectionsChangeAllowed: Boolean
}
