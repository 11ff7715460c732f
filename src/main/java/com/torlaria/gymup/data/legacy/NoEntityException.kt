/*
 * Signals that a database lookup found no entity; its message is always the same fixed text.
 */
package com.torlaria.gymup.data.legacy

class NoEntityException() : Exception() {
    override val message: String
        get() = "No entity in db found"
}
