/*
 * Shows body parameters from ThBParamRepo in a RecyclerView, optionally limited to ones used
 * before and sorted either by name or by last usage date then name. Both the filter checkbox and
 * the sort choice are saved in PrefRepo and restored on the next visit. requestDataAndUpdateList
 * rebuilds the whole list; it runs when the view is created, when the checkbox toggles and when a
 * sort menu item is picked. In selection mode a tapped item's id goes back to the caller as a
 * fragment result and the screen pops; otherwise taps open a parameter screen.
 */
package com.torlaria.gymup.th_bparam.presentation.thbparams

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
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbparamsBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.th_bpose.presentation.thbposes.ThBPosesFragment.SortType
import org.koin.android.ext.android.inject

class ThBParamsFragment : MyFragment(), MenuProvider {
    private lateinit var binding: FragmentThbparamsBinding
    private lateinit var adapter: ThBParamsAdapter
    private val args: ThBParamsFragmentArgs by navArgs()
    private val prefRepo: PrefRepo by inject()
    private val thBParamRepo: ThBParamRepo by inject()

    private var items: MutableList<ThBParamItem> = mutableListOf()
    /**
     * Read lazily from the saved preference on first access and stays null when nothing is saved;
     * both the menu and the sorting treat null like NAME. Assigning a value also saves its id.
     */
    private var sortType: SortType? = null
        get() {
            if (field == null) {
                val sortTypeId = prefRepo.getIntOrNull("bodyParametersSortBy")
                field = if (sortTypeId == null) null else SortType.from(sortTypeId)
            }
            return field
        }
        set(value) {
            field = value
            prefRepo.saveInt("bodyParametersSortBy", value?.id)
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentThbparamsBinding.inflate(layoutInflater)

        // Must run before requestDataAndUpdateList, because it assigns the lateinit adapter that
        // the list refresh submits to.
        initTableSection()
        // The saved state is restored before the listener is attached, so restoring it does not
        // trigger a refresh; the single initial refresh happens below.
        binding.cbUsedBefore.isChecked =
            prefRepo.getBoolean("isCheckedBParamsFilter", false)
        // The refresh reads the checkbox itself, so calling it before the preference is saved
        // still uses the new state.
        binding.cbUsedBefore.setOnCheckedChangeListener { _, isChecked ->
            requestDataAndUpdateList()
            prefRepo.saveBoolean("isCheckedBParamsFilter", isChecked)
        }

        requestDataAndUpdateList()
        act.window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Tied to the view lifecycle and RESUMED, so the menu items are only present while this
        // screen is resumed and are removed with its view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbodyparams, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Exactly one sort item is checked; NAME or an unset sort type checks byName.
        when (sortType) {
            SortType.DATE_AND_NAME -> menu.findItem(R.id.menu_byDate).isChecked = true
            else -> menu.findItem(R.id.menu_byName).isChecked = true
        }
    }

    /**
     * Sort items store the new type, which persists it, then refresh the menu and the list;
     * unknown ids return false so other menu handlers can take them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.mThbparams_add -> navigateToThBParamInfoScreen(null)
            R.id.menu_byDate -> {
                sortType = SortType.DATE_AND_NAME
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

    /**
     * Parameters not added by the user open the ThBParamInfo destination; user-added ones and the
     * add action (null) open the ThBParamInfoAe destination, with Long.MIN_VALUE as the id when
     * there is no parameter.
     */
    private fun navigateToThBParamInfoScreen(thBParam: ThBParam?) {
        findNavController().navigateSafe(
            if (thBParam != null && !thBParam.isAddedByUser) {
                ThBParamsFragmentDirections.actionThBParamsFragmentToThBParamInfoFragment(
                    thBParamId = thBParam.id
                )
            } else {
                ThBParamsFragmentDirections.actionThBParamsFragmentToThBParamInfoAeFragment(
                    thBParamId = thBParam?.id ?: Long.MIN_VALUE
                )
            }
        )
    }

    private fun initTableSection() {
        adapter = ThBParamsAdapter(args.selectionMode)
        adapter.setActionListener(object : ThBParamsAdapter.ActionListener {
            override fun onItemClick(thBParamItem: ThBParamItem) {
                if (args.selectionMode) {
                    // The caller must listen on EXTRA_REQUEST_KEY_TH_BPARAM_ID and read the id
                    // under EXTRA_RESULT_TH_BPARAM_ID; popping then returns to it.
                    setFragmentResult(
                        requestKey = EXTRA_REQUEST_KEY_TH_BPARAM_ID,
                        result = bundleOf(
                            EXTRA_RESULT_TH_BPARAM_ID to thBParamItem.thBParam.id
                        )
                    )
                    findNavController().popBackStack()
                } else {
                    navigateToThBParamInfoScreen(thBParamItem.thBParam)
                }
            }

            // Unlike a row tap, the info button navigates even in selection mode.
            override fun onItemInfoButtonClick(thBParamItem: ThBParamItem) {
                navigateToThBParamInfoScreen(thBParamItem.thBParam)
            }
        })
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun requestDataAndUpdateList() {
        // With the checkbox on, a null lastUsageTime counts as 0 and is dropped; a lastUsageTime
        // of 5 is kept.
        items = thBParamRepo.thBParams
            .filter { !binding.cbUsedBefore.isChecked || (it.lastUsageTime ?: 0L) > 0L } // by used
            .map { it.toItem() }
            .let {
                val list: List<ThBParamItem> = when (sortType) {
                    SortType.DATE_AND_NAME -> {
                        // Most recent lastUsageDate first; items with equal dates fall back to
                        // ascending name, e.g. two with the same date, "Waist" and "Chest", give
                        // "Chest" then "Waist".
                        it.sortedWith(compareByDescending<ThBParamItem> { it2 -> it2.lastUsageDate }.thenBy { it2 -> it2.thBParam.name })
                    }

                    else -> it.sortedBy { it2 -> it2.thBParam.name }
                }
                list.toMutableList()
            }
        // The empty-state message is shown exactly when no items passed the filter.
        binding.rvItems.manageListHeight(items.isEmpty()) { adapter.submitList(items) }
        binding.tvNotFoundMsg.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    companion object {
        /**
         * Keys shared with the screen that opens this one in selection mode.
         */
        const val EXTRA_REQUEST_KEY_TH_BPARAM_ID = "requestKeyThBParamId"
        const val EXTRA_RESULT_TH_BPARAM_ID = "resultThBParamId"
    }
}
