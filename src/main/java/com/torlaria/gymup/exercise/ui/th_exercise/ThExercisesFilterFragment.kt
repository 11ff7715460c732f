/*
 * A filter screen for exercises: it loads the working filter from preferences slot 1 and mirrors
 * each of its categories into a group of chips, and chip changes write straight back into that
 * filter object. Each change recounts the matching exercises for the apply button text and
 * invalidates the menu, so the clear item is shown only while the filter is not empty. Apply saves
 * the filter, posts a fragment result and pops back. The history menu can swap the working filter
 * for one of up to five saved filters, after which every chip group is rebuilt.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.FilterParameter
import com.torlaria.gymup.common.ui.FilterAdapter
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThExsFilterBinding
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.model.ThExercisesFilter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONException
import timber.log.Timber

class ThExercisesFilterFragment : MyFragment() {
    private lateinit var binding: FragmentThExsFilterBinding

    // current state of the chips
    private lateinit var filter: ThExercisesFilter

    companion object {
        /**
         * The result is posted with an empty bundle, so it only signals that apply was pressed.
         */
        const val EXTRA_REQUEST_CODE_FILTER = "EXTRA_REQUEST_CODE_FILTER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = ThExercisesFilter()
        try {
            // A JSONException only shows a toast, so the screen still opens with whatever state
            // the new filter holds.
            filter.loadFromPreferences(1)
        } catch (e: JSONException) {
            context?.toast(R.string.filter_cantLoad_error)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThExsFilterBinding.inflate(layoutInflater)
        binding.btnApply.setOnClickListener {
            // save filter
            try {
                filter.saveToPreferences()
            } catch (e: JSONException) {
                context?.toast(R.string.filter_cantSave_error)
            }
            // The result is posted and the screen popped even when saving failed and a toast was
            // shown.
            setFragmentResult(EXTRA_REQUEST_CODE_FILTER, bundleOf())
            findNavController().popBackStack()
        }
        // This has to run after the binding is inflated, because every step it calls reads chip
        // groups or the button from the binding.
        updateAllByFilter()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_filter, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // This runs again after each invalidateOptionsMenu call in refreshApplyButtonText, so
        // clear visibility follows every chip change.
        menu.findItem(R.id.menu_clear).isVisible = !filter.isEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_history -> {
            showChooseFilterDialog()
            true
        }
        R.id.menu_clear -> {
            // reset changes the filter in place, but the chips still show the old state until they
            // are rebuilt.
            filter.reset()
            updateAllByFilter()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * titles and ids are read as parallel lists, where title i belongs to id i. Chip ids are set
     * to parameter ids so that check can select them. The listener is attached only after the
     * initial check, so restoring a selected chip does not add its id to selectedIds a second
     * time. removeAllViews also drops the old chips whose listeners wrote into a previous filter's
     * parameters.
     */
    private fun updateFilterViews(filterParameter: FilterParameter, chipGroup: ChipGroup) {
        chipGroup.removeAllViews()
        filterParameter.titles.forEachIndexed { i, paramName ->
            val paramId = filterParameter.ids[i]
            val chip = layoutInflater.inflate(R.layout.item_filter_param, chipGroup, false) as Chip
            chip.text = paramName
            chip.id = paramId
            chipGroup.addView(chip)
            if (filterParameter.selectedIds.contains(paramId)) chipGroup.check(chip.id)
            chip.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) filterParameter.selectedIds.add(paramId)
                else filterParameter.selectedIds.remove(paramId)
                refreshApplyButtonText()
            }
        }
    }

    private fun showChooseFilterDialog() {
        val oldFilters = ArrayList<ThExercisesFilter>()
        // Slots 1 to 5 are read. Empty or unparsable slots are skipped, so a dialog position
        // indexes oldFilters, not a slot number: if only slots 2 and 4 hold filters, position 1 is
        // slot 4.
        for (i in 1..5) {
            val oldFilter = ThExercisesFilter()
            try {
                oldFilter.loadFromPreferences(i)
                if (!oldFilter.isEmpty()) {
                    oldFilters.add(oldFilter)
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
        if (oldFilters.size == 0) {
            context?.toast(R.string.filter_noFilters_error)
            return
        }
        val filtersText = Array(oldFilters.size) { "" }
        for (i in oldFilters.indices) filtersText[i] = oldFilters[i].textDescription
        val adapter = FilterAdapter(act, filtersText)

        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.filter_usedBefore_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(adapter, -1) { dialog, checkedItem ->
                filter = oldFilters[checkedItem]
                // filter now refers to the chosen saved object. The main chip listeners read the
                // field itself, while the parameter chips have to be recreated so they bind to the
                // new object's parameters.
                updateAllByFilter()
                dialog.cancel()
            }
            .show()
    }

    private fun updateAllByFilter() {
        updateMainViews()
        updateFilterViews(filter.mainMuscleWorked, binding.cgMainMuscleWorked)
        updateFilterViews(filter.mechanicsType, binding.cgMechanicsType)
        updateFilterViews(filter.type, binding.cgType)
        updateFilterViews(filter.equipment, binding.cgEquipment)
        updateFilterViews(filter.force, binding.cgForce)
        updateFilterViews(filter.level, binding.cgLevel)
        refreshApplyButtonText()
    }

    /**
     * Listeners are detached first so that clearCheck and check only change the view and do not
     * write back into filter.
     */
    private fun updateMainViews() {
        // uncheck all views without trigger their listeners
        binding.cgMain.setOnCheckedChangeListener(null)
        binding.chPopular.setOnCheckedChangeListener(null)
        binding.chKnown.setOnCheckedChangeListener(null)
        binding.chFavorite.setOnCheckedChangeListener(null)
        binding.chAddedByUser.setOnCheckedChangeListener(null)
        binding.cgMain.clearCheck()

        // update chips view by filter (not triggering listeners)
        if (filter.isPopular()) binding.cgMain.check(R.id.ch_popular)
        if (filter.isKnown) binding.cgMain.check(R.id.ch_known)
        if (filter.isFavorite()) binding.cgMain.check(R.id.ch_favorite)
        if (filter.isAddedByUser()) binding.cgMain.check(R.id.ch_addedByUser)

        binding.chPopular.setOnCheckedChangeListener { _, isChecked ->
            filter.setPopular(isChecked)
            refreshApplyButtonText()
        }
        binding.chKnown.setOnCheckedChangeListener { _, isChecked ->
            filter.isKnown = isChecked
            refreshApplyButtonText()
        }
        binding.chFavorite.setOnCheckedChangeListener { _, isChecked ->
            filter.setFavorite(isChecked)
            refreshApplyButtonText()
        }
        binding.chAddedByUser.setOnCheckedChangeListener { _, isChecked ->
            filter.setAddedByUser(isChecked)
            refreshApplyButtonText()
        }
    }

    /** Update 'apply filter' button text and menu by current filter */
    private fun refreshApplyButtonText() {
        // The count is requested again on every change, and the menu is invalidated here so the
        // clear item tracks the same change.
        val thsCount = ThExerciseManager.getThExercisesAmount(filter)
        act.invalidateOptionsMenu()
        // This picks one of three plural forms from the count. For example, 12 gives 12 % 100 =
        // 12, which is in 11..14, so show1. 21 gives 21 % 10 = 1, so show2. 23 gives show3, and 25
        // falls through to show1.
        val stringResId = when {
            thsCount % 100 in 11..14 -> R.string.thExercise_show1_action
            thsCount % 10 == 1 -> R.string.thExercise_show2_action
            thsCount % 10 in 2..4 -> R.string.thExercise_show3_action
            else -> R.string.thExercise_show1_action
        }
        // A count of zero skips the plural forms and shows the not-found text instead.
        val s = if (thsCount > 0) {
            String.format(getString(stringResId), thsCount)
        } else {
            getString(R.string.thExercise_notFound_action)
        }
        binding.btnApply.text = s
    }
}
