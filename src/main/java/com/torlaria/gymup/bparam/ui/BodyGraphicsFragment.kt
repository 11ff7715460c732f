/*
 * Shows one graph entry for each body parameter in use, either within a fixed time span or
 * overall. When there are none, a hint is shown instead. onCreate picks the list once from the
 * navigation arguments, and onCreateView then fills the view from it. Tapping an entry either
 * opens the limitation details or goes to that parameter's history.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bparam.model.ThBParam
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentBodyGraphicsBinding

class BodyGraphicsFragment : MyFragment() {

    private lateinit var binding: FragmentBodyGraphicsBinding
    private val args: BodyGraphicsFragmentArgs by navArgs()
    /**
     * Set in onCreate, which runs before onCreateView, so fillList can read it.
     */
    private lateinit var thBParams: List<ThBParam>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A period query is used if either bound is positive. For example, a start of 0 and an end
        // of 5000 still counts as a period. Only when both bounds are zero or negative does the
        // code fall back to all used parameters.
        thBParams = if (args.fixStartTime > 0 || args.fixEndTime > 0)
            BParamManager.getUsedThBParamsInPeriod(args.fixStartTime, args.fixEndTime)
        else BParamManager.usedThBParams

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent container.
        binding = FragmentBodyGraphicsBinding.inflate(layoutInflater)

        fillList()
        setListeners()
        setToolbarSubTitle(args.filterName)

        return binding.root
    }

    private fun setListeners() {
        binding.incHint.llHintRoot.setOnClickListener {
            act.showHintDialog(getString(R.string.bParam_graphsHint_msg))
        }
    }

    private fun fillList() {
        // With an empty list, only the hint block stays visible. Its click listener, set in
        // setListeners, opens the hint dialog.
        if (thBParams.isEmpty()) {
            binding.lvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            binding.lvItems.visibility = View.VISIBLE
            binding.incHint.llHintRoot.visibility = View.GONE

            // The adapter gets the same period bounds that were used to pick the list.
            val thBParamsAdapter = GraphesAdapter(act, thBParams, args.fixStartTime, args.fixEndTime)
            thBParamsAdapter.setActionListener { thBParam, limitation ->
                if (limitation) {
                    act.onLimitationDetails("showBodyGraph")
                } else {
                    findNavController().navigateSafe(BodyGraphicsFragmentDirections.actionBodyGraphicsFragmentToThBParamHistoryFragment(
                        thBParamId = thBParam._id
                    ))
                }
            }
            binding.lvItems.adapter = thBParamsAdapter
        }
    }
}
