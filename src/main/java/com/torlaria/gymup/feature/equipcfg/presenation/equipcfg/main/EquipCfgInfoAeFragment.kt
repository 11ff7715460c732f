/*
 * Lets the user add or edit an EquipCfg record (a comment plus an optional photo) and link it to
 * the workout exercise named in the navigation arguments. onCreate loads the exercise, then either
 * loads the stored record or builds a new unsaved one, and starts flows that raise change flags.
 * onCreateView runs checkEntity to reload flagged data, or to leave the screen, before it
 * inflates. Camera and gallery photos become a 200-pixel JPEG thumbnail in equipCfg.photo, while
 * the full image waits at the temp image path. The main action button and the add/save menu item
 * share one save path, which writes the record, moves the temp image and pops back.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.databinding.FragmentEquipcfgBinding
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Acts as its own menu provider and main-button controller, so the toolbar item and the floating
 * button run the same save code.
 */
class EquipCfgInfoAeFragment : MyFragment(), UserChangeController,
    MainActionButtonController, MenuProvider {
    private lateinit var binding: FragmentEquipcfgBinding
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    /**
     * Stays null until updateViews sets the add-or-save label.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    /**
     * Left uninitialized when onCreate returns early; checkEntity tests for that before any view
     * code touches it.
     */
    lateinit var equipCfg: EquipCfg
        private set
    lateinit var wExercise: WExercise
        private set
    /**
     * Set by the change listeners and cleared by checkEntity, which reloads the record the next
     * time the view is created.
     */
    private var equipCfgChanged = false
    private var entityChanged = false
    /**
     * True only while a new photo sits at the temp image path; the main action moves that file
     * only in this case.
     */
    private var tempPhotoLoaded = false
    /**
     * Once a new photo is picked, a tap on it opens the temp file in an external viewer instead of
     * the in-app photo screen, which is given only the record id.
     */
    private var forbidInnerViewingForPhoto = false

    private val args: EquipCfgInfoAeFragmentArgs by navArgs()
    private val analyticManager: AnalyticManager by inject()
    private val equipCfgRepo: EquipCfgRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val currentUserManager: CurrentUserManager by inject()
    private val storageManager: StorageManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An early return here leaves the lateinit fields unset, so onCreateView pops the screen.
        wExercise = wExerciseRepo.getWExercise(args.wExerciseId) ?: return
        // A positive id means edit mode; otherwise a new record gets Long.MIN_VALUE as its id and
        // the current time, and the !! throws if the exercise has no thExerciseId.
        equipCfg = if (args.equipCfgId > 0) {
            equipCfgRepo.getEquipCfg(args.equipCfgId) ?: return
        } else { // add mode
            EquipCfg(
                Long.MIN_VALUE,
                currentUserManager.currUserId,
                wExercise.thExerciseId!!,
                null,
                null,
                null,
                System.currentTimeMillis()
            )
        }
        // The flows run in the fragment's lifecycleScope, not the view's, so they keep setting
        // flags while the view is destroyed on the back stack.
        listenEntityChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentEquipcfgBinding.inflate(layoutInflater)
        updateViews()
        setListeners()
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // Throws if the exercise's thExerciseId has no matching record.
        val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        toolbarSubTitle = thExercise.bestName
        // Links in the description become tappable only if a comment already existed when the view
        // was built.
        if (!equipCfg.comment.isNullOrEmpty()) {
            binding.etDescription.allowLinkOpeningOnTap()
        }
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        val comment = binding.etDescription.text.toString()
        // A blank comment is rejected only when there is no photo; "   " with a photo is saved
        // untrimmed on the next line.
        if (comment.trim() == "") {
            if (equipCfg.photo == null) {
                toastLong(R.string.error_noFieldAreFilled)
                return
            }
        }
        equipCfg.comment = binding.etDescription.text.toString()
        if (tempPhotoLoaded) {
            tempPhotoLoaded = false
            // The name comes from the current millis and is set before fullPathOnSD is read just
            // below; a failed rename only shows a toast and the save goes on.
            equipCfg.photoNameOnSD = "${System.currentTimeMillis()}.jpg"
            try {
                val tmpFile = File(storageManager.tmpImagePath)
                val thumbFile = File(equipCfg.fullPathOnSD)
                if (!tmpFile.renameTo(thumbFile)) {
                    toast(R.string.error_cantRenameFile)
                }
            } catch (e: Exception) {
                Timber.e(e)
                toast(R.string.error_error2)
            }
        }
        // Overwritten on every save, in edit mode too.
        equipCfg.addDateTime = System.currentTimeMillis()
        // The link to the exercise reads equipCfg.id after add has run on the same object.
        if (args.equipCfgId <= 0) { // add mode
            equipCfgRepo.add(equipCfg)
            wExerciseRepo.setEquipCfg(wExercise, equipCfg.id)
            analyticManager.logEvent("equipment_added")
        } else { // edit mode
            equipCfgRepo.saveEquipCfg(equipCfg)
        }
        findNavController().popBackStack()
    }

    private fun listenEntityChange() {
        // The filter reads equipCfg.id at each emission, so it tracks the record even after
        // checkEntity replaces it.
        equipCfgRepo.listenEquipCfgChange().filter { it == equipCfg.id }.onEach {
            // it may be content changes or deletion
            equipCfgChanged = true
        }.launchIn(lifecycleScope)

        // A change to the parent workout sets the same flag as a change to the exercise itself;
        // both make checkEntity reload wExercise.
        workoutRepo.entityActionFlow.filter { it.entity.id == wExercise.workoutId }.onEach {
            entityChanged = true
        }.launchIn(lifecycleScope)

        wExerciseRepo.entityActionFlow.filter { it.entity.id == wExercise.id }.onEach {
            entityChanged = true
        }.launchIn(lifecycleScope)
    }

    /**
     * Refills the comment from equipCfg.comment, so text typed since the last save is replaced
     * whenever this runs.
     */
    private fun updateViews() {
        binding.etDescription.setText(equipCfg.comment)
        if (equipCfg.photo != null) {
            binding.incPhoto.ivPhoto.setImageBitmap(
                MediaHelper.getBitmapEconomy(equipCfg.photo!!)
            )
        } else {
            binding.incPhoto.ivPhoto.setImageResource(R.drawable.photo_empty)
        }
        mainActionButtonState.value = ActionButtonState(mainActionText)
    }

    /**
     * Returns false if the record was never built, or if a flagged reload finds it gone (for
     * example, deleted elsewhere). The caller then pops the screen.
     */
    private fun checkEntity(): Boolean {
        if (!this::equipCfg.isInitialized || !this::wExercise.isInitialized) {
            return false // entity was not created
        }
        if (equipCfgChanged) {
            equipCfgChanged = false
            equipCfg = equipCfgRepo.getEquipCfg(equipCfg.id) ?: return false
        }
        if (entityChanged) {
            entityChanged = false
            wExercise = wExerciseRepo.getWExercise(wExercise.id) ?: return false
        }
        return true
    }

    private val requestCameraPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The camera wrote its image to the temp path. It is opened, decoded, cut to a 200-pixel
        // thumbnail and turned by its EXIF data; a null at any step, an open failure included,
        // ends in the toast below.
        var bitmap = runCatching {
            FileInputStream(storageManager.tmpImagePath)
        }.getOrNull()
            ?.let { MediaHelper.getBitmapEconomy(it) }
            ?.let { MediaHelper.extractThumbnail(it, 200) }
            ?.let { MediaHelper.rotateImageByExif(it, storageManager.tmpImagePath) }
        if (bitmap == null) {
            toast(R.string.equipCfg_procPhotoErr_error)
            return@registerForActivityResult
        }
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Stores the thumbnail, not the full image, as JPEG at quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        equipCfg.photo = byteArrayOutputStream.toByteArray()
        tempPhotoLoaded = true
        binding.incPhoto.ivPhoto.setImageBitmap(bitmap)
        binding.incPhoto.ivPhoto.visibility = View.VISIBLE
        forbidInnerViewingForPhoto = true
    }

    private val requestGalleryPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // A result with no URI is dropped without a message.
        val uri = result.data?.data ?: return@registerForActivityResult
        val bitmap = try {
            MediaStore.Images.Media.getBitmap(requireContext().contentResolver, uri)
        } catch (e: IOException) {
            Timber.e(e)
            toast(R.string.photo_errorGettingImgFromGallery_error)
            null
        } ?: return@registerForActivityResult
        // Copies the picked image to the temp path so that the EXIF rotation, the external viewer
        // and the rename on save all read that file; a copy failure only shows a toast.
        try {
            MyLib.saveFileFromUri(requireContext(), uri, storageManager.tmpImagePath)
        } catch (e: Exception) {
            Timber.e(e)
            toast(R.string.photo_errorCopyImgFromGallery_error)
        }
        MediaHelper.rotateImageByExif(
            MediaHelper.extractThumbnail(bitmap, 200),
            storageManager.tmpImagePath
        ).also {
            val byteArrayOutputStream = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            equipCfg.photo = byteArrayOutputStream.toByteArray()
            tempPhotoLoaded = true
            binding.incPhoto.ivPhoto.setImageBitmap(it)
            binding.incPhoto.ivPhoto.visibility = View.VISIBLE
            forbidInnerViewingForPhoto = true
        }
    }

    /**
     * Shared by the main button and the menu item: add for a new record, save for an existing one.
     */
    private val mainActionText: String
        get() = getString(
            if (args.equipCfgId <= 0) R.string.action_addToExercise
            else R.string.action_save
        )

    // region Menu
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_equipcfg, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Delete and use are shown only for a stored config, which means a positive id.
        menu.findItem(R.id.menu_delete).isVisible = equipCfg.id > 0
        menu.findItem(R.id.menu_use).isVisible = equipCfg.id > 0
        // Keeps the menu label the same as the main button.
        menu.findItem(R.id.menu_addOrSave).title = mainActionText
    }

    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.menu_addOrSave -> {
            onMainActionButtonClicked()
            true
        }
        // Clones the record, then links the exercise by equipCfg.id as read after clone returns,
        // and leaves the screen.
        R.id.menu_clone -> {
            equipCfgRepo.clone(equipCfg)
            wExerciseRepo.setEquipCfg(wExercise, equipCfg.id)
            findNavController().popBackStack()
            true
        }
        R.id.menu_delete -> {
            // The dialog lists the record's add date; delete and pop run only if the user
            // confirms.
            uiHelper.showDeleteDialog(listOf(equipCfg.addDateTime.toHumanDate(requireContext()))) {
                equipCfgRepo.delete(equipCfg)
                findNavController().popBackStack()
            }
            true
        }
        R.id.menu_deletePhoto -> {
            // Clears the photo in memory only; the change persists when the main action saves.
            equipCfg.photo = null
            equipCfg.photoFromSD = null
            updateViews()
            true
        }
        // Links the record to the exercise without saving any pending edits, and stays on the
        // screen.
        R.id.menu_use -> {
            wExerciseRepo.setEquipCfg(wExercise, equipCfg.id)
            true
        }
        else -> false
    }
    // endregion Menu

    private fun setListeners() {
        // A tap does nothing while there is no photo.
        binding.incPhoto.ivPhoto.setOnSafeClickListener {
            if (equipCfg.photo != null) {
                if (forbidInnerViewingForPhoto) {
                    val viewImageIntent = IntentUtils.getViewImageIntent(
                        requireContext(), storageManager.tmpImagePath
                    )
                    if (checkIntent(viewImageIntent)) {
                        startActivity(viewImageIntent)
                    }
                } else {
                    val action = EquipCfgInfoAeFragmentDirections
                        .actionEquipCfgInfoAeFragmentToEquipCfgPhotoFragment(equipCfg.id)
                    findNavController().navigateSafe(action)
                }
            }
        }

        // The camera is told to write to the temp path, which the launcher result then reads;
        // checkIntent keeps it from launching when no app can handle the intent.
        binding.incPhoto.btnMakePhoto.setOnSafeClickListener {
            val cameraIntent =
                IntentUtils.getCameraIntent(requireContext(), storageManager.tmpImagePath)
            if (checkIntent(cameraIntent)) {
                requestCameraPhotoLauncher.launch(cameraIntent)
            }
        }

        binding.incPhoto.btnChooseFromGallery.setOnSafeClickListener {
            val pickPhotoIntent = IntentUtils.getPickPhotoIntent()
            if (checkIntent(pickPhotoIntent)) {
                requestGalleryPhotoLauncher.launch(pickPhotoIntent)
            }
        }
    }
}
