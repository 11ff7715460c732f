/*
 * Lists the equipment configurations stored for a workout exercise's base exercise, and lets the
 * user add, edit or delete them. onCreate loads the WExercise named by the navigation argument and
 * subscribes to change events. onCreateView re-checks that exercise, builds the adapter and loads
 * the list. The `items` list carries the selection flags and is shared by the adapter callbacks,
 * the contextual action bar and the delete handler. Each change submits a new list, and
 * updateActionMode keeps the bar's title and its edit item in step with the selection count.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfgs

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class EquipCfgsFragment : MyFragment(), UserChangeController, FloatingActionButtonController {
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
    private val args: EquipCfgsFragmentArgs by navArgs()
    private val equipCfgRepo by inject<EquipCfgRepo>()
    private val workoutRepo by inject<WorkoutRepo>()
    private val wExerciseRepo by inject<WExerciseRepo>()
    /**
     * Stays null when the argument's id matches no exercise. In that case onCreate skips the
     * subscriptions and onCreateView leaves the screen.
     */
    private var wExercise: WExercise? = null
    /**
     * Set by the change flows and consumed by checkEntity, so a re-read happens only when a
     * related entity has actually changed.
     */
    private var entityChanged = false
    /**
     * Each change replaces this list instead of mutating it, so every submitList call receives a
     * new list.
     */
    private var items = listOf<EquipCfgItem>()
    private lateinit var binding: FragmentCommonListWithHintBinding
    private lateinit var adapter: EquipCfgAdapter

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wExercise = wExerciseRepo.getWExercise(args.wExerciseId)
        if (wExercise == null) return

        listenEntityChange()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Returning null after popping avoids inflating a view without an exercise. This also
        // covers an exercise that was deleted while this screen sat in the back stack, because
        // checkEntity re-reads it.
        if (!checkEntity()) { // wExercise не существует
            findNavController().popBackStack()
            return null
        }

        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)
        initTableSection()

        requestDataAndUpdateAll()
        setListeners()
        return binding.root
    }


    private fun listenEntityChange() {
        // The collectors run in the fragment's lifecycleScope, not the view's, so changes made on
        // other screens are still recorded. They only raise the flag; the reload waits until the
        // next onCreateView.
        workoutRepo.entityActionFlow
            .filter { (workout, _) -> workout.id == wExercise?.workoutId }
            .onEach { entityChanged = true }
            .launchIn(lifecycleScope)

        wExerciseRepo.entityActionFlow
            .filter { (entity, _) -> entity.id == wExercise?.id }
            .onEach { entityChanged = true }
            .launchIn(lifecycleScope)
    }


    /**
     * @return true - если можно отображать
     */
    private fun checkEntity(): Boolean {
        if (wExercise == null) return false
        // The flag is cleared before the re-read, so a burst of change events causes one lookup. A
        // null result means the exercise is gone.
        if (entityChanged) {
            entityChanged = false
            val newWExercise = wExerciseRepo.getWExercise(wExercise!!.id)
            if (newWExercise == null) return false
            wExercise = newWExercise
        }
        return true
    }


    override fun onFabClicked() {
        navigateToEquipCfgScreen(wExercise!!.id)
    }


    private fun navigateToEquipCfgScreen(
        wExerciseId: Long,
        cfgId: Long? = null
    ) {
        val action =
            EquipCfgsFragmentDirections.actionEquipCfgsFragmentToEquipCfgInfoAeFragment(
                cfgId ?: Long.MIN_VALUE, wExerciseId
            )
        findNavController().navigateSafe(action)
    }


    private fun setListeners() {
        binding.inHint.root.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.equipCfg_screenDescription_hint)
        }
    }


    private fun initTableSection() {
        adapter = EquipCfgAdapter(wExercise!!, workoutRepo, wExerciseRepo)
        adapter.actionListener = object : EquipCfgAdapter.ActionListener {
            override fun onItemClick(equipCfgItem: EquipCfgItem) {
                // Outside action mode a tap opens the configuration. Inside action mode it toggles
                // selection, the same as a long click.
                if (uiHelper.actionMode == null) {
                    navigateToEquipCfgScreen(
                        wExercise!!.id, equipCfgItem.equipCfg.id
                    )
                    return
                }
                toggleSelection(equipCfgItem.equipCfg.id)
                updateActionMode()
            }

            override fun onItemLongClick(equipCfgItem: EquipCfgItem) {
                // Starts the contextual bar first, so the following updateActionMode has a mode on
                // which to set the title.
                createActionModeIfNecessary()
                toggleSelection(equipCfgItem.equipCfg.id)
                updateActionMode()
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
    }


    private fun toggleSelection(cfgId: Long) {
        // Only the matching id is flipped. Every other item keeps its current state.
        items = items.map {
            if (it.equipCfg.id == cfgId) it.copy(selected = !it.selected) else it
        }
        adapter.submitList(items)
    }


    private fun clearSelection() {
        items = items.map {
            if (it.selected) it.copy(selected = false) else it
        }
        adapter.submitList(items)
    }


    private fun createActionModeIfNecessary() {
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                val inflater = actionMode.menuInflater
                inflater.inflate(R.menu.fragment_cab_equipcfgs, menu)
                return true
            }

            // Returning false reports that the menu is untouched here. The visibility of the edit
            // item is handled in updateActionMode instead.
            override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_edit -> {
                        val selectedItems = items.filter { it.selected }
                        // Edit needs exactly one selected item. Returning false leaves the bar
                        // open with the selection unchanged.
                        if (selectedItems.size != 1) return false // just in case
                        val cfgId = selectedItems.first().equipCfg.id

                        navigateToEquipCfgScreen(wExercise!!.id, cfgId)
                    }

                    R.id.menu_delete -> {
                        val selectedItems = items.filter { it.selected }
                        // The formatted add dates act as the labels in the confirmation dialog.
                        val selectedCfgDates = selectedItems.map {
                            it.equipCfg.addDateTime.toHumanDate(requireContext())
                        }
                        // Deletion and the reload run only if the dialog's callback fires. The
                        // reload rebuilds every item as unselected, so updateActionMode then
                        // finishes the bar.
                        uiHelper.showDeleteDialog(selectedCfgDates) {
                            selectedItems.forEach { (equipCfg) ->
                                equipCfgRepo.delete(equipCfg)
                            }
                            requestDataAndUpdateAll()
                        }
                    }

                    else -> return false
                }
                return true
            }

            // Clearing the helper's reference makes later taps navigate again. clearSelection then
            // drops every selection flag.
            override fun onDestroyActionMode(actionMode: ActionMode) {
                uiHelper.actionMode = null
                clearSelection()
            }
        })
    }


    private fun requestDataAndUpdateAll() {
        // The data is read fresh here, so any pending change flag is no longer needed.
        entityChanged = false
        // Configurations are fetched by thExerciseId. They therefore belong to the underlying
        // exercise, not only to this workout entry.
        val thExerciseId = wExercise!!.thExerciseId!!
        val eCs = equipCfgRepo.getEquipCfgs(thExerciseId)
        items = eCs.map { EquipCfgItem(it) }

        adapter.submitList(items)
        // Fades the hint in or out when the list switches between empty and non-empty.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.inHint.llHintRoot.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        updateActionMode()
    }


    /**
     * Отобразить/обновить количество выделенных пунктов
     */
    private fun updateActionMode() {
        val selectedCount = items.count { it.selected }
        // A count of zero ends action mode, for example after the last item is deselected or after
        // a reload.
        if (selectedCount == 0) {
            uiHelper.finishActionMode()
            return
        }
        uiHelper.actionMode?.let { mode ->
            mode.title = selectedCount.toString()
            val menuItem = mode.menu.findItem(R.id.menu_edit)
            // For example, with two items selected the title reads "2" and edit is hidden; with
            // one selected, edit is shown.
            menuItem.isVisible = selectedCount == 1
        }
    }
}
