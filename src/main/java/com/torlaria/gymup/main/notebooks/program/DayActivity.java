/*
 * Shows one training day in a DayFragment and reports what happened to the caller through the
 * activity result. The activity is its own DayListener. Choosing or deleting a day finishes at
 * once, returning the id under "day_id4" or "day_id2". An edit only sets changed, which
 * onBackPressed later turns into a "day_id3" result. In mode 1 a done button also returns the id,
 * under "day_id1". The day field is built in onCreate and must exist before any callback or back
 * press reads its id.
 */
package com.torlaria.gymup.main.notebooks.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class DayActivity extends BaseActivity implements DayFragment.DayListener{
    static final String TAG = "gymup-" + DayActivity.class.getSimpleName();
    private Day day;

    public boolean changed = false; // indicate if day is changed and sends result RESULT_OK in this case

    public static Intent createIntent(Context context, long dayId, int mode) {
        Intent i = new Intent(context, DayActivity.class);
        i.putExtra("day_id", dayId);
        i.putExtra("mode", mode);
        // Only mode 1 flags the intent as a selection; other modes, including the -1 that onCreate
        // reads when no mode is passed, add nothing.
        if (mode == 1) {
            i.putExtra("isSelectionMode", true);
        }
        return i;
    }


    @Override
    public void onDayChosen(Day day) {
        Intent data = new Intent();
        data.putExtra("day_id4", day.id);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    public void onDayEdited(Day day) {
        changed = true;
    }


    @Override
    public void onDayDeleted(Day day) {
        Intent data = new Intent();
        data.putExtra("day_id2", day.id);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    public void onBackPressed() {
        // When there was no edit, no result is set here, so the caller gets whatever result was
        // last set, which by default is canceled.
        if (changed) {
            Intent data = new Intent();
            data.putExtra("day_id3", day.id);
            setResult(Activity.RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long dayId = getIntent().getLongExtra("day_id", -1L);
        int mode = getIntent().getIntExtra("mode", -1);
        // Built from the id alone; this class reads only day.id from it.
        day = new Day(dayId);

        Fragment fr = null;
        if (savedInstanceState != null) {
            fr = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fr == null) {
            fr = DayFragment.newInstance(day.id);
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(fragmentContainer.getId(), fr);
            ft.a();
        }
        ((DayFragment) fr).setListener(this);

        setFragment(fr);
        setHomeButtonType(3);
        // Only mode 1 offers the done button, which returns the current day id under day_id1.
        if (mode == 1) {
            setDoneButtonListener(sr -> {
                Intent data = new Intent();
                data.putExtra("day_id1", day.id);
                setResult(Activity.RESULT_OK, data);
                finish();
            });
        }
        setToolbarType(2);
        setToolbarTitle(getString(R.string.day));
    }
}
