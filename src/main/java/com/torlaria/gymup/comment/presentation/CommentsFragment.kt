/*
 * Shows the stored comments of one kind, picked by the navigation argument type, and sends the
 * chosen text back to the screen that opened it as a fragment result. onCreate restores the filter
 * from preferences. onCreateView builds the adapter and starts the first load. Every filter,
 * search or sort change calls requestDataAndUpdateTableSection, which filters and sorts the cached
 * rawComments on a background dispatcher. It then replaces items with the filter header followed
 * by the comments or a hint, and submits that list. A tap returns one comment, and a long tap
 * opens an action mode for multi-select. The selected texts are joined with newlines, and
 * setResultAndPop publishes the text and leaves the screen.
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
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.gymup.R
import com.torlaria.gymup.bfixday.domain.FixDayRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.FilterItem
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.databinding.FragmentCommentsBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.repository.MonthRepo
import com.torlaria.gymup.training.domain.repository.TrainingRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Selection and favorite state live only in copies held in items, while the activity-level
 * act.actionMode tells the click handlers whether multi-select is active.
 */
class CommentsFragment : MyFragment(), UserChangeController, MenuProvider {

    /**
     * Codes matched against args.type in rawComments; a code not listed here yields an empty list,
     * so the screen shows only the filter header and a hint.
     */
    companion object {
        const val TYPE_BPARAM_COMMENT = 8
        const val TYPE_BPHOTO_COMMENT = 9
        const val TYPE_DAY_COMMENT = 2
        const val TYPE_EXERCISE_STRATEGY = 10
        const val TYPE_FIXDAY_COMMENT = 7
        const val TYPE_MONTH_COMMENT = 3
        const val TYPE_PROGRAM_COMMENT = 1
        const val TYPE_SET_COMMENT = 6
        const val TYPE_WEXERCISE_COMMENT = 5
        const val TYPE_WORKOUT_COMMENT = 4

        /** ключ для получения результата в другом фрагменте */
        const val EXTRA_REQUEST_KEY_COMMENT = "requestKeyComment"

        /**
         * Bundle key holding the returned text in the result sent under EXTRA_REQUEST_KEY_COMMENT.
         */
        const val EXTRA_RESULT_COMMENT = "resultComment"
    }

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    private lateinit var binding: FragmentCommentsBinding
    private lateinit var commentsWithFilterAdapter: CommentsWithFilterAdapter
    private val args: CommentsFragmentArgs by navArgs()
    /**
     * The filter is the first element of every list submitted to the adapter, so the header row is
     * drawn from it. Toggles replace it with a copy, but the search text is written into it in
     * place.
     */
    private var filterItem: FilterItem = FilterItem()
    /**
     * The last submitted list: one FilterItem, then either the filtered comments or a single
     * HintItem. Selection and favorite changes are made by rebuilding this list.
     */
    private var items: List<Any> = listOf()

    // --- repositories
    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val monthRepo: MonthRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val trainingRepo: TrainingRepo by inject()
    private val fixDayRepo: FixDayRepo by inject()
    private val commentRepo: CommentRepo by inject()
    private val prefRepo: PrefRepo by inject()

