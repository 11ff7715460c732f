/*
 * Builds the navigation actions that lead away from the exercise info screen. Each action pairs a
 * fixed destination action id with a Bundle of its arguments. Callers use the companion factory
 * functions, which return private data classes typed only as NavDirections. The navigation
 * component then reads actionId and arguments. Each arguments getter builds a new Bundle on every
 * read. Its string keys must match the names and types that the destination reads back.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.calc.domain.Calcs
import java.io.Serializable

/**
 * The private constructor means no instance is ever made, so only the companion functions are
 * reachable.
 */
class ExerciseInfoAeFragmentDirections private constructor() {
  /**
   * Being a data class gives value equality, so two actions with the same three arguments compare
   * equal.
   */
  private data class ActionExerciseInfoAeFragmentToThExercisesFragment(
    public val destThExerciseId: Long,
    public val selectionMode: Boolean = false,
    public val importGuid: String? = null
  ) : NavDirections {
    override public val actionId: Int =
        R.id.action_exerciseInfoAeFragment_to_thExercisesFragment

    override public val arguments: Bundle
      get() {
        // A fresh Bundle per read means a caller that changes the returned Bundle does not alter
        // later reads.
        val result = Bundle()
        result.putLong("destThExerciseId", this.destThExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null importGuid is still stored under its key, so the destination sees the key present
        // with a null value.
        result.putString("importGuid", this.importGuid)
        return result
      }
  }

  /**
   * Unlike the list action, selectionMode has no default here, so every caller must choose it
   * explicitly.
   */
  private data class ActionExerciseInfoAeFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    override public val actionId: Int = R.id.action_exerciseInfoAeFragment_to_thExerciseFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  private data class ActionExerciseInfoAeFragmentToCommentFragment(
    public val originalComment: String?,
    public val type: Int,
    public val thExerciseId: Long
  ) : NavDirections {
    override public val actionId: Int = R.id.action_exerciseInfoAeFragment_to_commentFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // originalComment may be null and is stored under its key either way.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionExerciseInfoAeFragmentToCalcFragment(
    public val calcId: Calcs
  ) : NavDirections {
    override public val actionId: Int = R.id.action_exerciseInfoAeFragment_to_calcFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // The type check runs on each read of arguments. Parcelable is tried before Serializable.
        // An enum is Serializable, so an enum would take the second branch.
        if (Parcelable::class.java.isAssignableFrom(Calcs::class.java)) {
          result.putParcelable("calcId", this.calcId as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Calcs::class.java)) {
          result.putSerializable("calcId", this.calcId as Serializable)
        } else {
          // This throws when arguments is read during navigation, not when the action is built by
          // the factory.
          throw UnsupportedOperationException(Calcs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionExerciseInfoAeFragmentToSupersetInfoAeFragment(
    public val entityType: Int,
    public val entityId: Long
  ) : NavDirections {
    override public val actionId: Int =
        R.id.action_exerciseInfoAeFragment_to_supersetInfoAeFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // entityType is passed through as a plain Int, with no range check.
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  public companion object {
    public fun actionExerciseInfoAeFragmentToThExercisesFragment(
      destThExerciseId: Long,
      selectionMode: Boolean = false,
      importGuid: String? = null
    ): NavDirections =
        ActionExerciseInfoAeFragmentToThExercisesFragment(destThExerciseId, selectionMode,
            importGuid)

    public fun actionExerciseInfoAeFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionExerciseInfoAeFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    public fun actionExerciseInfoAeFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionExerciseInfoAeFragmentToCommentFragment(originalComment, type,
        thExerciseId)

    /**
     * This only wraps calcId, so a Calcs type that is neither Parcelable nor Serializable fails
     * later, when arguments is read.
     */
    public fun actionExerciseInfoAeFragmentToCalcFragment(calcId: Calcs): NavDirections =
        ActionExerciseInfoAeFragmentToCalcFragment(calcId)

    public fun actionExerciseInfoAeFragmentToSupersetInfoAeFragment(entityType: Int,
        entityId: Long): NavDirections =
        ActionExerciseInfoAeFragmentToSupersetInfoAeFragment(entityType, entityId)
  }
}
