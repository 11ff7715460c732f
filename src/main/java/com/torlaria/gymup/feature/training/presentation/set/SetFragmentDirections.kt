/*
 * Builds the navigation request from the set screen to the comment screen. The companion factory
 * wraps three values in a private data class, and the Navigation library reads that class's action
 * id and Bundle.
 */
package com.torlaria.gymup.feature.training.presentation.`set`

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class SetFragmentDirections private constructor() {
  public companion object {
    public fun actionSetFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long,
    ): NavDirections = ActionSetFragmentToCommentFragment(originalComment, type, thExerciseId)
  }

  private data class ActionSetFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long,
  ) : NavDirections {
    override val actionId: Int = R.id.action_setFragment_to_commentFragment

    /**
     * Each read builds a new Bundle, and a null originalComment is stored as a present key with a
     * null value.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }
}
