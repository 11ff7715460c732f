/*
 * Builds navigation actions that lead from the date events dialog to program, note, workout, body
 * parameter and body photo screens. Each private data class pairs one action id from R with its
 * arguments, and builds a new Bundle from its properties each time arguments is read. The
 * companion factories are the only way callers can create these actions, and they return them
 * typed as plain NavDirections. The string keys in each Bundle must match the argument names that
 * the target screen reads. Omitted optional values fall back to false, null, -1 or -1L.
 */
package com.torlaria.gymup.home.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means the outer class is never instantiated, so it works only as a
 * namespace for the companion factories.
 */
class DateEventsDialogDirections private constructor() {
  /**
   * Because this is a data class, two actions built with the same four values compare equal and
   * share a hash code.
   */
  private data class ActionDateEventsDialogToProgramsFragment(
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val addingTime: Long = -1L,
    val importCode: String? = null,
  ) : NavDirections {
    /**
     * The id is fixed per class, so the destination depends only on which factory is called, never
     * on the argument values.
     */
    override val actionId: Int = R.id.action_dateEventsDialog_to_programsFragment

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read, so changes a caller makes to one returned Bundle do
        // not show up in the next.
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        // Bundle.putString accepts null, so the default importCode still writes the key, holding a
        // null value.
        result.putString("importCode", this.importCode)
        return result
      }
  }

  /**
   * Both fields are required here, unlike the programs action, so the caller must state
   * selectionMode explicitly.
   */
  private data class ActionDateEventsDialogToProgramFragment(
    val programId: Long,
    val selectionMode: Boolean,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_programFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionDateEventsDialogToNoteInfoAeFragment(
    val noteId: Long,
    val composeTime: Long,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_noteInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("noteId", this.noteId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }

  /**
   * actionOnStart defaults to -1 when the caller leaves it out.
   */
  private data class ActionDateEventsDialogToWorkoutFragment(
    val workoutId: Long,
    val actionOnStart: Int = -1,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_workoutFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  /**
   * Every field defaults to -1L, so the factory can be called with no arguments and still writes
   * all three keys.
   */
  private data class ActionDateEventsDialogToBParamInfoAeFragment(
    val bParamId: Long = -1L,
    val fixTime: Long = -1L,
    val thBParamId: Long = -1L,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_bParamInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  private data class ActionDateEventsDialogToBPhotoInfoAeFragment(
    val bPhotoId: Long,
    val fixTime: Long,
    val thBPoseId: Long,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_bPhotoInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bPhotoId", this.bPhotoId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  /**
   * All four ids default to -1L, so a call passing only dayId = 5 yields workoutId -1,
   * workoutIdCloned -1, dayId 5 and startDate -1.
   */
  private data class ActionDateEventsDialogToWorkoutInfoAeFragment(
    val workoutId: Long = -1L,
    val workoutIdCloned: Long = -1L,
    val dayId: Long = -1L,
    val startDate: Long = -1L,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_workoutInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putLong("workoutIdCloned", this.workoutIdCloned)
        result.putLong("dayId", this.dayId)
        result.putLong("startDate", this.startDate)
        return result
      }
  }

  /**
   * Data class equality compares LongArray by reference, so two actions holding arrays with the
   * same contents are not equal.
   */
  private data class ActionDateEventsDialogToBPhotoViewFragment(
    val bPhotoIds: LongArray,
    val startPos: Int,
  ) : NavDirections {
    override val actionId: Int = R.id.action_dateEventsDialog_to_BPhotoViewFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("bPhotoIds", this.bPhotoIds)
        // startPos is stored as given, with no check that it lies within the bounds of bPhotoIds.
        result.putInt("startPos", this.startPos)
        return result
      }
  }

  companion object {
    /**
     * Every parameter has a default, so calling this with no arguments gives selectionMode false,
     * addOnOpen false, addingTime -1L and importCode null.
     */
    public fun actionDateEventsDialogToProgramsFragment(
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      addingTime: Long = -1L,
      importCode: String? = null,
    ): NavDirections = ActionDateEventsDialogToProgramsFragment(selectionMode, addOnOpen,
        addingTime, importCode)

    public fun actionDateEventsDialogToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionDateEventsDialogToProgramFragment(programId, selectionMode)

    public fun actionDateEventsDialogToNoteInfoAeFragment(noteId: Long, composeTime: Long):
        NavDirections = ActionDateEventsDialogToNoteInfoAeFragment(noteId, composeTime)

    public fun actionDateEventsDialogToWorkoutFragment(workoutId: Long, actionOnStart: Int = -1):
        NavDirections = ActionDateEventsDialogToWorkoutFragment(workoutId, actionOnStart)

    public fun actionDateEventsDialogToBParamInfoAeFragment(
      bParamId: Long = -1L,
      fixTime: Long = -1L,
      thBParamId: Long = -1L,
    ): NavDirections = ActionDateEventsDialogToBParamInfoAeFragment(bParamId, fixTime,
        thBParamId)

    public fun actionDateEventsDialogToBPhotoInfoAeFragment(
      bPhotoId: Long,
      fixTime: Long,
      thBPoseId: Long,
    ): NavDirections = ActionDateEventsDialogToBPhotoInfoAeFragment(bPhotoId, fixTime, thBPoseId)

    public fun actionDateEventsDialogToWorkoutInfoAeFragment(
      workoutId: Long = -1L,
      workoutIdCloned: Long = -1L,
      dayId: Long = -1L,
      startDate: Long = -1L,
    ): NavDirections = ActionDateEventsDialogToWorkoutInfoAeFragment(workoutId, workoutIdCloned,
        dayId, startDate)

    /**
     * The array argument is passed straight through to the action without being checked for
     * emptiness.
     */
    public fun actionDateEventsDialogToBPhotoViewFragment(bPhotoIds: LongArray, startPos: Int):
        NavDirections = ActionDateEventsDialogToBPhotoViewFragment(bPhotoIds, startPos)
  }
}
