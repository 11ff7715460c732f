/*
 * Shows and edits an exercise record (`thExercise`) through `binding` and writes changes back
 * through `ThExerciseManager` or the record's own `save()`. Muscle dialogs change the record in
 * memory and refresh their text views and the muscle scheme. `onSaveClick` copies the name, guide
 * and comment fields into the record, persists it, posts a fragment result and pops the back
 * stack. The comment and alternative-name dialogs save the record at once. `binding` and
 * `thExercise` are `lateinit`, so they must be assigned before any dialog or click handler runs.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.model.image.ThExImage
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ThExerciseFragment : MyFragment() {

    private lateinit var binding: FragmentThexInfoBinding
    lateinit var thExercise: ThExercise

    /**
     * Set to true by `onShowCustomNameClick` just before it calls `fillNamesSection`.
     */
    private var forceCustomNameShowing: Boolean = false

    /**
     * Its size sets the position of the next camera image: with two entries, the new photo gets
     * position 3.
     */
    private val replacedImages = mutableListOf<ThExImage>()

    // обработать результат photopicker
    private val launchGalleryPhotoPicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        }

    private val launchCameraPhotoPicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        }


    /**
     * Диалог для целевой мышцы.
     */
    private fun showMainMuscleDialog() {
        // Keys and values come from the same map in the same iteration order, so index i pairs an
        // ID with its name.
        val muscleIDs: List<Int> = ThExerciseManager.muscleMap.keys.toList()
        val muscleNames: List<String> = ThExerciseManager.muscleMap.values.toList()

        // This is -1 when the current main muscle is not a key of the map, so no item starts out
        // selected.
        val checkedItem = muscleIDs.indexOf(thExercise.mainMuscleWorked)
        val builder = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_mainMuscleWorked_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(muscleNames.toTypedArray(), checkedItem) { dialog, which ->
                thExercise.mainMuscleWorked = muscleIDs[which]
                // Picking an item updates the record, label, clear icon and scheme, then closes
                // the dialog without an OK step.
                binding.tvMainMuscleWorked.text = muscleNames[which]
                binding.ivClearMainMuscleWorked.visibility = View.VISIBLE
                fillMusclesSchemeAsync()
                dialog.dismiss()
            }
        // The reset button is added only when a muscle is already selected, and it reuses the
        // clear icon's click handling.
        if (checkedItem != -1) {
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                binding.ivClearMainMuscleWorked.performClick()
            }
        }
        builder.show()
    }

    /**
     * Диалог со списком других мышц.
     */
    private fun showOtherMusclesDialog() {
        val muscleIDs: List<Int> = ThExerciseManager.muscleMap.keys.toList()
        val muscleNames: List<String> = ThExerciseManager.muscleMap.values.toList()
        // Checkbox index is muscle ID minus one, so ID 3 maps to index 2.
        val checkedItems = BooleanArray(muscleIDs.size) // all false by default

        // выставим текущий выбор
        val oldOtherMuscles = thExercise.otherMusclesAsList
        // The current selection is marked before the dialog is built, so it opens with these boxes
        // checked.
        for (muscleID in oldOtherMuscles) {
            checkedItems[muscleID - 1] = true
        }
        val builder = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_mainMuscleWorked_title)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                var newOtherMuscles: String? = null // можем сбросить, если не выбрали ни одного
                for (i in checkedItems.indices) {
                    if (checkedItems[i]) {
                        newOtherMuscles =
                            if (newOtherMuscles == null) (i + 1).toString() // первый элемент
                            else "$newOtherMuscles;${i + 1}" // последующие добавляем
                    }
                }
                // The new value is kept only when OK is pressed, because Cancel discards the
                // `checkedItems` changes.
                thExercise.otherMuscles = newOtherMuscles
                binding.tvOtherMuscles.text = thExercise.otherMusclesAsString
                binding.ivClearOtherMuscles.visibility = View.VISIBLE
                fillMusclesSchemeAsync()
            }
            .setNegativeButton(R.string.action_cancel, null)
            // обработчик клика по одному чекбоксу
            .setMultiChoiceItems(
                muscleNames.toTypedArray(),
                checkedItems
            ) { _, which, isChecked ->
                checkedItems[which] = isChecked
            }
        // Reset is offered only when the exercise already has other muscles.
        if (oldOtherMuscles.isNotEmpty()) {
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                binding.ivClearOtherMuscles.performClick()
            }
        }
        builder.show()
    }

    companion object {
        /**
         * Обработчик нажатия на кнопку "Cохранить".
         */
        private fun onSaveClick(fragment: ThExerciseFragment, v: View) {
            // без названия не сохраняем
            if (fragment.binding.incNames.etCustomName.text.toString().trim { it <= ' ' } == "") {
                fragment.context?.toastLong(R.string.error_fillFields)
                return
            }

            fragment.thExercise.setCustomName(fragment.binding.incNames.etCustomName.text.toString())
            fragment.thExercise.guide = fragment.binding.etGuide.text.toString()
            fragment.thExercise.comment = fragment.binding.etComment.text.toString()

            // An ID of -1 marks a record not yet stored, which is added through the manager;
            // otherwise the existing record is saved.
            if (fragment.thExercise.id == -1L) {
                ThExerciseManager.add(fragment.thExercise)
            } else {
                fragment.thExercise.save()
            }

            // вернемся к предыдущему фрагменту
            fragment.setFragmentResult(
                "requestKeyThExerciseChange",
                bundleOf("resultThExerciseId" to fragment.thExercise.id)
            )
            // The result carries the record's ID under `requestKeyThExerciseChange` for the
            // fragment receiving it.
            fragment.findNavController().popBackStack()
        }

        /**
         * Показать поле для своего названия упражнения.
         */
        private fun onShowCustomNameClick(fragment: ThExerciseFragment, v: View) {
            // `INVISIBLE` hides the button but keeps its layout space.
            v.visibility = View.INVISIBLE
            fragment.forceCustomNameShowing = true
            fragment.fillNamesSection()
        }

        /**
         * Окно для ввода альтернативного названия упражнения.
         */
        private fun onAltNameClick(fragment: ThExerciseFragment, v: View) {
            // The dialog opens with the current custom name text, and its callback saves the
            // record immediately, outside `onSaveClick`.
            fragment.act.show1ValueBottomDialog(
                fragment.binding.incNames.etCustomName.text.toString(),
                null,
                fragment.getString(R.string.thExercise_altName_hint),
                false,
            ) {
                fragment.thExercise.setCustomName(it)
                fragment.thExercise.save()
                // The text field is updated too, so a later `onSaveClick` writes the same name
                // back.
                fragment.binding.incNames.etCustomName.setText(it)
            }
        }

        /**
         * Кнопка "Редактировать" изображения.
         */
        private fun onEditImagesClick(fragment: ThExerciseFragment, v: View) {
            val vEditImages = fragment.binding.incImages.ivEditImages

            // The edit button is hidden before the replacement-images section is filled.
            vEditImages.visibility = View.INVISIBLE
            fragment.fillReplacedImagesSection()
        }

        /**
         * Кнопка "Выбрать из галереи".
         */
        private fun onPickGalleryClick(fragment: ThExerciseFragment, v: View) {
            val pickPhotoIntent = IntentUtils.getPickPhotoIntent()
            // The picker is launched only when `checkIntent` returns true; otherwise the click
            // does nothing.
            if (fragment.act.checkIntent(pickPhotoIntent)) {
                fragment.launchGalleryPhotoPicker.launch(pickPhotoIntent)
            }
        }

        /**
         * Кнопка "Сделать фото".
         */
        private fun onTakePhotoClick(fragment: ThExerciseFragment, v: View) {
            val newImagePosition = fragment.replacedImages.size + 1
            // The target path comes from the record for the computed position and is passed into
            // the camera intent.
            val newImageSdAddress = fragment.thExercise.getCustomImageSdPath(newImagePosition)
            val takePhotoIntent = IntentUtils.getCameraIntent(
                fragment.app, newImageSdAddress
            )
            if (fragment.act.checkIntent(takePhotoIntent)) {
                fragment.launchCameraPhotoPicker.launch(takePhotoIntent)
            }
        }

        /**
         * Кнопка "Воспроизвести видео".
         */
        private fun onVideoClick(fragment: ThExerciseFragment, v: View) {
            // The stored URL is opened with `ACTION_VIEW`, so the system chooses the app that
            // plays it.
            val videoUri = Uri.parse(fragment.thExercise.videoUrl)
            fragment.startActivity(Intent(Intent.ACTION_VIEW, videoUri))
        }

        /**
         * Кликнули по "Отредактировать комментарий".
         */
        private fun onCommentClick(fragment: ThExerciseFragment, v: View) {
            // The edited comment is saved to the record at once and the comment section is
            // redrawn, separately from `onSaveClick`.
            fragment.act.showCommentDialog(fragment.binding.etComment.text.toString()) {
                fragment.thExercise.comment = it
                fragment.thExercise.save()
                fragment.fillCommentSection()
            }
        }
    }
}
