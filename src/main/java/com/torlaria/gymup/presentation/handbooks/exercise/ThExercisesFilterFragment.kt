/*
 * Shows a screen where the user builds an exercise filter from chips and applies it. The filter is
 * loaded from preferences slot 1 when the view is created, and it stays in `mFilter`. Every chip
 * toggle writes straight into that filter and then recounts the matching exercises to relabel the
 * apply button. Clearing the filter or picking one of up to five stored filters from the history
 * dialog replaces the state and rebuilds every chip group. Apply saves the filter and finishes the
 * activity with `RESULT_OK`.
 */
package com.torlaria.gymup.presentation.handbooks.exercise

import android.app.Activity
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
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercisesFilter
import com.torlaria.gymup.databinding.FragmentThExsFilterBinding
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import com.torlaria.gymup.presentation.handbooks.FilterAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONException
import timber.log.Timber

class ThExercisesFilterFragment : MyFragment() {
    private val TYPE_MAIN_MUSCLE_WORKED = 1
    private val TYPE_MECHANICS_TYPE = 2
    private val TYPE_TYPE = 3
    private val TYPE_EQUIPMENT = 4
    private val TYPE_FORCE = 5
    private val TYPE_LEVEL = 6

    /**
     * Holds the filter being edited; it is replaced outright when a stored filter is picked, so
     * listeners must read this field and not capture its old value.
     */
    private lateinit var mFilter: ThExercisesFilter
    private lateinit var mBinding: FragmentThExsFilterBinding

