/*
 * Runs one workout exercise: a single exercise gets one ExerciseFragment in the fragment
 * container, and a superset gets a ViewPager with one ExerciseFragment page per child exercise.
 * Callbacks from those fragments set the edited, setChanged, hasUnfinished and supersetDivided
 * flags. onBackPressed turns these flags into a single result extra for the caller. Finishing a
 * set can open TimerActivity after a cancellable delay. For supersets it can also move the pager
 * to the next page. Finishing the exercise either returns "finished_exercise_id" directly or first
 * opens WExerciseNewRecordsActivity, handing it the record list through its static field.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import common.util.helper.core.StringUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.Analytics;
import com.torlaria.gymup.main.notebooks.ExerciseActivity;
import com.torlaria.gymup.main.notebooks.ExerciseHolder;
import com.torlaria.gymup.view.BaseActivity;
import com.torlaria.gymup.view.PagerBaseAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for workout exercise
 */
public class WExerciseActivity extends BaseActivity {
    /**
     * Loaded from the "exercise_id" extra in onCreate and rebuilt from the same id after
     * ExerciseActivity returns with request code 1; it stays null if loading failed, which
     * onPrepareOptionsMenu guards against.
     */
    private Exercise exercise;

    private boolean edited = false; // means that exercise or one of its sets was edited
    /**
     * Set only after the unfinish menu item; onBackPressed reports it as "unfinished_exercise_id".
     */
    private boolean hasUnfinished = false;
    /**
     * Set when a set is finished or the last set changes; reported as
     * "last_set_changed_exercise_id" unless a higher-priority flag is set.
     */
    private boolean setChanged = false;
    /**
     * Set when ExerciseActivity reports "isSupersetDivided"; it takes priority over every other
     * flag in onBackPressed.
     */
    private boolean supersetDivided = false;

    /**
     * timerDismissed is also raised by onPause, onLeaving and onFinishClicked, and reset in
     * autoForwardToTimer; autoForwardCancelled is reset before each superset auto-forward and set
     * by that snackbar's cancel action.
     */
    private boolean timerDismissed = false, // means that intended start timer activity was canceled
            autoForwardCancelled = false;
    private ExerciseFragment currentFragment = null; // for non-superset exercise
    private ViewPager.OnPageChangeListener pageChangeListener; // for superset pages

    static {
        String tag = "gymup-" + WExerciseActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields -1; the Exercise constructor decides whether that id loads, and
        // any exception it throws ends the activity before setup.
        long exerciseId = intent.getLongExtra("exercise_id", -1);
        try {
            exercise = new Exercise(exerciseId);
        } catch (Exception e) {
            finish();
            return;
        }

        // A plain exercise uses the single fragment container, while a superset uses the pager
        // with one page per child exercise.
        if (!exercise.isSuperset) {
            setupFragment(savedInstanceState);
        } else {
            setupPageListener();

            // hint for superset
            int status = exercise.getStatus();
            // The superset hint appears only for statuses 2, 0 or 6, and only until the user has
            // chosen the "don't remind" button, which stores the preference read here.
            if ((status == 2 ||
                    status == 0 ||
                    status == 6) &&
                    !app.getBooleanPref("isSupersetFinishingHintUnderstood", false)) {
                showSupersetHintDialog();
            }
        }

        // Must run after exercise is loaded, since it reads the status and child exercises.
        updateSetsInBackground();

        setNavigationMode(2);
    }

