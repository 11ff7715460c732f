/*
 * Wires the click handlers of an exercise info screen and picks one of two behaviours by whether
 * the exercise was added by the user. For a user-added exercise, the photo buttons start gallery
 * or camera pickers, each attribute field opens a choice dialog, and each clear icon resets its
 * stored value and hides itself. The main button then either saves edits or offers to add the
 * exercise to the current program. For any other exercise, the editing controls start the billing
 * flow for the PRO product instead. binding and thExercise must be set before setListeners runs,
 * and addingThExPhoto and both launchers before the first photo click, since all are lateinit.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.image.ThExPhoto
import org.greenrobot.eventbus.EventBus

class ThExerciseFragment : MyFragment() {

    private lateinit var binding: FragmentThexInfoBinding
    /**
     * The handlers below change this object in place, and the changes are only persisted when
     * save() runs in edit mode.
     */
    lateinit var thExercise: ThExercise
    private lateinit var addingThExPhoto: ThExPhoto // для хранения данных о добавляемой фотке
    /**
     * Read only inside the gallery button's handler, so it must be assigned before that button is
     * first tapped.
     */
    private lateinit var launchGalleryPhotoPicker: ActivityResultLauncher<Intent>
    /**
     * Read only inside the camera button's handler, which also reads addingThExPhoto at the same
     * moment.
     */
    private lateinit var launchCameraPhotoPicker: ActivityResultLauncher<Intent>

    // Упражнения, добавленные пользователем, редактируются; для остальных клики ведут к покупке
    private fun setListeners() {
        if (thExercise.isAddedByUser) {
            binding.incImages.btnAddGalleryPhoto2.setOnClickListener { view: View? ->
                val intent = IntentUtils.getPickPhotoIntent()
                if (act.checkIntent(intent)) {    // есть ли в телефоне приложения, способное обработать интент.
                    launchGalleryPhotoPicker.launch(intent)
                }
            }
            binding.incImages.btnAddCameraPhoto2.setOnClickListener { view: View? ->
                val intent = IntentUtils.getCameraIntent(app, addingThExPhoto.sdOriginPath)
                if (act.checkIntent(intent)) { // есть ли в телефоне приложения, способное обработать интент.
                    launchCameraPhotoPicker.launch(intent)
                }
            }
            binding.tvMainMuscleWorked.setOnClickListener { view: View? -> showMainMuscleDialog() }
            binding.ivClearMainMuscleWorked.setOnClickListener { view: View? ->
                thExercise.mainMuscleWorked = -1
                binding.tvMainMuscleWorked.text = ""
                binding.ivClearMainMuscleWorked.visibility = View.GONE
                fillMusclesSchemeAsync()
            }
            binding.tvOtherMuscles.setOnClickListener { view: View? -> showOtherMusclesDialog() }
            binding.ivClearOtherMuscles.setOnClickListener { view: View? ->
                thExercise.otherMuscles = null
                binding.tvOtherMuscles.text = ""
                binding.ivClearOtherMuscles.visibility = View.GONE
                fillMusclesSchemeAsync()
            }
            binding.tvMechanicsType.setOnClickListener { view: View? -> showMechanicsTypeDialog() }
            binding.ivClearMechanicsType.setOnClickListener { view: View? ->
                thExercise.mechanicsType = -1
                binding.tvMechanicsType.text = ""
                binding.ivClearMechanicsType.visibility = View.GONE
            }
            binding.tvType.setOnClickListener { view: View? -> showTypeDialog() }
            binding.ivClearType.setOnClickListener { view: View? ->
                thExercise.type = -1
                binding.tvType.text = ""
                binding.ivClearType.visibility = View.GONE
            }
            binding.tvEquipment.setOnClickListener { view: View? -> showEquipmentDialog() }
            binding.ivClearEquipment.setOnClickListener { view: View? ->
                thExercise.equipment = -1
                binding.tvEquipment.text = ""
                binding.ivClearEquipment.visibility = View.GONE
            }
            binding.tvForce.setOnClickListener { view: View? -> showForceDialog() }
            binding.ivClearForce.setOnClickListener { view: View? ->
                thExercise.force = -1
                binding.tvForce.text = ""
                binding.ivClearForce.visibility = View.GONE
            }
            binding.tvLevel.setOnClickListener { view: View? -> showLevelDialog() }
            binding.ivClearLevel.setOnClickListener { view: View? ->
                thExercise.level = -1
                binding.tvLevel.text = ""
                binding.ivClearLevel.visibility = View.GONE
            }
            // If purchase(act) returns false, the handler returns at once, so neither saving nor
            // the add dialog happens.
            binding.btnMainAction.setOnClickListener { view: View? ->
                if (!app.billingManager.purchase(act)) return@setOnClickListener
                // In edit mode, fillBySchemeIfNeed runs and the exercise is saved before the change
                // event is posted, so subscribers see the stored exercise, and edit mode is switched
                // off last.
                if (edit) {
                    thExercise.fillBySchemeIfNeed()
                    thExercise.save()
                    logF("Changes saved.")
                    eventBus.post(ExerciseChangeFromDbEvent())
                    showHideHintHelp(false)
                    editMode = false
                } else {
                    // Outside edit mode, a dialog offers two choices: "back" finishes the
                    // activity, and "add" inserts the exercise into the program given by
                    // app.program_id and then posts the change event.
                    val builder = AlertDialog.Builder(act)
                    builder.setMessage(R.string.logf_pickExFromList)
                    builder.setPositiveButton(R.string.back) { _: DialogInterface?, _: Int -> act.finish() }
                    builder.setNegativeButton(R.string.add) { dialog: DialogInterface?, which: Int ->
                        thExercise.addNewToDb(app.program_id)
                        logF("Added to current training program.")
                        EventBus.getDefault().post(ExerciseChangeFromDbEvent())
                        showHideHintHelp(false)
                    }
                    builder.create().show()
                }
            }
        } else {
            // For exercises not added by the user, each of these six controls and the comment
            // field only start the PRO billing flow and never edit anything.
            binding.incNames.ivEditName.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
            binding.incNames.etCustomName.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
            binding.incImages.ivEditImages.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
            binding.incImages.btnAddGalleryPhoto.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
            binding.incImages.btnAddCameraPhoto.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
            binding.ivPlayVideoIcon.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
            // The comment field is made non-focusable so a tap reaches the click listener below
            // instead of opening the keyboard for editing.
            binding.etComment.isFocusable = false
            binding.etComment.isFocusableInTouchMode = false
            binding.etComment.setOnClickListener { view: View? ->
                app.billingManager.launchBillingFlow(
                    act,
                    PurchaseState.PRO_PRODUCT
                )
            }
        }
    }


}
