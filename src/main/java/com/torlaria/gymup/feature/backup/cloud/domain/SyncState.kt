/*
 * Sealed set of states a sync reports: preparation, needing permission, progress, success with
 * counts, or error.
 */
package com.torlaria.gymup.feature.backup.cloud.domain

import android.graphics.Bitmap

sealed class SyncState {
  data object Prepare : SyncState()
  data object NeedPermission : SyncState()
  /**
   * Progress as done out of total, for example 3 of 10.
   */
  data class ProgressChange(
      val doneAmount: Int,
      val totalAmount: Int,
      val lastBitmap: Bitmap?
  ) : SyncState()
  data class Success(
      val exportAmount: Int,
      val importAmount: Int
  ) : SyncState()
  data object Error : SyncState()
}
