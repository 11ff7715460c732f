/*
 * Holds the photo viewer's two navigation arguments, the photo ids and the starting page, and
 * converts them to and from a Bundle or a SavedStateHandle. Both writers and both readers use the
 * same keys, "bPhotoIds" and "startPos". Each reader throws IllegalArgumentException when a key is
 * missing or holds null.
 */
package com.torlaria.gymup.bphoto.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * As a data class holding a LongArray, its equals and hashCode compare the array by reference, not
 * by contents.
 */
data class BPhotoViewFragmentArgs(
    val bPhotoIds: LongArray,
    val startPos: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLongArray("bPhotoIds", this.bPhotoIds)
        result.putInt("startPos", this.startPos)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("bPhotoIds", this.bPhotoIds)
        result.set("startPos", this.startPos)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BPhotoViewFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            bundle.classLoader = BPhotoViewFragmentArgs::class.java.classLoader
            val __bPhotoIds : LongArray?
            if (bundle.containsKey("bPhotoIds")) {
                __bPhotoIds = bundle.getLongArray("bPhotoIds")
                if (__bPhotoIds == null) {
                    throw IllegalArgumentException("Argument \"bPhotoIds\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bPhotoIds\" is missing and does not have an android:defaultValue")
            }
            val __startPos : Int
            if (bundle.containsKey("startPos")) {
                // startPos is read as a primitive Int, so unlike bPhotoIds there is no null to
                // reject here; only the key's presence is checked.
                __startPos = bundle.getInt("startPos")
            } else {
                throw IllegalArgumentException("Required argument \"startPos\" is missing and does not have an android:defaultValue")
            }
            return BPhotoViewFragmentArgs(__bPhotoIds, __startPos)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BPhotoViewFragmentArgs {
            val __bPhotoIds : LongArray?
            if (savedStateHandle.contains("bPhotoIds")) {
                __bPhotoIds = savedStateHandle["bPhotoIds"]
                if (__bPhotoIds == null) {
                    throw IllegalArgumentException("Argument \"bPhotoIds\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bPhotoIds\" is missing and does not have an android:defaultValue")
            }
            // Read as a nullable Int because the handle can store null under a present key, which
            // is rejected below.
            val __startPos : Int?
            if (savedStateHandle.contains("startPos")) {
                __startPos = savedStateHandle["startPos"]
                if (__startPos == null) {
                    throw IllegalArgumentException("Argument \"startPos\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"startPos\" is missing and does not have an android:defaultValue")
            }
            return BPhotoViewFragmentArgs(__bPhotoIds, __startPos)
        }
    }
}
