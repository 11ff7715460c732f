/*
 * Builds the navigation requests that lead away from the notebooks screen. A caller picks a
 * companion factory, which returns either an ActionOnlyNavDirections holding just an action id, or
 * a private data class holding typed values. Each time its arguments property is read, the data
 * class packs those values into a new Bundle under fixed string keys. The navigation component
 * then reads actionId and arguments together. The receiving screen sees exactly those key names,
 * so a key renamed here must also be renamed where it is read.
 */
package com.torlaria.gymup.common.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means the class is never instantiated, and the only entry points are the
 * companion functions.
 */
class NotebooksFragmentDirections private constructor() {
  /**
   * These defaults equal the factory's defaults, so a call with no arguments puts false, false, -1
   * and null into the Bundle.
   */
  private data class ActionNotebooksFragmentToProgramsFragment(
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val addingTime: Long = -1L,
    val importCode: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_programsFragment

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read, so changes a caller makes to one returned Bundle do
        // not show up in later reads.
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        // A null importCode is still stored, so the importCode key is present in the Bundle either
        // way.
        result.putString("importCode", this.importCode)
        return result
      }
  }

  private data class ActionNotebooksFragmentToBPhotosFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_bPhotosFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  /**
   * Neither value has a default, so both must be passed through the factory.
   */
  private data class ActionNotebooksFragmentToProgramFragment(
    public val programId: Long,
    public val selectionMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_programFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  /**
   * Only actionOnStart is optional, and it defaults to -1 here and in the factory.
   */
  private data class ActionNotebooksFragmentToWorkoutFragment(
    public val workoutId: Long,
    public val actionOnStart: Int = -1
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_workoutFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  /**
   * All four numeric values are required, and only datesType may be left out, in which case it is
   * stored as null.
   */
  private data class ActionNotebooksFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_trainingStatFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        result.putString("datesType", this.datesType)
        return result
      }
  }

  private data class ActionNotebooksFragmentToNoteInfoAeFragment(
    public val noteId: Long,
    public val composeTime: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_noteInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("noteId", this.noteId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }

  /**
   * All three ids default to -1L, so this can be built with no arguments, but unlike an
   * action-only direction it always writes all three keys.
   */
  private data class ActionNotebooksFragmentToBParamInfoAeFragment(
    public val bParamId: Long = -1L,
    public val fixTime: Long = -1L,
    public val thBParamId: Long = -1L
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_bParamInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  /**
   * The generated equals and hashCode compare bPhotoIds by array identity, not contents, so two
   * instances with equal ids can still be unequal.
   */
  private data class ActionNotebooksFragmentToBPhotoViewFragment(
    public val bPhotoIds: LongArray,
    public val startPos: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_notebooksFragment_to_BPhotoViewFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("bPhotoIds", this.bPhotoIds)
        // startPos is passed on as given, with no check against the length of bPhotoIds.
        result.putInt("startPos", this.startPos)
        return result
      }
  }

  companion object {
    public fun actionNotebooksFragmentToProgramsFragment(
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      addingTime: Long = -1L,
      importCode: String? = null,
    ): NavDirections = ActionNotebooksFragmentToProgramsFragment(selectionMode,
        addOnOpen, addingTime, importCode)

    /**
     * The workouts, body params and notes destinations carry no values, so ActionOnlyNavDirections
     * supplies the action id with an empty Bundle.
     */
    public fun actionNotebooksFragmentToWorkoutsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notebooksFragment_to_workoutsFragment)

    public fun actionNotebooksFragmentToBParamsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notebooksFragment_to_bParamsFragment)

    /**
     * thBPoseId has no default, so every call must supply a pose id.
     */
    public fun actionNotebooksFragmentToBPhotosFragment(thBPoseId: Long): NavDirections =
        ActionNotebooksFragmentToBPhotosFragment(thBPoseId)

    public fun actionNotebooksFragmentToNotesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notebooksFragment_to_notesFragment)

    public fun actionNotebooksFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionNotebooksFragmentToProgramFragment(programId, selectionMode)

    /**
     * Leaving out actionOnStart yields -1 in the Bundle.
     */
    public fun actionNotebooksFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int = -1):
        NavDirections = ActionNotebooksFragmentToWorkoutFragment(workoutId, actionOnStart)

    public fun actionNotebooksFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null,
    ): NavDirections = ActionNotebooksFragmentToTrainingStatFragment(programId, dayId, startTime,
        endTime, datesType)

    public fun actionNotebooksFragmentToNoteInfoAeFragment(noteId: Long, composeTime: Long):
        NavDirections = ActionNotebooksFragmentToNoteInfoAeFragment(noteId, composeTime)

    public fun actionNotebooksFragmentToBParamInfoAeFragment(
      bParamId: Long = -1L,
      fixTime: Long = -1L,
      thBParamId: Long = -1L,
    ): NavDirections = ActionNotebooksFragmentToBParamInfoAeFragment(bParamId, fixTime, thBParamId)

    /**
     * The array and the position are wrapped unchanged, and they reach the Bundle only when the
     * arguments property is read.
     */
    public fun actionNotebooksFragmentToBPhotoViewFragment(bPhotoIds: LongArray, startPos: Int):
        NavDirections = ActionNotebooksFragmentToBPhotoViewFragment(bPhotoIds, startPos)
  }
}
