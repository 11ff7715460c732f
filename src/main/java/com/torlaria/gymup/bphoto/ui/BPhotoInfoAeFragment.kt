/*
 * Creates or edits one body photo entry: onCreate loads it by id from the navigation arguments, or
 * starts a blank one, and onCreateView fills the views from it. Camera and gallery results arrive
 * in onActivityResult, which shrinks, rotates and JPEG-encodes the image into bPhoto.photo. The
 * main button copies the comment and chosen date into bPhoto, moves the temp image file to its own
 * name, then adds or saves the entry. The calendar holds the chosen date and time between pickers
 * and save, and tempPhotoLoaded marks that the temp image file belongs to the current photo.
 * onCreate must set bPhoto before onCreateView checks it.
 */
package com.torlaria.gymup.bphoto.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentPhotoBinding
import com.google.android.material.snackbar.Snackbar
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar
import timber.log.Timber

/**
 * Creating and editing photo
 */
class BPhotoInfoAeFragment : MyFragment() {
    /**
     * Set in onCreateView; every listener and update method reads it, so none may run before that.
     */
    lateinit var binding: FragmentPhotoBinding
    private val args: BPhotoInfoAeFragmentArgs by navArgs()
    /**
     * Left uninitialized when onCreate cannot load the entity; checkEntity detects that through
     * isInitialized.
     */
    lateinit var bPhoto: BPhoto //current photo (created or loaded)
    /**
     * True from a camera or gallery result until save; meanwhile a tap on the image opens the temp
     * path, and save renames the temp file.
     */
    private var tempPhotoLoaded = false // temp photo loaded from gallery or camera
    /**
     * Raised by the change flow collected in onCreate and consumed by checkEntity on the next
     * onCreateView.
     */
    private var bPhotoChanged = false //set when the photo is changed elsewhere, to reload it
    /**
     * Starts at the current time and is written to fixDateTime on save.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An id of -1 means create mode; a missing entity returns early, leaving bPhoto unset and
        // the change listener unregistered, so onCreateView pops back.
        if (args.bPhotoId != -1L) {
            try {
                bPhoto = BPhoto(args.bPhotoId)
            } catch (e: NoEntityException) {
                return
            }
        } else {
            bPhoto = BPhoto() //"create" mode
        }

        // Editing takes the stored fixDateTime; create mode takes optional time and pose
        // arguments, each -1 when absent, so fixTime -1 leaves the calendar at now.
        if (args.bPhotoId != -1L) {
            calendar.timeInMillis = bPhoto.fixDateTime
        } else {
            if (args.fixTime != -1L)
                calendar.timeInMillis = args.fixTime
            if (args.thBPoseId != -1L)
                bPhoto.thBPoseId = args.thBPoseId
        }

        // Only change events whose id equals this photo's _id raise the flag; collection is bound
        // to the fragment's lifecycleScope.
        BPhotoManager.listenBPhotoChange()
            .filter { it == bPhoto._id }
            .onEach { bPhotoChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, so coming back after the photo changed elsewhere reloads
        // it, or leaves if it was deleted.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentPhotoBinding.inflate(layoutInflater)

        // Hidden by default; fillBodyPoseViews shows it once a pose is set.
        binding.ibClearPose.visibility = View.GONE

        // With no stored bytes, the image view is left as inflated.
        bPhoto.photo?.let {
            binding.incPhoto.ivPhoto.setImageBitmap(
                MediaHelper.getBitmapSmart(it, it.size)
            )
        }

        updateDateTimeSection()
        fillBodyPoseViews()

        binding.incComment.etComment.setText(bPhoto.comment)
        // The same -1 test picks the button label here and the add or save path in setListeners.
        binding.btnMainAction.setText(if (args.bPhotoId == -1L) R.string.action_add else R.string.action_save)

        setListeners(args.bPhotoId == -1L)

        return binding.root
    }

    /**
     * @return `false` if [bPhoto] entity does not exists in DB
     */
    private fun checkEntity(): Boolean {
        if (!::bPhoto.isInitialized) return false
        // The flag is cleared before reloading, so a failed reload returns false and the caller
        // pops back.
        if (bPhotoChanged) {
            bPhotoChanged = false
            bPhoto = try {
                BPhoto(bPhoto._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    /**
     * Updates date and time label
     */
    private fun updateDateTimeSection() {
        val dateTime = calendar.timeInMillis
        // The framework DateUtils only decides whether the time is today; the app's own DateUtils,
        // written fully qualified to avoid the clash, formats the rest.
        binding.incDateTime.tvDate.text = if (DateUtils.isToday(dateTime)) getString(R.string.title_today)
        else com.torlaria.gymup.common.utils.DateUtils.getMyDate3(getAct(), dateTime)

        binding.incDateTime.tvTime.text = com.torlaria.gymup.common.utils.DateUtils.getMyTime(getAct(), dateTime)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // choose photo from gallery
        if (requestCode == REQUEST_GALLERYPHOTO) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val uri = intent.data
                var bitmapOriginal: Bitmap? = null
                try {
                    // On IOException a toast is shown, the bitmap stays null and the next line
                    // returns.
                    bitmapOriginal = MediaStore.Images.Media.getBitmap(getAct().contentResolver, uri)
                } catch (e: IOException) {
                    Timber.e(e)
                    getAct().toast(R.string.photo_errorGettingImgFromGallery_error)
                }
                if (bitmapOriginal == null) return

                // The thumbnail, made with size 200, comes from the decoded bitmap. The copy to
                // the temp path must come before getRotatedImg, which is given that path; a failed
                // copy only shows a toast.
                var bitmapNew = MediaHelper.getThumbnail(bitmapOriginal, 200)
                try {
                    MyLib.saveFileFromUri(getAct(), uri, StorageHelper.NEW_TMP_IMAGE_PATH)
                } catch (e: Exception) {
                    Timber.e(e)
                    getAct().toast(R.string.photo_errorCopyImgFromGallery_error)
                }
                bitmapNew = MediaHelper.getRotatedImg(
                    bitmapNew,
                    StorageHelper.NEW_TMP_IMAGE_PATH
                )

                // Quality 100 JPEG bytes become bPhoto.photo, which the main button requires to be
                // non-null.
                ByteArrayOutputStream().also {
                    bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    bPhoto.photo = it.toByteArray()
                }

                tempPhotoLoaded = true
                binding.incPhoto.ivPhoto.setImageBitmap(bitmapNew)
                binding.incPhoto.ivPhoto.visibility = View.VISIBLE

                // -1 means the date could not be read; otherwise a snackbar offers to use it.
                val dateTaken = MyLib.getDateTakenFromURI(getAct(), uri)
                if (dateTaken != -1L) {
                    askUserAboutUpdateTime(dateTaken)
                }
            }
        } else if (requestCode == REQUEST_CAMERAPHOTO) {
            // take photo from camera
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to the temp path given in getCameraIntent; if that file is
                // missing, the result is ignored without a message.
                val fis = try {
                    FileInputStream(StorageHelper.NEW_TMP_IMAGE_PATH)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    null
                } ?: return

                // Same chain as the gallery path, but decoding reads the temp file directly.
                var bitmapNew = MediaHelper.getBitmapSmart(fis)
                bitmapNew = MediaHelper.getThumbnail(bitmapNew, 200)
                bitmapNew = MediaHelper.getRotatedImg(
                    bitmapNew,
                    StorageHelper.NEW_TMP_IMAGE_PATH
                )

                ByteArrayOutputStream().also {
                    bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    bPhoto.photo = it.toByteArray()
                }
                tempPhotoLoaded = true
                binding.incPhoto.ivPhoto.setImageBitmap(bitmapNew)
                binding.incPhoto.ivPhoto.visibility = View.VISIBLE

                // update date and time
                calendar.timeInMillis = System.currentTimeMillis()
                // A camera shot gets the current time with no prompt, unlike a gallery pick.
                updateDateTimeSection()
            }
        }
    }

    /**
     * Ask user about update date and time of photo to specified [dateTaken]
     */
    private fun askUserAboutUpdateTime(dateTaken: Long) {
        // The snackbar is attached to the activity's clRoot; only pressing OK replaces the
        // calendar time, and ignoring it keeps the current date.
        val sb = Snackbar.make(
            getAct().binding.clRoot,
            R.string.bPhoto_usePhotoDate_msg,
            Snackbar.LENGTH_LONG
        )
        sb.setAction(R.string.action_ok) {
            calendar.timeInMillis = dateTaken
            updateDateTimeSection()
        }
        sb.show()
    }

    /**
     * Fills views with body pose data
     */
    fun fillBodyPoseViews() {
        // -1 means no pose: the label is cleared and the clear button hidden.
        if (bPhoto.thBPoseId == -1L) {
            binding.tvPose.text = ""
            binding.ibClearPose.visibility = View.GONE
        } else {
            binding.tvPose.text = bPhoto.getThBPose().name
            binding.ibClearPose.visibility = View.VISIBLE
        }
    }

    /**
     * Setup interface listeners
     */
    private fun setListeners(isAdding: Boolean) {
        binding.incPhoto.ivPhoto.setOnClickListener {
            var fullFilePath: String? = null
            // After a new pick the temp file is shown; otherwise the saved file is shown if it
            // exists on storage; with neither, the tap does nothing.
            if (tempPhotoLoaded) // photo touched first time after choosing photo from gallery or camera
                fullFilePath = StorageHelper.NEW_TMP_IMAGE_PATH
            else if (bPhoto.photoNameOnSD != null && bPhoto.isPhotoExistOnSD()) {
                fullFilePath = bPhoto.getFullPathOnSD()
            }
            if (fullFilePath != null) {
                val intent = IntentUtils.getViewImageIntent(app, fullFilePath)
                // The viewer is started only when checkIntent accepts the intent.
                if (getAct().checkIntent(intent)) {
                    startActivity(intent)
                }
            }
        }

        binding.incDateTime.tvDate.setOnClickListener {
            // Calendar's zero-based month goes straight into and out of the dialog; the time of
            // day is kept.
            val d = DatePickerDialog(
                getAct(),
                { _: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    updateDateTimeSection()
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            d.show()
        }

        binding.incDateTime.tvTime.setOnClickListener {
            // The final true asks for a 24-hour picker; the date and seconds are kept.
            val d = TimePickerDialog(
                getAct(),
                { _: TimePicker?, hour: Int, minute: Int ->
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    updateDateTimeSection()
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            )
            d.show()
        }

        binding.tvPose.setOnClickListener {
            val action = BPhotoInfoAeFragmentDirections
                .actionBPhotoInfoAeFragmentToThBPosesFragment(true)
            findNavController().navigateSafe(action)

            // Registered on each tap after navigating; the returned id replaces the pose and
            // refreshes the label.
            setFragmentResultListener("requestKeyThBPoseId") { _, bundle ->
                val resultThBPoseId = bundle.getLong("resultThBPoseId")
                bPhoto.thBPoseId = resultThBPoseId
                fillBodyPoseViews()
            }
        }

        binding.ibClearPose.setOnClickListener {
            bPhoto.thBPoseId = -1L
            fillBodyPoseViews()
        }

        // The camera is pointed at the same temp path that onActivityResult later reads.
        binding.incPhoto.btnMakePhoto.setOnClickListener {
            val intent = IntentUtils.getCameraIntent(app, StorageHelper.NEW_TMP_IMAGE_PATH)
            if (getAct().checkIntent(intent)) {
                // start activity itself for calling onActivityResult
                startActivityForResult(intent, REQUEST_CAMERAPHOTO)
            }
        }

        binding.incPhoto.btnChooseFromGallery.setOnClickListener {
            val intent = IntentUtils.getPickPhotoIntent()
            if (getAct().checkIntent(intent)) {
                startActivityForResult(intent, REQUEST_GALLERYPHOTO)
            }
        }

        binding.incComment.tvChooseComment.setOnClickListener {
            val action = BPhotoInfoAeFragmentDirections
                .actionBPhotoInfoAeFragmentToCommentFragment(binding.incComment.etComment.text.toString(), 9)
            findNavController().navigateSafe(action)

            // The returned text replaces the comment field, not bPhoto directly; it reaches bPhoto
            // only on save.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                val resultComment = bundle.getString("resultComment")
                binding.incComment.etComment.setText(resultComment)
            }
        }

        binding.btnMainAction.setOnClickListener {
            // Without image bytes, saving is refused with a toast.
            if (bPhoto.photo == null) {
                getAct().toastLong(R.string.error_fillFields)
                return@setOnClickListener
            }

            // The flag is cleared first. The new name is the current epoch milliseconds plus
            // ".jpg", and the temp file is renamed to that path. A failed rename only shows a
            // toast, and the save still goes on.
            if (tempPhotoLoaded) { // user choose photo to upload
                tempPhotoLoaded = false
                bPhoto.let {
                    it.photoNameOnSD = System.currentTimeMillis().toString() + ".jpg"
                    try { // rename temp file to photo name
                        val tempFile = File(StorageHelper.NEW_TMP_IMAGE_PATH)
                        if (!tempFile.renameTo(File(it.getFullPathOnSD()))) {
                            getAct().toast(R.string.error_cantRenameFile)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        getAct().toast(R.string.error_error2)
                    }
                }
            }

            // The comment and date are read from the views and calendar only now, so picker edits
            // count only if saved.
            bPhoto.comment = binding.incComment.etComment.text.toString()
            bPhoto.fixDateTime = calendar.timeInMillis

            // New entries go through BPhotoManager.addBPhoto and log an analytics event; existing
            // ones call save. Either way the fragment pops back.
            if (isAdding) {
                BPhotoManager.addBPhoto(bPhoto)
                AnalyticManager.logEvent("bPhoto_added")
            } else {
                bPhoto.save()
            }
            findNavController().popBackStack()
        }
    }

    /**
     * These request codes tell the camera and gallery results apart in onActivityResult.
     */
    companion object {
        private const val REQUEST_GALLERYPHOTO = 1
        private const val REQUEST_CAMERAPHOTO = 2
    }
}
