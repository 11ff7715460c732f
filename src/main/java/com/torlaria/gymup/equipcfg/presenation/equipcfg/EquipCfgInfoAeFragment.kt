/*
 * Lets the user add or edit an equipment configuration, made of a comment and an optional photo,
 * for one workout exercise. onCreate loads the exercise and either loads the stored config (when
 * equipCfgId is above zero) or builds a new one with id Long.MIN_VALUE. It also subscribes to
 * change streams that only raise dirty flags; onCreateView then calls checkEntity, which reloads
 * flagged entities or pops back if any are missing. The camera and gallery launchers put a
 * downscaled JPEG into equipCfg.photo and leave the source file at the shared temp path, and
 * saving renames that file before adding or saving through the repositories.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfg

import android.app.Activity.RESULT_OK
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentEquipcfgBinding
import com.torlaria.gymup.equipcfg.domain.EquipCfg
import com.torlaria.gymup.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.equipcfg.domain.getFullPathOnSD
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Serves as its own menu provider and main-action-button controller, so the save path runs the
 * same from the button and from the menu_addOrSave item.
 */
class EquipCfgInfoAeFragment :
    MyFragment(),
    UserChangeController,
    MainActionButtonController,
    MenuProvider {
    /**
     * equipCfgId at or below zero means create mode; getMainActionText and
     * onMainActionButtonClicked test the argument itself, not equipCfg.id.
     */
    private val args by navArgs<EquipCfgInfoAeFragmentArgs>()
    private val analyticRepo: AnalyticRepo by inject()
    private val equipCfgRepo: EquipCfgRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val userRepo: UserRepo by inject()

    override val userIntegrationLevel: UserIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    /**
     * Starts as null and receives its label each time updateViews runs.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    private lateinit var binding: FragmentEquipcfgBinding

    /**
     * Both lateinit fields stay uninitialized when a lookup in onCreate fails, so checkEntity
     * tests isInitialized before anything reads them.
     */
    lateinit var wExercise: WExercise
    lateinit var equipCfg: EquipCfg
    /**
     * Set by the change flows started in onCreate and cleared in checkEntity, which reloads the
     * entity only when its flag is set.
     */
    private var equipCfgChanged: Boolean = false
    private var workoutChanged: Boolean = false
    /**
     * Once a new photo is picked, tapping the image opens the temp file in an external viewer
     * instead of the photo screen, which looks up the stored config by id.
     */
    private var forbidInnerViewingForPhoto: Boolean = false

    /** temp photo has been loaded, but not saved */
    private var tempPhotoLoaded = false


    /**
     * The camera writes to the temp path passed in its intent. The file is decoded economically,
     * cut to a 200 px thumbnail and rotated by the EXIF of the same file, and a null from any step
     * ends in the error toast.
     */
    private val requestCameraPhotoLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult

        val fos = runCatching { FileInputStream(StorageHelper.TMP_IMAGE_PATH) }.getOrNull()
        val bitmapEconomy = fos?.let { MediaHelper.getBitmapEconomy(it) }
        val bitmapTumbnail = bitmapEconomy?.let { MediaHelper.extractThumbnail(it, 200) }
        val bitmapRotated = bitmapTumbnail?.let {
            MediaHelper.rotateImageByExif(it, StorageHelper.TMP_IMAGE_PATH)
        }
        if (bitmapRotated == null) {
            toast(R.string.equipCfg_procPhotoErr_error)
            return@registerForActivityResult
        }
        // Only the thumbnail is stored in equipCfg.photo, as a quality-100 JPEG; the full file
        // stays at the temp path until a save renames it.
        val byteArrOS = ByteArrayOutputStream()
        bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 100, byteArrOS)
        equipCfg.photo = byteArrOS.toByteArray()
        // All changes so far are in memory only; nothing is persisted before
        // onMainActionButtonClicked.
        tempPhotoLoaded = true
        binding.incPhoto.ivPhoto.setImageBitmap(bitmapRotated)
        binding.incPhoto.ivPhoto.visibility = View.VISIBLE
        forbidInnerViewingForPhoto = true

    }

    /**
     * The gallery image is decoded from the content URI; an IOException gives a toast and stops
     * here.
     */
    private val requestGalleryPhotoLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val uri = result.data?.data ?: return@registerForActivityResult

        val bitmap = try {
            MediaStore.Images.Media.getBitmap(act.contentResolver, uri)
        } catch (e: IOException) {
            Timber.e(e)
            toast(R.string.photo_errorGettingImgFromGallery_error)
            null
        } ?: return@registerForActivityResult

        // The copy to the temp path gives the EXIF read and the later rename a file; a failed copy
        // only toasts, and processing goes on with the decoded bitmap.
        try {
            MyLib.saveFileFromUri(requireContext(), uri, StorageHelper.TMP_IMAGE_PATH)
        } catch (e: Exception) {
            Timber.e(e)
            toast(R.string.photo_errorCopyImgFromGallery_error)
        }

        val bitmapTumbnail = MediaHelper.extractThumbnail(bitmap, 200)
        val bitmapRotated = MediaHelper.rotateImageByExif(bitmapTumbnail, StorageHelper.TMP_IMAGE_PATH)
        val byteArrOS = ByteArrayOutputStream()
        bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 100, byteArrOS)
        equipCfg.photo = byteArrOS.toByteArray()
        tempPhotoLoaded = true
        binding.incPhoto.ivPhoto.setImageBitmap(bitmapRotated)
        binding.incPhoto.ivPhoto.visibility = View.VISIBLE
        forbidInnerViewingForPhoto = true
    }


    /* LIFECYCLE */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here also leaves equipCfg uninitialized, so checkEntity reports false and
        // onCreateView pops the screen.
        wExercise = workoutRepo.getWExercise(args.wExerciseId) ?: return
        equipCfg = if (args.equipCfgId > 0) {
            equipCfgRepo.getEquipCfg(args.equipCfgId) ?: return
        } else {
            EquipCfg(
                Long.MIN_VALUE,
                getCurrUserId(userRepo),
                wExercise.thExerciseId!!,
                null,
                null,
                null,
                System.currentTimeMillis()
            )
        }
        // Reloading is put off until checkEntity runs on the next view creation, which picks up
        // changes made on another screen. The filter compares against equipCfg.id as it is when
        // each event arrives.
        equipCfgRepo.listenEquipCfgChange()
            .filter { it == equipCfg.id }
            .onEach { equipCfgChanged = true }
            .launchIn(lifecycleScope)

        workoutRepo.listenWorkoutChange()
            .filter { it == wExercise.workoutId }
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The view is recreated when the user returns through the back stack, so the entity check
        // runs each time.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null // stop fragment creation
        }
        binding = FragmentEquipcfgBinding.inflate(layoutInflater)

        updateViews()
        setListeners()
        // Menu items exist only while the view is RESUMED, and are tied to the view lifecycle
        // rather than the fragment's.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Throws if the repository finds no exercise for the id.
        val thEx = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        setToolbarSubTitle(thEx.getBestName())
        // Link tapping is enabled only when the comment is non-empty at view creation.
        if (!equipCfg.comment.isNullOrEmpty())
            binding.etDescription.allowLinkOpeningOnTap()
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // The trim drops spaces and ASCII control characters, so a description of "  \n" with no
        // photo toasts and saves nothing.
        if (binding.etDescription.text.toString().trim { it <= ' ' }.isEmpty() && equipCfg.photo == null) {
            toastLong(R.string.error_noFieldAreFilled)
            return
        }
        equipCfg.comment = binding.etDescription.text.toString()
        if (tempPhotoLoaded) {
            // try rename tmpFile to a name appropriate to cfg
            tempPhotoLoaded = false
            // The new file name is built from the current epoch milliseconds.
            equipCfg.photoNameOnSD = "${System.currentTimeMillis()}.jpg"
            try {
                val from = File(StorageHelper.TMP_IMAGE_PATH)
                val to = File(equipCfg.getFullPathOnSD())
                // A failed rename only toasts; the save below still goes ahead with the new
                // photoNameOnSD.
                if (!from.renameTo(to)) {
                    toast(R.string.error_cantRenameFile)
                }
            } catch (e: Exception) {
                Timber.e(e)
                toast(R.string.error_error2)
            }
        }
        // Reset on every save, edits included, so the delete dialog shows the time of the last
        // save.
        equipCfg.addDateTime = System.currentTimeMillis()
        if (args.equipCfgId <= 0) {
            equipCfgRepo.add(equipCfg)
            // Links the exercise to equipCfg.id as it is after add.
            workoutRepo.setEquipCfg(wExercise, equipCfg.id)
            analyticRepo.logEvent("equipment_added")
        } else {
            equipCfgRepo.saveEquipCfg(equipCfg)
        }
        findNavController().popBackStack()
    }

    /* FUNCTIONAL */
    private fun updateViews() {
        binding.etDescription.setText(equipCfg.comment)
        if (equipCfg.photo != null) {
            // The stored bytes are decoded again on every refresh.
            binding.incPhoto.ivPhoto.setImageBitmap(MediaHelper.getBitmapEconomy(equipCfg.photo!!))
        } else {
            binding.incPhoto.ivPhoto.setImageResource(R.drawable.photo_empty)
        }

        mainActionButtonState.value = ActionButtonState(text = getMainActionText())
    }

    /**
     * @return TRUE if entities exist and are valid, false otherwise.
     * Updates changed entities from db.
     */
    private fun checkEntity(): Boolean {
        if (!::equipCfg.isInitialized || !::wExercise.isInitialized) return false

        if (equipCfgChanged) {
            equipCfgChanged = false
            // A config deleted elsewhere returns false, and the caller pops the screen.
            val temp = equipCfgRepo.getEquipCfg(equipCfg.id) ?: return false
            equipCfg = temp
        }
        if (workoutChanged) {
            workoutChanged = false
            val temp = workoutRepo.getWExercise(wExercise.id) ?: return false
            wExercise = temp
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_equipcfg, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Delete and use stay hidden for a config that has not been stored, whose id is still
        // Long.MIN_VALUE.
        menu.findItem(R.id.menu_delete).isVisible = equipCfg.id > 0
        menu.findItem(R.id.menu_use).isVisible = equipCfg.id > 0
        // The title matches the main button's label.
        menu.findItem(R.id.menu_addOrSave).title = getMainActionText()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            // Links the exercise to this config and stays on the screen.
            R.id.menu_use -> workoutRepo.setEquipCfg(wExercise, equipCfg.id)
            R.id.menu_clone -> {
                // After cloning, the exercise is linked to equipCfg.id as held here and the screen
                // closes.
                equipCfgRepo.clone(equipCfg)
                workoutRepo.setEquipCfg(wExercise, equipCfg.id)
                findNavController().popBackStack()
            }
            R.id.menu_deletePhoto -> {
                // Clears both photo fields in memory only; the removal is stored only on the next
                // save.
                equipCfg.photo = null
                equipCfg.photoFromSD = null
                updateViews()
            }
            R.id.menu_delete -> {
                // The config is identified in the dialog by its addDateTime as a readable date;
                // deletion and closing run only on confirm.
                val listOfDescriptions = listOf(equipCfg.addDateTime.toHumanDate(requireContext()))
                act.showDeleteDialog(listOfDescriptions) {
                    equipCfgRepo.delete(equipCfg)
                    findNavController().popBackStack()
                }
            }
            else -> return false
        }
        return true
    }

    private fun getMainActionText() = getString(
        if (args.equipCfgId <= 0) R.string.action_addToExercise
        else R.string.action_save
    )

    private fun setListeners() {
        binding.incPhoto.ivPhoto.setOnSafeClickListener {
            // Taps do nothing while there is no photo bytes.
            if (equipCfg.photo == null) return@setOnSafeClickListener
            if (forbidInnerViewingForPhoto) { // if a new, just added photo, that has not been saved yet
                val intent = IntentUtils.getViewImageIntent(requireContext(), StorageHelper.TMP_IMAGE_PATH)
                if (act.checkIntent(intent)) startActivity(intent)
            } else
                findNavController().navigateSafe(
                    EquipCfgInfoAeFragmentDirections.actionEquipCfgInfoAeFragmentToEquipCfgPhotoFragment(
                        equipCfgId = equipCfg.id
                    )
                )
        }
        binding.incPhoto.btnMakePhoto.setOnSafeClickListener {
            val intent = IntentUtils.getCameraIntent(requireContext(), StorageHelper.TMP_IMAGE_PATH)
            // checkIntent keeps the launcher from starting when no app can handle the intent; the
            // same guard is used for the viewer and the gallery.
            if (act.checkIntent(intent)) requestCameraPhotoLauncher.launch(intent)
        }
        binding.incPhoto.btnChooseFromGallery.setOnSafeClickListener {
            val intent = IntentUtils.getPickPhotoIntent()
            if (act.checkIntent(intent)) requestGalleryPhotoLauncher.launch(intent)
        }
    }
}