    /** полный список всех комментариев перед фильтрацией */
    private val rawComments: List<Comment> by lazy {
        // Resolved once, on the first access inside requestComments on Dispatchers.Default, so the
        // repository read happens off the main thread. Later reloads reuse the same list, which is
        // why the favorite toggle mutates its entries directly.
        when (args.type) {
            TYPE_PROGRAM_COMMENT      -> programRepo.getProgramsComments()
            TYPE_DAY_COMMENT          -> programRepo.getDaysComments()
            TYPE_MONTH_COMMENT        -> monthRepo.getMonthsComments()
            TYPE_WORKOUT_COMMENT      -> workoutRepo.getWorkoutsComments()
            TYPE_WEXERCISE_COMMENT    -> workoutRepo.getWExercisesComments()
            TYPE_SET_COMMENT          -> workoutRepo.getSetsComments()
            TYPE_FIXDAY_COMMENT       -> fixDayRepo.getFixDaysComments()
            TYPE_BPARAM_COMMENT       -> bParamRepo.getMeasuresComments()
            TYPE_BPHOTO_COMMENT       -> bPhotoRepo.getPhotosComments()
            TYPE_EXERCISE_STRATEGY    -> trainingRepo.getExercisesStrategies()
            else                      -> listOf()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        filterItem.apply {
            sortBy = prefRepo.getInt("sortCommentBy", FilterItem.SORT_BY_ALPHABET)
            favoriteOnly = prefRepo.getBoolean("isFavoriteCommentsOnly", false)
            thExerciseOnly = prefRepo.getBoolean("isThExerciseCommentsOnly", false)
            // The exercise id comes from the navigation arguments, not from preferences, so the
            // thExerciseOnly flag always applies to the exercise this screen was opened for.
            thExerciseId = args.thExerciseId.positiveOrNull()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommentsBinding.inflate(layoutInflater)

        initTableSection()
        // The list is rebuilt from rawComments each time the view is created.
        requestDataAndUpdateTableSection()

        // Bound to the view lifecycle at RESUMED, so the search menu is removed when the view goes
        // away.
        requireActivity().addMenuProvider(this, this.viewLifecycleOwner, Lifecycle.State.RESUMED)
        setToolbarSubTitle(getString(R.string.action_chooseListItem))

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_comments, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // The listeners are set again each time the menu is prepared, replacing the previous ones.
        val searchView = menu.findItem(R.id.menu_search).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Each keystroke starts a new load coroutine with the updated substring.
                filterItem.substring = query
                requestDataAndUpdateTableSection()
                return false
            }
        })

