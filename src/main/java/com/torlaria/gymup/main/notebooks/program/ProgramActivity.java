/*
 * Shows one program in ProgramFragment2 and reports edits, choice or deletion back to the caller.
 * The mode from the launch intent decides three things. Modes 1 and 2 flag the intent as a
 * selection. The fragment gets 1 for mode 2 and -1 otherwise. Only mode 1 adds a done button that
 * returns the id. The listener and onBackPressed share the changed flag and the program field,
 * which onCreate builds from the id before anything reads it. The result keys "program_id1" to
 * "program_id4" tell the caller which path closed the screen.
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
 * Activity, responsible the program. Contains only ProgramFragment2.
 */
public class ProgramActivity extends BaseActivity {
    static final String TAG = "gymup-" + ProgramActivity.class.getSimpleName();
    private Program program;

    public boolean changed = false; // indicate if program is changed and sends result RESULT_OK in this case
    /**
     * Holds -1 until onCreate reads the intent, where a missing extra becomes 0.
     */
    private int mode = -1;

    public static Intent createIntent(Context context, long programId, int mode) {
        Intent i = new Intent(context, ProgramActivity.class);
        i.putExtra("program_id", programId);
        i.putExtra("mode", mode);
        // Modes 1 and 2 are the selection modes; any other value, such as 0, leaves the flag
        // unset.
        if (mode == 1 ||
            mode == 2
        ) {
            i.putExtra("isSelectionMode", true);
        }
        return i;
    }


    @Override
    public void onBackPressed() {
        // A result is set on back only after an edit; otherwise the caller sees the last result
        // set, which by default is canceled.
        if (changed) {
            Intent data = new Intent();
            data.putExtra("program_id3", program.id);
            setResult(Activity.RESULT_OK, data);
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long programId = getIntent().getLongExtra("program_id", -1L);
        mode = getIntent().getIntExtra("mode", 0);
        program = new Program(programId);

        Fragment fr = null;
        if (savedInstanceState != null) {
            fr = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fr == null) {
            // Mode 2 maps to 1 for the fragment; every other mode, mode 1 included, maps to -1.
            fr = ProgramFragment2.newInstance(programId,
                    mode == 2 ?
                            1 :
                            -1
            );
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(fragmentContainer.getId(), fr);
            ft.a();
        }
        ((ProgramFragment2) fr).setListener(new ProgramFragment2.ProgramListener() {
            @Override
            public void onProgramEdited(Program program) {
                changed = true;
            }

            @Override
            public void onProgramChosen(Program program) {
                Intent data = new Intent();
                data.putExtra("program_id4", program.id);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onProgramDeleted(Program program) {
                Intent data = new Intent();
                data.putExtra("program_id2", program.id);
                setResult(Activity.RESULT_OK, data);
                finish();

                // In the selection modes a deletion also stamps app.editedTrainingId with the
                // current time. finish() only schedules the close, so this assignment still runs.
                if (mode == 1 || mode == 2) {
                    app.editedTrainingId = System.currentTimeMillis();
                }
            }
        });

        setFragment(fr);
        setHomeButtonType(3);
        if (mode == 1) {
            // Only mode 1 gets a done button; mode 2 can return a result only through
            // onProgramChosen or a deletion.
            setDoneButtonListener(sr -> {
                Intent data = new Intent();
                data.putExtra("program_id1", program.id);
                setResult(Activity.RESULT_OK, data);
                finish();
            });
        }
        setToolbarType(2);
        setToolbarTitle(getString(R.string.program));
    }

}
