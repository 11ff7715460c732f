/*
 * Adds a new body photo record or edits an existing one, picked by whether the navigation argument
 * bPhotoId is positive. onCreate loads or builds the BPhoto and sets the working calendar.
 * onCreateView fills the views from them. Camera and gallery results write a full image to
 * StorageHelper.TMP_IMAGE_PATH and a compressed thumbnail into bPhoto.photo, then set
 * tempPhotoLoaded. The save action moves that temp file to its final name, copies the comment and
 * calendar time into bPhoto, stores the record and pops back. The shared state is bPhoto, calendar
 * and the two flags, all changed only on the main thread through listeners.
 */
package com.torlaria.gymup.bphoto.presentation.bphoto_ae

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate3OrToday
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.bphoto.domain.getFullPathOnSD
import com.torlaria.gymup.bphoto.domain.isPhotoExistOnSD
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.preventInsetsAutoAdding
import com.torlaria.gymup.databinding.FragmentPhotoBinding
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Calendar
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject
import timber.log.Timber

class BPhotoInfoAeFragment : MyFragment(), UserChangeController, MainActionButtonController, MenuProvider {
    private lateinit var binding: FragmentPhotoBinding
    /**
     * Starts as null and gets its text in onCreateView, after the entity check passes.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    private val args: BPhotoInfoAeFragmentArgs by navArgs()

    /**
     * Holds the date and time being edited; the pickers, camera result and snackbar change only
     * this, and it is copied into bPhoto.fixDateTime only when saving.
     */
    private val calendar = Calendar.getInstance()
    private val analyticRepo: AnalyticRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val thBPoseRepo: ThBPoseRepo by inject()
    private val userRepo: UserRepo by inject()
    /**
     * Stays uninitialized when onCreate returns early because the stored record was not found;
     * checkEntity detects this case.
     */
    private lateinit var bPhoto: BPhoto
    /**
     * Set by the repo change listener when a change for this record's id is reported, so the next
     * checkEntity reloads the record from the repo.
     */
    private var bPhotoChanged: Boolean = false
    /**
     * True once a camera or gallery image sits at TMP_IMAGE_PATH unsaved; it decides whether
     * saving renames that file and which file the image viewer opens.
     */
    private var tempPhotoLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new record gets id Long.MIN_VALUE, the current user and the current time; the early
        // return also skips the change subscription below.
        bPhoto = if (args.bPhotoId > 0) {
            bPhotoRepo.getBPhoto(args.bPhotoId) ?: return
        } else {
            BPhoto(Long.MIN_VALUE, getCurrUserId(userRepo), System.currentTimeMillis(), null, null, null, null)
        }

        // When editing, the stored time wins; for a new record, fixTime and thBPoseId are applied
        // only when positive, otherwise the calendar stays at now and the pose stays null.
        if (args.bPhotoId > 0) {
            calendar.timeInMillis = bPhoto.fixDateTime
        } else {
            if (args.fixTime > 0) {
                calendar.timeInMillis = args.fixTime
            }
            if (args.thBPoseId > 0) {
                bPhoto.thBPoseId = args.thBPoseId
            }
        }

