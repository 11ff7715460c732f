/*
 * Shows graphs for the body-parameter ids passed in navigation arguments, loading them once in
 * onCreate and ordering pinned ones ahead of the rest. onCreateView inflates the layout, then
 * shows either a hint panel or a GraphesAdapter list built from the sorted items, the fixed time
 * range and the injected repositories. Adapter callbacks send locked graphs to a limitation
 * screen, open the history screen for unlocked ones, and toggle pinning by saving the item and
 * redrawing the list.
 */
package com.torlaria.gymup.bparam.presentation.bparams_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.FragmentBodyGraphicsBinding
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import org.koin.android.ext.android.inject

class BodyGraphicsFragment : MyFragment(), UserChangeController {
    private val args: BodyGraphicsFragmentArgs by navArgs()
    private val thBParamRepo: ThBParamRepo by inject()
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val configRepo: ConfigRepo by inject()

    override val userIntegrationLevel: UserIntegrationLevel
        get() = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private lateinit var binding: FragmentBodyGraphicsBinding

    /**
     * Set in onCreate and read in onCreateView, so it relies on onCreate running first.
     */
    private lateinit var thBParams: List<ThBParam>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ids the repo cannot resolve give null and are dropped by filterNotNull below. In the
        // sort, a null pinGraphTime counts as smallest, so unpinned items come after every pinned
        // one, and ties such as two unpinned items fall to lastUsageTime.
        val unsortedThBParams = args.thBParamIds.map { thBParamRepo.getThBParam(it) }
        // Pinned graphs first, then most recently used
        thBParams = unsortedThBParams.filterNotNull().sortedWith(
            compareByDescending<ThBParam> { it.pinGraphTime }
                .thenByDescending { it.lastUsageTime })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentBodyGraphicsBinding.inflate(layoutInflater)
        // Both calls need the binding inflated just above.
        fillList()
        setListeners()
        setToolbarSubTitle(args.filterName)
        return binding.root
    }

    private fun setListeners() {
        binding.incHint.llHintRoot.setOnSafeClickListener {
            getAct()
                .showHintDialog(getString(R.string.bParam_graphsHint_msg))
        }
    }

    private fun fillList() {
        // When every id was dropped or none was passed, only the hint panel is shown and no
        // adapter is created.
        if (thBParams.isEmpty()) {
            binding.lvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            binding.lvItems.visibility = View.VISIBLE
            binding.incHint.llHintRoot.visibility = View.GONE

            val adapter = GraphesAdapter(
                context = requireContext(),
                thBParams = thBParams,
                fixStartTime = args.fixStartTime,
                fixEndTime = args.fixEndTime,
                bParamRepo = bParamRepo,
                configRepo = configRepo,
                billingAggregatorRepo = billingAggregatorRepo,
            )
            adapter.setActionListener(object : GraphesAdapter.ActionListener {
                override fun onGraphClicked(thBParam: ThBParam, isLocked: Boolean) {
                    if (isLocked) {
                        // Locked graphs never navigate and only open the limitation details for
                        // this key.
                        getAct().onLimitationDetails("showBodyGraph")
                    } else {
                        val direction =
                            BodyGraphicsFragmentDirections
                                .actionBodyGraphicsFragmentToThBParamHistoryFragment(thBParam.id)
                        findNavController().navigateSafe(direction)
                    }
                }

                override fun onPinClicked(thBParam: ThBParam) {
                    // Pinned becomes unpinned; unpinned is stamped with the current time, so the
                    // newest pin sorts first the next time the list is loaded.
                    thBParam.pinGraphTime = if (thBParam.pinGraphTime != null) null else System.currentTimeMillis()
                    thBParamRepo.saveThBParam(thBParam)
                    // The list is not re-sorted here, so a toggled item keeps its position until
                    // the fragment is created again.
                    adapter.notifyDataSetChanged()
                }
            })
            binding.lvItems.adapter = adapter
        }
    }
}
