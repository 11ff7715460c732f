/*
 * Builds the two navigation requests available from the training statistics screen, one to the
 * programs list and one to a single program. Each companion factory returns a private data class,
 * and the Navigation library reads its action id and the Bundle built on each access.
 */
package com.torlaria.gymup.feature.training.presentation.stat

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class TrainingStatFragmentDirections private constructor() {
  public companion object {
    /**
     * Only addingTime must be given; the flags default to false and importCode defaults to null,
     * and these defaults go into the Bundle when they are omitted.
     */
    public fun actionTrainingStatFragmentToProgramsFragment(
      addingTime: Long,
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      importCode: String? = null,
    ): NavDirections = ActionTrainingStatFragmentToProgramsFragment(addingTime, selectionMode, addOnOpen, importCode)

    public fun actionTrainingStatFragmentToProgramFragment(programId: Long, selectionMode: Boolean): NavDirections
        = ActionTrainingStatFragmentToProgramFragment(programId, selectionMode)
  }

  private data class ActionTrainingStatFragmentToProgramsFragment(
    val addingTime: Long,
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val importCode: String? = null,
  ) : NavDirections {
    override val actionId: Int = R.id.action_trainingStatFragment_to_programsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // All four keys are always written, so the destination sees explicit false or null values
        // rather than missing keys.
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        result.putString("importCode", this.importCode)
        return result
      }
  }

  private data class ActionTrainingStatFragmentToProgramFragment(
    val programId: Long,
    val selectionMode: Boolean,
  ) : NavDirections {
    override val actionId: Int = R.id.action_trainingStatFragment_to_programFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }
}
