/*
 * Hosts ThExerciseFragment to view, add or pick a handbook exercise. The static factories fill the
 * intent extras, and onCreate reads them to load the exercise, create or reuse the fragment and
 * wire its listener. The same method optionally adds a bottom button that returns the exercise id.
 * An interstitial is loaded in onCreate when allowed and shown from onBackPressed. A one-time hint
 * dialog appears for quick-view launches until the user dismisses it for good.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import timber.log.Timber;

public class ThExerciseActivity extends My3Activity {
    // resulting argument - id of the selected th exercise
    public static final String OUTINTARG_TH_EXERCISE_ID = "th_exercise_id";

    /**
     * The same key as OUTINTARG_TH_EXERCISE_ID, so the id arrives and leaves under one name.
     */
    public static final String EXTRA_TH_EXERCISE_ID = "th_exercise_id";
    /**
     * mode performs the role:
     *   - not set - viewing mode
     *   - 1 - choosing mode to work with exercise (insert bottom button)
     *   - 2 - choosing mode only from analogs
     *
     * may add one more EXTRA to BaseIntent: EXTRA_IS_FROM_QUICK_VIEW
     */
    public static final String EXTRA_MODE = "mode";

    /**
     * Exercise name which user wants to add. It is passed to the ThExerciseFragment
     */
    public static final String EXTRA_NAME_FOR_ADDING = "nameForAdding";

    public static final String EXTRA_IS_FROM_QUICK_VIEW = "isFromQuickView";

    public static final int MODE_CHOOSE_TH_EXERCISE = 1;
    public static final int MODE_CHOOSE_TH_EXERCISE_ONLY_FROM_ANALOGS = 2;

    private ThExercise mThExercise;
    /**
     * Set in onCreate only when no workout is active and the ad config allows it. onBackPressed
     * reads it.
     */
    private boolean mShowInterstitialOnClose = false;


    /**
     * Leaves EXTRA_MODE unset, which is viewing mode, unless onlyFromAnalogs is true, which sets
     * mode 2. Mode 1 has to be added by the caller.
     */
    public static Intent getIntent (Context packageContext, long thExerciseId, boolean onlyFromAnalogs) {
        Intent intent = new Intent(packageContext, ThExerciseActivity.class);
        intent.putExtra(EXTRA_TH_EXERCISE_ID, thExerciseId);
        if (onlyFromAnalogs) {
            intent.putExtra(EXTRA_MODE, MODE_CHOOSE_TH_EXERCISE_ONLY_FROM_ANALOGS);
        }
        return intent;
    }

    public static Intent getIntentForQuickView(Context packageContext, long thExerciseId, boolean onlyFromAnalogs) {
        Intent intent = getIntent(packageContext, thExerciseId, onlyFromAnalogs);
        intent.putExtra(EXTRA_IS_FROM_QUICK_VIEW, true);
        return intent;
    }

    /**
     * No exercise id is passed, so onCreate finds -1 and opens the fragment in adding mode with
     * this name.
     */
    public static Intent getIntentForAdding(Context packageContext, String name) {
        Intent intent = new Intent(packageContext, ThExerciseActivity.class);
        intent.putExtra(EXTRA_NAME_FOR_ADDING, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long thExerciseId = getIntent().getLongExtra(EXTRA_TH_EXERCISE_ID, -1);
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1);
        boolean isFromQuickView = getIntent().getBooleanExtra(EXTRA_IS_FROM_QUICK_VIEW, false);
        String name = getIntent().getStringExtra(EXTRA_NAME_FOR_ADDING);

        // An id of -1 means adding, and mThExercise stays null. A failed load calls
        // handleNoEntityException and returns before any fragment is created.
        if (thExerciseId != -1) {
            try {
                mThExercise = new ThExercise(thExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
                handleNoEntityException();
                return;
            }
        }

        ThExerciseFragment fragment = null;
        // After a configuration change the framework has already restored the fragment. Reusing it
        // avoids stacking a second copy.
        if (savedInstanceState != null)
            fragment = (ThExerciseFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());

        setTitles(getString(R.string.msg_exercise), mThExercise!=null ? mThExercise.getBestName() : null);
        if (fragment == null){
            // The fragment only knows one choosing mode, so modes 1 and 2 both map to 1 and every
            // other value maps to -1.
            int fragmentMode = (mode==MODE_CHOOSE_TH_EXERCISE || mode==MODE_CHOOSE_TH_EXERCISE_ONLY_FROM_ANALOGS) ? 1 : -1;
            if (mThExercise==null)  fragment = ThExerciseFragment.newInstance(name);
            else fragment = ThExerciseFragment.newInstance(mThExercise.id, fragmentMode);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameLayout.getId(), fragment);
            transaction.commit();
        }
        // The listener is set again every time, including for a restored fragment, because
        // listeners are not restored with the fragment. Both callbacks end the activity with
        // RESULT_OK and no data.
        fragment.setThExerciseListener(new ThExerciseFragment.ThExerciseListener() {
            @Override
            public void onThExerciseAdded(ThExercise thExercise) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onThExerciseEdited(ThExercise thExercise) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        manageActivityByFragment(fragment);

        // если режим выбора упражнения
        if (mode == MODE_CHOOSE_TH_EXERCISE) {
            // This button reads mThExercise.id, so mode 1 needs a valid exercise id in the intent.
            showBottomActionsButton(view -> {
                Intent data = new Intent();
                data.putExtra(OUTINTARG_TH_EXERCISE_ID, mThExercise.id);
                setResult(RESULT_OK, data);
                finish();
            });
        }
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);

        // if hint not will be understood and quick viewing -> show hint
        if (isFromQuickView && !PrefManager.get().getBoolean("isQuickViewHintUnderstood", false)) {
            showQuickViewHintDialog();
        }
        // show interstitial on close when no workout is active
        if (ActiveWorkoutManager.INSTANCE.getActiveWorkout() == null
                && AdManagerAppodeal.isInterstitialAllowed(ConfigManager.INSTANCE.getAfterThExercise())) {
            mShowInterstitialOnClose = true;
            AdManagerAppodeal.INSTANCE.loadInterstitial(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs before the interstitial is shown.
        super.onBackPressed();
        if (mShowInterstitialOnClose) {
            AdManagerAppodeal.showInterstitial(this);
        }
    }

    private void showQuickViewHintDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.thExercise_quickViewHint_title)
                .setMessage(R.string.thExercise_quickViewHint_msg)
                .setNegativeButton(R.string.action_gotItDontRemind,
                        (dialog, which) -> {
                            PrefManager.get().save("isQuickViewHintUnderstood", true);
                        })
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }
}
