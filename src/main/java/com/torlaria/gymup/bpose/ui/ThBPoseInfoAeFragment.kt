/*
 * Screen that adds a new user pose or renames an existing one, chosen by the thBPoseId argument,
 * where -1 means a new pose. onCreate loads or creates the pose and subscribes to ThBPoseManager's
 * change flow; a matching id only sets a flag, and checkEntity in onCreateView reloads the pose
 * from the database or closes the screen if the row is gone. The main button stores the name
 * through add or save and pops back. The menu deletes the pose, unless photos use it, or opens its
 * photos.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.bpose.model.ThBPose
import com.torlaria.gymup.bpose.model.ThBPoseManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommon1valueBinding

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ThBPoseInfoAeFragment : MyFragment() {

    private lateinit var binding: FragmentCommon1valueBinding
    private val args: ThBPoseInfoAeFragmentArgs by navArgs()
    private lateinit var thBPose: ThBPose // поза
    private var thBPoseChanged = false // были ли изменения позы в БД

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            if (args.thBPoseId != -1L) {
                // Throws NoEntityException when no row has this id; onCreate then returns with
                // thBPose uninitialized and no listener, and checkEntity closes the screen.
                thBPose = ThBPose(args.thBPoseId)
            } else {
                thBPose = ThBPose().apply {
                    isAddedByUser = true
                }
            }
        } catch (thBPoseEx: NoEntityException) {
            return
        }

        // start listening to changes in db
        ThBPoseManager.listenThBPoseChange()
            .filter {
                // The id is read as each value arrives, so once add assigns a real id the filter
                // matches that id.
                it == thBPose._id
            }
            .onEach {
                thBPoseChanged = true
            }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateView runs again when returning from the back stack, which is when a changed pose
        // is reloaded.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentCommon1valueBinding.inflate(layoutInflater)
        if (thBPose._id != -1L) {
            binding.etName.setText(thBPose.name)
        } else {
            binding.etName.requestFocus()
            // A new pose gets focus and the keyboard shown at once.
            act.window.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        }
        binding.btnMainAction.setText(if (thBPose._id == -1L) R.string.action_add else R.string.action_save)
        setHasOptionsMenu(true)
        // isAdding is fixed when the view is created, so the button adds only for a pose that had
        // no row yet.
        setListeners(thBPose._id == -1L)
        return binding.root
    }

    /**
     * Проверяет существует ли поза в БД и соответственно обновляет
     */
    private fun checkEntity(): Boolean {
        // False here means onCreate could not load the pose.
        if (!::thBPose.isInitialized) return false
        if (thBPoseChanged) {
            // Cleared before reloading so a change arriving afterwards sets it again.
            thBPoseChanged = false
            thBPose = try {
                ThBPose(thBPose._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thbpose_user, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Only a stored row has a positive id, so stats and delete stay hidden for a new pose.
        menu.findItem(R.id.menu_stat).isVisible = thBPose._id > 0
        menu.findItem(R.id.menu_delete).isVisible = thBPose._id > 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> {
                when {
                    // A pose referenced by photos is not deleted; the user is shown a toast
                    // instead.
                    BPhotoManager.isThBPoseInUse(thBPose) -> {
                        act.toast(R.string.thBPose_usingDeleteErr_error)
                    }
                    else -> {
                        act.showDeleteDialog {
                            // delete emits the id, which sets thBPoseChanged, but the screen is
                            // popped right after.
                            ThBPoseManager.delete(thBPose)
                            findNavController().popBackStack()
                        }
                    }
                }
            }
            R.id.menu_stat -> {
                val directions = ThBPoseInfoAeFragmentDirections
                    .actionThBPoseInfoAeFragmentToBPhotosFragment(thBPose._id)
                findNavController().navigateSafe(directions)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setListeners(isAdding: Boolean) {
        binding.btnMainAction.setOnClickListener {
            // Only an exactly empty field is rejected; text made only of spaces is accepted.
            if (binding.etName.text.toString() == "") {
                act.toastLong(R.string.error_fillFields)
                return@setOnClickListener
            }
            thBPose.name = binding.etName.text.toString()
            if (isAdding) {
                // add stores the new row id on thBPose and emits it before the screen is popped.
                ThBPoseManager.add(thBPose)
            } else {
                thBPose.save()
            }
            findNavController().popBackStack()
        }
    }
}
