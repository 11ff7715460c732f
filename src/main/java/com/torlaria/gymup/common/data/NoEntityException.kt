/*
 * Signals that an expected database entity is missing.
 */
package com.torlaria.gymup.common.data

class NoEntityException : Exception() {
    override val message: String
        get() = "No entity in db found"
}
