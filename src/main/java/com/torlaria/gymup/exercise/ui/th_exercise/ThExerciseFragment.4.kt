/*
 * Lets the user pick an exercise's mechanics type, type, equipment, force and level from
 * single-choice dialogs. Each dialog takes its field's option map from ThExerciseManager and
 * splits it into parallel key and label lists. It preselects the entry matching the exercise's
 * current value. A pick writes the key straight into the shared thExercise object, shows the label
 * and that field's clear icon through the binding, and closes the dialog; both binding and
 * thExercise must be assigned before any dialog opens.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ThExerciseFragment : MyFragment() {

    /**
     * Late-initialised view binding that every selection callback writes into; reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentThexInfoBinding
    /**
     * The exercise every dialog edits in place; it is public and lateinit, so it must be assigned
     * from outside before any dialog is shown.
     */
    lateinit var thExercise: ThExercise

    private fun showMechanicsTypeDialog() {
        // Keys and labels come from two toList calls on the same map, so index i in both lists
        // refers to the same entry, which the click handler relies on when it uses one index for
        // both.
        val mKeyArr: List<Int> = ThExerciseManager.mechanicsTypeMap.keys.toList()
        val mValueArr: List<String> = ThExerciseManager.mechanicsTypeMap.values.toList()
        // indexOf returns -1 when the current value is not a key, and the dialog then opens with
        // nothing checked. Example: keys [3, 5, 7] with mechanicsType 5 give checkedItem 1, and
        // tapping row 2 stores 7 and shows the third label.
        val checkedItem: Int = mKeyArr.indexOf(thExercise.mechanicsType)

        // The negative button has no listener, so it only closes the dialog and leaves thExercise
        // unchanged.
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_mechanicsType_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                mValueArr.toTypedArray(),
                checkedItem
            ) { dialog, value ->
                thExercise.mechanicsType = mKeyArr[value]
                binding.tvMechanicsType.text = mValueArr[value]
                // The clear icon is made visible because the field now holds a value.
                binding.ivClearMechanicsType.visibility = View.VISIBLE
                dialog.dismiss()
            }.also {
                // The reset button is added only when a current value was found, and it fires
                // whatever click listener the clear icon has, so reset and the icon share one
                // handler.
                if (checkedItem != -1) {
                    it.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearMechanicsType.performClick()
                    }
                }
            }
            .show()
    }

    private fun showTypeDialog() {
        val mKeyArr: List<Int> = ThExerciseManager.typeMap.keys.toList()
        val mValueArr: List<String> = ThExerciseManager.typeMap.values.toList()
        // Same key/label pairing and -1 rule as the mechanics type dialog, applied to the type
        // field.
        val checkedItem: Int = mKeyArr.indexOf(thExercise.type)

        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_type_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                mValueArr.toTypedArray(),
                checkedItem
            ) { dialog, value ->
                thExercise.type = mKeyArr[value]
                binding.tvType.text = mValueArr[value]
                binding.ivClearType.visibility = View.VISIBLE
                dialog.dismiss()
            }.also {
                if (checkedItem != -1) {
                    it.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearType.performClick()
                    }
                }
            }
            .show()
    }

    private fun showEquipmentDialog() {
        val mKeyArr: List<Int> = ThExerciseManager.equipmentMap.keys.toList()
        val mValueArr: List<String> = ThExerciseManager.equipmentMap.values.toList()
        // Same pairing and preselection rule, applied to the equipment field.
        val checkedItem: Int = mKeyArr.indexOf(thExercise.equipment)

        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_equipment_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                mValueArr.toTypedArray(),
                checkedItem
            ) { dialog, value ->
                thExercise.equipment = mKeyArr[value]
                binding.tvEquipment.text = mValueArr[value]
                binding.ivClearEquipment.visibility = View.VISIBLE
                dialog.dismiss()
            }.also {
                if (checkedItem != -1) {
                    it.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearEquipment.performClick()
                    }
                }
            }
            .show()
    }

    private fun showForceDialog() {
        val mKeyArr: List<Int> = ThExerciseManager.forceMap.keys.toList()
        val mValueArr: List<String> = ThExerciseManager.forceMap.values.toList()
        // Same pairing and preselection rule, applied to the force field.
        val checkedItem: Int = mKeyArr.indexOf(thExercise.force)

        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_force_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                mValueArr.toTypedArray(),
                checkedItem
            ) { dialog, value ->
                thExercise.force = mKeyArr[value]
                binding.tvForce.text = mValueArr[value]
                binding.ivClearForce.visibility = View.VISIBLE
                dialog.dismiss()
            }.also {
                if (checkedItem != -1) {
                    it.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearForce.performClick()
                    }
                }
            }
            .show()
    }

    private fun showLevelDialog() {
        val mKeyArr: List<Int> = ThExerciseManager.levelMap.keys.toList()
        val mValueArr: List<String> = ThExerciseManager.levelMap.values.toList()
        // Same pairing and preselection rule, applied to the level field; the reset button below
        // appears only when the level is a known key.
        val checkedItem: Int = mKeyArr.indexOf(thExercise.level)

        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_level_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                mValueArr.toTypedArray(),
                checkedItem
            ) { dialog, value ->
                thExercise.level = mKeyArr[value]
                binding.tvLevel.text = mValueArr[value]
                binding.ivClearLevel.visibility = View.VISIBLE
                dialog.dismiss()
            }.also {
                if (checkedItem != -1) {
                    it.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearLevel.performClick()
                    }
                }
            }
            .show()
    }
}
