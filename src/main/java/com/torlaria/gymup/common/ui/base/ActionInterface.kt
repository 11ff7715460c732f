/*
 * Callback for an action that either succeeds or fails with a message.
 */
package com.torlaria.gymup.common.ui.base

interface ActionInterface {
    fun onSuccess()
    fun onError(msg: String)
}
