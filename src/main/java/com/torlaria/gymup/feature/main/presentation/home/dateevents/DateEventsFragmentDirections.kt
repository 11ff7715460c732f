/*
 * Builds the navigation requests that leave the date-events dialog, one per destination screen,
 * each pairing a fixed action resource id with a Bundle of typed arguments. Callers use only the
 * companion's factory functions, which return the NavDirections interface and keep the concrete
 * classes private. A navigation controller then reads actionId to pick the route and arguments to
 * fill the destination. The classes hold no shared state; each instance is an immutable value
 * built from the factory's parameters.
 */
package com.torlaria.gymup.feature.main.presentation.home.dateevents

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor stops instances of the outer class, so it serves only as a namespace for
 * the nested classes and the companion.
 */
class DateEventsFragmentDirections private constructor() {
  /**
   * The defaults match those of the companion factory, so a caller can pass only addingTime.
   */
  private data class ActionDateEventsDialogToProgramsFragment(
    public val addingTime: Long,
    public val selectionMode: Boolean = false,
    public val addOnOpen: Boolean = false,
    public val importCode: String? = null,
  ) : NavDirections {
    /**
     * The destination is chosen by this resource id alone, so it must name an action defined from
     * the date-events dialog in the navigation graph.
     */
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_programsFragment

    /**
     * A new Bundle is built on every read, so changes a receiver makes to one Bundle never reach
     * the stored fields.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The string keys must match the argument names the destination reads. A mismatched key is
        // not caught here, and the destination then sees the argument as absent.
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        // A null importCode is stored under its key as null rather than being left out of the
        // Bundle.
        result.putString("importCode", this.importCode)
        return result
      }
  }

  /**
   * Unlike the programs route, selectionMode has no default here, so callers must always supply
   * it.
   */
  private data class ActionDateEventsDialogToProgramFragment(
    public val programId: Long,
    public val selectionMode: Boolean,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_programFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionDateEventsDialogToNoteInfoAeFragment(
    public val noteId: Long,
    public val composeTime: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_noteInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("noteId", this.noteId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }

  /**
   * actionOnStart is passed on as a plain Int; this class gives its values no meaning and does not
   * check them.
   */
  private data class ActionDateEventsDialogToWorkoutFragment(
    public val workoutId: Long,
    public val actionOnStart: Int,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_workoutFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  /**
   * The three Long ids and times are copied into the Bundle in a fixed order, but the order does
   * not matter because values are looked up by key.
   */
  private data class ActionDateEventsDialogToBParamInfoAeFragment(
    public val bParamId: Long,
    public val fixTime: Long,
    public val thBParamId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_bParamInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  private data class ActionDateEventsDialogToBPhotoInfoAeFragment(
    public val bPhotoId: Long,
    public val fixTime: Long,
    public val thBPoseId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_bPhotoInfoAeFragment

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
   * workoutId and workoutIdCloned are separate arguments, so the destination receives both ids.
   */
  private data class ActionDateEventsDialogToWorkoutInfoAeFragment(
    public val workoutId: Long,
    public val workoutIdCloned: Long,
    public val dayId: Long,
    public val startDate: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_dateEventsDialog_to_workoutInfoAeFragment

    public override val arguments: Bundle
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
   * startPos is passed through unchecked against the size of bPhotoIds, so any range rule must be
   * kept by the caller or by the destination.
   */
  private data class ActionDateEventsDialogToBPhotoViewFragment(
    public val bPhotoIds: LongArray,
    public val startPos: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dateEventsDialog_to_BPhotoViewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("bPhotoIds", this.bPhotoIds)
        result.putInt("startPos", this.startPos)
        return result
      }
  }

  /**
   * Each factory only forwards its parameters to the matching private class. For example,
   * actionDateEventsDialogToProgramsFragment(1000L) gives a Bundle with addingTime=1000,
   * selectionMode=false, addOnOpen=false and importCode=null.
   */
  public companion object {
    public fun actionDateEventsDialogToProgramsFragment(
      addingTime: Long,
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      importCode: String? = null,
    ): NavDirections = ActionDateEventsDialogToProgramsFragment(addingTime, selectionMode, addOnOpen,
        importCode)

    public fun actionDateEventsDialogToProgramFragment(programId: Long,
        selectionMode: Boolean): NavDirections = ActionDateEventsDialogToProgramFragment(programId,
        selectionMode)

    public fun actionDateEventsDialogToNoteInfoAeFragment(noteId: Long,
        composeTime: Long): NavDirections = ActionDateEventsDialogToNoteInfoAeFragment(noteId,
        composeTime)

    public fun actionDateEventsDialogToWorkoutFragment(workoutId: Long,
        actionOnStart: Int): NavDirections = ActionDateEventsDialogToWorkoutFragment(workoutId,
        actionOnStart)

    public fun actionDateEventsDialogToBParamInfoAeFragment(
      bParamId: Long,
      fixTime: Long,
      thBParamId: Long,
    ): NavDirections = ActionDateEventsDialogToBParamInfoAeFragment(bParamId, fixTime, thBParamId)

    public fun actionDateEventsDialogToBPhotoInfoAeFragment(
      bPhotoId: Long,
      fixTime: Long,
      thBPoseId: Long,
    ): NavDirections = ActionDateEventsDialogToBPhotoInfoAeFragment(bPhotoId, fixTime, thBPoseId)

    public fun actionDateEventsDialogToWorkoutInfoAeFragment(
      workoutId: Long,
      workoutIdCloned: Long,
      dayId: Long,
      startDate: Long,
    ): NavDirections = ActionDateEventsDialogToWorkoutInfoAeFragment(workoutId, workoutIdCloned,
        dayId, startDate)

    /**
     * The returned directions keep a reference to the caller's array rather than building their
     * own.
     */
    public fun actionDateEventsDialogToBPhotoViewFragment(bPhotoIds: LongArray,
        startPos: Int): NavDirections = ActionDateEventsDialogToBPhotoViewFragment(bPhotoIds,
        startPos)
  }
}
