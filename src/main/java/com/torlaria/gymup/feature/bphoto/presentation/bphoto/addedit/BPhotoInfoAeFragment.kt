/*
 * Fragment screen for adding or editing one body-photo record (BPhoto): the user sets an image
 * from the camera or gallery, a date and time, an optional pose and a comment, and then stores the
 * record. onCreate loads the record, or builds a new one, and sets up the shared calendar;
 * onCreateView fills the views from bPhoto and calendar. Both image launchers write a 200-pixel
 * JPEG thumbnail into bPhoto.photo and set tempPhotoLoaded, while the full image stays at
 * storageManager.tmpImagePath. The main button and the menu item both lead to
 * onMainActionButtonClicked, which moves the temporary file, copies the view values into bPhoto,
 * calls the add or save use case and closes the screen.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.addedit

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.preventInsetsAutoAdding
import com.torlaria.gymup.core.toHumanDate3OrToday
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentPhotoBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.bphoto.domain.usecase.AddBPhotoUseCase
import com.torlaria.gymup.feature.bphoto.domain.usecase.SaveBPhotoUseCase
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Calendar
import com.torlaria.gymup.R

/**
 * Both the floating main action button and the menu item end up in onMainActionButtonClicked, so
 * they always do the same thing.
 */
class BPhotoInfoAeFragment : MyFragment(), UserChangeController, MainActionButtonController,
    MenuProvider {

    /**
     * A bPhotoId above 0 means edit mode; otherwise the screen adds a record and reads fixTime and
     * thBPoseId as defaults.
     */
    private val args by navArgs<BPhotoInfoAeFragmentArgs>()
    private lateinit var binding: FragmentPhotoBinding
    /**
     * Set by the repository change stream when this record changes; checkEntity reloads the record
     * on the next onCreateView and clears the flag.
     */
    private var bPhotoChanged = false

    /** В этой переменной хранится актуальное значение даты и времени, а также часового пояса */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Left uninitialized when the id in edit mode is not found, which checkEntity detects so the
     * screen can close itself.
     */
    lateinit var bPhoto: BPhoto
    /**
     * True while a newly taken image is waiting at tmpImagePath; it decides which file the image
     * viewer opens and whether saving must move the file.
     */
    private var tempPhotoLoaded = false

    private val bPhotoRepo by inject<BPhotoRepo>()
    private val addBPhotoUseCase by inject<AddBPhotoUseCase>()
    private val saveBPhotoUseCase by inject<SaveBPhotoUseCase>()

    private val thBPoseRepo by inject<ThBPoseRepo>()
    private val currentUserManager by inject<CurrentUserManager>()
    private val storageManager by inject<StorageManager>()

    /**
     * Stays null until onCreateView sets the label, which depends on add or edit mode.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    /**
     * The camera wrote the full image to tmpImagePath. It is decoded, cut to a 200-pixel
     * thumbnail, rotated by the EXIF data of that same file and compressed to JPEG bytes at
     * quality 100. If any step returns null, the state is left as it was.
     */
    private val requestCameraPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // If the file cannot be opened, the whole result is ignored without a message.
            runCatching {
                FileInputStream(storageManager.tmpImagePath)
            }.getOrNull()?.let { fis ->
                val bitmap = MediaHelper.getBitmapEconomy(fis)
                if (bitmap != null) {
                    MediaHelper.extractThumbnail(bitmap, 200)?.let { thumbnail ->
                        MediaHelper.rotateImageByExif(thumbnail, storageManager.tmpImagePath)
                            ?.let { thumbnailRotated ->

                                val baos = ByteArrayOutputStream()
                                thumbnailRotated.compress(Bitmap.CompressFormat.JPEG, 100, baos)

                                // Only the thumbnail bytes go into the record; the full image is
                                // moved when the user saves.
                                bPhoto.photo = baos.toByteArray()
                                tempPhotoLoaded = true
                                binding.incPhoto.ivPhoto.setImageBitmap(thumbnailRotated)
                                binding.incPhoto.ivPhoto.visibility = View.VISIBLE
                                // подставим в дату и время текущее, так как фото свежездёланное
                                calendar.timeInMillis = System.currentTimeMillis()
                                updateDateTimeSection()
                            }
                    }
                }
            }
        }
    }

    /** Результат вызова на запрос фото из галереи */
    private val requestGalleryPhotoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {

                // The chosen image's content URI; the result is dropped if it is missing.
                val selectedImage = result.data?.data ?: return@registerForActivityResult
                var bitmap: Bitmap? = null

                try {
                    // Loads the full-size image. On an IOException, bitmap stays null, so the
                    // steps below are skipped after the toast.
                    bitmap = MediaStore.Images.Media.getBitmap(
                        requireContext().contentResolver,
                        selectedImage
                    )
                } catch (e: IOException) {
                    Timber.e(e)
                    toast(R.string.photo_errorGettingImgFromGallery_error)
                }

                if (bitmap != null) {
                    try {
                        // Copies the chosen image to tmpImagePath, so EXIF rotation and the later
                        // move both use the same file as a camera photo. A failure only shows a
                        // toast, and processing goes on.
                        MyLib.saveFileFromUri(
                            requireContext(),
                            selectedImage,
                            storageManager.tmpImagePath,
                        )
                    } catch (e: Exception) {
                        Timber.e(e)
                        toast(R.string.photo_errorCopyImgFromGallery_error)
                    }

                    // The thumbnail is cut from the in-memory bitmap, while its rotation is read
                    // from the copied file.
                    val thumbnail = MediaHelper.extractThumbnail(bitmap, 200)
                    val thumbnailRotated = MediaHelper.rotateImageByExif(
                        thumbnail,
                        storageManager.tmpImagePath
                    )

                    val baos = ByteArrayOutputStream()
                    thumbnailRotated.compress(Bitmap.CompressFormat.JPEG, 100, baos)

                    bPhoto.photo = baos.toByteArray()
                    tempPhotoLoaded = true
                    binding.incPhoto.ivPhoto.setImageBitmap(thumbnailRotated)
                    binding.incPhoto.ivPhoto.visibility = View.VISIBLE

                    // попробуем как-то получить дату съемки и предложить ее пользователю
                    val dateFromURI = MyLib.getDateTakenFromURI(requireContext(), selectedImage)
                    // The date is only offered; the calendar changes only if the user accepts the
                    // snackbar.
                    if (dateFromURI != null) {
                        askUserAboutUpdateTime(dateFromURI)
                    }
                }
            }
        }

    /**
     * Tells the base fragment how this screen reacts when the current user changes.
     */
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In edit mode, a missing record returns early and leaves bPhoto uninitialized. In add
        // mode, a new record gets the id Long.MIN_VALUE, the current user, the current time and
        // null for the other fields.
        bPhoto = if (args.bPhotoId > 0) {
            bPhotoRepo.getBPhoto(args.bPhotoId)
                ?: // если тут налл, то этот фрагмент в бэкстеке теперь не нужен
                return
        } else {
            // Режим "добавления"
            BPhoto(
                Long.MIN_VALUE, currentUserManager.currUserId, System.currentTimeMillis(),
                null, null, null, null
            )
        }

        // Edit mode shows the stored time. Add mode uses args.fixTime only when it is above 0;
        // otherwise the calendar keeps the current time it was created with.
        if (args.bPhotoId > 0) {
            calendar.timeInMillis = bPhoto.fixDateTime
        } else {
            if (args.fixTime > 0) calendar.timeInMillis = args.fixTime
            if (args.thBPoseId > 0) bPhoto.thBPoseId = args.thBPoseId
        }
        // Only change events for this record's id set the flag. The collection runs in
        // lifecycleScope, so it stops when the fragment is destroyed.
        bPhotoRepo.listenBPhotoChange()
            .filter { it == bPhoto.id }
            .onEach { bPhotoChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // False when the record was never loaded or was deleted after a change event.
        if (!checkEntity()) {
            findNavController().popBackStack() // закрываем себя, ведь бэкстек может стать неактуальным
            return null
        }
        binding = FragmentPhotoBinding.inflate(layoutInflater)

        // In edit mode the stored thumbnail bytes are decoded for display; a new record has no
        // photo yet.
        bPhoto.photo?.let {
            binding.incPhoto.ivPhoto.setImageBitmap(MediaHelper.getBitmapEconomy(it))
        }
        updateDateTimeSection()
        fillBodyPoseViews()
        binding.cvComment.text = bPhoto.comment
        // Gives the main button its label; onPrepareMenu shows the same text.
        mainActionButtonState.value = ActionButtonState(getMainActionText())
        setListeners()

        // The menu is tied to the view lifecycle and shown only while the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_common_ae, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // The menu title follows the same add/save rule as the main button.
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
     * Stops with a snackbar when there is no image. Otherwise it moves the new file if there is
     * one, copies the comment and the calendar into bPhoto, calls add or save, and pops the back
     * stack.
     */
    override fun onMainActionButtonClicked() {
        if (bPhoto.photo == null) {
            uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }
        if (tempPhotoLoaded) { // фото у нас изменилось и его надо перенести
            // The flag is cleared before the move, so a later save will not try to move the file
            // again.
            tempPhotoLoaded = false
            // The file name is the current time in milliseconds; for example, 1234 gives
            // "1234.jpg".
            bPhoto.photoNameOnSD = System.currentTimeMillis().toString() + ".jpg"
            try {
                val tmpFile = File(storageManager.tmpImagePath)
                // A failed rename only shows a toast; the record is still stored below.
                if (!tmpFile.renameTo(File(bPhoto.fullPathOnSD))) {
                    toast(R.string.error_cantRenameFile)
                }
            } catch (e: Exception) {
                Timber.e(e)
                toast(R.string.error_error2)
            }
        }
        bPhoto.comment = binding.cvComment.text
        bPhoto.fixDateTime = calendar.timeInMillis
        // The same bPhotoId test as getMainActionText chooses between adding a new record and
        // saving the existing one.
        if (args.bPhotoId <= 0) {
            addBPhotoUseCase.invoke(bPhoto)
        } else {
            saveBPhotoUseCase.invoke(bPhoto)
        }
        findNavController().popBackStack()
    }

    /**
     * In add mode the label is the add-to-notebook text; in edit mode it is the save text.
     */
    private fun getMainActionText(): String {
        return getString(
            if (args.bPhotoId <= 0) R.string.action_addToNotebook
            else R.string.action_save
        )
    }

    /**
     * Reloads bPhoto from the repository after a change event, so the views show its current
     * values. Returns false when there is no record to show.
     */
    private fun checkEntity(): Boolean {
        if (!::bPhoto.isInitialized) {
            return false
        }
        if (bPhotoChanged) {
            bPhotoChanged = false
            bPhoto = bPhotoRepo.getBPhoto(bPhoto.id) ?: return false
        }
        return true
    }

    /**
     * Uses binding, so it runs only after onCreateView has created the views, as it does from both
     * launchers and the pickers.
     */
    private fun updateDateTimeSection() {
        val timeInMillis = calendar.timeInMillis
        binding.incDateTime.tvDate.text = timeInMillis.toHumanDate3OrToday(requireContext())
        binding.incDateTime.tvTime.text = timeInMillis.toHumanTime(requireContext())
    }

    /**
     * The snackbar is shown for LENGTH_LONG. Only pressing OK replaces the calendar with the date
     * the photo was taken.
     */
    private fun askUserAboutUpdateTime(dateTaken: Long) {
        val snackbar = Snackbar.make(
            uiHelper.rootView,
            R.string.bPhoto_usePhotoDate_msg,
            Snackbar.LENGTH_LONG
        )
        snackbar.setAction(R.string.action_ok) {
            calendar.timeInMillis = dateTaken
            updateDateTimeSection()
        }
        snackbar.view.preventInsetsAutoAdding()
        snackbar.show()
    }

    /**
     * With no pose, the pose image, name and clear button are hidden. Otherwise the picture comes
     * from assets by id, so id 7 opens "th_poses/7.jpg".
     */
    private fun fillBodyPoseViews() {
        if (bPhoto.thBPoseId == null) {
            binding.ivImage.visibility = View.GONE
            binding.tvPose.text = ""
            binding.ibClearPose.visibility = View.GONE
        } else {
            binding.ivImage.visibility = View.VISIBLE
            val uri = "th_poses/" + bPhoto.thBPoseId + ".jpg"
            // A missing or unreadable asset is ignored, and the image view keeps its previous
            // content.
            runCatching {
                val input = requireContext().assets.open(uri)
                val image : Drawable? = Drawable.createFromStream(input, null)
                binding.ivImage.setImageDrawable(image)
            }
            // The name is null when the repository has no pose with this id.
            binding.tvPose.text = thBPoseRepo.getThBPose(bPhoto.thBPoseId)?.name
            binding.ibClearPose.visibility = View.VISIBLE
        }
    }

    /** Установка слушателя нажатий */
    private fun setListeners() {
        // A newly taken image is shown from tmpImagePath. Otherwise the stored file is shown if it
        // exists. With neither, the tap does nothing.
        binding.incPhoto.ivPhoto.setOnSafeClickListener {
            var path: String? = null
            if (tempPhotoLoaded) path = storageManager.tmpImagePath else if (bPhoto.isPhotoExistOnSD) path =
                bPhoto.fullPathOnSD
            if (path != null) {
                val viewImageIntent = IntentUtils.getViewImageIntent(requireContext(), path)
                if (checkIntent(viewImageIntent)) {
                    startActivity(viewImageIntent)
                }
            }
        }
        binding.incDateTime.tvDate.setOnSafeClickListener {
            // Only the year, month and day change, so the chosen time of day is kept; Calendar
            // months count from 0.
            val dateSetListener = DatePickerDialog.OnDateSetListener { datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateDateTimeSection()
            }
            val pickerDialog = DatePickerDialog(
                requireContext(), dateSetListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            pickerDialog.show()
        }
        binding.incDateTime.tvTime.setOnSafeClickListener {
            // Uses a 24-hour picker. Only the hour and minute are set, while the date and seconds
            // stay as they were.
            val timeSetListener = TimePickerDialog.OnTimeSetListener { timePicker: TimePicker?, hour: Int, minute: Int ->
                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute
                updateDateTimeSection()
            }
            TimePickerDialog(
                requireContext(), timeSetListener,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                true
            ).show()
        }
        binding.llThBPoseSection.setOnSafeClickListener {
            // Opens the pose list with the argument true; the chosen id comes back through the
            // fragment result below.
            val action = BPhotoInfoAeFragmentDirections.actionBPhotoInfoAeFragmentToThBPosesFragment(true)
            findNavController().navigateSafe(action)

            // The listener is registered on each tap, and a new one for the same key replaces the
            // old one.
            setFragmentResultListener("requestKeyThBPoseId") { _, bundle ->
                val resultThBPoseId = bundle.getLong("resultThBPoseId")
                // The returned id is stored and the pose views are redrawn at once.
                bPhoto.thBPoseId = resultThBPoseId
                fillBodyPoseViews()
            }
        }
        binding.ibClearPose.setOnSafeClickListener {
            // Clearing sets the pose to null, and fillBodyPoseViews then hides the pose views.
            bPhoto.thBPoseId = null
            fillBodyPoseViews()
        }
        binding.incPhoto.btnMakePhoto.setOnSafeClickListener {
            // запрос фото с камеры
            val cameraIntent = IntentUtils.getCameraIntent(
                requireContext(), storageManager.tmpImagePath
            )
            // The launcher runs only if checkIntent accepts the intent.
            if (checkIntent(cameraIntent)) {
                requestCameraPhotoLauncher.launch(cameraIntent)
            }
        }
        binding.incPhoto.btnChooseFromGallery.setOnSafeClickListener {
            // запрос фото из галереи
            val pickPhotoIntent = IntentUtils.getPickPhotoIntent()
            if (checkIntent(pickPhotoIntent)) {
                requestGalleryPhotoLauncher.launch(pickPhotoIntent)
            }
        }
        // Tapping the comment does nothing. "Choose" opens the comment screen with the current
        // text, and "Clear" empties it.
        binding.cvComment.actionListener = object : CommentView.ActionListener {
            override fun onCommentClicked() {}
            override fun onChooseClicked() {
                // The current comment text and the bphoto comment type are passed; Long.MIN_VALUE
                // is passed as the last argument.
                var action =
                    BPhotoInfoAeFragmentDirections.actionBPhotoInfoAeFragmentToCommentFragment(
                        binding.cvComment.text, CommentsFragment.TYPE_BPHOTO_COMMENT, Long.MIN_VALUE
                    )
                findNavController().navigateSafe(action)

                // The chosen text is written only into the view; bPhoto.comment takes it when the
                // record is stored.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    val resultComment = bundle.getString("resultComment")
                    binding.cvComment.text = resultComment
                }
            }

            override fun onClearClicked() {
                // Only the view is cleared; the record's comment becomes null when it is stored.
                binding.cvComment.text = null
            }
        }
    }
}