        searchView.setOnCloseListener {
            // A null substring matches every comment, the same as an empty query.
            filterItem.substring = null
            requestDataAndUpdateTableSection()
            false
        }

    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only the search action view is used; menu item clicks are left to other handlers.
        return false
    }

    private fun initTableSection() {

        commentsWithFilterAdapter = CommentsWithFilterAdapter()
        commentsWithFilterAdapter.setFilterListener(
            object : CommentsWithFilterAdapter.FilterActionListener {
            // Each filter handler builds a new FilterItem by copying the fragment's current one
            // and flipping or setting a single field. It then persists the filter and reloads.
            override fun onFavoriteOnlyClicked(filterItem: FilterItem) {
                filterItem.apply {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(
                        favoriteOnly = !this@CommentsFragment.filterItem.favoriteOnly
                    )
                }
                saveFilterAndUpdateList()
            }

            override fun onThExerciseOnlyClicked(filterItem: FilterItem) {
                filterItem.apply {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(
                        thExerciseOnly = !this@CommentsFragment.filterItem.thExerciseOnly
                    )
                }
                saveFilterAndUpdateList()
            }

            override fun onSortByAlphabetClicked(filterItem: FilterItem) {
                filterItem.apply {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(
                        sortBy = FilterItem.SORT_BY_ALPHABET
                    )
                }
                saveFilterAndUpdateList()
            }

            override fun onSortByUsingClicked(filterItem: FilterItem) {
                filterItem.apply {
                    this@CommentsFragment.filterItem = this@CommentsFragment.filterItem.copy(
                        sortBy = FilterItem.SORT_BY_USING
                    )
                }
                saveFilterAndUpdateList()
            }
        })
        commentsWithFilterAdapter.setCommentListener(
            object : CommentsWithFilterAdapter.CommentActionListener {
            override fun onCommentClicked(comment: Comment) {
                // Outside multi-select, a tap returns the text directly when there is no original
                // comment, otherwise it asks whether to replace or append. Inside multi-select, a
                // tap only toggles the selection.
                if (act.actionMode == null) {
                    if (args.originalComment.isNullOrBlank()) {
                        setResultAndPop(comment.text)
                    } else {
                        showAddOrReplaceCommentDialog(comment.text)
                    }
                } else {
                    toggleSelection(comment.text)
                    updateActionMode()
                }
            }

            override fun onCommentLongClicked(comment: Comment) {
                if (act.actionMode == null) {
                    // Starting the mode before toggling means the first long tap selects that
                    // comment and the title becomes 1.
                    createActionMode()
                }
                toggleSelection(comment.text)
                updateActionMode()
            }

            override fun onFavoriteIconClicked(comment: Comment) {
                val newFavoriteState = !comment.favorite
                // Matches by text, so with duplicate texts only the first cached entry is changed
                // and saved. The map below flips every list item with that text.
                rawComments.find { it.text == comment.text }?.apply {
                    favorite = newFavoriteState
                    commentRepo.saveFavorite(this)
                }

                items = items.map { item ->
                    if (item is Comment && item.text == comment.text) {
                        // The list row is rebuilt from the clicked comment, not from the item
                        // being replaced.
                        comment.copy(favorite = newFavoriteState)
                    } else item
                }.toMutableList()

                // No reload happens, so a comment that stops being a favorite stays visible under
                // favoriteOnly until the next filter change.
                commentsWithFilterAdapter.submitList(items)
            }
        })
        commentsWithFilterAdapter.setHintListener(
            object : CommentsWithFilterAdapter.HintActionListener {
            override fun onHintClicked() {
                act.showHintDialog(getString(R.string.comments_screenDescription_hint))
            }
        })

        val rv = binding.rvItems
        // Устанавливаем LayoutManager для RecyclerView
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = commentsWithFilterAdapter

        rv.pushWaveEffectOutside()
    }

    private fun saveFilterAndUpdateList() {
        // The search substring is not persisted; only the two flags and the sort order are.
        prefRepo.saveFilter(filterItem.favoriteOnly, filterItem.thExerciseOnly, filterItem.sortBy)
        requestDataAndUpdateTableSection()
    }
    private fun createActionMode() {
        // Создаем CAB
        // Устанавливаем ActionMode в активность
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {

                mode.menuInflater.inflate(R.menu.fragment_cab_comments, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the action mode that nothing in its menu changed.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.menu_use -> {
                        // Selected comments come in the current sorted order, not the order in
                        // which they were tapped.
                        val selectedComments = this@CommentsFragment.items
                            .filterIsInstance<Comment>()
                            .filter { comment -> comment.selected }

                        // выбранные комментарии соединяются через перевод строки
                        val resultText = selectedComments.fold(StringBuilder()) { acc, comment ->
                            if (acc.isEmpty()) {
                                acc.append(comment.text)
                            } else {
                                acc.append("\n").append(comment.text)
                            }
                            acc
                        }.toString()
                        // Only an exactly empty originalComment returns directly here. Null or
                        // other values go to the dialog, while the single-tap path also treats
                        // null and blank as empty.
                        if (args.originalComment == "") {
                            setResultAndPop(resultText)
                        } else {
                            showAddOrReplaceCommentDialog(resultText)
                        }
                        true // Действие обработано
                    }

                    else -> false
                }
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Этот метод вызывается, когда CAB закрывается,
                // либо по нажатию "Назад", либо программно.
                act.actionMode = null // Очищаем ссылку в активности

                // Сбрасываем выделение в оригинальном адаптере
                clearSelection()
            }
        })
    }
    /**
     * Переключает выделение комментария.
     * Иммутабельно обновляет состояние элемента и отправляет новый список в адаптер.
     *
     * @param text Текст комментария, для которого нужно переключить выделение.
     */
    private fun toggleSelection(text: String) {
        // Matches by text, so every comment with the same text flips together.
        items = items.map { item ->
            if (item is Comment && item.text == text) {
                item.copy(selected = !item.selected)
            } else {
                item
            }
        }.toMutableList()
        commentsWithFilterAdapter.submitList(items)
    }

    /**
     * Сбрасывает выделение для всех выделенных комментариев.
     * Иммутабельно обновляет состояние всех элементов и отправляет новый список в адаптер.
     */
    private fun clearSelection() {
        items = items.map { item ->
            if (item is Comment && item.selected) {
                item.copy(selected = false)
            } else {
                item
            }
        }.toMutableList()
        commentsWithFilterAdapter.submitList(items)
    }

    /**
     * фасилитатор для [requestComments]
     */
    private fun requestDataAndUpdateTableSection() {
        // Builds a fresh list from copies of rawComments, and selection is only ever set on items.
        // Any reload therefore lists every comment unselected.
        lifecycleScope.launch {
            val newItems = mutableListOf<Any>().apply {
                add(filterItem)
                val comments: List<Comment> = requestComments()
                // The list always holds at least two entries: the filter header and either the
                // comments or a hint.
                if (comments.isEmpty()) add(HintItem()) else addAll(comments)
            }
            items = newItems
            commentsWithFilterAdapter.submitList(items)
        }
    }

    /**
     * загружает из [rawComments] комментарии и фильтрует в соответствии с [filterItem]
     */
    private suspend fun requestComments(): List<Comment> {
        return withContext(Dispatchers.Default) {
            // 0. получаем полный список из кэша
            val rawComments = rawComments

            // 1. переносим в фоновый поток, фильтруем
            val filteredComments = rawComments.filter { comment ->
                isCommentUnderFilter(comment)
            }.map { comment -> comment.copy() }
                .toMutableList()

            // 2. сортируем итоговый список
            when (filterItem.sortBy) {
                // Uses String.compareTo, which is case-sensitive, so Zeta sorts before alpha
                // because uppercase letters come first.
                FilterItem.SORT_BY_ALPHABET -> filteredComments.sortWith { o1, o2 -> o1.text.compareTo(o2.text) }
                // Descending by usedAmount: 5, 2, 9 becomes 9, 5, 2. sortWith is stable, so ties
                // keep the repository order.
                FilterItem.SORT_BY_USING -> filteredComments.sortWith { o1, o2 -> o2.usedAmount.compareTo(o1.usedAmount) }
                else -> {}
            }
            return@withContext filteredComments
        }
    }

    /**
     * проверяет комментарий на соответствие условиям фильтра
     */
    private fun isCommentUnderFilter(comment: Comment): Boolean {
        if (filterItem.favoriteOnly && !comment.favorite) {
            return false
        }
        // Checks run in order: favorite flag, then exercise match, then text search. The first
        // failing check excludes the comment.
        if (filterItem.thExerciseOnly && comment.thExerciseId != filterItem.thExerciseId) {
            return false
        }
        // An empty query and a null query both match everything, because contains with an empty
        // string is true.
        if (filterItem.substring?.isEmpty() == true) {
            return true
        }
        // The search ignores case, so the query bench matches Bench press.
        return comment.text.contains(filterItem.substring ?: "", true)
    }

    private fun updateActionMode() {
        val selected = items.count { it is Comment && it.selected }
        if (selected == 0) {
            // Deselecting the last comment ends multi-select, so no zero-count title is ever
            // shown.
            act.finishActionMode()
            return
        }
        // The action mode title shows how many comments are selected.
        act.actionMode?.title = selected.toString()
    }

    /** показывает диалог с выбором метода добавления текста: add or replace */
    private fun showAddOrReplaceCommentDialog(commentText: String) {
        // Replace returns only the new text. Add returns the original, a newline and the new text,
        // so old and new give old, newline, new. Cancel dismisses the dialog and stays on this
        // screen.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.comment_addOrReplace_msg)
            .setPositiveButton(R.string.action_replace) { _, _ ->
                setResultAndPop(commentText)
            }
            .setNegativeButton(R.string.action_add) { _, _ ->
                setResultAndPop((args.originalComment ?: "") + "\n" + commentText)
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }

    private fun setResultAndPop(text: String) {
        // The bundle reaches whichever screen listens for EXTRA_REQUEST_KEY_COMMENT. This screen
        // is then popped from the back stack.
        setFragmentResult(
            requestKey = EXTRA_REQUEST_KEY_COMMENT,
            result = bundleOf(EXTRA_RESULT_COMMENT to text)
        )

        findNavController().popBackStack()
    }
}
