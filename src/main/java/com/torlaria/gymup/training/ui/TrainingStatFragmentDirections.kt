/*
 * Builds the NavDirections for the two actions leaving the training-statistics screen: one to the
 * programs list and one to a single program. Each private data class pairs a navigation action id
 * with its arguments. The arguments are packed into a new Bundle each time they are read. The
 * outer class cannot be instantiated, and its private action classes can only be created through
 * the companion factory functions.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class TrainingStatFragmentDirections private constructor() {
  private data class ActionTrainingStatFragmentToProgramsFragment(
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val addingTime: Long = -1,
    val importCode: String? = null
  ) : NavDirections {
    /**
     * The id is fixed per class, so the same arguments always target this one action.
     */
    override val actionId: Int = R.id.action_trainingStatFragment_to_programsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        // A null importCode is still written, so the key is always present in the bundle.
        result.putString("importCode", this.importCode)
        return result
      }
  }

  private data class ActionTrainingStatFragmentToProgramFragment(
    val programId: Long,
    val selectionMode: Boolean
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

  companion object {
    fun actionTrainingStatFragmentToProgramsFragment(
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      addingTime: Long = -1,
      importCode: String? = null
    ): NavDirections = ActionTrainingStatFragmentToProgramsFragment(selectionMode, addOnOpen,
        addingTime, importCode)

    /**
     * Neither parameter has a default, so callers must always supply both the program id and the
     * selection mode.
     */
    fun actionTrainingStatFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionTrainingStatFragmentToProgramFragment(programId, selectionMode)
  }
}
