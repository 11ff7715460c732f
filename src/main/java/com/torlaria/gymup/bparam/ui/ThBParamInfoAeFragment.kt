/*
 * Provides a screen that either creates a new ThBParam or edits an existing one. The navigation
 * argument picks the mode: -1 means add. onCreate loads the entity and starts listening for change
 * events on its id. onCreateView then calls checkEntity, which reloads the entity if a change was
 * flagged, or pops the back stack if loading failed, before filling the name field. The main
 * button writes the name and then adds or saves. The options menu offers delete, refused while the
 * param is in use, and a history screen for stored entities.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bparam.model.ThBParam
import com.torlaria.gymup.bparam.model.ThBParamManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommon1valueBinding
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ThBParamInfoAeFragment : MyFragment() {

    private lateinit var binding: FragmentCommon1valueBinding
    private val args: ThBParamInfoAeFragmentArgs by navArgs()
    lateinit var thBParam: ThBParam
    /**
     * Set by the change listener when a change is reported for this entity's id; checkEntity
     * consumes and resets it so the view is rebuilt from freshly loaded data.
     */
    private var thBParamChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thBParam = try {
            if (args.thBParamId != -1L)
                ThBParam(args.thBParamId)
            else
                ThBParam()
        } catch (e: NoEntityException) {
            // Returning here leaves thBParam uninitialized and skips the listener; checkEntity
            // then reports that, and onCreateView pops the back stack instead of showing an empty
            // form.
            return
        }

        ThBParamManager.listenThBParamChange()
            .filter { changedThBParamId -> changedThBParamId == thBParam._id }
            .onEach { thBParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs on every view creation, for example on returning from the history screen, so a
        // change flagged while the view was gone is reloaded here first.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentCommon1valueBinding.inflate(layoutInflater)
        if (thBParam._id != -1L) {
            binding.etName.setText(thBParam.name)
        } else {
            // Only new entities get this flag, before they are passed to ThBParamManager.add.
            thBParam.isAddedByUser = true
            binding.etName.requestFocus()
            getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        binding.btnMainAction.setText(
            if(args.thBParamId !=-1L) R.string.action_save else R.string.action_add
        )
        setHasOptionsMenu(true)
        // isAdding comes from the argument rather than thBParam._id; both agree here because a new
        // ThBParam has id -1 until it is added.
        setListeners(isAdding = args.thBParamId == (-1L))

        return binding.root
    }

    /**
     * @return true if entity data is valid, else false
     */
    private fun checkEntity(): Boolean {
        if (!::thBParam.isInitialized) return false

        if (thBParamChanged) {
            thBParamChanged = false
            try {
                thBParam = ThBParam(thBParam._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    private fun setListeners(isAdding: Boolean) {
        binding.btnMainAction.setOnClickListener {
            // An empty name shows an error and leaves the entity untouched; a name of only spaces
            // passes this check.
            if (binding.etName.text.toString() == "") {
                getAct().toastLong(R.string.error_fillFields)
                return@setOnClickListener
            }
            thBParam.name = binding.etName.text.toString()

            if (isAdding)
                ThBParamManager.add(thBParam)
            else
                thBParam.save()
            findNavController().popBackStack()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thbparam_user, menu)

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Both items need a positive id, so a new entity with id -1 shows neither history nor
        // delete.
        menu.findItem(R.id.menu_stat).isVisible = thBParam._id > 0L
        menu.findItem(R.id.menu_delete).isVisible = thBParam._id > 0L
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete -> {
                when {
                    // Deletion is refused while BParamManager reports the param as in use;
                    // otherwise it happens only after the user confirms the dialog, and the screen
                    // then closes.
                    BParamManager.isThBParamInUse(thBParam) -> getAct().toast(R.string.thBPose_usingDeleteErr_error)
                    else -> getAct().showDeleteDialog {
                        ThBParamManager.delete(thBParam)
                        findNavController().popBackStack()
                    }
                }
                true
            }
            R.id.menu_stat -> {
                val action = ThBParamInfoAeFragmentDirections
                    .actionThBParamInfoAeFragmentToThBParamHistoryFragment(thBParam._id)
                findNavController().navigateSafe(action)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
