/*
 * Shows one handbook exercise in one of two modes, chosen by mThExercise.isAddedByUser: an
 * editable form for user-added exercises, which is also used to create a new one, or a read-only
 * view of a built-in exercise in which only the alternative name, replacement images and comment
 * can change. onCreateView loads the exercise from the id argument, runs the fill* methods that
 * reset and then set each section's visibility and content, and finally calls setListeners, which
 * wires handlers along the same mode split. In edit mode, changes pile up in mThExercise and are
 * stored only by the main action button, which adds or saves and then notifies ThExerciseListener.
 * In view mode, each change is saved at once. Results from the gallery, the camera and the
 * exercise picker arrive through three launchers registered as fields, so they exist before the
 * fragment starts.
 */
package com.torlaria.gymup.presentation.handbooks.exercise

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.CopyPastManager
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExImage
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExPhoto
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.presentation.ThemeManager
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import com.torlaria.gymup.presentation.community.PostItem
import com.torlaria.gymup.presentation.community.PostsActivity
import com.torlaria.gymup.presentation.handbooks.exercise.image.ThExImageAdapter
import com.torlaria.gymup.presentation.handbooks.exercise.image.ThExImageHolder
import com.torlaria.gymup.presentation.notebooks.training.WExerciseResultsActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.primitives.Ints
import java.util.Collections
import kotlinx.coroutines.launch
import timber.log.Timber

class ThExerciseFragment : MyFragment() {
    /**
     * Set from outside through setThExerciseListener. While it is null, adding and saving still
     * happen but no one is notified.
     */
    private var mThExerciseListener: ThExerciseListener? = null
    /**
     * Both lateinit fields are assigned in onCreateView before any fill method runs. Every fill
     * and listener method below reads them.
     */
    private lateinit var mBinding: FragmentThexInfoBinding
    private lateinit var mThExercise: ThExercise

    /**
     * Read from the arguments. It is null when the fragment was made by the name-for-adding
     * factory. Only MODE_CHOOSE_TH_EXERCISE is ever compared against it, in getThExView.
     */
    private var mMode: Int? = null // ARGUMENT_MODE
    /**
     * Pre-filled into the custom name field only while the exercise is new, that is, while its id
     * is -1.
     */
    private var mNameForAdding: String? = null // ARGUMENT_NAME_FOR_ADDING
    /**
     * Rebuilt from the inner thumbnails each time fillInnerImagesSection runs.
     */
    private val mInnerImages = ArrayList<ThExImage>()
    /**
     * Mirrors mThExercise.getReplacedImages(). Its size picks the 1-based slot for the next
     * replacement image: with 2 images stored, the next one goes to slot 3.
     */
    private val mReplacedImages = ArrayList<ThExImage>()
    /**
     * Kept as a field because the listener callbacks in fillPhotosSection change its items and
     * notify it directly.
     */
    private lateinit var mPhotosAdapter: ThExImageAdapter
    /**
     * Created just before the camera is launched, so the camera writes to this photo's origin
     * path. It is added to the exercise's photo list only when the camera returns RESULT_OK.
     */
    private lateinit var mAddingThExPhoto: ThExPhoto
    /**
     * Becomes true once the pencil in view mode is tapped. fillNamesSection then shows the custom
     * name row even while customName is still null.
     */
    private var mForceCustomNameShowing = false

