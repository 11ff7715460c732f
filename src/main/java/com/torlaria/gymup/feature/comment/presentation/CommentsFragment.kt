/*
 * Lets the user pick one or more stored comment texts of one kind and hands the chosen text back
 * to the calling screen as a fragment result. The navigation argument type selects which use case
 * supplies rawComments, which is loaded once. A FilterItem holds favorite, exercise, substring and
 * sort settings. Preferences seed it, and the adapter's filter row and the search view change it.
 * Each change rebuilds items on a background dispatcher and submits them to the adapter. A tap
 * picks one comment, while a long press starts an action mode for picking several; non-blank
 * original text triggers a replace-or-add dialog before returning.
 */
package com.torlaria.gymup.feature.comment.presentation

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
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.databinding.FragmentCommentsBinding
import com.torlaria.gymup.feature.bfixday.domain.usecase.GetFixDaysCommentsUseCase
import com.torlaria.gymup.feature.bparam.domain.usecase.GetMeasuresCommentsUseCase
import com.torlaria.gymup.feature.bphoto.domain.usecase.GetPhotosCommentsUseCase
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.FilterItem
import com.torlaria.gymup.feature.program.domain.usecase.GetDaysCommentsUseCase
import com.torlaria.gymup.feature.program.domain.usecase.GetProgramsCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetExercisesStrategiesUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetMonthsCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetSetsCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExercisesCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutsCommentsUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * CommentsFragment содержит выбор среди существующих комментариев.
 * Результат передается обратно как Bundle, содержащий one comment text.
 */
class CommentsFragment : MyFragment(), UserChangeController, MenuProvider {
    /**
     * Assigned in onCreateView, so nothing may touch it before the view is created.
     */
    private lateinit var binding: FragmentCommentsBinding
    private val args: CommentsFragmentArgs by navArgs()
    /**
     * The search listener changes this object in place, but the filter-row listeners replace it
     * with a copy. The current instance is always put first in items, so the adapter's filter row
     * shows it.
     */
    private var filterItem = FilterItem()
    /**
     * The list most recently submitted to the adapter, and the only place where selection flags
     * live. Each load puts the FilterItem first, followed by the matching comments or a single
     * HintItem when none match.
     */
    private var items: List<Any> = ArrayList()
    private lateinit var commentsWithFilterAdapter: CommentsWithFilterAdapter

    // === UseCases ===
    private val getDaysCommentsUseCase: GetDaysCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getProgramsCommentsUseCase: GetProgramsCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getWorkoutsCommentsUseCase: GetWorkoutsCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getWExercisesCommentsUseCase: GetWExercisesCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getSetsCommentsUseCase: GetSetsCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getMeasuresCommentsUseCase: GetMeasuresCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getPhotosCommentsUseCase: GetPhotosCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getExercisesStrategiesUseCase: GetExercisesStrategiesUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getMonthsCommentsUseCase: GetMonthsCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val getFixDaysCommentsUseCase: GetFixDaysCommentsUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    // === Repos ===
    private val commentRepo: CommentRepo by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val prefProvider: PrefProvider by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    // === End Repos ===

