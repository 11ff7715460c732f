/*
 * Shows one program from the handbook inside the activity's frame and, in choose mode, lets the
 * user choose that program for the calling screen. The program id and the mode come from Intent
 * extras. The info fragment is created once and reused after the activity is recreated. The choose
 * button returns the id through setResult under OUTINTARG_TH_PROGRAM_ID.
 */
package com.torlaria.gymup.presentation.handbooks.program;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

public class ThProgramActivity extends My3Activity {
    /**
     * This result key has the same string value as EXTRA_TH_PROGRAM_ID, so the id goes in and
     * comes out under the same key.
     */
    public final static String OUTINTARG_TH_PROGRAM_ID = "th_program_id";
    public final static int MODE_CHOOSE_THPROGRAM = 1;
    public final static String EXTRA_TH_PROGRAM_ID = "th_program_id";
    public final static String EXTRA_MODE = "mode";

    private Program mThProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get extras
        long thProgramId = getIntent().getLongExtra(EXTRA_TH_PROGRAM_ID, -1);
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1);
        // If no program has the given id (or the id extra is missing, giving -1), the base error
        // handling runs and setup stops before any fragment or title is set.
        try {
            mThProgram = new Program(thProgramId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        Fragment f = null;
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so it is looked up here; adding a new one would stack a duplicate.
        if (savedInstanceState != null) { // Restore
            f = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (f == null) { // Create
            f = ThProgramInfoFragment.newInstance(mThProgram._id, MODE_CHOOSE_THPROGRAM == mode);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), f);
            ft.commit();
        }
        manageActivityByFragment(f);

        // Locked programs never get the choose button, even in choose mode.
        if (mode == MODE_CHOOSE_THPROGRAM && !mThProgram.isLocked()) {
            showBottomActionsButton(v -> {
                        Intent intent = new Intent();
                        intent.putExtra(OUTINTARG_TH_PROGRAM_ID, mThProgram._id);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
            );
        }

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.msg_program), mThProgram.getName());
    }
}
