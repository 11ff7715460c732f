/*
 * Displays BPhoto items in a three-column grid that mixes photo cells with full-width filter,
 * title and hint rows. Every user action is forwarded to BPhotosViewModel: adapter listeners, the
 * FAB, popup and dialog choices, and the contextual action mode. The view model answers through
 * four flows collected for the life of the view: subtitle, item list, action-mode state and
 * one-shot commands. Commands open other screens, date or grouping pickers, comment and delete
 * dialogs, or a popup menu, and each choice made there goes back to the view model as another
 * call.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.databinding.FragmentCommonRecyclerviewBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosByGroupsAdapter.BPhotoActionListener
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosByGroupsAdapter.FilterActionListener
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosByGroupsAdapter.HintActionListener
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosByGroupsAdapter.TitleActionListener
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosViewModel.Command
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

class BPhotosFragment : MyFragment(), UserChangeController, FloatingActionButtonController {

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private val args: BPhotosFragmentArgs by navArgs()
    /**
     * The thBPoseId navigation argument goes through positiveOrNull and is handed to Koin's
     * parametersOf, so the view model receives it when it is first created.
     */
    private val viewModel: BPhotosViewModel by viewModel { parametersOf(args.thBPoseId.positiveOrNull()) }
    /**
     * Each of these arrays is read lazily because resources need an attached context. datesValues
     * and datesTitles are parallel arrays, as are groupByValues and groupByTitles: one index
     * selects both a stored value and its label.
     */
    private val datesValues: Array<String> by lazy {
        resources.getStringArray(R.array.datesValues)
    }
    private val datesTitles: Array<String> by lazy {
        resources.getStringArray(R.array.datesTitles)
    }
    private val groupByTitles: Array<String> by lazy {
        resources.getStringArray(R.array.groupByTitles)
    }
    private val groupByValues: Array<String> by lazy {
        resources.getStringArray(R.array.groupByValues)
    }

    private lateinit var adapter: BPhotosByGroupsAdapter
    private lateinit var binding: FragmentCommonRecyclerviewBinding

    override val fabImageResource: Int get() = R.drawable.ic_add_white_24dp

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without a parent container, and binding is assigned before anything
        // else touches it.
        binding = FragmentCommonRecyclerviewBinding.inflate(layoutInflater)
        // This must come before setViewModelObservers: the items collector calls
        // adapter.submitList, and adapter is a lateinit that initTableSection creates.
        initTableSection()
        setViewModelObservers()
        return binding.root
    }

    override fun onFabClicked() {
        viewModel.onAddBPhotoClicked()
    }

    private fun setViewModelObservers() {
        // All four collectors use the view lifecycle scope, so they stop when the view is
        // destroyed and restart with a new view.
        viewModel.subtitleFlow
            .onEach { toolbarSubTitle = it }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.itemsFlow
            .onEach { adapter.submitList(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.actionModeFlow
            .onEach { actionModeData ->
                if (actionModeData != null && actionModeData.amount > 0) {
                    createActionModeIfNecessary()
                    // The title and edit item are applied to whatever action mode uiHelper holds
                    // after the start call. For example, an amount of 2 with showEditButton false
                    // shows "2" and hides menu_edit.
                    uiHelper.actionMode?.apply {
                        title = "${actionModeData.amount}"
                        menu.findItem(R.id.menu_edit).isVisible = actionModeData.showEditButton
                    }
                } else {
                    uiHelper.finishActionMode()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Commands are one-shot UI requests. Each branch opens a screen, dialog or menu, and its
        // callbacks report back through viewModel methods.
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    is Command.NavigateToBPhotoScreen -> {
                        navigateToBPhotoInfoScreen(command.bPhotoId, command.fixTime, command.thBPoseId)
                    }
                    is Command.NavigateToBPhotoViewScreen -> {
                        // The id list is converted to a LongArray for the navigation argument, and
                        // the viewer opens at posInSection.
                        findNavController().navigateSafe(
                            BPhotosFragmentDirections.actionBPhotosFragmentToBPhotoViewFragment(
                                bPhotoIds = command.bPhotoIds.toLongArray(),
                                startPos = command.posInSection
                            )
                        )
                    }
                    Command.ShowHintDialog -> {
                        uiHelper.showHintDialog(R.string.bPhoto_screenDescription_hint)
                    }
                    is Command.ShowChooseDatesTypeDialog -> {
                        showChooseDatesTypeDialog(command.datesType)
                    }
                    is Command.ShowChooseDateDialog -> {
                        showChooseDateDialog(command.currentDateTime)
                    }
                    is Command.ShowGroupingTypeDialog -> {
                        showChooseGroupTypeDialog(command.groupBy)
                    }
                    is Command.ShowCommentDialog -> {
                        uiHelper.showCommentDialog(command.comment) { comment ->
                            viewModel.onCommentEntered(comment)
                        }
                    }
                    is Command.ShowDeleteDialog -> {
                        uiHelper.showDeleteDialog(command.descriptions) {
                            viewModel.onDeleteApproved()
                        }
                    }
                    is Command.ShowTitleMorePopupMenu -> {
                        // The anchor view comes from onMoreButtonClicked and is passed back in the
                        // command, so the popup appears next to the button that was tapped.
                        showTitleMorePopupMenu(command.v, command.titleDateItem)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showTitleMorePopupMenu(v: View, titleDateItem: TitleDateItem) {
        // Gravity.RIGHT aligns the popup with the right edge of the anchor.
        PopupMenu(requireContext(), v, Gravity.RIGHT).apply {
            inflate(R.menu.pm_fixday_bpose)
            // Only menu_comment is handled and returns true. Any other item returns false and is
            // left unconsumed.
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_comment -> {
                        viewModel.onAddCommentToDateClicked(
                            comment = titleDateItem.comment,
                            timeMs = titleDateItem.dateTimeMs
                        )
                        true
                    }
                    else -> false
                }
            }
            show()
        }
    }

    private fun showChooseGroupTypeDialog(groupBy: String?) {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_groupBy)

        // If groupBy equals groupByValues[1], the second title is preselected. A null or unknown
        // value gives -1, so no item is checked.
        val position = getCurrentPos(groupBy, groupByValues)
        builder.setSingleChoiceItems(groupByTitles, position ?: -1) { dialog, which ->
            viewModel.onGroupTypeSelectedInDialog(groupByValues[which])
            dialog.dismiss()
        }
            .show()
    }

    private fun showChooseDateDialog(currentDateTime: Long?) {
        // The listener passes the picker's zero-based month through unchanged, so converting it is
        // left to the view model.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            viewModel.onDateSelectedInDialog(
                year = year,
                monthOfYear = monthOfYear,
                dayOfMonth = dayOfMonth
            )
        }

        val calendar = Calendar.getInstance()
        // Without a current date, the picker opens on today.
        calendar.timeInMillis = currentDateTime ?: System.currentTimeMillis()

        DatePickerDialog(
            requireContext(),
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Builds the adapter, wires its four listener groups, and sets up the grid. The filter
     * callbacks ignore their BPhotosFilter argument and call only the view model.
     */
    private fun initTableSection() {
        adapter = BPhotosByGroupsAdapter()
        adapter.filterListener = object : FilterActionListener {
            override fun onPeriodClicked(bPhotosFilter: BPhotosFilter) {
                viewModel.onPeriodClicked()
            }

            override fun onClearDatesClicked(bPhotosFilter: BPhotosFilter) {
                viewModel.onClearDatesClicked()
            }

            override fun onStartDateClicked(bPhotosFilter: BPhotosFilter) {
                viewModel.onStartDateClicked()
            }

            override fun onEndDateClicked(bPhotosFilter: BPhotosFilter) {
                viewModel.onEndDateClicked()
            }

            override fun onGroupTypeClicked(bPhotosFilter: BPhotosFilter) {
                viewModel.onGroupTypeClicked()
            }

            override fun onClearGroupingClicked(bPhotosFilter: BPhotosFilter) {
                viewModel.onClearGroupingClicked()
            }
        }
        adapter.titleListener = object : TitleActionListener {
            override fun onAddBPhotoToDateClicked(timeMs: Long) {
                viewModel.onAddBPhotoToDateClicked(timeMs)
            }

            override fun onAddByThBPoseClicked(thBPose: ThBPose) {
                // Only the pose id is forwarded, not the ThBPose object.
                viewModel.onAddByThBPoseClicked(thBPose.id)
            }

            override fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
                viewModel.onMoreButtonClicked(v, titleDateItem)
            }
        }
        adapter.bPhotoListener = object : BPhotoActionListener {
            override fun onBPhotoClicked(bPhoto: BPhoto) {
                viewModel.onBPhotoClicked(bPhoto)
            }

            override fun onBPhotoLongClicked(bPhoto: BPhoto) {
                viewModel.onBPhotoLongClicked(bPhoto)
            }
        }
        adapter.hintListener = object : HintActionListener {
            override fun onHintClicked() {
                viewModel.onHintClicked()
            }
        }

        // The grid has three columns, so three photos fit in one row.
        val gridLayoutManager = GridLayoutManager(context, 3)
        // Photos take one cell, every other item spans the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup reads adapter.currentList, which holds the list last submitted from
                // itemsFlow. For example, a title followed by four photos gives a full-width title
                // row, a row of three photos and a row with one.
                return if (adapter.currentList[position] is BPhoto) 1 else 3
            }
        }
        binding.rvItems.layoutManager = gridLayoutManager
        binding.rvItems.adapter = adapter
    }

    private fun navigateToBPhotoInfoScreen(bPhotoId: Long?, fixTime: Long?, thBPoseId: Long?) {
        // The navigation arguments are non-null Longs, so each missing id or time is sent as
        // Long.MIN_VALUE.
        findNavController().navigateSafe(
            BPhotosFragmentDirections.actionBPhotosFragmentToBPhotoInfoAeFragment(
                bPhotoId = bPhotoId ?: Long.MIN_VALUE,
                fixTime = fixTime ?: Long.MIN_VALUE,
                thBPoseId = thBPoseId ?: Long.MIN_VALUE
            )
        )
    }

    private fun createActionModeIfNecessary() {
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // The inflated fragment_cab2 menu holds menu_edit, whose visibility the
                // action-mode collector toggles after this runs.
                mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false reports that the menu was not changed during prepare, since the
                // collector already sets edit visibility directly.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Edit and delete return true to consume the click. Any other item returns false
                // so it is passed on.
                when (item.itemId) {
                    R.id.menu_edit -> {
                        viewModel.onActionModeEditClicked()
                    }
                    R.id.menu_delete -> {
                        viewModel.onActionModeDeleteClicked()
                    }
                    else -> return false
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // The stored reference is cleared before the view model is told, so uiHelper does
                // not keep a finished mode. This callback runs both when the user dismisses the
                // bar and when finishActionMode ends it.
                uiHelper.actionMode = null
                viewModel.onActionModeDestroyed()
            }
        })
    }

    private fun showChooseDatesTypeDialog(datesType: String?) {
        // Unlike the grouping dialog, the index here is looked up in datesValues through the
        // single-argument overload.
        val position = getCurrentPos(datesType)
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.stat_chooseDates_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(datesTitles, position ?: -1) { dialog, which ->
                viewModel.onDatesTypeSelectedInDialog(datesValues[which])
                // Choosing an item sends the matching datesValues entry and closes the dialog at
                // once, without a confirm button. The negative button has no listener and only
                // dismisses.
                dialog.dismiss()
            }

        if (position == null || position != -1) {
            // The neutral button clears the dates type in the view model instead of choosing a
            // value.
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                viewModel.onDatesTypeClearedInDialog()
            }
        }
        builder.show()
    }

    /**
     * Linear scan that returns the first index whose value equals datesType, or null. A null
     * datesType never matches, because the array holds only non-null strings.
     */
    private fun getCurrentPos(datesType: String?): Int? {
        for (i in datesValues.indices) {
            if (datesValues[i] == datesType)
                return i
        }
        return null
    }

    /**
     * Same search over the array passed in, but it returns null early for a null groupBy and
     * returns the first match if values repeat.
     */
    private fun getCurrentPos(groupBy: String?, groupByValues: Array<String>): Int? {
        if (groupBy == null)
            return null

        val size = groupByValues.size
        for (i in 0 until size) {
            if (groupByValues[i] == groupBy)
                return i
        }
        return null
    }
}
