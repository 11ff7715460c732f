/*
 * Shows a searchable, filterable list of stored texts of one kind, picked by the navigation
 * argument type, so the user can reuse one or several of them. The chosen text goes back to the
 * previous screen as a fragment result under EXTRA_REQUEST_KEY_COMMENT, and the screen then pops.
 * The repository list is loaded once, lazily. Each updateTableSection call filters and sorts it
 * off the main thread, puts the filter header first and then either the comments or a hint row,
 * and applies the change to the adapter through DiffUtil. A tap picks one comment, and a long
 * press starts multi-select in the activity's action mode.
 */
package com.torlaria.gymup.comment.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentCommentsBinding
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.FilterItem
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.repository.TrainingRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class CommentFragment : MyFragment() {

    private val args: CommentFragmentArgs by navArgs()
    private lateinit var binding: FragmentCommentsBinding

    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val monthRepo: MonthRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val trainingRepo: TrainingRepo by inject()
    private val fixDayRepo: FixDayRepo by inject()
    private val commentRepo: CommentRepo by inject()
    private val prefRepo: PrefRepo by inject()

    /**
     * Loaded on first access, which happens inside prepareFreshCommentList on Dispatchers.Default,
     * so the repository queries run off the main thread. The list is kept for the fragment's
     * lifetime. An unknown type gives an empty list, and the screen then shows only the filter
     * header and a HintItem.
     */
    private val rawComments: List<Comment> by lazy {
        when (args.type) {
            TYPE_PROGRAM_COMMENT -> programRepo.getProgramsComments()
            TYPE_DAY_COMMENT -> programRepo.getDaysComments()
            TYPE_MONTH_COMMENT -> monthRepo.getMonthsComments()
            TYPE_WORKOUT_COMMENT -> workoutRepo.getWorkoutsComments()
            TYPE_WEXERCISE_COMMENT -> workoutRepo.getWExercisesComments()
            TYPE_SET_COMMENT -> workoutRepo.getSetsComments()
            TYPE_FIXDAY_COMMENT -> fixDayRepo.getFixDaysComments()
            TYPE_BPARAM_COMMENT -> bParamRepo.getMeasuresComments()
            TYPE_BPHOTO_COMMENT -> bPhotoRepo.getPhotosComments()
            TYPE_EXERCISE_STRATEGY -> trainingRepo.getExercisesStrategies()
            else -> listOf()
        }
    }

    private lateinit var adapter: CommentsAdapter
    /**
     * Mutable filter state shared by the search view, the adapter's filter callback and
     * isCommentUnderFilter. Every change to it must be followed by updateTableSection to take
     * effect.
     */
    private var filterItem: FilterItem = FilterItem()

    //region Events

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
        const val EXTRA_REQUEST_KEY_COMMENT = "requestKeyComment"
        const val EXTRA_RESULT_COMMENT = "resultComment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sort order and both toggles come from preferences. The exercise id is not stored there:
        // it is taken from the navigation argument each time and passed through positiveOrNull.
        filterItem.sortBy = prefRepo.getInt("sortCommentBy", FilterItem.SORT_BY_ALPHABET)
        filterItem.favoriteOnly = prefRepo.getBoolean("isFavoriteCommentsOnly", false)
        filterItem.thExerciseOnly = prefRepo.getBoolean("isThExerciseCommentsOnly", false)
        filterItem.thExerciseId = args.thExerciseId.positiveOrNull()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_comments, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val searchViewItem = menu.findItem(R.id.menu_search)
        val searchView =
            MenuItemCompat.getActionView(searchViewItem) as SearchView
        // The listener is set again every time the menu is prepared. Each keystroke stores the
        // query and rebuilds the list. Returning false leaves the default SearchView handling in
        // place.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                filterItem.substring = query
                updateTableSection()
                return false
            }
        })
        searchView.setOnCloseListener {
            // Null works like an empty query: isCommentUnderFilter then checks contains with "",
            // which every text passes.
            filterItem.substring = null
            updateTableSection()
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommentsBinding.inflate(layoutInflater)
        // initTableSection must run before updateTableSection, because the update reads
        // adapter.items and dispatches to the adapter.
        initTableSection()
        updateTableSection()
        setHasOptionsMenu(true)
        return binding.root
    }

    //endregion

    private fun initTableSection() {
        adapter =
            CommentsAdapter(commentRepo).apply {
                actionListener = object : CommentsAdapter.ActionListener {
                    override fun onCommentClick(position: Int) {
                        // Outside action mode, a tap returns that single comment. The as? cast
                        // skips the filter header and hint rows. When the original comment is
                        // non-blank, the user is first asked whether to replace it or add to it.
                        if (act.actionMode == null) {
                            val comment = items[position] as? Comment ?: return
                            args.originalComment?.takeIf { it.isNotBlank() }?.let {
                                showAddOrReplaceCommentDialog(comment.text)
                            } ?: run {
                                setResultAndPop(comment.text)
                            }
                        } else {
                            toggleSelection(position)
                            updateActionMode()
                        }
                    }

                    override fun onCommentLongClick(position: Int) {
                        // Action mode is started before the toggle, so updateActionMode can set
                        // its title to the new count.
                        if (act.actionMode == null) {
                            createActionMode()
                        }
                        toggleSelection(position)
                        updateActionMode()
                    }

                    override fun onFilterChanged(filterItem: FilterItem) {
                        // The new filter is persisted first, then replaces the field, so the
                        // rebuild and later sessions use the same settings.
                        prefRepo.saveFilter(
                            filterItem.favoriteOnly,
                            filterItem.thExerciseOnly,
                            filterItem.sortBy
                        )
                        this@CommentFragment.filterItem = filterItem
                        updateTableSection()
                    }

                    override fun onHintClicked() {
                        act.showHintDialog(getString(R.string.comments_screenDescription_hint))
                    }
                }
            }

        with(binding.rvItems) {
            layoutManager = LinearLayoutManager(this@CommentFragment.context)
            adapter = this@CommentFragment.adapter
        }
    }

    private fun updateActionMode() {
        val selectedItemCount = adapter.getSelectedItemCount()
        // The title shows how many comments are selected. Deselecting the last one ends the mode
        // instead of leaving an empty selection open.
        act.actionMode?.title = selectedItemCount.toString()
        if (selectedItemCount == 0) {
            act.finishActionMode()
        }
    }

    private fun createActionMode() {
        act.actionMode =
            act.startSupportActionMode(object : ActionMode.Callback {
                // Called when the action mode is created; startActionMode() was called
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Inflate a menu resource providing context menu items
                    val inflater: MenuInflater = mode.menuInflater
                    inflater.inflate(R.menu.fragment_cab_comments, menu)
                    return true
                }

                // Called each time the action mode is shown. Always called after
                // onCreateActionMode, but may be called multiple times if the mode is invalidated
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return false // Return false if nothing is done
                }

                // Called when the user selects a contextual menu item
                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    // Selected texts are joined in the order getSelectedItems returns them. For
                    // example, "a" and "b" give "a\nb".
                    if (item.itemId == R.id.menu_use) {
                        var sumSelectedComment = ""
                        adapter.getSelectedItems().forEach {
                            if (sumSelectedComment == "") {
                                sumSelectedComment = it.text
                            } else {
                                // A newline is put before each further text, so the selected
                                // comments end up one per line.
                                sumSelectedComment += "\n" + it.text
                            }
                        }
                        // Uses the same blank test as the single-tap path, so both paths decide
                        // the same way whether to show the dialog.
                        if (args.originalComment.isNullOrBlank()) {
                            setResultAndPop(sumSelectedComment)
                        } else {
                            showAddOrReplaceCommentDialog(sumSelectedComment)
                        }
                        return true
                    }
                    return false
                }

                // Called when the user exits the action mode
                override fun onDestroyActionMode(mode: ActionMode) {
                    // Clearing the field makes the next tap a plain pick again. Any leftover
                    // selection is cleared so no row stays highlighted.
                    act.actionMode = null
                    if (adapter.getSelectedItemCount() > 0) {
                        adapter.clearSelections()
                    }
                }
            })
    }

    // it will be performed on the Default dispatcher and can be called from the UI
    private suspend fun prepareFreshCommentList(): List<Comment> =
        withContext(Dispatchers.Default) {
            val filteredList = rawComments.filter {
                isCommentUnderFilter(it)
            }.toMutableList()

            // Alphabet order uses plain String comparison of the text, so it is case-sensitive.
            // Usage order is descending: amounts 5, 2, 9 become 9, 5, 2. Any other sortBy value
            // keeps the repository order.
            when (filterItem.sortBy) {
                FilterItem.SORT_BY_ALPHABET -> {
                    filteredList.sortBy { comment -> comment.text }
                }
                FilterItem.SORT_BY_USING -> {
                    // sort descending
                    filteredList.sortWith { comment1, comment2 ->
                        comment2.usedAmount.compareTo(comment1.usedAmount)
                    }
                }
            }

            filteredList
        }

    private suspend fun prepareFreshTotalList(): MutableList<Any> {
        // The filter item is always the first element, so adapter row 0 is the filter header. A
        // HintItem stands in when no comment passes the filter.
        val sumList = mutableListOf<Any>(filterItem)
        val commentList = prepareFreshCommentList()
        if (commentList.isEmpty()) {
            sumList.add(HintItem())
        } else {
            sumList.addAll(commentList)
        }
        return sumList
    }

    private fun updateTableSection() {
        // The filtering runs on Default inside prepareFreshTotalList, and the diff is then
        // computed on the main thread. The adapter's items are swapped without notifying before
        // the diff is dispatched, so rebinding rows reads the new list.
        lifecycleScope.launch {
            val freshTotalList = prepareFreshTotalList()
            val diffUtilResult = DiffUtil.calculateDiff(
                CommentDiffUtilCallback(
                    adapter.items,
                    freshTotalList
                )
            )
            adapter.apply {
                setItemsNoNotify(freshTotalList)
                diffUtilResult.dispatchUpdatesTo(this)
            }
        }
    }

    private fun isCommentUnderFilter(comment: Comment): Boolean {
        // A null favorite counts as not favorite.
        if (filterItem.favoriteOnly && comment.favorite != true) {
            return false
        }

        // When the exercise id is null, this passes only comments whose thExerciseId is also null.
        if ((filterItem.thExerciseOnly &&
                    comment.thExerciseId != filterItem.thExerciseId)
        ) {
            return false
        }

        // The text match ignores case. An empty or null substring lets every comment through.
        return if (filterItem.substring?.isEmpty() == true) {
            true
        } else {
            comment.text.contains(filterItem.substring ?: "", true)
        }
    }

    private fun setResultAndPop(s: String) {
        // The receiver reads the text under EXTRA_RESULT_COMMENT, and popping returns the user to
        // that screen.
        setFragmentResult(
            EXTRA_REQUEST_KEY_COMMENT,
            bundleOf(EXTRA_RESULT_COMMENT to s)
        )
        findNavController().popBackStack()
    }

    private fun showAddOrReplaceCommentDialog(comment: String) {
        // Replace returns the chosen text alone. Add appends it to the original after a newline,
        // so original "x" and choice "y" give "x\ny". Cancel only closes the dialog and keeps this
        // screen open.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.comment_addOrReplace_msg)
            .setPositiveButton(R.string.action_replace) { _, _ ->
                setResultAndPop(comment)
            }
            .setNegativeButton(R.string.action_add) { _, _ ->
                setResultAndPop((args.originalComment ?: "") + "\n" + comment)
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }

}
