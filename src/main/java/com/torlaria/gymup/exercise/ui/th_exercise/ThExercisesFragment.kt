/*
 * Shows the exercise handbook in one of three lists: a grouped expandable list, a flat
 * cursor-backed list, or a list of search results. `listMode` picks the list, and `fillList`
 * rebuilds it after every change. The filter lives in `thExercisesFilter`; it is loaded from
 * preferences on creation and again whenever the filter screen reports back. `listMode` and the
 * search text survive recreation through the saved state bundle. Taps go through
 * `handleItemClick`, which either returns the chosen id to the caller as a fragment result or
 * opens the exercise screen, whose result listener refills the list.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThExercisesBinding
import com.torlaria.gymup.databinding.FtrFabEmptySpaceBinding
import com.torlaria.gymup.databinding.HdrFilterBinding
import com.torlaria.gymup.exercise.model.SearchedThExercise
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.model.ThExercisesFilter
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExerciseArrayAdapter
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExerciseCursorAdapter
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExerciseExpandableListAdapter
import org.json.JSONException
import timber.log.Timber

class ThExercisesFragment : MyFragment() {
    private lateinit var binding: FragmentThExercisesBinding
    private lateinit var bindingHeaderForELV: HdrFilterBinding
    private lateinit var bindingHeaderForLV: HdrFilterBinding
    private val args: ThExercisesFragmentArgs by navArgs()

    /**
     * Backs the flat list only. `fillList` closes it before every refill and `onDestroy` closes
     * it, so at most the latest cursor stays open.
     */
    private var cursor: Cursor? = null
    private var thExercisesFilter = ThExercisesFilter()

    /**
     * Filled by `ThExerciseManager.getThExercisesByGroups` and handed by reference to the
     * expandable adapter. `childData[group][child]` carries the "th_exercise_id" key that the
     * child click listener reads.
     */
    private var groupData = ArrayList<Map<String, Int>>()
    private var childData = ArrayList<ArrayList<Map<String, Int>>>()
    private var needExpandUserSection = false
    /**
     * Null outside search mode. It is saved under "searchSubstr" and also becomes the proposed
     * name when adding a missing exercise.
     */
    private var searchSubstring: String? = null
    private var listMode = LIST_MODE_FILTER_GROUP

    /**
     * In case of filtered search we need retain last searched exs
     */
    private var foundThExercises: List<ThExercise> = emptyList()

    /**
     * `listMode` and the search text are restored here, before `onCreateView` calls `fillList`, so
     * the first fill already uses them. A `JSONException` while loading the filter is only logged,
     * which keeps the default empty filter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            listMode = savedInstanceState.getInt("listMode")
            searchSubstring = savedInstanceState.getString("searchSubstr")
        }

        try {
            thExercisesFilter.loadFromPreferences(1)
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThExercisesBinding.inflate(layoutInflater)
        bindingHeaderForLV = HdrFilterBinding.inflate(layoutInflater)
        bindingHeaderForELV = HdrFilterBinding.inflate(layoutInflater)
        val bindingFooterForLV = FtrFabEmptySpaceBinding.inflate(layoutInflater)
        val bindingFooterForELV = FtrFabEmptySpaceBinding.inflate(layoutInflater)

        // Each list gets its own header and footer before `fillList` sets any adapter. The header
        // is selectable and takes position 0, which the item click listeners treat as "open
        // filter". The footer is not selectable.
        binding.thexsLvExercises.addFooterView(bindingFooterForLV.root, null, false)
        binding.thexsLvExercises.addHeaderView(bindingHeaderForLV.root, null, true)
        binding.thexsElvExercises2.addFooterView(bindingFooterForELV.root, null, false)
        binding.thexsElvExercises2.addHeaderView(bindingHeaderForELV.getRoot(), null, true)

        // keep the keyboard hidden
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        fillList()
        ThExerciseManager.resetCachedThExercises() // reset cached data
        setHasOptionsMenu(true)
        setListeners()
        return binding.getRoot()
    }

    /**
     * The keys must match the ones read back in `onCreate`.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putInt("listMode", listMode)
        savedInstanceState.putString("searchSubstr", searchSubstring)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // close cursor
        cursor?.close()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thexercises, menu)
    }

    /**
     * Only the toggle that switches to the other layout is shown. In search mode neither toggle is
     * visible. The search listeners are attached again each time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.findItem(R.id.mThexercises_group).isVisible = listMode == LIST_MODE_FILTER_DONT_GROUP
        menu.findItem(R.id.mThexercises_list).isVisible = listMode == LIST_MODE_FILTER_GROUP

        // prepare searchView
        val searchView = menu.findItem(R.id.mThexercises_search).actionView as SearchView
        searchSubstring?.let { searchView.setQuery(it, false) }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the `SearchView` itself, since the list
            // already updates on every keystroke.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every text change clears the filter and switches to search mode, because search
            // results are taken from the substring alone, not from the filter.
            override fun onQueryTextChange(newText: String): Boolean {
                thExercisesFilter.reset()
                searchSubstring = newText
                listMode = LIST_MODE_SEARCH
                fillList()
                return false
            }
        })
        // Closing search drops the query and returns to the grouped list. The menu is invalidated
        // so the layout toggle reappears.
        searchView.setOnCloseListener {
            searchSubstring = null
            listMode = LIST_MODE_FILTER_GROUP
            fillList()
            act.invalidateOptionsMenu()
            false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mThexercises_add -> {
                // -1 asks the exercise screen for a new entry and `false` opens it outside
                // selection mode.
                navigateToThExerciseScreen(-1L, false)
                true
            }

            R.id.mThexercises_group -> {
                listMode = LIST_MODE_FILTER_GROUP
                act.invalidateOptionsMenu()
                fillList()
                true
            }

            R.id.mThexercises_list -> {
                listMode = LIST_MODE_FILTER_DONT_GROUP
                act.invalidateOptionsMenu()
                fillList()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setListeners() {
        bindingHeaderForELV.root.setOnClickListener {
            openFilterScreen()
        }
        // Clearing resets only the in-memory filter and refills whichever list mode is active.
        bindingHeaderForELV.ivClear.setOnClickListener {
            thExercisesFilter.reset()
            fillList()
        }

        bindingHeaderForLV.root.setOnClickListener {
            openFilterScreen()
        }
        bindingHeaderForLV.ivClear.setOnClickListener {
            thExercisesFilter.reset()
            fillList()
        }

        // Position 0 is the header added in `onCreateView`.
        binding.thexsElvExercises2.setOnItemClickListener { parent, v, position, id ->
            if (position == 0) {
                openFilterScreen()
            }
        }

        // If the id is absent, `exerciseId!!` throws, and any failure building the `ThExercise` is
        // also caught by `runCatching`, so the tap is ignored. Returning false lets the list's
        // default child handling run as well.
        binding.thexsElvExercises2.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val exerciseId =
                childData[groupPosition][childPosition]["th_exercise_id"]?.toLong()
            val thExercise: ThExercise? = runCatching { ThExercise(exerciseId!!) }.getOrNull()
            thExercise?.let { handleItemClick(it) }
            false
        }

        // Position 0 is the header, so list rows start at 1.
        binding.thexsLvExercises.setOnItemClickListener { parent, v, pos, id ->
            if (pos == 0) {
                openFilterScreen()
                return@setOnItemClickListener
            }
            val thExercise: ThExercise? =
                when (listMode) {
                    // The header offset is removed here. For example, pos 3 maps to
                    // `foundThExercises[2]`. The other modes build the exercise from the adapter's
                    // row id instead.
                    LIST_MODE_SEARCH -> foundThExercises[pos - 1]

                    else -> runCatching { ThExercise(id) }.getOrNull()
                }
            thExercise?.let { handleItemClick(it) }
        }

        binding.btnAdd.setOnClickListener {
            // Passes the typed search text so the new exercise screen can use it as the name.
            navigateToThExerciseScreen(-1L, false, searchSubstring)
        }
    }

    /**
     * Locked exercises stop here with the pro snackbar in either mode. In selection mode the id
     * goes back under `EXTRA_REQUEST_KEY_TH_EXERCISE_ID` and this screen is popped. Otherwise the
     * exercise screen opens without selection mode.
     */
    private fun handleItemClick(thExercise: ThExercise) {
        if (thExercise.isLocked()) {
            act.showAvailableInProSnackbar("chooseThExercise")
            return
        }
        if (args.selectionMode) {
            setFragmentResult(
                EXTRA_REQUEST_KEY_TH_EXERCISE_ID,
                bundleOf(EXTRA_RESULT_TH_EXERCISE_ID to thExercise.id)
            )
            findNavController().popBackStack()

        } else {
            val action =
                ThExercisesFragmentDirections.actionThExercisesFragmentToThExerciseFragment(thExercise.id, false)
            findNavController().navigateSafe(action)
        }
    }

    /**
     * The target id defaults to the navigation argument and is used only by the grouped mode to
     * expand and scroll to that exercise. The previous cursor is closed first in every mode. The
     * not-found section is hidden first because only the search mode shows it again.
     */
    private fun fillList(
        destThExerciseId: Long? = args.destThExerciseId,
    ) {
        cursor?.close()
        binding.llNotFoundSection.visibility = GONE

        when (listMode) {
            LIST_MODE_FILTER_GROUP -> {
                showGroupItems(destThExerciseId)
            }

            LIST_MODE_FILTER_DONT_GROUP -> showPlainItems()

            LIST_MODE_SEARCH -> showSearchItems()
        }
    }

    /**
     * Show arr in LV
     */
    private fun showSearchItems() {
        binding.thexsElvExercises2.visibility = GONE
        binding.thexsLvExercises.visibility = VISIBLE

        foundThExercises = ThExerciseManager.getThExercisesBySubstring(searchSubstring)

        val adapter = ThExerciseArrayAdapter(act, foundThExercises, args.selectionMode)
        adapter.setActionListener { id ->
            navigateToThExerciseScreen(id!!, args.selectionMode)
        }
        binding.thexsLvExercises.adapter = adapter
        bindingHeaderForLV.llHideSection.visibility = GONE

        if (adapter.count == 0) { // nothing found
            binding.thexsLvExercises.visibility = GONE
            binding.llNotFoundSection.visibility = VISIBLE
            binding.btnAdd.text = getString(R.string.thExercise_addToHandbook_action, searchSubstring)
        }
    }

    /**
     * Show cursor in LV
     */
    private fun showPlainItems() {
        binding.thexsElvExercises2.visibility = GONE
        binding.thexsLvExercises.visibility = VISIBLE

        cursor = ThExerciseManager.getThExercises(thExercisesFilter)

        val adapter = ThExerciseCursorAdapter(act, cursor, args.selectionMode)
        adapter.setActionListener { id ->
            navigateToThExerciseScreen(id!!, true)
        }

        binding.thexsLvExercises.adapter = adapter
        bindingHeaderForLV.llHideSection.visibility = GONE
        if (!thExercisesFilter.isEmpty) {
            bindingHeaderForLV.llHideSection.visibility = VISIBLE
            bindingHeaderForLV.tvFilter.text = thExercisesFilter.textDescription
        }
    }

    /**
     * The result listener is registered after navigating. When the exercise screen posts under
     * "requestKeyThExerciseChange", the list refills with the returned id so the grouped list can
     * reveal it. `getLong` yields 0 when the key is missing.
     */
    private fun navigateToThExerciseScreen(
        thExerciseId: Long,
        selectionMode: Boolean,
        nameForAdding: String? = null
    ) {
        val action =
            ThExercisesFragmentDirections.actionThExercisesFragmentToThExerciseFragment(
                thExerciseId,
                selectionMode,
                nameForAdding
            )
        findNavController().navigateSafe(action)
        setFragmentResultListener("requestKeyThExerciseChange") { _, bundle ->
            val returnedId = bundle.getLong(EXTRA_RESULT_TH_EXERCISE_ID)
            fillList(returnedId)
        }
    }

    /**
     * Show 2-level grouped ExpandableListView
     */
    private fun showGroupItems(destThExerciseId: Long? = null) {
        groupData.clear()
        childData.clear()
        binding.thexsLvExercises.visibility = GONE
        binding.thexsElvExercises2.visibility = VISIBLE

        val showSearchedThEx =
            if (destThExerciseId != null) SearchedThExercise(destThExerciseId) else null
        val hasUserThEx = ThExerciseManager.getThExercisesByGroups(
            thExercisesFilter, groupData, childData, showSearchedThEx
        )

        val adapter = ThExerciseExpandableListAdapter(
            act,
            groupData,
            childData,
            args.selectionMode,
            destThExerciseId ?: -1L
        )
        adapter.setActionListener { id ->
            navigateToThExerciseScreen(id!!, true)
        }
        binding.thexsElvExercises2.setAdapter(adapter)
        bindingHeaderForELV.llHideSection.visibility = GONE
        if (!thExercisesFilter.isEmpty) {
            bindingHeaderForELV.llHideSection.visibility = VISIBLE
            bindingHeaderForELV.tvFilter.text = thExercisesFilter.textDescription
        }

        // The target group is expanded without animation. Scrolling happens only when a child
        // position was also found.
        if (showSearchedThEx != null && showSearchedThEx.groupPosition >= 0) {
            binding.thexsElvExercises2.expandGroup(showSearchedThEx.groupPosition, false)
            if (showSearchedThEx.childPosition >= 0) {
                // The position adds the group index, the child index and one. For example, group 2
                // and child 3 give flat position 6.
                val position = showSearchedThEx.groupPosition + showSearchedThEx.childPosition + 1
                binding.thexsElvExercises2.smoothScrollToPositionFromTop(position, 0)
            }
        } else if (needExpandUserSection && hasUserThEx) {
            binding.thexsElvExercises2.expandGroup(0)
        }
    }

    override val fabImageResource: Int
        get() = R.drawable.ic_filter_list_white_24dp

    public override fun onFabClicked() {
        openFilterScreen()
    }

    /**
     * The filter result bundle is ignored. `handleFilterApply` re-reads the saved filter from
     * preferences instead.
     */
    private fun openFilterScreen() {
        val action = ThExercisesFragmentDirections.actionThExercisesFragmentToThExercisesFilterFragment()
        findNavController().navigateSafe(action)
        setFragmentResultListener("EXTRA_REQUEST_CODE_FILTER") { _, _ ->
            handleFilterApply()
        }
    }

    /**
     * Any failure while loading is swallowed by `runCatching`, which keeps the previous filter.
     * Search mode falls back to the grouped list because search results ignore the filter. The
     * menu is then invalidated so the toggles match the new mode.
     */
    private fun handleFilterApply() {
        runCatching {
            thExercisesFilter.loadFromPreferences(1)
        }
        if (listMode == LIST_MODE_SEARCH) listMode = LIST_MODE_FILTER_GROUP
        fillList()
        act.invalidateOptionsMenu()
    }

    companion object {
        /**
         * This key and the request key below are shared with callers that open this screen in
         * selection mode to receive the chosen exercise id.
         */
        const val EXTRA_RESULT_TH_EXERCISE_ID = "resultThExerciseId"
        const val EXTRA_REQUEST_KEY_TH_EXERCISE_ID = "requestKeyThExerciseId"

        /**
         * List for choice exercise with filter and grouping (default)
         */
        private const val LIST_MODE_FILTER_GROUP = 1

        /**
         * List for choice exercise without grouping
         */
        private const val LIST_MODE_FILTER_DONT_GROUP = 2

        /**
         * List for choice exercise in searching mode
         */
        private const val LIST_MODE_SEARCH = 3
    }
}
