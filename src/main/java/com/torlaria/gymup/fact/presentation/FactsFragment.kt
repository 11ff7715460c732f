/*
 * Shows the opened facts as an expandable list with each question as a group and its answer as the
 * single child, or shows a hint panel when there are none. onCreate reads the repository once and
 * fills the parallel groupData and childData lists. onCreateView then binds those lists through
 * SimpleExpandableListAdapter, so onCreate must run first.
 */
package com.torlaria.gymup.fact.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SimpleExpandableListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentFactsBinding
import com.torlaria.gymup.fact.domain.FactRepo
import org.koin.android.ext.android.inject
import java.util.ArrayList
import java.util.HashMap

class FactsFragment : MyFragment() {
    private lateinit var binding:FragmentFactsBinding

    /**
     * Entry i of groupData and entry i of childData describe the same fact, and each child list
     * holds exactly one map.
     */
    private val groupData = ArrayList<Map<String, String?>>()
    private val childData = ArrayList<ArrayList<Map<String, String?>>>()

    private val factRepo: FactRepo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The lists are filled only here, so the screen reflects the repository as it was when the
        // fragment was created.
        for (fgm in factRepo.getOpenedFacts()) {
            val group: MutableMap<String, String?> = HashMap()
            group["groupName"] = fgm.question
            groupData.add(group)
            val children = ArrayList<Map<String, String?>>()
            val child: MutableMap<String, String?> = HashMap()
            child["childName"] = fgm.answer
            children.add(child)
            childData.add(children)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFactsBinding.inflate(layoutInflater)

        binding.incHint.llHintRoot.setOnSafeClickListener {
            act.showHintDialog(getString(R.string.fact_emptyExplain_msg))
        }

        // These keys must match the ones written in onCreate, and each key's value goes into the
        // view id at the same index.
        val groupFrom = arrayOf<String?>("groupName")
        val groupTo = intArrayOf(R.id.elv_tv_question)

        val childFrom = arrayOf<String?>("childName")
        val childTo = intArrayOf(R.id.elv_tv_answer)

        val adapter = SimpleExpandableListAdapter(
            requireContext(),
            groupData,
            R.layout.item_fact_question,
            groupFrom,
            groupTo,
            childData,
            R.layout.item_fact_answer,
            childFrom,
            childTo
        )
        binding.elvItems.setAdapter(adapter)
        // All groups are still collapsed at this point, so count equals the number of opened
        // facts, and zero swaps the list for the hint.
        if (binding.elvItems.count == 0) {
            binding.elvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            binding.incHint.llHintRoot.visibility = View.GONE
            // The else branch guarantees that group 0 exists, so the first question starts
            // expanded.
            binding.elvItems.expandGroup(0)
        }
        // The setting is applied to the activity's window, not to the fragment, and keeps the soft
        // keyboard hidden.
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return binding.root
    }
}
