/*
 * Lets the user add a ThBParam or edit one's name; a positive navigation id means edit, anything
 * else means add. onCreate loads the entity or builds a blank one, and subscribes to repository
 * change events. onCreateView validates the entity, reloading it if it was flagged as changed,
 * then fills the name field and sets the main action button label. Saving runs through
 * onMainActionButtonClicked, which the action button and the menu item both reach. Saving and
 * deleting each end by popping the back stack.
 */
package com.torlaria.gymup.th_bparam.presentation.thbparam_ae

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.isEmpty
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbparamAeBinding
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class ThBParamInfoAeFragment : MyFragment(), MainActionButtonController, MenuProvider {
    private val args: ThBParamInfoAeFragmentArgs by navArgs()
    private val thBParamRepo: ThBParamRepo by inject()

    private lateinit var binding: FragmentThbparamAeBinding
    private lateinit var thBParam: ThBParam
    private var thBParamChanged = false
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thBParam = if (args.thBParamId > 0) {
            // If the repository has no entity for this id, onCreate returns with thBParam unset.
            // checkEntity then fails, and onCreateView pops back.
            thBParamRepo.getThBParam(args.thBParamId) ?: return
        } else {
            // Long.MIN_VALUE fails every id > 0 check below, so the fragment treats this entity as
            // new.
            ThBParam(Long.MIN_VALUE, "", null, false, null, null)
        }

        // Mark the entity as stale when it is changed elsewhere, so it is reloaded on view creation
        thBParamRepo.listenThBParamChange()
            .filter { it == thBParam.id }
            .onEach { thBParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On failure no binding is inflated. Returning null here is safe only because nothing else
        // touches binding before the fragment is popped.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentThbparamAeBinding.inflate(layoutInflater)

        if (thBParam.id > 0) {
            binding.etName.setText(thBParam.name)
        } else {
            // Only a new entity is marked as user-added. An existing entity keeps its stored flag.
            thBParam.addedByUser = true
        }

        val buttonMsgId = if (args.thBParamId > 0) R.string.action_save
        else R.string.action_addToHandbook
        mainActionButtonState.value = ActionButtonState(getString(buttonMsgId))

        // The menu is tied to the view lifecycle and shown only while the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // With an empty name nothing is written, and the fragment stays open.
        if (binding.etName.isEmpty()) {
            getAct().showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        thBParam.name = binding.etName.text.toString()
        // The navigation argument, not the entity id, chooses between updating and inserting.
        if (args.thBParamId > 0) {
            thBParamRepo.saveThBParam(thBParam)
        } else {
            thBParamRepo.add(thBParam)
        }
        findNavController().popBackStack()
    }

    /**
     * Returns false when onCreate left thBParam unset, or when a reload after a change event finds
     * nothing. The flag is cleared before the reload, so a failed reload is not retried.
     */
    private fun checkEntity(): Boolean {
        if (!::thBParam.isInitialized) return false
        if (thBParamChanged) {
            thBParamChanged = false
            thBParam = thBParamRepo.getThBParam(thBParam.id) ?: return false
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbparam_user, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // History and delete make sense only for a stored entity, so a new one hides both.
        menu.findItem(R.id.menu_stat).isVisible = thBParam.id > 0
        menu.findItem(R.id.menu_delete).isVisible = thBParam.id > 0
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_delete -> {
                // A parameter still in use is never deleted. Otherwise deletion waits for the user
                // to confirm in the dialog.
                if (thBParamRepo.isThBParamInUse(thBParam)) {
                    toast(R.string.thBPose_usingDeleteErr_error)
                } else {
                    getAct().showDeleteDialog(listOf(thBParam.name)) {
                        thBParamRepo.delete(thBParam)
                        findNavController().popBackStack()
                    }
                }
            }
            R.id.menu_stat -> {
                val action = ThBParamInfoAeFragmentDirections
                    .actionThBParamInfoAeFragmentToThBParamHistoryFragment(thBParam.id)
                findNavController().navigateSafe(action)
            }
            // The menu's save action shares the action button's validation and save path.
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            else -> return false
        }
        return true
    }
}
