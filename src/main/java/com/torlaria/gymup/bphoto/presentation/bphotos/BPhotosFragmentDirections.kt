/*
 * Turns the three navigation actions from the photo list screen into NavDirections values. Each
 * companion factory wraps its arguments in a private data class, and the navigation code reads
 * that object's actionId and arguments. The arguments getter writes every field into a Bundle
 * under a fixed string key, and the destination must read each value back under the same key and
 * type.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * The private constructor means this class is never instantiated, and callers only use the
 * companion factories.
 */
class BPhotosFragmentDirections private constructor() {
  private data class ActionBPhotosFragmentToBPhotoInfoAeFragment(
    val bPhotoId: Long,
    val fixTime: Long,
    val thBPoseId: Long
  ) : NavDirections {
    override val actionId: Int =
        com.torlaria.gymup.R.id.action_BPhotosFragment_to_bPhotoInfoAeFragment

    /**
     * The getter builds a new Bundle on every read, so a change to it never carries over to a
     * later read.
     */
    override val arguments: Bundle
      @SuppressLint("DefaultLocale")
      get() {
        val result = Bundle()
        // The keys are plain strings that must match the destination's argument names exactly, or
        // the destination will not find the value.
        result.putLong("bPhotoId", this.bPhotoId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  /**
   * startPos is passed alongside the ids, and it is meant to be an index into bPhotoIds, for
   * example 0 for the first photo.
   */
  private data class ActionBPhotosFragmentToBPhotoViewFragment(
    val bPhotoIds: LongArray,
    val startPos: Int
  ) : NavDirections {
    override val actionId: Int = com.torlaria.gymup.R.id.action_bPhotosFragment_to_BPhotoViewFragment

    override val arguments: Bundle
      @SuppressLint("DefaultLocale")
      get() {
        val result = Bundle()
        result.putLongArray("bPhotoIds", this.bPhotoIds)
        result.putInt("startPos", this.startPos)
        return result
      }
  }

  private data class ActionBPhotosFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = com.torlaria.gymup.R.id.action_bPhotosFragment_to_commentFragment

    override val arguments: Bundle
      @SuppressLint("DefaultLocale")
      get() {
        val result = Bundle()
        // Bundle.putString accepts null, so a missing comment reaches the destination as a null
        // string.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  companion object {
    /**
     * The factories return the NavDirections interface, so callers never depend on the private
     * classes.
     */
    fun actionBPhotosFragmentToBPhotoInfoAeFragment(
      bPhotoId: Long,
      fixTime: Long,
      thBPoseId: Long
    ): NavDirections = ActionBPhotosFragmentToBPhotoInfoAeFragment(bPhotoId, fixTime, thBPoseId)

    fun actionBPhotosFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionBPhotosFragmentToCommentFragment(originalComment, type, thExerciseId)

    fun actionBPhotosFragmentToBPhotoViewFragment(bPhotoIds: LongArray, startPos: Int):
        NavDirections = ActionBPhotosFragmentToBPhotoViewFragment(bPhotoIds, startPos)
  }
}
