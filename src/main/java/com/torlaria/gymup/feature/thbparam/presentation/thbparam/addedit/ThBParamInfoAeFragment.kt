/*
 * Lets the user add a new ThBParam or edit an existing one, showing only its name in an editable
 * field. onCreate either loads the entity by the navigation id or builds a blank one, then listens
 * for repo change events on that id and only sets a reload flag when one arrives. onCreateView
 * runs checkEntity, which may reload the entity, before filling the form. The main action button
 * and the save menu item both end in onMainActionButtonClicked, which adds or saves the entity
 * depending on the navigation id.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparam.addedit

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
import com.torlaria.gymup.databinding.FragmentThbparamAeBinding
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject

class ThBParamInfoAeFragment : MyFragment(), MainActionButtonController, MenuProvider {

    private val thBParamRepo: ThBParamRepo by inject()
    private val args: ThBParamInfoAeFragmentArgs by navArgs()
    /**
     * Stays uninitialized when the repo finds no entity in onCreate; checkEntity detects this.
     */
    lateinit var thBParam: ThBParam
    /**
     * Set by the change listener and cleared by checkEntity once the entity has been reloaded.
     */
    private var thBParamChanged = false
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    private lateinit var binding: FragmentThbparamAeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id of zero or below means add mode.
        thBParam = if (args.thBParamId > 0) {
            // Returning here leaves thBParam unset and skips registering the listener, so
            // onCreateView then pops back.
            thBParamRepo.getThBParam(args.thBParamId) ?: return
        } else {
            // The id Long.MIN_VALUE is below zero, so onCreateView flags the entity as user-added
            // and onPrepareMenu hides the stat and delete items.
            ThBParam(Long.MIN_VALUE, "", null, false, null, null)
        }

        // Mark the entity for reload when it is changed elsewhere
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
        // No usable entity means no view is built and the screen closes.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentThbparamAeBinding.inflate(layoutInflater)
        // Runs after checkEntity, so a reloaded entity's name is the one shown.
        if (thBParam.id > 0) {
            binding.etName.setText(thBParam.name)
        } else {
            thBParam.isAddedByUser = true
        }

        // The title follows the navigation id, not thBParam.id, which matches the add-or-save
        // choice below.
        val mainActionTitle = if (args.thBParamId > 0) R.string.action_save
            else R.string.action_addToHandbook
        mainActionButtonState.value = ActionButtonState(getString(mainActionTitle))

        // The menu is tied to the view lifecycle and shown only while the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // On an empty name only the snackbar appears, and nothing is saved or closed.
        if (binding.etName.isEmpty()) {
            uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        thBParam.name = binding.etName.text.toString()
        if (args.thBParamId <= 0) {
            thBParamRepo.add(thBParam)
        } else {
            thBParamRepo.saveThBParam(thBParam)
        }
        findNavController().popBackStack()
    }

    /**
     * Returns false when onCreate never assigned an entity, or when a pending reload finds it
     * gone; otherwise it reloads once if flagged and returns true.
     */
    private fun checkEntity(): Boolean {
        if (!this::thBParam.isInitialized) {
            return false
        }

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
        // A new, unsaved entity has no history to view and nothing to delete.
        menu.findItem(R.id.menu_stat).isVisible = thBParam.id > 0
        menu.findItem(R.id.menu_delete).isVisible = thBParam.id > 0
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_stat -> {
                findNavController().navigateSafe(
                    ThBParamInfoAeFragmentDirections
                        .actionThBParamInfoAeFragmentToThBParamHistoryFragment(thBParam.id)
                )
            }
            R.id.menu_delete -> {
                // An entity that is in use only gets a toast; otherwise a confirmation dialog
                // deletes it and closes the screen.
                if (thBParamRepo.isThBParamInUse(thBParam)) {
                    toast(R.string.thBPose_usingDeleteErr_error)
                } else {
                    uiHelper.showDeleteDialog(listOf(thBParam.name)) {
                        thBParamRepo.delete(thBParam)
                        findNavController().popBackStack()
                    }
                }
            }
            else -> {
                // Unknown items return false so other menu providers can handle them.
                return false
            }
        }
        return true
    }
}
