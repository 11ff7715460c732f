/*
 * Shows one training program in two tabs: its text and its target place, gender and frequency on
 * the first, and the exercises of all its days on the second. onCreate opens a writable database
 * through SQLOH_GymDB, loads the Program whose id arrives in the "th_program_id" extra, fills the
 * text views and then calls fillList, which binds the program's exercise cursor to the list
 * through the inner adapter. The click listener and the adapter both build Exercise objects from
 * the shared sqdb, so the database stays open until onDestroy closes the cursor and then the
 * helper. Tapping a row opens ABA_ThExDescription with the ids of up to three exercises.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Day;
import com.torlaria.gymup_train.Exercise;
import com.torlaria.gymup_train.Program;

import java.io.IOException;

public class ABA_ThPrDescription extends ActionBarActivity {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	private SQLOH_GymDB sqhelper;
	/**
	 * Cursor currently bound to the exercise list; null until fillList runs, and kept so fillList
	 * and onDestroy can close it.
	 */
	private Cursor c_list = null;
	Program program;

	ListView lv_th_pr_exercises;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_th_pr_description);
		cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		// The database is opened before the click listener and Program are set up, since both read
		// through sqdb.
		sqdb = sqhelper.getWritableDatabase();
		
		TabHost tabs = (TabHost)findViewById(android.R.id.tabhost);
        // A TabHost taken from the layout with findViewById needs setup() before any addTab call.
        tabs.setup();
        
        TabHost.TabSpec spec = tabs.newTabSpec("tag1");
        spec.setContent(R.id.tpd_tab_info);
        spec.setIndicator(getString(R.string.tpd_tab_info));
        tabs.addTab(spec);
 
        spec = tabs.newTabSpec("tag2");
        spec.setContent(R.id.tpd_tab_content);
        spec.setIndicator(getString(R.string.tpd_tab_content));
        tabs.addTab(spec);

        // Tab 0 is the info tab, so the screen opens on the program description rather than the
        // exercise list.
        tabs.setCurrentTab(0);
		lv_th_pr_exercises = (ListView) findViewById(R.id.tpd_lv_exercises);			
		registerForContextMenu(lv_th_pr_exercises);
		lv_th_pr_exercises.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// id is the list row id supplied by the cursor adapter, used here to load that
				// exercise again; the second and third ids are added only when those exercises
				// exist, so for a single exercise the receiver gets just "th_exercise_id".
				Exercise exercise = new Exercise(cntxt, sqdb, id);				
				Intent intent = new Intent(cntxt, ABA_ThExDescription.class);
				intent.putExtra("th_exercise_id", exercise.th_exercise._id);
				if (exercise.th_exercise2!=null)
					intent.putExtra("th_exercise_id2", exercise.th_exercise2._id);
				if (exercise.th_exercise3!=null)
					intent.putExtra("th_exercise_id3", exercise.th_exercise3._id);
				startActivity(intent);
			}
		});
		
		// If the extra is absent, -1L is passed as the program id.
		program = new Program(cntxt, sqdb, getIntent().getLongExtra("th_program_id", -1L));
		program.updateFieldsFromResources();

		TextView tvComment = (TextView) findViewById(R.id.tpd_tv_comment); 
		tvComment.setText(program.comment);

		TextView tvInfo = (TextView) findViewById(R.id.tpd_tv_info); 
		tvInfo.setText(program.info);

		TextView tvDestPlace = (TextView) findViewById(R.id.tpd_tv_destPlace); 
		// The resource name is built from the numeric code, e.g. destPlace 1 gives
		// "res_destPlace1", and looked up by name.
		String val = GlblStatic.getStringResSafely("res_destPlace"+program.destPlace, cntxt);
		String title = getString(R.string.tpd_tv_place) + ": ";
		// Only the title is wrapped in the font tag, so it takes the additionalInfoTitle color
		// while the value keeps the default text color.
		String htmlFrmtdLine = "<font color='" + getResources().getColor(R.color.additionalInfoTitle)
				+ "'>" + title + "</font> " + val;
		tvDestPlace.setText(Html.fromHtml(htmlFrmtdLine));

		TextView tvDestGender = (TextView) findViewById(R.id.tpd_tv_destGender); 
		val = GlblStatic.getStringResSafely("res_destGender"+program.destGender, cntxt);
		title = getString(R.string.tpd_tv_gender) + ": ";
		tvDestGender.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.additionalInfoTitle)
				+ "'>" + title + "</font> " + val));
		
		TextView tvDestFreq = (TextView) findViewById(R.id.tpd_tv_destFreq); 
		// A range is shown only when the bounds differ, e.g. min 3 and max 4 gives "3-4", while
		// min 3 and max 3 gives "3".
		val = String.valueOf(program.destFreqMin);
		if (program.destFreqMax != program.destFreqMin) 
			val += "-" + program.destFreqMax;
		title = getString(R.string.tpd_tv_freq) + ": ";
		tvDestFreq.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.additionalInfoTitle)
				+ "'>" + title + "</font> " + val));
		
		// Runs after the program is loaded, because fillList queries through program.
		fillList();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		// Keeping the screen on defaults to off, while dismissing the keyguard defaults to on.
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the helper that owns its database.
		if (c_list!=null) c_list.close();
		sqhelper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; the callback only sets up the action bar, whose home button
		// is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setTitle(R.string.tpd_tv_title);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: 
			onBackPressed();
			return true;
		default: 
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void fillList() {
		// Any previous cursor is closed before it is replaced, so calling fillList again does not
		// leave one open.
		if (c_list!=null) c_list.close();
		
		c_list = program.getAllExercisesOfAllDays();

		Th_Pr_Description_CursorAdapter adapter = new Th_Pr_Description_CursorAdapter(
				cntxt, R.layout.list_day_exercise, c_list);		
		lv_th_pr_exercises.setAdapter(adapter);
	}
	
	
	/*
	 * Private class: Adapter for filling lv_th_pr_exercises with custom 'Exercise' items
	 */
	private class Th_Pr_Description_CursorAdapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;
		private Cursor c;

		/**
		 * Empty from and to arrays mean SimpleCursorAdapter binds no columns itself; every row is
		 * filled in getView from the stored cursor.
		 */
		public Th_Pr_Description_CursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, new String[] {}, new int[] {});
	
			this.context = context;
			this.layout = layout;
			this.c = c;
		}
	
		/**
		 * A new row is inflated on every call and convertView is never reused; the shared cursor
		 * is moved to position before the Exercise is built from its current row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // 1. Get current Cursor
			c.moveToPosition(position);
	
		    // 2. Create the layout inflater
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		    // 3. Inflate the layout
		    View rowView = inflater.inflate(layout, parent, false);    
	
		    // 4. Fill the row
			Exercise exercise = new Exercise(context, sqdb, c); 
			exercise.updateFieldsFromResources();
			
			TextView tvName = (TextView) rowView.findViewById(R.id.lde_tv_name);
			tvName.setText(exercise.th_exercise.name);

			TextView tvDayName = (TextView) rowView.findViewById(R.id.lde_tv_dayname);
			tvDayName.setVisibility(View.GONE); 
			// the first exercise of a day shows the day's header
			if (exercise.order_num == 1) {
				Day day = new Day(context, sqdb, exercise.day_id);
				day.updateFieldsFromResources();
				tvDayName.setText(day.name + (day.comment==null ? "" : ": " + day.comment));
				tvDayName.setVisibility(View.VISIBLE); 
			}

			TextView tvNum = (TextView) rowView.findViewById(R.id.lde_tv_num);
			// Number shown with a trailing dot, e.g. order_num 2 gives "2.".
			tvNum.setText(exercise.order_num+".");
			
			TextView tvRule = (TextView) rowView.findViewById(R.id.lde_tv_rule);
			tvRule.setText(exercise.rule);

			ImageView ivExerciseImage = (ImageView) rowView.findViewById(R.id.lde_iv_exerciseImage);
			// If the image cannot be read, the IOException only hides the image view, so the row
			// is still shown.
			try {
				ivExerciseImage.setImageDrawable(exercise.th_exercise.getImg(1));
			} catch (IOException e) {
				ivExerciseImage.setVisibility(View.GONE);
			}

			// Superset views start hidden and are shown only when a second exercise exists.
			rowView.findViewById(R.id.lde_tv_supersetTitle).setVisibility(View.GONE);
			rowView.findViewById(R.id.lde_ll_supersetGroup).setVisibility(View.GONE);
			
			// visibility of supersets
			if (exercise.th_exercise2 != null) {
				rowView.findViewById(R.id.lde_tv_supersetTitle).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.lde_ll_supersetGroup).setVisibility(View.VISIBLE);
				
				tvName = (TextView) rowView.findViewById(R.id.lde_tv_name2);
				tvName.setText(exercise.th_exercise2.name);
				
				ivExerciseImage = (ImageView) rowView.findViewById(R.id.lde_iv_exerciseImage2);
				try {
					ivExerciseImage.setImageDrawable(exercise.th_exercise2.getImg(1));
				} catch (IOException e) {
					ivExerciseImage.setVisibility(View.GONE);
				}
			}
			return rowView;
		}
	}
}
