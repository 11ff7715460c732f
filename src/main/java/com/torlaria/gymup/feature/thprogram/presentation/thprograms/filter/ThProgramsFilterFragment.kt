/*
 * Lets the user choose training-program filter criteria as chips and shows on the main action
 * button how many programs match. The filter is loaded from preferences slot 1 in onCreate and
 * edited in place by the chip listeners. Each change recounts matches through the repository and
 * refreshes the menu. The history item can swap in a filter stored in slots 1 to 5. The action
 * button saves the filter, sends an empty result and pops back.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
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
import com.torlaria.gymup.databinding.FragmentThprogramsFilterBinding
import com.torlaria.gymup.feature.thexercise.domain.FilterParameter
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.filter.FilterAdapter
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.koin.android.ext.android.inject
import timber.log.Timber

class ThProgramsFilterFragment : MyFragment(), MainActionButtonController, MenuProvider {

    private lateinit var binding: FragmentThprogramsFilterBinding
    /**
     * Chip listeners change this object's parameter selections directly, so after it is replaced
     * or reset the chips must be rebuilt with updateAllByFilter.
     */
    private lateinit var filter: ThProgramsFilter
    private val thProgramRepo: ThProgramRepo by inject()

    /**
     * Stays null until refreshApplyButtonText first runs during onCreateView.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = ThProgramsFilter()
        try {
            // If loading fails, the new empty filter is kept and only a toast is shown.
            filter.loadFromPreferences(1)
        } catch (e: JSONException) {
            context?.toast(R.string.filter_cantLoad_error)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentThprogramsFilterBinding.inflate(layoutInflater)
        // Must run after binding is assigned, because it reads the chip groups from it.
        updateAllByFilter()

        // Tied to the view lifecycle and active only while RESUMED, so the menu goes away with the
        // view.
        requireActivity().addMenuProvider(
            provider = this,
            owner = viewLifecycleOwner,
            state = Lifecycle.State.RESUMED
        )
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_filter, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // The clear item is hidden while nothing is selected. refreshApplyButtonText re-evaluates
        // this after every change.
        menu.findItem(R.id.menu_clear).isVisible = !filter.isEmpty()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_history -> {
                showChooseFilterDialog()
                return true
            }
            R.id.menu_clear -> {
                // The chips still show the old selections, so the views are rebuilt after the
                // reset.
                filter.reset()
                updateAllByFilter()
                return true
            }
            else -> return false
        }
    }

    override fun onMainActionButtonClicked() {
        try {
            // A failed save is only reported; the result is still sent and navigation continues.
            filter.saveToPreferences()
        } catch (e: JSONException) {
            context?.toast(R.string.filter_cantSave_error)
        }
        // The bundle is empty, so the request key alone signals the caller.
        setFragmentResult(EXTRA_REQUEST_CODE_FILTER, bundleOf())
        findNavController().popBackStack()
    }

    private fun updateFilterViews(filterParameter: FilterParameter, chipGroup: ChipGroup) {
        // Rebuilds all chips. Titles and ids are parallel lists matched by index, and each id
        // becomes the chip's view id.
        chipGroup.removeAllViews()
        for ((i, title) in filterParameter.titles.withIndex()) {
            val id = filterParameter.ids[i].toInt()

            val chip = layoutInflater.inflate(R.layout.item_filter_param, chipGroup, false) as Chip
            chip.text = title
            chip.id = id
            chipGroup.addView(chip)
            // The chip is checked before its listener is attached, so the initial state does not
            // re-add the id or trigger a recount.
            if (filterParameter.selectedIds.contains(id)) {
                chipGroup.check(chip.id)
            }

            chip.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    filterParameter.selectedIds.add(id)
                } else {
                    filterParameter.selectedIds.remove(id)
                }
                refreshApplyButtonText()
            }
        }
    }

    private fun showChooseFilterDialog() {
        val filterList = ArrayList<ThProgramsFilter>()
        for (i in 1..5) {
            val filter = ThProgramsFilter()
            try {
                filter.loadFromPreferences(i)
                // Empty or unreadable slots are skipped, so the dialog positions follow
                // filterList, not slot numbers.
                if (!filter.isEmpty()) {
                    filterList.add(filter)
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
        if (filterList.isEmpty()) {
            context?.toast(R.string.filter_noFilters_error)
            return
        }

        val textDescriptions = filterList.mapNotNull { it.getTextDescription() }.toTypedArray()
        val adapter = FilterAdapter(requireContext(), textDescriptions)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.filter_usedBefore_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(adapter, -1) { dialog, which ->
                filter = filterList[which]
                // The chosen stored filter now backs the chips, so every group is rebuilt from it.
                updateAllByFilter()
                dialog.cancel()
            }
            .show()
    }

    private fun updateAllByFilter() {
        updateFilterViews(filter.gender, binding.cgGender)
        updateFilterViews(filter.purpose, binding.cgGoals)
        updateFilterViews(filter.place, binding.cgPlace)
        updateFilterViews(filter.frequency, binding.cgFrequency)
        updateFilterViews(filter.level, binding.cgLevel)
        refreshApplyButtonText()
    }

    private fun refreshApplyButtonText() {
        // Runs a full repository query on every chip toggle.
        val amount = thProgramRepo.getThProgramsByFilter(filter).size
        updateOptionsMenu()

        // Plural form of the button text is picked by the last digits of the amount
        @StringRes val resId = when {
            (amount % 100) in 11..14 -> R.string.thProgram_show1_action
            else -> when (amount % 10) {
                // Worked examples: 21 gives 21 % 100 = 21 and 21 % 10 = 1, so show2; 12 falls in
                // 11..14, so show1; 23 ends in 3, so show3; 25 falls to show1.
                1 -> R.string.thProgram_show2_action
                2, 3, 4 -> R.string.thProgram_show3_action
                else -> R.string.thProgram_show1_action
            }
        }
        // Zero uses a separate not-found text instead of the numbered forms.
        val text = if (amount > 0) {
            getString(resId).format(amount)
        } else {
            getString(R.string.thProgram_notFound_action)
        }
        mainActionButtonState.value = ActionButtonState(text = text)
    }

    companion object {
        const val EXTRA_REQUEST_CODE_FILTER = "EXTRA_REQUEST_CODE_FILTER"
    }
}
