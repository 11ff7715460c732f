/*
 * Builds the navigation action from the photo viewer to the photo info screen. It packs a photo
 * id, a fix time and a pose id as Long values into the action's argument bundle, which the
 * destination reads back under the same keys.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.main

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class BPhotoViewFragmentDirections private constructor() {
  private data class ActionBPhotoViewFragmentToBPhotoInfoAeFragment(
    val bPhotoId: Long,
    val fixTime: Long,
    val thBPoseId: Long
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_BPhotoViewFragment_to_bPhotoInfoAeFragment

    /**
     * Builds a new Bundle on every read, so each caller gets its own copy of the three values.
     */
    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putLong("bPhotoId", this.bPhotoId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  companion object {
    fun actionBPhotoViewFragmentToBPhotoInfoAeFragment(
      bPhotoId: Long,
      fixTime: Long,
      thBPoseId: Long
    ): NavDirections =
        ActionBPhotoViewFragmentToBPhotoInfoAeFragment(bPhotoId, fixTime, thBPoseId)
  }
}
