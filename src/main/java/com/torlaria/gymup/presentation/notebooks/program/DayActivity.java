/*
 * Shows one program day in a DayFragment, either for viewing or for picking the day. The outcome
 * goes back to the caller as an OK result that carries the day id under a key naming what
 * happened: chosen, deleted, cloned or edited. Choosing, deleting and cloning finish the screen at
 * once. An edit only sets mIsDayEdited, which is kept across recreation and turned into a result
 * when the user goes back.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Предназначена для просмотра\редактирования Дня программы.
 * EXTRA_DAY_ID - ид дня
 */
public class DayActivity extends My3Activity {
    private static final String EXTRA_DAY_ID = "day_id",
        EXTRA_MODE = "mode";

    public static final int MODE_VIEW = 0,
        MODE_CHOOSE_DAY = 1;

    /**
     * Result keys; the caller tells the outcome apart by which key is present.
     */
    public static final String CHOSEN_DAY_ID = "day_id1",
        DELETED_DAY_ID = "day_id2",
        EDITED_DAY_ID = "day_id3",
        CLONED_DAY_ID = "day_id4";

    /**
     * Stays -1 when the intent carries no day id.
     */
    private long mDayId = -1;
    public boolean mIsDayEdited = false;


    /**
     * Builds the launch intent; only choose mode adds the isSelectionMode flag.
     */
    public static Intent getIntent(Context ctx, long dayId, int mode) {
        Intent i = new Intent(ctx, DayActivity.class);
        i.putExtra(EXTRA_DAY_ID, dayId);
        i.putExtra(EXTRA_MODE, mode);
        if (mode == MODE_CHOOSE_DAY) {
            i.putExtra("isSelectionMode", true);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDayId = getIntent().getLongExtra(EXTRA_DAY_ID, -1);
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1);

        DayFragment fragment = null;
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up and reused instead of adding a second one.
        if (savedInstanceState != null) {
            fragment = (DayFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());
            mIsDayEdited = savedInstanceState.getBoolean("isDayEdited", false);
        }
        if (fragment == null) { // first time created activity
            fragment = DayFragment.newInstance(mDayId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }
        fragment.onFragmentSelected();
        // The listener is set on every creation, restored or not, so its callbacks reach this
        // activity instance.
        fragment.setDayListener(new DayFragment.DayListener() {
            @Override
            public void onDayChanged(Day day) {
                mIsDayEdited = true;
            }

            @Override
            public void onDayDeleted(Day day) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(DELETED_DAY_ID, day._id);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onDayCloned(Day clonedDay) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(CLONED_DAY_ID, clonedDay._id);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);

        // In choose mode the bottom button returns the id this screen was opened with.
        if (mode == MODE_CHOOSE_DAY) {
            // покажем hover done button
            showBottomActionsButton(v -> {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(CHOSEN_DAY_ID, mDayId);
                setResult(RESULT_OK, returnIntent);
                finish();
            });
        }

        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.day_day_title));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDayEdited", mIsDayEdited);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity; when nothing was edited, no result
        // is set here.
        if (mIsDayEdited) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EDITED_DAY_ID, mDayId);
            setResult(RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }
}
