/*
 * Shows a searchable, filterable list of programs from ProgramRepo. In selection mode it hands the
 * picked program's id back to the previous screen instead of opening the program's details. Every
 * trigger funnels into requestDataAndUpdateAll, which redraws the filter banner, queries the repo
 * and submits the result to the adapter. The triggers are search text changes, the filter screen's
 * result, the clear button and closing the search. The filter and the search text are shared
 * state: a non-null search substring takes precedence and resets the filter, so every path that
 * ends a search reloads the filter from preferences first.
 */
package com.torlaria.gymup.program.presentation.th_programs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThprogramsBinding
import com.torlaria.gymup.program.domain.entity.ThProgram
import com.torlaria.gymup.program.domain.entity.ThProgramsFilter
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import org.json.JSONException
import org.koin.android.ext.android.inject
import timber.log.Timber

class ThProgramsFragment : MyFragment(), FloatingActionButtonController, MenuProvider {
    private lateinit var _binding: FragmentThprogramsBinding
    private val args: ThProgramsFragmentArgs by navArgs()
    /**
     * Loaded from preferences on creation and after the filter screen returns; reset in memory
     * whenever a search is active.
     */
    private val thProgramsFilter = ThProgramsFilter()
    private val programRepo: ProgramRepo by inject()
    private lateinit var adapter: ThProgramsAdapter
    /**
     * Null means no search is active and the list follows the filter; saved and restored under
     * SEARCH_SUBSTRING.
     */
    private var searchSubstring: String? = null

    companion object {
        const val SEARCH_SUBSTRING = "searchSubstring"

        const val EXTRA_REQUEST_KEY_TH_PROGRAM_ID = "requestKeyThProgramId"
        const val EXTRA_RESULT_TH_PROGRAM_ID = "resultThProgramId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure while loading the saved filter is swallowed, leaving the filter in its
        // initial state.
        runCatching { thProgramsFilter.loadFromPreferences(1) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentThprogramsBinding.inflate(layoutInflater)

        // Restored before the first request so a query typed before recreation still drives the
        // list.
        searchSubstring = savedInstanceState?.getString(SEARCH_SUBSTRING)

        // The adapter must exist before requestDataAndUpdateAll submits a list to it.
        initTableSection()
        requestDataAndUpdateAll()
        setListeners()

        getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Tied to the view lifecycle, so the menu appears only while the view is at least RESUMED
        // and is removed with it.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (args.selectionMode) setToolbarSubTitle(getString(R.string.action_chooseListItem))
        return _binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SEARCH_SUBSTRING, searchSubstring)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thprograms, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // No item is handled here; returning false leaves the event to other handlers, and search
        // works through the listeners set in onPrepareMenu.
        return when (menuItem.itemId) {
            else -> false
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        val searchItem = menu.findItem(R.id.menu_search)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView

        // Puts the restored query back into the field without submitting it.
        searchSubstring?.let { searchView.setQuery(it, false) }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                // Empty text maps back to null, which switches the next refresh from substring
                // search to the filter.
                searchSubstring = newText.ifEmpty { null }
                // Searching reset the filter, so clearing the text reloads the saved filter before
                // refreshing.
                if (newText.isEmpty()) runCatching { thProgramsFilter.loadFromPreferences(1) }
                requestDataAndUpdateAll()
                return false
            }
        })
        // Closing the search returns to filter mode and rebuilds the menu; returning false keeps
        // the SearchView's default close handling.
        searchView.setOnCloseListener {
            searchSubstring = null
            try {
                thProgramsFilter.loadFromPreferences(1)
            } catch (e: JSONException) {
                Timber.e(e)
            }
            requestDataAndUpdateAll()
            updateOptionsMenu()
            false
        }
    }

    override fun onFabClicked() {
        openFilterScreen()
    }

    override fun getFabImageResource(): Int = R.drawable.ic_filter_list_white_24dp

    /**
     * Re-reads the filter from preferences rather than from the result bundle, then refreshes.
     */
    private fun handleFilterApply() {
        runCatching { thProgramsFilter.loadFromPreferences(1) }
        requestDataAndUpdateAll()
    }

    private fun setListeners() {
        _binding.clFilterSection.setOnSafeClickListener {
            openFilterScreen()
        }
        _binding.ivClear.setOnSafeClickListener {
            thProgramsFilter.reset()
            requestDataAndUpdateAll()
        }
    }

    private fun openThProgramScreen(programId: Long) {
        val action = ThProgramsFragmentDirections
            .actionThProgramsFragmentToThProgramInfoFragment(programId, false)
        findNavController().navigateSafe(action)
    }

    private fun openFilterScreen() {
        val action = ThProgramsFragmentDirections
            .actionThProgramsFragmentToThProgramsFilterFragment()
        findNavController().navigateSafe(action)
        // The key must match the one the filter screen posts its result under; registering again
        // replaces the earlier listener for the same key.
        setFragmentResultListener(
            "EXTRA_REQUEST_CODE_FILTER"
        ) { _, _ ->
            handleFilterApply()
        }
    }

    private fun initTableSection() {
        adapter = ThProgramsAdapter(
            programRepo, args.selectionMode
        )
        adapter.actionListener =
            object : ThProgramsAdapter.ActionListener {
                override fun onItemClick(thProgram: ThProgram) {
                    if (args.selectionMode) {
                        // A locked program cannot be picked; a snackbar is shown instead and the
                        // screen stays open.
                        if (programRepo.isLockedThProgram(thProgram)) {
                            getAct().hideKeyboard()
                            getAct().showAvailableInProSnackbar("addThProgram")
                        } else {
                            // Whoever listens on EXTRA_REQUEST_KEY_TH_PROGRAM_ID receives the id,
                            // and popping the back stack returns to that screen.
                            setFragmentResult(
                                requestKey = EXTRA_REQUEST_KEY_TH_PROGRAM_ID,
                                bundleOf(EXTRA_RESULT_TH_PROGRAM_ID to thProgram.id)
                            )
                            findNavController().popBackStack()
                        }
                    } else {
                        openThProgramScreen(thProgram.id)
                    }
                }

                // The info button opens details in both modes, unlike a row click in selection
                // mode.
                override fun onItemInfoButtonClick(thProgram: ThProgram) {
                    openThProgramScreen(thProgram.id)
                }
            }
        _binding.rvItems.layoutManager = LinearLayoutManager(context)
        _binding.rvItems.adapter = adapter
        _binding.rvItems.pushWaveEffectOutside()
    }

    /**
     * Redraws the banner, the list and the empty message from the current search text or filter.
     */
    private fun requestDataAndUpdateAll() {
        _binding.tvFilter.text = thProgramsFilter.getTextDescription()
        _binding.clFilterSection.visibility = if (thProgramsFilter.isEmpty()) View.GONE else View.VISIBLE

        // For example, with searchSubstring "press", the filter is reset and the repo is searched
        // by substring. The banner above was already computed from the filter before that reset on
        // this call.
        val thPrograms = searchSubstring.let { substring ->
            if (substring != null) {
                thProgramsFilter.reset()
                programRepo.getThProgramsBySubstring(searchSubstring = substring)
            } else {
                programRepo.getThProgramsByFilter(thProgramsFilter)
            }
        }

        // Passes whether the list is empty, and the list is submitted inside the block.
        _binding.rvItems.manageListHeight(isListEmpty = thPrograms
            .isEmpty()) {
            adapter.submitList(thPrograms)
        }

        // Fades the not-found message in or out as its visibility changes.
        TransitionManager.beginDelayedTransition(_binding.root, Fade())
        _binding.tvNotFoundMsg.visibility = if (thPrograms.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
