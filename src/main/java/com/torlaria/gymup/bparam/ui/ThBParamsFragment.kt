/*
 * Lists body parameters under a header checkbox that hides any parameter whose lastUsageTime is
 * not above zero, sorting the rest so the largest lastUsageTime comes first. The checkbox state is
 * stored in PrefManager under isCheckedBParamsFilter, and every toggle rebuilds the list from
 * ThBParamManager. In selection mode a tapped row sends its id back as a fragment result and pops
 * the back stack. Otherwise the row opens an info destination. A null parameter from the add menu
 * item, or one with isAddedByUser set, goes to one info destination; every other parameter goes to
 * the other.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.ThBParam
import com.torlaria.gymup.bparam.model.ThBParamManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.fragment.MyListFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.HdrBodyParamsBinding
import java.util.Collections

class ThBParamsFragment : MyListFragment() {
    private val args: ThBParamsFragmentArgs by navArgs()

    private lateinit var bindingHeader: HdrBodyParamsBinding
    private var thBParams = listOf<ThBParam>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        bindingHeader = HdrBodyParamsBinding.inflate(layoutInflater)
        // The header is added as not selectable, but it still takes list position 0, so every data
        // row sits one position later than its index in thBParams.
        listView.addHeaderView(bindingHeader.root, null, false)

        // The saved filter state is restored before the first fillList, so the first list already
        // honours it.
        bindingHeader.cbUsedBefore.isChecked = PrefManager.get().getBoolean(
                "isCheckedBParamsFilter", false
        )

        // fillList reads bindingHeader, so it has to run after the header is inflated above.
        fillList()
        setListeners()
        setHasOptionsMenu(true)
    }

    private fun setListeners() {
        // By the time this listener runs the checkbox already holds the new value, so fillList
        // filters by it before the preference is saved.
        bindingHeader.cbUsedBefore.setOnCheckedChangeListener { _, isChecked ->
            fillList()
            PrefManager.get().save("isCheckedBParamsFilter", isChecked)
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        // The list has a header view, so positions are shifted by one
        val thBParam = thBParams[position - 1]
        // In selection mode the chosen _id goes to whichever fragment listens on
        // EXTRA_REQUEST_KEY_TH_BPARAM_ID, and this screen closes.
        if (args.selectionMode) {
            setFragmentResult(
                    EXTRA_REQUEST_KEY_TH_BPARAM_ID,
                    bundleOf(EXTRA_RESULT_TH_BPARAM_ID to thBParam._id)
            )
            findNavController().popBackStack()
        } else {
            navigateToThBParamInfoScreen(thBParam, withConfirm = false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thbodyparams, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mThbparams_add -> {
                navigateToThBParamInfoScreen(null, withConfirm = false)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun fillList() {
        thBParams = ThBParamManager.getThBParams2()
        if (bindingHeader.cbUsedBefore.isChecked) {
            // For example, a parameter with lastUsageTime 0 is dropped, and one with 1 is kept.
            thBParams = thBParams.filter { it.lastUsageTime > 0 }
        }
        // Most recently used first
        Collections.sort(thBParams) { thBParam1, thBParam2 ->
            thBParam2.lastUsageTime.compareTo(thBParam1.lastUsageTime)
        }

        // The adapter gets the same list that onListItemClick indexes, so the row order and the
        // click lookup always match.
        val adapter = ThBParamsArrayAdapter(
                act,
                thBParams,
                args.selectionMode
        ).apply {
            // This action opens the same info screen as a row tap, but passes withConfirm as true.
            setActionListener { thBParam ->
                navigateToThBParamInfoScreen(thBParam, withConfirm = true)
            }
        }
        listAdapter = adapter
    }

    private fun navigateToThBParamInfoScreen(thBParam: ThBParam?, withConfirm: Boolean) {
        val directions = when {
                // With no parameter, as from the add menu item, the id sent is -1.
                thBParam == null || thBParam.isAddedByUser -> {
                    ThBParamsFragmentDirections
                            .actionThBParamsFragmentToThBParamInfoAeFragment(
                                    thBParamId = thBParam?._id ?: -1L
                            )
                }
                else -> {
                    ThBParamsFragmentDirections
                            .actionThBParamsFragmentToThBParamInfoFragment(
                                    thBParamId = thBParam._id
                            )
                }
        }
        findNavController().navigateSafe(directions)
    }

    /**
     * These keys must match the keys used by the fragment that reads the selection result.
     */
    companion object {
        // Request keys
        const val EXTRA_REQUEST_KEY_TH_BPARAM_ID = "requestKeyThBParamId"
        // Result keys
        const val EXTRA_RESULT_TH_BPARAM_ID = "resultThBParamId"
    }

}
