/*
 * Carries one Calcs value, the calculator to open, as a navigation argument and converts it to and
 * from a Bundle or a SavedStateHandle under the key "calcId". toBundle and toSavedStateHandle
 * write the value, while fromBundle and fromSavedStateHandle read it back and reject a missing key
 * or a stored null with IllegalArgumentException. Calcs is an enum that does not implement
 * Parcelable, and Java enums are Serializable, so writes take the Serializable branch and reads
 * cast the stored object back to Calcs.
 */
package com.torlaria.gymup.feature.calc.presentation.calc

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.torlaria.gymup.feature.calc.domain.Calcs
import java.io.Serializable

data class CalcFragmentArgs(
    val calcId: Calcs
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        // The test is on the class, not on the value, so every instance takes the same branch;
        // Parcelable is chosen first when both interfaces apply.
        if (Parcelable::class.java.isAssignableFrom(Calcs::class.java)) {
            result.putParcelable("calcId", this.calcId as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Calcs::class.java)) {
            result.putSerializable("calcId", this.calcId as Serializable)
        } else {
            throw UnsupportedOperationException(Calcs::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Calcs::class.java)) {
            result.set("calcId", this.calcId as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Calcs::class.java)) {
            result.set("calcId", this.calcId as Serializable)
        } else {
            throw UnsupportedOperationException(Calcs::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CalcFragmentArgs {
            // Set before reading so that the stored enum is resolved with the class loader that
            // knows Calcs.
            bundle.classLoader = CalcFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("calcId")) {
                throw IllegalArgumentException("Required argument \"calcId\" is missing and does not have an android:defaultValue")
            } else if (!Parcelable::class.java.isAssignableFrom(Calcs::class.java) && !Serializable::class.java.isAssignableFrom(
                    Calcs::class.java
                )
            ) {
                throw UnsupportedOperationException(Calcs::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            } else {
                // Casting to the nullable type lets a stored null reach the explicit check below;
                // an object of another type would throw ClassCastException here instead.
                val calcId = bundle.get("calcId") as Calcs?
                if (calcId == null) {
                    throw IllegalArgumentException("Argument \"calcId\" is marked as non-null but was passed a null value.")
                } else {
                    return CalcFragmentArgs(calcId)
                }

            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CalcFragmentArgs {
            // The checks run in the same order as in fromBundle: key presence first, then type
            // support, then null.
            if (!savedStateHandle.contains("calcId")) {
                throw IllegalArgumentException("Required argument \"calcId\" is missing and does not have an android:defaultValue")
            } else if (!Parcelable::class.java.isAssignableFrom(Calcs::class.java) && !Serializable::class.java.isAssignableFrom(
                    Calcs::class.java
                )
            ) {
                throw UnsupportedOperationException(Calcs::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            } else {
                val calcId = savedStateHandle.get<Any>("calcId") as Calcs?
                if (calcId == null) {
                    throw IllegalArgumentException("Argument \"calcId\" is marked as non-null but was passed a null value")
                } else {
                    return CalcFragmentArgs(calcId)
                }

            }
        }
    }
}
