/*
 * Shows a form for creating a new ThBPose or editing a stored one, picked by the navigation
 * argument: a positive thBPoseId loads the pose from ThBPoseRepo, and any other value builds a
 * fresh pose. onCreate loads the pose and subscribes to repository change events for its id, which
 * only set a flag. Each onCreateView runs checkEntity, which reloads the pose when that flag is
 * set and leaves the screen if no pose is available. The main action button and the add-or-save
 * menu item both go through onMainActionButtonClicked, which checks the name, then adds or saves
 * the pose and pops back.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbpose.addedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.isEmpty
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentThbposeAeBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class ThBPoseInfoAeFragment : MyFragment(), MainActionButtonController,
    MenuProvider {

    private val args: ThBPoseInfoAeFragmentArgs by navArgs()
    private lateinit var binding: FragmentThbposeAeBinding
    lateinit var thBPose: ThBPose

    private val thBPoseRepo by inject<ThBPoseRepo>()
    private val bPhotoRepo by inject<BPhotoRepo>()

    /**
     * Marks the held thBPose as stale; set by the change listener started in onCreate and cleared
     * by checkEntity after a reload.
     */
    private var thBPoseChanged = false
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the lookup returns null, onCreate returns early and leaves thBPose uninitialized, so
        // checkEntity fails and onCreateView pops back.
        thBPose = if (args.thBPoseId > 0) {
            thBPoseRepo.getThBPose(args.thBPoseId) ?: return
        } else {
            // Long.MIN_VALUE is not positive, so every id <= 0 check below treats this pose as
            // new.
            ThBPose(Long.MIN_VALUE, null, true, null)
        }

        // The subscription lives in the fragment's lifecycleScope rather than the view's, so
        // changes made while the view is destroyed are still flagged and picked up by the next
        // onCreateView.
        thBPoseRepo.listenThBPoseChange()
            .filter { thBPoseId -> thBPoseId == thBPose.id }
            .onEach { thBPoseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning a null view here avoids inflating a form for a pose that failed to load or
        // reload.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentThbposeAeBinding.inflate(layoutInflater)

        // A stored pose has its name prefilled, while a new pose starts with an empty field.
        if (thBPose.id > 0) binding.etName.setText(thBPose.name)

        mainActionButtonState.value = ActionButtonState(
            text = getString(
                if (thBPose.id <= 0) R.string.action_addToHandbook else R.string.action_save
            )
        )
        // The menu is tied to the view lifecycle and shown only while it is at least RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * Перечитывает позу, если та изменилась.
     * Возвращает true, если всё хорошо.
     * */
    private fun checkEntity(): Boolean {
        if (!::thBPose.isInitialized) return false
        if (thBPoseChanged) {
            thBPoseChanged = false
            // If the reload finds no pose, checkEntity reports false and the caller leaves the
            // screen.
            thBPose = thBPoseRepo.getThBPose(thBPose.id) ?: return false
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbpose_user, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Statistics and delete only make sense for a pose that is already stored, meaning its id
        // is positive.
        menu.findItem(R.id.menu_stat).setVisible(thBPose.id > 0)
        menu.findItem(R.id.menu_delete).setVisible(thBPose.id > 0)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_stat -> {
                val action =
                    ThBPoseInfoAeFragmentDirections.actionThBPoseInfoAeFragmentToBPhotosFragment(
                        thBPose.id
                    )
                findNavController().navigateSafe(action)
            }
            R.id.menu_delete -> {
                // Deletion is refused while isBPhotoExists reports photos for this pose id.
                if (bPhotoRepo.isBPhotoExists(thBPose.id)) {
                    toast(R.string.thBPose_usingDeleteErr_error)
                } else {
                    // The delete and the pop back only run from the dialog's confirm callback.
                    uiHelper.showDeleteDialog(listOf(thBPose.name)) {
                        thBPoseRepo.delete(thBPose.id)
                        findNavController().popBackStack()
                    }
                }
            }
            else -> return false
        }
        return true
    }

    override fun onMainActionButtonClicked() {
        if (binding.etName.isEmpty()) {
            uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }
        // The edited name is written into the held object before either add or saveThBPose
        // receives it.
        thBPose.name = binding.etName.text.toString()

        if (thBPose.id <= 0) { // add new thBPose
            thBPoseRepo.add(thBPose)
        } else { // save thBPose
            thBPoseRepo.saveThBPose(thBPose)
        }
        findNavController().popBackStack()
    }
}
