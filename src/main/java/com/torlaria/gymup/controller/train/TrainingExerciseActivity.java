/*
 * Hosts one exercise of a training, either editing an existing one or adding a new one, depending
 * on which intent extra is present. With a workout id it shows a two-page pager (the exercise
 * fragment and the progress fragment) and computes earlier per-exercise stats on a background
 * thread. On finish it compares fresh stats with those earlier stats and may start the new-records
 * screen. Without a workout id it shows a single ExerciseFragment, which later reports the created
 * exercise through onWorkoutLoaded. Fragments call back through the listener methods, which set
 * hasChanges; onBackPressed, onActivityResult and the finish paths turn that state into the result
 * returned to the caller.
 */
package com.torlaria.gymup.controller.train;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.training.Equipment;
import com.torlaria.gymup.model.training.ExerciseSet;
import com.torlaria.gymup.model.training.Measure;
import com.torlaria.gymup.model.training.NewRecord;
import com.torlaria.gymup.model.training.Training;
import com.torlaria.gymup.model.training.TrainingExercise;
import com.torlaria.gymup.model.training.WorkoutExerciseStats;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.TabsPagerAdapter;
import com.torlaria.gymup.controller.train.ExerciseFragment.ExerciseFragmentListener;
import com.torlaria.gymup.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class TrainingExerciseActivity extends BaseActivity implements
        ExerciseFragmentListener, ExerciseProgressFragment.ExerciseHostListener {
    private static final String TAG = "gymup-" + TrainingExerciseActivity.class.getSimpleName();
    private final int firstTabIndex = 1;
    private final int secondTabIndex = 1;
    private final int thirdTabIndex = firstTabIndex + 1;

    /**
     * Null in add mode until ExerciseFragment reports the created exercise through
     * onWorkoutLoaded; updateTitle and the options menu test it to tell edit mode from add mode.
     */
    private TrainingExercise workout;
    /**
     * Choice made in the hard-sense dialog: 2 to 5, or -1 when nothing is selected. It is reset
     * from the workout's rounded average each time the dialog opens.
     */
    public int hardSense = -1;
    private boolean hasChanges = false; // произошли ли изменения по ходу выполнения
    private boolean hasNewRecords = false; // было ли перебитие рекордов при завершении
    /**
     * Filled once by the background thread started in onCreate and read on the UI thread in
     * finishWorkout; volatile makes the finished list visible there. It stays null if the status
     * was not 0 or 2, if there are no exercises, or if finishing happens before the thread
     * completes, and then no records are checked. Entries follow the order of workout.exercises.
     */
    private volatile ArrayList<WorkoutExerciseStats> previousRecords = null;
    // минимальное количество упражнений выполнения, после которого покажем моделькку
    private int recordAmount;
    // всплывающее окно с вопросом о завершении
    private boolean askAboutFinish;
    /**
     * Assigned only when the pager builds page 0 in edit mode; onPeriodChanged forwards to it.
     */
    private ExerciseFragment exerciseFragment = null;
    /**
     * Assigned only in the add branch of onCreate; onFinishRequested reads it to decide whether to
     * offer adding the set to the program.
     */
    private Training training;

    /**
     * Rows for the exercise chooser dialog, one per Equipment, each showing its name and image.
     */
    private class ExercisesAdapter extends ArrayAdapter<Equipment> {
        private final Context context;
        private final Equipment[] exercises;

        ExercisesAdapter(Context context, Equipment[] exercises) {
            super(context, R.layout.item_backup, exercises);
            this.context = context;
            this.exercises = exercises;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            View rowView;
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run only once per inflated row.
            if (cv != null) {
                holder = (ViewHolder) cv.getTag();
                rowView = cv;
            } else {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_th_exercise3, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) rowView.findViewById(R.id.tv_name);
                holder.imageView = (ImageView) rowView.findViewById(R.id.iv_image);
                rowView.setTag(holder);
            }

            Equipment exercise = exercises[position];
            holder.nameView.setText(exercise.name);
            holder.imageView.setImageDrawable(exercise.getImage());
            return rowView;
        }
    }

    /**
     * Cached child views of one chooser row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView nameView;
        ImageView imageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra that is present picks the mode: a workout id other than -1 means an existing
        // exercise is edited; otherwise a new one is added to the training with this id.
        long training_id = getIntent().getLongExtra("training_id", -1); // для нового
        long workout_id = getIntent().getLongExtra("workout_id", -1); // для уже существующего

        if (workout_id != -1) { // редактирование
            workout = new TrainingExercise(this, app.db, workout_id);

            setLayoutMode(1);

            pagerAdapter = new TrainingPagerAdapter(getSupportFragmentManager(),
                    new String[]{getString(R.string.title_description),
                            getString(R.string.sets)});
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(firstTabIndex);
            // Posted to run after the current message, once the pager has set up its pages, rather
            // than right after setAdapter.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });
            setHomeMode(2);

            // In finishWorkout, exercises with fewer earlier executions than this (default 10) are
            // skipped in the record check.
            recordAmount = Prefs.getInt(this, app.prefs, "defaultWorkoutAmountForShowingRecordMsg", 10);
            // When false, finishing skips the confirmation dialog.
            askAboutFinish = Prefs.getBoolean(this, app.prefs, "askAboutFinishWorkout", true);

            if (workout.hasExercises) {
                // анализируем предыдущие результаты выполнения этого упражнения
                if (workout.getStatus() == 2 ||
                        workout.getStatus() == 0) {
                    // Earlier statistics are computed off the UI thread, one WorkoutExerciseStats
                    // per exercise in list order. The list is published in a single assignment, so
                    // finishWorkout never sees it half filled.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<WorkoutExerciseStats> records = new ArrayList<>();
                            for (int i = 0; i < workout.exercises.size(); i++) {
                                WorkoutExerciseStats wes = new WorkoutExerciseStats(app, app.db,
                                        workout.exercises.get(i));
                                wes.calculate();
                                records.add(wes);
                            }
                            previousRecords = records;
                        }
                    }).start();
                }
            }
        } else { // добавление
            setLayoutMode(3);

            setHomeMode(3);
            training = new Training(this, app.db, training_id);

            Fragment fragment = null;
            // After recreation the fragment manager already holds the fragment, so a new one is
            // created and added only when none is found; otherwise two would be stacked in the
            // container.
            if (savedInstanceState != null) {
                fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
            }
            if (fragment == null) {
                // Passes the training id and -1 for the workout id, the reverse of the edit-mode
                // page built in TrainingPagerAdapter.
                fragment = ExerciseFragment.newInstance(training_id, -1);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(fragmentContainer.getId(), fragment);
                fragmentTransaction.commit();
            }
            setCurrentFragment(fragment);
        }
        updateTitle();
    }

    /**
     * In add mode there is no workout until onWorkoutLoaded, so only the generic title is shown;
     * afterwards the workout's name becomes the subtitle.
     */
    public void updateTitle() {
        if (workout == null) {
            showTitle(getString(R.string.exercise));
        } else {
            showTitleWithSubtitle(getString(R.string.exercise), workout.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only edit mode gets a menu; in add mode workout is null here.
        if (workout != null) { // только для редактирования
            getMenuInflater().inflate(R.menu.activity_training_exercise, menu); // Inflate the menu
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.item_delete:
                confirmDelete();
                result = true;
                break;
            case R.id.item_prevResults:
                showPrevResults();
                result = true;
                break;
            case R.id.item_finish:
                onFinishClicked();
                result = true;
                break;
            case R.id.item_unfinish:
                // Reopens a finished exercise. The menu is invalidated so onPrepareOptionsMenu
                // swaps unfinish for finish, the pager pages are refreshed, and the current
                // fragment reference is taken again from the pager.
                workout.markUnfinished();
                hasChanges = true;
                invalidateOptionsMenu();

                pagerAdapter.notifyDataSetChanged();
                setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                app.notifyExerciseChanged(workout, 3);
                result = true;
                break;
            case R.id.item_correctHardSense:
                showHardSenseDialog();
                result = true;
                break;
            case R.id.item_equipcfg:
                // With a single exercise the equipment configuration opens directly with num 1;
                // with several, the chooser in mode 2 picks which one.
                if (workout.getExerciseList().size() == 1) {
                    Intent intent = new Intent(this, EquipCfgsActivity.class);
                    intent.putExtra("training_exercise_id", workout.id);
                    intent.putExtra("num", 1);
                    startActivity(intent);
                } else {
                    showExerciseChooser(2);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (workout != null) { // только для редактирования
            int status = workout.getStatus();

            // Status 1 offers unfinish and hard-sense correction; statuses 0, 2 and 6 offer
            // finish; any other status hides all three items.
            menu.findItem(R.id.item_unfinish).setVisible(status == 1);
            menu.findItem(R.id.item_correctHardSense).setVisible(status == 1);
            menu.findItem(R.id.item_finish).setVisible(
                    status == 0 ||
                            status == 6 ||
                            status == 2
            );
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1 is the new-records screen started by finishWorkout; when it returns
                // OK, this activity also finishes and reports isFinished.
                case 1: { // TrainingExerciseNewRecordsActivity
                    Intent intent = new Intent();
                    intent.putExtra("isFinished", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK only if something changed or records were broken, with
        // isFinished added only in the latter case; otherwise no result is set here.
        if (hasChanges || hasNewRecords) {
            Intent intent = new Intent();
            if (hasNewRecords) {
                intent.putExtra("isFinished", true);
            }
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Offered from onFinishRequested when the training's program is editable. Both answers close
     * the activity with RESULT_OK; only yes passes the set to the program's addExercise.
     */
    private void showAddToProgramDialog(final ExerciseSet set) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.a(false);
        dialog.b(R.string.exercise_addToProgram_msg);
        dialog.a(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                training.getProgram().addExercise(set);
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.b(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.c();
    }

    /**
     * Mode 1 opens the results of the tapped exercise and mode 2 its equipment configuration. The
     * 0-based row index becomes a 1-based num, so the second row sends num 2.
     */
    private void showExerciseChooser(final int mode) {
        ExercisesAdapter adapter = new ExercisesAdapter(this,
                workout.exercises.toArray(new Equipment[workout.exercises.size()]));
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.a(R.string.exercise_chooseExercise_title);
        alert.b(R.string.cancel, null);
        alert.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == 1) {
                    Intent intent = new Intent(TrainingExerciseActivity.this,
                            TrainingExerciseResultsActivity.class);
                    intent.putExtra("th_exercise_id", workout.exercises.get(which).id);
                    startActivity(intent);
                } else if (mode == 2) {
                    Intent intent = new Intent(TrainingExerciseActivity.this,
                            EquipCfgsActivity.class);
                    intent.putExtra("training_exercise_id", workout.id);
                    intent.putExtra("num", which + 1);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        alert.c();
    }

    private void confirmFinish() {
        // Confirmation is asked only when the preference allows it; either way the work is done by
        // finishWorkout.
        if (askAboutFinish) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.b(R.string.trainingExercise_finish_msg);
            dialog.a(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWorkout();
                }
            });
            dialog.b(R.string.cancel, null);
            dialog.c();
        } else {
            finishWorkout();
        }
    }

    /**
     * Marks the exercise finished, stores the rounded average hard sense, then decides where to
     * go. If any record was broken, the list is handed over through a static field and the
     * new-records screen is started for a result; otherwise the activity closes at once with
     * isFinished.
     */
    private void finishWorkout() {
        workout.markFinished();
        workout.setHardSense(Math.round(workout.getAverageHardSense()));
        app.notifyExerciseChanged(workout, 2);

        // проверка на перебитие рекордов
        List<NewRecord> newRecordsList = new ArrayList<>();

        // Only exercises with stored earlier stats and at least recordAmount executions are
        // compared. Fresh stats are computed including this workout, and each of the five records
        // counts only when strictly greater. Example: an earlier weight record of 100 against 105
        // now adds one NewRecord pairing the two; 100 against 100 adds none.
        if (previousRecords != null && workout.hasExercises) {
            for (int i = 0; i < workout.getExerciseList().size(); i++) {
                if (previousRecords.get(i) != null &&
                        previousRecords.get(i).executionCount >= recordAmount) { // больше минимального количества выполнений
                    WorkoutExerciseStats wes = new WorkoutExerciseStats(this, app.db, workout.exercises.get(i));
                    wes.calculateWith(workout);

                    if (wes.weightRecord.value > previousRecords.get(i).weightRecord.value) {
                        newRecordsList.add(new NewRecord(wes.weightRecord,previousRecords.get(i).weightRecord));
                    }
                    if (wes.oneRepMaxRecord.value > previousRecords.get(i).oneRepMaxRecord.value) {
                        newRecordsList.add(new NewRecord(wes.oneRepMaxRecord,previousRecords.get(i).oneRepMaxRecord));
                    }
                    if (wes.repsRecord.value > previousRecords.get(i).repsRecord.value) {
                        newRecordsList.add(new NewRecord(wes.repsRecord,previousRecords.get(i).repsRecord));
                    }
                    if (wes.tonnageRecord.value > previousRecords.get(i).tonnageRecord.value) {
                        newRecordsList.add(new NewRecord(wes.tonnageRecord,previousRecords.get(i).tonnageRecord));
                    }
                    if (wes.timeRecord.value > previousRecords.get(i).timeRecord.value) {
                        newRecordsList.add(new NewRecord(wes.timeRecord,previousRecords.get(i).timeRecord));
                    }
                }
            }
        }

        // hasNewRecords makes onBackPressed report isFinished if this activity is later left by
        // back.
        if (newRecordsList.size() > 0) {
            hasNewRecords = true;
            // Static hand-over read by TrainingExerciseNewRecordsActivity in its onCreate; request
            // code 1 is handled in onActivityResult.
            TrainingExerciseNewRecordsActivity.newRecords = newRecordsList;
            Intent in = new Intent(this, TrainingExerciseNewRecordsActivity.class);
            startActivityForResult(in, 1);
        } else {
            Intent intent = new Intent();
            intent.putExtra("isFinished", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Показать предыдущие результаты по этому упражнению
     */
    private void showPrevResults() {
        // A single exercise opens its results directly; several go through the chooser in mode 1.
        if (workout.getExerciseList().size() == 1) {
            Intent intent = new Intent(this, TrainingExerciseResultsActivity.class);
            intent.putExtra("th_exercise_id", workout.exercises.get(0).id);
            startActivity(intent);
        } else {
            showExerciseChooser(1);
        }
    }

    /**
     * Окошко для выставления своего значения сложности
     */
    private void showHardSenseDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_hardsense, null);
        final TextView tv_hardSense2 = (TextView) dialogView.findViewById(R.id.tv_hardSense2);
        final TextView tv_hardSense3 = (TextView) dialogView.findViewById(R.id.tv_hardSense3);
        final TextView tv_hardSense4 = (TextView) dialogView.findViewById(R.id.tv_hardSense4);
        final TextView tv_hardSense5 = (TextView) dialogView.findViewById(R.id.tv_hardSense5);

        // Each value toggles: tapping the selected value clears it to -1, and tapping another
        // selects it. With 3 selected, tapping 3 gives -1 and tapping 4 gives 4; the colours are
        // redrawn after each tap.
        tv_hardSense2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 2 выбрана/отменена
                hardSense = (hardSense == 2) ? -1 : 2; // to set/reset
                setHardSenseColors(tv_hardSense2, tv_hardSense3, tv_hardSense4, tv_hardSense5, hardSense);
            }
        });
        tv_hardSense3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 3 выбрана/отменена
                hardSense = (hardSense == 3) ? -1 : 3; // to set/reset
                setHardSenseColors(tv_hardSense2, tv_hardSense3, tv_hardSense4, tv_hardSense5, hardSense);
            }
        });
        tv_hardSense4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 4 выбрана/отменена
                hardSense = (hardSense == 4) ? -1 : 4; // to set/reset
                setHardSenseColors(tv_hardSense2, tv_hardSense3, tv_hardSense4, tv_hardSense5, hardSense);
            }
        });
        tv_hardSense5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 5 выбрана/отменена
                hardSense = (hardSense == 5) ? -1 : 5; // to set/reset
                setHardSenseColors(tv_hardSense2, tv_hardSense3, tv_hardSense4, tv_hardSense5, hardSense);
            }
        });

        // Preselects the workout's rounded average hard sense, so reopening the dialog discards an
        // earlier unsaved choice.
        hardSense = Math.round(workout.getAverageHardSense());
        setHardSenseColors(tv_hardSense2, tv_hardSense3, tv_hardSense4, tv_hardSense5, hardSense);
        TextView tv_remark = (TextView) dialogView.findViewById(R.id.dsth_tv_remark);
        tv_remark.setText(R.string.wo_HardSense_note);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.b(dialogView);
        dialog.a(R.string.executionDifficulty);
        // Only save writes the choice, which can be -1 when everything was deselected; cancel
        // writes nothing.
        dialog.a(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                workout.setHardSense(hardSense);
                hasChanges = true;
            }
        });
        dialog.b(R.string.cancel, null);
        dialog.c();
    }

    private void setHardSenseColors(TextView tv_hardSense2, TextView tv_hardSense3, TextView tv_hardSense4,
                                    TextView tv_hardSense5, int hardSense) {
        int color_black = ContextCompat.getColor(this, android.R.color.black);
        int color_green = ContextCompat.getColor(this, R.color.green);
        int color_yellow = ContextCompat.getColor(this, R.color.yellow);
        int color_orange = ContextCompat.getColor(this, R.color.orange);
        int color_red = ContextCompat.getColor(this, R.color.red);

        TextView[] tvs = {tv_hardSense2, tv_hardSense3, tv_hardSense4, tv_hardSense5};
        int[] bgArr = {color_green, color_yellow, color_orange, color_red};
        int[] textArr = {Color.WHITE, color_black, Color.WHITE, Color.WHITE}; // white text, black on yellow
        // Values 2 to 5 map to indices 0 to 3, so 2 highlights the green view and 5 the red one;
        // -1 passes -3.
        Prefs.highlightSelection(hardSense - 2, tvs, bgArr, textArr, isDarkTheme);
    }

    /**
     * удалить все подходы у этого упражнения (и само упражнение)
     */
    private void confirmDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.b(R.string.exercise_delete_msg);
        dialog.a(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion goes through the owning training; the caller gets RESULT_OK without
                // isFinished.
                workout.getTraining().deleteExercise(workout.id);
                app.notifyExerciseChanged(workout, 4);
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.b(R.string.cancel, null);
        dialog.c();
    }

    @Override
    public void onExerciseChanged() {
        // A change reported by a fragment only marks hasChanges, which onBackPressed turns into
        // RESULT_OK.
        hasChanges = true;
    }

    @Override
    public void onRecordChanged() {
        hasChanges = true;
    }

    @Override
    public void onFinishRequested(final ExerciseSet set) {
        // Without an editable program the activity simply closes with RESULT_OK.
        if (training.hasProgram() && training.isProgramEditable()) {
            showAddToProgramDialog(set);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSetChanged(Measure lastMeasure) {
    }

    @Override
    public void onWorkoutLoaded(TrainingExercise workout) {
        // Storing the workout makes updateTitle add its name, and marks the activity as changed so
        // the caller is told on back.
        this.workout = workout;
        updateTitle();
        hasChanges = true;
        pagerAdapter.notifyDataSetChanged();
        app.notifyExerciseChanged(workout, 5);
        refreshViews();
    }

    @Override
    public void onPrevResultsClicked() {
        showPrevResults();
    }

    @Override
    public void onFinishClicked() {
        confirmFinish();
    }

    @Override
    public void onSetDeleted(ExerciseSet set) {
    }

    @Override
    public void onPeriodChanged(int oldTimer) {
        // Relies on exerciseFragment, which only the edit-mode page 0 assigns.
        exerciseFragment.updatePeriod(oldTimer);
    }

    /**
     Адаптер для страниц
     */
    public class TrainingPagerAdapter extends TabsPagerAdapter {

        public TrainingPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int i) {
            // Page 0 edits this workout's sets (training id -1, workout id set) and is kept in
            // exerciseFragment; page 1 shows its progress.
            switch (i) {
                case 0:
                    exerciseFragment = ExerciseFragment.newInstance(-1, workout.id);
                    return exerciseFragment;
                case 1:
                    return ExerciseProgressFragment.newInstance(workout.id);
            }
            return null;
        }
    }
}
