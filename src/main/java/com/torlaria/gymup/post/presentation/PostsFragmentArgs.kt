/*
 * Carries the four arguments the posts screen is opened with and converts them to and from two
 * keyed containers, a Bundle and a SavedStateHandle. The writers store each property under a key
 * spelled exactly like the property, and the readers look up those same keys, so a value written
 * by toBundle and read by fromBundle (or the SavedStateHandle pair) yields an equal object. Any
 * key renamed on one side must be renamed on the other, or reading throws
 * IllegalArgumentException.
 */
package com.torlaria.gymup.post.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * All four properties are required and none has a default, so every caller and every reader must
 * supply each one.
 */
data class PostsFragmentArgs(
    val entityType: Int,
    val entityId: Long,
    val clickedPostId: Long,
    val showInfoButton: Boolean,
) : NavArgs {
    /**
     * Writes a new Bundle on each call, using the keys that fromBundle reads back.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        result.putLong("clickedPostId", this.clickedPostId)
        result.putBoolean("showInfoButton", this.showInfoButton)
        return result
    }

    /**
     * Mirror of toBundle for a SavedStateHandle, with the keys that fromSavedStateHandle expects.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("entityType", this.entityType)
        result.set("entityId", this.entityId)
        result.set("clickedPostId", this.clickedPostId)
        result.set("showInfoButton", this.showInfoButton)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PostsFragmentArgs {
            // Sets the loader the Bundle uses when it unpacks its stored values, before any value
            // is read.
            bundle.classLoader = PostsFragmentArgs::class.java.classLoader
            val __entityType : Int
            // The key check comes first because getInt on an absent key returns 0, which could not
            // be told apart from a real entityType of 0.
            if (bundle.containsKey("entityType")) {
                __entityType = bundle.getInt("entityType")
            } else {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            }
            val __entityId : Long
            // Without this check a missing entityId would come back as 0L rather than failing.
            if (bundle.containsKey("entityId")) {
                __entityId = bundle.getLong("entityId")
            } else {
                throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
            }
            val __clickedPostId : Long
            if (bundle.containsKey("clickedPostId")) {
                __clickedPostId = bundle.getLong("clickedPostId")
            } else {
                throw IllegalArgumentException("Required argument \"clickedPostId\" is missing and does not have an android:defaultValue")
            }
            val __showInfoButton : Boolean
            if (bundle.containsKey("showInfoButton")) {
                __showInfoButton = bundle.getBoolean("showInfoButton")
            } else {
                throw IllegalArgumentException("Required argument \"showInfoButton\" is missing and does not have an android:defaultValue")
            }
            // Fields are checked in declaration order, so only the first missing key is named in
            // the exception.
            return PostsFragmentArgs(__entityType, __entityId, __clickedPostId, __showInfoButton)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PostsFragmentArgs {
            val __entityType : Int
            // Unlike a Bundle, the handle can hold a key whose value is null, so presence and null
            // are checked separately and give different messages.
            if (savedStateHandle.contains("entityType")) {
                __entityType = savedStateHandle["entityType"] ?: throw
                        IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            }
            val __entityId : Long
            if (savedStateHandle.contains("entityId")) {
                __entityId = savedStateHandle["entityId"] ?: throw
                        IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
            }
            val __clickedPostId : Long
            if (savedStateHandle.contains("clickedPostId")) {
                __clickedPostId = savedStateHandle["clickedPostId"] ?: throw
                        IllegalArgumentException("Argument \"clickedPostId\" of type long does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"clickedPostId\" is missing and does not have an android:defaultValue")
            }
            val __showInfoButton : Boolean
            if (savedStateHandle.contains("showInfoButton")) {
                // A stored null here throws rather than defaulting to false.
                __showInfoButton = savedStateHandle["showInfoButton"] ?: throw
                        IllegalArgumentException("Argument \"showInfoButton\" of type boolean does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"showInfoButton\" is missing and does not have an android:defaultValue")
            }
            return PostsFragmentArgs(
                __entityType,
                __entityId,
                __clickedPostId,
                __showInfoButton
            )
        }
    }
}
