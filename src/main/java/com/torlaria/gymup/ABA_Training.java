/*
 * Shows one training's workouts as a list with live timers and lets the user add, edit, delete,
 * mark and rate workouts, attach a comment, copy a workout into a program day, and finish the
 * training. onCreate loads the Training named by the intent's training_id, reads preferences and
 * calls fillList, which rebuilds the cursor, the comment footer and the Workout_CursorAdapter.
 * Most actions write through Training or Workout and then call fillList and often recalcTimers.
 * The workout field is shared state: the context menu, the add dialog or the notification path
 * sets it, and later dialog callbacks and onActivityResult read it. Handbook picks return through
 * onActivityResult into the dialog's et1 to et3 fields, so they depend on
 * showWorkoutAddOrEditDialog having run first.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.DbBackuper;
import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Day;
import com.torlaria.gymup_train.Exercise;
import com.torlaria.gymup_train.Set;
import com.torlaria.gymup_train.ThExercise;
import com.torlaria.gymup_train.Training;
import com.torlaria.gymup_train.Trainings;
import com.torlaria.gymup_train.Workout;

import java.io.IOException;
import java.util.Calendar;

/**
 * Окно просмотра подходов тренировки. Вызвать можно из двух мест: 1) нажав в списке тренировок (таб), 2) из уведомления.
 * isNeedToUpdateParent -> результат onActivityResult в окне Training.
 */
public class ABA_Training  extends ActionBarActivity implements OnClickListener {
	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;	
	private ListView lv_workouts;	
	private Chronometer ch_fromStartTraining; // время от начала тренировки
	private Chronometer ch_fromFinLastEx; // время от окончания последнего завершенного упражнения
	private LinearLayout ll_timersSection;
	private View vi_hint;
	private boolean isShowFinishBtn = true;
	/**
	 * Cursor behind the current adapter; fillList closes the old one before querying a new one and
	 * onDestroy closes the last, so at most one is left open by this screen.
	 */
	private Cursor c_list = null;
	private Trainings trainings;
	private Training training;
	/**
	 * Workout the user is acting on; it is replaced by onCreateContextMenu, by the add dialog and
	 * by the notification path, and read by the context item handlers, dialog callbacks and
	 * onActivityResult.
	 */
	private Workout workout;
	/**
	 * Cursor position of the first finished workout the adapter has seen, or -1 before one is
	 * seen; fillList resets it so numbering of finished rows starts again at 1 after each rebuild.
	 */
	private long firstFinItemPosition;
	private boolean isNeedToUpdateParent = false; // признак. В зависимости от его значения глобальный список тренировок
	                                              // в окне Trainings (окно стоит в списке) будет/не будет обновлен.
	private boolean isHideWorkoutsImgs, isNotify, isShowHintsInEmptyForms, isShowUnfinExsAtTop;
	private View vi_footer;

