/*
 * Lists the equipment configurations for one workout exercise, keyed by its thExerciseId, and lets
 * the user open one, add one with the FAB, or multi-select rows and delete them. onCreate loads
 * the exercise from the navigation argument and subscribes to workout change events, which only
 * set a flag. onCreateView then reloads the exercise if that flag is set, or pops back if it
 * cannot be loaded. fillList rebuilds the adapter and shows either the list or the hint view, and
 * the contextual action mode calls it again after deleting.
 */
package com.torlaria.gymup.training.ui.equipcfg

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentEquipcfgsBinding
import com.torlaria.gymup.databinding.FtrFabEmptySpaceBinding
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.model.equipcfg.EquipCfg
import com.torlaria.gymup.training.model.equipcfg.EquipCfgManager
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EquipCfgsFragment : MyFragment() {
    private lateinit var binding: FragmentEquipcfgsBinding
    private val args: EquipCfgsFragmentArgs by navArgs()

    lateinit var wExercise: WExercise
    /**
     * Set by the workout change subscription when an event matches the exercise's ownerId. Read
     * and cleared only by checkEntity.
     */
    private var workoutChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            wExercise = WExercise(args.wExerciseId)
        } catch (e: NoEntityException) {
            // Returning here leaves wExercise uninitialized. checkEntity then reports false, so
            // onCreateView pops back instead of touching the missing exercise.
            return
        }

        // Collected in lifecycleScope, so events are seen even while no view exists. Each event
        // only marks the cached exercise stale; the reload happens later in checkEntity.
        WorkoutManager.listenWorkoutChange()
            .filter { it == wExercise.ownerId }
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null view is returned right after popBackStack, so binding is never inflated for an
        // exercise that is gone.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentEquipcfgsBinding.inflate(layoutInflater)
        val footerBinding = FtrFabEmptySpaceBinding.inflate(layoutInflater)

        // The footer is added as not selectable, so it never reaches the click listener below and
        // takes no part in multi-choice mode.
        binding.lvItems.addFooterView(footerBinding.root, null, false)

        // view в cab (contextual action bar)
        binding.lvItems.choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL
        binding.lvItems.setMultiChoiceModeListener(MultiChoiceImpl(binding.lvItems))

        binding.lvItems.setOnItemClickListener { parent, view, position, id ->
            val equipCfg = parent.adapter.getItem(position) as EquipCfg

            // Opening a row passes its _id. The FAB path passes no id instead.
            navigateToEquipCfgScreen(wExercise.id, equipCfg._id)
        }

        getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        fillList()
        setListeners()
        return binding.root
    }

    private fun checkEntity(): Boolean {
        // False when onCreate failed to load the exercise.
        if (!this::wExercise.isInitialized) return false
        if (workoutChanged) {
            workoutChanged = false
            try {
                // Reloads by id to pick up the changes flagged by the subscription. If the
                // exercise no longer exists, returns false and the caller leaves the screen.
                wExercise = WExercise(wExercise.id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    override fun onFabClicked() {
        navigateToEquipCfgScreen(wExercise.id)
    }

    private fun navigateToEquipCfgScreen(wExerciseId: Long, equipCfgId: Long? = null) {
        // A missing equipCfgId is sent as -1, which is what onFabClicked produces by omitting it.
        val direction = EquipCfgsFragmentDirections.actionEquipCfgsFragmentToEquipCfgInfoAeFragment(
            equipCfgId = equipCfgId ?: -1,
            wExerciseId = wExerciseId
        )
        findNavController().navigateSafe(direction)
    }

    private fun setListeners() {
        binding.incHint.root.setOnClickListener {
            getAct().showHintDialog(getString(R.string.equipCfg_screenDescription_hint))
        }
    }

    private fun fillList() {
        val equipCfgs = EquipCfgManager.getEquipCfgs(wExercise.thExerciseId)
        val adapter = EquipCfgArrayAdapter(getAct(), equipCfgs, wExercise)
        binding.lvItems.adapter = adapter
        // With zero configurations the list is hidden and the hint is shown, and the hint's click
        // opens the description dialog. One or more configurations reverse this.
        if (equipCfgs.isEmpty()) {
            binding.lvItems.visibility = View.GONE
            binding.incHint.root.visibility = View.VISIBLE
        } else {
            binding.lvItems.visibility = View.VISIBLE
            binding.incHint.root.visibility = View.GONE
        }
    }

    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    private inner class MultiChoiceImpl(private val listView: AbsListView) : AbsListView.MultiChoiceModeListener {

        override fun onItemCheckedStateChanged(mode: ActionMode, position: Int, id: Long, checked: Boolean) {
            // Reads the count from the list after each toggle rather than tracking it here.
            setSubtitle(mode, listView.checkedItemCount)
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.fragment_cab, menu)
            getAct().setActionMode2(mode)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu needs no update.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.menu_delete -> {
                    getAct().showDeleteDialog {
                        // Deletion runs only if the dialog's callback fires. The list is rebuilt
                        // from storage before the action mode is finished.
                        listView.checkedItemIds.forEach { EquipCfgManager.delete(it) }
                        fillList()
                        getAct().finishActionMode()
                    }
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            getAct().setActionMode2(null)
        }

        private fun setSubtitle(mode: ActionMode, selectedCount: Int) {
            // With nothing selected, the subtitle is cleared. Otherwise the count goes into the
            // title, so three checked rows show "3".
            if (selectedCount == 0) mode.subtitle = null
            else mode.title = selectedCount.toString()
        }
    }
}
