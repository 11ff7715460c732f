/*
 * Builds navigation directions for three actions that leave the program info screen, each pairing
 * an action id resource with a Bundle of arguments. Callers go through the companion functions,
 * which return private data classes typed only as NavDirections, and navigation code then reads
 * actionId and arguments from the result. Each read of arguments builds a new Bundle from the
 * stored fields, so a caller changing one Bundle does not affect later reads.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprogram

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means this class is never instantiated; only its companion functions are
 * used.
 */
class ThProgramInfoFragmentDirections private constructor() {
  private data class ActionThProgramInfoFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thProgramInfoFragment_to_thExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // putString stores a null nameForAdding as well, so the key is present in the Bundle even
        // when no name is given.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  private data class ActionThProgramInfoFragmentToPostsFragment(
    public val entityType: Int,
    public val entityId: Long,
    public val clickedPostId: Long,
    public val showInfoButton: Boolean,
    public val lockedEntity: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thProgramInfoFragment_to_postsFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // entityType is stored as an Int and the ids as Longs, so whoever reads this Bundle must
        // use the matching typed getters for each key.
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        result.putLong("clickedPostId", this.clickedPostId)
        result.putBoolean("showInfoButton", this.showInfoButton)
        result.putBoolean("lockedEntity", this.lockedEntity)
        return result
      }
  }

  private data class ActionThProgramInfoFragmentToProgramQuickViewFragment(
    public val programId: Long,
    public val thProgramId: Long
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_thProgramInfoFragment_to_programQuickViewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("thProgramId", this.thProgramId)
        return result
      }
  }

  companion object {
    /**
     * With the defaults, a call such as (5L, true) yields nameForAdding null and isFromQuickView
     * false in the Bundle.
     */
    fun actionThProgramInfoFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionThProgramInfoFragmentToThExerciseFragment(
        thExerciseId, selectionMode, nameForAdding, isFromQuickView)
    
    fun actionThProgramInfoFragmentToPostsFragment(
      entityType: Int,
      entityId: Long,
      clickedPostId: Long,
      showInfoButton: Boolean,
      lockedEntity: Boolean
    ): NavDirections = ActionThProgramInfoFragmentToPostsFragment(entityType, entityId,
        clickedPostId, showInfoButton, lockedEntity)
    
    fun actionThProgramInfoFragmentToProgramQuickViewFragment(programId: Long, thProgramId: Long): NavDirections = ActionThProgramInfoFragmentToProgramQuickViewFragment(programId, thProgramId)
  }
}
