package com.torlaria.gymup.training.ui

import com.torlaria.gymup.common.model.PrefManager

/**
 * Определяет, нужно ли переходить к следующему упражнению после завершения текущего.
 */
internal object AutoForward : () -> Boolean {
    /**
     * Read on each call; off when the preference is unset.
     */
    override fun invoke(): Boolean {
        val prefManager = PrefManager.get()
        return prefManager.getBoolean("isAutoForward", false)
    }
}
