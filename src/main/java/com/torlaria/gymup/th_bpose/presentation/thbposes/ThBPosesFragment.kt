/*
 * Shows the body poses from ThBPoseRepo as a list, filtered by a "used before" checkbox and sorted
 * by name or by last use. Both settings are saved in PrefRepo. Tapping a row either returns the
 * pose id to the caller as a fragment result (selection mode) or opens a pose screen. The options
 * menu adds a pose or changes the sort. Each change calls requestDataAndUpdateList, which rebuilds
 * the whole list.
 */
package com.torlaria.gymup.th_bpose.presentation.thbposes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import com.torlaria.gymup.databinding.FragmentThbposesBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import org.koin.android.ext.android.inject

class ThBPosesFragment : MyFragment(), MenuProvider {
    private val args: ThBPosesFragmentArgs by navArgs()
    private val prefRepo: PrefRepo by inject()
    private val thBPoseRepo: ThBPoseRepo by inject()
    private lateinit var binding: FragmentThbposesBinding
    /**
     * Read lazily from the "bodyPosesSortBy" preference the first time it is accessed while null.
     * The setter writes every change straight back to PrefRepo.
     */
    private var sortType: SortType? = null
        get()  {
            if (field == null) {
                field = prefRepo.getIntOrNull("bodyPosesSortBy")?.let { SortType.from(it) }
            }
            return field
        }
        set(value) {
            field = value
            prefRepo.saveInt("bodyPosesSortBy", value?.id)
        }
    private lateinit var adapter: ThBPosesAdapter
    private var items = mutableListOf<ThBPoseItem>() // item list

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentThbposesBinding.inflate(layoutInflater)

        // This must run before requestDataAndUpdateList, because it creates the adapter that the
        // list is submitted to.
        initTableSection()

        // The saved state is restored before the listener is attached, so restoring it does not
        // trigger an extra reload.
        binding.cbUsedBefore.isChecked = prefRepo.getBoolean("isCheckedBPosesFilter", false)
        binding.cbUsedBefore.setOnCheckedChangeListener { _, isChecked ->
            requestDataAndUpdateList()
            prefRepo.saveBoolean("isCheckedBPosesFilter", isChecked)
        }

        requestDataAndUpdateList()

        // do not open keyboard on start
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Tied to the view lifecycle, so the menu is active only while the fragment is RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }
        return binding.root
    }

    private fun navigateToThBPoseScreen(thBPose: ThBPose?) {
        // Built-in poses open the info screen. User-added poses, or null for a new pose, open the
        // add/edit screen, which gets Long.MIN_VALUE when there is no id.
        val directions = if (thBPose != null && !thBPose.isAddedByUser) {
            ThBPosesFragmentDirections.actionThBPosesFragmentToThBPoseInfoFragment(
                thBPose.id
            )
        } else {
            ThBPosesFragmentDirections.actionThBPosesFragmentToThBPoseInfoAeFragment(
                thBPose?.id ?: Long.MIN_VALUE
            )
        }
        findNavController().navigateSafe(directions)
    }

    //** OPTIONS MENU */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbodyposes, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Any value other than DATE_AND_NAME, including an unset null, checks the by-name item.
        when (sortType) {
            SortType.DATE_AND_NAME -> menu.findItem(R.id.menu_byDate).isChecked = true
            else -> menu.findItem(R.id.menu_byName).isChecked = true
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.mThBPoses_add -> {
                navigateToThBPoseScreen(null)
            }
            R.id.menu_byDate -> {
                sortType = SortType.DATE_AND_NAME
                // Re-prepares the menu so the checked item matches the new sort.
                updateOptionsMenu()
                requestDataAndUpdateList()
            }
            R.id.menu_byName -> {
                sortType = SortType.NAME
                updateOptionsMenu()
                requestDataAndUpdateList()
            }
            else -> return false // not handled
        }
        return true
    }

    private fun initTableSection() {
        adapter = ThBPosesAdapter(args.selectionMode)
        adapter.actionListener = object : ThBPosesAdapter.ActionListener {
            override fun onItemClick(thBPoseItem: ThBPoseItem) {
                if (args.selectionMode) {
                    // The caller reads the chosen id under this request key. The fragment then
                    // closes itself.
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_TH_BPOSE_ID,
                        bundleOf(EXTRA_RESULT_TH_BPOSE_ID to thBPoseItem.thBPose.id)
                    )

                    findNavController().popBackStack()
                } else {
                    navigateToThBPoseScreen(thBPoseItem.thBPose)
                }
            }

            override fun onItemInfoButtonClick(thBPoseItem: ThBPoseItem) {
                navigateToThBPoseScreen(thBPoseItem.thBPose)
            }
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter

        binding.rvItems.pushWaveEffectOutside()
    }

    private fun requestDataAndUpdateList() {
        val thBPoses = thBPoseRepo.getThBPoses()
            .filter { !binding.cbUsedBefore.isChecked || (it.lastUsageTime ?: 0L) > 0L }
        items = thBPoses
            .map { it.toItem() }
            .sortedWith(
                when (sortType) {
                    // Most recently used first. Poses with equal dates are ordered by name, so two
                    // poses dated the same day list alphabetically.
                    SortType.DATE_AND_NAME -> compareByDescending<ThBPoseItem> { it.lastUsageDate }.thenBy { it.thBPose.name }
                    SortType.NAME, null -> compareBy { it.thBPose.name }
                }
            ).toMutableList()

        // The empty flag is passed along so the list height can adapt when there are no rows.
        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }

        // Shows the not-found message only when the filter leaves no rows.
        binding.tvNotFoundMsg.visibility = (if (items.isEmpty()) View.VISIBLE else View.GONE)
    }

    enum class SortType(val id: Int) {
        NAME(1),
        DATE_AND_NAME(2);

        companion object {
            /**
             * Id 1 maps to NAME and id 2 to DATE_AND_NAME. For any other id, first finds no match
             * and throws NoSuchElementException.
             */
            fun from(id: Int): SortType {
                return SortType.entries.first { it.id == id }
            }
        }
    }

    companion object {
        /**
         * Shared with the screen that opens this one in selection mode, which uses them to read
         * the result bundle.
         */
        const val EXTRA_REQUEST_KEY_TH_BPOSE_ID = "requestKeyThBPoseId"
        const val EXTRA_RESULT_TH_BPOSE_ID = "resultThBPoseId"
    }
}
