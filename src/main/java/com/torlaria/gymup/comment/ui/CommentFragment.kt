/*
 * Shows saved comments of one kind, chosen by args.type, and sends the picked text back to the
 * caller as a fragment result before leaving the screen. onCreate loads the filter state from
 * preferences and the exercise id from the arguments. onCreateView then builds the adapter and
 * loads the list on a worker thread, diffing it against the rows already shown. A tap returns one
 * comment, while a long press starts a contextual action mode in which several comments are
 * selected and joined with newlines. When the caller passed an original comment, a dialog lets the
 * user replace it or append to it.
 */
package com.torlaria.gymup.comment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.comment.model.Comment
import com.torlaria.gymup.comment.model.FilterItem
import com.torlaria.gymup.common.model.FixDayManager
import com.torlaria.gymup.common.ui.base.activity.My3Activity
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.list_common.Combinable
import com.torlaria.gymup.common.ui.base.list_common.HintItem
import com.torlaria.gymup.databinding.FragmentCommentsBinding
import com.torlaria.gymup.training.model.MonthManager
import com.torlaria.gymup.training.model.TrainingManager
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Displays the list of comments.
 * Arguments: see [CommentFragmentArgs]
 */
class CommentFragment : MyFragment() {
    /**
     * Codes for args.type; getFreshCommentList uses them to pick the source of the comments.
     */
    companion object {
        const val TYPE_PROGRAM_COMMENT = 1
        const val TYPE_DAY_COMMENT = 2
        const val TYPE_MONTH_COMMENT = 3
        const val TYPE_WORKOUT_COMMENT = 4
        const val TYPE_WEXERCISE_COMMENT = 5
        const val TYPE_SET_COMMENT = 6
        const val TYPE_FIXDAY_COMMENT = 7
        const val TYPE_BPARAM_COMMENT = 8
        const val TYPE_BPHOTO_COMMENT = 9
        const val TYPE_EXERCISE_STRATEGY = 10

        /**
         * The result bundle key and the request key the caller must listen on to receive the
         * chosen text.
         */
        const val EXTRA_RESULT_COMMENT = "resultComment"
        const val EXTRA_REQUEST_KEY_COMMENT = "requestKeyComment"
    }

    private lateinit var binding: FragmentCommentsBinding
    private val args: CommentFragmentArgs by navArgs()

    private lateinit var adapter: CommentsAdapter
    private var filterItem: FilterItem = FilterItem() // data for adapter

