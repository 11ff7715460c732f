/*
 * Opens the past-performance list of one handbook exercise as a picker. It takes the exercise id
 * from the launch intent and hosts a WExerciseHistoryFragment. When a performed entry is tapped,
 * the activity returns that entry's id as its RESULT_OK data and finishes. After recreation it
 * reuses the restored fragment but attaches the click listener again.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

/**
 * Show searched performed wExercises of selected exercise.
 */
public class WExerciseHistoryActivity extends My3Activity {

    private static final String EXTRA_TH_EXERCISE_ID = "thExerciseId";
    /**
     * Key under which the chosen performed exercise id is placed in the result intent.
     */
    public static final String OUTINTARG_WEXERCISE_ID = "wExerciseId";

    public static Intent getIntent(Context context, long thExerciseId) {
        Intent intent = new Intent(context, WExerciseHistoryActivity.class);
        intent.putExtra(EXTRA_TH_EXERCISE_ID, thExerciseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is -1 when the extra is absent. If the lookup throws NoEntityException, onCreate
        // ends early without attaching any fragment.
        long thExerciseId = getIntent().getLongExtra(EXTRA_TH_EXERCISE_ID, -1);

        ThExercise thExercise;
        try {
            thExercise = new ThExercise(thExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        WExerciseHistoryFragment fragment = null;
        // On recreation the fragment manager has already restored the fragment into frameLayout,
        // so look it up instead of adding a second one.
        if (savedInstanceState != null) {
            fragment = (WExerciseHistoryFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = WExerciseHistoryFragment.newInstance(thExerciseId, null);
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(frameLayout.getId(), fragment);
            fTrans.commit();
        }
        // Set on every create, including for a restored fragment, because the listener lives in a
        // plain field that recreation does not keep. With it set, taps return a result here
        // instead of opening the detail screen.
        fragment.setItemClickListener(wExerciseId -> {
            Intent i = new Intent();
            i.putExtra(OUTINTARG_WEXERCISE_ID, wExerciseId);
            setResult(RESULT_OK, i);
            finish();
        });
        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.wExercise_choosePerforming_title),
                thExercise.getBestName());
    }
}
