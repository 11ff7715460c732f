/*
 * Lets the user pick a program filter by target gender, place and weekly frequency, then returns
 * it to the caller. onCreate copies the "destGender", "destPlace" and "destFreq" extras into
 * th_programs.filter and checks the matching radio buttons. Each click in onClick overwrites one
 * filter field, reveals the apply button and shows how many programs match. Apply and clear finish
 * with RESULT_OK and all three values under the same keys, while set-as-default saves the filter
 * and stays open. Codes are -1 for any, 1 male or gym, 2 female or home, and 1 to 7 for frequency.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Programs;

public class ABA_ThPrsFilter extends ActionBarActivity implements View.OnClickListener {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	private SQLOH_GymDB sqhelper;
	/**
	 * Holds the filter being edited and counts the programs that match it.
	 */
	private Programs th_programs;

	/**
	 * Assigned in onCreateOptionsMenu; onClick shows menubtn_apply, so it relies on the menu
	 * having been created before the first click.
	 */
	private MenuItem menubtn_apply;
	private MenuItem menubtn_clear;

	private RadioButton rb_destGender_all;
	private RadioButton rb_destGender_male;
	private RadioButton rb_destGender_female;
	private RadioButton rb_destPlace_all;
	private RadioButton rb_destPlace_house;
	private RadioButton rb_destPlace_gym;
	private RadioButton rb_destFreq_all;
	private RadioButton rb_destFreq1;
	private RadioButton rb_destFreq2;
	private RadioButton rb_destFreq3;
	private RadioButton rb_destFreq4;
	private RadioButton rb_destFreq5;
	private RadioButton rb_destFreq6;
	private RadioButton rb_destFreq7;
	private Cursor c_dlgList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_th_prs_filter);
		cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		
		rb_destGender_all = (RadioButton) findViewById(R.id.thprsf_rb_destGender_all);
		rb_destGender_male = (RadioButton) findViewById(R.id.thprsf_rb_destGender_male);
		rb_destGender_female = (RadioButton) findViewById(R.id.thprsf_rb_destGender_female);
		rb_destPlace_all = (RadioButton) findViewById(R.id.thprsf_rb_destPlace_all);
		rb_destPlace_house = (RadioButton) findViewById(R.id.thprsf_rb_destPlace_house);
		rb_destPlace_gym = (RadioButton) findViewById(R.id.thprsf_rb_destPlace_gym);
		rb_destFreq_all = (RadioButton) findViewById(R.id.thprsf_rb_destFreq_all);
		rb_destFreq1 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq1);
		rb_destFreq2 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq2);
		rb_destFreq3 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq3);
		rb_destFreq4 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq4);
		rb_destFreq5 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq5);
		rb_destFreq6 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq6);
		rb_destFreq7 = (RadioButton) findViewById(R.id.thprsf_rb_destFreq7);
		
		// All fourteen buttons share this activity as listener, and onClick tells them apart by
		// view id.
		rb_destGender_all.setOnClickListener(this);
		rb_destGender_male.setOnClickListener(this);
		rb_destGender_female.setOnClickListener(this);
		rb_destPlace_all.setOnClickListener(this);
		rb_destPlace_house.setOnClickListener(this);
		rb_destPlace_gym.setOnClickListener(this);
		rb_destFreq_all.setOnClickListener(this);
		rb_destFreq1.setOnClickListener(this);
		rb_destFreq2.setOnClickListener(this);
		rb_destFreq3.setOnClickListener(this);
		rb_destFreq4.setOnClickListener(this);
		rb_destFreq5.setOnClickListener(this);
		rb_destFreq6.setOnClickListener(this);
		rb_destFreq7.setOnClickListener(this);
		
		th_programs = new Programs(cntxt, sqdb);

		// -1 means "any"
		th_programs.filter.destGender = getIntent().getIntExtra("destGender", -1);
		switch (th_programs.filter.destGender) {
		case -1: rb_destGender_all.setChecked(true); break;
		case 1: rb_destGender_male.setChecked(true); break;
		case 2: rb_destGender_female.setChecked(true); break;
		}
		
		th_programs.filter.destPlace = getIntent().getIntExtra("destPlace", -1);
		switch (th_programs.filter.destPlace) {
		case -1: rb_destPlace_all.setChecked(true); break;
		// Place codes run in the opposite order to the buttons: 1 is gym and 2 is house.
		case 1: rb_destPlace_gym.setChecked(true); break;
		case 2: rb_destPlace_house.setChecked(true); break;
		}
		
		th_programs.filter.destFreq = getIntent().getIntExtra("destFreq", -1);
		// Frequency codes 1 to 7 each map to their own button, and -1 checks the "all" button.
		switch (th_programs.filter.destFreq) {
		case -1: rb_destFreq_all.setChecked(true); break;
		case 1: rb_destFreq1.setChecked(true); break;
		case 2: rb_destFreq2.setChecked(true); break;
		case 3: rb_destFreq3.setChecked(true); break;
		case 4: rb_destFreq4.setChecked(true); break;
		case 5: rb_destFreq5.setChecked(true); break;
		case 6: rb_destFreq6.setChecked(true); break;
		case 7: rb_destFreq7.setChecked(true); break;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);  
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (c_dlgList!=null) c_dlgList.close();
		sqhelper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_thprfilter, menu);
	    getSupportActionBar().setTitle(R.string._setFilter);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 

		menubtn_apply = menu.findItem(R.id.mThprfilter_apply);
		menubtn_clear = menu.findItem(R.id.mThprfilter_clear);
		// Clear appears only when the incoming filter is not empty; apply stays hidden until a
		// radio button is clicked, even one that was already checked.
		menubtn_clear.setVisible(!th_programs.filter.isEmpty());
		menubtn_apply.setVisible(false);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		case android.R.id.home: 
			onBackPressed();
			break;
		case R.id.mThprfilter_clear: 
			// After reset, control falls through to the apply branch, so the cleared values are
			// returned to the caller.
			th_programs.filter.reset();
			// falls through: the cleared filter is returned as the result
		case R.id.mThprfilter_apply: 
			Intent intent = new Intent();
			// The result uses the same extra keys this activity reads in onCreate, so the caller
			// can pass them straight back when opening the filter again.
			intent.putExtra("destPlace", th_programs.filter.destPlace);
			intent.putExtra("destGender", th_programs.filter.destGender);
			intent.putExtra("destFreq", th_programs.filter.destFreq);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.mThprfilter_setAsDefault:
			// Stores the filter through filter.save and stays on the screen, with a toast
			// confirming the save.
			th_programs.filter.save();
			Toast.makeText(cntxt, getString(R.string.thexsf_toast_filterSaved), Toast.LENGTH_SHORT).show();
			break;
		default:
			return super.onOptionsItemSelected(item); 
		}
		// Home, apply, clear and set-as-default all report the item as handled.
		return true;
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    // Each code matches the switch cases in onCreate, so reopening with the returned extras
	    // checks the same buttons.
	    case R.id.thprsf_rb_destGender_all: th_programs.filter.destGender = -1; break;
	    case R.id.thprsf_rb_destGender_male: th_programs.filter.destGender = 1; break;
	    case R.id.thprsf_rb_destGender_female: th_programs.filter.destGender = 2; break;
	    case R.id.thprsf_rb_destPlace_all: th_programs.filter.destPlace = -1; break;
	    case R.id.thprsf_rb_destPlace_house: th_programs.filter.destPlace = 2; break;
	    case R.id.thprsf_rb_destPlace_gym: th_programs.filter.destPlace = 1; break;
	    case R.id.thprsf_rb_destFreq_all: th_programs.filter.destFreq = -1; break;
	    case R.id.thprsf_rb_destFreq1: th_programs.filter.destFreq = 1; break;
	    case R.id.thprsf_rb_destFreq2: th_programs.filter.destFreq = 2; break;
	    case R.id.thprsf_rb_destFreq3: th_programs.filter.destFreq = 3; break;
	    case R.id.thprsf_rb_destFreq4: th_programs.filter.destFreq = 4; break;
	    case R.id.thprsf_rb_destFreq5: th_programs.filter.destFreq = 5; break;
	    case R.id.thprsf_rb_destFreq6: th_programs.filter.destFreq = 6; break;
	    case R.id.thprsf_rb_destFreq7: th_programs.filter.destFreq = 7; break;
	    }
	    menubtn_apply.setVisible(true);
		// The match count is fetched again after every click and appended to the toast text, e.g.
		// a count of 12 adds "12" after the message.
		Toast.makeText(cntxt, getString(R.string.thprsf_toast_exsFound)+th_programs.getThProgramsAmount(), Toast.LENGTH_SHORT).show();
	}
		
	
} // class ABA_ThPrsFilter
