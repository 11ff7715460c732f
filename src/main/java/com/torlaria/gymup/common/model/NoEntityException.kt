/*
 * Exception with a fixed message for a database lookup that found nothing.
 */
package com.torlaria.gymup.common.model

class NoEntityException : Exception() {
    override val message: String
        get() = "No entity in db found"
}