    /**
     * Creates page listener. Also inits first selected page as well.
     */
    private void setupPageListener() {
        // The listener is the only place superset page fragments get their Listener, so a page's
        // callbacks work only after it has been selected at least once.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter may not have created the fragment for this position yet, in which
                // case selection does nothing.
                Fragment selectedFragment = pagerAdapter.getFragment(position);
                if (selectedFragment == null)
                    return;
                WExerciseActivity.this.setActiveFragment(selectedFragment);

                // (re)define listener for selected fragment
                ((ExerciseFragment)selectedFragment).setListener(new ExerciseFragment.Listener() {
                    @Override
                    public void onFinishClicked() {
                    }

                    @Override
                    public void onLastSetChanged(long objectId) {
                        setChanged = true;
                    }

                    @Override
                    public void onSetEdited(ExerciseSet set) {
                        edited = true;
                    }

                    @Override
                    public void onExerciseEdited(Exercise _exercise) {
                        edited = true;
                    }

                    @Override
                    public void onLeaving() {
                        timerDismissed = true;
                    }

                    @Override
                    public void onExerciseDeleted(long objectId) {
                        edited = true;
                        // Rebuilds the pager from the current exercise holders; if none remain,
                        // setupPages leaves through onBackPressed.
                        setupPages();
                    }

                    @Override
                    public void onSetFinished(ExerciseSet set) {
                        setChanged = true;

                        // Loop advancing, the timer and auto-forward apply only while the superset
                        // has status 0.
                        if (exercise.getStatus() != 0) {
                            return;
                        }

                        // calculate page for auto forward and auto open timer
                        int nextPosition = viewPager.getCurrentItem() + 1;
                        // Wraps around: with 3 pages and page 2 current, 3 >= 3 gives page 0.
                        if (nextPosition >= viewPager.getAdapter().getCount()) { // if it was last page
                            nextPosition = 0;
                        }

                        // The loop position is advanced before it is compared with loopEnd, so
                        // reaching loopEnd means this set closed the loop.
                        exercise.moveToNextLoopPos();

                        // if it was last exercise in loop, back to first
                        if (exercise.currentLoopPos == exercise.loopEnd) {
                            autoForwardToTimer(set); // show timer
                            Toast toast = Toast.makeText(app, R.string.superset_loopFinished_msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            nextPosition = 0;
                        }
                        // else if it was not last exercise in loop, but also not pre-last
                        else if (exercise.loopEnd - exercise.currentLoopPos >= 2) {
                            // With two or more positions left before loopEnd the position is set
                            // to loopEnd - 1, e.g. loopEnd 5 and currentLoopPos 2 give a
                            // difference of 3 and a new position of 4; the pages are then
                            // refreshed and the user is told the loop is not finished.
                            exercise.setCurrentLoopPos(exercise.loopEnd - 1);
                            viewPager.getAdapter().notifyDataSetChanged();
                            showSupersetLoopDialog();
                        }

                        // automatically go to next page
                        autoForwardCancelled = false;
                        // The lambda below needs an effectively final copy of the page chosen
                        // above.
                        final int otherNextPosition = nextPosition;

                        // The delay before switching pages is fixed at 1 second, i.e. 1000 ms for
                        // postDelayed.
                        int forwardTimeout = 1; // sec
                        Snackbar snackbar = Snackbar.make(rootView, getString(R.string.exercise_autoforward_msg, forwardTimeout),
                                Snackbar.LENGTH_SHORT);
                        snackbar.setAction(R.string.action_cancel, view -> autoForwardCancelled = true);
                        snackbar.k();

                        // The cancel flag is read when the delayed task fires, not when it is
                        // posted, so tapping cancel at any time before then keeps the current
                        // page.
                        new Handler().postDelayed(() -> {
                            if (!autoForwardCancelled) {
                                viewPager.setCurrentItem(otherNextPosition);
                            }
                        }, forwardTimeout * 1000);
                    }

                    @Override
                    public void onRootExerciseChanged(long exerciseId) {
                    }
                });
            }
        };
        // setupPages ends by calling pageChangeListener.onPageSelected, so the listener must be
        // assigned before setupPages runs.
        viewPager.addOnPageChangeListener(pageChangeListener);
        setupTabs();
        setupPages();
    }

    /**
     * Runs calculation for started or prepared exercise in background.
     */
    private void updateSetsInBackground() {
        // Statistics are computed only for status 2 or 0; the results are not used here, the work
        // is only started on a separate thread.
        int status = exercise.getStatus();
        if (status == 2 || status == 0) {
            new Thread(() -> {
                if (exercise.isSuperset) {
                    for (Exercise childExercise : exercise.getChildExercises()) {
                        childExercise.calculateStatistics();
                    }
                } else {
                    exercise.calculateStatistics();
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Only one result extra is sent, chosen in priority order: superset divided, then
        // unfinished, then set changed, then edited; with no flag set, no result is set here.
        if (supersetDivided) {
            Intent intent = new Intent();
            intent.putExtra("isSupersetDivided", true);
            setResult(RESULT_OK, intent);

        } else if (hasUnfinished) {
            Intent intent = new Intent();
            intent.putExtra("unfinished_exercise_id", exercise.id);
            setResult(RESULT_OK, intent);

        } else if (setChanged) {
            Intent intent = new Intent();
            intent.putExtra("last_set_changed_exercise_id", exercise.id);
            setResult(RESULT_OK, intent);

        } else if (edited) {
            Intent intent = new Intent();
            intent.putExtra("edited_exercise_id", exercise.id);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than RESULT_OK is ignored, including cancelled ones.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // Request code 1 comes from the edit menu item, which opens ExerciseActivity.
            case 1: // ExerciseActivity
                // A destroyed superset cannot be shown anymore, so the flag is passed straight to
                // the caller and this activity closes.
                if (data.getBooleanExtra("isSupersetDestroyed", false)) {
                    Intent result = new Intent();
                    result.putExtra("isSupersetDestroyed", true);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
                if (data.getBooleanExtra("isSupersetDivided", false))
                    supersetDivided = true;
                if (data.getLongExtra("edited_exercise_id", -1) != -1)
                    edited = true;
                // A deleted exercise is reported upward and closes this screen; otherwise the
                // exercise is reloaded and the pager rebuilt.
                long deletedId = data.getLongExtra("deleted_exercise_id", -1);
                if (deletedId != -1) {
                    Intent i = new Intent();
                    i.putExtra("deleted_exercise_id", deletedId);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // update 'exercise'
                    exercise = new Exercise(exercise.id);
                    setupPageListener();
                    updateSetsInBackground();
                }
                break;

            // Request code 2 returns from the new-records screen, whose back press always sets
            // RESULT_OK, so the finish result is sent only after that screen closes.
            case 2: // WExerciseNewRecordsActivity
                finishWithResult();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_wexercise, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // exercise is null only when loading failed in onCreate, which has already called finish.
        if (exercise != null) {
            int status = exercise.getStatus();
            // edit item is visible only for superset
            menu.findItem(R.id.menu_edit).setVisible(exercise.isSuperset);

            // Finish is offered for statuses 0, 6 and 2, and unfinish only for status 1; after
            // either action invalidateOptionsMenu re-runs this check.
            menu.findItem(R.id.item_finish).setVisible(status == 0 ||
                    status == 6 || status == 2);
            menu.findItem(R.id.item_unfinish).setVisible(status == 1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                showDeleteDialog();
                return true;

            case R.id.menu_edit:
                // Mode 5 and request code 1 are passed on, and onActivityResult case 1 handles
                // what ExerciseActivity sends back.
                startActivityForResult(ExerciseActivity.createIntent(this, 5, exercise.id), 1);
                return true;

            case R.id.item_finish:
                Analytics.logEvent("exercise_finish_menu");
                confirmFinish();
                return true;

            case R.id.item_unfinish:
                // After unfinishing, the workout state is refreshed and the single fragment
                // reloaded; currentFragment is set only for a plain exercise, so superset pages
                // are not reloaded here.
                exercise.unfinish();
                app.getWorkoutState().update();
                if (currentFragment != null)
                    currentFragment.reload();
                hasUnfinished = true;
                invalidateOptionsMenu();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Raising the flag drops any pending delayed timer launch when the activity goes to the
        // background.
        timerDismissed = true;
    }


    private void confirmFinish() {
        // The confirmation dialog is shown unless the user turned off "askAboutFinishWorkout",
        // which defaults to true.
        if (app.getBooleanPref("askAboutFinishWorkout", true)) {
            showFinishDialog();
        } else {
            finishWorkout();
        }
    }

    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(R.string.trainingExercise_finish_msg);
        builder.c(R.string.action_finish, (dialog, which) -> finishWorkout());
        builder.a(R.string.action_cancel, null);
        builder.c();
    }

    private void showSupersetLoopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.c(R.string.superset_loopIsNotFinished_title);
        builder.b(R.string.superset_loopIsNotFinished_msg);
        builder.c(R.string.action_ok, null);
        builder.c();
    }

    /**
     * Shows explanatory dialog for superset exercise until user marks it as understood.
     */
    private void showSupersetHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.c(R.string.wexercise_supersetHint_title);
        builder.b(R.string.wexercise_supersetHint_msg);
        // This button saves the preference that onCreate checks, so the hint stops appearing for
        // later supersets.
        builder.c(R.string.gotItDontRemind, (dialog, which) ->
                app.prefs.edit().putBoolean("isSupersetFinishingHintUnderstood", true).apply());
        builder.a(R.string.action_close, null);
        builder.c();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(R.string.exercise_delete_msg);
        builder.c(R.string.action_delete, (dialog, which) -> {
            // The exercise is removed through its workout and the workout state is updated before
            // the caller learns the deleted id.
            exercise.getWorkout().deleteExercise(exercise);
            app.getWorkoutState().update();
            Intent intent = new Intent();
            intent.putExtra("deleted_exercise_id", exercise.id);
            setResult(RESULT_OK, intent);
            finish();
        });
        builder.a(R.string.action_cancel, null);
        builder.c();
    }

    /**
     * The completed set's rest time is sent as "signal_time" and the workout state's alarm time as
     * "alarm_time".
     */
    private void startTimer(long signalTimeInSec) {
        Intent intent = new Intent(this, TimerActivity.class);
        intent.putExtra("signal_time", signalTimeInSec);
        intent.putExtra("alarm_time", app.getWorkoutState().getAlarmTime());
        startActivity(intent);
    }

    private void setupFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager still holds the old fragment, so it is reused
        // instead of adding a second one.
        if (savedInstanceState != null) {
            currentFragment = (ExerciseFragment) getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }

        if (currentFragment == null) {
            currentFragment = ExerciseFragment.newInstance(exercise.id);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(fragmentContainer.getId(), currentFragment);
            transaction.a();
        }

        // The listener is attached again on every call, because a reused fragment keeps no
        // listener from the previous activity instance.
        currentFragment.setListener(new ExerciseFragment.Listener() {
            @Override
            public void onFinishClicked() {
                timerDismissed = true;
                confirmFinish();
            }

            @Override
            public void onLastSetChanged(long objectId) {
                setChanged = true;
            }

            @Override
            public void onSetEdited(ExerciseSet set) {
                edited = true;
            }

            @Override
            public void onExerciseEdited(Exercise editedExercise) {
                edited = true;
            }

            @Override
            public void onLeaving() {
                timerDismissed = true;
            }

            // For a plain exercise a deletion ends the screen and reports the id, whereas a
            // superset only rebuilds its pages.
            @Override
            public void onExerciseDeleted(long objectId) {
                Intent intent = new Intent();
                intent.putExtra("deleted_exercise_id", objectId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onSetFinished(ExerciseSet set) {
                setChanged = true;
                autoForwardToTimer(set);
            }

            // The caller receives the new root exercise id and this screen closes.
            @Override
            public void onRootExerciseChanged(long rootExerciseId) {
                Intent intent = new Intent();
                intent.putExtra("root_exercise_id", rootExerciseId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setActiveFragment(currentFragment);
        setLayoutMode(3);
        setToolbarTitle(getString(R.string.exercise));
    }

    /**
     * Returns array with numbered exercise names.
     * @param isShortened if true, names will be shortened
     */
    private String[] getExerciseNames(List<ExerciseHolder> exerciseHolders, boolean isShortened) {
        String[] result = new String[exerciseHolders.size()];
        for (int i = 0; i < result.length; i++) {
            // Names are numbered from 1, e.g. index 0 gives "1. " followed by the handbook name;
            // when shortened, the whole string including the number is passed to
            // StringUtils.truncate with a limit of 12.
            String str = (i + 1) + ". " + exerciseHolders.get(i).getHandbookExercise().name;
            result[i] = isShortened ? StringUtils.truncate(str, 12) : str;
        }
        return result;
    }

    /**
     * If user configured we will try forward to timer activity.
     * @param completedSet completed set
     */
    private void autoForwardToTimer(ExerciseSet completedSet) {
        // The timer opens only for the current exercise, only at status 0, and only if
        // "isAutoForwardToTimer" is enabled.
        if (!exercise.isCurrent()) {
            return;
        }

        if (exercise.getStatus() != 0)
            return;

        if (!app.getBooleanPref("isAutoForwardToTimer", false))
            return;

        // Defaults to 2 seconds; 0 opens the timer at once without a snackbar.
        final int delay = app.getIntPref("autoForwardToTimerDelay", 2); // in seconds

        if (delay == 0) {
            startTimer(completedSet.restTime);

        } else {
            // Cleared before the delay starts, so an earlier dismissal does not block this launch;
            // a cancel tap, onLeaving or onPause during the delay does.
            timerDismissed = false;
            String message = String.format(getString(R.string.timer_autoopening_msg), delay);

            // The snackbar stays as long as the delay, e.g. 2 seconds gives 2000 ms for both the
            // snackbar and postDelayed.
            Snackbar snackbar = Snackbar.make(rootView, message, delay * 1000);
            snackbar.setAction(R.string.action_cancel, view -> timerDismissed = true);
            snackbar.k();

            new Handler().postDelayed(() -> {
                if (!timerDismissed) {
                    startTimer(completedSet.restTime);
                }
            }, delay * 1000);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("finished_exercise_id", exercise.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sets adapter for pager. All pages are exercise fragments.
     */
    private void setupPages() {
        List<ExerciseHolder> eHolders = exercise.getExerciseHolders();
        // With no holders left there is nothing to show, so the activity leaves as if back was
        // pressed.
        if (eHolders.size() == 0) {
            onBackPressed();
            return;
        }

        boolean shortenNames = true;
        int layoutMode = 2;
        // Up to 3 exercises get full names and layout mode 1; 4 or more get shortened names and
        // layout mode 2.
        if (eHolders.size() <= 3) {
            shortenNames = false;
            layoutMode = 1;
        }
        setLayoutMode(layoutMode);
        pagerAdapter = new SupersetPagerAdapter(getSupportFragmentManager(), eHolders, shortenNames);
        viewPager.setAdapter(pagerAdapter);
        setToolbarTitles(getString(R.string.exercise_superset_title), exercise.getName());

        // Setting the adapter does not trigger onPageSelected for the current page, so it is
        // called once after layout to activate that page and attach its listener.
        viewPager.post(() -> pageChangeListener.onPageSelected(viewPager.getCurrentItem()));
    }

    private void finishWorkout() {
        // The finish time is stored and the workout state refreshed before records are checked.
        exercise.setFinished(System.currentTimeMillis());
        app.getWorkoutState().update();


        // check new records
        List<NewRecord> newRecords = getNewRecords();
        if (newRecords.size() == 0) {
            finishWithResult();
        } else {
            // The record list is handed over through the static field before the records activity
            // starts; its return comes back as request code 2.
            WExerciseNewRecordsActivity.newRecords = newRecords;
            Intent intent = new Intent(WExerciseActivity.this, WExerciseNewRecordsActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Returns new record if exists for this workout exercise.
     * @return list of new records
     */
    private List<NewRecord> getNewRecords() {
        List<NewRecord> result = new ArrayList<>();

        // Records are searched only for exercises done in at least this many workouts, 10 by
        // default; e.g. a workout count of 9 adds nothing.
        int minAmount = app.getIntPref("defaultWorkoutAmountForShowingRecordMsg", 10);
        if (exercise.isSuperset) {
            for (Exercise el : exercise.getChildExercises()) {
                if (el.calculateStatistics().workoutCount >= minAmount) {
                    result.addAll(el.findNewRecords());
                }
            }
        } else {
            if (exercise.calculateStatistics().workoutCount >= minAmount) {
                result.addAll(exercise.findNewRecords());
            }
        }
        return result;
    }

    /**
     * Class for pager.
     */
    public class SupersetPagerAdapter extends PagerBaseAdapter {
        /**
         * Holds the list passed in by setupPages; page positions map directly to its indexes.
         */
        private List<ExerciseHolder> exercises;

        public SupersetPagerAdapter(FragmentManager fm, List<ExerciseHolder> exercises, boolean shortenNames) {
            super(fm, getExerciseNames(exercises, shortenNames));
            this.exercises = exercises;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment for the holder id at that position, while page titles
            // come from getExerciseNames.
            return ExerciseFragment.newInstance(exercises.get(position).id);
        }
    }
}