        // The filter reads bPhoto.id at each emission, so it keeps matching after checkEntity
        // replaces the object; the collection ends with the fragment's lifecycle scope.
        bPhotoRepo.listenBPhotoChange()
            .filter { idSet: Long -> idSet == bPhoto.id }
            .onEach { bPhotoChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A record that is missing, or deleted after a change, closes this screen instead of
        // showing empty views; when the record changed, the in-memory object is replaced by the
        // stored one here.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentPhotoBinding.inflate(layoutInflater)

        // Decodes the stored thumbnail bytes; with no photo the image view keeps its layout
        // default.
        bPhoto.photo?.let {
            binding.incPhoto.ivPhoto.setImageBitmap(MediaHelper.getBitmapEconomy(it))
        }
        updateDateTimeSection()
        fillBodyPoseViews()
        binding.cvComment.setText(bPhoto.comment)
        mainActionButtonState.value = ActionButtonState(text = getMainActionText())
        setListeners()
        // Bound to the view lifecycle, so the menu shows only while the view is resumed and is
        // removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_bphoto, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Uses the same add-or-save text as the main action button.
        menu.findItem(R.id.menu_addOrSave).title = getMainActionText()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_addOrSave -> {
                onMainActionButtonClicked()
                true
            }
            else -> false
        }
    }

    /**
     * Saving without a photo shows a snackbar and changes nothing. With a new image, the file is
     * named after the current epoch milliseconds plus ".jpg". A failed rename only shows a toast,
     * and the record is still stored with the new name.
     */
    override fun onMainActionButtonClicked() {
        if (bPhoto.photo == null) {
            act.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }
        if (tempPhotoLoaded) {
            tempPhotoLoaded = false
            bPhoto.photoNameOnSD = System.currentTimeMillis().toString() + ".jpg"
            try {
                val res = File(
                    StorageHelper.TMP_IMAGE_PATH
                ).renameTo(File(bPhoto.getFullPathOnSD()))
                if (!res) {
                    toast(R.string.error_cantRenameFile)
                }
            } catch (e: Exception) {
                Timber.e(e)
                toast(R.string.error_error2)
            }
        }
        // The comment and time are read only here, so edits before this point live only in the
        // views and the calendar.
        bPhoto.comment = binding.cvComment.getText()
        bPhoto.fixDateTime = calendar.timeInMillis
        // Uses the same bPhotoId test as onCreate: a non-positive id adds a record and logs the
        // analytics event; otherwise the existing record is saved.
        if (args.bPhotoId <= 0) {
            bPhotoRepo.addBPhoto(bPhoto)
            analyticRepo.logEvent("bPhoto_added")
        } else {
            bPhotoRepo.saveBPhoto(bPhoto)
        }
        findNavController().popBackStack()
    }

    private fun getMainActionText(): String {
        return if (args.bPhotoId <= 0) getString(R.string.action_addToNotebook)
        else getString(R.string.action_save)
    }

    /**
     * Registered as a property initializer so the launcher exists before the fragment is started.
     * The camera wrote its full image to TMP_IMAGE_PATH. The file is read, shrunk with size 200,
     * rotated by the EXIF data of that same file and stored as JPEG bytes at quality 100. A null
     * at any step ends the handler, keeping the previous photo.
     */
    private val requestCameraPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // A missing or unreadable temp file ends the handler silently.
        val stream = runCatching { FileInputStream(StorageHelper.TMP_IMAGE_PATH) }.getOrNull()
            ?: return@registerForActivityResult
        var bitmap: Bitmap? = MediaHelper.getBitmapEconomy(stream)
        if (bitmap == null) return@registerForActivityResult

        bitmap = MediaHelper.extractThumbnail(bitmap, 200)
        if (bitmap == null) return@registerForActivityResult

        bitmap = MediaHelper.rotateImageByExif(
            bitmap,
            StorageHelper.TMP_IMAGE_PATH
        )
        if (bitmap == null) return@registerForActivityResult

        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        bPhoto.photo = outputStream.toByteArray()

        tempPhotoLoaded = true
        binding.incPhoto.ivPhoto.setImageBitmap(bitmap)
        binding.incPhoto.ivPhoto.visibility = View.VISIBLE

        // A fresh camera shot resets the time to now, replacing any date picked before.
        calendar.timeInMillis = System.currentTimeMillis()
        updateDateTimeSection()
    }

    /**
     * The gallery image is decoded through MediaStore and also copied to TMP_IMAGE_PATH. Rotation
     * and the later rename then use the same file as a camera shot.
     */
    private val requestGalleryPhotoLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // The labeled returns inside run leave the whole result lambda, not just this block.
            run {
                result.data ?: return@registerForActivityResult
                val uri = result.data!!.data ?: return@registerForActivityResult
                var dateTaken: Long?

                val bitmapFeature: Bitmap? = try {
                    MediaStore.Images.Media.getBitmap(act.contentResolver, uri)
                } catch (e: IOException) {
                    Timber.e(e)
                    toast(R.string.photo_errorGettingImgFromGallery_error)
                    null
                }
                if (bitmapFeature == null) return@registerForActivityResult

                // A failed copy is logged and toasted but processing continues, so rotation reads
                // whatever file is at the temp path.
                try {
                    MyLib.saveFileFromUri(requireContext(), uri, StorageHelper.TMP_IMAGE_PATH)
                } catch (e: Exception) {
                    Timber.e(e)
                    toast(R.string.photo_errorCopyImgFromGallery_error)
                }
                val srcBitmap = MediaHelper.extractThumbnail(bitmapFeature, 200)
                val resultBitmap = MediaHelper.rotateImageByExif(srcBitmap, StorageHelper.TMP_IMAGE_PATH)

                val outputStream = ByteArrayOutputStream()
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                bPhoto.photo = outputStream.toByteArray()

                tempPhotoLoaded = true
                binding.incPhoto.ivPhoto.setImageBitmap(resultBitmap)
                binding.incPhoto.ivPhoto.visibility = View.VISIBLE

                // Unlike the camera path, the photo's own date is only offered to the user; the
                // calendar changes only if they accept.
                dateTaken = MyLib.getDateTakenFromURI(requireContext(), uri)
                dateTaken?.let { askUserAboutUpdateTime(it) }
            }
        }

    /**
     * Check if the body photo has been loaded. If it was changed, reloads it.
     *
     * @return true if the body photo is valid, false otherwise
     */
    private fun checkEntity(): Boolean {
        // False when onCreate returned before assigning bPhoto.
        if (!::bPhoto.isInitialized) return false
        if (bPhotoChanged) {
            bPhotoChanged = false
            // Reloads by the current id; a null result means the record is gone, and the caller
            // then closes the screen.
            bPhoto = bPhotoRepo.getBPhoto(bPhoto.id) ?: return false

        }
        return true
    }

    private fun updateDateTimeSection() {
        // Both labels are derived from the calendar alone, so callers update the calendar first
        // and then call this.
        val timeMillis = calendar.timeInMillis
        binding.incDateTime.tvDate.text = timeMillis.toHumanDate3OrToday(requireContext())
        binding.incDateTime.tvTime.text = timeMillis.toHumanTime(requireContext())
    }

    private fun askUserAboutUpdateTime(dateTaken: Long) {
        // Anchored to the activity's root layout with LENGTH_LONG; the calendar changes only if OK
        // is tapped before it disappears.
        val snackBar = Snackbar.make(act.binding.clRoot, R.string.bPhoto_usePhotoDate_msg, Snackbar.LENGTH_LONG)
        snackBar.setAction(R.string.action_ok) {
            calendar.timeInMillis = dateTaken
            updateDateTimeSection()
        }
        snackBar.view.preventInsetsAutoAdding()
        snackBar.show()
    }

    /**
     * With no pose, the image, the name and the clear button are hidden or emptied. Otherwise the
     * pose image is loaded from assets, e.g. pose id 12 opens "th_poses/12.jpg". A failed open is
     * ignored and the image view keeps its previous content. The name comes from the repo and is
     * null when no pose matches.
     */
    fun fillBodyPoseViews() {
        if (bPhoto.thBPoseId == null) {
            binding.ivImage.visibility = View.GONE
            binding.tvPose.text = ""
            binding.ibClearPose.visibility = View.GONE
        } else {
            binding.ivImage.visibility = View.VISIBLE
            val posePath = "th_poses/" + bPhoto.thBPoseId + ".jpg"
            try {
                val stream = requireContext().assets.open(posePath)
                val drawable = Drawable.createFromStream(stream, null)
                binding.ivImage.setImageDrawable(drawable) // load th-body-pose image
            } catch (t: Throwable) {
            }
            binding.tvPose.text = thBPoseRepo.getThBPose(bPhoto.thBPoseId)?.name
            binding.ibClearPose.visibility = View.VISIBLE
        }
    }

    private fun setListeners() {
        binding.incPhoto.ivPhoto.setOnSafeClickListener {
            // The temp file wins because it holds the newer, unsaved image; otherwise the stored
            // file is used if it exists, and with neither, the tap does nothing.
            var uriStr: String? = null
            if (tempPhotoLoaded) {
                uriStr = StorageHelper.TMP_IMAGE_PATH
            } else {
                if (bPhoto.isPhotoExistOnSD()) {
                    uriStr = bPhoto.getFullPathOnSD()
                }
            }
            uriStr?.let {
                val intent: Intent = IntentUtils.getViewImageIntent(requireContext(), it)
                if (act.checkIntent(intent)) {
                    startActivity(intent)
                }
            }
        }
        binding.incDateTime.tvDate.setOnSafeClickListener {
            // Changes only the date fields, so the chosen hour and minute are kept; the month is
            // 0-based, as Calendar uses.
            val dateSetListener = DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateDateTimeSection()
            }
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.incDateTime.tvTime.setOnSafeClickListener {
            // Sets hour and minute only, so seconds and milliseconds stay as before; the dialog
            // runs in 24-hour mode.
            val timeSetListener = TimePickerDialog.OnTimeSetListener { _: TimePicker?, hourOfDay: Int, minuteOfHour: Int ->
                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                calendar[Calendar.MINUTE] = minuteOfHour
                updateDateTimeSection()
            }
            TimePickerDialog(
                requireContext(),
                timeSetListener,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                true
            ).show()
        }
        // The result listener is registered on each click, after navigation starts. It gets the
        // picked pose id under "resultThBPoseId" and redraws the pose views.
        binding.llThBPoseSection.setOnSafeClickListener {
            val action = BPhotoInfoAeFragmentDirections.actionBPhotoInfoAeFragmentToThBPosesFragment(true)
            findNavController().navigateSafe(action)
            setFragmentResultListener("requestKeyThBPoseId") { _, bundle ->
                val id = bundle.getLong("resultThBPoseId")
                bPhoto.thBPoseId = id
                fillBodyPoseViews()
            }
        }
        binding.ibClearPose.setOnSafeClickListener {
            // Clearing sets the pose to null, which fillBodyPoseViews turns into hidden pose
            // views; it is stored only on save.
            bPhoto.thBPoseId = null
            fillBodyPoseViews()
        }
        binding.incPhoto.btnMakePhoto.setOnSafeClickListener {
            // The camera is told to write to TMP_IMAGE_PATH, the file the camera result handler
            // then reads.
            val intent: Intent = IntentUtils.getCameraIntent(requireContext(), StorageHelper.TMP_IMAGE_PATH)
            if (act.checkIntent(intent)) {
                requestCameraPhotoLauncher.launch(intent)
            }
        }
        binding.incPhoto.btnChooseFromGallery.setOnSafeClickListener {
            val intent: Intent = IntentUtils.getPickPhotoIntent()
            if (act.checkIntent(intent)) {
                requestGalleryPhotoLauncher.launch(intent)
            }
        }
        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentClicked() {}
            override fun onChooseClicked() {
                // Passes the current comment text to the comment screen; the edited text comes
                // back under "requestKeyComment" and replaces the view's text, which is read only
                // when saving.
                val action = BPhotoInfoAeFragmentDirections.actionBPhotoInfoAeFragmentToCommentFragment(
                    binding.cvComment.getText(),
                    9,
                    Long.MIN_VALUE
                )
                findNavController().navigateSafe(action)

                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    binding.cvComment.setText(bundle.getString("resultComment"))
                }
            }

            override fun onClearClicked() {
                // Empties only the view; the record's comment becomes empty only when saving reads
                // this text.
                binding.cvComment.setText(null)
            }
        })
    }
}
