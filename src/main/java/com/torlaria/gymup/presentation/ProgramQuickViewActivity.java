/*
 * Shows one program's exercises, given the program id in the launching intent. onCreate loads the
 * Program for its name, reuses or creates a ThProgramExercisesFragment in the base activity's
 * frame layout, then sets back navigation and the titles. If the program cannot be loaded it stops
 * after handleNoEntityException.
 */
package com.torlaria.gymup.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.handbooks.program.ThProgramExercisesFragment;

import timber.log.Timber;

/**
 * Activity для быстрого просмотра программы.
 */
public class ProgramQuickViewActivity extends My3Activity {

    private static final String EXTRA_TH_PROGRAM_ID = "th_program_id";

    /**
     * Builds the launch intent; onCreate reads the id back under the same extra key.
     */
    public static Intent getIntent(Context context, long th_program_id) {
        Intent intent = new Intent(context, ProgramQuickViewActivity.class);
        intent.putExtra(EXTRA_TH_PROGRAM_ID, th_program_id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is used when the extra is absent.
        long th_program_id = getIntent().getLongExtra(EXTRA_TH_PROGRAM_ID, -1);
        Program program;
        try {
            program = new Program(th_program_id);
        } catch (NoEntityException ex) {
            Timber.e(ex);
            handleNoEntityException();
            // Returning here skips the fragment setup and setTitles, which reads the program's
            // name.
            return;
        }

        Fragment fr = null;
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second one.
        if (savedInstanceState != null) {// find restored fragment
            FragmentManager fm = getSupportFragmentManager();
            fr = fm.findFragmentById(frameLayout.getId());
        }
        if (fr == null) {
            fr = ThProgramExercisesFragment.newInstance(th_program_id);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(frameLayout.getId(), fr);
            ft.commit();
        }
        manageActivityByFragment(fr);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.msg_program), program.getName());
    }
}
