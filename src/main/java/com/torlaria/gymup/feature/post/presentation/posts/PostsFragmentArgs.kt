/*
 * Holds the five navigation arguments of the posts screen and converts them to and from a Bundle
 * and a SavedStateHandle under the same string keys. Every argument is required. Both readers
 * check the keys in one fixed order (entityType, entityId, clickedPostId, showInfoButton,
 * lockedEntity) and throw IllegalArgumentException for the first one that is missing. The
 * SavedStateHandle reader also rejects a key that is present but holds null. The key strings are
 * repeated in all four methods and must stay identical.
 */
package com.torlaria.gymup.feature.post.presentation.posts

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PostsFragmentArgs(
    val entityType: Int,
    val entityId: Long,
    val clickedPostId: Long,
    val showInfoButton: Boolean,
    val lockedEntity: Boolean
) : NavArgs {
    /**
     * These keys must match the ones fromBundle reads; renaming a key on only one side makes
     * fromBundle throw for that argument.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        result.putLong("clickedPostId", this.clickedPostId)
        result.putBoolean("showInfoButton", this.showInfoButton)
        result.putBoolean("lockedEntity", this.lockedEntity)
        return result
    }

    /**
     * Stores boxed values under the same keys that fromSavedStateHandle checks, so a handle built
     * here always round-trips.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["entityType"] = this.entityType
        result["entityId"] = this.entityId
        result["clickedPostId"] = this.clickedPostId
        result["showInfoButton"] = this.showInfoButton
        result["lockedEntity"] = this.lockedEntity
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PostsFragmentArgs {
            // The class loader is set before any value is read, so unparcelling uses this app's
            // loader.
            bundle.classLoader = PostsFragmentArgs::class.java.classLoader
            // The containsKey check is needed because getInt returns 0 for an absent key, which
            // would look like a real 0.
            if (!bundle.containsKey("entityType")) {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            } else {
                val entityType = bundle.getInt("entityType")
                if (!bundle.containsKey("entityId")) {
                    throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
                } else {
                    val entityId = bundle.getLong("entityId")
                    // clickedPostId is required here even though it is a single post id, so
                    // callers must supply a value when no post was clicked.
                    if (!bundle.containsKey("clickedPostId")) {
                        throw IllegalArgumentException("Required argument \"clickedPostId\" is missing and does not have an android:defaultValue")
                    } else {
                        val clickedPostId = bundle.getLong("clickedPostId")
                        if (!bundle.containsKey("showInfoButton")) {
                            throw IllegalArgumentException("Required argument \"showInfoButton\" is missing and does not have an android:defaultValue")
                        } else {
                            val showInfoButton = bundle.getBoolean("showInfoButton")
                            if (!bundle.containsKey("lockedEntity")) {
                                throw IllegalArgumentException("Required argument \"lockedEntity\" is missing and does not have an android:defaultValue")
                            } else {
                                val lockedEntity = bundle.getBoolean("lockedEntity")
                                // For example, a bundle with entityType=2, entityId=7,
                                // clickedPostId=0, showInfoButton=true and lockedEntity=false
                                // yields args holding exactly those five values.
                                return PostsFragmentArgs(
                                    entityType,
                                    entityId,
                                    clickedPostId,
                                    showInfoButton,
                                    lockedEntity
                                )
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PostsFragmentArgs {
            // contains() and the null check below are separate steps: a missing key and a key
            // holding null produce different messages.
            if (!savedStateHandle.contains("entityType")) {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            } else {
                // A value stored under this key with a different type, such as a Long, fails the
                // cast with ClassCastException rather than IllegalArgumentException.
                val entityType = savedStateHandle["entityType"] as Int?
                    ?: throw IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
                if (!savedStateHandle.contains("entityId")) {
                    throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
                } else {
                    val entityId = savedStateHandle["entityId"] as Long?
                        ?: throw IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
                    if (!savedStateHandle.contains("clickedPostId")) {
                        throw IllegalArgumentException("Required argument \"clickedPostId\" is missing and does not have an android:defaultValue")
                    } else {
                        val clickedPostId = savedStateHandle["clickedPostId"] as Long?
                            ?: throw IllegalArgumentException("Argument \"clickedPostId\" of type long does not support null values")
                        if (!savedStateHandle.contains("showInfoButton")) {
                            throw IllegalArgumentException("Required argument \"showInfoButton\" is missing and does not have an android:defaultValue")
                        } else {
                            val showInfoButton = savedStateHandle["showInfoButton"] as Boolean?
                                ?: throw IllegalArgumentException("Argument \"showInfoButton\" of type boolean does not support null values")
                            if (!savedStateHandle.contains("lockedEntity")) {
                                throw IllegalArgumentException("Required argument \"lockedEntity\" is missing and does not have an android:defaultValue")
                            } else {
                                val lockedEntity = savedStateHandle["lockedEntity"] as Boolean?
                                    ?: throw IllegalArgumentException("Argument \"lockedEntity\" of type boolean does not support null values")
                                // This is reached only after all five keys are present with
                                // non-null values of the expected types.
                                return PostsFragmentArgs(
                                    entityType,
                                    entityId,
                                    clickedPostId,
                                    showInfoButton,
                                    lockedEntity
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
