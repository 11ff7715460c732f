/*
 * Lets the user edit an exercise filter, shown as chip groups, and save it back to preferences.
 * The filter is loaded from slot 1 on creation. Every chip toggle writes straight into the shared
 * filter object and calls refreshApplyButtonText, which asks the repository for the matching
 * count, refreshes the options menu and publishes a new button label through
 * mainActionButtonState. updateAllByFilter rebuilds all views from the current filter and needs
 * binding to be inflated first. When the main action button is clicked, the filter is saved, an
 * empty fragment result is posted and the back stack is popped.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentThexercisesFilterBinding
import com.torlaria.gymup.feature.thexercise.domain.FilterParameter
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.koin.android.ext.android.inject
import timber.log.Timber

class ThExercisesFilterFragment : MyFragment(), MainActionButtonController, MenuProvider {

    companion object {
        /**
         * Request key for setFragmentResult; the result bundle is empty, so it signals only that
         * the screen finished, with no filter data.
         */
        const val EXTRA_REQUEST_CODE_FILTER = "EXTRA_REQUEST_CODE_FILTER"
    }

    /**
     * The single instance that every chip listener mutates; picking a history entry replaces it
     * wholesale, so all views must be rebuilt afterwards.
     */
    private lateinit var filter: ThExercisesFilter
    private lateinit var binding: FragmentThexercisesFilterBinding

    private val thExerciseRepo by inject<ThExerciseRepo>()

    /**
     * Stays null until refreshApplyButtonText first runs from updateAllByFilter.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = ThExercisesFilter()
        try {
            // A parse failure only shows a toast, and the screen goes on with the filter as it
            // stands after the failed load.
            filter.loadFromPreferences(1)
        } catch (e: JSONException) {
            context?.toast(R.string.filter_cantLoad_error)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentThexercisesFilterBinding.inflate(layoutInflater)
        updateAllByFilter()

        // Tied to viewLifecycleOwner at RESUMED, so the menu exists only while the view is resumed
        // and is removed together with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_filter, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Only a non-empty filter can be cleared; updateOptionsMenu in refreshApplyButtonText
        // reruns this after each change.
        menu.findItem(R.id.menu_clear).isVisible = !filter.isEmpty
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_clear -> {
                filter.reset()
                updateAllByFilter()
                return true
            }
            R.id.menu_history -> {
                showChooseFilterDialog()
                return true
            }
        }
        return false
    }

    /**
     * A save failure still posts the result and closes the screen, after the toast.
     */
    override fun onMainActionButtonClicked() {
        try {
            filter.saveToPreferences()
        } catch (e: JSONException) {
            context?.toast(R.string.filter_cantSave_error)
        }

        setFragmentResult(EXTRA_REQUEST_CODE_FILTER, bundleOf())
        findNavController().popBackStack()
    }

    /**
     * titles and ids are parallel lists read at the same index. Each chip's view id is set to the
     * parameter id, so chipGroup.check can target it directly.
     */
    private fun updateFilterViews(filterParameter: FilterParameter, chipGroup: ChipGroup) {
        chipGroup.removeAllViews()

        filterParameter.titles.forEachIndexed { index: Int, title: String ->
            val id = filterParameter.ids[index]
            val ch = layoutInflater.inflate(R.layout.item_filter_param, chipGroup, false) as Chip
            ch.text = title
            ch.id = id
            chipGroup.addView(ch)

            // The selection is restored before the listener is attached, so it neither re-adds the
            // id nor triggers a count query.
            if (filterParameter.selectedIds.contains(id))
                chipGroup.check(ch.id)
            ch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) filterParameter.selectedIds.add(id)
                else filterParameter.selectedIds.remove(id)
                refreshApplyButtonText()
            }
        }
    }

    /** show dialog with filters that was used before (not empty only) */
    private fun showChooseFilterDialog() {
        // Scans preference slots 1 to 5, logging and skipping those that fail to parse and
        // dropping empty ones. The dialog's which index therefore points into filters, not at a
        // slot number.
        val filters = ArrayList<ThExercisesFilter>()
        for (i in 1..5) {
            val f = ThExercisesFilter()
            try {
                f.loadFromPreferences(i)
            } catch (e: JSONException) {
                Timber.e(e)
                continue
            }
            if (!f.isEmpty) filters.add(f)
        }
        if (filters.size == 0) {
            context?.toast(R.string.filter_noFilters_error)
            return
        }
        // Every index is filled, so filterNotNull keeps the list aligned with filters.
        val filtersDetails = arrayOfNulls<String>(filters.size)
        for (i in filters.indices) {
            filtersDetails[i] = filters[i].getTextDescription()
        }
        val adapter = FilterAdapter(requireContext(), filtersDetails.filterNotNull().toTypedArray())
        // A checked item of -1 means nothing is preselected. A pick swaps in that filter object
        // and rebuilds every view so the listeners bind to the new instance.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.filter_usedBefore_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(adapter, -1) { dialog, which ->
                filter = filters[which]
                updateAllByFilter()
                dialog.cancel()
            }
            .show()
    }


    /** @see [updateMainViews] */
    private fun updateAllByFilter() {
        // Main chips come first, then each parameter group, then a single count refresh at the
        // end.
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
     * 1. Remove all previous listeners
     * 2. Check fields
     * 3. Set listeners
     */
    private fun updateMainViews() {
        // Listeners are detached before clearCheck and check run. Otherwise clearCheck would write
        // false into every flag, and each programmatic check would fire a repository count.
        binding.cgMain.setOnCheckedChangeListener(null)
        binding.chPopular.setOnCheckedChangeListener(null)
        binding.chKnown.setOnCheckedChangeListener(null)
        binding.chFavorite.setOnCheckedChangeListener(null)
        binding.chAddedByUser.setOnCheckedChangeListener(null)
        binding.chWithArchived.setOnCheckedChangeListener(null)

        binding.cgMain.clearCheck()
        if (filter.popular) binding.cgMain.check(R.id.ch_popular)
        if (filter.known) binding.cgMain.check(R.id.ch_known)
        if (filter.favorite) binding.cgMain.check(R.id.ch_favorite)
        if (filter.addedByUser) binding.cgMain.check(R.id.ch_addedByUser)
        if (filter.withArchived) binding.cgMain.check(R.id.ch_withArchived)

        binding.chPopular.setOnCheckedChangeListener { _, isChecked ->
            filter.popular = isChecked
            refreshApplyButtonText()
        }
        binding.chKnown.setOnCheckedChangeListener { _, isChecked ->
            filter.known = isChecked
            refreshApplyButtonText()
        }
        binding.chFavorite.setOnCheckedChangeListener { _, isChecked ->
            filter.favorite = isChecked
            refreshApplyButtonText()
        }
        binding.chAddedByUser.setOnCheckedChangeListener { _, isChecked ->
            filter.addedByUser = isChecked
            refreshApplyButtonText()
        }
        binding.chWithArchived.setOnCheckedChangeListener { _, isChecked ->
            filter.withArchived = isChecked
            refreshApplyButtonText()
        }
    }

    private fun refreshApplyButtonText() {
        val totalAmount = thExerciseRepo.getThExercisesAmount(filter)

        var message: String

        // update menu visibility (we can clear only non-empty filter)
        updateOptionsMenu()

        // update apply button text
        if (totalAmount > 0) {
            // Picks the string form from the last two digits, then the last digit. For 11 (11 %
            // 100 = 11) or 112 (112 % 100 = 12) it gives show1. For 21 (21 % 10 = 1) it gives
            // show2, for 23 show3, and for 25 show1.
            val mes: String = when (totalAmount % 100) {
                11, 12, 13, 14 -> getString(R.string.thExercise_show1_action)
                else -> when (totalAmount % 10) {
                    1 -> getString(R.string.thExercise_show2_action)
                    2, 3, 4 -> getString(R.string.thExercise_show3_action)
                    else -> getString(R.string.thExercise_show1_action)
                }
            }
            // Each show string takes the count as its format argument.
            message = String.format(mes, totalAmount)
        } else {
            // Used when the repository reports zero matches, or a negative count.
            message = getString(R.string.thExercise_notFound_action)
        }

        mainActionButtonState.value = ActionButtonState(message)
    }
}
