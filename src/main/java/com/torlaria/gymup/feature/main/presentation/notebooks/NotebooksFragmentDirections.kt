/*
 * Builds the navigation requests that leave the notebooks screen, each pairing an action id with a
 * Bundle of arguments for the destination. Callers use only the companion factory functions, which
 * return the NavDirections interface and so keep the concrete classes hidden. Each
 * argument-carrying class keeps its values as immutable properties and packs them into a new
 * Bundle whenever the arguments property is read. Actions that pass nothing use
 * ActionOnlyNavDirections instead of a class of their own.
 */
package com.torlaria.gymup.feature.main.presentation.notebooks

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means no instance of this holder is ever made; the companion object is
 * its only entry point.
 */
class NotebooksFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with equal fields compare equal, which lets callers compare a
   * request with one already built.
   */
  private data class ActionNotebooksFragmentToProgramsFragment(
    val addingTime: Long,
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val importCode: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_programsFragment

    /**
     * A new Bundle is built on every read, so changes made to a returned Bundle never reach later
     * reads. The string keys are how the destination looks each value up, so renaming one here
     * alone leaves that argument unread there.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("selectionMode", this.selectionMode)
      result.putBoolean("addOnOpen", this.addOnOpen)
      result.putLong("addingTime", this.addingTime)
      // A null importCode is still written under its key as a null entry, so the key is present
      // even when no code is passed.
      result.putString("importCode", this.importCode)
      return result
    }
  }

  /**
   * Unlike the list action above, selectionMode has no default here, so every caller must choose
   * it.
   */
  private data class ActionNotebooksFragmentToProgramFragment(
    val programId: Long,
    val selectionMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_programFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("programId", this.programId)
      result.putBoolean("selectionMode", this.selectionMode)
      return result
    }
  }

  /**
   * actionOnStart is passed through as a plain Int; nothing here checks its range.
   */
  private data class ActionNotebooksFragmentToWorkoutFragment(
    val workoutId: Long,
    val actionOnStart: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_workoutFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("workoutId", this.workoutId)
      result.putInt("actionOnStart", this.actionOnStart)
      return result
    }
  }

  /**
   * The start and end times travel as raw Long values, and nothing here checks that startTime is
   * before endTime.
   */
  private data class ActionNotebooksFragmentToTrainingStatFragment(
    val programId: Long,
    val dayId: Long,
    val startTime: Long,
    val endTime: Long,
    val datesType: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_trainingStatFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("programId", this.programId)
      result.putLong("dayId", this.dayId)
      result.putLong("startTime", this.startTime)
      result.putLong("endTime", this.endTime)
      // datesType defaults to null and, like importCode, is stored under its key even then.
      result.putString("datesType", this.datesType)
      return result
    }
  }

  private data class ActionNotebooksFragmentToNoteInfoAeFragment(
    val noteId: Long,
    val composeTime: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_noteInfoAeFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("noteId", this.noteId)
      result.putLong("composeTime", this.composeTime)
      return result
    }
  }

  /**
   * All three ids are required Long values, with no defaults.
   */
  private data class ActionNotebooksFragmentToBParamInfoAeFragment(
    val bParamId: Long,
    val fixTime: Long,
    val thBParamId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_bParamInfoAeFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("bParamId", this.bParamId)
      result.putLong("fixTime", this.fixTime)
      result.putLong("thBParamId", this.thBParamId)
      return result
    }
  }

  private data class ActionNotebooksFragmentToBPhotosFragment(
    val thBPoseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_bPhotosFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("thBPoseId", this.thBPoseId)
      return result
    }
  }

  /**
   * The array is handed to the Bundle as the same reference the caller passed in.
   */
  private data class ActionNotebooksFragmentToBPhotoViewFragment(
    val bPhotoIds: LongArray,
    val startPos: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_BPhotoViewFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      // startPos is stored beside the array without any bounds check, so for example an empty
      // array with startPos 0 passes through unchanged.
      result.putLongArray("bPhotoIds", this.bPhotoIds)
      result.putInt("startPos", this.startPos)
      return result
    }
  }

  /**
   * Every factory's parameters and defaults mirror the constructor of its class.
   */
  companion object {
    /**
     * For example, actionNotebooksFragmentToProgramsFragment(5L) yields a Bundle holding
     * selectionMode false, addOnOpen false, addingTime 5 and importCode null.
     */
    public fun actionNotebooksFragmentToProgramsFragment(
      addingTime: Long,
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      importCode: String? = null
    ): NavDirections = ActionNotebooksFragmentToProgramsFragment(addingTime, selectionMode,
        addOnOpen, importCode)

    /**
     * Argument-free actions such as this one return a NavDirections whose arguments Bundle is
     * empty.
     */
    public fun actionNotebooksFragmentToWorkoutsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notebooksFragment_to_workoutsFragment)

    public fun actionNotebooksFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionNotebooksFragmentToProgramFragment(programId,
        selectionMode)

    public fun actionNotebooksFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
        NavDirections = ActionNotebooksFragmentToWorkoutFragment(workoutId, actionOnStart)

    public fun actionNotebooksFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null
    ): NavDirections = ActionNotebooksFragmentToTrainingStatFragment(programId, dayId, startTime,
        endTime, datesType)

    public fun actionNotebooksFragmentToNotesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notebooksFragment_to_notesFragment)

    public fun actionNotebooksFragmentToNoteInfoAeFragment(noteId: Long, composeTime: Long):
        NavDirections = ActionNotebooksFragmentToNoteInfoAeFragment(noteId, composeTime)

    public fun actionNotebooksFragmentToBParamsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notebooksFragment_to_bParamsFragment)

    public fun actionNotebooksFragmentToBParamInfoAeFragment(
      bParamId: Long,
      fixTime: Long,
      thBParamId: Long
    ): NavDirections = ActionNotebooksFragmentToBParamInfoAeFragment(bParamId, fixTime, thBParamId)

    public fun actionNotebooksFragmentToBPhotosFragment(thBPoseId: Long): NavDirections =
        ActionNotebooksFragmentToBPhotosFragment(thBPoseId)

    /**
     * This is the last factory; like the rest, it returns the interface type so callers never name
     * the private class.
     */
    public fun actionNotebooksFragmentToBPhotoViewFragment(bPhotoIds: LongArray, startPos: Int):
        NavDirections = ActionNotebooksFragmentToBPhotoViewFragment(bPhotoIds, startPos)
  }
}
