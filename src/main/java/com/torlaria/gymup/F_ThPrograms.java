/*
 * Lists handbook training programs from the database, narrowed by a saved place, gender and
 * frequency filter. Tapping a row either returns the chosen program to the calling activity, or,
 * in just-look mode, opens its description or copies it into the user's own programs. onCreateView
 * opens the database, restores the filter and calls fillList, which swaps the cursor behind the
 * list. The filter menu item starts a filter screen; its result overwrites the filter fields and
 * refills the list. Paid programs are blocked unless the app is the pro version.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Program;
import com.torlaria.gymup_train.Programs;

public class F_ThPrograms extends Fragment {
	/**
	 * Request code that onActivityResult checks, so only the filter screen's result changes the
	 * filter.
	 */
	private static final int REQUEST_FILTER = 102;

	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private ListView lv_th_programs;
	/**
	 * Program last tapped or long-pressed; onContextItemSelected reads its _id, so
	 * onCreateContextMenu must have set it first.
	 */
	private Program th_program;
	private Programs th_programs;
	private MenuItem menubtn_filter;
	private Cursor c_list = null;
	private Boolean is_just_look;
	/**
	 * Instance field rather than view state, so the auto-filter toast shows once per fragment
	 * instance even if the view is recreated.
	 */
	private boolean isFirstOpen = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
		View view = inflater.inflate(R.layout.activity_common_listview, null);	

		cntxt = getActivity();
		GlblStatic.checkAndUpdateLocale(cntxt);

		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		lv_th_programs = (ListView) view.findViewById(R.id._lv_items);		
		registerForContextMenu(lv_th_programs);
		lv_th_programs.setOnItemClickListener(new AdapterView.OnItemClickListener() {        	        	
			public void onItemClick(AdapterView<?> parent, View itemView, int position, final long id) {
				// Loads the program by row id only to check isPaid before acting on the tap.
				th_program = new Program(cntxt, sqdb, id);
				if (!GlblStatic.APP_IS_PRO_VERSION && th_program.isPaid)
					Toast.makeText(cntxt, R.string.ltp_tv_freeRestrictMsg, Toast.LENGTH_SHORT).show();
				else if (is_just_look){
					Intent intent = new Intent(cntxt, ABA_ThPrDescription.class);
					intent.putExtra("th_program_id", id);
					startActivity(intent);
				}else{
					// In selection mode a tap opens the same context menu as a long press, which
					// sets th_program again and offers select and learn.
					itemView.showContextMenu();
				}
			}        	
		});

		// Read after the listener is attached, which is fine because the listener runs only on
		// later taps; a missing key means selection mode.
		is_just_look = getArguments().getBoolean("is_just_look", false);

		th_programs = new Programs(cntxt, sqdb);
		th_programs.filter.loadFromSavedFilter();
		if (isFirstOpen){
			isFirstOpen = false;
			// A non-empty restored filter hides some programs, so the user is told, unless the
			// isShowAutoFilterNotify preference (default true) turns this off.
			if (!th_programs.filter.isEmpty()) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
				if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowAutoFilterNotify", true))
					Toast.makeText(cntxt, getString(R.string.fthexs_toast_userFilterAppliedError), Toast.LENGTH_SHORT).show();
			}
		}

		fillList();

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return view;
	}  

	public void onDestroy() {
		super.onDestroy();
		// The list cursor is closed before the helper that owns the database.
		if (c_list != null)
			c_list.close();
		sqhelper.close();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// For a cursor-backed list this id is the row's database id, the same id the click
		// listener receives.
		long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;

		th_program = new Program(cntxt, sqdb, id);
		if (!GlblStatic.APP_IS_PRO_VERSION && th_program.isPaid)
			Toast.makeText(cntxt, R.string.ltp_tv_freeRestrictMsg, Toast.LENGTH_SHORT).show();
		else if (is_just_look)
			menu.add(0, GlblStatic.IDM_ADD_THPROG_TO_PROG, 0, R.string.thprs_addToUserProgram);
		else{
			menu.add(0, GlblStatic.IDM_SELECT, 0, getString(R.string.contextmenu_select));
			menu.add(0, GlblStatic.IDM_INFO, 0, getString(R.string.contextmenu_learn));
		}
	}

	public boolean onContextItemSelected(MenuItem item) {		
		Intent intent;

		switch (item.getItemId()) {
		case GlblStatic.IDM_SELECT:
			intent = new Intent(); 
			intent.putExtra("th_program_id", th_program._id);
			// Hands the chosen id back to whatever started the host activity, then closes it.
			getActivity().setResult(Activity.RESULT_OK, intent);  			
			getActivity().finish(); 			
			break;
		case GlblStatic.IDM_INFO: // learn theory
			intent = new Intent(cntxt, ABA_ThPrDescription.class);
			intent.putExtra("th_program_id", th_program._id);
			startActivity(intent);
			break;
		case GlblStatic.IDM_ADD_THPROG_TO_PROG: // add program to user's
			new Programs(cntxt, sqdb).addWithContentToUserProgramFromHandbook(th_program);
			Toast.makeText(cntxt, R.string.trs_done, Toast.LENGTH_SHORT).show();
			break;
		}

		// Returns true for every item, including ids this switch does not handle.
		return true;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);     
		inflater.inflate(R.menu.menu_thprograms, menu);

		menubtn_filter = menu.findItem(R.id.mThprograms_filter);
		actualizeActionBarItems();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mThprograms_filter:
			Intent intent = new Intent(cntxt, ABA_ThPrsFilter.class);
			// Current filter values are passed so the filter screen starts from them.
			intent.putExtra("destPlace", th_programs.filter.destPlace);
			intent.putExtra("destGender", th_programs.filter.destGender);
			intent.putExtra("destFreq", th_programs.filter.destFreq);
			startActivityForResult(intent, REQUEST_FILTER);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled filter screen leaves the filter and the list unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FILTER) {
			// getInt yields 0 for a missing key, so an absent extra resets that field to 0.
			th_programs.filter.destPlace = data.getExtras().getInt("destPlace");
			th_programs.filter.destGender = data.getExtras().getInt("destGender");
			th_programs.filter.destFreq = data.getExtras().getInt("destFreq");

			fillList();
			actualizeActionBarItems();
		}
	}

	/** Заполняет список с подготовленной выборкой из базы */
	private void fillList() {    	
		// The old cursor is closed before a new one replaces it, so repeated refills do not leave
		// cursors open; onDestroy closes the last one.
		if (c_list != null)
			c_list.close();
		c_list = th_programs.getThPrograms();

		Th_Program_CursorAdapter adapter = new Th_Program_CursorAdapter(cntxt, R.layout.list_th_program, c_list);
		lv_th_programs.setAdapter(adapter);		
	}

	// установка картинки заглавной кнопки фильтра
	private void actualizeActionBarItems() {
		// menubtn_filter is set only in onCreateOptionsMenu, which sets the icon again; a filter
		// result delivered after recreation can come before the options menu exists.
		if (menubtn_filter != null)
			menubtn_filter.setIcon(getResources().getDrawable(th_programs.filter.isEmpty() ? R.drawable.ic_ab_filter : R.drawable.ic_ab_filter_on));
	}

	// Адаптер для списка программ из справочника
	private class Th_Program_CursorAdapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;
		private Cursor c;

		public Th_Program_CursorAdapter(Context context, int layout, Cursor c) {
			// Empty column and view arrays: nothing is bound automatically, since getView fills
			// each row itself.
			super(context, layout, c, new String[] {}, new int[] {});
			this.context = context;
			this.layout = layout;
			this.c = c;
		}   

		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter shares one cursor, so it is moved to the row's position before Program
			// reads its columns.
			c.moveToPosition(position);	
			Program th_program_current = new Program(context, sqdb, c);
			// Called before name and comment are read into the row.
			th_program_current.updateFieldsFromResources();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(layout, parent, false);

			// заполняем списки данными
			TextView tvTitle = (TextView) rowView.findViewById(R.id.ltp_tv_title);
			tvTitle.setText(th_program_current.name);
			TextView tvComment = (TextView) rowView.findViewById(R.id.ltp_tv_comment);
			tvComment.setText(th_program_current.comment);
			ImageView ivLock = (ImageView) rowView.findViewById(R.id.ltp_iv_lock);
			// Same condition the click listener and context menu use to block a program, so a row
			// shows the lock exactly when tapping it would only show the restriction toast.
			if (!GlblStatic.APP_IS_PRO_VERSION && th_program_current.isPaid)
				ivLock.setVisibility(View.VISIBLE);
			else
				ivLock.setVisibility(View.GONE);

			return rowView;
		}    	
	}    
}
