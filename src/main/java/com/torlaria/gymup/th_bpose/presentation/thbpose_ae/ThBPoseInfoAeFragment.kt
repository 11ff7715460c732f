/*
 * Shows a screen for adding or editing a ThBPose's name. onCreate loads the pose by its navigation
 * id, or builds a new one when the id is not positive, and subscribes to repo change events that
 * only raise a reload flag. onCreateView rechecks the entity through checkEntity and reloads it if
 * flagged, fills the name field, titles the main action button and registers the options menu. The
 * menu and the main button both end in onMainActionButtonClicked, which adds or saves depending on
 * the id and then pops back.
 */
package com.torlaria.gymup.th_bpose.presentation.thbpose_ae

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
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.isEmpty
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbposeAeBinding
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class ThBPoseInfoAeFragment : MyFragment(), MainActionButtonController, MenuProvider {

    private lateinit var binding: FragmentThbposeAeBinding
    private val args by navArgs<ThBPoseInfoAeFragmentArgs>()
    private val thBPoseRepo by inject<ThBPoseRepo>()
    private val bPhotoRepo by inject<BPhotoRepo>()
    lateinit var thBPose: ThBPose
    /**
     * Set by the change listener and cleared in checkEntity, so a pose edited elsewhere is re-read
     * the next time this view is created.
     */
    private var thBPoseChanged = false

    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the repo returns null, onCreate exits early, leaving thBPose uninitialized and no
        // listener attached; checkEntity then returns false and the screen pops itself.
        this.thBPose = if (args.thBPoseId > 0) {
            thBPoseRepo.getThBPose(args.thBPoseId) ?: return
        } else {
            // Long.MIN_VALUE keeps every id > 0 check false, so this pose is treated as new until
            // add stores it.
            ThBPose(Long.MIN_VALUE, null, true, null)
        }

        // Mark the entity for reload when this pose is changed elsewhere
        thBPoseRepo.listenThBPoseChange()
            .filter { it == thBPose.id }
            .onEach { thBPoseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Runs on every view creation, including a return from the stats screen, so a flagged pose
        // is reloaded or the screen closes if it was deleted.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        this.binding = FragmentThbposeAeBinding.inflate(layoutInflater)

        if (thBPose.id > 0) {
            binding.etName.setText(thBPose.name)
        }

        // A new pose (id <= 0) labels the button "add to handbook", an existing one "save".
        val titleRes = if (thBPose.id <= 0) {
            R.string.action_addToHandbook
        } else {
            R.string.action_save
        }
        mainActionButtonState.value = ActionButtonState(getString(titleRes))

        // Binding to the view lifecycle removes the menu when the view is destroyed, and it only
        // shows while RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * Checking entity and refresh data if needed.
     * @return true if all ok, false if something wrong and we should close fragment.
     */
    private fun checkEntity(): Boolean {
        if (!::thBPose.isInitialized) return false

        if (thBPoseChanged) {
            thBPoseChanged = false
            this.thBPose = thBPoseRepo.getThBPose(thBPose.id) ?: return false
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbpose_user, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Statistics and delete need a stored id, so both stay hidden for an unsaved pose.
        menu.findItem(R.id.menu_stat).isVisible = thBPose.id > 0
        menu.findItem(R.id.menu_delete).isVisible = thBPose.id > 0
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> {
                onMainActionButtonClicked()
            }

            R.id.menu_stat -> {
                val action = ThBPoseInfoAeFragmentDirections
                    .actionThBPoseInfoAeFragmentToBPhotosFragment(thBPose.id)
                findNavController().navigateSafe(action)
            }

            R.id.menu_delete -> {
                // A pose still referenced by body photos cannot be deleted; the toast is shown and
                // the event is consumed.
                if (bPhotoRepo.isBPhotoExists(thBPose.id)) {
                    toast(R.string.thBPose_usingDeleteErr_error)
                    return true
                }
                // Deletion and leaving the screen happen only after the user confirms in the
                // dialog.
                getAct().showDeleteDialog(listOf(thBPose.name)) {
                    thBPoseRepo.delete(thBPose.id)
                    findNavController().popBackStack()
                }
            }

            else -> return false
        }
        return true
    }

    override fun onMainActionButtonClicked() {
        // With an empty name nothing is saved and the screen stays open.
        if (binding.etName.isEmpty()) {
            getAct().showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        thBPose.name = binding.etName.text.toString()

        if (thBPose.id <= 0) {
            thBPoseRepo.add(thBPose)
        } else {
            thBPoseRepo.saveThBPose(thBPose)
        }

        findNavController().popBackStack()
    }

}