    /**
     * For user-added exercises the picked image becomes a new photo. For built-in ones it becomes
     * a replacement image in the next free slot. The matching section is redrawn only when the
     * copy succeeds.
     */
    private val mLaunchGalleryPhotoPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != RESULT_OK) return@registerForActivityResult

            // A missing URI counts as a failure and ends in the same error toast as a failed copy.
            val imageUri = it.data?.data
            val success = if (imageUri != null) {
                if (mThExercise.isAddedByUser) {
                    val result = mThExercise.savePhotoFromUri(mAct, imageUri)
                    if (result) fillPhotosSection()
                    result
                } else {
                    // The slot is 1-based: with mReplacedImages empty, the image is saved as slot
                    // 1.
                    val result = mThExercise.saveReplacedImageFromUri(
                        mAct,
                        imageUri,
                        mReplacedImages.size + 1
                    )
                    if (result) fillReplacedImagesSection()
                    result
                }
            } else false
            // context may be null if the fragment is already detached, in which case no toast is
            // shown.
            if (!success) context?.toast(R.string.photo_errorCopyImgFromGallery_error)
        }

    /**
     * The camera has already written the file to the path given at launch, so on success only the
     * in-memory list and the views are brought up to date.
     */
    private val mLaunchCameraPhotoPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != RESULT_OK) return@registerForActivityResult

            // A user-added exercise keeps the new photo only in memory until the main action
            // button saves the exercise.
            if (mThExercise.isAddedByUser) {
                mThExercise.mThExPhotos.add(mAddingThExPhoto)
                fillPhotosSection()
            } else {
                // For a built-in exercise the file sits at getCustomImageSdPath for the next slot.
                // Redrawing re-reads the replaced images from storage, and the manager is told the
                // exercise changed.
                fillReplacedImagesSection() // it's needed for refresh thumb
                val manager = ThExerciseManager.get()
                manager.registerThExerciseChange(mThExercise)
            }
        }
    /**
     * Used when an analog is opened in choose mode. The id that the nested screen returns is
     * passed on as this activity's own result, and this activity finishes, so the choice travels
     * back up the chain.
     */
    private val mLaunchThExercisePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != RESULT_OK) return@registerForActivityResult

            // -1 stands for both a missing intent and a missing extra. In either case the result
            // is ignored.
            val thExId = it.data?.getLongExtra(OUTINTARG_TH_EXERCISE_ID, -1) ?: -1L
            if (thExId == -1L) return@registerForActivityResult

            val i = Intent()
            i.putExtra(OUTINTARG_TH_EXERCISE_ID, thExId)
            mAct.setResult(RESULT_OK, i)
            mAct.finish()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the root is returned at the end of this
        // method.
        mBinding = FragmentThexInfoBinding.inflate(layoutInflater)

        // Argument values are read untyped and cast. A missing key gives null, and a null id leads
        // to a fresh ThExercise.
        val thExId = arguments?.get(ARGUMENT_TH_EXERCISE_ID) as Long?
        mMode = arguments?.get(ARGUMENT_MODE) as Int?
        mNameForAdding = arguments?.get(ARGUMENT_NAME_FOR_ADDING) as String?

        mThExercise = if (thExId != null) {
            // An id that no longer exists is handed to the activity's handleNoEntityException, and
            // no view is returned.
            try {
                ThExercise(thExId)
            } catch (e: NoEntityException) {
                Timber.e(e)
                mAct.handleNoEntityException()
                return null
            }
        } else {
            // The fill methods and the main button treat id -1 as "not stored yet", which selects
            // Add instead of Save.
            ThExercise()
        }

        // Every fill method first hides or resets its own views, so the order here only matters
        // where one section reads another's state. setListeners runs after the fills because some
        // listeners depend on the views' state.
        fillNamesSection()
        fillAllImagesSections()
        fillVideoSection()
        fillMusclesSchemeAsync()
        fillAnalogsSection()
        fillFeedbackSection()
        fillSimpleParamsSection()
        fillCommentSection()
        fillButtonSection()

        setListeners()
        setHasOptionsMenu(true)
        // Keeps the keyboard closed when the screen opens, even though edit mode has focusable
        // fields.
        mAct.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return mBinding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thexercise, menu)
    }

    /**
     * Every optional item is hidden first and then re-shown from the current state. For an unsaved
     * exercise (id -1) none of them appear. Delete appears only for user-added exercises, and
     * exactly one of the two favorite items is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.findItem(R.id.menu_stat).isVisible = false
        menu.findItem(R.id.menu_delete).isVisible = false
        menu.findItem(R.id.menu_addToFavorite).isVisible = false
        menu.findItem(R.id.menu_deleteFromFavorite).isVisible = false
        if (mThExercise.id != -1L) {
            menu.findItem(R.id.menu_stat).isVisible = true
            menu.findItem(R.id.menu_delete).isVisible = mThExercise.isAddedByUser
            if (mThExercise.isFavorite) {
                menu.findItem(R.id.menu_deleteFromFavorite).isVisible = true
            } else menu.findItem(R.id.menu_addToFavorite).isVisible = true
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Favorite changes are saved immediately. invalidateOptionsMenu makes
            // onPrepareOptionsMenu run again, which swaps the visible favorite item.
            R.id.menu_addToFavorite -> {
                mThExercise.isFavorite = true
                mThExercise.save()
                mAct.invalidateOptionsMenu()
                return true
            }
            R.id.menu_deleteFromFavorite -> {
                mThExercise.isFavorite = false
                mThExercise.save()
                mAct.invalidateOptionsMenu()
                return true
            }
            // Deletion is refused while any program or workout still uses the exercise. Only after
            // that check is the confirmation dialog shown.
            R.id.menu_delete -> {
                if (ProgramManager.get().isThExerciseInUse(mThExercise)
                    || WorkoutManager.get().isThExerciseInUse(mThExercise)
                ) {
                    context?.toast(R.string.thExercise_usingExDeleteErr_msg)
                    return true
                }
                mAct.showDeleteDialog(
                    {
                        // Runs only after the user confirms. The exercise is deleted, the
                        // copied-exercises buffer is cleared, and the activity finishes with
                        // RESULT_OK and no data.
                        val manager = ThExerciseManager.get()
                        manager.delete(mThExercise)
                        CopyPastManager.clearCopiedExercises()
                        mAct.setResult(RESULT_OK)
                        mAct.finish()
                    }
                )
                return true
            }
            R.id.menu_stat -> {
                // The exercise id is passed under the literal key "th_exercise_id", the same
                // string held by the companion's constants.
                val intent = Intent(mAct, WExerciseResultsActivity::class.java).apply {
                    putExtra("th_exercise_id", mThExercise.id)
                }
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun setListeners() {
        // In this branch each clear icon resets its field to the "unset" value: -1, or null for
        // other muscles. fillSimpleParamsSection checks for the same values. Only the two muscle
        // fields redraw the muscle scheme.
        if (mThExercise.isAddedByUser) { // Режим редактирования параметров (при добавлении тоже)
            mBinding.btnAddGalleryPhoto2.setOnClickListener {
                val intent = IntentUtils.getPickPhotoIntent()
                if (mAct.checkIntent(intent)) mLaunchGalleryPhotoPicker.launch(intent)
            }
            mBinding.btnAddCameraPhoto2.setOnClickListener {
                // A new ThExPhoto is made on every tap, so a cancelled camera launch leaves the
                // previous pending photo unused.
                mAddingThExPhoto = ThExPhoto()
                val intent = IntentUtils.getCameraIntent(mApp, mAddingThExPhoto.getSdOriginPath())
                if (mAct.checkIntent(intent)) mLaunchCameraPhotoPicker.launch(intent)
            }
            mBinding.tvMainMuscleWorked.setOnClickListener { showMainMuscleDialog() }
            mBinding.ivClearMainMuscleWorked.setOnClickListener {
                mThExercise.mainMuscleWorked = -1
                mBinding.tvMainMuscleWorked.text = ""
                mBinding.ivClearMainMuscleWorked.visibility = View.GONE
                fillMusclesSchemeAsync()
            }
            mBinding.tvOtherMuscles.setOnClickListener { showOtherMusclesDialog() }
            mBinding.ivClearOtherMuscles.setOnClickListener {
                mThExercise.otherMuscles = null
                mBinding.tvOtherMuscles.text = ""
                mBinding.ivClearOtherMuscles.visibility = View.GONE
                fillMusclesSchemeAsync()
            }
            mBinding.tvMechanicsType.setOnClickListener { showMechanicsTypeDialog() }
            mBinding.ivClearMechanicsType.setOnClickListener {
                mThExercise.mechanicsType = -1
                mBinding.tvMechanicsType.text = ""
                mBinding.ivClearMechanicsType.visibility = View.GONE
            }
            mBinding.tvType.setOnClickListener { showTypeDialog() }
            mBinding.ivClearType.setOnClickListener {
                mThExercise.type = -1
                mBinding.tvType.text = ""
                mBinding.ivClearType.visibility = View.GONE
            }
            mBinding.tvEquipment.setOnClickListener { showEquipmentDialog() }
            mBinding.ivClearEquipment.setOnClickListener {
                mThExercise.equipment = -1
                mBinding.tvEquipment.text = ""
                mBinding.ivClearEquipment.visibility = View.GONE
            }
            mBinding.tvForce.setOnClickListener { showForceDialog() }
            mBinding.ivClearForce.setOnClickListener {
                mThExercise.force = -1
                mBinding.tvForce.text = ""
                mBinding.ivClearForce.visibility = View.GONE
            }
            mBinding.tvLevel.setOnClickListener { showLevelDialog() }
            mBinding.ivClearLevel.setOnClickListener {
                mThExercise.level = -1
                mBinding.tvLevel.text = ""
                mBinding.ivClearLevel.visibility = View.GONE
            }
            mBinding.btnMainAction.setOnClickListener {
                // Trimming with "<= ' '" strips spaces and control characters, so a name of only
                // blanks counts as empty and nothing is saved.
                if (mBinding.etCustomName.text.toString().trim { it <= ' ' } == "") {
                    context?.toastLong(R.string.error_fillFields)
                    return@setOnClickListener
                }

                // The untrimmed text is stored. Guide and comment are copied from their fields at
                // the same moment, so changes typed earlier are kept only by this button.
                mThExercise.customName = mBinding.etCustomName.text.toString()
                mThExercise.guide = mBinding.etGuide.text.toString()
                mThExercise.comment = mBinding.root.findViewById<EditText>(R.id.et_comment).text.toString()
                // id -1 means the exercise has not been stored yet. It is added and the listener
                // hears onThExerciseAdded; otherwise it is saved and the listener hears
                // onThExerciseEdited.
                if (mThExercise.id == -1L) {
                    ThExerciseManager.get().add(mThExercise)
                    mThExerciseListener?.onThExerciseAdded(mThExercise)
                } else {
                    mThExercise.save()
                    mThExerciseListener?.onThExerciseEdited(mThExercise)
                }
            }
        } else { // Режим просмотра параметров
            // The pencil hides itself and forces the custom name row to show, even when no
            // alternative name exists yet.
            mBinding.ivEditName.setOnClickListener {
                it.visibility = View.INVISIBLE
                mForceCustomNameShowing = true
                fillNamesSection()
            }
            // In view mode fillNamesSection leaves the field non-focusable, so a tap arrives as a
            // click. The bottom dialog's value is saved at once and written back into the field.
            mBinding.etCustomName.setOnClickListener {
                mAct.show1ValueBottomDialog(
                    mBinding.etCustomName.text.toString(),
                    null,
                    getString(R.string.thExercise_altName_hint),
                    false,
                    { newValue: String? ->
                        mThExercise.customName = newValue
                        mThExercise.save()
                        mBinding.etCustomName.setText(newValue)
                    }
                )
            }
            // The pencil is hidden before the refill because fillReplacedImagesSection uses its
            // visibility to decide whether the section may open.
            mBinding.ivEditImages.setOnClickListener {
                mBinding.ivEditImages.visibility = View.INVISIBLE
                fillReplacedImagesSection()
            }
            mBinding.btnAddGalleryPhoto.setOnClickListener {
                val intent = IntentUtils.getPickPhotoIntent()
                if (mAct.checkIntent(intent)) mLaunchGalleryPhotoPicker.launch(intent)
            }
            mBinding.btnAddCameraPhoto.setOnClickListener {
                // The target path is for the next 1-based slot. With one replacement stored, the
                // camera writes slot 2, which the camera launcher then re-reads.
                val sdToFile: String = mThExercise.getCustomImageSdPath(mReplacedImages.size + 1)
                val intent = IntentUtils.getCameraIntent(mApp, sdToFile)
                if (mAct.checkIntent(intent)) mLaunchCameraPhotoPicker.launch(intent)
            }
            mBinding.ivPlayVideoIcon.setOnClickListener {
                // This icon is only visible when videoUrl is non-null, as fillVideoSection
                // ensures.
                val uri = Uri.parse(mThExercise.videoUrl)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            // The comment field is made non-focusable so that a tap opens the comment dialog
            // instead of the keyboard. The dialog's value is saved immediately and shown again
            // through fillCommentSection.
            mBinding.root.findViewById<EditText>(R.id.et_comment).isFocusable = false //to прятать фокус и курсор
            mBinding.root.findViewById<EditText>(R.id.et_comment).isFocusableInTouchMode = false
            mBinding.root.findViewById<EditText>(R.id.et_comment).setOnClickListener {
                mAct.showCommentDialog(mBinding.root.findViewById<EditText>(R.id.et_comment).text.toString()) { newComment ->
                    mThExercise.comment = newComment
                    mThExercise.save()
                    fillCommentSection()
                }
            }
        }
    }

    private fun showMainMuscleDialog() {
        // The ids and titles lists are expected to line up index by index. The chosen index is
        // turned back into an id through muscleIds.
        val muscleIds = ThExerciseManager.get().muscleIds
        val muscleTitles: Array<CharSequence> = ThExerciseManager.get().muscleTitles.map { it as CharSequence }.toTypedArray()
        // Ints.indexOf returns -1 when the current value, for example the unset -1, is not among
        // the ids. The dialog then shows no preselected item and no reset button.
        val muscleIndex = Ints.indexOf(muscleIds, mThExercise.mainMuscleWorked)
        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_mainMuscleWorked_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(muscleTitles, muscleIndex) { dialogInterface, i ->
                mThExercise.mainMuscleWorked = ThExerciseManager.get().muscleIds[i]
                mBinding.tvMainMuscleWorked.text = ThExerciseManager.get().muscleTitles[i]
                mBinding.ivClearMainMuscleWorked.visibility = View.VISIBLE
                fillMusclesSchemeAsync()
                dialogInterface.dismiss()
            }
        if (muscleIndex != -1) {
            // Reset reuses the clear icon's click handler, so clearing behaves the same from both
            // places.
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearMainMuscleWorked.performClick()
            }
        }
        dialogBuilder.show()
    }

    private fun showOtherMusclesDialog() {
        // The checked flags are indexed by muscleId - 1, so this relies on muscle ids running 1..n
        // in list order: an id of 3 checks the third row.
        val selections = BooleanArray(ThExerciseManager.get().muscleIds.size)
        val otherMusclesAsList = mThExercise.otherMusclesAsList
        for (otherMuscleId in otherMusclesAsList) selections[otherMuscleId - 1] = true

        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_mainMuscleWorked_title)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                var selectedValues: String? = null
                for (i in selections.indices) {
                    val muscleId = i + 1
                    if (selections[i]) {
                        selectedValues = if (selectedValues == null) {
                            muscleId.toString()
                        } else "$selectedValues;$muscleId"
                    }
                }
                mThExercise.otherMuscles = selectedValues
                mBinding.tvOtherMuscles.text = mThExercise.otherMusclesAsString
                mBinding.ivClearOtherMuscles.visibility = View.VISIBLE
                fillMusclesSchemeAsync()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .setMultiChoiceItems(ThExerciseManager.get().muscleTitles, selections) { _, i, b ->
                selections[i] = b
            }
        if (otherMusclesAsList.isNotEmpty()) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearOtherMuscles.performClick()
            }
        }
        dialogBuilder.show()
    }

    private fun showMechanicsTypeDialog() {
        // Same pattern as the main muscle dialog, for mechanics type. It does not redraw the
        // muscle scheme.
        val mechanicsTypeIds = ThExerciseManager.get().mechanicsTypeIds
        val muscleTitles: Array<CharSequence> = ThExerciseManager.get().mechanicsTypeTitles.map { it as CharSequence }.toTypedArray()
        val mechaniceTypeIndex = Ints.indexOf(mechanicsTypeIds, mThExercise.mechanicsType)
        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_mechanicsType_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(muscleTitles, mechaniceTypeIndex) { dialogInterface, i ->
                mThExercise.mechanicsType = ThExerciseManager.get().mechanicsTypeIds[i]
                mBinding.tvMechanicsType.text = ThExerciseManager.get().mechanicsTypeTitles[i]
                mBinding.ivClearMechanicsType.visibility = View.VISIBLE
                dialogInterface.dismiss()
            }
        if (mechaniceTypeIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearMechanicsType.performClick()
            }
        }
        dialogBuilder.show()
    }

    private fun showTypeDialog() {
        // Same single-choice pattern for the type field. An unset or unknown value gives index -1,
        // and then there is no preselection and no reset button.
        val typeIds = ThExerciseManager.get().typeIds
        val typeTitles: Array<CharSequence> = ThExerciseManager.get().typeTitles.map { it as CharSequence }.toTypedArray()
        val typeIndex = Ints.indexOf(typeIds, mThExercise.type)
        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_type_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(typeTitles, typeIndex) { dialogInterface, i ->
                mThExercise.type = ThExerciseManager.get().typeIds[i]
                mBinding.tvType.text = ThExerciseManager.get().typeTitles[i]
                mBinding.ivClearType.visibility = View.VISIBLE
                dialogInterface.dismiss()
            }
        if (typeIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearType.performClick()
            }
        }
        dialogBuilder.show()
    }

    private fun showEquipmentDialog() {
        // Same single-choice pattern for equipment. The chosen index maps back to equipmentIds,
        // and the title is taken from the same index.
        val equipmentIds = ThExerciseManager.get().equipmentIds
        val equipmentTitles: Array<CharSequence> = ThExerciseManager.get().equipmentTitles.map { it as CharSequence }.toTypedArray()
        val equipmentsIndex = Ints.indexOf(equipmentIds, mThExercise.equipment)
        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_equipment_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(equipmentTitles, equipmentsIndex) { dialogInterface, i ->
                mThExercise.equipment = ThExerciseManager.get().equipmentIds[i]
                mBinding.tvEquipment.text = ThExerciseManager.get().equipmentTitles[i]
                mBinding.ivClearEquipment.visibility = View.VISIBLE
                dialogInterface.dismiss()
            }
        if (equipmentsIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearEquipment.performClick()
            }
        }
        dialogBuilder.show()
    }

    private fun showForceDialog() {
        // Same single-choice pattern for force. A reset clicks ivClearForce, which sets the field
        // back to -1.
        val forceIds = ThExerciseManager.get().forceIds
        val forceTitles: Array<CharSequence> = ThExerciseManager.get().forceTitles.map { it as CharSequence }.toTypedArray()
        val forceIndex = Ints.indexOf(forceIds, mThExercise.force)
        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_force_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(forceTitles, forceIndex) { dialogInterface, i ->
                mThExercise.force = ThExerciseManager.get().forceIds[i]
                mBinding.tvForce.text = ThExerciseManager.get().forceTitles[i]
                mBinding.ivClearForce.visibility = View.VISIBLE
                dialogInterface.dismiss()
            }
        if (forceIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearForce.performClick()
            }
        }
        dialogBuilder.show()
    }

    private fun showLevelDialog() {
        // Same single-choice pattern for level. The new value stays in memory until the main
        // action button saves the exercise.
        val levelIds = ThExerciseManager.get().levelIds
        val levelTitles: Array<CharSequence> = ThExerciseManager.get().levelTitles.map { it as CharSequence }.toTypedArray()
        val levelIndex = Ints.indexOf(levelIds, mThExercise.level)
        val dialogBuilder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.thExercise_level_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(levelTitles, levelIndex) { dialogInterface, i ->
                mThExercise.level = ThExerciseManager.get().levelIds[i]
                mBinding.tvLevel.text = ThExerciseManager.get().levelTitles[i]
                mBinding.ivClearLevel.visibility = View.VISIBLE
                dialogInterface.dismiss()
            }
        if (levelIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                mBinding.ivClearLevel.performClick()
            }
        }
        dialogBuilder.show()
    }

    /**
     * Fill and set visibility of Name section and Custom Name section
     */
    private fun fillNamesSection() {
        // Every view is reset before the mode branch, so this method can run again, as the pencil
        // handler does, without leftover state.
        mBinding.etCustomName.isFocusable = false
        mBinding.llBuiltNameSection.visibility = View.GONE
        mBinding.root.findViewById<View>(R.id.vi_namesDivider).visibility = View.GONE
        mBinding.llCustomNameSection.visibility = View.GONE

        if (mThExercise.isAddedByUser) { // Режим редактирования параметров (при добавлении тоже)
            mBinding.llCustomNameSection.visibility = View.VISIBLE
            mBinding.tvCustomNameTitle.setText(R.string.thExercise_nameRequired_title)
            mBinding.etCustomName.setText(mThExercise.customName)
            // For a new exercise the name passed in from outside replaces whatever customName
            // holds.
            if (mThExercise.id == -1L && mNameForAdding != null) { // добавление - подставить введенное название
                mBinding.etCustomName.setText(mNameForAdding)
            }
            mBinding.etCustomName.isFocusableInTouchMode = true

        } else { // Режим просмотра параметров
            mBinding.llBuiltNameSection.visibility = View.VISIBLE
            mBinding.tvInnerName.text = mThExercise.innerName
            // In view mode the alternative-name row is shown when a name exists or the pencil was
            // tapped. The pencil is hidden in that case because the row is already editable by
            // tap.
            if (mThExercise.customName != null || mForceCustomNameShowing) {
                mBinding.root.findViewById<View>(R.id.vi_namesDivider).visibility = View.VISIBLE
                mBinding.llCustomNameSection.visibility = View.VISIBLE
                mBinding.ivEditName.visibility = View.INVISIBLE
                mBinding.tvCustomNameTitle.setText(R.string.thExercise_altName_title)
                mBinding.etCustomName.setText(mThExercise.customName)
            }
        }
    }

    /**
     * Fill and set visibility of Images section
     */
    private fun fillAllImagesSections() {
        // All three containers start hidden. User-added exercises show only their photo list.
        // Built-in ones show both the built-in images and the replacement images.
        mBinding.llBuiltImagesSection.visibility = View.GONE
        mBinding.llReplacedImagesSection.visibility = View.GONE
        mBinding.llPhotosSection.visibility = View.GONE

        if (mThExercise.isAddedByUser) { // Режим редактирования параметров (при добавлении тоже)
            mBinding.llPhotosSection.visibility = View.VISIBLE
            fillPhotosSection()
        } else { // Режим просмотра параметров
            mBinding.llBuiltImagesSection.visibility = View.VISIBLE
            mBinding.llReplacedImagesSection.visibility = View.VISIBLE
            // The inner section must run first: it sets ivEditImages' visibility, and
            // fillReplacedImagesSection reads that visibility to decide whether to open.
            fillInnerImagesSection()
            fillReplacedImagesSection()
        }
    }

    private fun fillInnerImagesSection() {
        mBinding.rvInnerImages.visibility = View.GONE
        mBinding.tvNoImages.visibility = View.GONE
        // The edit pencil is shown only when no replacement images exist yet. If some exist, the
        // pencil is hidden and the replaced section opens straight away.
        mBinding.ivEditImages.visibility =
            if (mThExercise.getReplacedThumbsSmart().isEmpty()) View.VISIBLE else View.INVISIBLE

        mInnerImages.clear()
        val innerThumbs = mThExercise.getInnerThumbsSmart()
        // With no inner thumbnails, the list is not shown at all and only the "no images" message
        // appears.
        if (innerThumbs.isEmpty()) {
            mBinding.tvNoImages.visibility = View.VISIBLE // show message about no images
        } else {
            for (innerThumb in innerThumbs) { // fill images list
                mInnerImages.add(ThExImage(innerThumb))
            }
            mBinding.rvInnerImages.visibility = View.VISIBLE // set RV visible
            val adapter = ThExImageAdapter()
            adapter.setEditable(false)
            adapter.setActionListener(object : ThExImageHolder.ActionListener {
                override fun onImageClicked(position: Int) {
                    // The adapter position is 0-based and is passed on 1-based, so the first image
                    // is sent as 1.
                    val intent = ThExerciseImageActivity.getIntent(
                        mAct,
                        mThExercise,
                        1,
                        position + 1
                    )
                    startActivity(intent)
                }

                override fun onDeleteClicked(position: Int) {}
                override fun onMoveRightClicked(position: Int) {}
                override fun onMoveLeftClicked(position: Int) {}
            })
            mBinding.rvInnerImages.adapter = adapter
            adapter.addAll(mInnerImages)
        }
    }

    private fun fillReplacedImagesSection() {
        // The section is rebuilt from storage on every call, with a new adapter, after each add,
        // delete or move.
        mBinding.rvReplacedImages.visibility = View.GONE
        mBinding.btnAddGalleryPhoto.visibility = View.GONE
        mBinding.btnAddCameraPhoto.visibility = View.GONE
        // While the pencil is still visible the section stays closed. Once the pencil is hidden,
        // the container is shown even if it holds no images yet.
        if (mBinding.ivEditImages.visibility == View.VISIBLE) { // this block for first time run
            mBinding.llReplacedImagesSection.visibility = View.GONE
            return
        } else { // edit button is already pressed before
            mBinding.llReplacedImagesSection.visibility = View.VISIBLE // show container anyway
        }

        mReplacedImages.clear()
        mReplacedImages.addAll(mThExercise.getReplacedImages())
        if (mReplacedImages.size > 0) {
            mBinding.rvReplacedImages.visibility = View.VISIBLE // set RV visible
        }
        // Adding stays possible only below four images: with 3 the buttons show, with 4 they stay
        // hidden.
        if (mReplacedImages.size < 4) {
            mBinding.btnAddGalleryPhoto.visibility = View.VISIBLE
            mBinding.btnAddCameraPhoto.visibility = View.VISIBLE
        }

        val adapter = ThExImageAdapter()
        adapter.setEditable(true)
        adapter.setActionListener(object : ThExImageHolder.ActionListener {
            override fun onImageClicked(position: Int) {
                val intent = ThExerciseImageActivity.getIntent(
                    mAct,
                    mThExercise,
                    2,
                    position + 1
                )
                startActivity(intent)
            }

            override fun onDeleteClicked(position: Int) {
                mAct.showDeleteDialog({
                    // Deletion needs confirmation, and the slot is 1-based, so the item at
                    // position 0 removes slot 1.
                    mThExercise.deleteCustomImageFromSdSmart(position + 1)
                    fillReplacedImagesSection()
                })
            }

            override fun onMoveRightClicked(position: Int) {
                // Positions map to 1-based slots. Moving position 0 right swaps slots 1 and 2, and
                // moving position 1 left swaps slots 2 and 1.
                mThExercise.swapCustomImages(position + 1, position + 2)
                fillReplacedImagesSection()
            }

            override fun onMoveLeftClicked(position: Int) {
                mThExercise.swapCustomImages(position + 1, position)
                fillReplacedImagesSection()
            }
        })
        mBinding.rvReplacedImages.adapter = adapter
        adapter.addAll(mReplacedImages)
    }

    private fun fillPhotosSection() {
        // With no photos only the two add buttons appear. Otherwise a new adapter is built from
        // mThExercise.mThExPhotos and the buttons are shown below it.
        mBinding.rvPhotos.visibility = View.GONE
        mBinding.btnAddGalleryPhoto2.visibility = View.GONE
        mBinding.btnAddCameraPhoto2.visibility = View.GONE
        if (mThExercise.mThExPhotos.size == 0) {
            mBinding.btnAddGalleryPhoto2.visibility = View.VISIBLE
            mBinding.btnAddCameraPhoto2.visibility = View.VISIBLE
            return
        }
        mBinding.rvPhotos.visibility = View.VISIBLE

        mPhotosAdapter = ThExImageAdapter()
        mPhotosAdapter.setEditable(true)
        mPhotosAdapter.setActionListener(object : ThExImageHolder.ActionListener {
            override fun onImageClicked(position: Int) {
                // The image screen receives every photo's guid plus a 1-based start position, so
                // it can page through all of them.
                val allPhotoGuids = ArrayList<String>()
                for (thExPhoto in mThExercise.mThExPhotos) allPhotoGuids.add(thExPhoto.guid)
                val intent = ThExerciseImageActivity.getIntent(
                    mAct,
                    mThExercise,
                    position + 1,
                    allPhotoGuids
                )
                startActivity(intent)
            }

            override fun onDeleteClicked(position: Int) {
                // Photo and adapter item are removed at the same index, so the two lists stay
                // aligned. The removal reaches storage only when the main action button saves.
                mThExercise.mThExPhotos.removeAt(position)
                mPhotosAdapter.items.removeAt(position)
                mPhotosAdapter.notifyDataSetChanged()
            }

            override fun onMoveRightClicked(position: Int) {
                // Photos are addressed 0-based, unlike replaced images. The adapter items are
                // swapped too and the adapter is told about the move instead of being rebuilt.
                mThExercise.swapPhotos(position, position + 1)
                Collections.swap(mPhotosAdapter.items, position, position + 1)
                mPhotosAdapter.notifyItemMoved(position, position + 1)
            }

            override fun onMoveLeftClicked(position: Int) {
                mThExercise.swapPhotos(position, position - 1)
                Collections.swap(mPhotosAdapter.items, position, position - 1)
                mPhotosAdapter.notifyItemMoved(position, position - 1)
            }
        })
        mBinding.rvPhotos.adapter = mPhotosAdapter
        // Adapter items are added in photo order; the move and delete handlers rely on this
        // matching order.
        for (thPhoto in mThExercise.mThExPhotos) {
            val innerImage = ThExImage(thPhoto.thumb, thPhoto.existOriginPath)
            mPhotosAdapter.add(innerImage)
        }
        mBinding.btnAddGalleryPhoto2.visibility = View.VISIBLE
        mBinding.btnAddCameraPhoto2.visibility = View.VISIBLE
    }

    private fun fillVideoSection() {
        mBinding.llVideoSection.visibility = View.GONE
        // The section appears only when a video URL exists. Its preview is the first inner
        // thumbnail from the assets.
        if (mThExercise.videoUrl != null) {
            mBinding.llVideoSection.visibility = View.VISIBLE
            mBinding.ivPlayVideoIcon.setImageBitmap(mThExercise.getInnerThumbFromAssets(1))
        }
    }

    private fun fillSimpleParamsSection() {
        // The guide field is non-focusable by default; touch focus is turned back on only in edit
        // mode. All clear icons start hidden.
        mBinding.etGuide.isFocusable = false
        mBinding.ivClearMainMuscleWorked.visibility = View.GONE
        mBinding.ivClearOtherMuscles.visibility = View.GONE
        mBinding.ivClearMechanicsType.visibility = View.GONE
        mBinding.ivClearType.visibility = View.GONE
        mBinding.ivClearEquipment.visibility = View.GONE
        mBinding.ivClearForce.visibility = View.GONE
        mBinding.ivClearLevel.visibility = View.GONE
        mBinding.btnExpand.visibility = View.GONE
        mBinding.tvMainMuscleWorked.text = mThExercise.mainMuscleWorkedAsString
        mBinding.tvOtherMuscles.text = mThExercise.otherMusclesAsString
        mBinding.tvMechanicsType.text = mThExercise.mechanicsTypeAsString
        mBinding.tvType.text = mThExercise.typeAsString
        mBinding.tvEquipment.text = mThExercise.equipmentAsString
        mBinding.tvForce.text = mThExercise.forceAsString
        mBinding.tvLevel.text = mThExercise.levelAsString
        mBinding.etGuide.setText(mThExercise.guideAsString)
        // Each clear icon is shown only when its field holds a value, that is, not -1 and, for
        // other muscles, not null.
        if (mThExercise.isAddedByUser) { // Режим редактирования параметров (при добавлении тоже)
            mBinding.etGuide.isFocusableInTouchMode = true
            if (mThExercise.mainMuscleWorked != -1) {
                mBinding.ivClearMainMuscleWorked.visibility = View.VISIBLE
            }
            if (mThExercise.otherMuscles != null) {
                mBinding.ivClearOtherMuscles.visibility = View.VISIBLE
            }
            if (mThExercise.mechanicsType != -1) {
                mBinding.ivClearMechanicsType.visibility = View.VISIBLE
            }
            if (mThExercise.type != -1) {
                mBinding.ivClearType.visibility = View.VISIBLE
            }
            if (mThExercise.equipment != -1) {
                mBinding.ivClearEquipment.visibility = View.VISIBLE
            }
            if (mThExercise.force != -1) {
                mBinding.ivClearForce.visibility = View.VISIBLE
            }
            if (mThExercise.level != -1) {
                mBinding.ivClearLevel.visibility = View.VISIBLE
            }
        } else { // Режим просмотра параметров
            // lineCount is known only after layout, so the check is posted. A guide over 10 lines
            // is cut to 10, and the expand button removes the limit and then hides itself.
            mBinding.etGuide.post {
                if (mBinding.etGuide.lineCount > 10) {
                    mBinding.etGuide.maxLines = 10 // set max line to 10
                    mBinding.btnExpand.visibility = View.VISIBLE
                    mBinding.btnExpand.setOnClickListener { view ->
                        mBinding.etGuide.maxLines = Int.MAX_VALUE
                        view.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun fillAnalogsSection() {
        mBinding.llAnalogsSection.visibility = View.GONE
        // Analogs are shown only for built-in exercises that have a non-empty list of
        // alternatives.
        if (mThExercise.isAddedByUser) {
            return
        }
        val analogsStr: String? = mThExercise.alternativeExercises
        if (analogsStr == null || analogsStr == "") {
            return
        }
        mBinding.llAnalogsSection.visibility = View.VISIBLE
        // The list holds ids separated by semicolons. For example, "12;40" gives two rows; ids
        // with no stored exercise return null and are skipped.
        for (analId in analogsStr.split(";".toRegex()).toTypedArray()) {
            getThExView(analId.toLong())?.let { mBinding.llAnalogsContainer.addView(it) }
        }
    }

    private fun fillCommentSection() {
        // When comment is null the field keeps its current text. After an edit the method only
        // writes the new value.
        if (mThExercise.comment != null) {
            mBinding.root.findViewById<EditText>(R.id.et_comment).setText(mThExercise.comment)
        }
    }

    private fun fillButtonSection() {
        mBinding.btnMainAction.visibility = View.GONE
        if (mThExercise.isAddedByUser) { // Режим редактирования параметров (при добавлении тоже)
            mBinding.btnMainAction.visibility = View.VISIBLE
            // The label follows the stored state: Add while the id is -1, Save afterwards.
            mBinding.btnMainAction.setText(
                if (mThExercise.id == -1L) R.string.action_add
                else R.string.action_save
            )
        }
    }

    private fun fillMusclesSchemeAsync() {
        // The bitmap is built inside lifecycleScope, so the job is tied to the fragment's
        // lifecycle. Each call starts a new job that sets the image when it finishes.
        lifecycleScope.launch {
            val bitmap = mThExercise.getMuscleSchemeSync(ThemeManager.isLightTheme)
            mBinding.ivMusclesScheme.setImageBitmap(bitmap)
        }
    }

    private fun fillFeedbackSection() {
        mBinding.incPosts.llFeedbackSection.visibility = View.GONE
        // Feedback belongs only to built-in exercises. For user-added ones the whole block stays
        // hidden.
        if (mThExercise.isAddedByUser) return

        mBinding.incPosts.llFeedbackSection.visibility = View.VISIBLE
        mBinding.incPosts.btnDetails.setOnClickListener {
            val intent = PostsActivity.getIntent(mAct, mThExercise)
            startActivity(intent)
        }
        mBinding.incPosts.llFeedbackContainer.visibility = View.GONE
        mBinding.incPosts.tvNoPostsReason.visibility = View.GONE
        // Any exception while loading posts becomes null, which shows the loading-error text. An
        // empty result shows the "no posts yet" text instead.
        lifecycleScope.launch {
            val postItems = try {
                mThExercise.getPosts().map { post -> PostItem(post) }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }

            mBinding.incPosts.pbLoading.visibility = View.GONE

            if (postItems == null) {
                mBinding.incPosts.tvNoPostsReason.setText(R.string.post_loadingDataError_error)
                mBinding.incPosts.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }

            if (postItems.isEmpty()) {
                mBinding.incPosts.tvNoPostsReason.setText(R.string.post_noPostsYet_msg)
                mBinding.incPosts.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }

            // add posts to feedbackContainer
            mBinding.incPosts.llFeedbackContainer.visibility = View.VISIBLE
            // Root posts are always eligible. Other posts are eligible only when there are fewer
            // than three roots. Showing stops after three posts. For example, with one root the
            // list [root, reply, reply, root] shows the first three items. With five roots, only
            // the first three roots are shown.
            val rootPostsAmount = postItems.count { it.post.isRoot }

            var shownPostsAmount = 0
            for (postItem in postItems) {
                val needShowPost: Boolean =
                    if (postItem.post.isRoot) true else rootPostsAmount < POST_AMOUNT_IN_PREVIEW

                if (!needShowPost) continue

                val item = getPostView(postItem)
                // Each preview row opens the posts screen at that post's id.
                item.setOnClickListener {
                    val intent = PostsActivity.getIntent(
                        mAct,
                        mThExercise,
                        postItem.post.id
                    )
                    startActivity(intent)
                }
                mBinding.incPosts.llFeedbackContainer.addView(item)
                shownPostsAmount++
                if (shownPostsAmount >= POST_AMOUNT_IN_PREVIEW) break
            }
        }
    }

    private fun getPostView(postItem: PostItem): View {
        val username: String?
        val comment: String?
        if (postItem.currentLangType == 3) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }
        // Inflated without a parent because the caller adds it to the feedback container itself.
        val view: View = layoutInflater.inflate(R.layout.item_post_short, null, false).apply {
            val tvNameAbbr = findViewById<TextView>(R.id.tv_nameAbbr)
            val tvUsername = findViewById<TextView>(R.id.tv_username)
            val tvComment = findViewById<TextView>(R.id.tv_comment)
            val tvLikeAmount = findViewById<TextView>(R.id.tv_likeAmount)
            tvNameAbbr.text = MyLib.getNameAbbr(username)
            tvUsername.text = username
            tvComment.text = comment
            tvLikeAmount.visibility = View.GONE
            // The like counter appears only for a positive count. Zero leaves it hidden.
            if (postItem.post.upAmount > 0) {
                tvLikeAmount.visibility = View.VISIBLE
                tvLikeAmount.text = postItem.post.upAmount.toString()
            }
        }
        return view
    }

    private fun getThExView(thExId: Long): View? {
        val view: View = layoutInflater.inflate(R.layout.item_th_exercise4, null, false)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvInfo: TextView = view.findViewById(R.id.tv_info)
        val ivImage: ImageView = view.findViewById(R.id.iv_image)
        val ivIsFavorite: ImageView = view.findViewById(R.id.iv_isFavorite)
        val ibMore: ImageButton = view.findViewById(R.id.ib_more)
        // An analog id with no stored exercise logs the error and returns null, which the caller
        // skips.
        val thEx: ThExercise = try {
            ThExercise(thExId)
        } catch (e: NoEntityException) {
            Timber.e(e)
            return null
        }
        ibMore.visibility = View.GONE
        // Full access or the config flag unlocks the name and navigation. Otherwise the row shows
        // the PRO message and opens the limitation details.
        if (mApp.isFullAccess() || ConfigManager.allowThExerciseAnalogs) {
            tvName.text = thEx.getBestName()
            if (mMode == MODE_CHOOSE_TH_EXERCISE) {
                ibMore.visibility = View.VISIBLE
                ibMore.setOnClickListener { v: View ->
                    showPopupMenu(v, thEx.id)
                }
            }
            view.setOnClickListener {
                val intent = Intent(mAct, ThExerciseActivity::class.java).apply {
                    putExtra("th_exercise_id", thEx.id)
                }
                // Outside choose mode the analog simply opens in its own screen. In choose mode it
                // opens in selection mode through mLaunchThExercisePicker, so a pick there
                // finishes this screen as well.
                if (mMode == null || mMode != MODE_CHOOSE_TH_EXERCISE) {
                    startActivity(intent)
                } else { // Mode for choose thex to replaced by
                    intent.putExtra("mode", mMode)
                    intent.putExtra("isSelectionMode", true)
                    mLaunchThExercisePicker.launch(intent)
                }
            }
        } else {
            tvName.setText(R.string.msg_availableInPRO)
            view.setOnClickListener { mAct.onLimitationDetails("startBuyAct_chooseThExAnalog") }
        }
        // Info, thumbnail and favorite mark are filled whether or not the analog is unlocked.
        tvInfo.text = thEx.getMainInfo(true)
        ivImage.setImageDrawable(thEx.bestThumb)
        ivIsFavorite.visibility = if (thEx.isFavorite) View.VISIBLE else View.GONE
        return view
    }

    private fun showPopupMenu(v: View, thExId: Long) {
        // Only the "replace with it" item is handled. It returns the analog id the same way the
        // picker launcher does, and any other item returns false.
        val popup = PopupMenu(mAct, v, Gravity.RIGHT)
        popup.inflate(R.menu.pm_thexercise_analog)
        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.menu_replaceWithIt -> {
                    val i = Intent()
                    i.putExtra(OUTINTARG_TH_EXERCISE_ID, thExId)
                    mAct.setResult(RESULT_OK, i)
                    mAct.finish()
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    fun setThExerciseListener(listener: ThExerciseListener?) {
        // Replaces any earlier listener, and null removes it.
        mThExerciseListener = listener
    }

    /**
     * Both callbacks are raised only by the main action button, after the exercise has been added
     * or saved.
     */
    interface ThExerciseListener {
        fun onThExerciseAdded(thExercise: ThExercise)
        fun onThExerciseEdited(thExercise: ThExercise)
    }

    companion object {
        /**
         * The result key and the id argument key hold the same string, and so does the
         * "th_exercise_id" extra used elsewhere in this fragment.
         */
        const val OUTINTARG_TH_EXERCISE_ID = "th_exercise_id"
        /**
         * Limit on how many posts the feedback preview shows.
         */
        private const val POST_AMOUNT_IN_PREVIEW = 3

        private const val ARGUMENT_TH_EXERCISE_ID = "th_exercise_id"
        private const val ARGUMENT_MODE = "mode"
        private const val ARGUMENT_NAME_FOR_ADDING = "nameForAdding"
        const val MODE_CHOOSE_TH_EXERCISE = 1

        @JvmStatic
        fun newInstance(thExerciseId: Long, mode: Int): ThExerciseFragment {
            val arguments = bundleOf(
                ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                ARGUMENT_MODE to mode
            )
            val thExerciseFragment = ThExerciseFragment()
            thExerciseFragment.arguments = arguments
            return thExerciseFragment
        }

        @JvmStatic
        fun newInstance(nameForAdding: String): ThExerciseFragment {
            val arguments = bundleOf(ARGUMENT_NAME_FOR_ADDING to nameForAdding)
            val thExerciseFragment = ThExerciseFragment()
            thExerciseFragment.arguments = arguments
            return thExerciseFragment
        }
    }
}
