/*
 * Shows a list of body-parameter entries in a RecyclerView, with header rows for date and grouping
 * filters, and forwards every adapter callback, toolbar item, FAB tap and dialog answer to
 * BParamsViewModel. The view model owns the state and talks back through three flows collected
 * here: itemsFlow feeds the adapter, actionModeFlow opens, updates or closes a selection action
 * mode, and commandFlow asks for dialogs, a popup menu or navigation. onCreateView must build the
 * adapter before it starts collecting, because the item collector writes into the lateinit
 * adapter.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.view.ActionMode
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonRecyclerviewBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamsFilter
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Calendar

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its own toolbar MenuProvider, FAB controller and user-change controller, so the host
 * activity and the MyFragment base drive it through these interfaces rather than by direct calls.
 */
class BParamsFragment : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
    private val viewModel by viewModel<BParamsViewModel>()

    private lateinit var binding: FragmentCommonRecyclerviewBinding
    private lateinit var adapter: BParamsByGroupsAdapter
    /**
     * The title and value arrays are read in pairs: a dialog shows titles[i] and reports
     * values[i], so each pair of resource arrays must have the same length and order.
     */
    private val datesValues by lazy { resources.getStringArray(R.array.datesValues) }
    private val datesTitles by lazy { resources.getStringArray(R.array.datesTitles) }
    private val groupByTitles by lazy { resources.getStringArray(R.array.groupBy2Titles) }
    private val groupByValues by lazy { resources.getStringArray(R.array.groupBy2Values) }

    private val thBParamRepo: ThBParamRepo by inject()
    private val themeManager: ThemeManager by inject()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and does not attach to container; the
        // binding is returned as the fragment view.
        binding = FragmentCommonRecyclerviewBinding.inflate(layoutInflater)

        // Must run before setViewModelObservers, since the itemsFlow collector calls submitList on
        // the lateinit adapter set here.
        initTableSection()

        setViewModelObservers()
        // Tying the provider to viewLifecycleOwner and RESUMED makes the menu show only while this
        // view is resumed, and removes it when the view is destroyed, so it is never added twice.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    // MenuProvider callback
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_bparams, menu)
    }

    // MenuProvider callback
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only the statistics item is handled; returning false for any other id lets the activity
        // or other providers handle it.
        return when (menuItem.itemId) {
            R.id.menu_showStat -> {
                viewModel.onShowAllGraphsClicked(requireContext())
                true
            }
            else -> false
        }
    }

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    override fun onFabClicked() {
        viewModel.onAddBParamClicked()
    }

    /**
     * All three collectors run in the view lifecycle scope, so they stop when the view is
     * destroyed and restart with the next onCreateView.
     */
    private fun setViewModelObservers() {
        viewModel.itemsFlow
            .onEach { adapter.submitList(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.actionModeFlow
            .onEach {
                // A null state or a count of zero or below closes the action mode; for example,
                // deselecting the last entry gives amount 0 and ends the mode.
                if (it == null || it.amount <= 0) {
                    uiHelper.finishActionMode()
                } else {
                    // With a positive count the mode is started if needed and retitled; for
                    // example, three selected entries show the title "3", and edit is shown only
                    // when showEditButton is true.
                    createActionModeIfNecessary()
                    // If uiHelper holds no action mode at this point, the title and edit-button
                    // update is skipped.
                    uiHelper.actionMode?.let { actionMode ->
                        actionMode.title = it.amount.toString()
                        actionMode.menu.findItem(R.id.menu_edit).isVisible = it.showEditButton
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commandFlow
            .onEach {
                when (it) {
                    BParamsViewModel.Command.ShowHintDialog ->
                        uiHelper.showHintDialog(R.string.bParam_screenDescription_hint)

                    is BParamsViewModel.Command.NavigateToBParamScreen ->
                        navigateToBParamInfoScreen(it.bParamId, it.fixTime, it.thBParamId)

                    is BParamsViewModel.Command.ShowCommentDialog ->
                        uiHelper.showCommentDialog(savedComment = it.comment) { comment ->
                            viewModel.onCommentEntered(comment)
                        }

                    is BParamsViewModel.Command.ShowDeleteDialog ->
                        uiHelper.showDeleteDialog(descriptions = it.descriptions) {
                            viewModel.onDeleteApproved()
                        }

                    is BParamsViewModel.Command.NavigateToBodyGraphicsScreen -> {
                        // Ids arrive as a list and are turned into a LongArray because the
                        // navigation argument expects an array.
                        val action = BParamsFragmentDirections
                            .actionBParamsFragmentToBodyGraphicsFragment(
                                thBParamIds = it.thBParamIds.toLongArray(),
                                fixStartTime = it.fixStartTime,
                                fixEndTime = it.fixEndTime,
                                filterName = it.filterName
                            )
                        findNavController().navigateSafe(action)
                    }

                    is BParamsViewModel.Command.ShowChooseDatesTypeDialog ->
                        showChooseDatesTypeDialog(it.datesType)

                    is BParamsViewModel.Command.ShowChooseDateDialog ->
                        showChooseDateDialog(it.currentDateTime)

                    is BParamsViewModel.Command.ShowGroupingTypeDialog ->
                        showChooseGroupTypeDialog(it.groupBy)

                    is BParamsViewModel.Command.ShowTitleMorePopupMenu ->
                        showTitleMorePopupMenu(it.v, it.titleDateItem)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showChooseDatesTypeDialog(datesType: String?) {
        // checkedItem is null when datesType is null or not found in datesValues; -1 is then
        // passed so no radio item is preselected.
        val checkedItem = getCurrentPos(datesType)
        // Picking a row sends the value, not the title, for that position and closes the dialog at
        // once, with no confirm step.
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.stat_chooseDates_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(datesTitles, checkedItem ?: -1) { dialog, position ->
                viewModel.onDatesTypeSelectedInDialog(datesValues[position])
                dialog.dismiss()
            }

        // add "clear" button into dialog
        if (checkedItem == null || checkedItem != -1) {
            // The reset button asks the view model to clear the date filter; the dialog closes on
            // its own after a neutral-button press.
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                viewModel.onDatesTypeClearedInDialog()
            }
        }
        builder.show()
    }

    private fun showTitleMorePopupMenu(v: View, titleDateItem: TitleDateItem) {
        // The anchor view is the one the adapter passed to onMoreButtonClicked and the view model
        // sent back in the command, so the menu opens beside that date row.
        val popupMenu = PopupMenu(requireContext(), v, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_fixday_bparam)
        // Returns true for the two handled items and false for any other id, so unknown items stay
        // unconsumed.
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_comment -> {
                    viewModel.onAddCommentToDateClicked(
                        comment = titleDateItem.comment,
                        timeMs = titleDateItem.dateTimeMs
                    )
                }
                R.id.menu_showGraphs -> {
                    viewModel.onShowGraphsToDateClicked(context = requireContext(), titleDateItem.dateTimeMs)
                }
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popupMenu.show()
    }

    private fun showChooseGroupTypeDialog(groupBy: String?) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_groupBy)
            .setSingleChoiceItems(
                groupByTitles, getCurrentPos(groupBy, groupByValues) ?: -1
            ) { dialog, position ->
                viewModel.onGroupTypeSelectedInDialog(groupByValues[position])
                dialog.dismiss()
            }
            .show()
    }

    private fun showChooseDateDialog(currentDateTime: Long?) {
        // Uses the default time zone; with no current date the picker opens on today.
        val currentDateTimeCalendar = Calendar.getInstance()
        currentDateTimeCalendar.timeInMillis = currentDateTime ?: System.currentTimeMillis()

        // Calendar.MONTH is zero-based, and the picker's callback month is zero-based too; it goes
        // to the view model unchanged, so January arrives as 0.
        val dialog = DatePickerDialog(
            requireContext(),
            { view, year, month, dayOfMonth ->
                viewModel.onDateSelectedInDialog(year, month, dayOfMonth)
            },
            currentDateTimeCalendar[Calendar.YEAR],
            currentDateTimeCalendar[Calendar.MONTH],
            currentDateTimeCalendar[Calendar.DAY_OF_MONTH]
        )
        dialog.show()
    }

    /**
     * Linear search over datesValues; for example, a value at index 2 returns 2, while null or an
     * unlisted value returns null because the array holds no nulls.
     */
    private fun getCurrentPos(datesType: String?): Int? {
        for (i in datesValues.indices) {
            if (datesValues[i] == datesType) return i
        }
        return null
    }

    private fun getCurrentPos(
        groupBy: String?,
        groupByValues: Array<String>
    ): Int? {
        // Returns early for null, so an ungrouped state never matches any entry in the array.
        if (groupBy == null) return null
        for (i in groupByValues.indices) {
            if (groupByValues[i] == groupBy) return i
        }
        return null
    }

    /**
     * Each listener below forwards a single view model call; the BParamsFilter given to the filter
     * callbacks is not passed on.
     */
    private fun initTableSection() {
        adapter = BParamsByGroupsAdapter(
            themeManager = themeManager,
            thBParamRepo = thBParamRepo
        )

        adapter.filterListener = object : BParamsByGroupsAdapter.FilterActionListener {
            override fun onPeriodClicked(bParamsFilter: BParamsFilter) {
                viewModel.onPeriodClicked()
            }

            override fun onClearDatesClicked(bParamsFilter: BParamsFilter) {
                viewModel.onClearDatesClicked()
            }

            override fun onStartDateClicked(bParamsFilter: BParamsFilter) {
                viewModel.onStartDateClicked()
            }

            override fun onEndDateClicked(bParamsFilter: BParamsFilter) {
                viewModel.onEndDateClicked()
            }

            override fun onGroupTypeClicked(bParamsFilter: BParamsFilter) {
                viewModel.onGroupTypeClicked()
            }

            override fun onClearGroupingClicked(bParamsFilter: BParamsFilter) {
                viewModel.onClearGroupingClicked()
            }
        }

        adapter.titleListener = object : BParamsByGroupsAdapter.TitleActionListener {
            override fun onAddBParamToDateClicked(timeMs: Long) {
                viewModel.onAddBParamToDateClicked(timeMs = timeMs)
            }

            override fun onAddByThBParamClicked(thBParam: ThBParam) {
                // Only the template id is forwarded, not the whole ThBParam.
                viewModel.onAddByThBParamClicked(thBParamId = thBParam.id)
            }

            override fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
                // The clicked view goes to the view model and comes back in ShowTitleMorePopupMenu
                // as the popup anchor.
                viewModel.onMoreButtonClicked(v, titleDateItem)
            }
        }

        adapter.bParamListener = object : BParamsByGroupsAdapter.BParamActionListener {
            override fun onBParamClicked(bParam: BParam) {
                viewModel.onBParamClicked(bParam)
            }

            override fun onBParamLongClicked(bParam: BParam) {
                viewModel.onBParamLongClicked(bParam)
            }
        }

        adapter.hintListener = object : BParamsByGroupsAdapter.HintActionListener {
            override fun onHintClicked() {
                viewModel.onHintClicked()
            }
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    private fun navigateToBParamInfoScreen(bParamId: Long?, fixTime: Long?, thBParamId: Long?) {
        // Each null argument becomes Long.MIN_VALUE so the destination always gets a non-null
        // long; for bParamId null, fixTime 1000 and thBParamId 5, the arguments are
        // (Long.MIN_VALUE, 1000, 5).
        val action = BParamsFragmentDirections.actionBParamsFragmentToBParamInfoAeFragment(
            bParamId ?: Long.MIN_VALUE,
            fixTime ?: Long.MIN_VALUE,
            thBParamId ?: Long.MIN_VALUE
        )
        findNavController().navigateSafe(action)
    }

    private fun createActionModeIfNecessary() {
        // Called on each count update above zero; whether a mode that is already open gets
        // replaced depends on uiHelper.startActionMode.
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false means the menu is not changed here; edit-button visibility is
                // set from the actionModeFlow collector instead.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                // Delete and edit are only reported to the view model, which answers through
                // commandFlow, for example with a delete dialog; other ids return false.
                when (menuItem.itemId) {
                    R.id.menu_delete -> {
                        viewModel.onActionModeDeleteClicked()
                    }
                    R.id.menu_edit -> {
                        viewModel.onActionModeEditClicked()
                    }
                    else -> return false
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the reference makes the collector skip title updates until a new mode
                // starts, and the view model is told the mode has closed.
                uiHelper.actionMode = null
                viewModel.onActionModeDestroyed()
            }
        })
    }

}
