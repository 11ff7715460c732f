/*
 * Shows graphs for the body parameters whose ids arrive in the navigation arguments, limited to
 * the fixed start and end time. onCreate resolves the ids through ThBParamRepo, drops ids that
 * return null and sorts the rest. onCreateView then builds the list from that sorted result, so
 * onCreate must run first. An empty result shows a hint panel instead of the list. A graph click
 * opens either the purchase screen or that parameter's history, and a pin click toggles, saves and
 * redraws.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentBodyGraphicsBinding
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import org.koin.android.ext.android.inject

/**
 * [thBParamIds] - graphs id to show; [fixStartTime], [fixEndTime] - period to show
 */
class BodyGraphicsFragment : MyFragment(), UserChangeController {

    private val args: BodyGraphicsFragmentArgs by navArgs()

    private val thBParamRepo : ThBParamRepo by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val bParamRepo: BParamRepo by inject()
    private val configProvider: ConfigProvider by inject()

    private lateinit var binding: FragmentBodyGraphicsBinding
    /**
     * Set only in onCreate and read by fillList, which runs later from onCreateView.
     */
    private lateinit var thBParams: List<ThBParam>

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Nulls compare lowest, so descending order puts unpinned items last; pin times 5, null
        // and 9 sort as 9, 5, null, with ties broken by the newest lastUsageTime.
        thBParams = args.thBParamIds.map { id ->
            thBParamRepo.getThBParam(id)
        }.filterNotNull().sortedWith(
            // pinned first, then most recently used
            compareByDescending<ThBParam> { it.pinGraphTime }.
            thenByDescending { it.lastUsageTime }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBodyGraphicsBinding.inflate(layoutInflater)

        // Relies on thBParams being set in onCreate; reading it before then throws.
        fillList()
        setListeners()

        toolbarSubTitle = args.filterName
        return binding.root
    }

    private fun setListeners() {
        binding.incHint.llHintRoot.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.bParam_graphsHint_msg)
        }
    }

    private fun fillList() {
        // An empty list means no id resolved, or none was passed, so the hint panel takes the
        // list's place.
        if (thBParams.isEmpty()) {
            binding.lvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            binding.lvItems.visibility = View.VISIBLE
            binding.incHint.llHintRoot.visibility = View.GONE

            // The adapter gets the period and the repos it draws from; isLocked in the click
            // callback comes from the adapter.
            val adapter =
                GraphesAdapter(
                    requireContext(), thBParams, args.fixStartTime, args.fixEndTime,
                    bParamRepo, configProvider, appStatusProvider
                )
            adapter.setActionListener(object : GraphesAdapter.ActionListener {

                override fun onGraphClicked(thBParam: ThBParam, isLocked: Boolean) {
                    // A locked graph sends the user to purchase instead of opening the history
                    // screen.
                    if (isLocked) {
                        uiHelper.openPurchaseScreen("showBodyGraph")
                    } else {
                        findNavController().navigateSafe(
                            BodyGraphicsFragmentDirections
                                .actionBodyGraphicsFragmentToThBParamHistoryFragment(
                                    thBParam.id
                                )
                        )
                    }
                }

                override fun onPinClicked(thBParam: ThBParam) {
                    // Toggles the pin: a set time becomes null, and null becomes the current time.
                    thBParam.pinGraphTime =
                        if (thBParam.pinGraphTime != null) null else System.currentTimeMillis()
                    thBParamRepo.saveThBParam(thBParam)
                    // Redraws rows in their current order; the list is sorted only in onCreate, so
                    // a newly pinned graph moves up only when the fragment is created again.
                    adapter.notifyDataSetChanged()
                }
            })
            binding.lvItems.adapter = adapter
        }
    }
}
