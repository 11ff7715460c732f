/*
 * Shows body photos in a grid, with title, filter and hint rows placed between them, and passes
 * the user's taps to BPhotosViewModel while drawing whatever that view model emits. onCreateView
 * inflates the binding and builds the adapter with its four listener objects. It then subscribes
 * to four flows tied to the view lifecycle: subtitle, item list, selection state and one-shot
 * commands. Commands open dialogs, popup menus or navigation, and dialog results go back to the
 * view model, so state moves from the fragment to the view model, through the flows, and back to
 * the fragment. The contextual action mode is stored on the host activity and is shared by the
 * selection collector and the mode's own destroy callback.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.app.DatePickerDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.bphoto.domain.TitleDateItem
import com.torlaria.gymup.bphoto.presentation.bphotos.BPhotosViewModel.Command
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.databinding.FragmentCommonRecyclerviewBinding
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class BPhotosFragment : MyFragment(), UserChangeController, FloatingActionButtonController {
    private val args: BPhotosFragmentArgs by navArgs()
    /**
     * The view model receives the thBPoseId navigation argument after positiveOrNull, so its pose
     * id parameter is nullable.
     */
    private val viewModel: BPhotosViewModel by viewModel { parametersOf(args.thBPoseId.positiveOrNull()) }

    private lateinit var binding: FragmentCommonRecyclerviewBinding
    private lateinit var adapter: BPhotosByGroupsAdapter
    /**
     * The titles and values arrays are used in pairs by index: a dialog shows the titles and maps
     * the chosen index back into the values array, so each pair must keep the same length and
     * order. They are lazy because resources need the fragment to be attached.
     */
    private val datesValues by lazy { resources.getStringArray(R.array.datesValues) }
    private val datesTitles by lazy { resources.getStringArray(R.array.datesTitles) }
    private val groupByTitles by lazy { resources.getStringArray(R.array.groupByTitles) }
    private val groupByValues by lazy { resources.getStringArray(R.array.groupByValues) }

    override val userIntegrationLevel: UserIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCommonRecyclerviewBinding.inflate(layoutInflater)

        // initTableSection must run before the observers are set, so the lateinit adapter exists
        // by the time the items collector calls submitList.
        initTableSection()
        setViewModelObservers()

        return binding.root
    }

    override fun onFabClicked() {
        viewModel.onAddBPhotoClicked()
    }

    /**
     * Each collector runs in the view lifecycle scope, so it stops when the view is destroyed and
     * starts again with a new view.
     */
    private fun setViewModelObservers() {
        viewModel.subtitleFlow.onEach {
            setToolbarSubTitle(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.itemsFlow.onEach {
            adapter.submitList(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.actionModeFlow.onEach {
            // A selection count above zero opens the action mode if needed and then updates it.
            // For example, amount 2 with showEditButton false gives the title "2" and hides the
            // edit item. A null state or a zero count closes the mode.
            if (it != null && it.amount > 0) {
                createActionModeIfNecessary()
                act.actionMode?.let { actionMode ->
                    actionMode.title = it.amount.toString()
                    actionMode.menu.findItem(R.id.menu_edit).isVisible = it.showEditButton
                }
            } else {
                act.finishActionMode()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach {
            // ShowHintDialog is matched by equality and every other command by type. A command
            // that matches no branch is ignored.
            if (it == Command.ShowHintDialog) {
                act.showHintDialog(getString(R.string.bPhoto_screenDescription_hint))
            } else if (it is Command.NavigateToBPhotoScreen) {
                navigateToBPhotoInfoScreen(it.bPhotoId, it.fixTime, it.thBPoseId)
            } else if (it is Command.ShowCommentDialog) {
                act.showCommentDialog(it.comment) {
                    // Here the inner it is the comment text entered in the dialog, not the
                    // command.
                    viewModel.onCommentEntered(it)
                }
            } else if (it is Command.NavigateToBPhotoViewScreen) {
                // The photo ids go to the viewer as a LongArray, together with the tapped photo's
                // position within its section.
                findNavController().navigateSafe(
                    BPhotosFragmentDirections
                        .actionBPhotosFragmentToBPhotoViewFragment(
                            it.bPhotoIds.toLongArray(), it.posInSection
                        )
                )
            } else if (it is Command.ShowDeleteDialog) {
                act.showDeleteDialog(it.descriptions) {
                    viewModel.onDeleteApproved()
                }
            } else if (it is Command.ShowChooseDatesTypeDialog) {
                showChooseDatesTypeDialog(it.datesType)
            } else if (it is Command.ShowChooseDateDialog) {
                showChooseDateDialog(it.currentDateTime)
            } else if (it is Command.ShowGroupingTypeDialog) {
                showChooseGroupTypeDialog(it.groupBy)
            } else if (it is Command.ShowTitleMorePopupMenu) {
                showTitleMorePopupMenu(it.v, it.titleDateItem)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showTitleMorePopupMenu(v: View?, titleDateItem: TitleDateItem) {
        // The popup is anchored to the view from the command, aligned to the right.
        val popup = PopupMenu(requireContext(), v, Gravity.RIGHT)
        popup.inflate(R.menu.pm_fixday_bpose)
        // Only the comment item is consumed. It returns true after passing the row's current
        // comment and date to the view model, and any other item returns false.
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_comment -> {
                    viewModel.onAddCommentToDateClicked(titleDateItem.comment, titleDateItem.dateTimeMs)
                    true
                }
                else -> {
                    false
                }
            }
        }
        popup.show()
    }

    /**
     * The preselected row is the index of groupBy in groupByValues, or -1 when groupBy is null or
     * not found. For example, if groupBy equals groupByValues[1], row 1 is checked, and tapping
     * row 2 sends groupByValues[2].
     */
    private fun showChooseGroupTypeDialog(groupBy: String?) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_groupBy)
            .setSingleChoiceItems(
                groupByTitles,
                getCurrentPos(groupBy, groupByValues) ?: -1
            ) { dialog, which ->
                viewModel.onGroupTypeSelectedInDialog(groupByValues[which])
                dialog.dismiss()
            }.show()
    }

    private fun showChooseDateDialog(currentDateTime: Long?) {
        // Year, month and day each come from their own Calendar set to currentDateTime, or to the
        // current time when it is null. The month is zero-based as Calendar defines it, and the
        // picker's zero-based month is passed back unchanged.
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                viewModel.onDateSelectedInDialog(year, month, dayOfMonth)
            },
            Calendar.getInstance().apply { timeInMillis = currentDateTime ?: System.currentTimeMillis() }.get(Calendar.YEAR),
            Calendar.getInstance().apply { timeInMillis = currentDateTime ?: System.currentTimeMillis() }.get(Calendar.MONTH),
            Calendar.getInstance().apply { timeInMillis = currentDateTime ?: System.currentTimeMillis() }.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    private fun initTableSection() {
        // The BPhotosFilter given to each filter callback is not forwarded; the matching view
        // model calls take no arguments.
        adapter = BPhotosByGroupsAdapter()
        adapter.setFilterListener(object : BPhotosByGroupsAdapter.FilterActionListener {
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
        })
        adapter.setTitleListener(object : BPhotosByGroupsAdapter.TitleActionListener {
            override fun onAddBPhotoToDateClicked(timeMs: Long) {
                viewModel.onAddBPhotoToDateClicked(timeMs)
            }

            override fun onAddByThBPoseClicked(thBPose: ThBPose) {
                // Only the pose's id is forwarded.
                viewModel.onAddByThBPoseClicked(thBPose.id)
            }

            override fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
                viewModel.onMoreButtonClicked(v, titleDateItem)
            }
        })
        adapter.setBPhotoListener(object : BPhotosByGroupsAdapter.BPhotoActionListener {
            override fun onBPhotoClicked(bPhoto: BPhoto) {
                viewModel.onBPhotoClicked(bPhoto)
            }

            override fun onBPhotoLongClicked(bPhoto: BPhoto) {
                viewModel.onBPhotoLongClicked(bPhoto)
            }

        })
        adapter.setHintListener(object : BPhotosByGroupsAdapter.HintActionListener {
            override fun onHintClicked() {
                viewModel.onHintClicked()
            }
        })

        // The grid has three columns. A BPhoto takes one span and any other item takes all three,
        // so a title followed by four photos fills one full row, then a row of three photos, then
        // a row with one photo.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.currentList[position]) {
                    is BPhoto -> 1
                    else -> 3
                }
            }
        }
        binding.rvItems.layoutManager = layoutManager
        binding.rvItems.adapter = adapter
    }

    private fun navigateToBPhotoInfoScreen(bPhotoId: Long?, fixTime: Long?, thBPoseId: Long?) {
        // A null id, time or pose is sent as Long.MIN_VALUE in its place.
        findNavController().navigateSafe(
            BPhotosFragmentDirections
                .actionBPhotosFragmentToBPhotoInfoAeFragment(
                    bPhotoId ?: Long.MIN_VALUE,
                    fixTime ?: Long.MIN_VALUE,
                    thBPoseId ?: Long.MIN_VALUE
                )
        )
    }

    private fun createActionModeIfNecessary() {
        // This guard keeps a single action mode. Later selection emissions reuse it and only
        // update its title and edit item.
        if (act.actionMode != null) {
            return
        } else {
            // The mode is saved on the activity, and the selection collector reads it back through
            // act.actionMode.
            act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Returning false reports the menu as unchanged. The edit item's visibility is
                    // set by the selection collector instead.
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.menu_delete -> {
                            viewModel.onActionModeDeleteClicked()
                            return true
                        }
                        R.id.menu_edit -> {
                            viewModel.onActionModeEditClicked()
                            return true
                        }
                        else -> return false
                    }
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    // Clearing the stored mode lets the next selection start a new one. The view
                    // model is told the mode ended, whether the user closed it or finishActionMode
                    // did.
                    act.actionMode = null
                    viewModel.onActionModeDestroyed()
                }
            })
        }
    }

    private fun showChooseDatesTypeDialog(datesType: String?) {
        // curPos is null when datesType is null or not among datesValues, and otherwise a
        // non-negative index.
        val curPos = getCurrentPos(datesType)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.stat_chooseDates_title)
            .setSingleChoiceItems(
                datesTitles,
                curPos ?: -1
            ) { dialog, which ->
                viewModel.onDatesTypeSelectedInDialog(datesValues[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .apply {
                // Because curPos is either null or non-negative, this check always passes, so the
                // reset button is added every time.
                if (curPos == null || curPos != -1) {
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        viewModel.onDatesTypeClearedInDialog()
                    }
                }
            }
            .show()
    }

    /**
     * Every entry in datesValues is compared with datesType, so a null datesType finds no match
     * and the result is null.
     */
    private fun getCurrentPos(datesType: String?) = datesValues
        .indexOfFirst { it == datesType }.takeIf { it >= 0 }

    /**
     * Unlike the overload above, this one returns null at once for a null groupBy and searches the
     * array passed in. An index of -1 also becomes null.
     */
    private fun getCurrentPos(groupBy: String?, allValues: Array<String>) = groupBy
            ?.let { allValues.indexOfFirst { it == groupBy }.takeIf { it >= 0 } }

    /**
     * The add icon on the floating button leads to onFabClicked, which forwards to
     * onAddBPhotoClicked.
     */
    override fun getFabImageResource() = R.drawable.ic_add_white_24dp
}
