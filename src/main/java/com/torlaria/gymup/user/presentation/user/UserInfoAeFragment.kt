/*
 * Shows and edits a user's name, comment and avatar photo, backed by UserInfoAeViewModel, which
 * holds the state. View events (typing, photo button clicks, the delete menu item, the main action
 * button) are forwarded to the view model. The fragment collects the view model's flows on the
 * view lifecycle scope to fill the fields, swap the avatar image, toggle the delete item, set the
 * main button text and run one-off commands such as navigation, snackbars and photo pickers.
 * Results from the camera and gallery pickers are passed back to the view model, which then
 * updates the avatar flow.
 */
package com.torlaria.gymup.user.presentation.user

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.SectionsChangeController
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.common.utils.textOrNull
import com.torlaria.gymup.databinding.FragmentUserBinding
import com.torlaria.gymup.user.presentation.user.UserInfoAeViewModel.Command
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class UserInfoAeFragment : MyFragment(), MainActionButtonController, SectionsChangeController,
    MenuProvider {
    override val isSectionsChangeAllowed = false
    /**
     * Starts as null and is replaced with a new ActionButtonState each time mainButtonTextFlow
     * emits a string resource id.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    private val args: UserInfoAeFragmentArgs by navArgs()
    /**
     * The navigation argument userId goes through positiveOrNull before being handed to the view
     * model as its Koin parameter.
     */
    private val viewModel: UserInfoAeViewModel by viewModel { parametersOf(args.userId.positiveOrNull()) }
    private lateinit var binding: FragmentUserBinding
    /**
     * Both launchers are registered as property initializers, so registration happens while the
     * fragment is constructed, as the Activity Result API requires. Cancelled results are dropped,
     * and the picked Uri may still be null when the returned intent carries no data.
     */
    private val launchGalleryPhotoPicker = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        callback = { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            viewModel.onPhotoByGalleryPicked(result.data?.data)
        }
    )
    /**
     * No data is read from the camera result; the image goes to the path given in the
     * LaunchCameraPhotoPicker command, so the view model is only told that capture succeeded.
     */
    private val launchCameraPhotoPicker = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        callback = { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            viewModel.onPhotoByCameraPicked()
        }
    )
    /**
     * Cached copy of the latest deleteButtonVisibleFlow value, read synchronously by
     * onPrepareMenu; the item stays hidden until the flow emits a non-null value.
     */
    private var deleteButtonVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentUserBinding.inflate(layoutInflater)
        setViewListeners()
        setViewModelObservers()
        // Tied to viewLifecycleOwner with RESUMED, so the menu entries exist only while the view
        // is resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.fragment_user, menu)

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_delete).isVisible = deleteButtonVisible
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // Returning true marks the click as consumed; any other item returns false and is left
            // to other menu handlers.
            R.id.menu_delete -> { viewModel.onDeleteClicked(); true }
            else -> false
        }
    }

    override fun onMainActionButtonClicked() {
        viewModel.onActionButtonClicked()
    }

    private fun setViewListeners() {
        binding.etName.addTextChangedListener(
            object : TextWatcher {
                // Each edit sends the full text, including text set by the nameFlow observer; the
                // equality check there stops that echo from looping back into setText.
                override fun afterTextChanged(s: Editable?) {
                    viewModel.onNameEntered(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )
        binding.incPhoto.ivPhoto.setOnSafeClickListener {
            viewModel.onPhotoClicked()
        }
        binding.incPhoto.btnMakePhoto.setOnSafeClickListener {
            viewModel.onAddPhotoClicked()
        }
        binding.incPhoto.btnChooseFromGallery.setOnSafeClickListener {
            viewModel.onChooseFromGalleryClicked()
        }
        binding.etComment.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.onCommentEntered(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )
    }

    private fun setViewModelObservers() {
        // filterNotNull skips the initial null, so the menu is not changed before the view model
        // has decided on visibility.
        viewModel.deleteButtonVisibleFlow
            .filterNotNull()
            .onEach { isVisible ->
                deleteButtonVisible = isVisible
                updateOptionsMenu()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.nameFlow
            .onEach { newName ->
                if (newName == binding.etName.textOrNull()) return@onEach
                binding.etName.setText(newName)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.avatarFlow
            .onEach { newAvatar ->
                if (newAvatar == null) {
                    // A null avatar shows the empty-photo placeholder instead of keeping the
                    // previous bitmap.
                    binding.incPhoto.ivPhoto.setImageResource(R.drawable.photo_empty)
                } else {
                    binding.incPhoto.ivPhoto.setImageBitmap(newAvatar)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commentFlow
            .onEach { newComment ->
                if (newComment == binding.etComment.textOrNull()) return@onEach
                binding.etComment.setText(newComment)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.mainButtonTextFlow
            .onEach { mainButtonTextResId ->
                mainActionButtonState.value = ActionButtonState(
                    text = getString(mainButtonTextResId)
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Commands are handled only while the view lifecycle scope is active.
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    Command.NavigateBack -> findNavController().popBackStack()
                    is Command.ShowSnackbar -> {
                        act.showCommonSnackbar(getString(command.resId))
                    }
                    Command.LaunchGalleryPhotoPicker -> {
                        val intent = IntentUtils.pickPhotoIntent
                        // Each external launch is guarded by act.checkIntent; when the check fails
                        // the command is ignored without feedback.
                        if (act.checkIntent(intent))
                            launchGalleryPhotoPicker.launch(intent)
                    }
                    is Command.LaunchCameraPhotoPicker -> {
                        // The camera intent is built for the path supplied by the view model,
                        // which later reads the captured photo from there.
                        val intent = IntentUtils.getCameraIntent(requireContext(), command.path)
                        if (act.checkIntent(intent))
                            launchCameraPhotoPicker.launch(intent)
                    }
                    is Command.ShowMessage -> toast(command.msg)
                    is Command.OpenImage -> {
                        val intent = IntentUtils.getViewImageIntentByUri(command.uri)
                        if (act.checkIntent(intent))
                            startActivity(intent)
                    }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
