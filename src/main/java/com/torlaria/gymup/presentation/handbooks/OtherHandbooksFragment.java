/*
 * Lists three further handbooks (body parameters, body poses and sport facts), each as an
 * uppercased title with a description. Tapping one opens it in a new HandbookActivity in browsing
 * mode. The row order built in onActivityCreated is what onListItemClick maps back to handbook
 * ids, so the two must change together.
 */
package com.torlaria.gymup.presentation.handbooks;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.fragment.MyListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment displays a list of other theoretical handbooks
 */
public class OtherHandbooksFragment extends MyListFragment {


    public OtherHandbooksFragment() { }

    public static OtherHandbooksFragment newInstance() {
        return new OtherHandbooksFragment();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the list take part in nested scrolling with its parent layout.
        ViewCompat.setNestedScrollingEnabled(getListView(), true);

        // prepare elements for activity
        ArrayList<Map<String, String>> objects = new ArrayList<Map<String, String>>();
        // Each map is one row: "name" and "description" feed tv_name and tv_description through
        // the from/to arrays below. The //0 to //2 markers are the positions used in
        // onListItemClick.
        Map<String, String> m;
        m = new HashMap<String, String>();//0
        m.put("name", getString(R.string.notebook_bParams_title).toUpperCase());
        m.put("description", getString(R.string.handbook_bodyParameters_msg));
        objects.add(m);

        m = new HashMap<String, String>();//1
        m.put("name", getString(R.string.handbook_bodyPoses_title).toUpperCase());
        m.put("description", getString(R.string.handbook_bodyPoses_msg));
        objects.add(m);

        m = new HashMap<String, String>();//2
        m.put("name", getString(R.string.handbook_sportFacts_title).toUpperCase());
        m.put("description", getString(R.string.handbook_sportFacts_msg));
        objects.add(m);

        String[] from = {"name", "description"};
        int[] to = {R.id.tv_name, R.id.tv_description};
        SimpleAdapter sAdapter = new SimpleAdapter(mAct, objects, R.layout.item_reference, from, to);
        setListAdapter(sAdapter);
    }

    /**
     * Positions map by index to handbook ids (0 body params, 1 body poses, 2 facts); any other
     * position leaves -1, and nothing is started.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        int handbookId = -1;
        switch (position) {
            case 0: // body params
                handbookId = HandbookActivity.HANDBOOK_ID_BPARAMS;
                break;
            case 1: // body poses
                handbookId = HandbookActivity.HANDBOOK_ID_BPOSES;
                break;
            case 2: // sport facts
                handbookId = HandbookActivity.HANDBOOK_ID_FACTS;
                break;
        }
        if (handbookId != -1) {
            startActivity(HandbookActivity.getStartIntent(mAct, handbookId));
        }
    }

    @Override
    public void scrollContentToTop() {
        getListView().smoothScrollToPosition(0);
    }
}