    private val rawComments by lazy {
        // The first access happens inside requestComments on Dispatchers.Default, so the chosen
        // use case runs off the main thread. Later reloads reuse this same list and only filter
        // and sort it again. A type value not listed here gives an empty list, so the screen shows
        // only the filter row and the hint.
        when (args.type) {
            TYPE_DAY_COMMENT -> getDaysCommentsUseCase()
            TYPE_PROGRAM_COMMENT -> getProgramsCommentsUseCase()
            TYPE_WORKOUT_COMMENT -> getWorkoutsCommentsUseCase()
            TYPE_WEXERCISE_COMMENT -> getWExercisesCommentsUseCase()
            TYPE_SET_COMMENT -> getSetsCommentsUseCase()
            TYPE_BPARAM_COMMENT -> getMeasuresCommentsUseCase()
            TYPE_BPHOTO_COMMENT -> getPhotosCommentsUseCase()
            TYPE_EXERCISE_STRATEGY -> getExercisesStrategiesUseCase()
            TYPE_MONTH_COMMENT -> getMonthsCommentsUseCase()
            TYPE_FIXDAY_COMMENT -> getFixDaysCommentsUseCase()
            else -> emptyList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sorting falls back to alphabetical order when no preference has been stored.
        filterItem.sortBy = prefProvider.getInt("sortCommentBy", FilterItem.SORT_BY_ALPHABET)
        filterItem.favoriteOnly = prefProvider.getBoolean("isFavoriteCommentsOnly", false)
        filterItem.thExerciseOnly = prefProvider.getBoolean("isThExerciseCommentsOnly", false)
        // The exercise id comes from the navigation arguments instead of preferences, so it always
        // reflects the caller. isCommentUnderFilter compares each comment's thExerciseId against
        // it.
        filterItem.thExerciseId = args.thExerciseId.positiveOrNull()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommentsBinding.inflate(layoutInflater)
        // The adapter must exist before the first load, because the load coroutine submits to the
        // lateinit adapter.
        initTableSection()
        requestDataAndUpdateTableSection()

        // Tying the provider to viewLifecycleOwner removes the menu when the view is destroyed.
        // The RESUMED state limits it to the resumed screen.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        toolbarSubTitle = getString(R.string.action_chooseListItem)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_comments, menu)
    }
    
    /**
     * Runs each time the menu is prepared and attaches fresh listeners to the same SearchView.
     * Every keystroke therefore re-filters the full rawComments list.
     */
    override fun onPrepareMenu(menu: Menu) {
        // настраиваем поиск по списку комментариев
        val searchView = MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)) as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                filterItem.substring = query
                requestDataAndUpdateTableSection()
                // Returning false leaves the SearchView's default handling in place.
                return false
            }
        })
        searchView.setOnCloseListener {
            // Clearing the substring makes isCommentUnderFilter accept every text again.
            filterItem.substring = null
            requestDataAndUpdateTableSection()
            return@setOnCloseListener false
        }
    }

    private fun initTableSection() {
        commentsWithFilterAdapter = CommentsWithFilterAdapter()
        with(commentsWithFilterAdapter) {
            filterListener = object : CommentsWithFilterAdapter.FilterActionListener {
                override fun onFavoriteOnlyClicked(filterItem: FilterItem) {
                    // The adapter's argument is ignored, and the fragment's own flag is toggled
                    // through a copy. The copy is saved to preferences and a reload puts the new
                    // instance at the head of items.
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(favoriteOnly = !this@CommentsFragment.filterItem.favoriteOnly)
                    saveFilterAndUpdateList()
                }
                override fun onThExerciseOnlyClicked(filterItem: FilterItem) {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(thExerciseOnly = !this@CommentsFragment.filterItem.thExerciseOnly)
                    saveFilterAndUpdateList()
                }
                override fun onSortByAlphabetClicked(filterItem: FilterItem) {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(sortBy = FilterItem.SORT_BY_ALPHABET)
                    saveFilterAndUpdateList()
                }
                override fun onSortByUsingClicked(filterItem: FilterItem) {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(sortBy = FilterItem.SORT_BY_USING)
                    saveFilterAndUpdateList()
                }
            }
            commentListener = object : CommentsWithFilterAdapter.CommentActionListener{
                override fun onCommentClicked(comment: Comment) {
                    // A null action mode means multi-selection is off, so a tap picks this one
                    // comment directly.
                    if (uiHelper.actionMode == null) {
                        //edit mode is off
                        if (args.originalComment.isNullOrBlank()) {
                            //there is no text in input edit text (will be simple set new comment)
                            setResultAndPop(comment.text)
                        } else {
                            //there is some text in input edit text, will replace or add text
                            showAddOrReplaceCommentDialog(comment.text)
                        }
                    } else {
                        //edit mode is on
                        toggleSelection(comment.text)
                        updateActionMode()
                    }
                }

                // A long press starts the action mode only if none is running and then toggles
                // this comment. Because the count is checked afterwards, a long press that
                // deselects the last item ends the mode.
                override fun onCommentLongClicked(comment: Comment) {
                    if (uiHelper.actionMode == null) {
                        createActionMode()
                    }
                    toggleSelection(comment.text)
                    updateActionMode()
                }

                override fun onFavoriteIconClicked(comment: Comment) {
                    // A null favorite counts as not favorite, so null or false becomes true, and
                    // true becomes false.
                    val newFavorite = comment.favorite != true
                    // Matches by text alone, so only the first raw comment with that text is
                    // changed. That raw object is changed in place, which keeps the new flag
                    // across later reloads. The repo save runs on the calling main thread.
                    val foundRawComment = rawComments.find{it.text == comment.text} //foundRawComment and comment is equals. it is ok.
                    if (foundRawComment != null) {
                        val commentForDb = foundRawComment
                        commentForDb.favorite = newFavorite
                        commentRepo.saveFavorite(commentForDb)
                    }
                    // Updates just the visible copies without a reload, so current selection flags
                    // survive. It copies from the tapped comment, so the row also keeps the tapped
                    // comment's selected state.
                    items = items.map {
                        if ((it is Comment) && (it.text == comment.text))
                            comment.copy(favorite = newFavorite)
                        else it
                    }.toMutableList()
                    commentsWithFilterAdapter.submitList(items)
                }
            }
            hintListener = object : CommentsWithFilterAdapter.HintActionListener {
                override fun onHintClicked() {
                    uiHelper.showHintDialog(R.string.comments_screenDescription_hint)
                }
            }
        } //end with adapter

        with(binding.rvItems) {
            layoutManager = LinearLayoutManager(context)
            adapter = commentsWithFilterAdapter
            pushWaveEffectOutside()
        }

    } //end initTableSection

    private fun saveFilterAndUpdateList(){
        prefProvider.saveFilter(filterItem.favoriteOnly,filterItem.thExerciseOnly, filterItem.sortBy)
        requestDataAndUpdateTableSection()
    }

    /**
     * Tapping menu_use joins the selected texts with newlines in list order, for example "a" then
     * "b" gives "a\nb". The result then goes through the same blank-or-dialog choice as a single
     * tap.
     */
    private fun createActionMode() {
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val inflater = mode.menuInflater
                inflater.inflate(R.menu.fragment_cab_comments, menu)
                return true
            }

            // Returning false signals that the action menu needs no update after creation.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_use -> {
                        var resultString = ""
                        items.filterIsInstance<Comment>()
                            .filter { it.selected }
                            .forEach { comment ->
                                if (resultString == "")
                                    resultString = comment.text
                                else resultString += "\n" + comment.text
                            }

                        if (args.originalComment.isNullOrBlank()) {
                            setResultAndPop(resultString)
                        } else {
                            //there is some text in input edit text, need replace or add text
                            showAddOrReplaceCommentDialog(resultString)
                        }
                        return true
                    }
                }
                // Unhandled items are passed on as not consumed.
                return false
            }

            // Clearing the reference switches taps back to direct picking. Clearing selection
            // drops the checkmarks from the visible rows.
            override fun onDestroyActionMode(mode: ActionMode) {
                uiHelper.actionMode = null
                clearSelection()
            }
        })
    }

    /**
     * Builds a new list of copies instead of changing items in place, so rawComments never
     * receives selection flags. Every comment with the same text flips together.
     */
    private fun toggleSelection(text: String) {
        items = items.map {
            if ((it is Comment) && (it.text == text))
                it.copy(selected = !it.selected)
            else it
        }.toMutableList()
        commentsWithFilterAdapter.submitList(items)
    }

    private fun clearSelection() {
        items = items.map { if ((it is Comment) && (it.selected)) it.copy(selected = false) else it }.toMutableList()
        commentsWithFilterAdapter.submitList(items)
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled with the fragment. Items are replaced only
     * after requestComments returns to the main thread. The rebuilt items come from rawComments,
     * so selection flags from before the reload are not carried over.
     */
    private fun requestDataAndUpdateTableSection() {
        lifecycleScope.launch {
            val newItems = mutableListOf<Any>()
            newItems.add(filterItem)
            val requestedComments = requestComments()
            if (requestedComments.isEmpty()) {
                newItems.add(HintItem())
            } else {
                newItems.addAll(requestedComments)
            }
            items = newItems
            commentsWithFilterAdapter.submitList(items)
        }
    }

    /**
     * Реализует выгрузку, обработку и фильтрацию данных в фоновом потоке.
     */
    private suspend fun requestComments(): List<Comment> {
        // Filtering happens before copying, so only matching comments are duplicated. Both sorts
        // are stable, so ties keep their raw order. The alphabetical sort compares strings with
        // case taken into account, so "Zebra" comes before "apple".
        return withContext(Dispatchers.Default) {
            val preparedComments =
                rawComments //must be without selection
                    .filter { isCommentUnderFilter(it) }
                    .map { it.copy() } //copy so that selecting items doesn't touch raw comments
                    .toMutableList()

            // Any sortBy other than SORT_BY_ALPHABET or SORT_BY_USING keeps the filtered raw order.
            // SORT_BY_USING puts the most used comments first.
            when (filterItem.sortBy) {
                FilterItem.SORT_BY_ALPHABET -> preparedComments.sortBy { it.text }
                FilterItem.SORT_BY_USING -> preparedComments.sortByDescending { it.usedAmount }
            }
            return@withContext preparedComments
        }
    }

    /**
     * Checks run in order: favorite, then exercise, then substring. If thExerciseOnly is on with
     * filter id 5, a comment with id 7 is excluded. The substring match ignores case, so "PRESS"
     * matches "bench press". A null or empty substring lets every text through.
     */
    private fun isCommentUnderFilter(comment: Comment): Boolean {
        //filter by favorite
        if (filterItem.favoriteOnly && comment.favorite != true) return false
        //filter by thExercise id
        if (filterItem.thExerciseOnly && comment.thExerciseId != filterItem.thExerciseId) return false
        //filter by substring
        if (filterItem.substring.isNullOrEmpty()) return true
        return comment.text.contains(filterItem.substring ?: "", true)
    }

    private fun updateActionMode() {
        // Zero selected ends the mode, and otherwise the title shows the count, such as "3".
        val countSelected = items.count{(it is Comment) && it.selected}
        if (countSelected == 0) uiHelper.finishActionMode()
        else uiHelper.actionMode?.title = countSelected.toString()
    }

    /**
     * Replace returns only the picked text. Add appends it on a new line after the original, so
     * "warm up" plus "slow" gives "warm up\nslow". Cancel only closes the dialog and leaves this
     * screen open with any selection intact.
     */
    private fun showAddOrReplaceCommentDialog(comment: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.comment_addOrReplace_msg)
            .setPositiveButton(R.string.action_replace) { dialog, which ->
                setResultAndPop(comment)
            }
            .setNegativeButton(R.string.action_add) { dialog, which ->
                setResultAndPop(
                    (args.originalComment ?: "") + "\n" + comment
                )
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * The result is set before popping so that it is posted under the request key the caller
     * listens on, with the text stored under EXTRA_RESULT_COMMENT.
     */
    private fun setResultAndPop(comment: String) {
        setFragmentResult(EXTRA_REQUEST_KEY_COMMENT, bundleOf(EXTRA_RESULT_COMMENT to comment))
        findNavController().popBackStack()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false means no item is consumed here; search is driven by the action view's
        // listeners.
        return false
    }

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    /**
     * The type values are compared against args.type in rawComments, so callers must pass one of
     * these numbers.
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
         * Ключ результата, полученного при закрытии фрагмента
         */
        const val EXTRA_REQUEST_KEY_COMMENT = "requestKeyComment"
        /**
         * Выбранный комментарий станет результом при закрытии фрагмента
         */
        const val EXTRA_RESULT_COMMENT = "resultComment"
    }
}
