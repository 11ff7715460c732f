/*
 * Lists the facts already opened as an expandable list, with each question as a group whose single
 * child is its answer, or shows a hint when there are none. onCreate fills two parallel lists once
 * per fragment instance, and onCreateView binds them through an adapter, so recreating the view
 * reuses the same data.
 */
package com.torlaria.gymup.fact.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SimpleExpandableListAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentFactsBinding
import com.torlaria.gymup.fact.model.FactManager

/**
 * Fragment со списком открытых фактов
 */
class FactsFragment : MyFragment() {

    private lateinit var binding: FragmentFactsBinding
    private val groupData = ArrayList<Map<String, String>>()
    /**
     * childData[i] holds the children of groupData[i]; onCreate adds to both lists together, so
     * their indices stay aligned.
     */
    private val childData = ArrayList<ArrayList<Map<String, String>>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        for (fact in FactManager.get().getOpenedFacts()) {
            var map = HashMap<String, String>()
            map["groupName"] = fact.question
            groupData.add(map)

            val children = ArrayList<Map<String, String>>()
            map = HashMap()
            map["childName"] = fact.answer
            children.add(map)
            childData.add(children)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFactsBinding.inflate(layoutInflater)

        binding.incHint.llHintRoot.setOnClickListener {
            act.showHintDialog(getString(R.string.fact_emptyExplain_msg))
        }

        // Each from-key is looked up in the row maps, and its value goes into the view id at the
        // same position, so these keys must match those set in onCreate.
        val adapter = SimpleExpandableListAdapter(
            act, groupData, R.layout.item_fact_question,
            arrayOf("groupName"),
            intArrayOf(R.id.elv_tv_question),
            childData, R.layout.item_fact_answer,
            arrayOf("childName"),
            intArrayOf(R.id.elv_tv_answer)
        )

        binding.elvItems.setAdapter(adapter)
        // With no opened facts the list is hidden and the hint is shown instead. Otherwise the
        // first group is expanded so its answer is visible at once.
        if (binding.elvItems.count == 0) {
            binding.elvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            binding.incHint.llHintRoot.visibility = View.GONE
            binding.elvItems.expandGroup(0)
        }
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        return binding.root
    }
}
