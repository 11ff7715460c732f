/*
 * Shows one training and lets the user act on it. When launched with a training id it shows a
 * two-tab pager (description and exercises); without one it shows a single description fragment
 * for creating a new training. onCreate reads the intent extras, builds the pager or fragment and
 * sets up the choose button. The options menu, dialogs and fragment callbacks then all work on the
 * shared Training object, and most edits set equipCfgChanged so the caller gets RESULT_OK. Results
 * go back through setResult before finish, sometimes with an id extra telling the caller which
 * training to open or clone.
 */
package com.torlaria.gymup.controller.train;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.BaseFragment;
import com.torlaria.gymup.controller.MessageDialog;
import com.torlaria.gymup.controller.TabsPagerAdapter;
import com.torlaria.gymup.model.train.Training;
import com.torlaria.gymup.util.Prefs;

import java.util.Iterator;
import java.util.List;

/**
 * Handles the choose button directly and receives callbacks from its fragments: loading,
 * selection, data changes and finish requests.
 */
public class TrainingActivity extends BaseActivity implements View.OnClickListener,
        ExercisesFragment.ExercisesListener,
        DescriptionFragment.DescriptionListener
{
    private static final String TAG = "gymup-" + TrainingActivity.class.getSimpleName();

    /**
     * Null in new-training mode until onTrainingLoaded supplies one, which is why the menu and
     * title code check it for null.
     */
    private Training training;
    /**
     * Read by onBackPressed to decide whether the caller gets RESULT_OK. Set by almost every edit
     * path, and may start true through the "mIsEquipCfgWasChanged" intent extra.
     */
    public boolean equipCfgChanged = false;                             // признак, были ли изменены данные тренировки
    /**
     * Comes from the "workout_id" extra, defaulting to -1, and is only forwarded to
     * ExercisesFragment.
     */
    private long workoutId;
    /**
     * Comes from the "mode" extra, defaulting to -1. When it is 1 the choose button hands the
     * training id back instead of offering to start the training.
     */
    private int mode;

    // dialogs
    public int hardSense = -1;                                          // выбранное значение сложности (нужно для диалога соответствующего)

    /**
     * Maps tab positions to fragments, so the title array passed in must list description first
     * and exercises second. Positions other than 0 and 1 produce null.
     */
    public class TrainingPagerAdapter extends TabsPagerAdapter {

        public TrainingPagerAdapter(FragmentManager fm, String[] tabsTitles) {
            super(fm, tabsTitles);
        }

        @Override
        public Fragment createFragment(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    // The second argument is -1 here, while the new-training path in onCreate
                    // passes -1 first and a template id in this slot.
                    fragment = DescriptionFragment.newInstance(training.id, -1);
                    break;
                case 1:
                    // The exercises tab is the only place workoutId is used.
                    fragment = ExercisesFragment.newInstance(training.id, workoutId);
                    break;
            }
            return fragment;
        }
    }

    /**
     * Запускает диалог для подтверждения удаления тренировки
     */
    private void showDeleteDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.training_delete_msg);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Listeners are notified before the owner deletes the training. RESULT_OK carries
                // no extras here, unlike the select, clone and start-planned paths.
                app.notifyTrainingChanged(training, 4);
                training.getOwner().deleteTraining(training);
                setResult(RESULT_OK);
                finish();
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Выделяет цветом выбранный уровень сложности
     * @param level выбранная сложность (2..5) или -1
     */
    private void updateHardSenseViews(TextView tvHardSense2, TextView tvHardSense3, TextView tvHardSense4, TextView tvHardSense5, int level)
    {
        int green = ContextCompat.getColor(this, R.color.green);
        int yellow = ContextCompat.getColor(this, R.color.yellow);
        int orange = ContextCompat.getColor(this, R.color.orange);
        int red = ContextCompat.getColor(this, R.color.red);

        // Subtracting 2 turns levels 2..5 into array indices 0..3. For example, level 4 gives
        // index 2: tvHardSense4 on orange with white text. Only level 3 gets black text, on
        // yellow. The unselected value -1 becomes -3, outside 0..3.
        Prefs.highlightSelected(level -2,
                new TextView[] {tvHardSense2, tvHardSense3, tvHardSense4, tvHardSense5},
                new int[] {green, yellow, orange, red},
                new int[] {Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE},
                animationMode
        );
    }

    /**
     * Запускает активити MuscleAnalyzeActivity, если список не null
     * @param thexIds набор TExercise._ids для анализа
     */
    private void analyzeMuscles(List<Long> thexIds)
    {
        // A null list means no analysis choice was resolved, and then nothing is started.
        if (thexIds != null) {
            // The intent extra needs a primitive long array, so the boxed list is copied element
            // by element while i advances with the iterator. For example, [7, 9] becomes {7, 9}.
            long[] thexIdsArray = new long[thexIds.size()];
            int i = 0;
            for (Iterator<Long> iterator = thexIds.iterator(); iterator.hasNext(); i++) {
                thexIdsArray[i] = iterator.next();
            }

            Intent intent = new Intent(this, MuscleAnalyzeActivity.class);
            intent.putExtra("isShowBackView", false);
            intent.putExtra("array_thexid", thexIdsArray);
            startActivity(intent);
        }
    }

    /**
     * Запускает диалог с информацией о ссылке
     * @param url ссылка
     */
    private void showShareLinkDialog(String url) {
        MessageDialog.newInstance(url, 1)
                .show(getSupportFragmentManager(), "dlg1");
    }

    /**
     * Запускает диалог для подтверждения запуска запланированной тренировки.
     */
    private void showStartPlannedDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.training_startPlanned_msg);
        adb.setNegativeButton(R.string.cancel, null);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The caller receives the id of the Training returned by startPlannedTraining, not
                // the planned training's id. The notification after finish() still runs, because
                // finish() only requests that the activity close.
                Training startedTraining = training.getOwner().startPlannedTraining(training);

                Intent intent = new Intent();
                intent.putExtra("training_id_by_planned", startedTraining.id);
                setResult(RESULT_OK, intent);
                finish();
                app.notifyTrainingChanged(startedTraining, 1);
            }
        });
        adb.show();
    }

    /**
     * Запускает диалог выбора упражнений для анализа мышц (все или только завершенные)
     */
    private void showAnalyzeDialog()
    {
        // The item order must match the switch below: index 0 analyzes all exercises, index 1 only
        // finished ones.
        String msgs[] = new String[2];
        msgs[0] = getString(R.string.training_analyzeAll_msg);
        msgs[1] = getString(R.string.training_analyzeFinished_msg);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.training_analyze_title);
        adb.setNegativeButton(R.string.cancel, null);
        // No item is preselected (-1), and there is no confirm button. Tapping an item analyzes at
        // once and then cancels the dialog.
        adb.setSingleChoiceItems(msgs, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<Long> thexIds = null;

                switch (which) {
                    case 0:
                        // false asks for every exercise id; true, in the next case, for finished
                        // exercises only.
                        thexIds = training.getExerciseIds(false);
                        break;
                    case 1:
                        thexIds = training.getExerciseIds(true);
                        break;
                }
                analyzeMuscles(thexIds);
                dialog.cancel();
            }
        });
        adb.show();
    }

    /**
     * Запускает диалог для подтверждения завершения тренировки
     */
    private void showFinishDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.training_finish_msg);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishTraining();
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Запускает диалог с выбором средней сложности тренировки. По-умолчанию - вычисленная сложность.
     */
    @SuppressLint("InflateParams")
    private void showHardSenseDialog()
    {
        // The four level views share one listener and the activity field hardSense. The click
        // handler and the save button therefore see the same current choice.
        View contentView = View.inflate(this, R.layout.dialog_hardsense, null);
        final View.OnClickListener hardSenseClickListener;

        // определяем используемые view
        final TextView tvHardSense2 = (TextView) contentView.findViewById(R.id.tv_hardSense2);
        final TextView tvHardSense3 = (TextView) contentView.findViewById(R.id.tv_hardSense3);
        final TextView tvHardSense4 = (TextView) contentView.findViewById(R.id.tv_hardSense4);
        final TextView tvHardSense5 = (TextView) contentView.findViewById(R.id.tv_hardSense5);

        // выбор сложности по щелчку, повторный щелчок снимает выбор
        hardSenseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_hardSense2:
                        // Tapping the selected level clears it to -1, and tapping another level
                        // moves the selection. For example, with 3 selected, tapping tv3 gives -1,
                        // while tapping tv5 gives 5.
                        hardSense = (hardSense == 2) ? -1 : 2;
                        break;
                    case R.id.tv_hardSense3:
                        hardSense = (hardSense == 3) ? -1 : 3;
                        break;
                    case R.id.tv_hardSense4:
                        hardSense = (hardSense == 4) ? -1 : 4;
                        break;
                    case R.id.tv_hardSense5:
                        hardSense = (hardSense == 5) ? -1 : 5;
                        break;
                }
                // The highlight is redrawn after every tap so it always matches hardSense.
                updateHardSenseViews(tvHardSense2, tvHardSense3, tvHardSense4, tvHardSense5, hardSense);
            }
        };

        tvHardSense2.setOnClickListener(hardSenseClickListener);
        tvHardSense3.setOnClickListener(hardSenseClickListener);
        tvHardSense4.setOnClickListener(hardSenseClickListener);
        tvHardSense5.setOnClickListener(hardSenseClickListener);
        // The dialog opens with the computed difficulty, rounded to the nearest int. For example,
        // 3.5 rounds to 4 and 3.4 to 3.
        hardSense = Math.round(training.calcHardSense());
        updateHardSenseViews(tvHardSense2, tvHardSense3, tvHardSense4, tvHardSense5, hardSense);

        TextView tvRemark = (TextView) contentView.findViewById(R.id.dsth_tv_remark);
        tvRemark.setText(R.string.tr_HardSense_note);

        AlertDialog.Builder adb = new AlertDialog.Builder(TrainingActivity.this);
        adb.setView(contentView);
        adb.setTitle(R.string.executionDifficulty);
        adb.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saves whatever is selected at that moment, including -1 when the user cleared
                // the choice. The tabs are then refreshed and the change flag set for the caller.
                training.setHardSense(hardSense);
                pagerAdapter.notifyDataSetChanged();
                equipCfgChanged = true;
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Запускает диалог для корректировки длительности тренировки.
     */
    @SuppressLint("InflateParams")
    private void showDurationDialog()
    {
        View contentView = View.inflate(this, R.layout.dialog_training_duration, null);
        final EditText etDuration = (EditText) contentView.findViewById(R.id.dstd_et_duration);
        contentView.findViewById(R.id.dstd_tv_remark).setVisibility(View.GONE);  // по-умолчанию скрываем примечание

        // getDuration is in milliseconds. For example, 5,400,000 ms / 1000 / 60 gives 90.0
        // minutes.
        float durationInMin = training.getDuration() / 1000.0F / 60.0F;
        // The field is prefilled, and the remark shown, only when needsDurationCorrection accepts
        // the value. Otherwise the field starts empty.
        if (Training.needsDurationCorrection(durationInMin)){
            // The int cast truncates, so 90.7 minutes is shown as 90.
            etDuration.setText(String.valueOf((int) durationInMin));
            etDuration.setSelection(etDuration.getText().length());                 // перемещаем курсор в конец
            contentView.findViewById(R.id.dstd_tv_remark).setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(contentView);
        adb.setTitle(R.string.trs_dia_setDurationTitle);
        // A listener set through the builder would close the dialog on every click. The real
        // handler is attached in onShow so that empty input can keep the dialog open.
        adb.setPositiveButton(R.string.save, null);     // listener поставим позже, чтобы окно не закрывалось
        adb.setNegativeButton(R.string.cancel, null);

        final AlertDialog d = adb.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button is fetched in onShow, once the dialog has been shown.
                Button btPositive = d.getButton(DialogInterface.BUTTON_POSITIVE);
                btPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty or whitespace-only input marks the field with an error and leaves
                        // the dialog open.
                        if (etDuration.getText().toString().trim().equals("")) {
                            etDuration.requestFocus();
                            etDuration.setError(TrainingActivity.this.getString(R.string.fillField));
                        } else {
                            // setDuration receives minutes, whereas getDuration above is read in
                            // milliseconds.
                            int durationInMin = Integer.parseInt(etDuration.getText().toString());

                            training.setDuration(durationInMin);
                            pagerAdapter.notifyDataSetChanged();
                            equipCfgChanged = true;
                            d.dismiss();
                        }
                    }
                });
            }
        });

        // getWindow may return null, so the keyboard request is guarded. When set, the keyboard is
        // forced visible as the dialog appears.
        Window window = d.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        d.show();
    }

    /**
     * Изменяет статус тренировки, пересчитывает статистику и закрывает активити.
     */
    private void finishTraining()
    {
        try {
            // The order matters: the training is marked finished, statistics are recalculated, and
            // only then is the difficulty recomputed from the fresh figures.
            training.markFinished();
            training.recalcStatistics();
            training.recalcExerciseStatistics();
            training.setHardSense(Math.round(training.calcHardSense()));  // пересчитываем сложность
            app.notifyTrainingChanged(training, 2);
        } catch (Exception e) {
            // Falls back to fixed text when the exception has no message.
            Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }

        // This runs even after an error in the block above. The results screen opens for this
        // training id and the activity closes with RESULT_OK.
        Intent intent = new Intent(this, TrainingResultsActivity.class);
        intent.putExtra("training_id", training.id);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onTrainingSelected(Training training) {
        // Uses the training passed in, not the field, so the caller receives the id the fragment
        // selected.
        Intent intent = new Intent();
        intent.putExtra("training_id", training.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTrainingLoaded(Training training) {
        // In new-training mode this is where the field is first set. The change flag is raised so
        // that backing out still returns RESULT_OK.
        this.training = training;
        updateTitle();
        equipCfgChanged = true;
        refreshControls();
    }

    @Override
    public void onDataChanged() {
        // Fragments report any edit here, so back navigation returns RESULT_OK.
        equipCfgChanged = true;
    }

    @Override
    public void onFinishRequested() {
        showFinishDialog();
    }

    @Override
    public void onBackPressed() {
        // Without a change the activity's default result stays, which in Android is
        // RESULT_CANCELED.
        if (equipCfgChanged){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // In mode 1 the choose button returns the training id to the caller. Otherwise it asks to
        // start the planned training. Every other view id goes to the base class.
        switch (v.getId()) {
            case R.id.nd_btn_choose:
                if (mode == 1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("training_id", training.id);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showStartPlannedDialog();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All id extras default to -1, and a training_id of -1 selects the new-training path
        // below.
        long trainingId = getIntent().getLongExtra("training_id", -1);
        long templateId = getIntent().getLongExtra("training_id_cloned", -1);
        workoutId = getIntent().getLongExtra("workout_id", -1);
        mode = getIntent().getIntExtra("mode", -1);
        equipCfgChanged = getIntent().getBooleanExtra("mIsEquipCfgWasChanged", false);

        if (trainingId != -1) {
            // Existing-training path: the Training is built from the database by id before the
            // pager needs it.
            training = new Training(this, app.db, trainingId);
            setLayoutMode(1);

            pagerAdapter = new TrainingPagerAdapter(getSupportFragmentManager(),
                    new String[] {
                            getString(R.string.title_description),
                            getString(R.string.exercises)
                    }
            );
            viewPager.setAdapter(pagerAdapter);
            // Opens on the exercises tab, position 1.
            viewPager.setCurrentItem(1);
            // Posted so the current fragment is looked up on a later pass of the message loop,
            // after the adapter and the current item set above have been applied.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });

            // Mode 1 overrides buttons mode 2 with 3 and shows the choose button for picking.
            setButtonsMode(2);
            if (mode == 1) {
                chooseButton.setOnClickListener(this);
                chooseButton.setVisibility(View.VISIBLE);
                setButtonsMode(3);
            } else if (training.getStatus() == 3) {
                // For a status-3 training the button is relabeled to start it. Because mode is not
                // 1 here, a click reaches showStartPlannedDialog.
                chooseButton.setText(R.string.start_training_msg);
                chooseButton.setOnClickListener(this);
                chooseButton.setVisibility(View.VISIBLE);
            }

        } else {    // запускаем редактирование новой тренировки
            // New-training path: a single fragment container, with no pager and no training yet.
            setLayoutMode(3);

            Fragment fragment = null;
            // After recreation the fragment manager restores the previous fragment. Reusing it
            // avoids stacking a second description fragment.
            if (savedInstanceState != null)
                fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
            if (fragment == null) {
                // The template id comes from the "training_id_cloned" extra and defaults to -1.
                fragment = DescriptionFragment.newInstance(-1, templateId);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(fragmentContainer.getId(), fragment);
                transaction.commit();
            }
            setCurrentFragment(fragment);
            setLayoutMode(3);
            setButtonsMode(3);
        }
        // With training null on the new-training path, only the plain title is shown.
        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No training menu is inflated in new-training mode, so the handlers below can assume a
        // training exists.
        if (training != null) {
            getMenuInflater().inflate(R.menu.activity_training, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.item_delete:
                showDeleteDialog();
                return true;
            case R.id.item_share:
                // An existing share URL is reused. Otherwise publish runs off the UI thread and
                // its result is handled back on the UI thread.
                if (training.shareUrl != null) {
                    showShareLinkDialog(training.shareUrl);
                } else {
                    new Thread(new Runnable() { // отдельный thread, чтобы не блокировать UI поток
                        public void run() {
                            try {
                                training.publish();
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                            }
                            runOnUiThread(new Runnable() {   // работа с UI
                                public void run() {
                                    // shareUrl is still null when publish threw or set none, and
                                    // either way the user sees the failure toast.
                                    if (training.shareUrl == null) {
                                        Toast.makeText(TrainingActivity.this, R.string.lm_cantPublicate, Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        showShareLinkDialog(training.shareUrl);
                                    }
                                }
                            });
                        }
                    }).start();
                }
                return true;
            case R.id.item_analyzeMuscles:
                // Status 3 or 4 analyzes all exercises at once. Other statuses ask whether to use
                // all exercises or only finished ones.
                if (training.getStatus() == 3 || training.getStatus() == 4) {
                    List<Long> thexIds = training.getExerciseIds(false);
                    analyzeMuscles(thexIds);
                } else {
                    showAnalyzeDialog();
                }
                return true;
            case R.id.item_finish:
                onFinishRequested();
                return true;
            case R.id.item_repeatTraining:
                // Sends the id back under "training_id_clone" and closes, so the repeat itself is
                // left to the caller.
                Intent intent = new Intent();
                intent.putExtra("training_id_clone", training.id);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            case R.id.item_correctHardSense:
                showHardSenseDialog();
                return true;
            case R.id.item_setduration:
                showDurationDialog();
                return true;
            case R.id.item_unfinish:
                // After the status changes, invalidateOptionsMenu makes onPrepareOptionsMenu run
                // again. The current-fragment reference is refreshed after the adapter update.
                training.markUnfinished();
                equipCfgChanged = true;
                invalidateOptionsMenu();
                pagerAdapter.notifyDataSetChanged();
                setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                return true;
            case R.id.item_recalcTrainStat:
                // Recalculates both totals and per-exercise statistics without changing the
                // status.
                training.recalcStatistics();
                training.recalcExerciseStatistics();
                pagerAdapter.notifyDataSetChanged();
                equipCfgChanged = true;
                Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (training != null) {
            // Share, repeat, unfinish and the stat section are visible only at status 1. Finish is
            // visible only at status 0 or 2.
            menu.findItem(R.id.item_share).setVisible(training.getStatus() == 1);
            menu.findItem(R.id.item_repeatTraining).setVisible(training.getStatus() == 1);
            menu.findItem(R.id.item_unfinish).setVisible(training.getStatus() == 1);
            menu.findItem(R.id.item_statSection).setVisible(training.getStatus() == 1);
            menu.findItem(R.id.item_finish).setVisible((training.getStatus() == 0)
                    || (training.getStatus() == 2));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called from onCreate and from onTrainingLoaded. The subtitle shows the name only when
     * hasName is true, otherwise null.
     */
    public void updateTitle()
    {
        if (training == null) {
            showTitle(getString(R.string.training));       // в режиме редактирования
        } else {
            showTitleWithSubtitle(getString(R.string.training), training.hasName() ? training.name : null);
        }
    }
}
