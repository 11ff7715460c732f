/*
 * Shows a list of ThProgram items that is narrowed either by a saved filter or by a search query
 * typed into the toolbar, and in selection mode hands the picked program's id back to the caller
 * instead of opening it. The filter is read from preferences on creation, after the filter screen
 * reports back, and when the search view closes. Each change ends in requestDataAndUpdateAll,
 * which picks the repository query, refreshes the filter banner and submits the list. The search
 * text survives recreation through the saved instance state and is put back into the SearchView
 * when the menu is prepared.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.main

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentThprogramsBinding
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.json.JSONException
import org.koin.android.ext.android.inject
import timber.log.Timber

class ThProgramsFragment : MyFragment(), FloatingActionButtonController, MenuProvider {

    private val thProgramRepo: ThProgramRepo by inject()

    private lateinit var binding: FragmentThprogramsBinding
    private val args: ThProgramsFragmentArgs by navArgs()
    /**
     * Null means no search is active; any non-null value, even an empty string after the user
     * deletes all text, makes requestDataAndUpdateAll search by substring instead of by filter.
     */
    private var searchSubstring: String? = null
    private var thProgramsFilter: ThProgramsFilter = ThProgramsFilter()
    private lateinit var adapter: ThProgramsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failed load is swallowed, so the list starts with the default filter.
        runCatching { thProgramsFilter.loadFromPreferences(1) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThprogramsBinding.inflate(layoutInflater)
        // Restored before the first load below, so a recreated screen lists the same search
        // results the SearchView will show.
        searchSubstring = savedInstanceState?.getString(SEARCH_SUBSTRING)

        initTableSection()
        requestDataAndUpdateAll()
        setListeners()

        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Bound to the view lifecycle at RESUMED, so the menu is present only while the view is
        // resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if (args.selectionMode) toolbarSubTitle = getString(R.string.action_chooseListItem)

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putString(SEARCH_SUBSTRING, searchSubstring)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thprograms, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        val searchItem: SearchView =
            MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)) as SearchView

        // The restored text is not submitted, and it is set before this call attaches its
        // listener.
        searchSubstring?.let { searchItem.setQuery(it, false) }
        searchItem.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke reloads the list; nothing is debounced.
                searchSubstring = newText
                requestDataAndUpdateAll()
                // Returning false leaves the SearchView's default handling in place.
                return false
            }
        })
        searchItem.setOnCloseListener {
            searchSubstring = null
            try {
                // Restores the filter that searching cleared; on a JSON error it is only logged
                // and the filter stays cleared.
                thProgramsFilter.loadFromPreferences(1)
            } catch (e: JSONException) {
                Timber.e(e)
            }
            requestDataAndUpdateAll()
            updateOptionsMenu()
            // returning false lets the default close behaviour run
            return@setOnCloseListener false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // No item is handled here, so menu selections go on to other handlers.
        return false
    }

    override val fabImageResource get() = R.drawable.ic_filter_list_white_24dp

    override fun onFabClicked() = openFilterScreen()

    /**
     * The result bundle is ignored and the filter is re-read from preferences, so the filter
     * screen must save its choice before it posts the result.
     */
    private fun handleFilterApply() {
        runCatching { thProgramsFilter.loadFromPreferences(1) }
        requestDataAndUpdateAll()
    }

    // region Private
    private fun setListeners() {
        binding.clFilterSection.setOnSafeClickListener {
            openFilterScreen()
        }
        binding.ivClear.setOnSafeClickListener {
            thProgramsFilter.reset()
            requestDataAndUpdateAll()
        }
    }

    private fun openThProgramScreen(thProgramId: Long) {
        val dir = ThProgramsFragmentDirections.actionThProgramsFragmentToThProgramInfoFragment(
            thProgramId = thProgramId,
            hideAddButton = false
        )
        findNavController().navigateSafe(dir)
    }

    private fun openFilterScreen() {
        val dir = ThProgramsFragmentDirections.actionThProgramsFragmentToThProgramsFilterFragment()
        findNavController().navigateSafe(dir)

        // Registered again on every open; a new listener for the same key replaces the earlier
        // one, so the apply handler runs once per result.
        setFragmentResultListener("EXTRA_REQUEST_CODE_FILTER") { _, _ ->
            handleFilterApply()
        }
    }

    private fun initTableSection() {
        adapter = ThProgramsAdapter(thProgramRepo, args.selectionMode)
        adapter.actionListener = object : ThProgramsAdapter.ActionListener {
            override fun onItemClick(thProgram: ThProgram) {
                if (args.selectionMode) {
                    // In selection mode a locked program cannot be picked; the user sees the pro
                    // snackbar instead.
                    val locked = thProgramRepo.isLockedThProgram(thProgram)
                    if (locked) {
                        uiHelper.hideKeyboard()
                        uiHelper.showAvailableInProSnackbar("addThProgram")
                    } else {
                        // The caller receives the id under EXTRA_REQUEST_KEY_TH_PROGRAM_ID, and
                        // popping the back stack returns control to it.
                        setFragmentResult(EXTRA_REQUEST_KEY_TH_PROGRAM_ID, bundleOf(
                                EXTRA_RESULT_TH_PROGRAM_ID to thProgram.id
                        ))
                        findNavController().popBackStack()
                    }
                } else {
                    openThProgramScreen(thProgramId = thProgram.id)
                }
            }

            // The info button opens the details screen even in selection mode, so a program can be
            // viewed without being picked.
            override fun onItemInfoButtonClick(thProgram: ThProgram) =
                openThProgramScreen(thProgramId = thProgram.id)
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
    }

    /**
     * Every list refresh goes through here: it updates the filter banner, chooses the filter or
     * substring query, submits the list and toggles the empty message.
     */
    private fun requestDataAndUpdateAll() {
        binding.tvFilter.text = thProgramsFilter.getTextDescription()
        binding.clFilterSection.visibility =
            if (thProgramsFilter.isEmpty()) View.GONE else View.VISIBLE

        val reloadedPrograms: List<ThProgram>
        val subStr = searchSubstring
        if (subStr == null) {
            reloadedPrograms = thProgramRepo.getThProgramsByFilter(thProgramsFilter)
        } else {
            // Searching ignores the filter and clears it; the banner text above was computed
            // before this reset, and closing the search reloads the filter from preferences.
            thProgramsFilter.reset()
            reloadedPrograms = thProgramRepo.getThProgramsBySubstring(subStr)
        }

        binding.rvItems.manageListHeight(reloadedPrograms.isEmpty()) {
            adapter.submitList(reloadedPrograms)
        }

        // The transition starts before the visibility change, so the not-found message fades in
        // and out.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.tvNotFoundMsg.visibility =
            if (reloadedPrograms.isEmpty()) View.VISIBLE else View.GONE
    }
    // endregion

    companion object {
        const val SEARCH_SUBSTRING = "searchSubstring"
        @JvmField val EXTRA_REQUEST_KEY_TH_PROGRAM_ID = "requestKeyThProgramId"
        @JvmField val EXTRA_RESULT_TH_PROGRAM_ID = "resultThProgramId"
    }
}
