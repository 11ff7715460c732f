/*
 * Shows the theme programs held by the app's program repository, narrowed either by a saved filter
 * or by a search substring, and handles taps according to the selectionMode navigation argument.
 * All list updates go through fillList, which rebuilds the adapter and the filter header. It runs
 * on view creation, on search text changes, when search closes, when the filter is cleared and
 * when the filter screen posts its result. The search text survives recreation through saved
 * instance state, while the filter is reloaded from preference slot 1. Chosen programs go back to
 * the caller through the fragment result API.
 */
package com.torlaria.gymup.program.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListBinding
import com.torlaria.gymup.databinding.FtrFabEmptySpaceBinding
import com.torlaria.gymup.databinding.HdrFilterBinding
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.program.model.ThProgramsFilter
import org.json.JSONException
import timber.log.Timber

/**
 * List of theme programs. From here we can open the program info screen,
 * the filter screen, and use the search mode.
 * Fragment has 2 modes: default and selection:
 * - go to program info
 * - return the selected program to the caller
 */
class ThProgramsFragment : MyFragment() {
    private val args: ThProgramsFragmentArgs by navArgs()

    private lateinit var binding: FragmentCommonListBinding
    private lateinit var bindingHeader: HdrFilterBinding
    private var adapter: ThProgramAdapter? = null