	// Controls used into dialogs
	private AlertDialog alertDialog2;
	/**
	 * Views of the add/edit workout dialog, kept as fields because onActivityResult writes into
	 * et1 to et3 when a handbook returns; showWorkoutAddOrEditDialog assigns them and they stay
	 * null until it first runs.
	 */
	private TextView tv1, tv2, tv3;
	private EditText et1, et2, et3;
 	private RadioButton rb_isAlone, rb_isSuperset, rb_isTriset;
	private Button btn_chooseRule;
	private EditText et_rule, et_measure;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);
        sqhelper = new SQLOH_GymDB(cntxt);
        // This one writable handle is passed to every Training, Workout, Day and ThExercise built
        // here; onDestroy closes it through the helper.
        sqdb = sqhelper.getWritableDatabase();
        lv_workouts = (ListView) findViewById(R.id.wos_lv_workouts);
        ch_fromStartTraining = (Chronometer) findViewById(R.id.wos_ch_fromStartTraining);
        ch_fromFinLastEx = (Chronometer) findViewById(R.id.wos_ch_fromFinLastWorkout);
        ll_timersSection = (LinearLayout) findViewById(R.id.wos_ll_timersSection);
        vi_hint = findViewById(R.id.wos_sv_hint);
        vi_footer = getLayoutInflater().inflate(R.layout.ftr_training_comment, null);
        
        ch_fromStartTraining.setOnClickListener(this);
        ch_fromFinLastEx.setOnClickListener(this);
        registerForContextMenu(lv_workouts);
        
        // Row taps open the execution screen for that workout with a request code whose RESULT_OK
        // makes onActivityResult rebuild the list and timers.
        lv_workouts.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// The comment footer added in refreshFooter reports id -1 through the list's
            	// wrapping adapter, which is how a tap on it is told apart from a workout row,
            	// whose id is its database key.
            	if ( id == -1) { // если это футер нажат
            		showCommentAddOrEditDialog();
            	} else {
            		Intent intent = new Intent(cntxt, ABA_Execution.class);
                    intent.putExtra("workout_id", Long.valueOf(id));
            		startActivityForResult(intent, GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID);
            	}
            }
        }); 

        trainings = new Trainings(cntxt, sqdb);
        // A missing training_id yields -1, which is passed unchanged to the Training constructor.
        training = new Training(cntxt, sqdb, getIntent().getLongExtra("training_id", -1));
        isNeedToUpdateParent = getIntent().getBooleanExtra("isNeedToUpdateParent", false);
        
        // A finished training gets no finish menu item and a hidden timer section; recalcTimers is
        // skipped so the chronometers are not started.
        if ( training.isFinished() ) {
        	isShowFinishBtn = false;
            ll_timersSection.setVisibility(View.GONE);
        } else {
            recalcTimers();
		}
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // These preferences are read once here, so changes made elsewhere take effect only when
        // this screen is created again. A true isHideWorkoutsImgs makes the adapter hide the
        // exercise images in all three slots of each row.
        isHideWorkoutsImgs = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowWorkoutsImgs", false);
        isNotify = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isNotify", true);
        isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);
        isShowUnfinExsAtTop = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowUnfinExsAtTop", false);
        
        // Keep-screen-on is off by default and keyguard dismissal is on by default, so with
        // default settings this window may dismiss a non-secure lock screen while it is shown.
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false) )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true) )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                
        // The list is filled before notification handling, so even when that branch returns early
        // after a deleted workout the screen still shows the current workouts.
        fillList();
        
        // handle pressing notification
        if ( getIntent().getBooleanExtra("isFromNotify", false) ) {
        	if ( training.isFinished() ) { // just in case
        		stopService(new Intent(cntxt, S_Notifier.class));
        	} else {
                // A notification may carry the workout being executed; when it does, the execution
                // screen opens on top of this list at once, with the same refresh request code a
                // row tap uses. Without workout_id only the list is shown.
                long workout_id = getIntent().getLongExtra("workout_id", -1);
                if ( workout_id != -1) {
        			// The Workout constructor throws when the id can no longer be loaded, in which
        			// case the notifier is stopped and the execution screen is not opened.
        			try {
        				workout = new Workout(cntxt, sqdb, workout_id);
                	} catch (Exception e) {
                		stopService(new Intent(cntxt, S_Notifier.class)); // in case user delete executing workout
                		return;
                	}
        			Intent intent = new Intent(cntxt, ABA_Execution.class);
                    intent.putExtra("workout_id", Long.valueOf(workout._id));
            		startActivityForResult(intent, GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID);
                }
        	}
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The cursor is closed before the helper, and a failing helper close is swallowed so
    	// teardown still completes.
    	if ( c_list!=null ) c_list.close();
    	try {sqhelper.close();} catch (Exception e) {}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workouts, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.wos_tv_title);
        // isShowFinishBtn is set in onCreate from the training's finished state; finishing from
        // this screen also finishes the activity, so the flag is not updated afterwards.
        menu.findItem(R.id.mWorkouts_finish).setVisible(isShowFinishBtn);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.mWorkouts_finish:
        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        	// This preference is read on every tap rather than cached in onCreate; it defaults to
        	// asking for confirmation.
        	if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "askAboutFinishTraining", true) ) // confirm finish training
        		showFinishTrainingDialog();
        	else
        		finTraining(); 
            break;
        case R.id.mWorkouts_comment:
        	showCommentAddOrEditDialog();
        	fillList(); // in order to refresh comment footer
            break;
        case R.id.mWorkouts_add:
        	showWorkoutAddOrEditDialog(true);
            break;
        default:
        	return super.onOptionsItemSelected(item);
        }        
        return true;
    }
    
    @Override
    public void onBackPressed() {
		// Leaving an unfinished training whose workouts are all done asks whether to finish it;
		// the hasExs check keeps an empty training from prompting. Any other back press just
		// returns, with RESULT_OK only when the parent list must refresh.
		if ( training.isFinished()==false && training.hasExs() && training.isAllExsFinished() ) 
			showFinTrainConfirmDialog();
		else {
	    	if (isNeedToUpdateParent) { // result to Trainings wnd
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}	    	
			super.onBackPressed();
		}
    }       
    
    /** Показать диалог "Завершить тренировку?" */
	private void showFinTrainConfirmDialog() {
		// Three outcomes: Yes finishes and closes through finTraining, No closes without
		// finishing, Cancel stays here. The dialog is not cancelable, so the back key cannot
		// dismiss it without a choice.
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		dia.setTitle( getString(R.string.wos_dia_finishTitle) );
		dia.setMessage( getString(R.string.wos_ale_isFinishedQuestion2) );
		dia.setCancelable(false);
		
		// кнопка ДА
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finTraining();
			}
		});
		
		// кнопка НЕТ
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Mirrors the plain path of onBackPressed, so a refresh flag set by a comment edit
				// still reaches the caller when the user declines to finish.
				if (isNeedToUpdateParent) { // result to Trainings wnd
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}	    	
				finish();
			}
		});
		
		// кнопка ОТМЕНА
		dia.setNeutralButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dia.show();
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
    	// The row id from the adapter is the workout's database key; loading it before the menu
    	// shows is what lets onContextItemSelected and the dialogs act on this workout through the
    	// workout field.
    	workout = new Workout(cntxt, sqdb, ( (AdapterView.AdapterContextMenuInfo) menuInfo).id ); // in order fetch workout from DB
    	menu.add(0, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
		// The add-to-program entry appears only when the training has a landmark, which supplies
		// the day_id that IDM_ADDTOPROGRAM copies into.
		if ( training.hasLandmark() )
			menu.add(0, GlblStatic.IDM_ADDTOPROGRAM, 0, R.string.contextmenu_addToProgram);
    	// Finished workouts can be unmarked or have their difficulty corrected; unfinished ones
    	// can only be marked done. Edit and delete are offered in both cases.
    	if ( workout.isFinished() ) {
    		menu.add(0, GlblStatic.IDM_UNMARK, 0, R.string.contextmenu_unmark2);
    		menu.add(0, GlblStatic.IDM_HARDSENSE, 0, R.string.tr_correctHardSense); // correct hard sense
    	}
    	else    		
    		menu.add(0, GlblStatic.IDM_MARK, 0, R.string.contextmenu_mark2);
        menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case GlblStatic.IDM_DEL: // delete workout
        	showDeleteDialog();
            break;
        case GlblStatic.IDM_EDIT: // edit workout
        	showWorkoutAddOrEditDialog(false);
            break;
        case GlblStatic.IDM_MARK: // complete execution
        	workout.setFinished();
        	// Marking done also stores the automatically derived difficulty, which the difficulty
        	// dialog can override later.
        	workout.setHardSense(workout.getAutoHardSense());
        	fillList();
        	recalcTimers();
        	// notify notifier
			if ( S_Timer.workout_id == workout._id ) S_Timer.alarmTime = -1; // останавливаем отсчет
			// When notifications are enabled and the notifier is tracking this workout, it is sent
			// a fresh start intent with the training id and landmark; a failing startService is
			// swallowed, leaving the already refreshed list as is.
			if ( isNotify && S_Notifier.workout_id == workout._id ) {
		        Intent intent = new Intent(cntxt, S_Notifier.class);
		        intent.putExtra("training_id", Long.valueOf(training._id));
		        intent.putExtra("landmark", training.landmark);
				try {                			
			        cntxt.startService(intent);
    			} catch (Exception e) { }
		    }
            break;
        case GlblStatic.IDM_UNMARK: // mark as uncompleted
        	workout.setUnfinished();
        	fillList();
        	recalcTimers();
            break;
        case GlblStatic.IDM_ADDTOPROGRAM: // add workout to parent program
        	/* Условия добавления:
        	 * 1) есть букмарка,
        	 * 2) букмарочная день на месте (иначе глюки),
        	 * 3) в букмарочном дне нет такого же упражнения.
        	 */
			if ( !training.hasLandmark() ) {
				Toast.makeText(cntxt, R.string.wos_toast_noLandmarkError, Toast.LENGTH_LONG).show();
				break;
			}
			if ( !training.isLandmarkDayStillAlive() ) {
				Toast.makeText(cntxt, R.string.wos_toast_noDayError, Toast.LENGTH_LONG).show();
				break;
			}
			// If the Day cannot be loaded even after the liveness check, the action ends silently
			// with no toast.
			Day day;
			try {
				day = new Day(cntxt, sqdb, training.day_id);
			} catch (Exception e) {
				break;
			}
			// A matching exercise already in the day triggers a confirmation first; the copy made
			// on either path uses the same arguments.
			if ( day.isSameExerciseExist(workout) ) {
	        	showExCollisionConfirmDialog(day);
	        } else {
	    		// Id -1 creates a new Exercise, empty slots are passed as -1, and the current time
	    		// in milliseconds serves as the position so the copy sorts after the day's
	    		// existing exercises.
	    		day.addExercise(
	    				new Exercise(cntxt, sqdb, -1,
	    						day._id, // _id дня
	    						workout.th_exercise==null ? -1 : workout.th_exercise._id,
	    						workout.th_exercise2==null ? -1 : workout.th_exercise2._id,
	    	    				workout.th_exercise3==null ? -1 : workout.th_exercise3._id,
	    						workout.rule,
	    						Calendar.getInstance().getTimeInMillis(), // pos - текущее время (в конец)
	    						workout.measure) // measure
	    				);
	    		Toast.makeText(cntxt, R.string.wos_toast_addedNotify, Toast.LENGTH_SHORT).show();
	    	}
			break;
        case GlblStatic.IDM_HARDSENSE: // set hard sense
        	showSetWorkoutHardSenseDialog();
        	break;
        }
        return true;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	/* is comes when finishing ABA_Execution*/
    	if ( requestCode == GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID && resultCode == RESULT_OK ) {
    		// An execution screen returning RESULT_OK has changed sets or finished state, so both
    		// list and timers are rebuilt; other results leave them as they are.
    		fillList();
            recalcTimers();
		}
    	
		/* is coming when choose exercise in ABA_Handbooks 
		 * resultCode==RESULT_OK or CANCELED for all handbooks */
		if (requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID || requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID2 || requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID3) {
			if (resultCode == RESULT_OK) {
				// When the result is OK, data is read without a null check. The request codes
				// TH_EXERCISE_REQUEST_ID, ..2 and ..3 belong to exercise slots 1, 2 and 3, and id -1
				// means the slot was cleared.
				if ( data.hasExtra("th_exercise_id") && requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID ) { // exercise was chosen
					// The three blocks differ only in slot field and text box; each clears its
					// box's error so a validation message from a previous OK press disappears once
					// an exercise is chosen.
					long th_exercise_id = data.getExtras().getLong("th_exercise_id");
					if ( th_exercise_id == -1 ) { // cleared
						workout.th_exercise = null;
						et1.setText("");	
					} else {
						workout.th_exercise = new ThExercise(cntxt, sqdb, th_exercise_id);
						et1.setText(workout.th_exercise.name);	
					}
					et1.setError(null);
				}
				if ( data.hasExtra("th_exercise_id") && requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID2 ) { // exercise was chosen
					long th_exercise_id = data.getExtras().getLong("th_exercise_id");
					if ( th_exercise_id == -1 ) { // cleared
						workout.th_exercise2 = null;
						et2.setText("");	
					} else {
						workout.th_exercise2 = new ThExercise(cntxt, sqdb, th_exercise_id);
						et2.setText(workout.th_exercise2.name);	
					}
					et2.setError(null);
				}
				if ( data.hasExtra("th_exercise_id") && requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID3 ) { // exercise was chosen
					long th_exercise_id = data.getExtras().getLong("th_exercise_id");
					if ( th_exercise_id == -1 ) { // cleared
						workout.th_exercise3 = null;
						et3.setText("");	
					} else {
						workout.th_exercise3 = new ThExercise(cntxt, sqdb, th_exercise_id);
						et3.setText(workout.th_exercise3.name);	
					}
					et3.setError(null);
				}				
			}
			// A cancelled handbook may still have deleted the exercise already held in a slot;
			// rebuilding a ThExercise by id throws in that case, and the slot and its box are
			// cleared so the dialog's validation asks for a new choice.
			if (resultCode == RESULT_CANCELED) {
				if ( requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID && workout.th_exercise != null ) { // check if it is removed 
					try {
						new ThExercise(cntxt, sqdb, workout.th_exercise._id);
					} catch (Exception e) {
						workout.th_exercise = null;
						et1.setText("");
					}	
				}
				if ( requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID2 && workout.th_exercise2 != null ) { // check if it is removed
					try {
						new ThExercise(cntxt, sqdb, workout.th_exercise2._id);
					} catch (Exception e) {
						workout.th_exercise2 = null;
						et2.setText("");
					}	
				}
				if ( requestCode == GlblStatic.TH_EXERCISE_REQUEST_ID3 && workout.th_exercise3 != null ) { // check if it is removed
					try {
						new ThExercise(cntxt, sqdb, workout.th_exercise3._id);
					} catch (Exception e) {
						workout.th_exercise3 = null;
						et3.setText("");
					}	
				}
			}	
			// The rule picker button depends on the chosen exercises, so its visibility is
			// recomputed after every handbook return, whether picked or cancelled.
			btn_chooseRule.setVisibility( trainings.isRelationRulesExist(workout)==true ? View.VISIBLE : View.GONE );        
		}
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.wos_ch_fromStartTraining:
	    	Toast.makeText(cntxt, getString(R.string.wos_toast_fromStartTrainingTimerHint), 
	    			Toast.LENGTH_SHORT).show();
	        break;
		case R.id.wos_ch_fromFinLastWorkout:
	    	Toast.makeText(cntxt, getString(R.string.wos_toast_fromFinLastWorkoutTimerHint), 
	    			Toast.LENGTH_SHORT).show();
	        break;
		}
	}
	
	/** Заполнить Список.  */
    private void fillList() {
		// Rebuilds everything the list shows from the database: numbering restarts, the old cursor
		// is closed, and the new query honors the unfinished-first preference read in onCreate.
		firstFinItemPosition = -1;
		if ( c_list!=null ) c_list.close();
		c_list = training.getWorkouts(isShowUnfinExsAtTop); 
        Workout_CursorAdapter adapter = new Workout_CursorAdapter(cntxt, R.layout.list_workout, c_list);
        // The footer has to be removed and re-added before setAdapter, as refreshFooter's own note
        // says; the count passed excludes the footer itself.
        refreshFooter(adapter.getCount());
        lv_workouts.setAdapter(adapter);
        
        // With no workouts and hints enabled, the hint view replaces the list, which also hides
        // the comment footer; with hints off an empty list still shows the footer.
        if ( c_list.getCount()==0 && isShowHintsInEmptyForms ) {
        	lv_workouts.setVisibility(View.GONE);
			vi_hint.setVisibility(View.VISIBLE);
		} else {
			lv_workouts.setVisibility(View.VISIBLE);
			vi_hint.setVisibility(View.GONE);
		}
    } 
    
    private void refreshFooter(int listItemsAmount) {
    	lv_workouts.removeFooterView(vi_footer); // !!!изменяем кол-во строк, но перед вызовом setAdapter()

		TextView tv_footer = (TextView) vi_footer.findViewById(R.id.tc_tv_comment);
		View vi_footerDivider = vi_footer.findViewById(R.id.tc_vi_footerDivider);
    	
        // fill footer
	    if (listItemsAmount > 0) 
	    	vi_footerDivider.setVisibility(View.VISIBLE);
	    else 
	    	vi_footerDivider.setVisibility(View.GONE);
	    
		// An empty comment hides both the text and the divider; otherwise both are shown, with the
		// training's comment as the text.
		if ( training.isEmptyComment() ) {
        	tv_footer.setVisibility(View.GONE);
        	vi_footerDivider.setVisibility(View.GONE);
        } else {
        	tv_footer.setVisibility(View.VISIBLE);
        	tv_footer.setText(training.comment);
        	vi_footerDivider.setVisibility(View.VISIBLE);
        }
        // Passing true makes the footer selectable, so the list's item click listener receives
        // taps on it with id -1.
        lv_workouts.addFooterView(vi_footer, "", true);
	}

	/** Пересчитывает таймеры. */
	private void recalcTimers() {
		// One elapsedRealtime capture serves both chronometers so they share the same reference
		// instant. A Chronometer displays elapsedRealtime minus its base, so a base of capture
		// minus 25 minutes shows 25:00 and counts up from there.
		long timeCapture =  SystemClock.elapsedRealtime(); // момент для пересчета таймеров
        long diff = training.getCurrDurationInMillis();
        
        // Длительность тренировки
        if ( diff > 3*3600*1000  || diff < 0 ) { // если длительность больше 3 часов, то что-то пошло не так
        	// Durations above 3 hours, 10,800,000 ms, or below zero hide the timer section instead
        	// of showing a value; only the training-duration timer is judged this way.
        	ll_timersSection.setVisibility(View.GONE);
        } else {
	        ch_fromStartTraining.setBase(timeCapture - diff);
	        ch_fromStartTraining.start();
        }
        // Время от окончания последнего завершенного упражнения
        Workout workout_lastFinished = training.getLastFinishedWorkout();
        // Without a finished workout the rest timer is set to zero and stopped; otherwise it runs
        // from that workout's finish time.
        if (workout_lastFinished==null) {
        	ch_fromFinLastEx.setBase(timeCapture);
	        ch_fromFinLastEx.stop();
        } else {
            // finishDateTime is wall-clock milliseconds, so the gap is taken from Calendar time
            // and then applied to the elapsedRealtime base; for a workout finished 90 s ago the
            // base is capture minus 90,000 and the timer reads 01:30.
            long millis = Calendar.getInstance().getTimeInMillis() - workout_lastFinished.finishDateTime;
            ch_fromFinLastEx.setBase(timeCapture - millis);
            ch_fromFinLastEx.start();
        }    
	}
    
    /** Показать диалог "Завершить?" */
	private void showFinishTrainingDialog() {
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		dia.setTitle( getString(R.string.wos_dia_finishTitle) );
		dia.setMessage( getString(R.string.wos_ale_isFinishedQuestion) );
		
		// кнопка ДА
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finTraining();
			}
		});
		// кнопка НЕТ
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dia.show();
	}
	
	/** "Завершить тренировку". */
	private void finTraining() {
		// Finishing stores the automatic difficulty for the whole training, as marking a workout
		// does for that single workout.
		training.setFinished();
		training.setHardSense(training.getAutoHardSense());
		
    	// останавливаем нотификатор тренировки
		if ( S_Notifier.training_id == training._id )
        	stopService(new Intent(cntxt, S_Notifier.class));
		// The timer countdown is stopped in every case, while the notifier above is stopped only
		// when its static training_id is this training.
		S_Timer.alarmTime = -1; // останавливаем отсчет
		
		// autobackup if training is real
		if ( training.isRealDuration() ) {
			// A backup runs only when the training's duration counts as real; a failure is
			// reported by toast and does not stop the finish.
			try {
				DbBackuper dbBackuper = new DbBackuper(cntxt, sqdb);
				dbBackuper.backupAfterFinTraining();
				Toast.makeText(cntxt, R.string.tr_backupDoneNotify, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(cntxt, cntxt.getString(R.string.prs_toa_backupError), Toast.LENGTH_LONG).show();
			}
		}
		
		Intent intent = new Intent();
		// The result is RESULT_OK in every case; needToOpenFact is added only when the app
		// locale's language code is ru, for the caller to act on.
		if ( cntxt.getResources().getConfiguration().locale.getLanguage().equals("ru") ) // if Russian locale
			intent.putExtra("needToOpenFact", true);
		setResult(RESULT_OK, intent);
		finish();
	}
    
	/** Показать диалог "В букрамочном дне программы уже есть такое упражнение!\nПродолжить?" */
	private void showExCollisionConfirmDialog(final Day day) {
		// Asked before copying a workout into a program day that already holds the same exercise;
		// Yes copies anyway with the same arguments as the direct path in onContextItemSelected,
		// No leaves the day unchanged.
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		// заголовок
		dia.setTitle(R.string.wos_dia_thereIsSameExQuestionTitle);
		
		// сообщение
		dia.setMessage(cntxt.getString(R.string.wos_dia_thereIsSameExQuestion));
		dia.setCancelable(false);
		
		// кнопка ДА
		dia.setPositiveButton(cntxt.getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int id) {
				day.addExercise( 
    				new Exercise(cntxt, sqdb, -1,
    						day._id, // _id дня
    						workout.th_exercise==null ? -1 : workout.th_exercise._id,
    						workout.th_exercise2==null ? -1 : workout.th_exercise2._id,
    	    				workout.th_exercise3==null ? -1 : workout.th_exercise3._id,
    						workout.rule,
    						Calendar.getInstance().getTimeInMillis(), // pos - текущее время (в конец)
						    workout.measure) // measure
				);		    		
				Toast.makeText(cntxt, R.string.wos_toast_addedNotify, Toast.LENGTH_SHORT).show();
			}
		});
		// кнопка НЕТ
		dia.setNegativeButton(cntxt.getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int id) {
			}
		});
		dia.show();
	}
	
	/** Показать диалог "Изменить сложность подхода". */
	private void showSetWorkoutHardSenseDialog() {
		// Seek bar progress and difficulty are offset by one: progress p above 0 means difficulty
		// p+1, and progress 0 means no difficulty, which OK saves as -1. For example progress 2
		// shows and saves difficulty 3.
		LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_workout_hardsense, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);
		
		final TextView tv_hardsenseDescription = (TextView) promptsView.findViewById(R.id.dswh_tv_hardsenseDescription);
		final SeekBar sb_hardsense = (SeekBar) promptsView.findViewById(R.id.dswh_sb_hardsense);
		sb_hardsense.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 asks the description and color helpers for id 0; any other position
				// asks for progress+1, matching what the OK button stores.
				if ( sb_hardsense.getProgress() == 0 ) {
					tv_hardsenseDescription.setText( GlblStatic.getHardSenseDescrById(sb_hardsense.getProgress(), cntxt) );
					tv_hardsenseDescription.setTextColor( GlblStatic.getHardSenseColorById(cntxt, sb_hardsense.getProgress()) );					
				} else {
					tv_hardsenseDescription.setText( GlblStatic.getHardSenseDescrById(sb_hardsense.getProgress()+1, cntxt) );
					tv_hardsenseDescription.setTextColor( GlblStatic.getHardSenseColorById(cntxt, sb_hardsense.getProgress()+1) );
				}
			}
		});
		
		// if auto hard sense is set, seek bar gets its value; otherwise the stored value is used and the remark is hidden
		int wo_hardSense = workout.getAutoHardSense();
		// Either branch places the bar at the chosen difficulty minus one, so a value of 3 starts
		// at progress 2 and the text shows the description for 3.
		if ( wo_hardSense != -1 ) {
			sb_hardsense.setProgress(wo_hardSense-1); 
			tv_hardsenseDescription.setText( GlblStatic.getHardSenseDescrById(wo_hardSense, cntxt) );
		} else {
			sb_hardsense.setProgress(workout.hard_sense-1); 
			tv_hardsenseDescription.setText( GlblStatic.getHardSenseDescrById(workout.hard_sense, cntxt) );
			
			TextView tv_remark = (TextView) promptsView.findViewById(R.id.dswh_tv_remark);
			tv_remark.setVisibility(View.GONE);
		}

		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// fillList afterwards redraws the row so its colored difficulty marker
					// reflects the new value.
					if ( sb_hardsense.getProgress() == 0 )
						workout.setHardSense(-1);
					else
						workout.setHardSense(sb_hardsense.getProgress()+1);		
					
		        	fillList();
				}
			});
		alertDialogBuilder.setNegativeButton(getString(R.string._alebtn_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		 
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(R.string.tr_hardLevel);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();
    }
	
	/** Show dialog "Add or edit workout" */
	private void showWorkoutAddOrEditDialog(final boolean isAdded) {
		// Adding starts from a new unsaved Workout with measure 1, the only measure the superset
		// and triset buttons accept; editing works on the workout loaded by the context menu.
		if ( isAdded ) {
			workout = new Workout(cntxt, sqdb);
			workout.measure = 1;
		}
		
		LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_exercise, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);
		
		tv1 = (TextView)promptsView.findViewById(R.id.ex_tv_name);
		et1 = (EditText)promptsView.findViewById(R.id.ex_et_name);
		tv2 = (TextView)promptsView.findViewById(R.id.ex_tv_name2);
		et2 = (EditText)promptsView.findViewById(R.id.ex_et_name2);
		tv3 = (TextView)promptsView.findViewById(R.id.ex_tv_name3);		
		et3 = (EditText)promptsView.findViewById(R.id.ex_et_name3);
		rb_isAlone = (RadioButton)promptsView.findViewById(R.id.ex_rb_isAlone);
		rb_isSuperset = (RadioButton)promptsView.findViewById(R.id.ex_rb_isSuperset);
		rb_isTriset = (RadioButton)promptsView.findViewById(R.id.ex_rb_isTriset);
		btn_chooseRule = (Button) promptsView.findViewById(R.id.ex_btn_chooseRule);
		et_rule = (EditText)promptsView.findViewById(R.id.ex_et_rule);
		et_measure = (EditText)promptsView.findViewById(R.id.ex_et_measure);
		
		et1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// do not clear et1 while fromHandbook opens
				Intent intent = new Intent(cntxt, ABA_Handbooks.class);
				intent.putExtra("handbook_type", 0); // thHandbook
				startActivityForResult(intent, GlblStatic.TH_EXERCISE_REQUEST_ID);    
            }
        }); 
		et2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// do not clear et2 while fromHandbook opens
				Intent intent = new Intent(cntxt, ABA_Handbooks.class);
				intent.putExtra("handbook_type", 0); // thHandbook
				startActivityForResult(intent, GlblStatic.TH_EXERCISE_REQUEST_ID2);    
            }
        }); 
		et3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// do not clear et3 while fromHandbook opens
				Intent intent = new Intent(cntxt, ABA_Handbooks.class);
				intent.putExtra("handbook_type", 0); // thHandbook
				startActivityForResult(intent, GlblStatic.TH_EXERCISE_REQUEST_ID3);    
            }
        }); 
		// The measure can be switched only for a single exercise, and while editing only if the
		// workout has no sets yet, so existing sets never change measure.
		et_measure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( rb_isAlone.isChecked() ) { 
					if ( isAdded==false && workout.isAnySetExist() ) { // if changing (not adding) and sets exist
						Toast.makeText(cntxt, R.string.wos_toast_notPossibleChangeMeasure, Toast.LENGTH_SHORT).show();
					} else {
						showSwitchMeasureDialog();
					}
				} else { // do not show dialog if supser- or triset
					Toast.makeText(cntxt, R.string.cantChangeMeasureForSupersetOrTriset_notify, Toast.LENGTH_SHORT).show();
				}
            }
        }); 
		
        // Single mode hides slots 2 and 3 but leaves their chosen exercises in the workout until
        // OK nulls them.
        rb_isAlone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tv2.setVisibility(TextView.GONE);
                et2.setVisibility(TextView.GONE);
                tv3.setVisibility(TextView.GONE);
                et3.setVisibility(TextView.GONE);
                tv1.setText(R.string.ex_tv_name);
            }
        });
        // Superset and triset are refused unless measure is 1; the radio then falls back to single
        // so the shown fields match the checked mode.
        rb_isSuperset.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
                if ( workout.measure != 1 ) { // only weight-reps exercises 
                	rb_isAlone.setChecked(true);
                	Toast.makeText(cntxt, R.string.wos_toast_notPossibleChangeSuperset, Toast.LENGTH_SHORT).show();
                } else {
                	tv2.setVisibility(TextView.VISIBLE);
                	et2.setVisibility(TextView.VISIBLE);
                	tv3.setVisibility(TextView.GONE);
                	et3.setVisibility(TextView.GONE);
                	tv1.setText(R.string._exercise1);
                }
            }
        });
        rb_isTriset.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
                if ( workout.measure != 1 ) { // only weight-reps exercises 
                	rb_isAlone.setChecked(true);
                	Toast.makeText(cntxt, R.string.wos_toast_notPossibleChangeSuperset, Toast.LENGTH_SHORT).show();
                } else {
                	tv2.setVisibility(TextView.VISIBLE);
                	et2.setVisibility(TextView.VISIBLE);
                	tv3.setVisibility(TextView.VISIBLE);
                	et3.setVisibility(TextView.VISIBLE);
                	tv1.setText(R.string._exercise1);
                }
            }
        });
        btn_chooseRule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	showChooseUsedRuleDialog();				
			}
		});
        
		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok),
			    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(getString(R.string._alebtn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
		
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// AlertDialog's default button handling dismisses the dialog, so the OK listener is
		// replaced after show; the replacement dismisses only when validation passes and otherwise
		// keeps the dialog open with field errors.
		alertDialog.setOnShowListener( new OnShowListener() { // call this method, because function positive button overrided
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	// Every slot is checked before deciding, so all missing fields get an
                    	// error at once: slot 1 is required in every mode, slot 2 for superset or
                    	// triset, slot 3 for triset.
                    	Boolean noErrors = Boolean.valueOf(true);
                    	if ( workout.th_exercise == null) {
                    		et1.requestFocus();
                    		et1.setError(getString(R.string._errmsg_fillField));
                    		noErrors = false;
                    	} else {
        					et1.setError(null);
        				}                    	
                    	if ( (rb_isSuperset.isChecked() || rb_isTriset.isChecked()) && workout.th_exercise2 == null ) {
                    		et2.requestFocus();
                    		et2.setError(getString(R.string._errmsg_fillField));
                    		noErrors = false;
                    	} else {
        					et2.setError(null);
        				}
                    	if ( rb_isTriset.isChecked() && workout.th_exercise3 == null ) {
                    		et3.requestFocus();
                    		et3.setError(getString(R.string._errmsg_fillField));
                    		noErrors = false;
                    	} else {
        					et3.setError(null);
        				}                    	
                    	// Slots outside the chosen mode are nulled before saving, so switching a
                    	// triset to single drops exercises 2 and 3. A new workout is inserted
                    	// through the training; an edited one is saved in place.
                    	if ( noErrors ) {
                    		if ( rb_isAlone.isChecked() ) {
                    			workout.th_exercise2 = null;
                        		workout.th_exercise3 = null;
                    		}
                    		if ( rb_isSuperset.isChecked() )
                    			workout.th_exercise3 = null;
                    		workout.rule = et_rule.getText().toString();
                        	
                        	if ( isAdded )
                    			training.addWorkout(workout);
                        	else
                        		workout.save();
                        	fillList();
                            alertDialog.dismiss();                            
                        }
                    }
                });
            }
		});

		// The dialog opens in single-exercise layout and the edit branch below reveals slots 2 and
		// 3 when the workout has them; focus goes to the label so no text box, whose click opens a
		// handbook, starts focused.
		tv2.setVisibility(View.GONE);
		et2.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);		
		et3.setVisibility(View.GONE);
        btn_chooseRule.setVisibility(View.GONE);
		tv1.setFocusableInTouchMode(true);
		tv1.requestFocus();
		
		et_measure.setText( GlblStatic.getMeasureDescription(workout.measure, cntxt) ); // default value
        
		// Edit mode re-reads exercise names from the database by id, checks superset when slot 2
		// is set and then triset when slot 3 is set, so a workout with three exercises ends with
		// triset checked.
		if ( isAdded==false ) {
			et1.setText(new ThExercise(cntxt, sqdb, workout.th_exercise._id).name);
            if ( workout.th_exercise2 != null ) {
            	et2.setVisibility(View.VISIBLE);
            	et2.setText(new ThExercise(cntxt, sqdb, workout.th_exercise2._id).name);
            	rb_isSuperset.setChecked(true);
            	tv2.setVisibility(TextView.VISIBLE);
            	tv1.setText(R.string._exercise1);
            }
            if ( workout.th_exercise3 != null ) {
            	et3.setVisibility(View.VISIBLE);
            	et3.setText(new ThExercise(cntxt, sqdb, workout.th_exercise3._id).name);
            	rb_isTriset.setChecked(true);
            	tv3.setVisibility(TextView.VISIBLE);
            }
			if ( workout.isEmptyRule()==false ) {
				et_rule.setText(workout.rule);
			}
			if ( trainings.isRelationRulesExist(workout) ) {
		        btn_chooseRule.setVisibility(View.VISIBLE);
		    }
		}
		
        alertDialog.setTitle(isAdded ? R.string.thexs_ale_title_v1 : R.string.thexs_ale_title_v2);
        alertDialog.show();
	}
	
	/** Show dialog "Choose used rule" */
	private void showChooseUsedRuleDialog(){
		AlertDialog.Builder ADBuilder2 = new AlertDialog.Builder(cntxt);
	    // Choices come from Trainings for the current workout; picking one copies it into the rule
	    // box, which OK later stores in workout.rule.
	    final CharSequence[] choices = trainings.getRelationRules(workout);
	    
	    ADBuilder2.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	et_rule.setText(choices[item]);
            	dialog.cancel();
            }
        });
	    
	    alertDialog2 = ADBuilder2.create();
	    alertDialog2.setTitle(R.string.exs_dia_chooseUsedTitle);
	    alertDialog2.show();
	}
	
	/** Show dialog "Switch measure" (only with no sets)*/
	private void showSwitchMeasureDialog(){
	    // List order defines the measure codes: index i stores measure i+1, so weight-reps is 1
	    // and distance-time is 4, and the current measure minus one preselects its entry.
	    final CharSequence[] choices = {
    		getString(R.string.exs_dia_weightRepsMeasure),
    		getString(R.string._time),
    		getString(R.string._distance), 
    		getString(R.string._distanceTime)
    	};
	    
	    AlertDialog.Builder ADBuilder2 = new AlertDialog.Builder(cntxt);
	    ADBuilder2.setSingleChoiceItems(choices, workout.measure-1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				workout.measure = item + 1;
				et_measure.setText( GlblStatic.getMeasureDescription(workout.measure, cntxt) ); 
	        	dialog.cancel();
			}
		});
	    
	    alertDialog2 = ADBuilder2.create();
	    alertDialog2.setTitle( getString(R.string.exs_dia_swithcMeasureTitle) );
	    alertDialog2.show();
	}
    
    /** Показать диалог "удалить" */
	private void showDeleteDialog() {
		// Deletion goes through the training by id; if notifications are on and the notifier
		// tracks the deleted workout, it is sent a fresh start intent with the training id and
		// landmark, and a failure there is swallowed.
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		dia.setTitle(R.string._dia_confirmDeleteTitle);
		
		// сообщение
		dia.setMessage( String.format(getString(R.string.deleteQuestion),  workout.getCommonTitle()) );
		
		// кнопка ДА
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				training.deleteWorkout(workout._id);
				// notify notifier
				if ( isNotify && S_Notifier.workout_id == workout._id )
				{                       
					Intent intent = new Intent(cntxt, S_Notifier.class);
					intent.putExtra("training_id", Long.valueOf(training._id));
			        intent.putExtra("landmark", training.landmark);
					try {                			
				        cntxt.startService(intent);
					} catch (Exception e) { }
				}
				fillList();
	            Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
			}
		});
		// кнопка НЕТ
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dia.show();
	}
    
	/**
	 * Show dialog "Add comment" or "Edit comment" or refresh footer.
	 */
	private void showCommentAddOrEditDialog() {
		// Saving a comment, even an unchanged one, sets isNeedToUpdateParent so the parent list
		// refreshes when this screen closes.
		LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_training_comment, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);
        
        final EditText et = (EditText)promptsView.findViewById(R.id.dtc_et_comment);
		if ( training.isEmptyComment()==false )
			et.setText(training.comment);
		
        alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    	training.setComment(et.getText().toString());
                    	isNeedToUpdateParent = true;
                    	fillList(); // in order refresh comment
                    }
                })
                .setNegativeButton(getString(R.string._alebtn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(R.string.wos_tv_notesTitle);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
	}

	/** 
	 * Класс-адаптер для списка подходов.
	 */
	private class Workout_CursorAdapter extends SimpleCursorAdapter {
    	/**
    	 * The adapter keeps its own reference to the cursor passed in, the same one fillList holds
    	 * in c_list and closes on the next rebuild.
    	 */
    	private Context context;
    	private int layout;
    	private Cursor c;

    	public Workout_CursorAdapter(Context context, int layout, Cursor c) {			
			// Rows are bound by hand in getView rather than through SimpleCursorAdapter's column
			// mapping, which is why the from and to arrays are empty.
			super(context, layout, c, new String[]{}, new int[]{});
			this.context=context;
			this.layout=layout;
			this.c=c;
    	}
    	
		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			c.moveToPosition(position);
			// Each call moves the cursor to the row, builds a Workout from it and inflates a new
			// row view, so all row state comes from the current cursor data.
			Workout workout_current = new Workout(context, sqdb, c);
			// use inflater
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(layout, parent, false);

			View iv_hardSense = rowView.findViewById(R.id.lw_vi_hardSense);
        	iv_hardSense.setVisibility(View.GONE);
			
        	// Numbering uses firstFinItemPosition: the first finished row seen sets it and later
        	// finished rows count from it. With unfinished workouts at positions 0 and 1 and
        	// finished ones at 2 and 3, the finished rows read 1. and 2.; unfinished rows show no
        	// number.
        	if ( workout_current.isFinished() && firstFinItemPosition == -1 )
    			firstFinItemPosition = c.getPosition();
        	
    		// Lookup view for data population
			TextView tv = (TextView) rowView.findViewById(R.id.lw_tv_num);
        	if ( workout_current.isFinished() ) {
        		if ( firstFinItemPosition == -1 )
        			firstFinItemPosition = c.getPosition();
        		long num = c.getPosition() - firstFinItemPosition + 1; // 1,2,3,...,
        		tv.setText(num + ".");
        	} else {
        		tv.setVisibility(View.GONE);
        	}
        	// Populate the data into the template view using the data
    		TextView tv1 = (TextView) rowView.findViewById(R.id.lw_tv_exercise);
    		tv1.setText(workout_current.th_exercise.name);
    		
    		tv = (TextView) rowView.findViewById(R.id.lw_tv_rule);
        	if ( workout_current.isEmptyRule() )
        		tv.setVisibility(View.GONE);
        	else
        		tv.setText(workout_current.rule);
        		
        	Chronometer ch_fromFinLastRep = (Chronometer) rowView.findViewById(R.id.lw_ch_fromLastRep);
        	ImageView image = (ImageView) rowView.findViewById(R.id.lw_iv_done); // 'done img'
            image.setVisibility(View.GONE); 
            ch_fromFinLastRep.setVisibility(View.GONE);
            
            // For an unfinished workout whose last set ended under 30 minutes (1,800,000 ms) ago,
            // a rest chronometer runs from that set while the training is unfinished; after 30
            // minutes the done image shows instead. With no finished set neither appears.
            if ( workout_current.isFinished()==false ) {
        		Set set = workout_current.getLastFinishedSet();
        		if ( set !=null )
        		{
        			long diff = Calendar.getInstance().getTimeInMillis() - set.finishDateTime;
        			if ( diff < 30 * 60 * 1000 ) { // less than 30 minutes
        				if ( training.isFinished()==false ) {
                	        ch_fromFinLastRep.setBase(SystemClock.elapsedRealtime() - diff);
        	        		ch_fromFinLastRep.start();
                			ch_fromFinLastRep.setVisibility(View.VISIBLE);
        				}
        			} else
        				image.setVisibility(View.VISIBLE);
        		}
        	} else {        		
        		// Finished rows show a difficulty marker colored by hard_sense; values of 1 or
        		// less make it INVISIBLE rather than GONE, so the row keeps the same layout space.
        		if ( workout_current.hard_sense <= 1 ) { // do not show ok (because this is default value) -> invisible
        			iv_hardSense.setVisibility(View.INVISIBLE);
        		} else {
        			iv_hardSense.setVisibility(View.VISIBLE);
            		iv_hardSense.setBackgroundResource( GlblStatic.getHardSenseColorResourceById(workout_current.hard_sense));
            	}
        	}
    		image = (ImageView) rowView.findViewById(R.id.lw_iv_exerciseImage);
    		if ( isHideWorkoutsImgs )
    			image.setVisibility(View.GONE);
    		else {
    			// getImg(1) throws IOException when the exercise has no image, and the image view
    			// is then hidden rather than left empty.
    			try {
    	    		image.setImageDrawable(workout_current.th_exercise.getImg(1));
    			} catch (IOException e) {
    				// no images exists
    				image.setVisibility(View.GONE);
    			}
    		}
    		rowView.findViewById(R.id.lw_tv_supersetTitle).setVisibility(View.GONE);
    		rowView.findViewById(R.id.lw_ll_supersetGroup).setVisibility(View.GONE);
    		rowView.findViewById(R.id.lw_ll_trisetGroup).setVisibility(View.GONE);
        	
        	// A second exercise marks a superset and shows its title, name and image group. A
        	// third exercise changes the title to triset and adds its own group, so a triset row
        	// shows both groups under the first exercise.
        	if ( workout_current.th_exercise2 != null ) { // это суперсет или трисет
        		rowView.findViewById(R.id.lw_tv_supersetTitle).setVisibility(View.VISIBLE);
        		((TextView) rowView.findViewById(R.id.lw_tv_supersetTitle)).setText(R.string._superset);
        		rowView.findViewById(R.id.lw_ll_supersetGroup).setVisibility(View.VISIBLE);
        		TextView tv2 = (TextView) rowView.findViewById(R.id.lw_tv_name2);
        		tv2.setText(workout_current.th_exercise2.name);
        		image = (ImageView) rowView.findViewById(R.id.lw_iv_exerciseImage2);
        		if ( isHideWorkoutsImgs )
        			image.setVisibility(View.GONE);
        		else {
        			try {
        	    		image.setImageDrawable(workout_current.th_exercise2.getImg(1));
        			} catch (IOException e) {
        				// no images exists
        				image.setVisibility(View.GONE);
        			}
        		}	    	
        	}

        	if ( workout_current.th_exercise3 != null ) { // это трисет
        		((TextView) rowView.findViewById(R.id.lw_tv_supersetTitle)).setText(R.string._triset);
        		rowView.findViewById(R.id.lw_ll_trisetGroup).setVisibility(View.VISIBLE);
        		tv = (TextView) rowView.findViewById(R.id.lw_tv_name3);
        		tv.setText(workout_current.th_exercise3.name);
        		image = (ImageView) rowView.findViewById(R.id.lw_iv_exerciseImage3);
        		if ( isHideWorkoutsImgs )
        			image.setVisibility(View.GONE);
        		else {
        			try {
        	    		image.setImageDrawable(workout_current.th_exercise3.getImg(1));
        			} catch (IOException e) {
        				// no images exists
        				image.setVisibility(View.GONE);
        			}
        		}	    	
        	}        	
            // Return the completed view to render on screen
            return rowView;
    	}
    }
}
