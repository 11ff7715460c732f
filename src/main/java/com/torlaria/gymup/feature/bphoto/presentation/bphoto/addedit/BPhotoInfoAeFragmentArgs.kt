/*
 * Carries three required Long navigation arguments, bPhotoId, fixTime and thBPoseId, for
 * BPhotoInfoAeFragment, and converts them to and from a Bundle or a SavedStateHandle under the
 * same string keys. Each to* method pairs with a from* method, so writing an object and then
 * reading it back yields equal args. Each from* method reads the keys in the order bPhotoId,
 * fixTime, thBPoseId and throws IllegalArgumentException at the first one that is missing.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.addedit

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Data class equality compares all three values, so two args objects holding the same numbers are
 * equal.
 */
data class BPhotoInfoAeFragmentArgs(
    val bPhotoId: Long,
    val fixTime: Long,
    val thBPoseId: Long,
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        // The keys must match those read in fromBundle; all three are always written, so
        // fromBundle on this result never throws.
        val result = Bundle()
        result.putLong("bPhotoId", this.bPhotoId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBPoseId", this.thBPoseId)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Values are stored boxed under the same keys that fromSavedStateHandle checks.
        val result = SavedStateHandle()
        result["bPhotoId"] = this.bPhotoId
        result["fixTime"] = this.fixTime
        result["thBPoseId"] = this.thBPoseId
        return result
    }

    companion object {
        @Suppress("DEPRECATION", "ClassVerificationFailure")
        @JvmStatic
        fun fromBundle(bundle: Bundle): BPhotoInfoAeFragmentArgs {
            // The class loader is set before any read, so the bundle unparcels with this class's
            // loader.
            bundle.classLoader = BPhotoInfoAeFragmentArgs::class.java.classLoader
            val __bPhotoId : Long
            if (bundle.containsKey("bPhotoId")) {
                // Bundle.getLong returns 0L if the key holds a value that is not a Long, so only a
                // missing key is rejected here.
                __bPhotoId = bundle.getLong("bPhotoId")
            } else {
                throw IllegalArgumentException("Required argument \"bPhotoId\" is missing and does not have an android:defaultValue")
            }
            val __fixTime : Long
            if (bundle.containsKey("fixTime")) {
                __fixTime = bundle.getLong("fixTime")
            } else {
                throw IllegalArgumentException("Required argument \"fixTime\" is missing and does not have an android:defaultValue")
            }
            val __thBPoseId : Long
            if (bundle.containsKey("thBPoseId")) {
                __thBPoseId = bundle.getLong("thBPoseId")
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return BPhotoInfoAeFragmentArgs(__bPhotoId, __fixTime, __thBPoseId)
        }

        @Suppress("DEPRECATION", "ClassVerificationFailure")
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                BPhotoInfoAeFragmentArgs {
            // Unlike a Bundle, the handle can hold an explicit null, so a key that is present is
            // also checked for null before the value goes into the non-null Long constructor
            // parameter.
            val __bPhotoId : Long?
            if (savedStateHandle.contains("bPhotoId")) {
                __bPhotoId = savedStateHandle["bPhotoId"]
                if (__bPhotoId == null) {
                    throw IllegalArgumentException("Argument \"bPhotoId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bPhotoId\" is missing and does not have an android:defaultValue")
            }
            val __fixTime : Long?
            if (savedStateHandle.contains("fixTime")) {
                __fixTime = savedStateHandle["fixTime"]
                if (__fixTime == null) {
                    throw IllegalArgumentException("Argument \"fixTime\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fixTime\" is missing and does not have an android:defaultValue")
            }
            val __thBPoseId : Long?
            if (savedStateHandle.contains("thBPoseId")) {
                __thBPoseId = savedStateHandle["thBPoseId"]
                if (__thBPoseId == null) {
                    throw IllegalArgumentException("Argument \"thBPoseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            // Smart casts let the three checked Long? values be passed here as non-null Long.
            return BPhotoInfoAeFragmentArgs(__bPhotoId, __fixTime, __thBPoseId)
        }
    }
}