    /**
     * The saved filter is restored before the view exists, so the first load in onCreateView
     * already applies the stored favorites and sort settings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filterItem.initByPref()
        filterItem.thExerciseId = args.thExerciseId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with the fragment's own layoutInflater and not attached to the container; the
        // root is returned for the framework to attach.
        binding = FragmentCommentsBinding.inflate(layoutInflater)
        initTableSection()
        updateTableSection()
        return binding.root
    }

    private fun initTableSection() {
        adapter = CommentsAdapter(act as My3Activity).apply {
            // The filter header replaces the held filter, stores it in preferences so a later
            // visit opens with the same settings, and reloads the list.
            setFilterListener { filterItem ->
                this@CommentFragment.filterItem = filterItem
                filterItem.saveAllToPref()
                updateTableSection()
            }

            setCommentListener(object : CommentHolder.ActionListener {
                override fun OnItemClick(position: Int) {
                    // Outside action mode a tap picks a single comment.
                    if ( act.actionMode == null ) { // comment selected in non-cab mode
                        val item = items[position]
                        when (item.itemType) {
                            8 -> {
                                val comment = item as Comment
                                // A null or blank original comment means the text is returned at
                                // once; otherwise the user chooses between replacing and
                                // appending.
                                if (args.originalComment.isNullOrBlank())
                                    setResultAndPop(comment.comment)
                                else
                                    showAddOrReplaceCommentDialog(comment.comment)
                            }
                            else -> {}
                        }
                    } else { // comments selection in cab mode
                        // In action mode a tap only toggles selection; updateActionMode closes the
                        // mode once nothing is left selected.
                        toggleSelection(position)
                        updateActionMode()
                    }
                }

                override fun OnItemLongClick(position: Int) {
                    // The mode is opened only if it is not already running, so the first long
                    // press both opens it and selects one row (title "1").
                    if ( act.actionMode == null ) createActionMode()

                    toggleSelection(position) // start comments selection
                    updateActionMode()
                }
            })

            setHintListener {
                act.showHintDialog(getString(R.string.comments_screenDescription_hint))
            }
        }

        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(act)
            adapter = this@CommentFragment.adapter
        }
    }

    /**
     * Creating Action Mode (CAB - context action bar)
     */
    private fun createActionMode() {
        // Kept on the activity so the click handlers can tell whether selection mode is active.
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_comments, menu)
                return true
            }

            // called every time the action mode is shown (on invalidate() call)
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_use -> {
                        // concatenate selected comments
                        var selectedComments = ""
                        // Joins the selected Comment items in adapter.selectedItems order,
                        // newline-separated, and skips anything else. For example, "Slow" and
                        // "Pause" give "Slow\nPause".
                        for (item in adapter.selectedItems) {
                            if (item is Comment) {
                                selectedComments = if (selectedComments=="")
                                    item.comment
                                else
                                    selectedComments + "\n" + item.comment
                            }
                        }

                        // With no original comment the joined text is returned directly; otherwise
                        // the add-or-replace dialog decides.
                        if (args.originalComment == "")
                            setResultAndPop(selectedComments)
                        else
                            showAddOrReplaceCommentDialog(selectedComments)
                        return true
                    }
                    else -> return false
                }
            }

            // Runs however the mode ends (back, a menu action or finishActionMode), so highlighted
            // rows are cleared and later taps act as single picks again.
            override fun onDestroyActionMode(mode: ActionMode) {
                act.actionMode = null
                if (adapter.selectedItemCount > 0) {
                    adapter.clearSelections()
                }
            }
        })
    }

    private fun updateTableSection() {
        // Only building the list runs off the main thread; the diff and the adapter update run on
        // the UI thread.
        Thread {
            val freshList = getFreshTotalList()
            act.runOnUiThread {
                val diffResult = DiffUtil.calculateDiff(
                        CommentDiffUtilCallback(
                                adapter.items,
                                freshList
                        )
                )

                // The items are swapped without a notify, and the diff then dispatches the precise
                // changes, so only changed rows are rebound.
                adapter.setItemsNoNotify(freshList) // helps to avoid blink of changed row

                diffResult.dispatchUpdatesTo(adapter)
            }
        }.start()
    }

    private fun getFreshTotalList(): List<Combinable> {
        val resultList = mutableListOf<Combinable>()
        // The filter header is always the first row, so the list is never empty; a HintItem takes
        // the place of the comments when none pass the filters.
        resultList.add(filterItem)

        val freshCommentList = getFreshCommentList()
        if (freshCommentList.isEmpty())
            resultList.add(HintItem())
        else
            resultList.addAll(freshCommentList)

        return resultList
    }

    /**
     * Returns list of comments.
     * Applies filters: favorites, sort
     */
    private fun getFreshCommentList(): List<Comment> {
        var fullCommentsList: List<Comment> = ArrayList()
        // A type with no matching branch leaves the list empty, which leads to the hint row.
        when (args.type) {
            TYPE_PROGRAM_COMMENT -> fullCommentsList = app.programRepo.programsComments
            TYPE_DAY_COMMENT -> fullCommentsList = app.programRepo.daysComments
            TYPE_MONTH_COMMENT -> fullCommentsList = MonthManager.get().monthsComments
            TYPE_WORKOUT_COMMENT -> fullCommentsList = WorkoutManager.getWorkoutsComments()
            TYPE_WEXERCISE_COMMENT -> {
                // -1L is passed instead of the argument id when the exercise-only filter is off;
                // the same rule holds for sets and strategies below.
                val weId = if (filterItem.mIsThExerciseOnly) args.thExerciseId else -1L
                fullCommentsList = WorkoutManager.getWExercisesComments(weId)
            }
            TYPE_SET_COMMENT -> {
                val weId = if (filterItem.mIsThExerciseOnly) args.thExerciseId else -1L
                fullCommentsList = WorkoutManager.getSetsComments(weId)
            }
            TYPE_FIXDAY_COMMENT -> fullCommentsList = FixDayManager.get().fixdaysComments
            TYPE_BPARAM_COMMENT -> fullCommentsList = BParamManager.measuresComments
            TYPE_BPHOTO_COMMENT -> fullCommentsList = BPhotoManager.getPhotosComments()
            TYPE_EXERCISE_STRATEGY -> {
                val eId = if (filterItem.mIsThExerciseOnly) args.thExerciseId else -1L
                fullCommentsList = TrainingManager.get().getExercisesStrategies(eId)
            }
        }

        val resultList = ArrayList<Comment>()
        for (comment in fullCommentsList) {
            // With favorites-only on, non-favorite comments are dropped; otherwise the source
            // order is kept until sorting.
            if (filterItem.mIsFavoriteOnly && !comment.isFavorite) {
                continue
            }
            resultList.add(comment)
        }

        // sort: 1 - by text, 2 - by used count
        when (filterItem.mSortBy) {
            // The alphabetical sort uses String.compareTo, so it is case-sensitive ("Zebra" sorts
            // before "apple"). The usage sort compares p2 to p1, giving descending order (5 before
            // 2). Any other mSortBy value keeps the source order.
            FilterItem.SORT_BY_ALPHABET -> resultList.sortWith(Comparator { p1, p2 -> p1.comment.compareTo(p2.comment) })
            FilterItem.SORT_BY_USING -> resultList.sortWith(Comparator { p1, p2 -> p2.usedAmount.compareTo(p1.usedAmount) })
        }
        return resultList
    }

    private fun updateActionMode() {
        // The action mode title shows only the number of selected rows.
        val selectedCount = adapter.selectedItemCount.toString()
        val title = "$selectedCount"
        act.actionMode?.title = title
        if (adapter.selectedItemCount == 0) {
            act.finishActionMode()
        }
    }

    private fun showAddOrReplaceCommentDialog(comment: String) {
        // Replace returns the new text alone. Add returns the original, a newline and the new
        // text, so "Warm up" plus "Slow" gives "Warm up\nSlow". Cancel closes the dialog and
        // leaves the screen and the selection as they were.
        MaterialAlertDialogBuilder(act)
            .setMessage(R.string.comment_addOrReplace_msg)
            .setPositiveButton(R.string.action_replace) { _, _ ->
                setResultAndPop(comment)
            }
            .setNegativeButton(R.string.action_add) { _, _ ->
                setResultAndPop(args.originalComment + "\n" + comment)
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Sends result to request caller and pops ui controller from backstack
     */
    private fun setResultAndPop(resultComment: String) {
        // The result is set before popping so the caller's listener receives it when it returns to
        // the foreground.
        setFragmentResult(EXTRA_REQUEST_KEY_COMMENT, bundleOf(EXTRA_RESULT_COMMENT to resultComment))
        findNavController().popBackStack()
    }
}