    /**
     * When non-null, fillList resets the filter and searches instead; an empty string still counts
     * as an active search.
     */
    private var searchSubstring: String? = null   // filter by substring (has priority over filter 'thProgramsFilter')
    /**
     * Loaded from preferences in onCreate and after the filter screen returns; reset() clears only
     * this in-memory copy.
     */
    private var thProgramsFilter = ThProgramsFilter()  // filter object


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // runCatching swallows any failure here and keeps the default filter, whereas
        // handleFilterApply catches only JSONException.
        runCatching {
            thProgramsFilter.loadFromPreferences(1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCommonListBinding.inflate(layoutInflater)
        bindingHeader = HdrFilterBinding.inflate(layoutInflater)
        val footerBinding = FtrFabEmptySpaceBinding.inflate(layoutInflater)

        // Restored before fillList, so the first list already shows the earlier search; null on
        // first creation means filter mode.
        searchSubstring = savedInstanceState?.getString(SEARCH_SUBSTRING)

        with(binding.lvItems) {
            // The header is a selectable list row, so ListView positions are shifted by one:
            // position 0 is the filter header and adapter item i sits at position i+1.
            addHeaderView(bindingHeader.root, null, true)
            // Added as not selectable, so taps on the footer don't reach the item click listener.
            addFooterView(footerBinding.root, null, false)
        }
        fillList()
        setListeners()

        getAct().apply {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            setHasOptionsMenu(true)
        }

        return binding.root
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putString(SEARCH_SUBSTRING, searchSubstring)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Runs when the filter screen posts its result and reloads the filter that screen saved. On a
     * JSONException the error is logged and the list is rebuilt with the filter as it was.
     */
    private fun handleFilterApply() {
        try {
            thProgramsFilter.loadFromPreferences(1)
        } catch (e: JSONException) {
            Timber.e(e)
        }
        fillList()
    }

    // OPTION MENU

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thprograms, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The cast needs the menu_search item to declare a SearchView action view.
        val searchView = MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)) as SearchView
        // Done before the text listener is attached, so restoring the query doesn't trigger an
        // extra rebuild.
        if (searchSubstring != null)
            searchView.setQuery(searchSubstring, false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String) = false
            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke re-queries the repository and replaces the adapter. Clearing the
                // text gives "" rather than null, so search mode lasts until the view is closed.
                searchSubstring = newText
                fillList()
                return false
            }
        })
        // Leaves search mode and reloads the filter that fillList reset while searching. It then
        // invalidates the menu so onPrepareOptionsMenu runs again. Returning false lets SearchView
        // do its own close handling.
        searchView.setOnCloseListener {
            searchSubstring = null
            try {
                thProgramsFilter.loadFromPreferences(1)
            } catch (e: JSONException) {
                Timber.e(e)
            }
            fillList()
            getAct().invalidateOptionsMenu()
            false
        }
    }

    private fun setListeners() {
        // Taps on the header row (position 0) are ignored here; the header has its own click
        // listener below.
        binding.lvItems.setOnItemClickListener { _, _, position, _ ->
            if (position <= 0) return@setOnItemClickListener

            // The position is shifted back by one because of the header row, e.g. tapping the
            // first program (position 1) reads adapter item 0.
            adapter?.getItem(position - 1)?.let { item ->
                if (args.selectionMode) {
                    if (item.isLocked()) {
                        getAct().showAvailableInProSnackbar("addThProgram")
                    } else {
                        // The caller must listen on EXTRA_REQUEST_KEY_TH_PROGRAM_ID; the result is
                        // set before the back stack is popped.
                        setFragmentResult(
                            EXTRA_REQUEST_KEY_TH_PROGRAM_ID,
                            bundleOf(EXTRA_RESULT_TH_PROGRAM_ID to item._id),
                        )
                        findNavController().popBackStack()
                    }
                } else {
                    openThProgramScreen(item._id)
                }
            }
        }

        bindingHeader.root.setOnClickListener {
            openFilterScreen()
        }
        // Clears the filter in memory only; the preferences keep it, so closing search or applying
        // on the filter screen can bring it back.
        bindingHeader.ivClear.setOnClickListener {
            thProgramsFilter.reset()
            fillList()
        }
    }

    /**
     * Открыть экран программы
     */
    private fun openThProgramScreen(thProgramId: Long) {
        findNavController().navigateSafe(
            ThProgramsFragmentDirections.actionThProgramsFragmentToThProgramInfoFragment(thProgramId, false)
        )
    }

    private fun openFilterScreen() {
        findNavController().navigateSafe(
            ThProgramsFragmentDirections.actionThProgramsFragmentToThProgramsFilterFragment()
        )
        // Registered at every opening under the same key; a new registration for a key replaces
        // the previous one, so repeated openings don't stack handlers.
        setFragmentResultListener("EXTRA_REQUEST_CODE_FILTER") { _, _ ->
            handleFilterApply()
        }
    }

    private fun fillList() {
        val programs =
            if (searchSubstring == null)
                app.programRepo.getThProgramsByFilter(thProgramsFilter)
            else {
                // Because of this reset, fillHeader sees an empty filter and hides the filter
                // section while searching.
                thProgramsFilter.reset() // turn off 'filter'
                app.programRepo.getThProgramsBySubstring(searchSubstring!!)
            }
        // A new adapter is built on every call rather than changing the old one's data.
        adapter = ThProgramAdapter(getAct(), programs)
        binding.lvItems.adapter = adapter

        fillHeader()
    }

    private fun fillHeader() {
        // Only the filter text section is hidden when the filter is empty; the header row itself
        // stays in the list.
        if (!thProgramsFilter.isEmpty) {
            bindingHeader.llHideSection.visibility = View.VISIBLE
            bindingHeader.tvFilter.text = thProgramsFilter.getTextDescription()
        } else {
            bindingHeader.llHideSection.visibility = View.GONE
        }
    }

    override fun onFabClicked() {
        openFilterScreen()
    }

    override fun getFabImageResource() = R.drawable.ic_filter_list_white_24dp

    /**
     * Declared inner so that getView can read args and the fragment's nav controller.
     */
    private inner class ThProgramAdapter(
        context: Context,
        programs: List<Program>
    ) : ArrayAdapter<Program>(context, R.layout.item_th_program, programs) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val viewHolder: ViewHolder
            // A recycled row keeps its ViewHolder in the tag; a new row is inflated and looks up
            // its child views once.
            if (convertView != null) {
                view = convertView
                viewHolder = view.tag as ViewHolder
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_th_program, parent, false)
                viewHolder = ViewHolder().apply {
                    tvName = view.findViewById(R.id.tv_title)
                    tvComment = view.findViewById(R.id.tv_comment)
                    tvTags = view.findViewById(R.id.tv_tags)
                    ivLock = view.findViewById(R.id.iv_lock)
                    ivInfo = view.findViewById(R.id.ib_info)
                }
                view.tag = viewHolder
            }

            val item = getItem(position) ?: return view

            viewHolder.ivLock.visibility = if (item.isLocked()) View.VISIBLE else View.GONE

            // In selection mode the info button opens the program screen with true as the second
            // argument, while plain taps in default mode pass false.
            if (args.selectionMode) {
                viewHolder.ivInfo.visibility = View.VISIBLE
                with(viewHolder.ivInfo) {
                    // The listener is set again at every bind, so a recycled row opens its current
                    // program and not an earlier one.
                    setOnClickListener {
                        findNavController().navigateSafe(
                            ThProgramsFragmentDirections.actionThProgramsFragmentToThProgramInfoFragment(item._id, true)
                        )
                    }
                }
            } else {
                viewHolder.ivInfo.visibility = View.GONE
            }
            viewHolder.tvName.text = item.name
            with(viewHolder.tvComment) {
                // Reset to GONE first, because a recycled row may still show a previous program's
                // description.
                visibility = View.GONE
                if (item.description != null) {
                    visibility = View.VISIBLE
                    // Line breaks become spaces, e.g. "Day 1\nLegs" is shown as "Day 1 Legs".
                    text = item.description!!.replace("\n", " ")
                }
            }
            viewHolder.tvTags.text = item.tags

            return view
        }
    }

    class ViewHolder {
        lateinit var tvName: TextView
        lateinit var tvComment: TextView
        lateinit var tvTags: TextView
        lateinit var ivLock: ImageView
        lateinit var ivInfo: ImageView
    }

    companion object {
        /**
         * Bundle key for keeping searchSubstring across recreation.
         */
        const val SEARCH_SUBSTRING = "searchSubstring"
        const val EXTRA_REQUEST_KEY_TH_PROGRAM_ID = "requestKeyThProgramId"
        const val EXTRA_RESULT_TH_PROGRAM_ID = "resultThProgramId"
    }
}
