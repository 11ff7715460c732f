/*
 * Mutable flags read and written by the wear code, including whether switching exercises is
 * allowed.
 */
package com.torlaria.gymup.wear.domain.repository

interface ConfigRepo {
    var pro: Boolean
    var prevOrNextExerciseAllowed: Boolean
}
