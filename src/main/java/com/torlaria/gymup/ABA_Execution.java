/*
 * Shows one workout's exercise across four action-bar tabs: sets, history, description and
 * equipment configuration. onCreate opens the database and loads the workout whose id comes from
 * the intent. It then hands one argument bundle to four fragments built up front, and selecting a
 * tab swaps the matching fragment into the single container. Back first returns to the sets tab
 * and closes only from there. Closing reports RESULT_OK to the caller when
 * isNeedToRefreshParentList is true. The database helper stays open for the activity's life and is
 * closed in onDestroy.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Workout;

/**
 * Выполнение подходов упражнения в (учебной) тренировке
 *
 */
public class ABA_Execution extends ActionBarActivity implements ActionBar.TabListener
{	
	private Context cntxt;
	/**
	 * The helper and database are opened in onCreate and passed to the Workout object. sqdb stays
	 * usable until onDestroy closes the helper.
	 */
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;

	ActionBar ab;
    public boolean isNeedToRefreshParentList=false;// флаг: при закрытии Activity вернуть родителю RESULT_OK, чтобы он обновил список
    /**
     * All four fragments are built once in onCreate and kept in these fields. Switching tabs keeps
     * replacing the container with the same instances rather than making new ones.
     */
    F_Workout frgmnt_workout;// фрагменты окна
    F_ThExDescription frgmnt_ThExDescription;
    F_ExecHistory frgmnt_History;
    F_EquipCfgs frgmnt_EquipCfgs;

    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_common_fragment);
		cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);// проверка - была ли изменена локаль?
		
		sqhelper = new SQLOH_GymDB(cntxt);// для работы с БД
        sqdb = sqhelper.getWritableDatabase();
		
		// прочитаем параметры из intent
        Workout workout = new Workout(cntxt,sqdb, getIntent().getLongExtra("workout_id",-1));
		
		Bundle args = new Bundle();
		args.putLong("workout_id",workout._id);
		// An exercise the workout lacks is left out of the bundle rather than stored. A fragment
		// that reads its key with a default gets that default.
		if (workout.th_exercise != null)	args.putLong("th_exercise_id",workout.th_exercise._id);
		if (workout.th_exercise2 != null)	args.putLong("th_exercise_id2",workout.th_exercise2._id);
		if (workout.th_exercise3 != null)	args.putLong("th_exercise_id3",workout.th_exercise3._id);
		args.putInt("measure", workout.measure);
	    // This flag is copied straight from the intent, while every other value comes from the
	    // loaded workout.
	    args.putBoolean("isFromNotify",getIntent().getBooleanExtra("isFromNotify",false));
	    
	    frgmnt_workout = new F_Workout();
	    frgmnt_workout.setHasOptionsMenu(true);
	    frgmnt_workout.setArguments(args);
		
	    frgmnt_ThExDescription = new F_ThExDescription();
	    frgmnt_ThExDescription.setHasOptionsMenu(true);
	    frgmnt_ThExDescription.setArguments(args);
	    
	    frgmnt_History = new F_ExecHistory();
	    frgmnt_History.setHasOptionsMenu(true);
	    frgmnt_History.setArguments(args);
	    
	    frgmnt_EquipCfgs = new F_EquipCfgs();
	    frgmnt_EquipCfgs.setHasOptionsMenu(true);
	    frgmnt_EquipCfgs.setArguments(args);
		
		getSupportActionBar().setTitle(R.string._dictionaries);
		ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// вкладка "подходы"
		ActionBar.Tab tab = ab.newTab();
		tab.setText(R.string._approaches);
		tab.setTabListener(this);
		// Adding this tab as selected fires onTabSelected for position 0. That puts the sets
		// fragment into the container, so no separate fragment transaction is needed in onCreate.
		ab.addTab(tab,0/*position*/,true/*is default*/);
		
		// вкладка "история выполнения"
		tab = ab.newTab();
		tab.setText(R.string.execution_tab_history);
		tab.setTabListener(this);
		ab.addTab(tab,1,false);
		
		// вкладка "описание"
		tab = ab.newTab();
		tab.setText(R.string._aboutExercise);
		tab.setTabListener(this);
		ab.addTab(tab,2/*position*/,false);
		
		// вкладка "конфигурация упражнения"
		tab = ab.newTab();
		tab.setText(R.string.execution_tab_equipcfg);
		tab.setTabListener(this);
		ab.addTab(tab,3/*position*/,false);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
    	// оставлять разблокированным экран?
    	if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	
		// не блокировать экран при тренировке
    	if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	}
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	sqhelper.close();// для работы с БД
    }
	
	@Override
    public void onBackPressed() 
    {
    	// On any other tab, back only switches to tab 0. A second back press there is needed to
    	// leave.
    	if (getSupportActionBar().getSelectedNavigationIndex() != 0) {// если вкладка тренировки не активна, то перейдем на нее
    		getSupportActionBar().setSelectedNavigationItem(0);
    	}else {
    		if (isNeedToRefreshParentList) {
    			Intent intent = new Intent();
    			// The result has to be set before super.onBackPressed finishes the activity, or
    			// the caller will not receive it.
    			setResult(RESULT_OK,intent);
    		}
    		super.onBackPressed();
    	}
    }
	
	@Override
	public void onTabReselected(ActionBar.Tab tab,FragmentTransaction ft) 
	{ 
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab,FragmentTransaction ft) 
	{ 
		// Positions follow the order the tabs were added in onCreate: 0 sets, 1 history, 2
		// description, 3 equipment. Reordering the tabs means changing these cases too. The action
		// bar commits ft after this returns, so no commit is called here.
		switch (tab.getPosition()) {
		case 0://  "подходы"
			ft.replace(R.id._fl_fragmentsContainer, frgmnt_workout);
			break;
		case 1: //  "история"
			ft.replace(R.id._fl_fragmentsContainer, frgmnt_History);
			break;
		case 2: //  "описание"
			ft.replace(R.id._fl_fragmentsContainer, frgmnt_ThExDescription);
			break;
		case 3: //  "конфигурация тренажера"
			ft.replace(R.id._fl_fragmentsContainer, frgmnt_EquipCfgs);
			break;
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction ft) 
	{ 
	}

	// вызывается при первом показе меню, чтобы его задать
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setTitle(R.string.execution_ab_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isDone = true;
		switch (item.getItemId())
		{
		case android.R.id.home:// кнопка "домой"
			if (isNeedToRefreshParentList){
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
			}
			// Unlike the back key, up closes at once from whichever tab is open. It still reports
			// RESULT_OK first when the refresh flag is set.
			finish();// без вопросов закрываем
    		break;
		default:
    		isDone = super.onOptionsItemSelected(item);
    		break;
    	}
    	return isDone;
	}
	
}// end class
