/*
 * Returns the stored "isShowWorkoutsImgs" flag as it is, and false when the preference has never
 * been set.
 */
package com.torlaria.gymup.training.ui

import com.torlaria.gymup.common.model.PrefManager

/**
 * Читает настройку "isShowWorkoutsImgs".
 */
internal object HideImages : () -> Boolean {
    override fun invoke(): Boolean {
        val prefManager = PrefManager.get()
        return prefManager.getBoolean("isShowWorkoutsImgs", false)
    }
}
