/*
 * Runs the screen for creating or editing a user: a name field, a comment field, an avatar that
 * can be taken with the camera or picked from the gallery, and a delete entry in the options menu.
 * User input goes one way into UserInfoAeViewModel, and the view model's flows come back to fill
 * the fields, the avatar, the menu and the main action button. A command flow from the view model
 * triggers navigation, messages and external activities, whose results return through the two
 * registered launchers. onCreateView must assign binding before it wires listeners and observers,
 * and every collector runs in the view lifecycle scope.
 */
package com.torlaria.gymup.feature.user.presentation.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.SectionsChangeController
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.appcore.utils.textOrNull
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentUserBinding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Reports a fixed false for isSectionsChangeAllowed and publishes its main button label through
 * mainActionButtonState.
 */
class UserInfoAeFragment :
    MyFragment(),
    MainActionButtonController,
    SectionsChangeController,
    MenuProvider {

    private val args: UserInfoAeFragmentArgs by navArgs()

    override val isSectionsChangeAllowed = false
    /**
     * The navigation argument userId passes through positiveOrNull before it reaches the view
     * model as its construction parameter.
     */
    private val viewModel: UserInfoAeViewModel by viewModel { parametersOf(args.userId.positiveOrNull()) }
    private lateinit var binding: FragmentUserBinding

    /**
     * Both launchers are registered in property initializers, because the Activity Result API
     * requires registration before the fragment starts. A cancelled pick is dropped here and never
     * reaches the view model.
     */
    private val launchGalleryPhotoPicker: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult

        // The returned Uri can be null if the result intent carries no data, and it is forwarded
        // unchanged.
        val photoUri: Uri? = result.data?.data
        viewModel.onPhotoByGalleryPicked(photoUri)
    }

    /**
     * No data is read from the camera result, because the target path was already fixed by the
     * LaunchCameraPhotoPicker command. Only success is signalled.
     */
    private val launchCameraPhotoPicker: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult

        viewModel.onPhotoByCameraPicked()
    }

    /**
     * Stays null, meaning no state yet, until mainButtonTextFlow first emits.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    /**
     * Cached copy of the view model's delete visibility. onPrepareMenu reads it, and it stays
     * false until a non-null value arrives.
     */
    private var deleteButtonVisible = false

    //region Init ////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentUserBinding
        .inflate(layoutInflater)
        .also { binding = it }
        .run {
            // Both calls dereference binding, so they must follow the also block that assigns it.
            setViewListeners()
            setViewModelObservers()

            // Tying the provider to viewLifecycleOwner with RESUMED shows the menu only while the
            // fragment is resumed and removes it together with the view.
            requireActivity().addMenuProvider(this@UserInfoAeFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)

            root
        }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_user, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_delete).isVisible = deleteButtonVisible
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The add/save item takes the same path as the main action button.
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_delete -> viewModel.onDeleteClicked()
            else -> return false
        }

        // Returning true marks the item as consumed. Unknown ids return false so that other
        // providers can handle them.
        return true
    }
    //endregion

    //region Views ////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onMainActionButtonClicked() {
        viewModel.onActionButtonClicked()
    }

    // Returns the watcher attached to the comment field
    private fun setViewListeners(): TextWatcher = binding.run {

        // Every edit sends the whole current text, not just the change.
        etName.doAfterTextChanged { s ->
            viewModel.onNameEntered(s.toString())
        }

        incPhoto.ivPhoto.setOnSafeClickListener {
            viewModel.onPhotoClicked()
        }

        incPhoto.btnMakePhoto.setOnSafeClickListener {
            viewModel.onAddPhotoClicked()
        }

        incPhoto.btnChooseFromGallery.setOnSafeClickListener {
            viewModel.onChooseFromGalleryClicked()
        }

        etComment.doAfterTextChanged { s ->
            viewModel.onCommentEntered(s.toString())
        }
    }
    //endregion

    //region ViewModel ////////////////////////////////////////////////////////////////////////////////////////////////
    private fun setViewModelObservers() {
        // filterNotNull skips the initial null. After caching the value, it asks for a menu
        // refresh so that onPrepareMenu applies the new visibility.
        viewModel.deleteButtonVisibleFlow
            .filterNotNull()
            .onEach {
                deleteButtonVisible = it
                updateOptionsMenu()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Without this equality guard, echoing the user's own typing would call setText, fire
        // doAfterTextChanged again and reset the cursor.
        viewModel.nameFlow
            .onEach { newName ->
                if (newName == binding.etName.textOrNull()) return@onEach

                binding.etName.setText(newName)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A null avatar falls back to the empty placeholder drawable.
        viewModel.avatarFlow
            .onEach { newAvatar ->
                if (newAvatar == null) binding.incPhoto.ivPhoto.setImageResource(R.drawable.photo_empty)
                else binding.incPhoto.ivPhoto.setImageBitmap(newAvatar)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Same echo guard as for the name field.
        viewModel.commentFlow
            .onEach { newComment ->
                if (newComment == binding.etComment.textOrNull()) return@onEach

                binding.etComment.setText(newComment)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The view model emits a string resource id, which is resolved here into the button's
        // label.
        viewModel.mainButtonTextFlow
            .onEach { textRes ->
                mainActionButtonState.value = ActionButtonState(
                    getString(textRes)
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach { command ->
            when (command) {
                is UserInfoAeViewModel.Command.ShowSnackbar -> uiHelper.showCommonSnackbar(getString(command.resId))

                UserInfoAeViewModel.Command.NavigateBack -> findNavController().popBackStack()

                // Each intent-based command launches only if checkIntent accepts the intent.
                // Otherwise the command is silently ignored.
                UserInfoAeViewModel.Command.LaunchGalleryPhotoPicker -> {
                    val intent = IntentUtils.getPickPhotoIntent()
                    if (checkIntent(intent)) launchGalleryPhotoPicker.launch(intent)
                }

                is UserInfoAeViewModel.Command.LaunchCameraPhotoPicker -> {
                    // The path from the command tells the camera where to write. The camera
                    // launcher's callback relies on this, since it reads nothing back.
                    val intent = IntentUtils.getCameraIntent(requireContext(), command.path)
                    if (checkIntent(intent)) launchCameraPhotoPicker.launch(intent)
                }

                is UserInfoAeViewModel.Command.ShowMessage -> toast(command.msg)

                is UserInfoAeViewModel.Command.OpenImage -> {
                    val intent = IntentUtils.getViewImageIntentByUri(command.uri)
                    // Opening the image uses plain startActivity because no result is expected.
                    if (checkIntent(intent)) startActivity(intent)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
    //endregion
}
