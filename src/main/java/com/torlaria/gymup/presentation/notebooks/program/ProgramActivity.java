/*
 * Hosts a ProgramFragment and turns its callbacks into an activity result for the caller.
 * getIntent packs a program id and a mode. onCreate reuses the fragment restored after recreation
 * or adds a new one, then attaches a listener to it. In program-choose mode it also shows a bottom
 * button that returns the chosen id. Deleting or cloning finishes at once with the affected id.
 * Edits only set mIsProgramEdited, which onBackPressed reports under EDITED_PROGRAM_ID.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Отображает фрагмент ProgramFragment.
 */
public class ProgramActivity extends My3Activity {
    /**
     * Extra keys the caller reads from the result Intent to learn what happened to the program.
     */
    public static final String CHOSEN_PROGRAM_ID = "program_id1";
    public static final String DELETED_PROGRAM_ID = "program_id2";
    public static final String EDITED_PROGRAM_ID = "program_id3";
    public static final String CLONED_PROGRAM_ID = "program_id4";

    /**
     * Values for the mode extra; onCreate falls back to MODE_VIEW when it is missing.
     */
    public static final int MODE_VIEW = 0;
    public static final int MODE_CHOOSE_PROGRAM = 1;
    public static final int MODE_CHOOSE_DAY = 2;

    private static final String EXTRA_PROGRAM_ID = "program_id";
    private static final String EXTRA_MODE = "mode";

    /**
     * Becomes true after any onProgramChanged callback and decides whether leaving with back sets
     * a result.
     */
    public boolean mIsProgramEdited = false;

    private long mProgramId;
    private int mMode = -1;


    public static Intent getIntent(Context context, long programId, int mode) {
        Intent intent = new Intent(context, ProgramActivity.class);

        intent.putExtra(EXTRA_PROGRAM_ID, programId);
        intent.putExtra(EXTRA_MODE, mode);

        if (mode == MODE_CHOOSE_PROGRAM || mode == MODE_CHOOSE_DAY) {
            intent.putExtra("isSelectionMode", true);
        }

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgramId = getIntent().getLongExtra(EXTRA_PROGRAM_ID, -1);
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_VIEW);

        Fragment fragment = null;
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second copy.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            fragment = fm.findFragmentById(frameLayout.getId());
        }

        if (fragment == null) {
            // ProgramFragment receives 1 only for day choosing; view mode and program choosing
            // both pass -1.
            int programMode = (mMode == MODE_CHOOSE_DAY) ? 1 : -1;
            fragment = ProgramFragment.newInstance(mProgramId, programMode);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(frameLayout.getId(), fragment);
            transaction.commit();
        }

        ProgramFragment programFragment = (ProgramFragment) fragment;
        // This runs on every onCreate, so a restored fragment is also given a listener bound to
        // this activity instance.
        programFragment.setProgramListener(new ProgramFragment.ProgramListener() {
            @Override
            public void onProgramChanged(Program program) {
                mIsProgramEdited = true;
            }

            @Override
            public void onProgramDeleted(Program program) {
                Intent intent = new Intent();
                // The deleted program's id is returned, and the activity closes because the
                // program no longer exists.
                intent.putExtra(DELETED_PROGRAM_ID, program._id);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onProgramCloned(Program program) {
                Intent intent = new Intent();
                intent.putExtra(CLONED_PROGRAM_ID, program._id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        // Only program-choose mode gets the bottom button. It returns the id this activity was
        // started with.
        switch (mMode) {
            case MODE_CHOOSE_PROGRAM:
                showBottomActionsButton(view -> {
                    Intent intent = new Intent();
                    intent.putExtra(CHOSEN_PROGRAM_ID, mProgramId);
                    setResult(RESULT_OK, intent);
                    finish();
                });
                break;
        }
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles((mMode == MODE_CHOOSE_DAY) ? getString(R.string.program_chooseDay_title) : getString(R.string.msg_program), null);
    }

    @Override
    public void onBackPressed() {
        // If nothing was edited, no result is set here before the default back handling runs.
        if (mIsProgramEdited) {
            Intent intent = new Intent();
            intent.putExtra(EDITED_PROGRAM_ID, mProgramId);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
