/*
 * Lets the user add or edit the comment and photo of an equipment config that belongs to one
 * workout exercise, using the ids passed in as navigation arguments. onCreate loads both entities
 * and subscribes to change flows that only raise dirty flags. checkEntity then reloads the
 * entities when the view is next created, or sends the user back if they are gone. A camera or
 * gallery result is turned into JPEG bytes on the config and leaves the full image at the shared
 * temp path. The main action later renames that temp file into the config's own file and either
 * adds or saves the config.
 */
package com.torlaria.gymup.training.ui.equipcfg

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentEquipcfgBinding
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.model.equipcfg.EquipCfg
import com.torlaria.gymup.training.model.equipcfg.EquipCfgManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * Экран редактирования/добавления комментария и фото к конфигурации оборудования.
 */
class EquipCfgInfoAeFragment : MyFragment() {
    /**
     * Assigned only in onCreateView, so listeners and onActivityResult rely on the view having
     * been created first.
     */
    private lateinit var binding: FragmentEquipcfgBinding
    private val args by navArgs<EquipCfgInfoAeFragmentArgs>()

    /**
     * Stays uninitialized when onCreate hits NoEntityException; checkEntity tests for that before
     * any use.
     */
    lateinit var equipCfg: EquipCfg
    lateinit var wExercise: WExercise
    /**
     * Set by the change flows and cleared in checkEntity, so a reload happens at most once per
     * change.
     */
    private var equipCfgChanged = false
    private var workoutChanged = false

