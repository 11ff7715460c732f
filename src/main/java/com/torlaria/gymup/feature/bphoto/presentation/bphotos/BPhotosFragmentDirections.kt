/*
 * Builds the navigation requests for three actions that leave the photos screen, each pairing an
 * action id with a Bundle of arguments. Callers use only the companion factory functions, which
 * hide the private data classes behind the NavDirections type. The navigation controller reads
 * actionId and arguments from the result. The Bundle is built anew on every read of arguments,
 * from the current property values. The key strings must match the names and types that the
 * receiving destination reads back.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means this class is never created; it only hosts the companion
 * factories.
 */
class BPhotosFragmentDirections private constructor() {
  private data class ActionBPhotosFragmentToCommentFragment(
    public val originalComment: String?,
    public val type: Int,
    public val thExerciseId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bPhotosFragment_to_commentFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null originalComment is still stored under its key, so the receiver sees a present key
        // with a null value.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionBPhotosFragmentToBPhotoViewFragment(
    public val bPhotoIds: LongArray,
    public val startPos: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bPhotosFragment_to_BPhotoViewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("bPhotoIds", this.bPhotoIds)
        result.putInt("startPos", this.startPos)
        return result
      }
  }

  private data class ActionBPhotosFragmentToBPhotoInfoAeFragment(
    public val bPhotoId: Long,
    public val fixTime: Long,
    public val thBPoseId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_BPhotosFragment_to_bPhotoInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bPhotoId", this.bPhotoId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  /**
   * Each factory passes its arguments straight to the matching data class and returns it as
   * NavDirections.
   */
  public companion object {
    public fun actionBPhotosFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long,
    ): NavDirections = ActionBPhotosFragmentToCommentFragment(originalComment, type, thExerciseId)

    public fun actionBPhotosFragmentToBPhotoViewFragment(bPhotoIds: LongArray, startPos: Int):
        NavDirections = ActionBPhotosFragmentToBPhotoViewFragment(bPhotoIds, startPos)

    public fun actionBPhotosFragmentToBPhotoInfoAeFragment(
      bPhotoId: Long,
      fixTime: Long,
      thBPoseId: Long,
    ): NavDirections = ActionBPhotosFragmentToBPhotoInfoAeFragment(bPhotoId, fixTime, thBPoseId)
  }
}
