/*
 * Shows body parameter records grouped into sections and passes user actions to BParamsViewModel,
 * which decides what happens next. The fragment collects three view model flows tied to the view
 * lifecycle. Item lists go to BParamsByGroupsAdapter. Action mode data opens, updates or closes a
 * contextual action bar kept on the activity. One-off commands open dialogs, popup menus or
 * navigate. Choices made in those dialogs go back into view model methods, and the current dates
 * type, grouping and dates arrive inside each command rather than being kept here.
 */
package com.torlaria.gymup.bparam.presentation.bparams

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
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonRecyclerviewBinding
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

class BParamsFragment : MyFragment(), FloatingActionButtonController, MenuProvider,
    UserChangeController {
    /**
     * Koin supplies the view model, and it outlives view recreation, so dialog results sent to it
     * are not lost when the view is rebuilt.
     */
    private val viewModel: BParamsViewModel by viewModel()
    private lateinit var binding: FragmentCommonRecyclerviewBinding
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    /** Table section */
    private lateinit var adapter: BParamsByGroupsAdapter
    /**
     * datesValues and datesTitles are parallel: the dialog shows titles, and the tapped index
     * picks the matching value. Tapping row 2 sends datesValues[2].
     */
    private val datesValues by lazy { resources.getStringArray(R.array.datesValues) }
    private val datesTitles by lazy { resources.getStringArray(R.array.datesTitles) }
    /**
     * groupByTitles and groupByValues are paired the same way for the grouping dialog, so both
     * arrays must keep the same length and order.
     */
    private val groupByTitles by lazy { resources.getStringArray(R.array.groupBy2Titles) }
    private val groupByValues by lazy { resources.getStringArray(R.array.groupBy2Values) }

    /** Services */
    private val thBParamRepo: ThBParamRepo by inject()
    private val themeManager: ThemeManager by inject()

    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated from the fragment's own layoutInflater, not the inflater
        // parameter, and is never attached to container here.
        binding = FragmentCommonRecyclerviewBinding.inflate(layoutInflater)
        // The table must be set up before the observers, because the item observer calls
        // adapter.submitList and the adapter is a lateinit field.
        initTableSection()
        setViewModelObservers()
        // The menu is added only while the view is at least RESUMED, and it is removed with the
        // view lifecycle, so a destroyed view leaves no stale menu.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_bparams, menu)
    }

    /**
     * Only menu_showStat is handled here. Returning false for other ids lets other menu providers
     * or the activity handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_showStat -> {
                viewModel.onShowAllGraphsClicked(requireContext())
                true
            }
            else -> false
        }
    }

    override fun onFabClicked() {
        viewModel.onAddBParamClicked()
    }

    private fun setViewModelObservers() {
        // All three collectors run in the view lifecycle scope, so they stop in onDestroyView and
        // start again with the next view.
        viewModel.itemsFlow.onEach { items ->
            adapter.submitList(items)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A null value or a count of 0 or less closes the action mode. A positive count shows the
        // count as the title and shows the edit item only when showEditButton is set.
        viewModel.actionModeFlow.onEach { actionModeData ->
            if (actionModeData != null && actionModeData.amount > 0) { // need to show action mode
                createActionModeIfNecessary()
                // The action mode is held on the activity, so this fragment reads it back after
                // creation instead of keeping its own reference.
                getAct().actionMode?.apply {
                    title = actionModeData.amount.toString()
                    menu.findItem(R.id.menu_edit).isVisible = actionModeData.showEditButton
                }
            } else {    // need to destroy action mode
                getAct().finishActionMode()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach {
            when (it) {
                is BParamsViewModel.Command.NavigateToBodyGraphicsScreen -> {
                    // The id list becomes a LongArray because the generated navigation directions
                    // take a primitive array argument.
                    val action =
                        BParamsFragmentDirections.actionBParamsFragmentToBodyGraphicsFragment(
                            it.thBParamIds.toLongArray(),
                            it.fixStartTime,
                            it.fixEndTime,
                            it.filterName
                        )
                    findNavController().navigateSafe(action)
                }
                BParamsViewModel.Command.ShowHintDialog -> {
                    getAct().showHintDialog(getString(R.string.bParam_screenDescription_hint))
                }
                is BParamsViewModel.Command.NavigateToBParamScreen -> {
                    navigateToBParamInfoScreen(it.bParamId, it.fixTime, it.thBParamId)
                }
                is BParamsViewModel.Command.ShowCommentDialog -> {
                    val currentComment = it.comment
                    // The entered text goes back to the view model, which already knows which date
                    // the comment belongs to.
                    getAct().showCommentDialog(currentComment) { newCommentStr ->
                        viewModel.onCommentEntered(newCommentStr)
                    }
                }
                is BParamsViewModel.Command.ShowDeleteDialog -> {
                    getAct().showDeleteDialog(it.descriptions) {
                        viewModel.onDeleteApproved()
                    }
                }
                is BParamsViewModel.Command.ShowChooseDatesTypeDialog -> {
                    showChooseDatesTypeDialog(it.datesType)
                }
                is BParamsViewModel.Command.ShowChooseDateDialog -> {
                    showChooseDateDialog(it.currentDateTime)
                }
                is BParamsViewModel.Command.ShowGroupingTypeDialog -> {
                    showChooseGroupTypeDialog(it.groupBy)
                }
                is BParamsViewModel.Command.ShowTitleMorePopupMenu -> {
                    showTitleMorePopupMenu(it.v, it.titleDateItem)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }


    /**
     * Dialog that allows to choose the dates type
     */
    private fun showChooseDatesTypeDialog(datesType: String) {
        // getCurrentPos returns null when datesType is not one of datesValues. Null becomes -1
        // below, so no row is preselected.
        val currentPeriodPos = getCurrentPos(datesType)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.stat_chooseDates_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                datesTitles,
                currentPeriodPos ?: -1
            ) { dialog, which ->
                viewModel.onDatesTypeSelectedInDialog(datesValues[which])
                // Tapping a single-choice item does not close the dialog by itself, so it is
                // dismissed after the choice is passed on.
                dialog.dismiss()
            }
            .apply {
                if (currentPeriodPos == null || currentPeriodPos != -1) {
                    // Reset tells the view model to clear the dates type instead of choosing one
                    // of the listed values.
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        viewModel.onDatesTypeClearedInDialog()
                    }
                }
            }
            .show()
    }

    /**
     * The popup is anchored to the more button's view, passed through the ShowTitleMorePopupMenu
     * command, and aligned to its right edge.
     */
    private fun showTitleMorePopupMenu(v: View, titleDateItem: TitleDateItem) {
        val menu = PopupMenu(
            requireContext(), v, Gravity.RIGHT
        )
        menu.inflate(R.menu.pm_fixday_bparam)
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_comment -> {
                    // The date's existing comment is passed along so the comment dialog can open
                    // prefilled with it.
                    viewModel.onAddCommentToDateClicked(titleDateItem.comment, titleDateItem.dateTimeMs)
                    true
                }
                R.id.menu_showGraphs -> {
                    viewModel.onShowGraphsToDateClicked(requireContext(), titleDateItem.dateTimeMs)
                    true
                }
                else -> false
            }
        }
        menu.show()
    }

    private fun showChooseGroupTypeDialog(groupBy: String?) {
        // Unlike the dates dialog, this one has no cancel or reset button. A null groupBy gives
        // position -1, so nothing is preselected.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_groupBy)
            .setSingleChoiceItems(
                groupByTitles,
                getCurrentPos(groupBy, groupByValues) ?: -1
            ) { dialog, which ->
                viewModel.onGroupTypeSelectedInDialog(groupByValues[which])
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Date choose dialog.
     *
     * @param currentDateTime for default date in dialog
     */
    private fun showChooseDateDialog(currentDateTime: Long?) {
        // DatePickerDialog gives a zero-based month, and it is passed to the view model unchanged.
        val listener =
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                viewModel.onDateSelectedInDialog(year, month, dayOfMonth)
            }

        val calendar: Calendar = Calendar.getInstance()
        // With no current date, the picker opens on today's date.
        calendar.timeInMillis = currentDateTime ?: System.currentTimeMillis()

        val dialog = DatePickerDialog(
            requireContext(), listener, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.show()
    }

    /**
     * Linear search over datesValues returning the first matching index. A datesType equal to the
     * third entry gives 2; no match gives null.
     */
    private fun getCurrentPos(datesType: String): Int? {
        datesValues.forEachIndexed { index, s ->
            if (s == datesType) return index
        }
        return null
    }

    private fun getCurrentPos(groupBy: String?, values: Array<String>): Int? {
        // A null groupBy returns null before searching, so it never matches an entry.
        val param = groupBy ?: return null
        values.forEachIndexed { index, s ->
            if (s == param) return index
        }
        return null
    }

    /**
     * Initializes the body parameters table and its listeners.
     */
    private fun initTableSection() {
        // The adapter gets the theme manager and the template repository directly, since it needs
        // them to draw rows.
        adapter = BParamsByGroupsAdapter(themeManager, thBParamRepo)

        // Each filter callback ignores its BParamsFilter argument and only tells the view model
        // which control was tapped.
        adapter.setFilterListener(
            object : BParamsByGroupsAdapter.FilterActionListener {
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
        )

        adapter.setTitleListener(object : BParamsByGroupsAdapter.TitleActionListener {
            override fun onAddBParamToDateClicked(timeMs: Long) {
                viewModel.onAddBParamToDateClicked(timeMs)
            }

            override fun onAddByThBParamClicked(thBParam: ThBParam) {
                // Only the template's id is passed on.
                viewModel.onAddByThBParamClicked(thBParam.id)
            }

            override fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
                // The popup is not opened here. The view model is told, and the popup appears when
                // a ShowTitleMorePopupMenu command comes back with this view.
                viewModel.onMoreButtonClicked(v, titleDateItem)
            }
        })

        // Handle clicks on a record
        adapter.setBParamListener(object : BParamsByGroupsAdapter.BParamActionListener {
            override fun onBParamClicked(bParam: BParam) {
                viewModel.onBParamClicked(bParam)
            }

            override fun onBParamLongClicked(bParam: BParam) {
                viewModel.onBParamLongClicked(bParam)
            }
        })

        adapter.setHintListener(object : BParamsByGroupsAdapter.HintActionListener {
            override fun onHintClicked() {
                viewModel.onHintClicked()
            }
        })

        // Показ таблицы
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        // The adapter is attached before any list is submitted, because the collectors are only
        // launched after initTableSection returns.
        binding.rvItems.adapter = adapter
    }

    private fun navigateToBParamInfoScreen(
        bParamId: Long?,
        fixTime: Long?,
        thBParamId: Long?
    ) {
        // Long.MIN_VALUE is passed for each missing id, so the destination always receives three
        // non-null longs. Adding a record to a date, for example, has no bParamId and sends
        // Long.MIN_VALUE for it.
        val directions =
            BParamsFragmentDirections.actionBParamsFragmentToBParamInfoAeFragment(
                bParamId ?: Long.MIN_VALUE,
                fixTime ?: Long.MIN_VALUE,
                thBParamId ?: Long.MIN_VALUE
            )
        findNavController().navigateSafe(directions)
    }

    private fun createActionModeIfNecessary() {
        // When an action mode already exists, it is reused, so repeated emissions only update its
        // title and edit item.
        if (getAct().actionMode != null) return  // Already exists

        getAct().actionMode =
            getAct().startSupportActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(
                    mode: ActionMode,
                    menu: Menu
                ): Boolean {
                    // The contextual menu comes from fragment_cab2. Returning true lets the action
                    // mode start.
                    mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                    return true
                }

                override fun onPrepareActionMode(
                    mode: ActionMode,
                    menu: Menu
                ): Boolean {
                    // Returning false reports that the menu was not changed during prepare.
                    return false
                }

                override fun onActionItemClicked(
                    mode: ActionMode,
                    menuItem: MenuItem
                ): Boolean {
                    return when (menuItem.itemId) {
                        R.id.menu_edit -> {
                            viewModel.onActionModeEditClicked()
                            true
                        }
                        R.id.menu_delete -> {
                            viewModel.onActionModeDeleteClicked()
                            true
                        }
                        else -> false
                    }
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    // The activity reference is cleared first, so the next
                    // createActionModeIfNecessary starts a new action mode. The view model is then
                    // told that the mode has ended, including when the user closes it.
                    getAct().actionMode = null
                    viewModel.onActionModeDestroyed()
                }
            })
    }
}
