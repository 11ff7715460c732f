/*
 * Acts as the home screen: it wires seven views to open other screens, fills shared globals and
 * sets window flags from preferences. When APP_IS_PRO_VERSION is set but gymup.db is absent, it
 * offers to restore the newest backup. The options menu jumps to the exercise of the last recorded
 * set by stacking three activities. Back must be pressed twice to exit, and a pending locale
 * change makes onResume restart the screen.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torlaria.gymup_sys.DbBackuper;
import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Set;
import com.torlaria.gymup_train.Trainings;
import com.torlaria.gymup_train.Workout;

import java.io.File;

public class A_Start extends Activity implements View.OnClickListener{
	private Context cntxt;
	/**
	 * Set by the first Back press and cleared in onResume; a second press while it is true stops
	 * the notifier service and exits.
	 */
	private boolean isUserPushedBackAlready;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cntxt = this;
		// Runs before setContentView, so whatever it sets is in place when the layout is inflated.
		GlblStatic.checkAndUpdateLocale(cntxt);
		setContentView(R.layout.activity_start);
		((ImageButton) findViewById(R.id.st_imgbtn_logo)).setOnClickListener(this);
		((Button) findViewById(R.id.st_btn_programs)).setOnClickListener(this);
		((Button) findViewById(R.id.st_btn_trainings)).setOnClickListener(this);
		((Button) findViewById(R.id.st_btn_bodystates)).setOnClickListener(this);
		((Button) findViewById(R.id.st_btn_settings)).setOnClickListener(this);
		((Button) findViewById(R.id.st_btn_dictionary)).setOnClickListener(this);
		((Button) findViewById(R.id.st_btn_activity)).setOnClickListener(this);
		// Kept in shared statics for other classes; APP_PNAME is also needed just below to build
		// the database path.
		GlblStatic.APP_TITLE = getString(R.string.app_name);
		GlblStatic.APP_PNAME = cntxt.getPackageName();	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		
		// if old version, db not exists => restore from backup (if exists) =============
		if ( GlblStatic.APP_IS_PRO_VERSION){
			File  currentDBFolder = new File(Environment.getDataDirectory(), "//data//" + 
					GlblStatic.APP_PNAME + "//databases//" );
			File  currentDB = new File(currentDBFolder, "gymup.db"); 
			// The dialog appears only if the database file is missing and a backup exists; with no
			// backup (null name) startup simply continues.
			if ( !currentDB.exists() ){
				// DB not exists
				DbBackuper dbBackuper = new DbBackuper(cntxt, null);
				String backupFileName = dbBackuper.getLastBackupFileName();
				if ( backupFileName != null){
					// backup exists
					showRestoreNotifyDialog(backupFileName);
				}
			}
		}
		GlblStatic.prepareSDCardDirectories();
		
		// The flags default differently: keep-screen-on only when dontDisableScreen is true
		// (default false), keyguard dismissal unless dontBlockScreen is false (default true).
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
	
	/* Shows dialog if backup exists ============================================================ */
	private void showRestoreNotifyDialog(final String backupFileName){
		AlertDialog.Builder dialog = new AlertDialog.Builder(cntxt);
		dialog.setTitle(getString(R.string.st_ale_needRestoreTitle));
		dialog.setMessage(getString(R.string.st_ale_needRestoreInfo));		
		dialog.setIcon(R.drawable.ic_action_about);
		// Not cancelable, so only one of the two buttons closes it; the neutral button has no
		// listener and just dismisses it.
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.moveDataFromFreeToPro, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {						
				SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
				SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
				try {
					DbBackuper dbBackuper = new DbBackuper(cntxt, sqdb);
					// A result of 1 gets the data-and-settings message, any other value the
					// data-only message, and an exception the error toast.
					int result = dbBackuper.restore(backupFileName);
					
					if (result == 1) 
						Toast.makeText(cntxt, R.string.dataAndSettingsMoved_notify, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(cntxt, R.string.dataMoved_notify, Toast.LENGTH_LONG).show();
				} catch (Exception e) { 
					Toast.makeText(cntxt, getString(R.string.prs_toa_restoreError), Toast.LENGTH_LONG).show();
				}					
				// Reached after both success and exception, closing the helper opened for this
				// restore.
				sqhelper.close();
			}
		});		
		dialog.setNeutralButton(getString(R.string._alebtn_cancel), null);
		dialog.show();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen disarms the double-Back exit, so the next press only shows
		// the hint again.
		isUserPushedBackAlready = false;
		
		if (GlblStatic.isLocaleChanged){
			GlblStatic.isLocaleChanged = false;
			GlblStatic.checkAndUpdateLocale(cntxt); 
			
			// restart activity
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}	

	@Override
	public void onBackPressed() {
		if ( isUserPushedBackAlready ){
			stopService( new Intent(cntxt, S_Notifier.class) );
			// S_Timer's shared alarmTime is set to -1 before the activity finishes.
			S_Timer.alarmTime = -1;
			finish();
		}
		else{
			isUserPushedBackAlready = true;
			Toast.makeText(cntxt, R.string.pressAgainForExit, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, Menu.FIRST+0, 0, getString(R.string.st_menu_gotoLastEx));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case Menu.FIRST+0: // go to last execution
			SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
			SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
			
			Trainings trainings = new Trainings(cntxt, sqdb);
			// A null set leads to the no-exercises toast and nothing is opened.
			Set set = trainings.getLastSet();
			if (set==null){
				Toast.makeText(cntxt, R.string.st_toast_noExsFound, Toast.LENGTH_SHORT).show();
			}else{ // start avtivities: trainings => training => execution
				// Loaded from the set's workout_id to get both the training id and the workout id
				// passed below.
				Workout workout = new Workout(cntxt, sqdb, set.workout_id);
				// Started in this order, the three activities stack so the execution screen shows
				// first, and Back returns to the training, then to the trainings list.
				Intent trainingsIntent = new Intent(cntxt, ABA_Trainings.class);
				startActivity(trainingsIntent);
				
				Intent trainingIntent = new Intent(cntxt, ABA_Training.class);
				trainingIntent.putExtra("training_id", workout.training_id);
				startActivity(trainingIntent);
				
				Intent executionIntent = new Intent(cntxt, ABA_Execution.class);
				executionIntent.putExtra("workout_id", workout._id);
				startActivity(executionIntent);				
			}
			sqhelper.close();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// Stays null for an id not in the switch, so an unknown view starts nothing.
		Intent intent=null;
		switch(v.getId()){
		case R.id.st_imgbtn_logo:
			intent = new Intent(cntxt, PA_Preferences_About.class);
			break;	
		case R.id.st_btn_programs:
			intent = new Intent(cntxt, ABA_Programs.class);
			break;	
		case R.id.st_btn_trainings:
			intent = new Intent(cntxt, ABA_Trainings.class);
			break;	
		case R.id.st_btn_bodystates:
			intent = new Intent(cntxt, ABA_FixDays.class);
			break;	
		case R.id.st_btn_activity:
			intent = new Intent(cntxt, ABA_UserActivity.class);
			break;	
		case R.id.st_btn_dictionary:
			intent = new Intent(cntxt, ABA_Handbooks.class);
			break;	
		case R.id.st_btn_settings:
			intent = new Intent(cntxt, PA_Preferences.class);
			break;	
		}
		if (intent!=null)
			startActivity(intent);
	}
	
}
