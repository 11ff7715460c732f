/*
 * Opens a screen that shows which muscles a set of exercises works. It hosts one analysis fragment
 * in the base activity's frame layout. Callers build the launch intent with getIntent, passing
 * exercise ids, a back-view flag and a description. onCreate reads these back, reuses a restored
 * fragment or commits a new one, and uses the description as the subtitle.
 */
package com.torlaria.gymup.presentation.muscle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class MuscleAnalyzeActivity extends My3Activity {
    private final static String EXTRA_ARRAY_THEXID = "thExIds";
    private final static String EXTRA_DESCRIPTION = "description";
    private final static String EXTRA_IS_SHOW_BACK_VIEW = "isShowBackView";

    /**
     * Возвращает Intent для запуска activity
     */
    public static Intent getIntent(Context context, long[] thExIds, boolean isShowBackView, String description) {
        // The three extras are keyed by the private constants that onCreate reads back, so both
        // sides stay in step.
        Intent intent = new Intent(context, MuscleAnalyzeActivity.class);
        intent.putExtra(MuscleAnalyzeActivity.EXTRA_ARRAY_THEXID, thExIds);
        intent.putExtra(MuscleAnalyzeActivity.EXTRA_IS_SHOW_BACK_VIEW, isShowBackView);
        intent.putExtra(MuscleAnalyzeActivity.EXTRA_DESCRIPTION, description);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long[] thExIds = getIntent().getLongArrayExtra(EXTRA_ARRAY_THEXID);
        // When the extra is absent, the back view defaults to on.
        boolean isShowBackView = getIntent().getBooleanExtra(EXTRA_IS_SHOW_BACK_VIEW,true);
        String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);

        // Устанавливаем фрагмент, либо полученный при пересоздании, либо новый
        Fragment dataFragment = null;
        // After recreation the fragment manager has already restored the fragment into the frame,
        // so committing another would stack a duplicate.
        if (savedInstanceState != null) {
            dataFragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (dataFragment == null) {
            // Only the ids and the flag reach the fragment; the description is used just for the
            // titles.
            dataFragment = MuscleAnalyzeFragment.newInstance(thExIds, isShowBackView);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameLayout.getId(), dataFragment);
            transaction.commit();
        }
        manageActivityByFragment(dataFragment);  // управление activity в зависимости от вида фрагмента

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.action_analyzeMuscle), description);
    }
}
