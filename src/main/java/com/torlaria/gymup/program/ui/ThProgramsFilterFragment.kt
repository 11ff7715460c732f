/*
 * Lets the user edit a filter for the program list and see live how many programs match it. The
 * filter is loaded in onCreate from preference slot 1 and shared by every chip group. Each chip
 * toggle edits that filter's selected ids, then re-queries the repository to relabel the apply
 * button and refresh the menu. Apply saves the filter, posts an empty result under the request key
 * and leaves the screen. The history menu can swap in a non-empty filter loaded from slots 1 to 5.
 */
package com.torlaria.gymup.program.ui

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
import com.torlaria.gymup.databinding.FragmentThPrsFilterBinding
import com.torlaria.gymup.program.model.ProgramRepo
import com.torlaria.gymup.program.model.ThProgramsFilter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONException
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Фильтр в списке ThProgram.
 */
class ThProgramsFilterFragment : MyFragment() {
    companion object {
        /**
         * The result key that the listening screen registers for; the result bundle itself carries
         * no data.
         */
        const val EXTRA_REQUEST_CODE_FILTER = "EXTRA_REQUEST_CODE_FILTER"
    }

    private val programRepo by inject<ProgramRepo>()

    private lateinit var binding: FragmentThPrsFilterBinding
    /**
     * This is replaced whole when a filter is picked from history, so listeners must read the
     * field rather than keep a reference to it.
     */
    private lateinit var filter: ThProgramsFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = ThProgramsFilter()
        try {
            // If loading throws, the filter stays as freshly constructed and the screen still
            // opens, after a toast.
            filter.loadFromPreferences(1)
        } catch (e: JSONException) {
            context?.toast(R.string.filter_cantLoad_error)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentThPrsFilterBinding.inflate(layoutInflater)
        binding.btnApply.setOnClickListener {
            try {
                filter.saveToPreferences()
            } catch (e: JSONException) {
                context?.toast(R.string.filter_cantSave_error)
            }

            // The result is sent even when saving failed, so the caller reloads whatever is
            // already stored.
            setFragmentResult(EXTRA_REQUEST_CODE_FILTER, bundleOf())
            findNavController().popBackStack()
        }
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
        val item = menu.findItem(R.id.menu_clear)
        // Kept current because refreshApplyButtonText calls invalidateOptionsMenu after every
        // change.
        item.isVisible = !filter.isEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_clear -> filter.reset().also { updateAllByFilter() }
            R.id.menu_history -> showChooseFilterDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Заполняет [cgParam] чипами значений [fParam] и синхронизирует выбор.
     */
    private fun updateFilterViews(fParam: FilterParameter, cgParam: ChipGroup) {
        // Clearing first lets this method be called again on reset or a history pick without
        // duplicating chips.
        cgParam.removeAllViews()
        fParam.titles.forEachIndexed { i, title ->
            val itemId = fParam.ids[i]
            val chipOfc =
                layoutInflater.inflate(R.layout.item_filter_param, cgParam, false) as Chip
            chipOfc.text = title
            chipOfc.id = itemId
            cgParam.addView(chipOfc)
            // Checking happens before the listener is attached, so restoring the saved selection
            // does not re-add ids or trigger a recount.
            if (itemId in fParam.selectedIds) {
                cgParam.check(chipOfc.id)
            }
            chipOfc.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    fParam.selectedIds.add(itemId)
                } else {
                    fParam.selectedIds.remove(itemId)
                }
                refreshApplyButtonText()
            }
        }
    }

    /**
     * Диалог выбора фильтра, которые используются в пределах истории.
     */
    private fun showChooseFilterDialog() {
        // Slots whose content is empty or fails to parse are skipped, so the dialog index maps
        // only to usable filters.
        val filters = ArrayList<ThProgramsFilter>()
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

        // Descriptions are built in the same order as filters, so the dialog's which index picks
        // the matching filter.
        val adapter = FilterAdapter(act, Array(filters.size) { filters[it].textDescription })
        MaterialAlertDialogBuilder(act).setTitle(R.string.filter_usedBefore_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(adapter, -1) { dialog, which ->
                filter = filters[which]
                // Rebuilds every chip group from the newly chosen filter so later toggles edit it.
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
        // A full repository query runs on every chip toggle.
        val selProgsCount = programRepo.getThProgramsByFilter(filter).size
        act.invalidateOptionsMenu()
        // Chooses the Russian plural form: 12 gives 12 % 100 = 12, which lies in 11..14, so the
        // case is 0 and the last form applies; 21 gives 1, the singular form; 23 gives 3, the few
        // form; 25 gives 5, the last form.
        val showResId = when (if (selProgsCount % 100 in 11..14) 0 // ...одиннадцать программ
        else selProgsCount % 10) { // 21 программа
            1 -> R.string.thProgram_show2_action // 1 программа
            2, 3, 4 -> R.string.thProgram_show3_action // 2 программы
            else -> R.string.thProgram_show1_action
        }
        // A count of zero skips the plural string and shows the not-found label.
        val btnApplyText = if (selProgsCount > 0) {
            String.format(getString(showResId), selProgsCount)
        } else getString(R.string.thProgram_notFound_action)
        binding.btnApply.text = btnApplyText
    }
}
