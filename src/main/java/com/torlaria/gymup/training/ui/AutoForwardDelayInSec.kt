package com.torlaria.gymup.training.ui

import com.torlaria.gymup.common.model.PrefManager

/**
 * Задержка в секундах, через которую идет переход к следующему упражнению (если определено).
 */
internal object AutoForwardDelayInSec : () -> Int {
    private val defaultDelayInSec: Int = 2

    override fun invoke(): Int {
        // Read on each call; falls back to 2 seconds when unset.
        return PrefManager.get().getInt("autoForwardDelay", defaultDelayInSec)
    }
}
