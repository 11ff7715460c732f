/*
 * Lists the days of one program, loaded from the database by the "program_id" extra, and lets the
 * user open, pick, add, edit, clone, delete and reorder them. The "mode" extra decides what a tap
 * does: 1 returns the chosen day id to the caller, and anything else opens the day screen. The
 * list is first filled from onCreateOptionsMenu and refilled by fillList after every change.
 * listMode, passed to the row adapter, switches rows between plain display and showing up/down
 * buttons. The context menu stores the long-pressed row in the day field, which the edit, clone
 * and delete actions then use.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Day;
import com.torlaria.gymup_train.Program;
import com.torlaria.gymup_train.Training;

import java.util.Calendar;

/**
 * Activity that shows content of some program.
 */
public class ABA_Program extends ActionBarActivity {
	private Context cntxt;
	private ListView lv_days;
    private View vi_hint;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	/**
	 * Cursor behind the current adapter; fillList closes the old one before querying again, and
	 * onDestroy closes the last one.
	 */
	private Cursor c_list = null;
	/**
	 * Copied from the "mode" extra; it is -1 when absent, which takes the default branch and opens
	 * days normally.
	 */
	private int mode = -1;
    private int listMode = 0; // 0 - normal mode, 1- turn on switch positions buttons(DOWN, UP)
	private Program program; // it's the program which we are viewing on the current moment
	/**
	 * Day that the next edit, clone or delete acts on. It is set from the long-pressed row in
	 * onCreateContextMenu, or to a fresh Day when adding.
	 */
	private Day day;
	/**
	 * Null until the options menu is created, which is why fillList checks it before changing
	 * visibility.
	 */
	private MenuItem menubtn_move;
    private AlertDialog alertDialog;
    private boolean isShowHintsInEmptyForms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day);
        cntxt = this;
        GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		lv_days = (ListView) findViewById(R.id.da_lv_items);
        vi_hint = findViewById(R.id.da_sv_hint);

		registerForContextMenu(lv_days);
		lv_days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter row id serves as the day's database id, both for the returned result
				// and for opening the day screen.
				long day_id = id;
				switch (mode) {
					case 1:
						Intent intent = new Intent();
						intent.putExtra("day_id", day_id);
						setResult(RESULT_OK, intent);
						finish();
						break;
					default:
						intent = new Intent(cntxt, ABA_Day.class);
						intent.putExtra("day_id", day_id);
						startActivity(intent);
				}
			}
		});

		// Built from the "program_id" extra, which defaults to -1 when missing.
		program = new Program(cntxt, sqdb, getIntent().getLongExtra("program_id", -1));
		mode = getIntent().getIntExtra("mode", -1);


        // checks preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        isShowHintsInEmptyForms =
                GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);
        // checks other preferences
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false) )
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true) )
            getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the list cursor before the helper that owns the database it reads from.
		if (c_list != null) c_list.close();
		sqhelper.close();
	}

    @Override
    public void onBackPressed() {
        // In reorder mode the back key only leaves that mode and redraws rows without buttons,
        // instead of closing the screen.
        if (listMode == 1) {
            listMode = 0;
            fillList();
        }
        else
            super.onBackPressed();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_days, menu);
		switch (mode) {
			case 1:
				getSupportActionBar().setTitle(R.string.pr_chooseDayOfProgram);
				break;
			default:
				getSupportActionBar().setTitle(R.string.das_tv_title);
				break;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The move item is looked up before fillList runs, so its visibility can follow the number
		// of days.
		menubtn_move = menu.findItem(R.id.mDays_move);

        // The list is filled here rather than in onCreate, so the first drawing already has the
        // move item; it always starts in normal mode.
        listMode = 0;
        fillList();
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.mDays_move:
				// Toggles between normal and reorder mode; fillList builds a new adapter so the
				// rows pick up the new mode.
				if (listMode == 0) {
					listMode = 1;
				}
				else {
					listMode = 0;
				}
				fillList();
				break;

            case R.id.mDays_add:
                showSwitchDayAddWayDialog();
                break;

            default:
    			result = super.onOptionsItemSelected(item);
    	}
    	return result;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row id is the day's database id, and the loaded day is kept for whichever context
		// action follows.
		day = new Day(cntxt, sqdb, acmi.id);
		menu.add(0, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
        menu.add(0, GlblStatic.IDM_CLONE, 0, R.string.contextmenu_clone);
        menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case GlblStatic.IDM_DEL: 
				showDeleteDialog();
				break;
                case GlblStatic.IDM_EDIT:
                    showDayAddOrEditDialog(false);
                    break;
                case GlblStatic.IDM_CLONE:
                    // Clones the long-pressed day together with its content, then reloads the list
                    // so the copy appears.
                    program.cloneDayWithContent(day);
                    fillList();
                    break;
		}
		return true;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Training training;
        long training_id;
        // Request code 107 is the one used when the user chose to build a day from a training;
        // cancelled picks and other codes are ignored.
        if ((resultCode == RESULT_OK)  &&  (requestCode == 107)  &&  (data.hasExtra("training_id"))) {
            // training was chosen in ABA_Trainings
            training_id = data.getExtras().getLong("training_id");
            training = new Training(cntxt, sqdb, training_id);
            program.addDayWithContentFromTraining(training);
            fillList();
        }
    }

    /**
     * Fills list of days by data from database.
     */
	private void fillList() {
		if (c_list != null) c_list.close();
		c_list = program.getDays();
		Day_CursorAdapter adapter = new Day_CursorAdapter(cntxt, R.layout.list_day, c_list, listMode);
		lv_days.setAdapter(adapter);
		// The move button is shown only with two or more days, since a single day has no neighbour
		// to swap with.
		if (menubtn_move != null && c_list.getCount() > 1) {
			menubtn_move.setVisible(true);
		} else if (menubtn_move != null) {
			menubtn_move.setVisible(false);
		}

        // With no days and hints enabled, the hint view replaces the list; otherwise the list is
        // shown even when empty.
        if (lv_days.getCount() == 0  &&  isShowHintsInEmptyForms) {
            lv_days.setVisibility(View.GONE);
            vi_hint.setVisibility(View.VISIBLE);
        }
        else {
            lv_days.setVisibility(View.VISIBLE);
            vi_hint.setVisibility(View.GONE);
        }
	}

    /**
     * Shows dialog that allows to choose way of day appending.
     */
    private void showSwitchDayAddWayDialog() {
        // Index 0 means manual entry and index 1 means building from a training, matching the
        // switch in the click handler.
        final CharSequence[] choices = { getString(R.string.da_manual), getString(R.string.da_byTraining) };

        // creates alert Builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        alertDialogBuilder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) { // item - choosen value in list
                switch (item) {
                    case 0: // manual
                        showDayAddOrEditDialog(true);
                        break;
                    case 1: // choose training
                        Intent intent = new Intent(cntxt, ABA_Trainings.class);
                        intent.putExtra("isSelectMode", true);
                        startActivityForResult(intent, 107);
                        break;
                }
                // The choice dialog closes right after a pick, and the follow-up dialog or
                // activity carries on from there.
                dialog.cancel();
            }
        });
        alertDialog = alertDialogBuilder.create(); // creates an alert dialog
        alertDialog.setTitle(getString(R.string.dpaw_tv_title));
        alertDialog.show();
    }

    /**
     * Shows dialog that allows to add new day or edit current day.
     * @param isAdded true - will add new day, false - will edit old day
     */
    private void showDayAddOrEditDialog(final boolean isAdded) {
        final EditText et1, et2;
        TextView tv1;
        // Adding starts from a blank Day, while editing reuses the day set by the context menu.
        if (isAdded)
            day = new Day(cntxt, sqdb);

        View promptsView = LayoutInflater.from(cntxt).inflate(R.layout.dialog_day, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        alertDialogBuilder.setView(promptsView);

        et1 = (EditText) promptsView.findViewById(R.id.da_et_name);
        et2 = (EditText) promptsView.findViewById(R.id.da_et_comment);
        // dummy (need to hide keyboard)
        tv1 = (TextView) promptsView.findViewById(R.id.da_tv_name);
        tv1.setFocusableInTouchMode(true);
        tv1.requestFocus();
        // set parameters to fill out fields
        if (!isAdded) {
            et1.setText(day.name);
            et2.setText(day.comment);
        }
        else {
            // The default name numbers the new day after the existing ones; with three days, for
            // example, it ends in " #4".
            et1.setText(getString(R.string._day) + " #" + (program.getDaysAmount()+1));
        }

        alertDialogBuilder
                .setPositiveButton(getString(R.string._alebtn_ok),	new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // this part is overrided, see below
                    }})
                .setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button's listener is replaced once the dialog is shown, so a click
                // with an empty name keeps the dialog open and marks the field instead of
                // dismissing it.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A name made only of spaces counts as empty, though an accepted name is
                        // stored untrimmed.
                        if (et1.getText().toString().trim().equals("")) {
                            et1.requestFocus();
                            et1.setError(getString(R.string._errmsg_fillField));
                        }
                        else {
                            day.name = et1.getText().toString();
                            day.comment = et2.getText().toString();
                            if (isAdded) {
                                // A new day gets the current time in milliseconds as its order
                                // number before the program stores it.
                                day.order_num = Calendar.getInstance().getTimeInMillis();
                                program.addDay(day);
                            }
                            else {
                                day.save();
                            }
                            // Any save leaves reorder mode, so the redrawn list shows plain rows.
                            listMode = 0;
                            fillList();
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.setTitle((isAdded) ? R.string.thexs_ale_title_v1 : R.string.thexs_ale_title_v2);
        alertDialog.show();
    }
	
	/**
	 * Shows delete dialog.
	 */
    private void showDeleteDialog() {
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
        dia.setTitle(R.string._dia_confirmDeleteTitle);
	    // The day's name is inserted into the confirmation text through the format string.
	    dia.setMessage(String.format(getString(R.string.deleteQuestion), day.name));
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Deleting also resets to normal mode and reloads the list; answering no does
					// nothing.
					program.deleteDay(day);
					listMode = 0;
					fillList();
					Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
				}});
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}});
		dia.show();
	}


	/**
	 * Adapter that shows the days of the program.
	 */
	private class Day_CursorAdapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;
		private Cursor c;
		/**
		 * List mode handed over by fillList, not the activity's selection mode of the same name; 1
		 * shows the reorder buttons.
		 */
		private int mode;
		
		public Day_CursorAdapter(Context context, int layout, Cursor c, int mode) {
			// Empty column-to-view mappings, since getView fills every field itself.
			super(context, layout, c, new String[]{}, new int[]{});
			this.context = context;
			this.layout = layout;
			this.c = c;
			this.mode = mode;
		}
		
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            c.moveToPosition(position);
            final Day day_current = new Day(cntxt, sqdb, c);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(layout, parent, false);

            TextView tv = (TextView) rowView.findViewById(R.id.ld_tv_num);
            // Rows are numbered from 1 by position; the third row, for example, shows "3.".
            tv.setText(String.valueOf(position+1) + ".");
            TextView tv1 = (TextView) rowView.findViewById(R.id.ld_tv_name);
            tv1.setText(day_current.name);
            TextView tv2 = (TextView) rowView.findViewById(R.id.ld_tv_comment);
            // The comment line is hidden when the comment is null or empty.
            if (day_current.comment != null && !day_current.comment.equals(""))
                tv2.setText(day_current.comment);
            else
                tv2.setVisibility(View.GONE);

            // for Switch mode
            Button btn_down = (Button) rowView.findViewById(R.id.ld_btn_down);
            Button btn_up = (Button) rowView.findViewById(R.id.ld_btn_up);
            // Both buttons start hidden and are revealed only in reorder mode.
            btn_down.setVisibility(View.GONE);
            btn_up.setVisibility(View.GONE);
            if (mode == 1) { // switch mode
                // The last row gets no down button and the first row no up button, so every click
                // has a neighbour to swap with.
                if (position != c.getCount()-1) { // not last
                    btn_down.setVisibility(View.VISIBLE);
                    btn_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // At click time it reads the next row's day from the same cursor,
                            // passes both days to changeDayPosition, then rebuilds the list
                            // through the activity.
                            c.moveToPosition(position + 1);
                            Day day_forward = new Day(cntxt, sqdb, c);
                            program.changeDayPosition(day_current, day_forward);
                            mode = 1;
                            ((ABA_Program) cntxt).fillList();
                        }
                    });
                }
                if (position != 0) { // not first
                    btn_up.setVisibility(View.VISIBLE);
                    btn_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as the down button, but it uses the previous row's day as the
                            // partner.
                            c.moveToPosition(position - 1);
                            Day day_previous = new Day(cntxt, sqdb, c);
                            program.changeDayPosition(day_current, day_previous);
                            mode = 1;
                            ((ABA_Program) cntxt).fillList();
                        }
                    });
                }
            }

            return rowView;
        }
    }
}