    /**
     * Becomes true once a new photo is picked. A tap then opens the temp file in an outside
     * viewer, because the in-app photo screen is opened by config id, not by the temp file.
     */
    private var forbidInnerViewingForPhoto = false
    /**
     * True while the photo is only at NEW_TMP_IMAGE_PATH. The main action clears it and moves the
     * file to the config's own path.
     */
    private var tempPhotoLoaded = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // An id of -1 means add mode. It also selects the button label and whether the main
            // action adds or saves.
            equipCfg = if (args.equipCfgId != -1L) EquipCfg(args.equipCfgId) else EquipCfg()
            wExercise = WExercise(args.wExerciseId)
        } catch (e: NoEntityException) {
            // Returning here leaves the lateinit fields unset, so onCreateView pops the back stack
            // instead of building the view.
            return
        }
        // Collected in lifecycleScope. The handler only sets a flag; the reload waits for
        // checkEntity, e.g. when the view is recreated on return from the photo screen.
        EquipCfgManager.listenEquipCfgChange()
            .filter { equipCfgId -> equipCfgId == equipCfg._id }
            .onEach { equipCfgChanged = true }
            .launchIn(lifecycleScope)

        // A workout change counts only when its id matches the owner of this exercise.
        WorkoutManager.listenWorkoutChange()
            .filter { workoutId -> workoutId == wExercise.ownerId }
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, so stale entities are reloaded before their fields fill the
        // form.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentEquipcfgBinding.inflate(layoutInflater)
        binding.etDescription.setText(equipCfg.comment)
        // The stored bytes are decoded with their full length as the size argument.
        if (equipCfg.photo != null) {
            binding.incPhoto.ivPhoto.setImageBitmap(
                MediaHelper.getBitmapSmart(equipCfg.photo!!, equipCfg.photo!!.size)
            )
        }
        binding.btnMainAction.setText(if (args.equipCfgId == -1L) R.string.action_add else R.string.action_save)
        setListeners()
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Проверяет, инициализирована ли сущность. Если изменилась, то перезагружает её.
     * @return true если сущность в порядке (можно использовать).
     */
    private fun checkEntity(): Boolean {
        if (!::equipCfg.isInitialized || !::wExercise.isInitialized) {
            return false
        }
        // The flag is cleared before reloading; if the entity is gone, false is returned and the
        // caller pops back.
        if (equipCfgChanged) {
            equipCfgChanged = false
            try {
                equipCfg = EquipCfg(equipCfg._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        if (workoutChanged) {
            workoutChanged = false
            try {
                wExercise = WExercise(wExercise.id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    //*** OPTION MENU *********************************************************************************

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_equipcfg, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val i = menu.findItem(R.id.menu_delete)
        // Delete and use are shown only for a config with a positive id. A new, unsaved config
        // cannot be deleted or used.
        i.isVisible = (equipCfg._id > 0)
        menu.findItem(R.id.menu_use).isVisible = (equipCfg._id > 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_clone -> {
                // Afterwards the exercise is pointed at equipCfg._id and the screen closes.
                EquipCfgManager.clone(equipCfg)
                wExercise.setEquipCfg(equipCfg._id)
                findNavController().popBackStack()
                return true
            }
            R.id.menu_delete -> {
                // Deletion and navigation happen only inside the confirmation callback, so
                // cancelling the dialog leaves everything as it was.
                getAct().showDeleteDialog {
                    EquipCfgManager.delete(equipCfg)
                    findNavController().popBackStack()
                }
                return true
            }
            R.id.menu_use -> {
                // Attaches this config to the exercise but keeps the screen open.
                wExercise.setEquipCfg(equipCfg._id)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //*************************************************************************************************

    private fun setListeners() {
        binding.incPhoto.ivPhoto.setOnClickListener {
            // Taps are ignored when there is no photo, neither stored nor freshly picked.
            if (equipCfg.photo == null) return@setOnClickListener

            if (forbidInnerViewingForPhoto) {
                val intent = IntentUtils.getViewImageIntent(app, StorageHelper.NEW_TMP_IMAGE_PATH)
                if (getAct().checkIntent(intent)) startActivity(intent)
            } else {
                val directions = EquipCfgInfoAeFragmentDirections
                    .actionEquipCfgInfoAeFragmentToEquipCfgPhotoFragment(equipCfg._id)
                findNavController().navigateSafe(directions)
            }
        }
        binding.incPhoto.btnMakePhoto.setOnClickListener {
            // The camera app writes its full image to the temp path; REQUEST_CAMERAPHOTO reads it
            // back from there.
            val intent = IntentUtils.getCameraIntent(app, StorageHelper.NEW_TMP_IMAGE_PATH)
            if (getAct().checkIntent(intent)) startActivityForResult(intent, REQUEST_CAMERAPHOTO)
        }
        binding.incPhoto.btnChooseFromGallery.setOnClickListener {
            val intent = IntentUtils.getPickPhotoIntent()
            if (getAct().checkIntent(intent)) startActivityForResult(intent, REQUEST_GALLERYPHOTO)
        }
        binding.btnMainAction.setOnClickListener {
            // Rejects the action only when the trimmed text is blank and there is no photo. For
            // example, "  " without a photo shows the error, while "  " with a photo goes on and
            // stores the untrimmed text.
            if (binding.etDescription.text.toString().trim { it <= ' ' } == "" &&
                    equipCfg.photo == null) {
                toastLong(R.string.error_noFieldAreFilled)
                return@setOnClickListener
            }
            equipCfg.comment = binding.etDescription.text.toString()
            if (tempPhotoLoaded) {
                tempPhotoLoaded = false
                // The file name is the current time in milliseconds plus ".jpg". getFullPathOnSD
                // below builds the target path from it.
                equipCfg.photoNameOnSD = "${System.currentTimeMillis()}.jpg"
                try {
                    val f = File(StorageHelper.NEW_TMP_IMAGE_PATH)
                    // A failed rename only shows a toast; the config is still saved with the new
                    // name.
                    if (!f.renameTo(File(equipCfg.getFullPathOnSD()))) {
                        toast(R.string.error_cantRenameFile)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    toast(R.string.error_error2)
                }
            }
            // The timestamp is refreshed on every save, not only when the config is added.
            equipCfg.addDateTime = System.currentTimeMillis()
            equipCfg.th_exercise_id = wExercise.thExercise.id
            // In add mode the config is stored first so that its id can be assigned to the
            // exercise.
            if (args.equipCfgId == -1L) {
                EquipCfgManager.add(equipCfg)
                wExercise.setEquipCfg(equipCfg._id)
                AnalyticManager.logEvent("equipment_added")
            } else {
                equipCfg.save()
            }
            findNavController().popBackStack()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled pick or capture changes nothing, so any earlier photo and flags stay as they
        // were.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_GALLERYPHOTO -> {
                if (intent == null) return
                val dataUri = intent.data
                var bestResImg: Bitmap? = null
                try {
                    // A failed read shows a toast and leaves bestResImg null, which ends handling
                    // on the next line.
                    bestResImg = MediaStore.Images.Media.getBitmap(getAct().contentResolver, dataUri);
                } catch (e: IOException) {
                    Timber.e(e)
                    toast(R.string.photo_errorGettingImgFromGallery_error)
                }
                if (bestResImg == null) return

                // Only this scaled-down bitmap becomes the stored bytes; the full-size image lives
                // in the temp file.
                val thumbnail = MediaHelper.getThumbnail(bestResImg, 200)
                try {
                    // Copies the picked image to the temp path, which the main action later
                    // renames. A failed copy only shows a toast.
                    MyLib.saveFileFromUri(getAct(), dataUri, StorageHelper.NEW_TMP_IMAGE_PATH)
                } catch (e: Exception) {
                    Timber.e(e)
                    toast(R.string.photo_errorCopyImgFromGallery_error)
                }
                // The rotation is worked out from the temp file at that path, so the copy above
                // comes before this call.
                val rotatedImg = MediaHelper.getRotatedImg(thumbnail, StorageHelper.NEW_TMP_IMAGE_PATH)
                val baos = ByteArrayOutputStream()
                // Encoded at JPEG quality 100 into memory; these bytes replace equipCfg.photo but
                // are persisted only by the main action.
                rotatedImg.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                equipCfg.photo = baos.toByteArray()
                tempPhotoLoaded = true
                binding.incPhoto.ivPhoto.setImageBitmap(rotatedImg)
                binding.incPhoto.ivPhoto.visibility = View.VISIBLE
                // Later taps on the photo open the temp file externally instead of the in-app
                // photo screen.
                forbidInnerViewingForPhoto = true
            }
            REQUEST_CAMERAPHOTO -> {
                var isSource: FileInputStream? = null
                try {
                    // Opens the file the camera app was told to write to when the make-photo
                    // button started it.
                    isSource = FileInputStream(StorageHelper.NEW_TMP_IMAGE_PATH)
                } catch (e: FileNotFoundException) {
                    Timber.e(e)
                    toast(R.string.equipCfg_procPhotoErr_error)
                }
                // A missing file already produced a toast, so the result is dropped without
                // changing the photo.
                if (isSource == null) return

                val bestImg = MediaHelper.getBitmapSmart(isSource)
                val thumbnail = MediaHelper.getThumbnail(bestImg, 200)
                val rotatedImg = MediaHelper.getRotatedImg(thumbnail, StorageHelper.NEW_TMP_IMAGE_PATH)

                val baos = ByteArrayOutputStream()
                rotatedImg.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                equipCfg.photo = baos.toByteArray()
                tempPhotoLoaded = true
                binding.incPhoto.ivPhoto.setImageBitmap(rotatedImg)
                binding.incPhoto.ivPhoto.visibility = View.VISIBLE
                forbidInnerViewingForPhoto = true
            }
        }
    }

    companion object {
        /**
         * Request codes passed to startActivityForResult; onActivityResult branches on them to
         * pick gallery or camera handling.
         */
        private const val REQUEST_GALLERYPHOTO = 1
        private const val REQUEST_CAMERAPHOTO = 2
    }
}
