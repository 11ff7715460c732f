/*
 * Builds the NavDirections for four navigation actions that leave the exercise info screen, each
 * pairing an action id from R with the Bundle of arguments that destination reads. Callers use
 * only the companion factory functions, and the private data classes keep the values and rebuild
 * the Bundle each time arguments is read. The factory defaults mirror those in the data classes,
 * such as -1L for an exercise id when none is passed. The calc action chooses at runtime whether a
 * Calcs value is stored as Parcelable or as Serializable.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.model.Calcs
import java.io.Serializable

/**
 * With a private constructor the class is never instantiated, and only its companion functions are
 * called.
 */
class ExerciseInfoAeFragmentDirections private constructor() {
  private data class ActionExerciseInfoAeFragmentToThExercisesFragment(
    val destThExerciseId: Long = -1L,
    val selectionMode: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_exerciseInfoAeFragment_to_thExercisesFragment

    /**
     * A new Bundle is built on every read, and both keys are always written even when the values
     * equal their defaults.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("destThExerciseId", this.destThExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionExerciseInfoAeFragmentToThExerciseFragment(
    val thExerciseId: Long,
    val selectionMode: Boolean,
    val nameForAdding: String? = null,
    val isFromQuickView: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_exerciseInfoAeFragment_to_thExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // putString accepts null, so a missing nameForAdding still produces a present key whose
        // value is null.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  private data class ActionExerciseInfoAeFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long = -1L
  ) : NavDirections {
    override val actionId: Int = R.id.action_exerciseInfoAeFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null originalComment is stored the same way, as a present key with a null value.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionExerciseInfoAeFragmentToCalcFragment(
    val calcId: Calcs
  ) : NavDirections {
    override val actionId: Int = R.id.action_exerciseInfoAeFragment_to_calcFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These checks test the Calcs class rather than the instance, so Parcelable wins if Calcs
        // implements both. If it implements neither, the failure happens when arguments is read,
        // not when the action is created.
        if (Parcelable::class.java.isAssignableFrom(Calcs::class.java)) {
          result.putParcelable("calcId", this.calcId as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Calcs::class.java)) {
          result.putSerializable("calcId", this.calcId as Serializable)
        } else {
          throw UnsupportedOperationException(Calcs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * Both parameters have defaults, so calling this with no arguments gives destThExerciseId -1L
     * and selectionMode false.
     */
    fun actionExerciseInfoAeFragmentToThExercisesFragment(destThExerciseId: Long =
        -1L, selectionMode: Boolean = false): NavDirections =
        ActionExerciseInfoAeFragmentToThExercisesFragment(destThExerciseId, selectionMode)

    fun actionExerciseInfoAeFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections =
        ActionExerciseInfoAeFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    /**
     * originalComment must be passed but may be null, while thExerciseId falls back to -1L.
     */
    fun actionExerciseInfoAeFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long = -1L
    ): NavDirections =
        ActionExerciseInfoAeFragmentToCommentFragment(originalComment, type, thExerciseId)

    fun actionExerciseInfoAeFragmentToCalcFragment(calcId: Calcs): NavDirections =
        ActionExerciseInfoAeFragmentToCalcFragment(calcId)
  }
}
