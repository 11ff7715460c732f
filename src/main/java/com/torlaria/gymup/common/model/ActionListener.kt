package com.torlaria.gymup.common.model

/**
 * Interface for completed action handling.
 */
interface ActionListener {
    fun onSuccess()
    /**
     * Receives a text describing why the action failed.
     */
    fun onError(msg: String)
}
