/*
 * Lets the user pick training-program filter criteria as chips, shows how many programs match, and
 * saves the choice before finishing the activity with RESULT_OK. On creation the filter stored in
 * preferences slot 1 is loaded into mFilter. updateAllByFilter then rebuilds five chip groups from
 * it and refreshes the apply button. Chip toggles change the parameters' selectedIds in place, so
 * mFilter is the shared state read by the match count, the clear item's visibility and the save.
 * The history menu item can swap in another stored filter.
 */
package com.torlaria.gymup.presentation.handbooks.program

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.handbooks.FilterParameter
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager
import com.torlaria.gymup.data.legacy.handbooks.program.ThProgramsFilter
import com.torlaria.gymup.databinding.FragmentThPrsFilterBinding
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import com.torlaria.gymup.presentation.handbooks.FilterAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONException
import timber.log.Timber

class ThProgramsFilterFragment() : MyFragment() {
    private lateinit var mBinding: FragmentThPrsFilterBinding
    private lateinit var mFilter: ThProgramsFilter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentThPrsFilterBinding.inflate(layoutInflater)

        mBinding.btnApply.setOnClickListener {
            try {
                mFilter.saveToPreferences()
            }
            catch (e: JSONException) {
                context?.toast(R.string.filter_cantSave_error)
            }
            mAct.setResult(Activity.RESULT_OK)
            mAct.finish()
        }

        mFilter = ThProgramsFilter()
        try {
            // If loading slot 1 fails, the new filter keeps its initial state and a toast reports
            // the error.
            mFilter.loadFromPreferences(1)
        }
        catch (e: JSONException) {
            context?.toast(R.string.filter_cantLoad_error)
        }
        // Needs both mBinding and mFilter, so it must stay after both are assigned.
        updateAllByFilter()

        setHasOptionsMenu(true)
        return mBinding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_filter, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Re-evaluated each time refreshApplyButtonText calls invalidateOptionsMenu, so the clear
        // item follows every chip toggle.
        menu.findItem(R.id.menu_clear).isVisible = !mFilter.isEmpty() // если фильтр не пуст, то показ. кноп. сброса фильтра
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when(item.itemId) {
        R.id.menu_clear -> {
            mFilter.reset()
            updateAllByFilter()
            true
        }
        R.id.menu_history -> {
            showChooseFilterDialog()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Обновляет вид chipsGroup.
     * filterParam Параметр фильтра, из которого берутся данные для отображения чипов
     * cg Группа чипов для обновления
     */
    private fun updateFilterViews(filterParam: FilterParameter, cg: ChipGroup) {
        // Clearing first keeps a rebuild from duplicating chips when a filter is reset or
        // replaced.
        cg.removeAllViews()

        // titles and ids are read as parallel lists by index, so ids needs at least as many
        // entries as titles.
        for (i in filterParam.titles.indices) {
            val title = filterParam.titles[i]
            val filterId = filterParam.ids[i]

            // Use this version of inflate to apply style
            val chip = layoutInflater.inflate(R.layout.item_filter_param, cg, false) as Chip// передаем cg и false, чтобы корректно применились LayoutParams
            chip.text = title
            // Using the filter id as the view id lets cg.check and the listener map chips back to
            // selectedIds.
            chip.id = filterId

            cg.addView(chip)

            // The chip is checked before its listener is attached below, so restoring a selection
            // neither re-adds the id nor triggers a refresh.
            if (filterParam.selectedIds.contains(filterId)) {
                cg.check(chip.id)
            }

            chip.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    filterParam.selectedIds.add(filterId)
                } else {
                    filterParam.selectedIds.remove(filterId)
                }
                refreshApplyButtonText()
            }
        }
    }

    private fun showChooseFilterDialog() {
        val list = ArrayList<ThProgramsFilter>()
        var filter: ThProgramsFilter
        // Slots 1 to 5 are read; empty slots are skipped and unreadable ones are logged and
        // skipped.
        for (i in 1..5) {
            filter = ThProgramsFilter()
            try {
                filter.loadFromPreferences(i)
                if (!filter.isEmpty()) list.add(filter)
            }
            catch (e: JSONException) {
                Timber.e(e)
            }
        }

        if (list.size == 0) {
            context?.toast(R.string.filter_noFilters_error)
            return
        }

        // Rows keep the order of list, so the dialog's which index picks list[which] directly.
        val items = Array<String?>(list.size) { list[it].getTextDescription() }
        val adapter = FilterAdapter(mAct as Context, items)

        MaterialAlertDialogBuilder(mAct as Context)
            .setTitle(R.string.filter_usedBefore_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(adapter, -1) { dialog, which ->
                mFilter = list[which]
                // The chosen filter only replaces mFilter in memory; it is saved when apply is
                // pressed.
                updateAllByFilter()
                dialog.cancel()
            }
            .show()
    }

    private fun updateAllByFilter() {
        updateFilterViews(mFilter.gender, mBinding.cgGender)
        updateFilterViews(mFilter.purpose, mBinding.cgGoals)
        updateFilterViews(mFilter.place, mBinding.cgPlace)
        updateFilterViews(mFilter.frequency, mBinding.cgFrequency)
        updateFilterViews(mFilter.level, mBinding.cgLevel)
        refreshApplyButtonText()
    }

    private fun refreshApplyButtonText() {
        var text: String?
        val manager = ProgramManager.get()
        val size = manager.getThProgramsByFilter(mFilter).size
        // Forces onPrepareOptionsMenu to run again with the updated filter.
        mAct.invalidateOptionsMenu()

        // Picks a count-dependent string: 12 or 112 give show1 (remainder 11 to 14), 21 gives
        // show2, 23 gives show3, and 5 or 0 give show1.
        val id = when {
            size % 100 in 11..14 -> R.string.thProgram_show1_action
            size % 10 == 1 -> R.string.thProgram_show2_action
            size % 10 in 2..4 -> R.string.thProgram_show3_action
            else -> R.string.thProgram_show1_action
        }

        text = if (size > 0) {
            // The chosen string is formatted with size; a zero count uses the not-found text
            // instead.
            getString(id).format(size)
        } else {
            getString(R.string.thProgram_notFound_action)
        }
        mBinding.btnApply.text = text
    }

    companion object {
        @JvmStatic
        fun newInstance() = ThProgramsFilterFragment()
    }
}
