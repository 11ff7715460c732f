/*
 * Shows the history of one exercise across past related workouts, as a list of results and as a
 * line chart of up to four series. onCreateView reads the exercise ids and measure from the
 * fragment arguments into a Workout, restores the checkbox states from the default preferences and
 * calls fillList. The radio group changes num and calls fillList again, which re-queries the list
 * through calcStat and redraws the chart through drawCharts. Checkbox clicks redraw only the
 * chart. The fragment owns the database helper and the list cursor, and it writes the checkbox
 * states back in onDestroy.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Set;
import com.torlaria.gymup_train.ThExercise;
import com.torlaria.gymup_train.Training;
import com.torlaria.gymup_train.Trainings;
import com.torlaria.gymup_train.Workout;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

/**
 * Фрагмент для отображения истории выполнения упражнения.
 */
public class F_ExecHistory extends Fragment implements View.OnClickListener {
	private Context cntxt;
	private View v;
	private RadioGroup rg_chooseEx;
	/**
	 * Cursor that backs the list adapter; it is closed before each re-query in calcStat and again
	 * in onDestroy.
	 */
	private Cursor c_list = null;
	private CheckBox cb_maxWeight, cb_restTime, cb_tonnage, cb_kpsh;
	private TextView tv_noDataReason;
	private SQLiteDatabase sqdb;
	private SQLOH_GymDB sqhelper;
	private Workout workout; // наш workout
	/**
	 * Selects which of up to three superset exercises is shown (1 to 3). It is passed to
	 * getRelationWorkouts, and the adapter uses it to pick the matching weight and reps columns.
	 */
	private int num; // номер упражнения, история которого показывается
	private Trainings trainings; // все тренировки
	/**
	 * Read from the "isCountWarmupApproaches" preference and passed to getSets in both the list
	 * rows and the chart, so both count the same sets.
	 */
	private boolean isShowWarmupApps;  // показывать разминочные подходы?
	private boolean isShowHintsInEmptyForms;  // показывать подсказки в пустых формах?

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frgmnt_history, null);
		cntxt = getActivity();
		GlblStatic.checkAndUpdateLocale(cntxt);
		// The helper and sqdb opened here are shared by every Workout, Set and Training built in
		// this fragment; the helper is closed in onDestroy.
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();

		cb_maxWeight = (CheckBox) v.findViewById(R.id.hi_cb_maxWeight);
		cb_restTime = (CheckBox) v.findViewById(R.id.hi_cb_restTime);
		cb_tonnage = (CheckBox) v.findViewById(R.id.hi_cb_tonnage);
		cb_kpsh = (CheckBox) v.findViewById(R.id.hi_cb_kpsh);
		tv_noDataReason = (TextView) v.findViewById(R.id.hi_tv_noDataReason);
		rg_chooseEx = (RadioGroup) v.findViewById(R.id.fhi_rg_chooseEx);

		// All four checkboxes go through onClick, which redraws the chart with the clicked series
		// added last.
		cb_maxWeight.setOnClickListener(this);
		cb_restTime.setOnClickListener(this);
		cb_tonnage.setOnClickListener(this);
		cb_kpsh.setOnClickListener(this);
		rg_chooseEx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.fhi_rb_ex1:
						num = 1;
						break;
					case R.id.fhi_rb_ex2:
						num = 2;
						break;
					case R.id.fhi_rb_ex3:
						num = 3;
						break;
				}
				fillList();
			}
		});

		// загрузка
		// 1) выполняющееся упражнение
		workout = new Workout(cntxt, sqdb);
		// The exercise ids and measure come from the arguments, with -1 as the default when a key
		// is missing; getArguments must be non-null here.
		workout.th_exercise = new ThExercise(cntxt, sqdb, getArguments().getLong("th_exercise_id", -1));
		workout.measure = getArguments().getInt("measure", -1);

		// kpsh only accumulates reps in the measure 1 branch of drawCharts, so for other measures
		// the checkbox is unchecked and hidden.
		if (workout.measure != 1) {
			cb_kpsh.setChecked(false); // объемную нагрузку задать нельзя
			cb_kpsh.setVisibility(View.GONE);
		}
		// The first exercise is selected at start; the radio listener changes num only when the
		// user picks another button.
		num = 1;
		// 2) выполняющееся суперсет упражнение 1
		if (getArguments().getLong("th_exercise_id2", -1) != -1) {
			workout.th_exercise2 = new ThExercise(cntxt, sqdb, getArguments().getLong("th_exercise_id2", -1));
		} else {
			rg_chooseEx.setVisibility(View.GONE);
		}
		// 3) выполняющееся суперсет упражнение 2
		if (getArguments().getLong("th_exercise_id3", -1) != -1) {
			workout.th_exercise3 = new ThExercise(cntxt, sqdb, getArguments().getLong("th_exercise_id3", -1));
		} else {
			v.findViewById(R.id.fhi_rb_ex3).setVisibility(View.GONE);
		}

		trainings = new Trainings(cntxt, sqdb);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		// Default states: max weight and rest time on, tonnage and kpsh off; kpsh can be on only
		// when the measure is 1, matching the hidden checkbox.
		cb_maxWeight.setChecked(GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowMaxWeightGraph", true));
		cb_restTime.setChecked(GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowRestTimeGraph", true));
		cb_tonnage.setChecked(GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowTonnageGraph", false));
		cb_kpsh.setChecked(workout.measure == 1 && GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowKpshGraph", false));

		isShowWarmupApps = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isCountWarmupApproaches", false);
		isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs last because calcStat needs trainings and the adapter and chart need
		// isShowWarmupApps, which are all set above.
		fillList();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (c_list != null)
			c_list.close();

		// сохраняем настройки
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isShowMaxWeightGraph", cb_maxWeight.isChecked());
		editor.putBoolean("isShowRestTimeGraph", cb_restTime.isChecked());
		editor.putBoolean("isShowTonnageGraph", cb_tonnage.isChecked());
		editor.putBoolean("isShowKpshGraph", cb_kpsh.isChecked());
		editor.commit();

		// The helper is closed after the cursor, since c_list reads from its database.
		sqhelper.close();
	}

	@Override
	public void onClick(View v) {
		// Each checkbox passes its series id (1 max weight, 2 rest time, 3 tonnage, 4 kpsh), so
		// that series is added last; checking and unchecking both redraw.
		switch (v.getId()) {
			case R.id.hi_cb_maxWeight:
				drawCharts(1);
				break;
			case R.id.hi_cb_restTime:
				drawCharts(2);
				break;
			case R.id.hi_cb_tonnage:
				drawCharts(3);
				break;
			case R.id.hi_cb_kpsh:
				drawCharts(4);
				break;
		}
	}

	private void fillList() {
		// Charts are drawn only when related workouts exist; otherwise the whole container is
		// hidden, and the hint text shows only if hints in empty forms are enabled.
		if (calcStat()) {
			drawCharts(1);
			v.findViewById(R.id.hi_ll_rootContainer).setVisibility(View.VISIBLE);
			tv_noDataReason.setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.hi_ll_rootContainer).setVisibility(View.GONE);
			tv_noDataReason.setVisibility(isShowHintsInEmptyForms ? View.VISIBLE : View.GONE);
		}
	}

	// вернет true, если существуют данные для показа истории
	private boolean calcStat() {
		// The old cursor is closed before it is replaced, so a radio switch does not leave it
		// open.
		if (c_list != null)
			c_list.close();
		// The list query passes false as the last argument, while drawCharts passes true for its
		// own cursor.
		c_list = trainings.getRelationWorkouts(workout, num, false);
		RelWorkouts_CursorAdapter adapter = new RelWorkouts_CursorAdapter(cntxt, R.layout.list_past_result, c_list);
		ListView lv = (ListView) v.findViewById(R.id.hi_lv_pastResults);
		lv.setAdapter(adapter);
		// True when at least one related workout exists.
		return c_list.getCount() != 0;
	}

	// адаптер для истории (списка совпадающих workout)
	private class RelWorkouts_CursorAdapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;
		private Cursor c;

		public RelWorkouts_CursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, new String[] {}, new int[] {});
			this.context = context;
			this.layout = layout;
			this.c = c;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cursor must sit on this row before the Workout is built from it; convertView is
			// not reused, so each row is inflated fresh.
			c.moveToPosition(position);
			Workout workout_curr = new Workout(context, sqdb, c);
			Training training_curr = new Training(context, sqdb, workout_curr.training_id);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(layout, parent, false);

			TextView tv = (TextView) rowView.findViewById(R.id.lh_tv_num);
			// Rows are numbered from the count downward: with 5 rows, position 0 shows "5." and
			// position 4 shows "1.".
			tv.setText(String.valueOf(c.getCount() - c.getPosition()) + ".");
			TextView tv_date = (TextView) rowView.findViewById(R.id.lh_tv_date);
			tv_date.setText(GlblStatic.getDate(training_curr.startDateTime, "dd.MM.yyyy"));
			TextView tv_landmark = (TextView) rowView.findViewById(R.id.lh_tv_landmark);
			tv_landmark.setText(training_curr.hasLandmark() ? training_curr.landmark : getString(R.string.tr_rb_nothing));
			// если это запрещенный результат
			if (!GlblStatic.APP_IS_PRO_VERSION && (c.getPosition() >= GlblStatic.HISTORY_RESTRICTION_AMOUNT)) {
				rowView.findViewById(R.id.lh_iv_lock).setVisibility(View.VISIBLE);
				tv = (TextView) rowView.findViewById(R.id.lh_tv_reps);
				tv.setText(getString(R.string._availableInPRO));
				tv = (TextView) rowView.findViewById(R.id.lh_tv_comment);
				tv.setText(getString(R.string.hi_tv_restrictionBypassMsg));
				tv = (TextView) rowView.findViewById(R.id.lh_tv_averageRestDuration);
				tv.setVisibility(View.GONE);
				return rowView;
			}
			// а если разрешенный результат
			View iv_hardSense = rowView.findViewById(R.id.lh_vi_hardSense);
			// hard_sense of 1 or less keeps the marker's space but hides it (INVISIBLE); higher
			// values get a color from GlblStatic.
			iv_hardSense.setVisibility(View.GONE);
			if (workout_curr.hard_sense <= 1) {
				iv_hardSense.setVisibility(View.INVISIBLE);
			} else {
				iv_hardSense.setVisibility(View.VISIBLE);
				iv_hardSense.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(workout_curr.hard_sense));
			}
			rowView.findViewById(R.id.lh_iv_lock).setVisibility(View.GONE);
			tv = (TextView) rowView.findViewById(R.id.lh_tv_comment);
			// An empty comment removes its view entirely rather than showing blank text.
			if (workout_curr.isEmptyComment())
				tv.setVisibility(View.GONE);
			else
				tv.setText(workout_curr.comment);

			String results = "";
			long first = 0, last = 0;
			float volume = 0;
			// Sets are queried per row; this cursor is closed once the loop finishes.
			Cursor c2 = workout_curr.getSets(isShowWarmupApps);
			int setsAmount = c2.getCount();
			c2.moveToFirst();
			while (!c2.isAfterLast()) {
				Set set = new Set(context, sqdb, c2);
				// The measure of the past workout decides the format, not the measure of the
				// current one.
				switch (workout_curr.measure) {
					case 1: // вес х повтор.
						long th_ex_id;
						// The template exercise id for the selected num is matched against each of
						// the past workout's three slots, since the exercise may sit in another
						// slot there. A set whose workout has no matching slot adds nothing. For
						// example, 60 kg by 10 reps appends "60x10 " and adds 600 to volume.
						switch (num) {
							case 2:
								th_ex_id = workout.th_exercise2._id;
								break;
							case 3:
								th_ex_id = workout.th_exercise3._id;
								break;
							default:
								th_ex_id = workout.th_exercise._id;
						}
						if (th_ex_id == workout_curr.th_exercise._id) {
							results += GlblStatic.getLookWellNumber(set.weight) + "x" + GlblStatic.getLookWellNumber(set.reps) + " ";
							volume += set.weight * set.reps;
						} else if (th_ex_id == workout_curr.th_exercise2._id) {
							results += GlblStatic.getLookWellNumber(set.weight2) + "x" + GlblStatic.getLookWellNumber(set.reps2) + " ";
							volume += set.weight2 * set.reps2;
						} else if (th_ex_id == workout_curr.th_exercise3._id) {
							results += GlblStatic.getLookWellNumber(set.weight3) + "x" + GlblStatic.getLookWellNumber(set.reps3) + " ";
							volume += set.weight3 * set.reps3;
						}
						break;
					// Measure 2 lists and sums time; measures 3 and 4 sum distance, and 4 also
					// prints time next to distance.
					case 2:
						results += set.time + " ";
						volume += set.time;
						break;
					case 3:
						results += set.distance + " ";
						volume += set.distance;
						break;
					case 4:
						results += set.distance + "x" + set.time + " ";
						volume += set.distance;
						break;
				}

				// first keeps the finish time of the first set and last that of the final set;
				// they span the rest intervals between sets.
				last = set.finishDateTime;
				if (first == 0) first = last;
				c2.moveToNext();
			}
			c2.close();
			tv = (TextView) rowView.findViewById(R.id.lh_tv_reps);
			// With no results a dash is shown; otherwise the volume is truncated to int, e.g.
			// "60x10 60x8 (1080)".
			tv.setText(results.equals("") ? "-" : (results + "(" + (int) volume + ")"));

			tv = (TextView) rowView.findViewById(R.id.lh_tv_averageRestDuration);
			// At least two sets are needed for one interval. Example: 3 sets whose finishes span
			// 240000 ms give 240000 / 2 / 1000 = 120 s, shown as 2 min 0 s; integer division drops
			// the fractions of a second.
			if (setsAmount > 1) {
				long averageRest = (last - first) / (setsAmount - 1) / 1000;
				// averageRest is in seconds, so it is scaled back to ms to compare with
				// MIN_REAL_REST_TIME and with the 30-minute cap MAX_REAL_REST_TIME.
				if (averageRest * 1000 < Workout.MIN_REAL_REST_TIME) {
					tv.setVisibility(View.GONE);
				} else if (averageRest * 1000 > Workout.MAX_REAL_REST_TIME) {
					tv.setText(getString(R.string.aps_ale_averageRestTitle) + getString(R.string.hipr_tv_tooLong));
				} else {
					String averageRestMinSec = String.valueOf(averageRest / 60) + " " + getString(R.string._minutes) + " " +
						String.valueOf(averageRest % 60) + " " + getString(R.string._secundes);
					tv.setText(getString(R.string.aps_ale_averageRestTitle) + " " + averageRestMinSec);
				}
			} else {
				tv.setVisibility(View.GONE);
			}

			return rowView;
		}
	}

	// нарисовать график
	private void drawCharts(int lastGraphId) {
		GraphViewSeries gvs_volumes = null; // история тоннажа
		GraphViewSeries gvs_maxWeight = null; // история макс. веса
		GraphViewSeries gvs_avgRestTime = null; // история ср. времени отдыха
		GraphViewSeries gvs_kpsh = null; // история КПШ

		LinearLayout ll_main = (LinearLayout) v.findViewById(R.id.hi_ll_graph);

		// With every box unchecked, the chart area is hidden and no query runs.
		if (!cb_maxWeight.isChecked() && !cb_restTime.isChecked() && !cb_tonnage.isChecked() && !cb_kpsh.isChecked()) {
			ll_main.setVisibility(View.GONE);
			return;
		}

		ll_main.setVisibility(View.VISIBLE);
		GraphView graphView = new LineGraphView(cntxt, getString(R.string.hi_gv_graphTitle));

		// A separate cursor from c_list, closed after the loop.
		Cursor c = trainings.getRelationWorkouts(workout, num, true);
		c.moveToFirst();
		// вычисляем переменные для графика
		float[] maxResults = new float[c.getCount()];
		float[] avgRestTime = new float[c.getCount()];
		float[] volumes = new float[c.getCount()];
		float[] kpsh = new float[c.getCount()];
		float min_maxResult = -1, max_maxResult = -1;
		float min_avgRestTime = -1, max_avgRestTime = -1;
		float min_volume = -1, max_volume = -1;
		float min_kpsh = -1, max_kpsh = -1;
		int i = 0;
		while (!c.isAfterLast()) {
			Workout workout_curr = new Workout(cntxt, sqdb, c);
			Cursor c2 = workout_curr.getSets(isShowWarmupApps);
			// A workout with no sets gets -1 in all four arrays, so every series skips it.
			if (c2.moveToFirst()) {
				float currMaxResult = -1, currMinResult = -1;
				float currVolume = 0;
				float currKpsh = 0;
				long firstRepTime = 0, lastRepTime = 0;
				while (!c2.isAfterLast()) {
					Set set = new Set(cntxt, sqdb, c2);
					switch (workout_curr.measure) {
						case 1:
							// -1 is the "not set yet" marker, so the first set's value seeds the
							// maximum.
							if (currMaxResult == -1) {
								currMaxResult = set.weight;
							} else if (set.weight > currMaxResult) {
								currMaxResult = set.weight;
							}
							if (currMinResult == -1) {
								currMinResult = set.weight;
							} else if (set.weight < currMinResult) {
								currMinResult =set.weight;
							}
							currVolume +=set.weight * set.reps;
							// kpsh is the total reps and is filled only for measure 1; other
							// measures leave 0.
							currKpsh +=set.reps;
							break;
						case 2:
							if (currMaxResult == -1) {
								currMaxResult = set.time;
							} else if (set.time > currMaxResult) {
								currMaxResult = set.time;
							}
							if (currMinResult == -1) {
								currMinResult = set.time;
							} else if (set.time < currMinResult) {
								currMinResult = set.time;
							}
							currVolume += set.time;
							break;
						case 3:
						case 4:
							if (currMaxResult == -1) {
								currMaxResult = set.distance;
							} else if (set.distance > currMaxResult) {
								currMaxResult = set.distance;
							}
							if (currMinResult == -1) {
								currMinResult = set.distance;
							} else if (set.distance < currMinResult) {
								currMinResult = set.distance;
							}
							currVolume += set.distance;
							break;
					}
					lastRepTime = set.finishDateTime;
					if (firstRepTime == 0) firstRepTime = lastRepTime;
					c2.moveToNext();
				}
				maxResults[i] = currMaxResult;
				volumes[i] = currVolume;
				kpsh[i] = currKpsh;
				// Same rest formula as the list rows: whole seconds per interval, and 0 when the
				// workout has one set.
				avgRestTime[i] = (c2.getCount()<=1) ? 0 : ((lastRepTime - firstRepTime) / (c2.getCount() - 1) / 1000);
				c2.close();
			} else {
				maxResults[i] = -1;
				volumes[i] = -1;
				avgRestTime[i] = -1;
				kpsh[i] = -1;
			}
			i++;
			c.moveToNext();
		}
		c.close();

		// True when exactly one box is checked (the early return rules out none). One series is
		// then plotted in raw units; with several, each is rescaled to 0..100 so series in
		// different units can share the axis.
		boolean isAbsolutely = false; // будут отображаться абсолютные значения, без масштабирования
		if ((!cb_restTime.isChecked() && !cb_tonnage.isChecked() && !cb_kpsh.isChecked()) || // показан только maxWeight
				(!cb_restTime.isChecked() && !cb_maxWeight.isChecked() && !cb_kpsh.isChecked()) || // показан только tonnage
				(!cb_maxWeight.isChecked() && !cb_tonnage.isChecked() && !cb_kpsh.isChecked()) || // показан только restTime
				(!cb_maxWeight.isChecked() && !cb_tonnage.isChecked() && !cb_restTime.isChecked())) // показан только kpsh
			isAbsolutely = true;
		int measure_amount = 0;
		int gvd_maxResults_size, gvd_avgRestTime_size, gvd_volumes_size, gvd_kpsh_size;
		int j;
		// kpsh
		if (cb_kpsh.isChecked()) {
			gvd_kpsh_size = 0;
			for (i = 0; i <= kpsh.length - 1; i++) {
				if (!GlblStatic.APP_IS_PRO_VERSION && i < (kpsh.length - GlblStatic.HISTORY_RESTRICTION_AMOUNT))
					kpsh[i] = -1;
				else if (kpsh[i] != -1) {
					if (max_kpsh == -1)
						max_kpsh =kpsh[i];
					else if (kpsh[i] > max_kpsh)
						max_kpsh =kpsh[i];
					if (min_kpsh == -1)
						min_kpsh =kpsh[i];
					else if (kpsh[i] < min_kpsh)
						min_kpsh =kpsh[i];
					gvd_kpsh_size++;
				}
			}
			GraphViewData[] gvd_kpsh = new GraphViewData[gvd_kpsh_size];
			// measure_amount keeps the largest point count among the drawn series and decides
			// scrolling below.
			if (gvd_kpsh_size > measure_amount) measure_amount = gvd_kpsh_size;
			for (j = 0, i = 0; i <= kpsh.length - 1; i++) {
				if (kpsh[i] != -1) {
					float val;
					if (isAbsolutely) {
						val = kpsh[i];
					} else if (max_kpsh == min_kpsh) {
						val = 50;
					} else {
						// Rescales to a percentage of the range: min 20, max 40 and value 30 give
						// 50. When all values are equal, 50 avoids a division by zero.
						val = ((kpsh[i] - min_kpsh) / (max_kpsh - min_kpsh)) * 100;
					}
					// x is the workout's position plus one, so skipped -1 entries leave gaps
					// instead of shifting later points left.
					gvd_kpsh[j] = new GraphViewData(i + 1, val);
					j++;
				}
			}
			gvs_kpsh = new GraphViewSeries("", new GraphViewSeriesStyle(getResources().getColor(R.color.kpshHistory), 3), gvd_kpsh);
		}
		// avgRestTimes
		if (cb_restTime.isChecked()) {
			gvd_avgRestTime_size = 0;
			for (i = 0; i <= avgRestTime.length - 1; i++) {
				// Rest times are in seconds and the limits are compared in ms, so values outside
				// MIN_REAL_REST_TIME..MAX_REAL_REST_TIME are dropped from the series.
				if (!GlblStatic.APP_IS_PRO_VERSION && (i<(avgRestTime.length - GlblStatic.HISTORY_RESTRICTION_AMOUNT)))
					avgRestTime[i] = -1;
				else if (avgRestTime[i] * 1000 < Workout.MIN_REAL_REST_TIME || avgRestTime[i] * 1000 > Workout.MAX_REAL_REST_TIME)
					avgRestTime[i] = -1;
				else if (avgRestTime[i] != -1) {
					if (max_avgRestTime == -1)
						max_avgRestTime = avgRestTime[i];
					else if (avgRestTime[i] > max_avgRestTime)
						max_avgRestTime = avgRestTime[i];
					if (min_avgRestTime == -1)
						min_avgRestTime = avgRestTime[i];
					else if (avgRestTime[i] < min_avgRestTime)
						min_avgRestTime = avgRestTime[i];
					gvd_avgRestTime_size++;
				}
			}
			GraphViewData[] gvd_avgRestTime = new GraphViewData[gvd_avgRestTime_size];
			if (gvd_avgRestTime_size > measure_amount) measure_amount = gvd_avgRestTime_size;
			for (j=0,i = 0; i <= avgRestTime.length - 1; i++) {
				if (avgRestTime[i] != -1) {
					float val;
					if (isAbsolutely) {
						val = avgRestTime[i];
					} else if (max_avgRestTime==min_avgRestTime) {
						val = 50;
					} else {
						val = ((avgRestTime[i] - min_avgRestTime) / (max_avgRestTime - min_avgRestTime)) * 100;
					}
					gvd_avgRestTime[j] = new GraphViewData(i + 1, val);
					j++;
				}
			}
			// The rest-time series is created only if a point survived the filtering; the other
			// series are created even when empty.
			if (j != 0)
				gvs_avgRestTime = new GraphViewSeries("", new GraphViewSeriesStyle(Color.YELLOW, 3), gvd_avgRestTime);
		}
		// volumes
		if (cb_tonnage.isChecked()) {
			gvd_volumes_size = 0;
			for (i = 0; i <= volumes.length - 1; i++) {
				if (!GlblStatic.APP_IS_PRO_VERSION && i < (volumes.length-GlblStatic.HISTORY_RESTRICTION_AMOUNT))
					volumes[i] = -1;
				else if (volumes[i] != -1) {
					if (max_volume == -1)
						max_volume = volumes[i];
					else if (volumes[i] > max_volume)
						max_volume = volumes[i];
					if (min_volume == -1)
						min_volume = volumes[i];
					else if (volumes[i] < min_volume)
						min_volume = volumes[i];
					gvd_volumes_size++;
				}
			}
			GraphViewData[] gvd_volumes = new GraphViewData[gvd_volumes_size];
			if (gvd_volumes_size > measure_amount) measure_amount = gvd_volumes_size;
			for (j = 0, i = 0; i <= volumes.length - 1; i++) {
				if (volumes[i] != -1) {
					float val;
					if (isAbsolutely) {
						val = volumes[i];
					} else if (max_volume == min_volume) {
						val = 50;
					} else {
						val = ((volumes[i] - min_volume) / (max_volume - min_volume)) * 100;
					}
					gvd_volumes[j] = new GraphViewData(i + 1, val);
					j++;
				}
			}
			gvs_volumes = new GraphViewSeries("", new GraphViewSeriesStyle(Color.WHITE, 3), gvd_volumes);
		}
		// maxWeight
		if (cb_maxWeight.isChecked()) {
			gvd_maxResults_size = 0;
			for (i = 0; i <= maxResults.length - 1; i++) {
				if (!GlblStatic.APP_IS_PRO_VERSION && (i<(maxResults.length - GlblStatic.HISTORY_RESTRICTION_AMOUNT)))
					maxResults[i] = -1;
				else if (maxResults[i] != -1) {
					if (max_maxResult == -1)
						max_maxResult = maxResults[i];
					else if (maxResults[i] > max_maxResult)
						max_maxResult = maxResults[i];
					if (min_maxResult == -1)
						min_maxResult = maxResults[i];
					else if (maxResults[i] < min_maxResult)
						min_maxResult = maxResults[i];
					gvd_maxResults_size++;
				}
			}
			GraphViewData[] gvd_results = new GraphViewData[gvd_maxResults_size];
			if (gvd_maxResults_size > measure_amount) measure_amount = gvd_maxResults_size;
			for (j = 0, i = 0; i <= maxResults.length - 1; i++) {
				if (maxResults[i] != -1) {
					float val;
					if (isAbsolutely) {
						val = maxResults[i];
					} else if (max_maxResult == min_maxResult) {
						val = 50;
					} else {
						val = ((maxResults[i] - min_maxResult) / (max_maxResult - min_maxResult)) * 100;
					}
					gvd_results[j] = new GraphViewData(i + 1, val);
					j++;
				}
			}
			gvs_maxWeight = new GraphViewSeries("", new GraphViewSeriesStyle(Color.RED, 3), gvd_results);
		}
		// добавляем в график
		switch (lastGraphId) {
			case 2: // restTime
				if (gvs_kpsh != null) graphView.addSeries(gvs_kpsh);
				if (gvs_volumes != null) graphView.addSeries(gvs_volumes);
				if (gvs_maxWeight != null) graphView.addSeries(gvs_maxWeight);
				if (gvs_avgRestTime != null) graphView.addSeries(gvs_avgRestTime);
				break;
			case 3: // tonnage
				if (gvs_avgRestTime != null) graphView.addSeries(gvs_avgRestTime);
				if (gvs_maxWeight != null) graphView.addSeries(gvs_maxWeight);
				if (gvs_kpsh != null) graphView.addSeries(gvs_kpsh);
				if (gvs_volumes != null) graphView.addSeries(gvs_volumes);
				break;
			case 4: // kpsh
				if (gvs_avgRestTime != null) graphView.addSeries(gvs_avgRestTime);
				if (gvs_maxWeight != null) graphView.addSeries(gvs_maxWeight);
				if (gvs_volumes != null) graphView.addSeries(gvs_volumes);
				if (gvs_kpsh != null) graphView.addSeries(gvs_kpsh);
				break;
			default:
				if (gvs_kpsh != null) graphView.addSeries(gvs_kpsh);
				if (gvs_volumes != null) graphView.addSeries(gvs_volumes);
				if (gvs_avgRestTime != null) graphView.addSeries(gvs_avgRestTime);
				if (gvs_maxWeight != null) graphView.addSeries(gvs_maxWeight);
		}
		// Beyond 15 points only the last 15 workout positions are shown, and scrolling and zooming
		// are enabled. For example, 20 workouts give a viewport starting at 5 with width 15.
		if (measure_amount > GlblStatic.HISTORY_AMOUNT_ON_SCREEN) {
			// The viewport start uses the total workout count, including entries blanked as -1, so
			// it always ends at the newest position.
			graphView.setViewPort(maxResults.length - GlblStatic.HISTORY_AMOUNT_ON_SCREEN, GlblStatic.HISTORY_AMOUNT_ON_SCREEN);
			graphView.setScrollable(true);
			graphView.setScalable(true);
		}
		// Removes the previous chart, so each redraw leaves exactly one graph in the container.
		ll_main.removeAllViews();
		ll_main.addView(graphView);
	}
}
