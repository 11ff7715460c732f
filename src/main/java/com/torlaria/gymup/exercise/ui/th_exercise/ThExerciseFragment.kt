/*
 * Shows and edits one exercise. onCreate loads the exercise by the navigation argument id, or
 * creates a blank one for -1, and subscribes to change events for that id; those events only set a
 * flag. onCreateView reloads the exercise when the flag is set, or pops the screen when it cannot
 * be loaded, and then fills each section of the layout. Two activity-result launchers receive
 * gallery and camera images: for user-added exercises they become the exercise's photos, otherwise
 * replacements for the images that came with it. The options menu offers statistics, delete and
 * favorite actions only for a saved exercise.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.CopyPastManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.model.image.ThExImage
import com.torlaria.gymup.exercise.model.image.ThExPhoto
import com.torlaria.gymup.program.model.ProgramRepo
import com.torlaria.gymup.training.model.WorkoutManager
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class ThExerciseFragment : MyFragment() {
    private lateinit var binding: FragmentThexInfoBinding
    private var forceCustomNameShowing = false
    lateinit var thExercise: ThExercise

    /**
     * Set by the change subscription in onCreate and consumed by checkEntity, so a change made
     * elsewhere triggers a reload on the next onCreateView.
     */
    private var thExerciseChanged = false
    private val args: ThExerciseFragmentArgs by navArgs()

    // photo that the camera picker fills
    private var addingThExPhoto = ThExPhoto()
    private val innerImages = mutableListOf<ThExImage>() // images that come with exercise
    private val replacedImages = mutableListOf<ThExImage>()   // images that replaced the ones that came with exercise

    private val launchGalleryPhotoPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult

            // Stays false when the result carries no URI, so an empty pick also shows the error
            // toast.
            var isSuccess = false
            result.data?.data?.let { uri ->
                // save image so that we can access it later
                isSuccess = if (thExercise.isAddedByUser) {
                    thExercise.savePhotoFromUri(getAct(), uri).also {
                        if (it) fillPhotosSection()
                    }
                } else {
                    // The number passed is one past the current count of replacements, for example
                    // 3 when two replaced images already exist.
                    thExercise.saveReplacedImageFromUri(
                        getAct(),
                        uri,
                        replacedImages.size + 1
                    ).also {
                        if (it) fillReplacedImagesSection()
                    }
                }
            }

            if (!isSuccess) {
                context?.toast(R.string.photo_errorCopyImgFromGallery_error)
            }
        }
    /**
     * The camera writes into addingThExPhoto, so that object must be set up before launching this
     * picker.
     */
    private val launchCameraPhotoPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult

            if (thExercise.isAddedByUser) {
                // The filled photo is kept and a fresh ThExPhoto takes its place, so the next
                // capture does not overwrite the one just added.
                thExercise.thExPhotos.add(addingThExPhoto)
                addingThExPhoto = ThExPhoto()
                fillPhotosSection()
            } else {
                fillReplacedImagesSection()
                // Broadcasting the change also sets this fragment's own thExerciseChanged flag
                // through the subscription in onCreate.
                ThExerciseManager.registerThExerciseChanged(thExercise.id)
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id of -1 means a new, unsaved exercise.
        thExercise = if (args.thExerciseId != -1L) {
            try {
                ThExercise(args.thExerciseId)
            } catch (e: NoEntityException) {
                null
            } ?: return
        } else {
            ThExercise()
        }

        // subscribe to thExercise changed
        ThExerciseManager.listenThExerciseChange()
            .filter { it == thExercise.id }
            .onEach { thExerciseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // fix thExercise (in case data base changed outside)
        if (!checkEntity()) {
            // Returning null without inflating is only safe because every fill call below needs
            // binding.
            findNavController().popBackStack()
            return null
        }

        binding = FragmentThexInfoBinding.inflate(layoutInflater)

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
        getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // The hint appears only when arriving from quick view, and keeps appearing until the
        // preference flag is stored as true.
        if (args.isFromQuickView && !PrefManager.get()
                .getBoolean("isQuickViewHintUnderstood", false)
        ) {
            showQuickViewHintDialog()
        }

        return binding.root
    }

    /**
     * Returns false when onCreate never loaded the exercise, or when a reload after a change finds
     * the entity gone. Otherwise it returns true, with a fresh copy of the exercise if one was
     * needed.
     */
    private fun checkEntity(): Boolean {
        if (!::thExercise.isInitialized) return false

        if (thExerciseChanged) {
            // The flag is cleared before reloading, so a failed reload is not retried on the next
            // call.
            thExerciseChanged = false
            thExercise = try {
                ThExercise(thExercise.id)
            } catch (e: NoEntityException) {
                null
            } ?: return false
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thexercise, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // All optional items are hidden first, so an unsaved exercise (id -1) ends up showing none
        // of them.
        menu.findItem(R.id.menu_stat).isVisible = false
        menu.findItem(R.id.menu_delete).isVisible = false
        menu.findItem(R.id.menu_addToFavorite).isVisible = false
        menu.findItem(R.id.menu_deleteFromFavorite).isVisible = false

        if (thExercise.id != -1L) {
            menu.findItem(R.id.menu_stat).isVisible = true
            // Only user-added exercises can be deleted. Exactly one of the two favorite items is
            // shown, chosen by the current isFavorite state.
            menu.findItem(R.id.menu_delete).isVisible = thExercise.isAddedByUser
            if (thExercise.isFavorite) {
                menu.findItem(R.id.menu_deleteFromFavorite).isVisible = true
            } else {
                menu.findItem(R.id.menu_addToFavorite).isVisible = true
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addToFavorite -> {
                thExercise.isFavorite = true
                thExercise.save()
                getAct().invalidateOptionsMenu() // to show "Remove from favorites"
                return true
            }
            R.id.menu_deleteFromFavorite -> {
                thExercise.isFavorite = false
                thExercise.save()
                getAct().invalidateOptionsMenu() // to show "Add to favorites"
                return true
            }
            R.id.menu_delete -> {
                // The repository is injected only when delete is chosen.
                val programRepo: ProgramRepo by inject()

                // Deletion is refused while any program or workout still references the exercise.
                // In that case a toast is shown and no dialog opens.
                if (programRepo.isThExerciseInUse(thExercise)
                    || WorkoutManager.isThExerciseInUse(thExercise)
                ) {
                    context?.toast(R.string.thExercise_usingExDeleteErr_msg)
                    return true
                }

                // The deletion, the clearing of copied exercises and the pop back happen only if
                // the user confirms the dialog.
                getAct().showDeleteDialog {
                    ThExerciseManager.delete(thExercise)
                    CopyPastManager.clearCopiedExercises()
                    findNavController().popBackStack()
                }
                return true
            }
            R.id.menu_stat -> {
                val direction =
                    ThExerciseFragmentDirections.actionThExerciseFragmentToWExerciseResultsFragment(
                        thExercise.id
                    )
                // Opens the results screen for this exercise's id.
                findNavController().navigateSafe(direction)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(menuItem)
            }
        }
    }

    companion object {
        const val EXTRA_REQUEST_KEY_TH_EXERCISE_CHANGE = "requestKeyThExerciseChange"
        const val EXTRA_RESULT_TH_EXERCISE_ID = "resultThExerciseId"

        private const val POST_AMOUNT_IN_PREVIEW = 3
    }
}
