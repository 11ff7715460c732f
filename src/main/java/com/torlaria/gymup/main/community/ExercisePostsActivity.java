/*
 * Shows the posts of one exercise in an ExercisePostsFragment, with the exercise name as subtitle.
 * newIntent packs the exercise id and the post to focus into th_exercise_id and clicked_post_id.
 * onCreate reads both and hands them to the fragment factory.
 */
package com.torlaria.gymup.main.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.handbooks.exercise.ExerciseModel;
import com.torlaria.gymup.main.handbooks.exercise.ExercisePostsFragment;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Активити отображает список постов упражнения, через интент можно указать на какой пост
 * сфокусироваться.
 */
public class ExercisePostsActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ExercisePostsActivity.class.getSimpleName();

    public static Intent newIntent(Context packageContext, long thExerciseId, long clickedPostId) {
        Intent intent = new Intent(packageContext, ExercisePostsActivity.class);
        intent.putExtra("th_exercise_id", thExerciseId);
        intent.putExtra("clicked_post_id", clickedPostId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either extra falls back to -1 when absent, and that value is forwarded to the fragment
        // as is.
        long thExerciseId = getIntent().getLongExtra("th_exercise_id", -1);
        long clickedPostId = getIntent().getLongExtra("clicked_post_id", -1);

        // Loaded only for its name, which becomes the subtitle.
        ExerciseModel exercise = new ExerciseModel(thExerciseId);

        Fragment fragment = null;
        // Reusing the fragment already in the container after recreation keeps a duplicate from
        // being created on top of it.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = ExercisePostsFragment.newInstance(thExerciseId, clickedPostId);

            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.b(fragmentContainer.getId(), fragment);
            fTrans.a();
        }
        setContentFragment(fragment);
        setDisplayMode(3);
        setNavigationMode(2);
        setTitleAndSubtitle(getString(R.string.title_posts), exercise.name);
    }
}
