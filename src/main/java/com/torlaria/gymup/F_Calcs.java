/*
 * Fragment that lists seven calculator names and opens ABA_Calc for the tapped row.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlaria.gymup_sys.GlblStatic;

public class F_Calcs extends Fragment {
	private Context cntxt;
	private ListView lv_calcs;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated with a null parent, so the returned view is attached by the fragment framework
		// and not here.
		View v = inflater.inflate(R.layout.activity_common_listview, null);
		cntxt = this.getActivity();
		GlblStatic.checkAndUpdateLocale(cntxt);
		lv_calcs =  (ListView) v.findViewById(R.id._lv_items);
		lv_calcs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent = new Intent(cntxt, ABA_Calc.class);
				intent.putExtra("calcNum", position);
				startActivity(intent);
			}
		});
		fillList();
		return v; 
	}

	private void fillList(){
		// Array order defines which calcNum each name maps to, so reordering or inserting entries
		// changes which calculator each row opens.
		String[] calcsNames = {	getString(R.string.calcs_tv_calcName0),
				getString(R.string.calcs_tv_calcName1),
				getString(R.string._calcIdealProportions),
				getString(R.string.calcs_tv_calcName3),
				getString(R.string._calcStepSize),
				getString(R.string.calcs_tv_calcName5),
				getString(R.string.calc_lifeStyle_title)
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(cntxt, R.layout.list_calc, R.id.lc_tv_name, calcsNames);
		lv_calcs.setAdapter(adapter);		
	}	
}
