/*
 * Edits a program filter by toggling chips in five groups, and the main action button shows how
 * many programs currently match. The filter is loaded from preference slot 1 in onCreate, and each
 * chip writes straight into its parameter's selectedIds. The menu either clears the filter or
 * offers filters saved in slots 1 to 5. The main button saves the filter, sends an empty fragment
 * result and pops back. The binding is set in onCreateView before updateAllByFilter first uses it.
 */
package com.torlaria.gymup.program.presentation.th_programs_filter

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

import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThprogramsFilterBinding
import com.torlaria.gymup.program.domain.entity.ThProgramsFilter
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.FilterParameter
import com.torlaria.gymup.th_exercise.presentation.thexercises_filter.FilterAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONException
import org.koin.android.ext.android.inject

import timber.log.Timber

class ThProgramsFilterFragment : MyFragment(), MainActionButtonController, MenuProvider {

  private val programRepo by inject<ProgramRepo>()

  private lateinit var binding: FragmentThprogramsFilterBinding
  /**
   * May be replaced by a filter picked in the dialog, so chips must then be rebuilt to bind to the
   * new filter's parameters.
   */
  private lateinit var filter: ThProgramsFilter

  /**
   * Stays null until the first refreshApplyButtonText call.
   */
  override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    filter = ThProgramsFilter()
    try {
      filter.loadFromPreferences(1)
    } catch (e: JSONException) {
      // On a read error the user only gets a toast, and the screen still opens with the filter
      // created above.
      context?.toast(R.string.filter_cantLoad_error)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = FragmentThprogramsFilterBinding.inflate(layoutInflater)
    updateAllByFilter()

    // add menu
    requireActivity().addMenuProvider(this, this.viewLifecycleOwner, Lifecycle.State.RESUMED)

    return binding.root
  }

  override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    menuInflater.inflate(R.menu.fragment_filter, menu)
  }

  override fun onPrepareMenu(menu: Menu) {
    menu.findItem(R.id.menu_clear).apply {
      // The clear item is shown only when there is something to clear. It is re-checked through
      // updateOptionsMenu on every recount.
      isVisible = !filter.isEmpty()
    }
  }

  override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.menu_clear -> {
        filter.reset()
        updateAllByFilter()
      }
      R.id.menu_history -> showChooseFilterDialog()
      else -> return false
    }
    return true
  }

  override fun onMainActionButtonClicked() {
    try {
      filter.saveToPreferences()
    } catch (e: JSONException) {
      context?.toast(R.string.filter_cantSave_error)
    }
    // The result bundle is empty, so whoever listens learns only that the filter screen was
    // applied.
    setFragmentResult(EXTRA_REQUEST_CODE_FILTER, bundleOf())
    findNavController().popBackStack()
  }

  private fun updateFilterViews(filterParameter: FilterParameter, chipGroup: ChipGroup) {
    // Old chips are removed first so that repeated calls do not duplicate them.
    chipGroup.removeAllViews()
    filterParameter.let { p ->
      p.titles.forEachIndexed { i, title ->
        val intValue = p.ids[i]
        val chip =
          layoutInflater.inflate(R.layout.item_filter_param, chipGroup, false) as Chip
        chip.text = title
        // The view id is the parameter value, which is what check() and the listener rely on.
        chip.id = intValue
        chipGroup.addView(chip)
        if (p.selectedIds.contains(intValue)) {
          // Checked before the listener is attached, so restoring a selection does not re-add the
          // id or trigger a recount.
          chipGroup.check(chip.id)
        }
        chip.setOnCheckedChangeListener { _, isChecked ->
          if (isChecked) {
            p.selectedIds.add(intValue)
          } else {
            p.selectedIds.remove(intValue)
          }
          refreshApplyButtonText()
        }
      }
    }
  }

  private fun showChooseFilterDialog() {
    val filters = ArrayList<ThProgramsFilter>()
    // Only non-empty slots are offered. An unreadable slot is logged and skipped.
    for (i in 1..5) {
      val filter = ThProgramsFilter()
      try {
        filter.loadFromPreferences(i)
        if (!filter.isEmpty()) filters.add(filter)
      } catch (e: JSONException) {
        Timber.e(e)
      }
    }

    if (filters.size == 0) {
      context?.toast(R.string.filter_noFilters_error)
      return
    }

    val textDescriptions = filters.map {
      it.getTextDescription()
    }.filterNotNull()

    val adapter = FilterAdapter(requireContext(), textDescriptions.toTypedArray())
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

  private fun updateAllByFilter() {
    this.updateFilterViews(filter.gender, binding.cgGender)
    this.updateFilterViews(filter.purpose, binding.cgGoals)
    this.updateFilterViews(filter.place, binding.cgPlace)
    this.updateFilterViews(filter.frequency, binding.cgFrequency)
    this.updateFilterViews(filter.level, binding.cgLevel)

    refreshApplyButtonText()
  }

  private fun refreshApplyButtonText() {
    // Queries the repository again on every chip toggle.
    val count = programRepo.getThProgramsByFilter(filter).size

    // update optionsMenu
    updateOptionsMenu()

    // Picks the plural form from the count. For example, 12 gives 12 % 100 = 12, which is in
    // 11..14, so show1. 21 has 21 % 10 = 1, so show2. 23 has 23 % 10 = 3, so show3. 5 falls to
    // show1.
    val s = when {
      count % 100 in 11..14 -> R.string.thProgram_show1_action
      count % 10 == 1 -> R.string.thProgram_show2_action
      count % 10 in 2..4 -> R.string.thProgram_show3_action
      else -> R.string.thProgram_show1_action
    }
    // A count of 0 shows the not-found text instead of a number.
    val actionStr = if (count > 0) String.format(getString(s), count)
    else getString(R.string.thProgram_notFound_action)

    mainActionButtonState.value = ActionButtonState(actionStr)
  }

  companion object {
    /**
     * Request key for the empty result sent when the filter is applied.
     */
    const val EXTRA_REQUEST_CODE_FILTER = "EXTRA_REQUEST_CODE_FILTER"
  }
}
