/*
 * Shows every opened fact as an expandable list, with the question as the group and its answer as
 * the only child. onCreate reads the facts once from the injected FactRepo and fills two parallel
 * lists. onCreateView hands those lists to a SimpleExpandableListAdapter through the keys
 * groupName and childName. If the list ends up empty, the hint panel takes its place, and tapping
 * the hint opens an explanation dialog; otherwise the first group starts expanded.
 */
package com.torlaria.gymup.feature.fact.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SimpleExpandableListAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentFactsBinding
import com.torlaria.gymup.feature.fact.domain.FactRepo
import org.koin.android.ext.android.inject

class FactsFragment : MyFragment() {

    private lateinit var binding: FragmentFactsBinding

    /**
     * One map per fact, keyed by groupName; index i here matches childData[i].
     */
    private val groupData = ArrayList<Map<String, String?>>()
    /**
     * Each inner list holds exactly one map, so every group shows one child row.
     */
    private val childData = ArrayList<ArrayList<Map<String, String?>>>()
    private val factRepo: FactRepo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so the lists are not filled again when the view is
        // recreated.
        for (fact in factRepo.getOpenedFacts()) {
            // заполняем название вопроса
            groupData.add(HashMap<String, String?>().apply {
                put("groupName", fact.question)
            })
            // заполняем ответ на вопрос
            childData.add(ArrayList<Map<String, String?>>().apply {
                add(
                    HashMap<String, String?>().apply { put("childName", fact.answer) }
                )
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFactsBinding.inflate(layoutInflater)

        binding.incHint.llHintRoot.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.fact_emptyExplain_msg)
        }

        val adapter = SimpleExpandableListAdapter(
            requireContext(), groupData,
            R.layout.item_fact_question, arrayOf("groupName"), intArrayOf(R.id.elv_tv_question),
            childData, R.layout.item_fact_answer, arrayOf("childName"), intArrayOf(R.id.elv_tv_answer)
        )
        binding.elvItems.setAdapter(adapter)

        // count is the number of visible rows; for example, three opened facts give 3 collapsed
        // rows, and no facts give 0.
        if (binding.elvItems.count == 0) {
            binding.elvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            binding.incHint.llHintRoot.visibility = View.GONE
            // Group 0 exists here because the count is above zero.
            binding.elvItems.expandGroup(0) // open first item
        }

        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return binding.root
    }
}
