/*
 * Shows the execution-history fragment on a screen of its own. onCreate copies up to three
 * exercise ids and a measure value from the launching intent into the fragment's arguments, then
 * applies two screen preferences to the window. The up arrow acts like the back key.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.torlaria.gymup_sys.GlblStatic;

/**
 * История упражнений и их подходы
 */
public class ABA_ExecHistory extends ActionBarActivity
{
	private Context cntxt;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        cntxt = this;
        GlblStatic.checkAndUpdateLocale(cntxt);// проверка - была ли изменена локаль?
        
        // прочитаем параметры из intent
        Bundle args = new Bundle();
        // Each extra is read with a default of -1. A caller that passes only th_exercise_id still
        // gives the fragment all three keys, with the other two holding -1.
        args.putLong("th_exercise_id",getIntent().getLongExtra("th_exercise_id",-1));
        args.putLong("th_exercise_id2",getIntent().getLongExtra("th_exercise_id2",-1));
        args.putLong("th_exercise_id3",getIntent().getLongExtra("th_exercise_id3",-1));
        args.putInt("measure", getIntent().getIntExtra("measure", -1));
        
        F_ExecHistory frgmnt_History = new F_ExecHistory();
        frgmnt_History.setHasOptionsMenu(true);
        frgmnt_History.setArguments(args);
        
        // отображаем по-умолчанию фрагмент со списком
		if (savedInstanceState == null) {
			// The fragment is added only on first creation. After recreation the fragment manager
			// restores the fragment it already holds, and adding this new instance as well would
			// put a second copy in the container.
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.add(R.id._fl_fragmentsContainer, frgmnt_History);
			fTrans.commit();
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
    	// оставлять разблокированным экран?
    	if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)) {
    		// The two preferences have opposite defaults. Keeping the screen on stays off unless
    		// enabled, while dismissing the keyguard stays on unless disabled.
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	
		// не блокировать экран при тренировке
    	if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportActionBar().setTitle(R.string._execHistory);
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
			// Up goes through onBackPressed, so it closes the activity exactly as the back key
			// does.
			onBackPressed();
    		break;
    	default:
    		isDone = super.onOptionsItemSelected(item);
    		break;
		}
		return isDone;
	}
	
}// end class
