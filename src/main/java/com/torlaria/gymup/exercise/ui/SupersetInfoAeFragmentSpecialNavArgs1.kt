/*
 * Supplies a fragment's arguments Bundle each time it is invoked as a Function0, failing fast when
 * the fragment has no arguments.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

public class SupersetInfoAeFragmentSpecialNavArgs1(fragment: Fragment) : Function0<Bundle> {

    internal val fragment: Fragment

    init {
        this.fragment = fragment
    }

    override fun invoke(): Bundle {
        val arguments = this.fragment.getArguments()
        // The arguments are read at call time, not at construction, so they only need to be set
        // before the first invoke; the message names the fragment through its toString.
        if (arguments == null) {
            val message = StringBuilder()
            message.append("Fragment ")
            message.append(this.fragment)
            message.append(" has null arguments")
            throw IllegalStateException(message.toString())
        } else {
            return arguments
        }
    }
}
