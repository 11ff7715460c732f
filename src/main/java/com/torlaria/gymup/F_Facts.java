/*
 * Shows the facts returned as opened in an expandable list, with each fact's question as a group
 * and its answer as that group's single child. The cursor is copied into group and child map lists
 * and closed before the adapter is built. With no facts and hints enabled the list is hidden and
 * the no-data text stays; otherwise the no-data text is hidden. When "is_just_look" is false, the
 * first group is expanded.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.torlaria.gymup_fact.Fact;
import com.torlaria.gymup_fact.Facts;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class F_Facts extends Fragment {
	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private ExpandableListView elv1;
	private boolean isShowHintsInEmptyForms;					// показывать ли подсказки на пустых формах
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.frgmnt_facts, null);
    	cntxt = getActivity();
    	GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();    	
		elv1 = (ExpandableListView)v.findViewById(R.id.fa_elv_items);
				
		ArrayList<Map<String, String>> groupData = new ArrayList<Map<String, String>>();		
		ArrayList<ArrayList<Map<String, String>>> childData = new ArrayList<ArrayList<Map<String, String>>>();
		// The cursor is read from its first row to the end, then closed; the adapter only gets the
		// copied maps.
		Cursor c = new Facts(cntxt, sqdb).getOpenedFacts();
		c.moveToFirst();			
		// Each row adds one group map and one child list holding one map, so index i in groupData
		// and childData is the same fact.
		while (!c.isAfterLast()) {
			Fact fact = new Fact(cntxt, sqdb, c);
		    Map<String, String> m;
		    m = new HashMap<String, String>();
		    m.put("groupName", fact.question);
		    groupData.add(m);
		    ArrayList<Map<String, String>> childDataItem = new ArrayList<Map<String, String>>();
	      	m = new HashMap<String, String>();
		    m.put("childName", fact.answer);
	      	childDataItem.add(m);
	      	childData.add(childDataItem); 
	      	c.moveToNext();
		}
		c.close();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);

	    String groupFrom[] = {"groupName"};
	    int groupTo[] = {R.id.elv_tv_question};
	    String childFrom[] = {"childName"};
	    int childTo[] = {R.id.elv_tv_answer};

	    SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(cntxt, groupData, 
	    		R.layout.elv_fact_question, groupFrom, groupTo, childData, R.layout.elv_fact_answer, childFrom, childTo);
	    
	    elv1.setAdapter(adapter);
	    // The count is zero when there are no facts, since no group is expanded yet.
	    if (elv1.getAdapter().getCount()==0 && isShowHintsInEmptyForms) {
	    	// The no-data text is left visible in this case.
	    	v.findViewById(R.id.fa_elv_items).setVisibility(View.GONE);
	    } else {
			v.findViewById(R.id.fa_tv_noDataReason).setVisibility(View.GONE);
	    }

	    // Missing argument counts as true, so nothing is expanded by default.
	    boolean is_just_look = getArguments().getBoolean("is_just_look", true);
	    if (!is_just_look)
	    	elv1.expandGroup(0);
	    
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	// не показывать клавиатуру автоматически
    	return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sqhelper.close();
	}
}