    companion object {
        @JvmStatic
        fun newInstance(): ThExercisesFilterFragment = ThExercisesFilterFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentThExsFilterBinding.inflate(layoutInflater)

        // The lambda reads `mFilter` at click time, so it is safe to register before `mFilter` is
        // assigned below. The activity finishes with `RESULT_OK` even when saving throws; the
        // toast is then the only sign of the failure.
        mBinding.btnApply.setOnClickListener {
            try {
                mFilter.saveToPreferences()
            } catch (e: JSONException) {
                context?.toast(R.string.filter_cantSave_error)
            }

            mAct.apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        mFilter = ThExercisesFilter().apply {
            try {
                // A `JSONException` only shows a toast, and the fragment goes on with whatever
                // state the filter object holds.
                loadFromPreferences(1)
            } catch (e: JSONException) {
                context?.toast(R.string.filter_cantLoad_error)
            }
        }

        updateAllByFilter()
        // `mFilter` is already set at this point, which `onPrepareOptionsMenu` relies on when it
        // asks `isEmpty()`.
        setHasOptionsMenu(true)

        return mBinding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_filter, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val miClear = menu.findItem(R.id.menu_clear)
        // The clear action is offered only while some criterion is set; `refreshApplyButtonText`
        // invalidates the menu after each change so this is re-evaluated.
        miClear.isVisible = !mFilter.isEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_clear -> {
                mFilter.reset()
                updateAllByFilter()
                return true
            }
            R.id.menu_history -> {
                showChooseFilterDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds one chip group from a parameter. `titles` and `ids` are paired by position, so
     * `ids` must have at least as many entries as `titles`. Each chip's view id is the parameter
     * id, which lets `check(chip.id)` find it.
     */
    private fun updateFilterViews(
        filterParameter: FilterParameter,
        chipGroup: ChipGroup,
    ) {
        chipGroup.removeAllViews()
        var i = 0
        for (title in filterParameter.titles) {
            val id = filterParameter.ids[i++]
            val chip = layoutInflater.inflate(
                R.layout.item_filter_param,
                chipGroup,
                false
            ) as Chip
            chip.apply {
                text = title
                this.id = id
            }
            chipGroup.addView(chip)
            // The chip is checked before its listener is attached, so the preselection does not
            // add the id to `selectedIds` a second time or trigger a recount.
            if (id in filterParameter.selectedIds) {
                chipGroup.check(chip.id)
            }
            chip.setOnCheckedChangeListener { _, value ->
                if (value) {
                    filterParameter.selectedIds.add(id)
                } else {
                    filterParameter.selectedIds.remove(id)
                }
                refreshApplyButtonText()
            }
        }
    }

    /**
     * Collects filters stored in slots 1 to 5. Empty ones are skipped and unreadable ones are
     * logged. A dialog row's index therefore maps to a position in `filters`, not to a slot
     * number.
     */
    private fun showChooseFilterDialog() {
        val filters = mutableListOf<ThExercisesFilter>()
        for (i in 1..5) {
            val filter = ThExercisesFilter()
            try {
                filter.loadFromPreferences(i)
                if (!filter.isEmpty()) {
                    filters.add(filter)
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
        if (filters.size == 0) {
            context?.toast(R.string.filter_noFilters_error)
            return
        }

        val arr: Array<String?> = filters.map { it.getTextDescription() }.toTypedArray()
        val adapter = FilterAdapter(mAct, arr)
        MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.filter_usedBefore_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(adapter, -1) { dialog, which ->
                mFilter = filters[which]
                updateAllByFilter()
                dialog.cancel()
            }
            .show()
    }

    /**
     * Redraws the four main flags and all six chip groups from `mFilter`, then updates the button
     * count once at the end. It is used after load, clear and history selection.
     */
    private fun updateAllByFilter() {
        updateMainViews()

        var filterParameter: FilterParameter = mFilter.mainMuscleWorked
        updateFilterViews(filterParameter, mBinding.cgMainMuscleWorked)

        filterParameter = mFilter.mechanicsType
        updateFilterViews(filterParameter, mBinding.cgMechanicsType)

        filterParameter = mFilter.type
        updateFilterViews(filterParameter, mBinding.cgType)

        filterParameter = mFilter.equipment
        updateFilterViews(filterParameter, mBinding.cgEquipment)

        filterParameter = mFilter.force
        updateFilterViews(filterParameter, mBinding.cgForce)

        filterParameter = mFilter.level
        updateFilterViews(filterParameter, mBinding.cgLevel)

        refreshApplyButtonText()
    }

    private fun updateMainViews() {
        // update Checkables of mCgMain depending on filter
        mBinding.cgMain.setOnCheckedChangeListener(null)
        // Listeners are removed first; otherwise `clearCheck` and the `check` calls would fire
        // them and overwrite the filter's flags with the transient states.
        mBinding.chPopular.setOnCheckedChangeListener(null)
        mBinding.chKnown.setOnCheckedChangeListener(null)
        mBinding.chFavorite.setOnCheckedChangeListener(null)
        mBinding.chAddedByUser.setOnCheckedChangeListener(null)
        mBinding.cgMain.clearCheck() //снимаем все
        if (mFilter.isPopular)
            mBinding.cgMain.check(R.id.ch_popular)
        if (mFilter.isKnown)
            mBinding.cgMain.check(R.id.ch_known)
        if (mFilter.isFavorite)
            mBinding.cgMain.check(R.id.ch_favorite)
        if (mFilter.isAddedByUser())
            mBinding.cgMain.check(R.id.ch_addedByUser)

        mBinding.chPopular.setOnCheckedChangeListener { _, isChecked ->
            mFilter.isPopular = isChecked
            refreshApplyButtonText()
        }
        mBinding.chKnown.setOnCheckedChangeListener { _, isChecked ->
            mFilter.isKnown = isChecked
            refreshApplyButtonText()
        }
        mBinding.chFavorite.setOnCheckedChangeListener { _, isChecked ->
            mFilter.isFavorite = isChecked
            refreshApplyButtonText()
        }
        mBinding.chAddedByUser.setOnCheckedChangeListener { _, isChecked ->
            mFilter.setAddedByUser(isChecked)
            refreshApplyButtonText()
        }
    }

    /**
     * Queries the manager for the number of exercises matching the current filter on every toggle,
     * then picks a plural form of the label.
     */
    private fun refreshApplyButtonText() {
        val em = ThExerciseManager.get()
        val amount = em.getThExercisesAmount(mFilter)

        mAct.invalidateOptionsMenu()

        var wordResId = R.string.thExercise_show1_action
        // Chooses one of three label forms from the last digits. For example, 21 gives 21 % 100 =
        // 21, not 11 to 14, then 21 % 10 = 1, which selects show2. 112 gives 12, which selects
        // show1. 23 selects show3, and 25 falls to show1.
        when (amount % 100) {
            11, 12, 13, 14 -> wordResId = R.string.thExercise_show1_action
            else ->
                when (amount % 10) {
                    1 -> wordResId = R.string.thExercise_show2_action
                    2, 3, 4 -> wordResId = R.string.thExercise_show3_action
                    else -> wordResId = R.string.thExercise_show1_action
                }
        }

        var btnText: String
        // A count of zero or less replaces the counted label with the not-found text, so
        // `String.format` is only used with a positive amount.
        if (amount > 0)
            btnText = String.format(getString(wordResId), amount)
        else
            btnText = getString(R.string.thExercise_notFound_action)

        mBinding.btnApply.text = btnText
    }


}
