/*
 * Drives one workout's screen inside a training: it lists the workout's sets, compares them with a
 * previous workout, and lets the user add, edit and delete sets, change steps and rest time, write
 * a comment and finish the workout. onCreateView opens the SQLite database through a helper, loads
 * the Workout from the "workout_id" argument and its Training, reads display preferences, and ends
 * in fillList. fillList gets a set cursor from the Workout, binds it through the inner cursor
 * adapter and rebuilds the footer. Every dialog or menu action that writes to the database calls
 * fillList afterwards. The chronometer tick reads the static alarm fields of S_Timer, which the
 * sound buttons and dialogs also write, to switch the sound buttons and the countdown. The
 * handlers share the fields set and previous_workout, and the cached menu items, so
 * onCreateOptionsMenu must run before actualizeActionBarItems.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Set;
import com.torlaria.gymup_train.Training;
import com.torlaria.gymup_train.Workout;

import java.util.Calendar;

public class F_Workout extends Fragment implements OnClickListener{
	/**
	 * The hosting activity; the set and delete dialogs cast it to ABA_Execution to flag that the
	 * parent list needs a refresh.
	 */
	private Context cntxt;
	/**
	 * Root view of the fragment, kept so later code can find the timer section in it again.
	 */
	private View v;
	/**
	 * Seconds left until S_Timer.alarmTime; set visible only while an alarm is pending.
	 */
	private TextView tv_leftTime;
	private TextView tv_trainDur;		// продолж трениров
	/**
	 * Minutes since the last finished workout of this training ended; hidden when there is no such
	 * workout.
	 */
	private TextView tv_workoutDur;
	private TextView tv_timeTableTitle;
	private TextView tv_distanceTableTitle;
	private LinearLayout ll_distanceTimeTableTitle;
	private LinearLayout ll_weightRepsTableTitle;
	private TextView tv_rule;
	/**
	 * List of sets; refreshFooter attaches the footer view to it.
	 */
	private ListView lv_approaches;
	/**
	 * Counts the time since the last set finished. Its tick listener also refreshes the duration
	 * labels and the sound buttons, so those labels update only while it runs.
	 */
	private Chronometer ch_fromFinLastRep;
	/**
	 * The sound buttons are shown one at a time: off while an alarm is pending, on otherwise.
	 */
	private Button btn_offSound;
	private Button btn_onSound;
	/**
	 * One writable connection shared with every Training, Workout and Set built here; closed
	 * through sqhelper in onDestroy.
	 */
	private SQLiteDatabase sqdb;
	private SQLOH_GymDB sqhelper;
	private View vi_footer;		// вью подвала списка
	/**
	 * Hint shown in place of the list when the list is empty and hints are enabled.
	 */
	private View vi_hint;
	/**
	 * Preference "isNotify": whether finishing or adding sets starts S_Notifier.
	 */
	private boolean isNotify;
	/**
	 * Argument flag; when true and the workout is already finished, onCreateView stops S_Notifier.
	 */
	private boolean isFromNotify = false;
	/**
	 * Cursor behind the list; fillList closes the old one before replacing it, and onDestroy
	 * closes the last one.
	 */
	private Cursor c_list = null;
	/**
	 * Whether rows of the previous workout are merged into the list and compared. Starts from a
	 * preference and the menu can change it, but the change is not written back.
	 */
	private boolean isShowHistory;
	/**
	 * Passed to getPreviousWorkout to choose which earlier workout counts as previous; only the
	 * menu changes it after start-up.
	 */
	private boolean isCheckProgramDay;
	/**
	 * In memory only; starts true and is reset to true when a deletion leaves the workout without
	 * sets.
	 */
	private boolean isShowWarmupApps = true;
	private boolean isShowHintsInEmptyForms;
	private Training training = null;
	private Workout workout = null;
	private Workout previous_workout = null;		// предыдущая тренировка (для Истории для всех упр. )
	private Workout workout_lastFinished;	// последняя завершенная тренировка (для времени с прошлого подхода)
	/**
	 * Set the dialogs and the delete dialog work on. A list click or onCreateContextMenu assigns
	 * it, and showApproachAddOrEditDialog replaces it for a new set.
	 */
	private Set set = null;		// текущий подход
	/**
	 * Menu items cached in onCreateOptionsMenu so that actualizeActionBarItems can show or hide
	 * them after the menu is built.
	 */
	private MenuItem menubtn_showHistory;
	private MenuItem menubtn_hideHistory;
	private MenuItem menubtn_showWarmupApps;	// показать разминочные подходы
	private MenuItem menubtn_hideWarmupApps;
	private MenuItem menubtn_checkProgramDay;
	private MenuItem menubtn_dontCheckProgramDay;

	/**
	 * Builds the view, opens the database, wires listeners, loads the workout and training, and
	 * applies preferences. It then sets the table header for the measure, shows the rule, starts
	 * the rest timer for an ongoing workout and fills the list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frgmnt_workout, null);
		cntxt = getActivity();
		GlblStatic.checkAndUpdateLocale(cntxt);

		sqhelper = new SQLOH_GymDB(cntxt);
		// The connection stays open for the fragment's lifetime; the Set, Workout and Training
		// objects all take this sqdb.
		sqdb = sqhelper.getWritableDatabase();
		
		tv_leftTime = (TextView) v.findViewById(R.id.aps_tv_leftTime);
		tv_trainDur = (TextView) v.findViewById(R.id.aps_tv_trainDur);
		tv_workoutDur = (TextView) v.findViewById(R.id.aps_tv_workoutDur);
		btn_offSound = (Button) v.findViewById(R.id.aps_btn_offsound);
		btn_onSound = (Button) v.findViewById(R.id.aps_btn_onsound);
		ch_fromFinLastRep = (Chronometer) v.findViewById(R.id.aps_ch_relax);
		lv_approaches = (ListView) v.findViewById(R.id.aps_lv_approaches);
		tv_rule = (TextView) v.findViewById(R.id.aps_tv_rule);
		ll_weightRepsTableTitle = (LinearLayout) v.findViewById(R.id.aps_ll_weightRepsTableTitle);
		tv_timeTableTitle = (TextView) v.findViewById(R.id.aps_tv_timeTableTitle);
		tv_distanceTableTitle = (TextView) v.findViewById(R.id.aps_tv_distanceTableTitle);
		ll_distanceTimeTableTitle = (LinearLayout) v.findViewById(R.id.aps_ll_distanceTimeTableTitle);
        // The footer is inflated on its own, not looked up in v, because refreshFooter attaches it
        // to the list with addFooterView.
        vi_footer = getActivity().getLayoutInflater().inflate(R.layout.ftr_workout_comment, null);
		vi_hint = v.findViewById(R.id.aps_sv_hint);
		
		btn_offSound.setOnClickListener(this);
		btn_onSound.setOnClickListener(this);
		ch_fromFinLastRep.setOnClickListener(this);
		// Runs once a second while the chronometer is started, which happens in refreshTimer or
		// after a set is added.
		ch_fromFinLastRep.setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				long diff = training.getCurrDurationInMillis();
				// MAX_REAL_TRAINING_DURATION_IN_MILLIS is 3 hours. A training duration that is
				// negative or longer than that hides the label instead of showing an implausible
				// number of minutes.
				if (diff < 0 || diff>Training.MAX_REAL_TRAINING_DURATION_IN_MILLIS) {
					tv_trainDur.setVisibility(View.GONE);
				} else {
					// Whole minutes by integer division, e.g. 5,430,000 ms / 1000 / 60 = 90
					// minutes.
					tv_trainDur.setText( String.format(getString(R.string.fwo_timeFrom), training.getCurrDurationInMillis()/1000/60) );
				}

				if (workout_lastFinished != null) {
					// Wall-clock time since the last finished workout, in the same minute format;
					// e.g. 600,000 ms ago shows 10.
					long diff2 = Calendar.getInstance().getTimeInMillis() - workout_lastFinished.finishDateTime;
					tv_workoutDur.setText( String.format(getString(R.string.fwo_timeFrom),  diff2/1000/60) );
				} else {
					tv_workoutDur.setVisibility(View.GONE);
				}
			
				// -1 in S_Timer.alarmTime means no alarm, so the on button is offered and the
				// countdown is hidden while its space is kept.
				if (S_Timer.alarmTime == -1) {
					btn_onSound.setVisibility(View.VISIBLE);
					btn_offSound.setVisibility(View.GONE);
					tv_leftTime.setVisibility(View.INVISIBLE);
				} else {
					btn_offSound.setVisibility(View.VISIBLE);
					btn_onSound.setVisibility(View.GONE);
					// Whole seconds rounded up by one: with 12,400 ms left, 12 + 1 = 13; any
					// remainder under one second shows 1.
					long leftTime = (S_Timer.alarmTime-Calendar.getInstance().getTimeInMillis())/1000+1;
					tv_leftTime.setText(getString(R.string.aps_tv_time) + " " + String.valueOf(leftTime) );
					tv_leftTime.setVisibility(View.VISIBLE);
				}
			}
		});
		// Long-pressing a row builds the menu in onCreateContextMenu.
		registerForContextMenu(lv_approaches);
		lv_approaches.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// The footer row has id -1, because ListView's header/footer wrapper adapter
				// reports -1 for it, so clicks on the footer are ignored. A set row is loaded by
				// its id and opened as "add based on this" (action 2).
				if (id!=-1) {
					set = new Set(cntxt, sqdb, Long.valueOf(id) );
					showApproachAddOrEditDialog(2);
				}
			}
		});
		
		// Initial state: the on button and the timer section stay hidden until the tick listener
		// or refreshTimer shows them.
		btn_onSound.setVisibility(View.GONE);
		v.findViewById(R.id.aps_ll_timerSection).setVisibility(View.GONE);
		
		// A missing argument gives id -1; the Training is then loaded from whatever training_id
		// that Workout holds.
		workout = new Workout(cntxt, sqdb, getArguments().getLong("workout_id", -1));
		training = new Training(cntxt, sqdb, workout.training_id);
        	isFromNotify = getArguments().getBoolean("isFromNotify", false);

		// Each flag falls back to its default through getBooleanPrefSafely.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		isNotify = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isNotify", true);
		isShowHistory = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHistory", true);
		isCheckProgramDay = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isCheckProgramDay", false);
		isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);

		// All four table headers are hidden, then only the one for measure 1 to 4 is shown; any
		// other measure leaves no header.
		ll_weightRepsTableTitle.setVisibility(View.GONE);
		tv_timeTableTitle.setVisibility(View.GONE);
		tv_distanceTableTitle.setVisibility(View.GONE);
		ll_distanceTimeTableTitle.setVisibility(View.GONE);
		switch (workout.measure) {
			case 1:
				ll_weightRepsTableTitle.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_timeTableTitle.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_distanceTableTitle.setVisibility(View.VISIBLE);
				break;
			case 4:
				ll_distanceTimeTableTitle.setVisibility(View.VISIBLE);
				break;
		}
		// The rule label and text are shown as HTML, with the label coloured by the integer colour
		// value of additionalInfoTitle.
		if ( workout.isEmptyRule() ) {
			tv_rule.setVisibility(View.GONE);
		} else {
			String htmlFrmtdLine;
			htmlFrmtdLine = "<font color='" + getResources().getColor(R.color.additionalInfoTitle)
					+ "'>" + 	getString(R.string.aps_tv_rule) + "</font> "
					+ workout.rule;
			tv_rule.setText( Html.fromHtml(htmlFrmtdLine) );
		}

		// Opening a finished workout from the notification stops the notifier service.
		if (isFromNotify && workout.isFinished()) {
			Intent i;
			i = new Intent(cntxt, S_Notifier.class);
			cntxt.stopService(i);
		}

		// The rest timer and the last finished workout are looked up only while both the training
		// and the workout are unfinished; otherwise workout_lastFinished stays null.
		if (  !training.isFinished() && !workout.isFinished() ) {
            	workout_lastFinished = training.getLastFinishedWorkout();
			refreshTimer();
		}

		((TextView) v.findViewById(R.id.aps_tv_name)).setText( workout.getCommonTitle() );
		// The volume keys then control the music stream, the same stream the alarm button can
		// raise to its maximum.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs last, so it sees the loaded workout and all preference flags.
		fillList();		
		return v;
	}
	
	/**
	 * The list cursor is closed before the helper that owns the database is closed; nothing may
	 * touch sqdb after this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (c_list!=null) c_list.close();
		sqhelper.close();
	}
	
	/**
	 * Shows the finish item only for an unfinished workout, then caches the toggle items so
	 * actualizeActionBarItems can switch them.
	 */
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_approaches, menu);
		
		menu.findItem(R.id.mApproaches_finish).setVisible( !workout.isFinished() );
		menubtn_hideHistory = menu.findItem(R.id.mApproaches_hideHistory);
		menubtn_showHistory = menu.findItem(R.id.mApproaches_showHistory);
		menubtn_hideWarmupApps = menu.findItem(R.id.mApproaches_hideWarmupApps);
		menubtn_showWarmupApps = menu.findItem(R.id.mApproaches_showWarmupApps);
		menubtn_checkProgramDay = menu.findItem(R.id.mApproaches_checkProgramDay);
		menubtn_dontCheckProgramDay = menu.findItem(R.id.mApproaches_dontCheckProgramDay);
		
		actualizeActionBarItems();
	}
	
    /**
     * Recomputes item visibility when the menu closes, because the toggle cases only change flags
     * and refill the list.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
    	actualizeActionBarItems();
    	super.onOptionsMenuClosed(menu);
    }

	/**
	 * Each handled item returns true; unknown ids go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.mApproaches_finish:
				// S_Notifier.workout_id is static; the notifier is restarted with training data
				// only when notifications are on and it tracks this workout. Exceptions from
				// startService are dropped.
				if (isNotify && S_Notifier.workout_id == workout._id) {
					Intent intent2 = new Intent(cntxt, S_Notifier.class);
					intent2.putExtra("training_id", Long.valueOf(training._id));
					intent2.putExtra("landmark", training.landmark);
					try { cntxt.startService(intent2); } catch (Exception e) {}
				}
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
				// With "askAboutFinishWorkout" on (default true) the user confirms first;
				// otherwise this branch finishes at once, with the same steps as the dialog's yes
				// button.
				if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "askAboutFinishWorkout", true) ) {
					showFinishWorkoutDialog();
				} else {
					// Marks the workout finished, stores its computed hard sense, clears a pending
					// alarm only if the timer belongs to this workout, and returns RESULT_OK to
					// the caller.
					workout.setFinished();
					workout.setHardSense( workout.getAutoHardSense() );
					if (S_Timer.workout_id == workout._id) S_Timer.alarmTime = -1;
            		intent = new Intent();
            		getActivity().setResult(Activity.RESULT_OK, intent);
            		getActivity().finish();
				}
				break;
			case R.id.mApproaches_comment:
				showCommentAddOrEditDialog();
				break;
			case R.id.mApproaches_addApproach:
				showApproachAddOrEditDialog(1);
				break;
			case R.id.mApproaches_setIndividualSettings:
				showSetIndividualSettingsDialog();
				break;
			// The toggles below change only in-memory flags and rebuild the list; their menu items
			// are updated when the menu closes.
			case R.id.mApproaches_hideHistory:
				isShowHistory=false;
				fillList();
				break;
			case R.id.mApproaches_showHistory:
				isShowHistory=true;
				fillList();
				break;
			case R.id.mApproaches_checkProgramDay:
				isCheckProgramDay=true;
				fillList();
				break;
			case R.id.mApproaches_dontCheckProgramDay:
				isCheckProgramDay=false;
				fillList();
				break;
			case R.id.mApproaches_hideWarmupApps:
				isShowWarmupApps=false;
				fillList();
				break;
			case R.id.mApproaches_showWarmupApps:
				isShowWarmupApps=true;
				fillList();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Handles the chronometer (hint toast) and the two sound buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aps_ch_relax:
			Toast.makeText(cntxt, getString(R.string.aps_toa_timerHint), Toast.LENGTH_SHORT).show();
			break;
		case R.id.aps_btn_offsound:
			// Clearing the alarm time is all that is needed to stop it on this side; the tick
			// listener then keeps the on button shown.
			S_Timer.alarmTime = -1; 
			btn_offSound.setVisibility(View.GONE);
			btn_onSound.setVisibility(View.VISIBLE);
			tv_leftTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.aps_btn_onsound:
			// Without any set in this workout there is no finish time to count from, so nothing
			// happens.
			Set set_last = workout.getLastSet();
			if (set_last == null) break;
			// Alarm = last finish + rest seconds × 1000, e.g. a set finished at T with 90 s of
			// rest rings at T + 90,000 ms.
			long alarmTime = set_last.finishDateTime + workout.getRestTimeBetweenSets() *1000;
			long currTime = Calendar.getInstance().getTimeInMillis();
			// If that moment has already passed, no alarm is set; the toast shows the rest time
			// and the seconds since the last set, e.g. 120 for a set finished two minutes ago.
			if (currTime>alarmTime) {
				Toast.makeText(cntxt, getString(R.string.aps_ale_tooEarlyMsg) + " " 
						+ String.valueOf(workout.getRestTimeBetweenSets())+ " " + getString(R.string._secundes) 
						+ " ("+String.valueOf((currTime-set_last.finishDateTime)/1000)+")",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The static fields are written before the service starts, so it can read this alarm
			// and workout id.
			S_Timer.alarmTime = alarmTime;
			S_Timer.workout_id = workout._id;
			cntxt.startService(new Intent(cntxt, S_Timer.class));
	
			btn_offSound.setVisibility(View.VISIBLE);
			btn_onSound.setVisibility(View.GONE);
			long leftTime = (S_Timer.alarmTime - Calendar.getInstance().getTimeInMillis())/1000+1;
			tv_leftTime.setText(getString(R.string.aps_tv_time) + " " + String.valueOf(leftTime) );
			tv_leftTime.setVisibility(View.VISIBLE);
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
			
			// Preference "isAutoSetMaxVolume" (default false) raises the music stream to its
			// maximum; flag 0 shows no volume UI.
			if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "isAutoSetMaxVolume", false) ) {
				AudioManager audioManager = (AudioManager) cntxt.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 
						0);
			}												
			break;
		}
	}
	
	/**
	 * The footer has id -1 and gets no menu. A row whose set belongs to this workout gets edit and
	 * delete; a history row only gets "add based on this". The loaded row is left in the set field
	 * for onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		long lv_selectedItemId = ((AdapterView.AdapterContextMenuInfo)menuInfo).id;
		if (lv_selectedItemId != -1) {
			set = new Set(cntxt, sqdb, lv_selectedItemId);
			if (workout.isSetExist(set)) {
				// These item ids (edit, delete, add based on this) must match the
				// switch in onContextItemSelected.
				menu.add(0, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
				menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
			} else
				menu.add(0, GlblStatic.IDM_ADD_FROM_THIS, 0, R.string.aps_addSetByThis);
		}
	}

	/**
	 * Works on the set stored by onCreateContextMenu; action 3 edits it, action 2 copies it into a
	 * new set. Returns true for any id.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GlblStatic.IDM_DEL: 
			showDeleteDialog(); 
			break;
		case GlblStatic.IDM_EDIT: 
			showApproachAddOrEditDialog(3); 
			break;
		case GlblStatic.IDM_ADD_FROM_THIS: 
			showApproachAddOrEditDialog(2); 
			break;
		}
		return true;
	}

	/**
	 * Dialog for this workout's rest time in seconds and its increment steps, which the plus/minus
	 * buttons of the set dialog use. OK validates, saves and, when an alarm is pending, re-arms it
	 * with the new rest time.
	 */
	private void showSetIndividualSettingsDialog() {
		LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_individual_settings, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);

		final EditText et_rest = (EditText) promptsView.findViewById(R.id.dt_et_time);
		TextView btn_decrease = (TextView) promptsView.findViewById(R.id.dt_btn_decreaseTime);
		btn_decrease.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Lowers by 10 seconds and stops at 0, e.g. 5 becomes 0; text that does not parse
				// becomes 0.
				int newTime = 0;
				try { int time = Integer.parseInt(et_rest.getText().toString());
					newTime = time-10;
					if (newTime<0) newTime = 0;
				} catch (NumberFormatException e)	{}		
				et_rest.setText(String.valueOf(newTime));
			}});
		TextView btn_increase = (TextView) promptsView.findViewById(R.id.dt_btn_increaseTime);
		btn_increase.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Raises by 10, e.g. 60 becomes 70; empty or text that does not parse gives 0, not
				// 10.
				int newTime = 0;
				try { int time = Integer.parseInt(et_rest.getText().toString());
					newTime = time+10;
				} catch (NumberFormatException e)	{}
				et_rest.setText(String.valueOf(newTime));
			}});
	    et_rest.setText( String.valueOf( workout.getRestTimeBetweenSets() ) );

		// Focus goes to a label so that no edit text takes it when the dialog opens.
		TextView tv1 = (TextView) promptsView.findViewById(R.id.dt_tv_ringMsg);
        tv1.setFocusableInTouchMode(true);
        tv1.requestFocus();
		final EditText et_step = (EditText) promptsView.findViewById(R.id.dis_et_step);
		final EditText et_step2 = (EditText) promptsView.findViewById(R.id.dis_et_step2);
		final EditText et_step3 = (EditText) promptsView.findViewById(R.id.dis_et_step3);
		et_step2.setVisibility(View.GONE);
		et_step3.setVisibility(View.GONE);
		// Measure 1 edits one weight step per exercise (1,1 / 1,2 / 1,3); measures 2 and 3 edit
		// steps 2 and 3; measure 4 puts the distance step (3) in the first field and the time step
		// (2) in the second.
		switch (workout.measure) {
			case 1:
				et_step.setText( GlblStatic.getLookWellNumber(workout.getStep(1,1)) );
				if (workout.th_exercise2 != null) {
					et_step2.setVisibility(View.VISIBLE);
					et_step2.setText( GlblStatic.getLookWellNumber(workout.getStep(1,2)) );
				}
				if (workout.th_exercise3 != null) {
					et_step3.setVisibility(View.VISIBLE);
					et_step3.setText( GlblStatic.getLookWellNumber(workout.getStep(1,3)) );
				}
				break;
			case 2:
				et_step.setText( GlblStatic.getLookWellNumber(workout.getStep(2)) );
				break;
			case 3:
				et_step.setText( GlblStatic.getLookWellNumber(workout.getStep(3)) );
				break;
			case 4:
				et_step.setText( GlblStatic.getLookWellNumber(workout.getStep(3)) );
				et_step2.setVisibility(View.VISIBLE);
				et_step2.setText( GlblStatic.getLookWellNumber(workout.getStep(2)) );
				break;
		}
		// The empty OK listener is replaced in onShow, so a validation error can keep the dialog
		// open instead of letting it dismiss on its own.
		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
		    }
		}).setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() {
			    @Override
	            	public void onClick(View view) {
	                	// Every field is checked before returning, so all errors are marked at
	                	// once; focus ends on the last field that failed.
	                	boolean isInputError = false;
	                
	                	if (et_step.getText().toString().trim().equals("")) {
						et_step.requestFocus();
						et_step.setError(getString(R.string._errmsg_fillField));
						isInputError = true;
	                	}
	                	if ((workout.th_exercise2 != null || workout.measure==4) && et_step2.getText().toString().trim().equals("")) {
						et_step2.requestFocus();
					       	et_step2.setError(getString(R.string._errmsg_fillField));
						isInputError = true;
	                	}
	                	if (workout.th_exercise3 != null && et_step3.getText().toString().trim().equals("")) {
						et_step3.requestFocus();
					       	et_step3.setError(getString(R.string._errmsg_fillField));
						isInputError = true;
	                	}
	                	if (et_rest.getText().toString().trim().equals("")) {
						et_rest.requestFocus();
		                	et_rest.setError(getString(R.string._errmsg_fillField));
		                	isInputError = true;
	                	} else if (Long.valueOf(et_rest.getText().toString()) > 1800000) {
						isInputError = true;
		                	Toast.makeText(cntxt, getString(R.string.aps_ale_tooLateMsg), 
		               				Toast.LENGTH_SHORT).show();
	                	} 
	                	if (!isInputError) {
	                		// сохран изм
				switch (workout.measure) {
					case 1:
						workout.setStep(1,1, Float.parseFloat(et_step.getText().toString()) );
						if (workout.th_exercise2 != null)
							workout.setStep(1,2, Float.parseFloat(et_step2.getText().toString()) );
						if (workout.th_exercise3 != null)
							workout.setStep(1,3, Float.parseFloat(et_step3.getText().toString()) );
						break;
					case 2:
						workout.setStep(2,1, Float.parseFloat(et_step.getText().toString()) );
						break;
					case 3:
						workout.setStep(3,1, Float.parseFloat(et_step.getText().toString()) );
						break;
					case 4:
						workout.setStep(3,1, Float.parseFloat(et_step.getText().toString()) );
						workout.setStep(2,1, Float.parseFloat(et_step2.getText().toString()) );
						break;
				}
	                		workout.setRestTimeBetweenSets( Long.parseLong(et_rest.getText().toString()) );
	                		// The new alarm is last finish + new rest × 1000. If that is already
	                		// past, the alarm is cancelled and a toast explains why; otherwise the
	                		// timer service and the countdown are restarted. With no sets, the
	                		// pending alarm is left as it was.
	                		if (S_Timer.alarmTime != -1) {	// если таймер работает, перезаводим
		                		long restTime = Long.valueOf(et_rest.getText().toString());
		        	    		Set set_last = workout.getLastSet();
		        	    		if (set_last != null) {
		        	    			long alarmTime = set_last.finishDateTime + restTime *1000;
									long currTime = Calendar.getInstance().getTimeInMillis();
									if (currTime>alarmTime) {
										S_Timer.alarmTime = -1;
										Toast.makeText(cntxt, getString(R.string.aps_ale_tooEarlyMsg) + " " 
												+ String.valueOf(restTime)+ " " + getString(R.string._secundes) 
												+ " ("+String.valueOf((currTime-set_last.finishDateTime)/1000)+")",
												Toast.LENGTH_SHORT).show();
									} else {
		        	    				S_Timer.alarmTime = alarmTime;
									S_Timer.workout_id = workout._id;
									cntxt.startService(new Intent(cntxt, S_Timer.class));
									btn_offSound.setVisibility(View.VISIBLE);
									btn_onSound.setVisibility(View.GONE);
									long leftTime = (S_Timer.alarmTime - Calendar.getInstance().getTimeInMillis())/1000+1;
									tv_leftTime.setText(getString(R.string.aps_tv_time) + " " + String.valueOf(leftTime) );
									tv_leftTime.setVisibility(View.VISIBLE);					
								}
		        	    		}
	                		}
	                		// The dialog closes only after a successful save.
	                		alertDialog.dismiss(); 
	                	}
	                }
	            });
		    }
		});
		alertDialog.setTitle(R.string.aps_individual_settings);
		alertDialog.show();
	}
	
	/**
	 * Saves the text exactly as typed, including an empty string, then refills the list so the
	 * footer shows the new comment.
	 */
	private void showCommentAddOrEditDialog() {
		LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_workout_comment, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);

		final EditText et = (EditText) promptsView.findViewById(R.id.dwc_et_comment);
		et.setText(workout.comment);
		
		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				workout.setComment(et.getText().toString());
				fillList();
			}
		}).setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(R.string.aps_dia_notesTitle);
		// The keyboard opens with the dialog, since the dialog holds only the comment field.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();
	}

	/**
	 * Rebuilds the list from the database: closes the old cursor, recomputes the previous workout
	 * (isCheckProgramDay may have changed), asks for a cursor merged with its history, rebuilds
	 * the footer and binds a new adapter.
	 */
	private void fillList() {
		if (c_list!=null) c_list.close();
		previous_workout = training.getPreviousWorkout(workout, isCheckProgramDay);
		c_list = workout.getAllSetsForList(isShowHistory, isShowWarmupApps, previous_workout);
		Approach_CursorAdapter arrayAdapter = new Approach_CursorAdapter(cntxt, R.layout.list_set, c_list);
		// The footer is re-attached before setAdapter, which older ListView versions require of
		// footers.
		refreshFooter(arrayAdapter.getCount());
		lv_approaches.setAdapter(arrayAdapter);
		// With no rows and hints enabled, the hint replaces the list, footer included.
		if (c_list.getCount() == 0 && isShowHintsInEmptyForms) {
			lv_approaches.setVisibility(View.GONE);
			vi_hint.setVisibility(View.VISIBLE);
		} else {
			lv_approaches.setVisibility(View.VISIBLE);
			vi_hint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes the footer first so it is never attached twice, fills its comment, total and
	 * history-date parts, then attaches it again as a selectable row.
	 */
	private void refreshFooter(int listItemsAmount) {
		lv_approaches.removeFooterView(vi_footer);
		TextView tv_footer_tonnage = (TextView) vi_footer.findViewById(R.id.wc_tv_tonnage);
		TextView tv_footer_comment = (TextView) vi_footer.findViewById(R.id.wc_tv_comment);
		TextView tv_historyDate = (TextView) vi_footer.findViewById(R.id.wc_tv_historyDate);
		View vi_footerDivider = vi_footer.findViewById(R.id.wc_vi_footerDivider);
		
		// This workout's comment wins; the previous workout's comment is used only when this one
		// is empty and history is shown, and is then styled as history.
		String comment = null; 
		boolean isCurrComment = true;
		if ( !workout.isEmptyComment() ) {
			comment = workout.comment;
		} else if ( isShowHistory && previous_workout != null ) {
			if ( !previous_workout.isEmptyComment() ) {
				comment = previous_workout.comment;
				isCurrComment = false;
			}
		}
		
		// The divider is shown only when there are set rows above the footer.
		if (listItemsAmount > 0) vi_footerDivider.setVisibility(View.VISIBLE);
		else vi_footerDivider.setVisibility(View.GONE);
		
		float volume = workout.getVolume();	// рассчитаем тоннаж для данной тр ..
		float volume_previous = 0;		// и тоннаж предыд тр
		if (previous_workout==null) volume_previous = 0;
		else volume_previous = previous_workout.getVolume();
		// Four cases: both totals, this total only, previous only, or none. E.g. 1200 now and 1000
		// before with measure 1 shows both through faps_tv_tonnage2. Measure 4 always hides the
		// line, and other measures leave its text unchanged.
		if ( volume != 0 ) {  // если тоннаж тек тр ненулевой
			tv_footer_tonnage.setVisibility(View.VISIBLE);
			if ( volume_previous != 0 ) {	// если и пред тоннаж ненулевой
				switch (workout.measure) {
					case 1:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_tonnage2), GlblStatic.getLookWellNumber(volume), GlblStatic.getLookWellNumber(volume_previous)));
						break;
					case 2:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_summaryTime2), GlblStatic.getLookWellNumber(volume), GlblStatic.getLookWellNumber(volume_previous)));
						break;
					case 3:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_summaryDistance2), GlblStatic.getLookWellNumber(volume), GlblStatic.getLookWellNumber(volume_previous)));
						break;
					case 4:
						tv_footer_tonnage.setVisibility(View.GONE);
						break;
				}
			}	// if previous != 0
			else { // если нулевой пред тоннаж ..
				switch (workout.measure) {
					case 1:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_tonnage), GlblStatic.getLookWellNumber(volume)));
						break;
					case 2:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_summaryTime), GlblStatic.getLookWellNumber(volume)));
						break;
					case 3:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_summaryDistance), GlblStatic.getLookWellNumber(volume)));
						break;
					case 4:
						tv_footer_tonnage.setVisibility(View.GONE);
						break;
				}
			}
		} else {	// если текущий тоннаж нулевой
			if ( volume_previous != 0 ) {	// ., а тоннаж пред ненулевой
				tv_footer_tonnage.setVisibility(View.VISIBLE);
				switch (workout.measure) {
					case 1:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_tonnage3), GlblStatic.getLookWellNumber(volume_previous)));
						break;
					case 2:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_summaryTime3), GlblStatic.getLookWellNumber(volume_previous)));
						break;
					case 3:
						tv_footer_tonnage.setText(String.format(getString(R.string.faps_tv_summaryDistance3), GlblStatic.getLookWellNumber(volume_previous)));
						break;
					case 4:
						tv_footer_tonnage.setVisibility(View.GONE);
						break;
				}
			} else {	// и пред тоннаж нулевой
				tv_footer_tonnage.setVisibility(View.GONE);
			}
		}
		// A blank or whitespace-only comment hides the line. A history comment gets a trailing
		// "*", italic 16sp in the history colour; the current one is normal 20sp.
		if ( comment!=null && !comment.trim().equals("") ) {
			tv_footer_comment.setVisibility(View.VISIBLE);
			if ( isCurrComment) {
				tv_footer_comment.setText( comment );
				tv_footer_comment.setTypeface(null, Typeface.NORMAL);
				tv_footer_comment.setTextColor( getResources().getColor(R.color.brightFont) );
				tv_footer_comment.setTextSize(20f);
			} else {
				tv_footer_comment.setText( comment + "*" );
				tv_footer_comment.setTypeface(null, Typeface.ITALIC);
				tv_footer_comment.setTextColor( getResources().getColor(R.color.lastApproachResults) );
				tv_footer_comment.setTextSize(16f);
			}
		} else {
			tv_footer_comment.setVisibility(View.GONE);
		}
		
		// Days are the elapsed milliseconds / 86,400,000, truncated: 36 hours gives 1.5, hence 1
		// and "yesterday"; under 24 hours is "today" even across midnight; 5.9 days shows 5.
		if (isShowHistory && previous_workout != null) {
			// получим "дату + назад"
			long diff = Calendar.getInstance().getTimeInMillis() - previous_workout.finishDateTime;
			String daysAgo = "";
			float dayCount = diff/(24*60*60*1000f);	// 24h * 60min * 60s * 1000millis
			switch ((int)dayCount) {
				case 0:
					daysAgo = getString(R.string.faps_text_histHint_today);
					break;
				case 1:
					daysAgo = getString(R.string.faps_text_histHint_yesterday);
					break;
				case 2:
					daysAgo = getString(R.string.faps_text_histHint_beforeYesterday);
					break;
				default:
					daysAgo = String.format(
							getString(R.string.faps_text_histHint_daysAgo),
							String.valueOf((int)dayCount)
					);
					break;
			}
			tv_historyDate.setText( getString(R.string.aps_tv_historyComment)
					+ " " + GlblStatic.getDate(previous_workout.finishDateTime, "dd.MM.yyyy")
					+ " (" + daysAgo + ")"
			);
			tv_historyDate.setVisibility(View.VISIBLE);
		} else {
			tv_historyDate.setVisibility(View.GONE);
		}
        	// Selectable, with data ""; its row id -1 is what the click and context handlers test
        	// for.
        	lv_approaches.addFooterView(vi_footer, "", true);
	}
	
	//~~~~ АДАПТЕРЫ для списка ~~~~~
	
	private class Approach_CursorAdapter extends SimpleCursorAdapter {
		/**
		 * The same cursor as c_list; it is closed by fillList or onDestroy, not here.
		 */
		private Cursor c;
		private Context context;
		private int layout;
		
		public Approach_CursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, new String[] {}, new int[] {});
			this.context=context;
			this.layout=layout;
			this.c=c;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The Set is built from the cursor's current row, so the cursor must be moved first.
			c.moveToPosition(position);
			Set set_current = new Set(context, sqdb, c);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//~объявления
			View rowView = inflater.inflate(layout, parent, false);
			View ll_weightRepsSection = rowView.findViewById(R.id.la_ll_weightRepsSection);
			View ll_timeSection = rowView.findViewById(R.id.la_ll_timeSection);
			View ll_distanceSection = rowView.findViewById(R.id.la_ll_distanceSection);
			View ll_distanceTimeSection = rowView.findViewById(R.id.la_ll_distanceTimeSection);
			View ll_supersetGroup = rowView.findViewById(R.id.la_ll_supersetGroup);
			View ll_trisetGroup = rowView.findViewById(R.id.la_ll_trisetGroup);
			TextView tv_weight =  (TextView)rowView.findViewById(R.id.la_tv_weight);
			TextView tv_reps =  (TextView)rowView.findViewById(R.id.la_tv_reps);
			TextView tv_time =  (TextView)rowView.findViewById(R.id.la_tv_time);
			TextView tv_distance =  (TextView)rowView.findViewById(R.id.la_tv_distance);
			TextView tv_distance_m4 =  (TextView)rowView.findViewById(R.id.la_tv_distance_m4);
			TextView tv_time_m4 =  (TextView)rowView.findViewById(R.id.la_tv_time_m4);
			
			// закрываем поля по умолчанию
			ll_weightRepsSection.setVisibility(View.GONE);
			ll_supersetGroup.setVisibility(View.GONE);
			ll_trisetGroup.setVisibility(View.GONE);
			ll_timeSection.setVisibility(View.GONE);
			ll_distanceSection.setVisibility(View.GONE);
			ll_distanceTimeSection.setVisibility(View.GONE);

			// Only the section for the workout's measure is shown; the superset and triset groups
			// appear only when the second and third exercises exist.
			switch (workout.measure) {
				case 1:
					ll_weightRepsSection.setVisibility(View.VISIBLE);
					if (workout.th_exercise2 != null) 
						ll_supersetGroup.setVisibility(View.VISIBLE);
					if (workout.th_exercise3 != null) 
						ll_trisetGroup.setVisibility(View.VISIBLE);
					break;
				case 2:
					ll_timeSection.setVisibility(View.VISIBLE);
					break;
				case 3:
					ll_distanceSection.setVisibility(View.VISIBLE);
					break;
				case 4:
					ll_distanceTimeSection.setVisibility(View.VISIBLE);
					break;
			}

			// Row numbers are position + 1; with a second exercise the first line gets ".1", e.g.
			// position 2 shows "3.1", followed by "3.2" and "3.3".
			TextView tv_num = (TextView) rowView.findViewById(R.id.la_tv_num);
			if (workout.th_exercise2 != null)
				tv_num.setText( String.valueOf(position+1)+".1" );
			else
				tv_num.setText( String.valueOf(position+1)+"." );

			// INVISIBLE, not GONE, so the markers keep their space; a marker appears only for a
			// hard sense other than -1.
			View vi_hardSense = rowView.findViewById(R.id.set_vi_hardSense);
			View vi_hardSense_prev = rowView.findViewById(R.id.set_vi_hardSense_hist);
			vi_hardSense.setVisibility(View.INVISIBLE);
			vi_hardSense_prev.setVisibility(View.INVISIBLE);
			
			// сопоставление подxодов предыдущей и текущей тренировок
			// все подходы системные текущей тр. - выделить (если история включена)
			if ( isShowHistory &&  previous_workout != null) {
				// Rows with sys_type other than 0 are shown as history: a "*" suffix, italic, the
				// history colour and 20sp, with their hard sense in the history marker.
				if (set_current.sys_type != 0) {
					tv_num.setText( tv_num.getText() + "*" );
					tv_num.setTypeface(null, Typeface.ITALIC);
					tv_num.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
					tv_num.setTextSize(20f);

					switch (workout.measure) {
						case 1:
							tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) + "*" );
							tv_weight.setTypeface(null, Typeface.ITALIC);
							tv_weight.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
							tv_weight.setTextSize(20f);
				
							tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) + "*" );
							tv_reps.setTypeface(null, Typeface.ITALIC);
							tv_reps.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
							tv_reps.setTextSize(20f);
							break;
						case 2:
							tv_time.setText( set_current.time + "*" );
							tv_time.setTypeface(null, Typeface.ITALIC);
							tv_time.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
							tv_time.setTextSize(20f);
							break;
						case 3:
							tv_distance.setText( set_current.distance+ "*" );
							tv_distance.setTypeface(null, Typeface.ITALIC);
							tv_distance.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
							tv_distance.setTextSize(20f);
							break;
						case 4:
							tv_distance_m4.setText( GlblStatic.getLookWellNumber(set_current.distance) + "*" );
							tv_distance_m4.setTypeface(null, Typeface.ITALIC);
							tv_distance_m4.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
							tv_distance_m4.setTextSize(20f);
				
							tv_time_m4.setText( GlblStatic.getLookWellNumber(set_current.time) + "*" );
							tv_time_m4.setTypeface(null, Typeface.ITALIC);
							tv_time_m4.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
							tv_time_m4.setTextSize(20f);
							break;
					}
					
					if (set_current.hard_sense!=-1) {
						vi_hardSense_prev.setVisibility(View.VISIBLE);
						vi_hardSense_prev.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense));
					}
				} else {	// если подход в настоящее время (не системный)
					// A row of this workout shows its own hard sense and is compared with the
					// previous workout's set at the same list position; if the previous workout
					// has fewer sets, nothing is compared.
					if (set_current.hard_sense!=-1) {
						vi_hardSense.setVisibility(View.VISIBLE);
						vi_hardSense.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense));
					}
					
					// A new cursor is opened for each row and closed after the comparison.
					Cursor c2 = previous_workout.getSets(isShowWarmupApps);		// поиск списка подходов предыдущей тр
					if (position < c2.getCount()) {		// а если пред данных нет для этого по порядку подхода - ничего не делаем
						c2.moveToPosition(position);
						Set set_previous = new Set(context, sqdb, c2);
						if (set_previous.hard_sense!=-1) {
							vi_hardSense_prev.setVisibility(View.VISIBLE);
							vi_hardSense_prev.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_previous.hard_sense));
						}

						switch (workout.measure) {
							case 1:
								if (set_current.weight != -1) {	// только для нормальных подходов
									TextView tv_diffWeight =  (TextView)rowView.findViewById(R.id.la_tv_diffWeight);
									TextView tv_diffReps =  (TextView)rowView.findViewById(R.id.la_tv_diffReps);
									// E.g. 60 now and 55 before shows "+5" in the "more" colour;
									// equal values show "="; a negative difference already carries
									// its own minus sign.
									float diffWeight = set_current.weight-set_previous.weight;
									float diffReps = set_current.reps-set_previous.reps;
									if ( diffWeight  > 0) {
										tv_diffWeight.setText("+" + GlblStatic.getLookWellNumber(diffWeight));
										tv_diffWeight.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
									}
									if ( diffWeight == 0) {
										tv_diffWeight.setText("=");
										tv_diffWeight.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
									}
									if ( diffWeight < 0) {
										tv_diffWeight.setText(GlblStatic.getLookWellNumber(diffWeight));
										tv_diffWeight.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
									}
									if ( diffReps > 0) {
										tv_diffReps.setText("+" + GlblStatic.getLookWellNumber(diffReps));
										tv_diffReps.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
									}
									if ( diffReps == 0) {
										tv_diffReps.setText("=");
										tv_diffReps.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
									}
									if ( diffReps < 0) {
										tv_diffReps.setText(GlblStatic.getLookWellNumber(diffReps));
										tv_diffReps.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
									}
								}
								break;
							case 2:
								if (set_current.time != -1) {	
									TextView tv_diffTime =  (TextView)rowView.findViewById(R.id.la_tv_diffTime);
									float diffTime = set_current.time - set_previous.time;
									if ( diffTime > 0) {
										tv_diffTime.setText("+" + GlblStatic.getLookWellNumber(diffTime));
										tv_diffTime.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
									}
									if ( diffTime == 0) {
										tv_diffTime.setText("=");
										tv_diffTime.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
									}
									if ( diffTime < 0) {
										tv_diffTime.setText(GlblStatic.getLookWellNumber(diffTime));
										tv_diffTime.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
									}
								}
								break;
							case 3:
								if (set_current.distance != -1) {
									TextView tv_diffDistance =  (TextView)rowView.findViewById(R.id.la_tv_diffDistance);
									float diffDistance = set_current.distance - set_previous.distance;
									if ( diffDistance > 0) {
										tv_diffDistance.setText("+" + GlblStatic.getLookWellNumber(diffDistance));
										tv_diffDistance.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
									}
									if ( diffDistance == 0) {
										tv_diffDistance.setText("=");
										tv_diffDistance.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
									}
									if ( diffDistance < 0) {
										tv_diffDistance.setText(GlblStatic.getLookWellNumber(diffDistance));
										tv_diffDistance.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
									}
									break;
								}
							case 4:
								if (set_current.distance != -1) {	
									TextView tv_diffDistance_m4 =  (TextView)rowView.findViewById(R.id.la_tv_diffDistance_m4);
									TextView tv_diffTime_m4 =  (TextView)rowView.findViewById(R.id.la_tv_diffTime_m4);
									float diffDistance_m4 = set_current.distance - set_previous.distance;
									float diffTime_m4 = set_current.time - set_previous.time;
									if ( diffDistance_m4  > 0) {
										tv_diffDistance_m4.setText("+" + GlblStatic.getLookWellNumber(diffDistance_m4));
										tv_diffDistance_m4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
									}
									if ( diffDistance_m4 == 0) {
										tv_diffDistance_m4.setText("=");
										tv_diffDistance_m4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
									}
									if ( diffDistance_m4 < 0) {
										tv_diffDistance_m4.setText(GlblStatic.getLookWellNumber(diffDistance_m4));
										tv_diffDistance_m4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
									}
									if ( diffTime_m4 > 0) {
										tv_diffTime_m4.setText("+" + GlblStatic.getLookWellNumber(diffTime_m4));
										tv_diffTime_m4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
									}
									if ( diffTime_m4 == 0) {
										tv_diffTime_m4.setText("=");
										tv_diffTime_m4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
									}
									if ( diffTime_m4 < 0) {
										tv_diffTime_m4.setText(GlblStatic.getLookWellNumber(diffTime_m4));
										tv_diffTime_m4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
									}
								}
								break;
						}
							
					}
					c2.close();
					// Plain current values are written after the comparison so that they appear
					// whether or not a previous set existed.
					switch (workout.measure) {
						case 1:
							tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) );
							tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) );
							break;
						case 2:
							tv_time.setText( String.valueOf(set_current.time) );
							break;
						case 3:
							tv_distance.setText( String.valueOf(set_current.distance) );
							break;
						case 4:
							tv_distance_m4.setText( GlblStatic.getLookWellNumber(set_current.distance) );
							tv_time_m4.setText( GlblStatic.getLookWellNumber(set_current.time) );
							break;
					}
				}
			} else {	// если история отключена, просто вывод текущего подхода
				switch (workout.measure) {
					case 1:
						tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) );
						tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) );
						break;
					case 2:
						tv_time.setText( String.valueOf(set_current.time) );
						break;
					case 3:
						tv_distance.setText( String.valueOf(set_current.distance) );
						break;
					case 4:
						tv_distance_m4.setText( GlblStatic.getLookWellNumber(set_current.distance) );
						tv_time_m4.setText( GlblStatic.getLookWellNumber(set_current.time) );
						break;
				}
				if (set_current.hard_sense!=-1) {
					vi_hardSense.setVisibility(View.VISIBLE);
					vi_hardSense.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense));
				}
			}

			// блок суперсета ***
			if (workout.th_exercise2 != null) {
				TextView tv_weight2 =  (TextView)rowView.findViewById(R.id.la_tv_weight2);
				TextView tv_reps2 =  (TextView)rowView.findViewById(R.id.la_tv_reps2);
				View vi_hardSense2 = rowView.findViewById(R.id.set_vi_hardSense2);
				View vi_hardSense2_prev = rowView.findViewById(R.id.set_vi_hardSense_hist2);
				vi_hardSense2.setVisibility(View.INVISIBLE);
				vi_hardSense2_prev.setVisibility(View.INVISIBLE);

				TextView tv_num2 = (TextView) rowView.findViewById(R.id.la_tv_num2);
				tv_num2.setText( String.valueOf(position+1)+".2" );
				if (set_current.weight2 != -1)
					tv_weight2.setText( GlblStatic.getLookWellNumber(set_current.weight2) );
				else tv_weight2.setText( "-" );
				if (set_current.reps2 != -1)
					tv_reps2.setText( GlblStatic.getLookWellNumber(set_current.reps2) );
				else tv_reps2.setText( "-" );

				// если есть ист - сопоставление текущей и пред комбо-ттр.
				if ( isShowHistory &&  previous_workout != null) {
					// все подходы системные текущей тр. - выделить (если история вкл)
					if (set_current.sys_type != 0) {
						tv_num2.setText( tv_num2.getText() + "*" );
		
						if (set_current.weight2 != -1)
							tv_weight2.setText( GlblStatic.getLookWellNumber(set_current.weight2) + "*" );
						else tv_weight2.setText( "-*" );
						if (set_current.reps2 != -1)
							tv_reps2.setText( GlblStatic.getLookWellNumber(set_current.reps2) + "*" );
						else tv_reps2.setText( "-*" );
				
						tv_num2.setTypeface(null, Typeface.ITALIC);
						tv_weight2.setTypeface(null, Typeface.ITALIC);
						tv_reps2.setTypeface(null, Typeface.ITALIC);
						tv_num2.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
						tv_weight2.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
						tv_reps2.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
			
						tv_num2.setTextSize(20f);
						tv_weight2.setTextSize(20f);
						tv_reps2.setTextSize(20f);	

						if (set_current.hard_sense2!=-1) {
							vi_hardSense2_prev.setVisibility(View.VISIBLE);
							vi_hardSense2_prev.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense2));
						}
					} else {	// подходы не системные
						if (set_current.hard_sense2!=-1) {
							vi_hardSense2.setVisibility(View.VISIBLE);
							vi_hardSense2.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense2));
						}

						Cursor c2 = previous_workout.getSets(true);		// демонстрируем все подходы
						if (position < c2.getCount()) {
							c2.moveToPosition(position);
							Set set_previous = new Set(context, sqdb, c2);
							if (set_previous.hard_sense2!=-1) {
								vi_hardSense2_prev.setVisibility(View.VISIBLE);
								vi_hardSense2_prev.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_previous.hard_sense2));
							}
							// The comparison runs only when the previous set has both a second
							// weight and second reps.
							if (set_previous.weight2 != -1 && set_previous.reps2 != -1) {
								float diffWeight = set_current.weight2-set_previous.weight2;
								float diffReps = set_current.reps2-set_previous.reps2;
						
								TextView tv4 =  (TextView)rowView.findViewById(R.id.la_tv_diffWeight2);
								TextView tv5 =  (TextView)rowView.findViewById(R.id.la_tv_diffReps2);
								if ( diffWeight>0) {
									tv4.setText("+" + GlblStatic.getLookWellNumber(diffWeight));
									tv4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
								}
								if ( diffWeight==0) {
									tv4.setText("=");
									tv4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
								}
								if ( diffWeight<0) {
									tv4.setText(GlblStatic.getLookWellNumber(diffWeight));
									tv4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
								}
								if ( diffReps>0) {
									tv5.setText("+" + GlblStatic.getLookWellNumber(diffReps));
									tv5.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
								}
								if ( diffReps==0) {
									tv5.setText("=");
									tv5.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
								}
								if ( diffReps<0) {
									tv5.setText(GlblStatic.getLookWellNumber(diffReps));
									tv5.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
								}
							}
						}
						// Writes the first exercise's plain weight and reps again, the same text
						// already set for this row.
						tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) );
						tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) );
						c2.close();
					}
				} else {	// история вообще выкл - отображаем текущий
					tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) );
					tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) );
					if (set_current.hard_sense2!=-1) {
						vi_hardSense2.setVisibility(View.VISIBLE);
						vi_hardSense2.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense2));
					}
				}
			}

			// блок трисета ***
			if (workout.th_exercise3 != null) {
				TextView tv_weight3 =  (TextView)rowView.findViewById(R.id.la_tv_weight3);
				TextView tv_reps3 =  (TextView)rowView.findViewById(R.id.la_tv_reps3);
				View vi_hardSense3 = rowView.findViewById(R.id.set_vi_hardSense3);
				View vi_hardSense3_prev = rowView.findViewById(R.id.set_vi_hardSense_hist3);
				vi_hardSense3.setVisibility(View.INVISIBLE);
				vi_hardSense3_prev.setVisibility(View.INVISIBLE);

				TextView tv_num3 = (TextView) rowView.findViewById(R.id.la_tv_num3);
				tv_num3.setText( String.valueOf(position+1)+".3" );
				if (set_current.weight3 != -1)
					tv_weight3.setText( GlblStatic.getLookWellNumber(set_current.weight3) );
				else tv_weight3.setText( "-" );
				if (set_current.reps3 != -1)
					tv_reps3.setText( GlblStatic.getLookWellNumber(set_current.reps3) );
				else tv_reps3.setText( "-" );

				// если есть ист - сопоставление текущей и пред комбо-ттр.
				if ( isShowHistory &&  previous_workout != null) {
					// все подходы системные текущей тр. - выделить (если история вкл)
					if (set_current.sys_type != 0) {
						tv_num3.setText( tv_num3.getText() + "*" );
		
						if (set_current.weight3 != -1)
							tv_weight3.setText( GlblStatic.getLookWellNumber(set_current.weight3) + "*" );
						else tv_weight3.setText( "-*" );
						if (set_current.reps3 != -1)
							tv_reps3.setText( GlblStatic.getLookWellNumber(set_current.reps3) + "*" );
						else tv_reps3.setText( "-*" );
				
						tv_num3.setTypeface(null, Typeface.ITALIC);
						tv_weight3.setTypeface(null, Typeface.ITALIC);
						tv_reps3.setTypeface(null, Typeface.ITALIC);
						tv_num3.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
						tv_weight3.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
						tv_reps3.setTextColor(context.getResources().getColor(R.color.lastApproachResults));
			
						tv_num3.setTextSize(20f);
						tv_weight3.setTextSize(20f);
						tv_reps3.setTextSize(20f);	

						if (set_current.hard_sense3!=-1) {
							vi_hardSense3_prev.setVisibility(View.VISIBLE);
							vi_hardSense3_prev.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense3));
						}
					} else {	// подходы не системные
						if (set_current.hard_sense3!=-1) {
							vi_hardSense3.setVisibility(View.VISIBLE);
							vi_hardSense3.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense3));
						}

						Cursor c2 = previous_workout.getSets(true);		// демонстрируем все подходы
						if (position < c2.getCount()) {
							c2.moveToPosition(position);
							Set set_previous = new Set(context, sqdb, c2);
							if (set_previous.hard_sense3!=-1) {
								vi_hardSense3_prev.setVisibility(View.VISIBLE);
								vi_hardSense3_prev.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_previous.hard_sense3));
							}
							if (set_previous.weight3 != -1 && set_previous.reps3 != -1) {
								float diffWeight = set_current.weight3-set_previous.weight3;
										float diffReps = set_current.reps3-set_previous.reps3;
						
								TextView tv4 =  (TextView)rowView.findViewById(R.id.la_tv_diffWeight3);
								TextView tv5 =  (TextView)rowView.findViewById(R.id.la_tv_diffReps3);
								if ( diffWeight>0) {
									tv4.setText("+" + GlblStatic.getLookWellNumber(diffWeight));
									tv4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
								}
								if ( diffWeight==0) {
									tv4.setText("=");
									tv4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
								}
								if ( diffWeight<0) {
									tv4.setText(GlblStatic.getLookWellNumber(diffWeight));
									tv4.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
								}
								if ( diffReps>0) {
									tv5.setText("+" + GlblStatic.getLookWellNumber(diffReps));
									tv5.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsMore));
								}
								if ( diffReps==0) {
									tv5.setText("=");
									tv5.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsSame));
								}
								if ( diffReps<0) {
									tv5.setText(GlblStatic.getLookWellNumber(diffReps));
									tv5.setTextColor(context.getResources().getColor(R.color.weightOrRepsIsLess));
								}
							}
						}
						tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) );
						tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) );
						c2.close();
					}
				} else {	// история вообще выкл - отображаем текущий
					tv_weight.setText( GlblStatic.getLookWellNumber(set_current.weight) );
					tv_reps.setText( GlblStatic.getLookWellNumber(set_current.reps) );
					if (set_current.hard_sense3!=-1) {
						vi_hardSense3.setVisibility(View.VISIBLE);
						vi_hardSense3.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(set_current.hard_sense3));
					}
				}
			}

			return rowView;
		}
	}

	/**
	 * Action 1 adds a new set, 2 adds a set based on the selected one, 3 edits the selected one.
	 * OK validates the fields for the measure, copies them into set, saves or adds it, and for an
	 * add restarts the rest chronometer and the optional alarm and notifier.
	 */
	private void showApproachAddOrEditDialog(int action) {

		if (action==1) set = new Set(cntxt, sqdb);	// создаем новое в sets

		LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_set, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);
		
		final EditText et_weight = (EditText) promptsView.findViewById(R.id.da_et_weight);
		final EditText et_reps = (EditText) promptsView.findViewById(R.id.da_et_reps);
		final EditText et_time = (EditText) promptsView.findViewById(R.id.da_et_time);
		final EditText et_distance = (EditText) promptsView.findViewById(R.id.da_et_distance);
		final EditText et_distance_m4 = (EditText) promptsView.findViewById(R.id.da_et_distance_m4);
		final EditText et_time_m4 = (EditText) promptsView.findViewById(R.id.da_et_time_m4);
		final SeekBar sb_hardsense = (SeekBar) promptsView.findViewById(R.id.da_sb_hardsense);
		final TextView tv_hardsenseDescription = (TextView)promptsView.findViewById(R.id.da_tv_hardsenseDescription);
		final EditText et_weight2 = (EditText) promptsView.findViewById(R.id.da_et_weight2);
		final EditText et_reps2 = (EditText) promptsView.findViewById(R.id.da_et_reps2);
		final SeekBar sb_hardsense2 = (SeekBar) promptsView.findViewById(R.id.da_sb_hardsense2);
		final TextView tv_hardsenseDescription2 = (TextView)promptsView.findViewById(R.id.da_tv_hardsenseDescription2);
		final EditText et_weight3 = (EditText) promptsView.findViewById(R.id.da_et_weight3);
		final EditText et_reps3 = (EditText) promptsView.findViewById(R.id.da_et_reps3);
		final SeekBar sb_hardsense3 = (SeekBar) promptsView.findViewById(R.id.da_sb_hardsense3);
		final TextView tv_hardsenseDescription3 = (TextView)promptsView.findViewById(R.id.da_tv_hardsenseDescription3);
		View ll_weightRepsSection = promptsView.findViewById(R.id.da_ll_weightRepsSection);
		View ll_supersetGroup = promptsView.findViewById(R.id.da_ll_supersetGroup);
		View ll_trisetGroup = promptsView.findViewById(R.id.da_ll_trisetGroup);
		View fl_timeSection = promptsView.findViewById(R.id.da_fl_timeSection);
		View fl_distanceSection = promptsView.findViewById(R.id.da_fl_distanceSection);
		View fl_distanceTimeSection = promptsView.findViewById(R.id.da_ll_distanceTimeSection);
        
		// The description and its colour follow the seek bar; progress 0 later means no hard
		// sense.
		sb_hardsense.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(sb_hardsense.getProgress(), cntxt));
				tv_hardsenseDescription.setTextColor(GlblStatic.getHardSenseColorById(cntxt, sb_hardsense.getProgress()));
			}
	    });
		
		// инициализация и слушатели
		TextView btn_decrease;
		TextView btn_increase;
		
		// The plus/minus buttons for the measure are wired here, using the workout's steps read at
		// the time of each click.
		switch (workout.measure) {
			case 1:
				btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseWeight);
				btn_decrease.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Subtracts the first weight step and stops at 0, e.g. 50 with step 2.5
						// gives 47.5; text that does not parse becomes 0.
						float newWeight = 0;
						try { float weight = Float.parseFloat(et_weight.getText().toString());
						newWeight = weight - workout.getStep(1,1);
						if (newWeight < 0) newWeight = 0;
						} catch (NumberFormatException e)	{}		
						et_weight.setText(GlblStatic.getLookWellNumber(newWeight));
					}});
				btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseWeight);
				btn_increase.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// An empty field becomes one step; other text that does not parse becomes
						// 0.
						float newWeight = 0;
						try { 
							if (et_weight.getText().toString().equals("")) 
								newWeight = workout.getStep(1,1);  
							else { 
								float weight = Float.parseFloat(et_weight.getText().toString());
								newWeight = weight + workout.getStep(1,1);
							}
						} catch (NumberFormatException e)	{}		
						et_weight.setText( GlblStatic.getLookWellNumber(newWeight) );
					}});
				btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseReps);
				btn_decrease.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newReps = 0;
						try{ float reps = Float.parseFloat(et_reps.getText().toString());
						// The int cast drops fractions, e.g. 7.5 gives 6.5 and then 6; the plus
						// button likewise turns 7.5 into 8.
						newReps = (int)(reps - 1);
						if (newReps < 0) newReps = 0;
						} catch (NumberFormatException e)	{}
						et_reps.setText(GlblStatic.getLookWellNumber(newReps));
					}});
				btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseReps);
				btn_increase.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newReps = 0;
						try { 
							if (et_reps.getText().toString().equals(""))
								newReps = 1;
							else { 
								float reps = Float.parseFloat(et_reps.getText().toString());
								newReps = (int)(reps + 1);
							}
						} catch (NumberFormatException e)	{}
						et_reps.setText(GlblStatic.getLookWellNumber(newReps));
					}});
				
				if (workout.th_exercise2 != null) {
					btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseWeight2);
					btn_decrease.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newWeight = 0;
							try { float weight = Float.parseFloat(et_weight2.getText().toString());
							newWeight = weight - workout.getStep(1,2);
							if (newWeight < 0) newWeight = 0;
							} catch (NumberFormatException e)	{}		
							et_weight2.setText(GlblStatic.getLookWellNumber(newWeight));
						}});
					btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseWeight2);
					btn_increase.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newWeight = 0;
							try { 
								if (et_weight2.getText().toString().equals("")) 
									newWeight = workout.getStep(1,2);
								else { 
									float weight = Float.parseFloat(et_weight2.getText().toString());
									newWeight = weight + workout.getStep(1,2);
								}
							} catch (NumberFormatException e)	{}		
							et_weight2.setText(GlblStatic.getLookWellNumber(newWeight));
						}});
					btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseReps2);
					btn_decrease.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newReps = 0;
							try{ float reps = Float.parseFloat(et_reps2.getText().toString());
							// Unlike the first exercise, these reps keep fractions: 7.5 becomes
							// 6.5.
							newReps = reps - 1;
							if (newReps < 0) newReps = 0;
							} catch (NumberFormatException e)	{}
							et_reps2.setText(GlblStatic.getLookWellNumber(newReps));
						}});
					btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseReps2);
					btn_increase.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newReps = 0;
							try { 
								if (et_reps2.getText().toString().equals("")) 
									newReps = 1;
								else { 
									newReps = Float.parseFloat(et_reps2.getText().toString()) + 1;
								}
							} catch (NumberFormatException e)	{}
							et_reps2.setText(GlblStatic.getLookWellNumber(newReps));
						}});
					
					sb_hardsense2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) {}
						public void onStartTrackingTouch(SeekBar seekBar) {}
						
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							tv_hardsenseDescription2.setTextColor(GlblStatic.getHardSenseColorById(cntxt, sb_hardsense2.getProgress()));
							tv_hardsenseDescription2.setText(GlblStatic.getHardSenseDescrById(sb_hardsense2.getProgress(), cntxt));
						}
				    });
				}
				
				if (workout.th_exercise3 != null) {
					btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseWeight3);
					btn_decrease.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newWeight = 0;
							try { float weight = Float.parseFloat(et_weight3.getText().toString());
							newWeight = weight - workout.getStep(1,3);
							if (newWeight < 0) newWeight = 0;
							} catch (NumberFormatException e)	{}		
							et_weight3.setText(GlblStatic.getLookWellNumber(newWeight));
						}});
					btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseWeight3);
					btn_increase.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newWeight = 0;
							try { 
								if (et_weight3.getText().toString().equals("")) 
									newWeight = workout.getStep(1,3);
								else { 
									float weight = Float.parseFloat(et_weight3.getText().toString());
									newWeight = weight + workout.getStep(1,3);
								}
							} catch (NumberFormatException e)	{}		
							et_weight3.setText(GlblStatic.getLookWellNumber(newWeight));
						}});
					btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseReps3);
					btn_decrease.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newReps = 0;
							try{ float reps = Float.parseFloat(et_reps3.getText().toString());
							newReps = reps - 1;
							if (newReps < 0) newReps = 0;
							} catch (NumberFormatException e)	{}
							et_reps3.setText(GlblStatic.getLookWellNumber(newReps));
						}});
					btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseReps3);
					btn_increase.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							float newReps = 0;
							try { 
								if (et_reps3.getText().toString().equals("")) 
									newReps = 1;
								else { 
									newReps = Float.parseFloat(et_reps3.getText().toString()) +1;
								}
							} catch (NumberFormatException e)	{}
							et_reps3.setText(GlblStatic.getLookWellNumber(newReps));
						}});
					
					sb_hardsense3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) {}
						public void onStartTrackingTouch(SeekBar seekBar) {}
						
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							tv_hardsenseDescription3.setTextColor(GlblStatic.getHardSenseColorById(cntxt, sb_hardsense3.getProgress()));
							tv_hardsenseDescription3.setText(GlblStatic.getHardSenseDescrById(sb_hardsense3.getProgress(), cntxt));
						}
				    });
				}
		
				break;
		
			// Time changes by step 2, floored at 0 when lowered.
			case 2:
				btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseTime);
				btn_decrease.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newTime = 0;
						try { 
							float time = Float.parseFloat(et_time.getText().toString());
							newTime = time - workout.getStep(2);
							if (newTime < 0) newTime = 0;
						} catch (NumberFormatException e)	{}		
						et_time.setText(GlblStatic.getLookWellNumber(newTime));
					}});
				btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseTime);
				btn_increase.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newTime = 0;
						try { 
							if (et_time.getText().toString().equals("")) 
								newTime = workout.getStep(2);
							else { 
								float time = Float.parseFloat(et_time.getText().toString());	
								newTime = time + workout.getStep(2);
							}
						} catch (NumberFormatException e)	{}		
						et_time.setText(GlblStatic.getLookWellNumber(newTime));
					}});
				break;
		
			// Distance changes by step 3, with the same empty and parse rules as weight.
			case 3:
				btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseDistance);
				btn_decrease.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newDistance = 0;
						try { 
							float distance = Float.parseFloat(et_distance.getText().toString());
							newDistance = distance - workout.getStep(3);
							if (newDistance < 0) newDistance = 0;
						} catch (NumberFormatException e)	{}		
						et_distance.setText(GlblStatic.getLookWellNumber(newDistance));
					}});
				btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseDistance);
				btn_increase.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newDistance = 0;
						try { 
							if (et_distance.getText().toString().equals("")) 
								newDistance = workout.getStep(3);
							else {
								float distance = Float.parseFloat(et_distance.getText().toString());	
								newDistance = distance + workout.getStep(3);
							}
						} catch (NumberFormatException e)	{}		
						et_distance.setText(GlblStatic.getLookWellNumber(newDistance));
					}});
				break;
		
			// Measure 4 uses step 3 for distance and step 2 for time; time results are cut to
			// whole numbers by the int cast.
			case 4:
				btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseDistance_m4);
				btn_decrease.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newDistance_m4 = 0;
						try { float distance_m4 = Float.parseFloat(et_distance_m4.getText().toString());
						newDistance_m4 = distance_m4 - workout.getStep(3);
						if (newDistance_m4 < 0) newDistance_m4 = 0;
						} catch (NumberFormatException e)	{}		
						et_distance_m4.setText( GlblStatic.getLookWellNumber(newDistance_m4) );
					}});
				btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseDistance_m4);
				btn_increase.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newDistance_m4 = 0;
						try { 
							if (et_distance_m4.getText().toString().equals("")) newDistance_m4 = workout.getStep(3);
							else { float distance_m4 = Float.parseFloat(et_distance_m4.getText().toString());	
							newDistance_m4 = distance_m4 + workout.getStep(3);
							}
						} catch (NumberFormatException e)	{}		
						et_distance_m4.setText( GlblStatic.getLookWellNumber(newDistance_m4) );
					}});
				btn_decrease = (TextView) promptsView.findViewById(R.id.da_tv_decreaseTime_m4);
				btn_decrease.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newTime_m4 = 0;
						try { float time_m4 = Float.parseFloat(et_time_m4.getText().toString());
						newTime_m4 = (int)(time_m4 - workout.getStep(2));
						if (newTime_m4 < 0) newTime_m4 = 0;
						} catch (NumberFormatException e)	{}		
						et_time_m4.setText( GlblStatic.getLookWellNumber(newTime_m4) );
					}});
				btn_increase = (TextView) promptsView.findViewById(R.id.da_tv_increaseTime_m4);
				btn_increase.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						float newTime_m4 = 0;
						try { 
							if (et_time_m4.getText().toString().equals("")) newTime_m4 = workout.getStep(2);
							else { float time_m4 = Float.parseFloat(et_time_m4.getText().toString());	
							newTime_m4 = (int)(workout.getStep(2) + time_m4);
							}
						} catch (NumberFormatException e)	{}		
						et_time_m4.setText( GlblStatic.getLookWellNumber(newTime_m4) );
					}});
				break;
		}

		alertDialogBuilder
			.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// overridden in OnShowListener
				}
			})
			.setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
					// -1 is the stored value for "no hard sense", used here for the third
					// exercise.
					int noHardSenseValue = -1;
					Boolean noErrors = true;
					// Each empty required field gets an error; a filled one has its error cleared,
					// so old errors disappear when the user retries.
					switch (workout.measure) {
						case 1:
							if (et_weight.getText().toString().trim().equals("")) {
								et_weight.setError(getString(R.string._errmsg_fillField));
								noErrors = false;
							} else et_weight.setError(null);
							if (et_reps.getText().toString().trim().equals("")) {
								et_reps.setError(getString(R.string._errmsg_fillField));
								noErrors = false;
							} else et_reps.setError(null);
							if (workout.th_exercise2 != null) {
								if (et_weight2.getText().toString().trim().equals("")) {
									et_weight2.setError(getString(R.string._errmsg_fillField));
									noErrors = false;
								} else et_weight2.setError(null);
								if (et_reps2.getText().toString().trim().equals("")) {
									et_reps2.setError(getString(R.string._errmsg_fillField));
									noErrors = false;
								} else et_reps2.setError(null);
							}
							if (workout.th_exercise3 != null) {
								if (et_weight3.getText().toString().trim().equals("")) {
									et_weight3.setError(getString(R.string._errmsg_fillField));
									noErrors = false;
								} else et_weight3.setError(null);
								if (et_reps3.getText().toString().trim().equals("")) {
									et_reps3.setError(getString(R.string._errmsg_fillField));
									noErrors = false;
								} else et_reps3.setError(null);
							}
							break;
						case 2:
							if (et_time.getText().toString().trim().equals("")) {
								et_time.setError(getString(R.string._errmsg_fillField));
								noErrors = false;
							} else et_time.setError(null);
							break;
						case 3:
							if (et_distance.getText().toString().trim().equals("")) {
								et_distance.setError(getString(R.string._errmsg_fillField));
								noErrors = false;
							} else et_distance.setError(null);
							break;
						case 4:
							if (et_distance_m4.getText().toString().trim().equals("")) {
								et_distance_m4.setError(getString(R.string._errmsg_fillField));
								noErrors = false;
							} else et_distance_m4.setError(null);
							if (et_time_m4.getText().toString().trim().equals("")) {
								et_time_m4.setError(getString(R.string._errmsg_fillField));
								noErrors = false;
							} else et_time_m4.setError(null);
							break;
					}
					if (noErrors) {
						// Seek bar progress 0 is stored as -1, e.g. progress 3 is stored as 3 and
						// progress 0 as -1.
						set.hard_sense = (sb_hardsense.getProgress()==0)?-1:sb_hardsense.getProgress();
						switch (workout.measure) {
							case 1:
								set.weight = Float.parseFloat(et_weight.getText().toString());
								set.reps = Float.parseFloat(et_reps.getText().toString());
								if (workout.th_exercise2 != null) {
									set.weight2 = Float.parseFloat(et_weight2.getText().toString());
									set.reps2 = Float.parseFloat(et_reps2.getText().toString());
									set.hard_sense2 = (sb_hardsense2.getProgress()==0)?-1:sb_hardsense2.getProgress();
								}
								if (workout.th_exercise3 != null) {
									set.weight3 = Float.parseFloat(et_weight3.getText().toString());
									set.reps3 = Float.parseFloat(et_reps3.getText().toString());
									set.hard_sense3 = (sb_hardsense3.getProgress()==0)?noHardSenseValue:sb_hardsense3.getProgress();
								}
								break;
							case 2:
								// Like weight and reps, time and distance accept fractions (a
								// fractional step gives them).
								set.time = Float.parseFloat(et_time.getText().toString());
								break;
							case 3:
								set.distance = Float.parseFloat(et_distance.getText().toString());
								break;
							case 4:
								set.distance = Float.parseFloat(et_distance_m4.getText().toString());
								set.time = Float.parseFloat(et_time_m4.getText().toString());
								break;
						}
						// An edit saves the set in place; both add actions stamp the current time
						// as the finish time, cancel any alarm and add the set, then flag the
						// parent list for a refresh.
						if (action == 3){
							set.save();
						} else { // если добавл или добав на основе
							set.finishDateTime = Calendar.getInstance().getTimeInMillis();
							S_Timer.alarmTime = -1;
							workout.addSet(set);
							((ABA_Execution) cntxt).isNeedToRefreshParentList = true;
							// For an ongoing workout the chronometer restarts from zero and the
							// timer section appears. With "isAutoSetAlarm" on, clicking the on
							// button runs onClick, which counts from the set just added. The
							// notifier is then updated with this workout's id and title.
							if ( !training.isFinished() && !workout.isFinished() )  {
								//~~таймер
								ch_fromFinLastRep.setBase(SystemClock.elapsedRealtime());
								ch_fromFinLastRep.start();
								((LinearLayout) v.findViewById(R.id.aps_ll_timerSection)).setVisibility(View.VISIBLE);

								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
								if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "isAutoSetAlarm", false) ) {
									btn_onSound.performClick();
								}
					
								if (isNotify) {
									Intent intent2 = new Intent(cntxt, S_Notifier.class);
									intent2.putExtra("training_id", Long.valueOf(training._id));
									intent2.putExtra("landmark", training.landmark);
									intent2.putExtra("workout_id", Long.valueOf(workout._id));
									intent2.putExtra("thExNames", workout.getCommonTitle());
									try { cntxt.startService(intent2); } catch (Exception e) {}
								}
							}
						}
						// The list is rebuilt from the database after every change; only actions 2
						// and 3 then recompute the menu items.
						fillList();
						if (action == 2 || action == 3)
							actualizeActionBarItems();
						alertDialog.dismiss();
					}
			    }
		    });
		}
	});

		// The extra exercise groups are hidden when the workout has no second or third exercise.
		if (workout.th_exercise2 == null)
			ll_supersetGroup.setVisibility(View.GONE);
		if (workout.th_exercise3 == null)
			ll_trisetGroup.setVisibility(View.GONE);

		// Hides the three dialog sections that do not belong to the measure.
		switch (workout.measure) {
			case 1:
				fl_timeSection.setVisibility(View.GONE);
				fl_distanceSection.setVisibility(View.GONE);
				fl_distanceTimeSection.setVisibility(View.GONE);
				break;
			case 2:
				ll_weightRepsSection.setVisibility(View.GONE);
				fl_distanceSection.setVisibility(View.GONE);
				fl_distanceTimeSection.setVisibility(View.GONE);
				break;
			case 3:
				ll_weightRepsSection.setVisibility(View.GONE);
				fl_timeSection.setVisibility(View.GONE);
				fl_distanceTimeSection.setVisibility(View.GONE);
				break;
			case 4:
				ll_weightRepsSection.setVisibility(View.GONE);
				fl_timeSection.setVisibility(View.GONE);
				fl_distanceSection.setVisibility(View.GONE);
				break;
		}
		
		if (action == 1) {
			// поиск послед подxода, если отсутствует - из ist, если и там нет - начальный созданный
			set = workout.getLastSet();
			if ( set == null && isShowHistory && previous_workout!= null ) {
				// The history fallback takes the previous workout's first set, counting warm-up
				// sets according to isShowWarmupApps.
				set = previous_workout.getFirstSet(isShowWarmupApps);
			}
		} 
		if (set == null) { // если есть ничего не послед и не получ , то  создаем дефолт.
			set = new Set(cntxt, sqdb);
			// Defaults show the description and colour for hard sense -1; the fields keep their
			// layout defaults.
			tv_hardsenseDescription.setTextColor(GlblStatic.getHardSenseColorById(cntxt, -1));
			tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(set.hard_sense, cntxt));
			if (workout.th_exercise2 != null) {
				tv_hardsenseDescription2.setTextColor(GlblStatic.getHardSenseColorById(cntxt, -1));
				tv_hardsenseDescription2.setText(GlblStatic.getHardSenseDescrById(set.hard_sense2, cntxt));
			}
			if (workout.th_exercise3 != null) {
				tv_hardsenseDescription3.setTextColor(GlblStatic.getHardSenseColorById(cntxt, -1));
				tv_hardsenseDescription3.setText(GlblStatic.getHardSenseDescrById(set.hard_sense3, cntxt));
			}
		} else {
			tv_hardsenseDescription.setTextColor(GlblStatic.getHardSenseColorById(cntxt, set.hard_sense));
			tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(set.hard_sense, cntxt));
			// A hard sense of -1 leaves the seek bar at its initial progress.
			if (set.hard_sense!=-1) sb_hardsense.setProgress(set.hard_sense);
			
			switch (workout.measure) {
				case 1:
					et_weight.setText( GlblStatic.getLookWellNumber(set.weight) );
					et_reps.setText( GlblStatic.getLookWellNumber(set.reps) );
					if (workout.th_exercise2 != null) {
						// A second weight of -1 empties both second-exercise fields; the reps
						// field also tests weight2.
						et_weight2.setText( (set.weight2 == -1)?"":GlblStatic.getLookWellNumber(set.weight2) );
						et_reps2.setText( (set.weight2 == -1)?"":GlblStatic.getLookWellNumber(set.reps2) );
						tv_hardsenseDescription2.setTextColor(GlblStatic.getHardSenseColorById(cntxt, set.hard_sense2));
						tv_hardsenseDescription2.setText(GlblStatic.getHardSenseDescrById(set.hard_sense2, cntxt));
						// If setting the progress throws, the bar falls back to 0.
						try{sb_hardsense2.setProgress(set.hard_sense2);} catch (Exception e){sb_hardsense2.setProgress(0);}
					}
					if (workout.th_exercise3 != null) {
						et_weight3.setText( (set.weight3 == -1)?"":GlblStatic.getLookWellNumber(set.weight3) );
						et_reps3.setText( (set.weight3 == -1)?"":GlblStatic.getLookWellNumber(set.reps3) );
						tv_hardsenseDescription3.setTextColor(GlblStatic.getHardSenseColorById(cntxt, set.hard_sense3));
						tv_hardsenseDescription3.setText(GlblStatic.getHardSenseDescrById(set.hard_sense3, cntxt));
						try{sb_hardsense3.setProgress(set.hard_sense3);} catch (Exception e){sb_hardsense3.setProgress(0);}
					}
					break;
				case 2:
					et_time.setText( String.valueOf(set.time) );
					break;
				case 3:
					et_distance.setText( String.valueOf(set.distance) );
					break;
				case 4:
					et_distance_m4.setText( GlblStatic.getLookWellNumber(set.distance) );
					et_time_m4.setText( GlblStatic.getLookWellNumber(set.time) );
					break;
			}
		}
		// Focus goes to the description so that no edit text takes it when the dialog opens.
		tv_hardsenseDescription.setFocusableInTouchMode(true);
		tv_hardsenseDescription.requestFocus();
		// Title v2 for editing (action 3), v1 for both add actions.
		alertDialog.setTitle(
				(action != 1 && action != 2)?
						R.string.thexs_ale_title_v2
						:R.string.thexs_ale_title_v1
		);
		alertDialog.show();
	}

	/**
	 * Yes marks the workout finished, stores its computed hard sense, clears this workout's alarm
	 * and closes the activity with RESULT_OK; No leaves everything as it was.
	 */
	private void showFinishWorkoutDialog() {
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		dia.setTitle( getString(R.string.aps_dia_finishTitle) );
		dia.setMessage(getString(R.string.aps_ale_isFinishedQuestion));
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				workout.setFinished();
				workout.setHardSense( workout.getAutoHardSense() );
				if (S_Timer.workout_id == workout._id) S_Timer.alarmTime = -1;
            	Intent intent = new Intent();
            	getActivity().setResult(Activity.RESULT_OK, intent); 
            	getActivity().finish();  
			}
		});
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		dia.show();
	}
	
	private void showDeleteDialog() {
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		dia.setTitle(R.string._dia_confirmDeleteTitle);
		// The message shows the set being deleted, e.g. weight 60 and reps 8 give "60x8"; measure
		// 4 gives distance x time.
		String res = "";
		if (workout.measure==1) 
			res = GlblStatic.getLookWellNumber(set.weight) + "x" + GlblStatic.getLookWellNumber(set.reps);
		if (workout.measure==2)		
			res = String.valueOf(set.time);
		if (workout.measure==3)		
			res = String.valueOf(set.distance);
		if (workout.measure==4) 
			res = GlblStatic.getLookWellNumber(set.distance) + "x" + GlblStatic.getLookWellNumber(set.time);
		dia.setMessage(String.format(getString(R.string.deleteQuestion), res));
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				workout.deleteSet(set._id);
				// When no sets remain, warm-up sets are shown again so this flag does not stay
				// off.
				if (workout.getSetsAmount(true) == 0) isShowWarmupApps = true;
				fillList();
				// After the deletion the timer is recomputed from the new last set; with none
				// left, refreshTimer hides the timer section.
				if (S_Timer.workout_id == workout._id) S_Timer.alarmTime = -1;
				refreshTimer();
				((ABA_Execution) cntxt).isNeedToRefreshParentList = true;
				actualizeActionBarItems();
				Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();						
			}
		});
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		dia.show();
	}

    /**
     * Обновляет доступность определенных кнопок в Action bar.
     */
    private void actualizeActionBarItems() {
		// Hides all six toggles, then shows only the ones that apply. With history off, only "show
		// history" appears. With history and a previous workout there are "hide history", the
		// warm-up toggle (only when this workout has sets and no second exercise) and the
		// program-day toggle (only when the training has a landmark). With no previous workout,
		// only "don't check program day" can appear, when the check is on.
		menubtn_showHistory.setVisible(false);
		menubtn_hideHistory.setVisible(false);
		menubtn_showWarmupApps.setVisible(false);
		menubtn_hideWarmupApps.setVisible(false);
		menubtn_dontCheckProgramDay.setVisible(false);
		menubtn_checkProgramDay.setVisible(false);
		
		if (isShowHistory)
		{
			if (previous_workout != null) {
				menubtn_hideHistory.setVisible(true);
				if (workout.getLastSet() != null
						&& workout.th_exercise2 == null) {	// для суперсета и трисета не отображаем возможность показывать разминочные подходы
					menubtn_hideWarmupApps.setVisible(isShowWarmupApps);
					menubtn_showWarmupApps.setVisible(isShowWarmupApps==false);
				}
				if ( training.hasLandmark() ) {
					menubtn_dontCheckProgramDay.setVisible(isCheckProgramDay);
					menubtn_checkProgramDay.setVisible(isCheckProgramDay==false);
				}
			} else if ( isCheckProgramDay ) {
				menubtn_dontCheckProgramDay.setVisible(true);
			}
		}
		else	// истории нет
		{
			menubtn_showHistory.setVisible(true);
		}
    }
    
	/**
	 * Устанавливается таймер на от надо счета прошлого подхода.
	 */
	private void refreshTimer() {
        // Restarts the rest chronometer so it reads the time since the last set finished. The base
        // is shifted back by the elapsed milliseconds: with diff = 95000 the display starts at
        // 01:35. Sets finished MAX_REAL_REST_TIME (30 minutes) ago or longer leave the timer
        // section as it was, so it stays hidden from onCreateView. A workout with no sets hides
        // the section.
        Set set_last = workout.getLastSet();
        if (set_last != null) {
	        long diff = Calendar.getInstance().getTimeInMillis() - set_last.finishDateTime;
	        if ( diff < Workout.MAX_REAL_REST_TIME ) {
	        	ch_fromFinLastRep.setBase( SystemClock.elapsedRealtime() - diff );
	    	    ch_fromFinLastRep.start();
				((LinearLayout) v.findViewById(R.id.aps_ll_timerSection)).setVisibility(View.VISIBLE);
	        } 
        } else {
			((LinearLayout) v.findViewById(R.id.aps_ll_timerSection)).setVisibility(View.GONE);
		}
	}
}
