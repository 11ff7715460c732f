/*
 * Shows the body parameters from the repository in a RecyclerView. An optional "used before"
 * checkbox filters the list, and it is sorted by name or by last usage date then name. The
 * checkbox state and the sort choice are saved in preferences, and each change calls
 * requestDataAndUpdateList to rebuild the whole list. The options menu adds a new parameter or
 * switches the sort order, and the current choice is shown as checked. In selection mode, tapping
 * an item returns its id as a fragment result and pops the screen; otherwise taps open one of two
 * info screens.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentThbparamsBinding
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.thbpose.presentation.thbposes.ThBPosesFragment.SortType
import org.koin.android.ext.android.inject

class ThBParamsFragment : MyFragment(), MenuProvider {
    private lateinit var binding: FragmentThbparamsBinding
    private lateinit var adapter: ThBParamsAdapter
    private val args: ThBParamsFragmentArgs by navArgs()
    private val prefProvider: PrefProvider by inject()
    private val thBParamRepo: ThBParamRepo by inject()

    /**
     * Replaced wholesale on every refresh and then handed to the adapter, so it is never edited in
     * place after submitList.
     */
    private var items = mutableListOf<ThBParamItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThbparamsBinding.inflate(layoutInflater)

        // Must run before requestDataAndUpdateList, which submits to the lateinit adapter this
        // creates.
        initTableSection()

        // The saved state is restored before the listener is attached, so restoring it does not
        // trigger an extra refresh or save.
        binding.cbUsedBefore.isChecked = prefProvider.getBoolean("isCheckedBParamsFilter", false)
        binding.cbUsedBefore.setOnCheckedChangeListener { _, isChecked ->
            requestDataAndUpdateList()
            prefProvider.saveBoolean("isCheckedBParamsFilter", isChecked)
        }

        requestDataAndUpdateList()

        requireActivity().window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Tied to viewLifecycleOwner, so the menu is removed with the view and only shows while
        // the fragment is RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }

        return binding.root
    }

    /*
     * ********** UI **********
     */

    private var sortType: SortType? = null
        get() {
            // read lazily from preferences on first access
            if (field == null) {
                // A missing preference, or an id that SortType.from cannot map, leaves the field
                // null, which both the menu and the sort treat as NAME.
                field = prefProvider.getIntOrNull("bodyParametersSortBy")
                    ?.let { SortType.from(it) }
            }
            return field
        }
        set(value) {
            field = value
            prefProvider.saveInt("bodyParametersSortBy", value?.id)
        }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbodyparams, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // A null sort type checks "by name", matching the fallback sort in
        // requestDataAndUpdateList.
        when (sortType) {
            SortType.NAME -> menu.findItem(R.id.menu_byName).isChecked = true
            SortType.DATE_AND_NAME -> menu.findItem(R.id.menu_byDate).isChecked = true
            null -> menu.findItem(R.id.menu_byName).isChecked = true
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.mThbparams_add -> navigateToThBParamInfoScreen(null)
            R.id.menu_byDate -> {
                sortType = SortType.DATE_AND_NAME
                // Makes onPrepareMenu run again so the checked item follows the new sortType.
                updateOptionsMenu()
                requestDataAndUpdateList()
            }
            R.id.menu_byName -> {
                sortType = SortType.NAME
                updateOptionsMenu()
                requestDataAndUpdateList()
            }
            else -> return false
        }
        return true
    }

    /*
     * ********** Navigation **********
     */

    private fun navigateToThBParamInfoScreen(thBParam: ThBParam?) {
        // Built-in parameters open the info screen. User-added parameters, and a new one (null),
        // open the add/edit screen, with Long.MIN_VALUE as the id when there is no parameter.
        val action = if (thBParam != null && !thBParam.isAddedByUser) {
            ThBParamsFragmentDirections
                .actionThBParamsFragmentToThBParamInfoFragment(thBParam.id)
        } else {
            ThBParamsFragmentDirections
                .actionThBParamsFragmentToThBParamInfoAeFragment(thBParam?.id ?: Long.MIN_VALUE)
        }
        findNavController().navigateSafe(action)
    }

    /*
     * ********** Table selection **********
     */

    private fun initTableSection() {
        adapter = ThBParamsAdapter(args.selectionMode)
        adapter.actionListener = object : ThBParamsAdapter.ActionListener {
            override fun onItemClick(thBParamItem: ThBParamItem) {
                if (args.selectionMode) {
                    // The caller must listen on EXTRA_REQUEST_KEY_TH_BPARAM_ID and read the id
                    // under EXTRA_RESULT_TH_BPARAM_ID.
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_TH_BPARAM_ID,
                        bundleOf(EXTRA_RESULT_TH_BPARAM_ID to thBParamItem.thBParam.id)
                    )
                    findNavController().popBackStack()
                } else {
                    navigateToThBParamInfoScreen(thBParamItem.thBParam)
                }
            }

            // Opens the info screen even in selection mode, without returning a result.
            override fun onItemInfoButtonClick(thBParamItem: ThBParamItem) {
                navigateToThBParamInfoScreen(thBParamItem.thBParam)
            }

        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter

        binding.rvItems.pushWaveEffectOutside()
    }

    private fun requestDataAndUpdateList() {
        items = thBParamRepo.getThBParams()
            .filter {
                if (binding.cbUsedBefore.isChecked) {
                    (it.lastUsageTime ?: 0) > 0L
                } else {
                    true
                }
            }
            .map { it.toItem() }
            .toMutableList()

        when (sortType) {
            null,
            SortType.NAME -> items.sortBy { it.thBParam.name }
            // Most recent usage comes first, and equal dates fall back to ascending name: A on day
            // 5, and B and C on day 9, give B, C, A.
            SortType.DATE_AND_NAME -> items.sortWith(
                compareByDescending<ThBParamItem> { it.lastUsageDate }
                    .thenBy { it.thBParam.name }
            )
        }

        // manageListHeight receives whether the list is empty and runs the submit inside its
        // lambda.
        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }

        // The message shows whenever the repository and the filter together leave no items.
        binding.tvNotFoundMsg.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        const val EXTRA_REQUEST_KEY_TH_BPARAM_ID = "requestKeyThBParamId"
        const val EXTRA_RESULT_TH_BPARAM_ID = "resultThBParamId"
    }
}
