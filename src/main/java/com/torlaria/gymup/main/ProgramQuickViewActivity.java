/*
 * Opens a single program by its id in a ProgramFragment and titles the screen with the program's
 * name. newIntent is the entry point: it puts the id under th_program_id, which onCreate reads
 * back.
 */
package com.torlaria.gymup.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.handbooks.program.ProgramFragment;
import com.torlaria.gymup.main.notebooks.program.Program;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Активити, позволяющая просмотреть программу.
 */
public class ProgramQuickViewActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ProgramQuickViewActivity.class.getSimpleName();

    public static Intent newIntent(Context packageContext, long thProgramId) {
        Intent intent = new Intent(packageContext, ProgramQuickViewActivity.class);
        intent.putExtra("th_program_id", thProgramId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to -1 when the intent lacks the extra, and that value is passed on as is.
        long thProgramId = getIntent().getLongExtra("th_program_id", -1);

        // Built here only to supply the program name for the subtitle.
        Program program = new Program(thProgramId);

        Fragment fragment = null;
        // After recreation the manager already holds the fragment in the container, so it is
        // reused instead of adding a second one.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = ProgramFragment.newInstance(thProgramId);

            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(fragmentContainer.getId(), fragment);
            fTrans.commit();
        }
        setContentFragment(fragment);
        setDisplayMode(3);
        setNavigationMode(2);
        setTitleAndSubtitle(getString(R.string.program), program.getName());
    }
}
