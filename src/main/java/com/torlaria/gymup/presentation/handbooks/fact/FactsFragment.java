/*
 * Shows the facts the user has unlocked as an expandable list, with each question as a group and
 * its answer as that group's only child. The data is read once in onCreateView from FactManager
 * and turned into the maps that SimpleExpandableListAdapter expects. If there are no facts, a hint
 * view replaces the list; tapping the hint opens an explanation dialog.
 */
package com.torlaria.gymup.presentation.handbooks.fact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.fact.Fact;
import com.torlaria.gymup.data.legacy.handbooks.fact.FactManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactsFragment extends MyFragment {

    public static FactsFragment newInstance() {
        return new FactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facts, container, false);

        ExpandableListView elv = view.findViewById(R.id.elv_items);
        View hintRoot = view.findViewById(R.id.ll_hintRoot);
        hintRoot.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.fact_emptyExplain_msg)));

        // Both lists grow in step, so group i in groupData has its answer in childData at index i,
        // a list holding exactly one map.
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        for (Fact fact : FactManager.get().getOpenedFacts()) {
            Map<String, String> curGroupMap = new HashMap<>();
            groupData.add(curGroupMap);
            curGroupMap.put("groupName", fact.question);

            List<Map<String, String>> children = new ArrayList<>();
            Map<String, String> curChildMap = new HashMap<>();
            children.add(curChildMap);
            curChildMap.put("childName", fact.answer);

            childData.add(children);
        }
        // The adapter copies each map key in the "from" array into the view id at the same index
        // in the "to" array, so these keys must match the ones put into the maps above.
        String groupFrom[] = {"groupName"};
        int groupTo[] = {R.id.elv_tv_question};

        String childFrom[] = {"childName"};
        int childTo[] = {R.id.elv_tv_answer};

        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
                mAct,
                groupData,
                R.layout.item_fact_question,
                groupFrom,
                groupTo,
                childData,
                R.layout.item_fact_answer,
                childFrom,
                childTo);
        elv.setAdapter(adapter);

        // getCount counts groups here, so zero means no facts are open. Otherwise the first fact
        // is shown expanded.
        if (elv.getCount() == 0) {
            elv.setVisibility(View.GONE);
            hintRoot.setVisibility(View.VISIBLE);
        } else {
            hintRoot.setVisibility(View.GONE);
            elv.expandGroup(0);
        }

        // Forces the soft keyboard to stay hidden while this screen is shown.
        mAct.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }
}
