/*
 * Hosts ProgramInfoFragment for adding a program at a compose time or editing one by id, and
 * returns the outcome as an activity result. Each factory sets one of the two extras. onCreate
 * reads both, using -1 for the missing one, and passes them to the fragment. Cancel finishes with
 * RESULT_CANCELED, creation with RESULT_OK and no data, and saving with RESULT_OK and the id under
 * "program_id5".
 */
package com.torlaria.gymup.main.notebooks.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, allows to add or edit sport program.
 */
public class ProgramInfoAeActivity extends BaseActivity {
    static final String TAG = "gymup-" + ProgramInfoAeActivity.class.getSimpleName();

    /**
     * Intent for adding new program from composeTime
     */
    public static Intent getComposeIntent(Context context, long composeTime) {
        Intent i = new Intent(context, ProgramInfoAeActivity.class);
        i.putExtra("composeTime", composeTime);
        return i;
    }


    /**
     * Intent for editing existing program by its id
     */
    public static Intent getProgramIntent(Context context, long programId) {
        Intent i = new Intent(context, ProgramInfoAeActivity.class);
        i.putExtra("program_id", programId);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long programId = getIntent().getLongExtra("program_id", -1L);
        long composeTime = getIntent().getLongExtra("composeTime", -1L);

        Fragment fr = null;
        // On recreation the restored fragment is reused instead of adding another one to the
        // container.
        if (savedInstanceState != null) {
            fr = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fr == null) {
            fr = ProgramInfoFragment.newInstance(programId, composeTime);
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(fragmentContainer.getId(), fr);
            ft.a();
        }
        ((ProgramInfoFragment) fr)
                .setListener(new ProgramInfoFragment.ProgramInfoListener() {
                            @Override
                            public void onCancelled() {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }

                            @Override
                            public void onProgramCreated(Program program) {
                                // No data is attached, so a caller that reads program_id5 gets
                                // nothing after a create.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onProgramSaved(Program program) {
                                Intent data = new Intent();
                                data.putExtra("program_id5", program.id);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        }
                );

        setFragment(fr);
        setHomeButtonType(3);
        setToolbarType(2);

        // Example: programId 12 shows program and title_description; the compose path, with
        // programId -1, passes null as the second title.
        setToolbarTitles(getString(R.string.program),
                programId != -1L ? getString(R.string.title_description) : null
        );
    }
}
