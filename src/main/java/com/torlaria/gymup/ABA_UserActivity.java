/*
 * Shows workout statistics for a chosen time range: totals in text fields and a line chart of
 * training durations in minutes. onCreate opens the database, sets the range to the current year
 * and calls calcAndDraw, which fills the totals through calcStat and then draws one of two charts,
 * picked by the checkbox. The checkbox redraws only the chart, while the range dialog recomputes
 * both, and each works from the start date returned by getFirstDate, which also sets the action
 * bar title. Both chart builders share the static nextGraphColor counter: each resets it and then
 * takes colors from getNewColor. The database helper opened in onCreate is closed in onDestroy.
 */
package com.torlaria.gymup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaria.gymup_sys.AppRater;
import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Training;
import com.torlaria.gymup_train.Trainings;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABA_UserActivity extends ActionBarActivity implements View.OnClickListener{
	private Context cntxt;
    private AlertDialog alertDialog;
    private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private CheckBox cb_groupByLandmarks;
    /**
     * Range selector: 1 means from the start of this month, 2 from the start of this year, and any
     * other value means no lower bound; rangeType-1 is also the preselected item in the range
     * dialog.
     */
    private int rangeType;

    /**
     * Static, so it is shared by every instance of the activity; it indexes the palette in
     * getNewColor, and each chart builder resets it before adding series.
     */
    static int nextGraphColor = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useractivity);

        cntxt = this;
        GlblStatic.checkAndUpdateLocale(cntxt);
        sqhelper = new SQLOH_GymDB(cntxt);
        // This single database handle is passed to every Trainings and Training object built here
        // and stays open until onDestroy closes the helper.
        sqdb = sqhelper.getWritableDatabase();
        
        cb_groupByLandmarks = (CheckBox)findViewById(R.id.ac_cb_groupByLandmarks);
        cb_groupByLandmarks.setOnClickListener(this);
        
        // This must run after the checkbox is looked up, because calcAndDraw reads its checked
        // state to choose the chart.
        rangeType = 2;   // показываем данные за текущий год
		calcAndDraw(getFirstDate(rangeType));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);  // default settings
        if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		sqhelper.close();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity, menu);
        // Enabling home-as-up is what makes the android.R.id.home case in onOptionsItemSelected
        // reachable.
        getSupportActionBar().
                setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                break;
            case R.id.mActivity_range:
                showSwitchRangeDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.ac_cb_groupByLandmarks:
        	// Only the chart is rebuilt here; the totals keep the values from the last
        	// calcAndDraw, which used the same rangeType, so the two stay consistent.
        	if (cb_groupByLandmarks.isChecked())
        		drawCharts(getFirstDate(rangeType));
        	else
        		drawCharts2(getFirstDate(rangeType));
        	break;			
        }
    }
    
    /** Пересчитать вычисляемые величины и сразу же перерисовать все показатели
    *    в соответствии с rangeType
    * @param firstDate - дата, начиная с которой берем данные для статистики (0 -- без ограничения)
    */
    private void calcAndDraw(long firstDate){
		// The statistics are filled first and the chart second, and both use the same firstDate.
		calcStat(firstDate);
		if(cb_groupByLandmarks.isChecked()) {
			drawCharts(firstDate);
		} else {
			drawCharts2(firstDate);
		}
	}

	/** Получить время изменения, начиная с которого вычисляем, в зависимости от
	*     rangeType
	*/
	private long getFirstDate(int rangeType){
		long first_date;
		
        Calendar cal = Calendar.getInstance();
        // Truncates the current time to local midnight, so the month and year cases below land
        // exactly on 00:00:00.000 of the first day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        
		switch(rangeType){
		case 1:	// С начала текущего месяца
			getSupportActionBar().setTitle(R.string.ac_tv_title1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			first_date = cal.getTimeInMillis();
			break;
		case 2:		// С начала текущего года	
			getSupportActionBar().setTitle(R.string.ac_tv_title2);
			// Example: on any day of a year this yields 1 January of that year at local midnight,
			// in epoch milliseconds.
			cal.set(Calendar.DAY_OF_YEAR, 1);
			first_date = cal.getTimeInMillis();
			break;
		default:		// За все время
			getSupportActionBar().setTitle(R.string.ac_tv_title);
			// Zero means no lower bound, so every training after the epoch is counted.
			first_date = 0;
			break;
		}
		return first_date;
	}
	
    /** Вычислить параметры статистики */
    private void calcStat(long firstDate){
        TextView tv_trainingsAmount = (TextView) findViewById(R.id.ac_tv_trainingsAmount);
        TextView tv_averageTrainingTime = (TextView) findViewById(R.id.ac_tv_averageTrainingTime);
        TextView tv_spentTime = (TextView) findViewById(R.id.ac_tv_spentTime);
        TextView tv_exercisesAmount = (TextView) findViewById(R.id.ac_tv_exercisesAmount);         
    	TextView tv_approachesAmount = (TextView) findViewById(R.id.ac_tv_approachesAmount);
    	TextView tv_repsAmount = (TextView) findViewById(R.id.ac_tv_repsAmount);
    	
    	Trainings trainings = new Trainings(cntxt, sqdb);
        long training_amount = trainings.getTrainingsAmountAfterDate(firstDate);
    	// The rating prompt is only triggered when the selected range holds at least five
    	// trainings.
    	if (training_amount >= 5)  // показать AppRater
    		AppRater.app_launched(cntxt);
    	
        tv_trainingsAmount.setText(String.valueOf(training_amount));
        long avgDuration = trainings.getAverageDurationInMinAfterDate(firstDate);
    	tv_averageTrainingTime.setText(avgDuration + " " + getString(R.string._minutes));
    	// Hours are derived in integer arithmetic from count times average: 7 trainings of 50
    	// minutes give 350 / 60 = 5 hours, and the remainder is dropped.
    	tv_spentTime.setText((training_amount * avgDuration / 60) + " " + getString(R.string._hours));
        tv_exercisesAmount.setText(String.valueOf(trainings.getAllWorkoutsAmountAfterDate(firstDate)));    	
        tv_approachesAmount.setText(String.valueOf(trainings.getAllSetsAmountAfterDate(firstDate)));
        tv_repsAmount.setText(String.valueOf(trainings.getAllRepsAmountAfterDate(firstDate)));
    }
    
    /** Нарисовать графики продолжительности тренировок, сгруппированных по 
    *    меткам
    */
    @SuppressLint("UseSparseArrays")
	private void drawCharts(long firstDate){		
		// Resetting to 0 makes the first landmark series red, then green and blue; a seventh
		// landmark wraps back to red.
		nextGraphColor = 0;
		// создать gv и добавить графики
		LineGraphView graphView = new LineGraphView(cntxt, getString(R.string.ac_gv_graphTitle));	
		Trainings trainings = new Trainings(cntxt, sqdb);
		List<Training> trainings_list = new ArrayList<Training>();
		int training_num=0;
		Map<String,Long> landmarks = new HashMap<String,Long>();  // список имеющихся меток					
		Cursor c = trainings.getTrainingsAfterDate(firstDate);
		// Only trainings with a real duration are kept; sys_tr_num numbers them 0, 1, 2… in cursor
		// order, so all landmark series share one x axis.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Training training = new Training(cntxt, sqdb, c);
			if (training.isRealDuration()){
				// Each distinct landmark text is added once, together with the day_id of the first
				// training that carries it. Series are then matched by the landmark text.
				if(!landmarks.containsKey(training.landmark))
					landmarks.put(training.landmark, training.day_id);
				training.sys_tr_num = training_num;
				trainings_list.add(training);
				training_num++;
			}
		}
		c.close();
		// Entries come out in HashMap order, so the order of the series and the colors they get do
		// not follow the order in which the landmarks first appear.
		for (Map.Entry<String,Long> landmark : landmarks.entrySet()){
			// Two passes over the list: the first counts the matching trainings to size the array,
			// the second fills it in list order.
			int amount=0;
			for (Training training : trainings_list)
				if (TextUtils.equals(training.landmark, landmark.getKey()))
					amount++;
			GraphView.GraphViewData[] gvd_durations = new GraphView.GraphViewData[amount];
			int i=0;
			for (Training training : trainings_list)
				if (TextUtils.equals(training.landmark, landmark.getKey())) {
					gvd_durations[i] = new GraphView.GraphViewData(
							training.sys_tr_num, 
							(training.getResultDurationInMillis()/1000/60));
					i++;						
				}
			String s;
			// Day id -1 gets the localized "nothing" label instead of its stored text.
			if (landmark.getValue() == -1)
				s = getString(R.string.tr_rb_nothing);
			else
				s = landmark.getKey();
			GraphViewSeries series = new GraphViewSeries(s, 
					new GraphViewSeries.GraphViewSeriesStyle(getNewColor(), 3), gvd_durations);
			graphView.addSeries(series); // data									
		}		
	   
		graphView.setShowLegend(true);
	    graphView.setLegendAlign(GraphView.LegendAlign.BOTTOM);
	    // With more points than fit on screen, the viewport opens on the newest ones; for example,
	    // with 30 trainings and a window of 10, it starts at x = 20.
	    if (trainings_list.size()>GlblStatic.TRAINING_AMOUNT_ON_SCREEN  ){
			graphView.setViewPort(trainings_list.size()-GlblStatic.TRAINING_AMOUNT_ON_SCREEN, GlblStatic.TRAINING_AMOUNT_ON_SCREEN);
			graphView.setScrollable(true);
			graphView.setScalable(true);
	    }
	    // With no data the graph gets fixed placeholder labels on both axes.
	    if (trainings_list.size()==0){
	    	graphView.setHorizontalLabels(
	    			new String[] {getString(R.string.act_1stTr), getString(R.string.act_LastTr)});
	    	graphView.setVerticalLabels(
	    			new String[] {getString(R.string._max), getString(R.string._min)});
	    }	    	
		LinearLayout layout = (LinearLayout) findViewById(R.id.ac_ll_graph);
		layout.setVisibility(View.VISIBLE);
		// Clearing the container first makes every redraw replace the previous chart instead of
		// stacking graphs.
		layout.removeAllViews();
		layout.addView(graphView);
	}
	
    /**
     * Draws every training with a real duration as a single unnamed series, with x running from 1
     * to n in cursor order and y as the duration in whole minutes.
     */
    private void drawCharts2(long firstDate){		
		// Starting at index 4 makes this single series yellow.
		nextGraphColor = 4;
	    // создать gv и добавить графики
		LineGraphView graphView = new LineGraphView(cntxt, getString(R.string.bph_gv_graphTitle));
		List<Training> trainings_list = new ArrayList<Training>();
		Trainings trainings = new Trainings(cntxt, sqdb);
		
		Cursor c = trainings.getTrainingsAfterDate(firstDate);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Training training = new Training(cntxt, sqdb, c);
			if (training.isRealDuration()){
				trainings_list.add(training);
			}
		}
		c.close();
		GraphView.GraphViewData[] gvd_durations = new GraphView.GraphViewData[trainings_list.size()];
		
		int i=0;
		for (Training tr : trainings_list){
			gvd_durations[i] = new GraphView.GraphViewData(
					i+1, (tr.getResultDurationInMillis()/1000/60));
			i++;						
		}
			    			
		GraphViewSeries series = new GraphViewSeries("", 
				new GraphViewSeries.GraphViewSeriesStyle(getNewColor(), 3), gvd_durations);
		
		graphView.addSeries(series); // data									
		
		if (trainings_list.size()>GlblStatic.TRAINING_AMOUNT_ON_SCREEN  ){
			graphView.setViewPort(trainings_list.size()-GlblStatic.TRAINING_AMOUNT_ON_SCREEN, GlblStatic.TRAINING_AMOUNT_ON_SCREEN);
			graphView.setScrollable(true);
			graphView.setScalable(true);
	    }
	    if (trainings_list.size()==0){
	    	graphView.setHorizontalLabels(
	    			new String[] {getString(R.string.act_1stTr), getString(R.string.act_LastTr)});
	    	graphView.setVerticalLabels(
	    			new String[] {getString(R.string._max), getString(R.string._min)});
	    }    	
		LinearLayout layout = (LinearLayout) findViewById(R.id.ac_ll_graph);
		layout.setVisibility(View.VISIBLE);
		layout.removeAllViews();
		layout.addView(graphView);
	}
	
	/**
	 * Cycles through six colors by means of the shared nextGraphColor: after gray it wraps back to
	 * red.
	 */
	private int getNewColor(){
		int colors[] = {
				Color.RED,
				Color.GREEN,
				Color.BLUE,
				Color.WHITE,
				Color.YELLOW,
				Color.GRAY
		};
		int retColor=colors[nextGraphColor];
		nextGraphColor++;
		if (nextGraphColor>=colors.length)
			nextGraphColor=0;
		return retColor;
	}

    /** Показывает диалоговое окно Interval Value */
    private void showSwitchRangeDialog() {
        // Dialog positions 0, 1 and 2 map to rangeType 1, 2 and 3, which is why the preselected
        // index is rangeType-1.
        CharSequence[] choices = {
        		getString(R.string.dar_rb_month), 	// 1
        		getString(R.string.dar_rb_year),  		// 2	       		
        		getString(R.string.dar_rb_all)  		// 3
        		};
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        alertDialogBuilder.setSingleChoiceItems(choices, 
        		(rangeType-1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	switch (item){
            	case 0:
                    rangeType = 1;
                    break;
            	case 1:
                    rangeType = 2;
                    break;
            	case 2:
                    rangeType = 3;
                    break;
            	}
            	// A new range recomputes both the totals and the chart, and only then closes the
            	// dialog.
            	calcAndDraw(getFirstDate(rangeType));
                dialog.cancel();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.dar_tv_title));
        alertDialog.show();
    }
}
