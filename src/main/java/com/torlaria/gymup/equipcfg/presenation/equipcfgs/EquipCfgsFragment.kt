/*
 * Shows the equipment configurations for one workout exercise, found by the id in the navigation
 * arguments, as a list with a help hint, and opens an add/edit screen from the FAB or a tap. Data
 * flows from the repo into an immutable-per-update items list, which is resubmitted to the adapter
 * whenever it changes. A long press starts a contextual action mode for multi-select. Selection
 * lives only in the items' selected flags, and the action mode title and menu are recomputed from
 * that list after each change. A workout-change subscription only sets a flag, so the exercise is
 * refetched lazily when the view is next created.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfgs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class EquipCfgsFragment : MyFragment(), UserChangeController,
    FloatingActionButtonController {
    private val args by navArgs<EquipCfgsFragmentArgs>()
    private lateinit var binding: FragmentCommonListWithHintBinding
    private lateinit var adapter: EquipCfgAdapter
    internal lateinit var wExercise: WExercise

    override val fabImageResource = R.drawable.ic_add_white_24dp
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
    internal val equipCfgRepo by inject<EquipCfgRepo>()
    private val workoutRepo by inject<WorkoutRepo>()

    private var items = mutableListOf<EquipCfgItem>()
    /**
     * Set by the workout-change flow in onCreate and consumed in checkEntity, so the exercise is
     * reread only when its own workout changed.
     */
    private var workoutChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the exercise is missing, wExercise stays uninitialized and the subscription is
        // skipped, so onCreateView later pops back instead of building the list.
        wExercise = workoutRepo.getWExercise(args.wExerciseId) ?: return
        // Only events for this exercise's workout count, and the collection ends with the
        // fragment's lifecycleScope.
        workoutRepo.listenWorkoutChange()
            .filter { id -> id == wExercise.workoutId }
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)
        initTableSection()
        requestDataAndUpdateAll()
        setListeners()

        return binding.root
    }

    /** Проверяет, что упражнение есть */
    private fun checkEntity(): Boolean {
        if (!::wExercise.isInitialized) return false

        // The flag is cleared before refetching, so a second view creation without new changes
        // reuses the cached exercise.
        if (workoutChanged) {
            workoutChanged = false
            wExercise = workoutRepo.getWExercise(wExercise.id) ?: return false
        }
        return true
    }

    override fun onFabClicked() {
        navigateToEquipCfgScreen(wExercise.id)
    }

    private fun navigateToEquipCfgScreen(wExerciseId: Long, equipCfgId: Long? = null) {
        // Passing a null equipCfgId, as the FAB does, sends Long.MIN_VALUE in place of a config
        // id.
        val action = equipCfgId?.let {
            EquipCfgsFragmentDirections.actionEquipCfgsFragmentToEquipCfgInfoAeFragment(it, wExerciseId)
        } ?: EquipCfgsFragmentDirections.actionEquipCfgsFragmentToEquipCfgInfoAeFragment(Long.MIN_VALUE, wExerciseId)
        findNavController().navigateSafe(action)
    }

    private fun setListeners() {
        binding.inHint.root.setOnSafeClickListener {
            getAct().showHintDialog(
                getString(R.string.equipCfg_screenDescription_hint)
            )
        }
    }

    private fun initTableSection() {
        adapter = EquipCfgAdapter(wExercise, workoutRepo).apply {
            actionListener = (object : EquipCfgAdapter.ActionListener {
                override fun onItemClick(equipCfgItem: EquipCfgItem) {
                    // Outside action mode a tap opens the config; while selecting, a tap only
                    // toggles it.
                    if (getAct().actionMode == null) {
                        navigateToEquipCfgScreen(wExercise.id, equipCfgItem.equipCfg.id)
                    } else { //режим выбора
                        toggleSelection(equipCfgItem.equipCfg.id)
                        updateActionMode()
                    }
                }

                override fun onItemLongClick(equipCfgItem: EquipCfgItem) {
                    // Action mode must exist before updateActionMode runs, otherwise that call
                    // would just finish nothing and not show the count.
                    createActionModeIfNecessary()
                    toggleSelection(equipCfgItem.equipCfg.id)
                    updateActionMode()
                }
            })
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
    }

    /** Установить/снять выбор конфигурации */
    private fun toggleSelection(equipCfgId: Long) {
        // Builds a new list instead of mutating it, so only the matching entry becomes a new
        // instance with the flag flipped and the others are passed through unchanged.
        items = items.map { item ->
            val copy = item.equipCfg.id == equipCfgId
            if (copy) {
                item.copy(selected = !item.selected)
            } else {
                item
            }
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun clearSelection() {
        // Called from onDestroyActionMode, so closing the mode by any route drops every selection.
        items = items.map { item ->
            if (item.selected) {  //копировать, только если нужно
                item.copy(selected = false)
            } else {
                item
            }
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun createActionModeIfNecessary() {
        // A second long press while selecting only toggles another item.
        if (getAct().actionMode != null)
            return // action mode is already started

        getAct().actionMode =
            getAct().startSupportActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    mode.menuInflater.inflate(R.menu.fragment_cab_equipcfgs, menu)
                    return true
                }

                // Returning false tells the framework the menu was not changed here; visibility is
                // set in updateActionMode instead.
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.menu_edit -> {
                            val selectedItems = items.filter { it.selected }
                            // Editing needs exactly one selected item; with none or several the
                            // click is left unhandled.
                            if (selectedItems.size == 1) {
                                navigateToEquipCfgScreen(wExercise.id, selectedItems.first().equipCfg.id)
                            } else return false
                        }
                        R.id.menu_delete -> {
                            val selectedItems = items.filter { it.selected }
                            // Dates are collected up front for the confirmation text; the selected
                            // items are deleted only when the dialog confirms.
                            val dates = selectedItems
                                .map { it.equipCfg.addDateTime.toHumanDate(requireContext()) }
                            getAct().showDeleteDialog(dates) {
                                selectedItems.forEach { equipCfgRepo.delete(it.equipCfg) }
                                // Reloading yields fresh unselected items, so updateActionMode
                                // sees zero selected and finishes the action mode.
                                requestDataAndUpdateAll()
                            }
                        }
                        else -> return false
                    }
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    // Cleared before clearSelection so the activity no longer reports an open mode
                    // while the list is reset.
                    getAct().actionMode = null
                    clearSelection()
                }
            })
    }

    /**
     * Запрашивает данные для списка
     */
    internal fun requestDataAndUpdateAll() {
        // A full reload already reflects the current data, so a pending change flag is dropped
        // here.
        workoutChanged = false
        // Fails with an exception if the exercise has no thExerciseId.
        items = equipCfgRepo.getEquipCfgs(wExercise.thExerciseId!!)
            .map { EquipCfgItem(it) }
            .toMutableList()
        adapter.submitList(items)
        // Fades the hint in or out when the list switches between empty and non-empty.
        TransitionManager.beginDelayedTransition(binding.root as ViewGroup, Fade())
        binding.inHint.llHintRoot.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        updateActionMode()
    }

    private fun updateActionMode() {
        // For example, with two items selected the title becomes "2" and Edit is hidden; with one
        // it is shown; with zero the mode is finished.
        val counter = items.count{it.selected}
        if (counter == 0) {
            getAct().finishActionMode()
            return
        }
        getAct().actionMode?.apply {
            title = counter.toString()
            menu.findItem(R.id.menu_edit).isVisible = counter == 1
        }
    }
}
