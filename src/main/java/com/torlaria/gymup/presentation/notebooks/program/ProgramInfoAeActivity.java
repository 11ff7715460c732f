/*
 * Hosts the program add/edit form fragment and picks the mode by which extra the start intent
 * carries. On a fresh start it creates the fragment with the program id and compose time, either
 * of which is -1 when absent. After recreation it reuses the fragment already in the frame. Its
 * listener is attached on every onCreate: an edit returns RESULT_OK and finishes, while an add
 * opens the new program's screen and schedules this activity to finish on resume.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class ProgramInfoAeActivity extends My3Activity {

    public static final String ADDED_PROGRAM_ID = "program_id5";
    private static final String EXTRA_PROGRAM_ID = "program_id";
    private static final String EXTRA_COMPOSE_TIME = "composeTime";

    /**
     * Edit mode sets only the program id, so composeTime reads back as -1.
     */
    public static Intent getStartIntent_edit(Context context, long idProgram) {
        Intent intent = new Intent(context, ProgramInfoAeActivity.class);
        intent.putExtra(EXTRA_PROGRAM_ID, idProgram);
        return intent;
    }

    /**
     * Add mode sets only the compose time, so programId reads back as -1, which also leaves the
     * subtitle empty.
     */
    public static Intent getStartIntent_add(Context context, long composeTime) {
        Intent intent = new Intent(context, ProgramInfoAeActivity.class);
        intent.putExtra(EXTRA_COMPOSE_TIME, composeTime);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long programId = getIntent().getLongExtra(EXTRA_PROGRAM_ID, -1);
        long composeTime = getIntent().getLongExtra(EXTRA_COMPOSE_TIME, -1);

        Fragment f = null;
        // After recreation the existing fragment is looked up in the frame so that a second one is
        // not added.
        if (savedInstanceState != null) {
            f = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (f == null) {
            f = ProgramInfoAeFragment.newInstance(programId, composeTime);
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(frameLayout.getId(), f);
            fTrans.commit();
        }
        ((ProgramInfoAeFragment) f).setProgramListener(new ProgramInfoAeFragment.ProgramListener() {
            @Override
            public void onProgramAdded(Program program) {
                Intent intent = ProgramActivity.getIntent(ProgramInfoAeActivity.this, program._id, 0);
                startActivity(intent);
                // The program screen is started first, and this activity is then scheduled to
                // finish with success when it resumes.
                scheduleSuccessFinishingOnResume();
            }

            @Override
            public void onProgramEdited(Program program) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        manageActivityByFragment(f);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        // The description subtitle appears only when a program id was given, that is, in edit
        // mode.
        setTitles(
                getString(R.string.msg_program),
                (programId != -1) ? getString(R.string.title_description) : null
        );
    }
}
