/*
 * Shows a list of body poses from the repository, optionally limited to poses used before and
 * sorted by a sort type that is saved in preferences. Each change to the checkbox or the sort menu
 * calls requestDataAndUpdateList, which rebuilds the items list and submits it to the adapter.
 * When opened in selection mode, tapping a row returns the pose id to the caller as a fragment
 * result and closes the screen. Otherwise, tapping a row opens either the read-only info screen or
 * the add/edit screen.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbposes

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentThbposesBinding
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import org.koin.android.ext.android.inject

class ThBPosesFragment : MyFragment(), MenuProvider {

    companion object {
        /**
         * The caller listens under this request key, and the pose id is stored in the result
         * bundle under the result key.
         */
        const val EXTRA_REQUEST_KEY_TH_BPOSE_ID = "requestKeyThBPoseId"
        const val EXTRA_RESULT_TH_BPOSE_ID = "resultThBPoseId"
    }

    enum class SortType(val id: Int) {
        NAME(1),
        DATE_AND_NAME(2);

        companion object {
            /**
             * Only ids 1 and 2 exist, and first throws NoSuchElementException for any other stored
             * id.
             */
            fun from(id: Int) = entries.first { it.id == id }
        }
    }

    private val args: ThBPosesFragmentArgs by navArgs()
    private val prefProvider by inject<PrefProvider>()
    private val thBPoseRepo by inject<ThBPoseRepo>()

    private lateinit var binding: FragmentThbposesBinding
    private lateinit var adapter: ThBPosesAdapter
    private var items: MutableList<ThBPoseItem> = arrayListOf()
    /**
     * Read from preferences once, on first access, and then cached. Null means no sort was ever
     * chosen and is treated as NAME both here and in onPrepareMenu. Assigning a value also saves
     * it.
     */
    private var sortType: SortType? = null
        get() {
            if (field == null) {
                field = prefProvider.getIntOrNull("bodyPosesSortBy")?.let { SortType.from(it) }
            }
            return field
        }
        set(value) {
            field = value
            prefProvider.saveInt("bodyPosesSortBy", field?.id)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThbposesBinding.inflate(layoutInflater)
        initTableSection()

        // The saved state is restored before the listener is attached, so restoring it does not
        // trigger an extra reload.
        binding.cbUsedBefore.isChecked = prefProvider.getBoolean("isCheckedBPosesFilter", false)
        binding.cbUsedBefore.setOnCheckedChangeListener { _, isChecked ->
            requestDataAndUpdateList()
            prefProvider.saveBoolean("isCheckedBPosesFilter", isChecked)
        }
        requestDataAndUpdateList()
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Passing the view lifecycle owner removes the menu provider when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }
        return binding.root
    }

    private fun navigateToThBPoseScreen(thBPose: ThBPose?) {
        // Poses that were not added by the user open the info screen. User-added poses open the
        // add/edit screen, and so does a null pose, which passes Long.MIN_VALUE as the id.
        val navDirections = if (thBPose != null && !thBPose.isAddedByUser)
            ThBPosesFragmentDirections.actionThBPosesFragmentToThBPoseInfoFragment(
                thBPoseId = thBPose.id
            )
        else
            ThBPosesFragmentDirections.actionThBPosesFragmentToThBPoseInfoAeFragment(
                thBPoseId = thBPose?.id ?: Long.MIN_VALUE
            )
        findNavController().navigateSafe(navDirections)
    }


    //region Menu
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbodyposes, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        when (sortType) {
            SortType.NAME, null -> menu.findItem(R.id.menu_byName).isChecked = true
            SortType.DATE_AND_NAME -> menu.findItem(R.id.menu_byDate).isChecked = true
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.mThBPoses_add -> navigateToThBPoseScreen(thBPose = null)
            R.id.menu_byDate -> {
                sortType = SortType.DATE_AND_NAME
                // This makes the menu prepare again, so onPrepareMenu checks the newly chosen
                // item.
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
    //endregion

    private fun initTableSection() {
        adapter = ThBPosesAdapter(args.selectionMode).apply {
            actionListener = object : ThBPosesAdapter.ActionListener {
                override fun onItemClick(thBPoseItem: ThBPoseItem) {
                    // The info button always navigates, even in selection mode. A row tap in
                    // selection mode publishes the id instead.
                    if (args.selectionMode) {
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
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
    }


    private fun requestDataAndUpdateList() {
        items = thBPoseRepo.getThBPoses()
            .filter {
                // When the box is checked, only poses with lastUsageTime above zero are kept. A
                // null time counts as zero, so never-used poses are dropped.
                binding.cbUsedBefore.isChecked.not() || (it.lastUsageTime ?: 0) > 0
            }
            .map {
                it.toItem()
            }
            .let {
                when (sortType) {
                    null, SortType.NAME -> it.sortedBy { it.thBPose.name }
                    SortType.DATE_AND_NAME -> {
                        // Sorts by newest lastUsageDate first and breaks ties by name. For
                        // example, A and C used on the same later day and B used earlier give the
                        // order A, C, B.
                        it.sortedWith(compareByDescending<ThBPoseItem> {
                            it.lastUsageDate
                        }.thenBy {
                            it.thBPose.name
                        })
                    }
                }
            }.toMutableList()

        // The empty flag lets the list adjust its height before the new list is submitted. The
        // not-found message is shown only when no item passed the filter.
        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }
        binding.tvNotFoundMsg.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
