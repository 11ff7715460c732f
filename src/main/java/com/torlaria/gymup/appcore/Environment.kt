/*
 * Holds a single global debug flag, false by default, that any code can read or set.
 */
package com.torlaria.gymup.appcore

object Environment {
    var debugMode = false
}
