/*
 * Hosts one handbook screen, chosen by an integer id in the start intent, either for browsing or,
 * in selection mode, for picking an item and returning it. The static builders put the id into the
 * intent, and when choosing they also add the "isSelectionMode" extra and an optional destination
 * exercise id. onCreate reads these values and creates the matching fragment only when none was
 * restored. It then wires the program-choice callback and sets the drawer item and titles. A
 * banner flag computed once in onCreate decides whether onResume shows an ad banner.
 */
package com.torlaria.gymup.presentation.handbooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.handbooks.bparam.ThBParamsFragment;
import com.torlaria.gymup.presentation.handbooks.bpose.ThBPosesFragment;
import com.torlaria.gymup.presentation.handbooks.exercise.ThExercisesFragment;
import com.torlaria.gymup.presentation.handbooks.fact.FactsFragment;
import com.torlaria.gymup.presentation.handbooks.program.ThProgramsFragment;

public class HandbookActivity extends My3Activity {
    /**
     * Result extra key under which the id of a chosen, unlocked program is returned to the caller.
     */
    public static final String CHOSEN_PROGRAM_ID = "th_program_id";

    private static final String EXTRA_HANDBOOK_ID = "handbookId";
    private static final String EXTRA_DEST_TH_EXERCISE_ID = "destThExerciseId";
    public static final int HANDBOOK_ID_EXERCISES = 1;
    public static final int HANDBOOK_ID_PROGRAMS = 2;
    public static final int HANDBOOK_ID_BPARAMS = 4;
    public static final int HANDBOOK_ID_BPOSES = 5;
    public static final int HANDBOOK_ID_FACTS = 6;
    public static final int HANDBOOK_ID_OTHER = 7;

    /**
     * Computed at the end of onCreate from the handbook banner config and read on every resume.
     */
    private boolean mBannerAllowed = false;


    /**
     * @param handbookId if =-1 then leads to exercises
     */
    public static Intent getStartIntent(Context context, int handbookId){
        // Any id is stored as given; values without a matching case, such as -1, become the
        // exercises screen later in onCreate.
        Intent intent = new Intent(context, HandbookActivity.class);
        intent.putExtra(EXTRA_HANDBOOK_ID, handbookId);
        return intent;
    }

    /**
     * Handbook is used only for choosing smth
     * @param handBookId if =-1 then leads to exercises
     */
    public static Intent getStartIntent_choosing(Context context, int handBookId) {
        // Same intent as the browsing one, plus the "isSelectionMode" extra used for choosing.
        Intent intent = HandbookActivity.getStartIntent(context, handBookId);
        intent.putExtra("isSelectionMode", true);
        return intent;
    }


    /**
     * Opens the exercises handbook in selection mode
     */
    public static Intent getStartIntent_chooseThExercise(Context context, long destThExerciseId) {
        // Besides forcing the exercises handbook and selection mode, it passes the destination
        // exercise id on to ThExercisesFragment.newInstanceChoosing.
        Intent intent = HandbookActivity.getStartIntent(context, HandbookActivity.HANDBOOK_ID_EXERCISES);
        intent.putExtra("isSelectionMode", true);
        intent.putExtra(EXTRA_DEST_TH_EXERCISE_ID, destThExerciseId);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        int fragToolbarTitleId = 0;

        super.onCreate(savedInstanceState);

        // A missing handbook id defaults to exercises, and a missing destination id reads as -1.
        int handbookId = getIntent().getIntExtra(EXTRA_HANDBOOK_ID, HANDBOOK_ID_EXERCISES);
        long destThExerciseId = getIntent().getLongExtra(EXTRA_DEST_TH_EXERCISE_ID, -1);

        Fragment f = null;
        // After recreation the fragment manager has already restored the previous fragment. A new
        // one is built and committed only when the frame is empty, which keeps the restored
        // fragment and its state.
        if (savedInstanceState != null) {
            f = getSupportFragmentManager()
                    .findFragmentById(frameLayout.getId());
        }
        if (f == null) {
            // Each browsable handbook has a plain factory and a choosing factory; facts and other
            // handbooks have only one, so selection mode does not change them. The default case
            // repeats the exercises branch, so for example id -1 or 3 opens exercises.
            switch (handbookId) {
                case HANDBOOK_ID_EXERCISES:
                    if (mIsSelectionMode) {
                        f = ThExercisesFragment.newInstanceChoosing(destThExerciseId);
                    } else {
                        f = ThExercisesFragment.newInstance();
                    }
                    break;
                case HANDBOOK_ID_PROGRAMS:
                    if (mIsSelectionMode) {
                        f = ThProgramsFragment.newInstance_choosing();
                    } else {
                        f = ThProgramsFragment.newInstance();
                    }
                    break;
                case HANDBOOK_ID_BPARAMS:
                    if (mIsSelectionMode) {
                        f = ThBParamsFragment.newInstance_choosing();
                    } else {
                        f = ThBParamsFragment.newInstance();
                    }
                    break;
                case HANDBOOK_ID_BPOSES:
                    if (mIsSelectionMode) {
                        f = ThBPosesFragment.newInstance_choosing();
                    } else {
                        f = ThBPosesFragment.newInstance();
                    }
                    break;
                case HANDBOOK_ID_FACTS:
                    f = FactsFragment.newInstance();
                    break;
                case HANDBOOK_ID_OTHER:
                    f = OtherHandbooksFragment.newInstance();
                    break;
                default:
                    if (mIsSelectionMode) {
                        f = ThExercisesFragment.newInstanceChoosing(destThExerciseId);
                    } else {
                        f = ThExercisesFragment.newInstance();
                    }
                    break;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(frameLayout.getId(), f);
            ft.commit();
        }
        // Runs for restored fragments too, because the callback is set on the fragment object and
        // saved state does not carry it over. The chosen program's id is returned only when the
        // program is unlocked; a locked one keeps the screen open and shows the Pro offer
        // snackbar.
        if (f instanceof ThProgramsFragment) {
            ((ThProgramsFragment) f).setCallback(program -> {
                if (!program.isLocked()) {
                    Intent intent = new Intent();
                    intent.putExtra(CHOSEN_PROGRAM_ID, program._id);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showAvailableInProSnackbar("startBuyAct_chooseThProgram");
                }
            });
        }
        manageActivityByFragment(f);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        // Only exercises and programs also mark a drawer menu item. With no matching case, for
        // example id -1, the title id stays 0, so null is passed as the fragment title while the
        // reference title is still set.
        switch (handbookId) {
            case HandbookActivity.HANDBOOK_ID_EXERCISES:
                setCheckedMenuItemById(R.id.nav_reference_exercises);
                fragToolbarTitleId = mIsSelectionMode ?
                        R.string.handbook_chooseExercise_title :
                        R.string.handbook_exercises_title;
                break;
            case HandbookActivity.HANDBOOK_ID_PROGRAMS:
                setCheckedMenuItemById(R.id.nav_reference_programs);
                fragToolbarTitleId = mIsSelectionMode ?
                        R.string.handbook_chooseProgram_title :
                        R.string.title_program;
                break;
            case HandbookActivity.HANDBOOK_ID_BPARAMS:
                fragToolbarTitleId = mIsSelectionMode ?
                        R.string.handbook_chooseBParam_title :
                        R.string.notebook_bParams_title;
                break;
            case HandbookActivity.HANDBOOK_ID_BPOSES:
                fragToolbarTitleId = mIsSelectionMode ?
                        R.string.handbook_chooseBPose_title :
                        R.string.handbook_bodyPoses_title;
                break;
            case HandbookActivity.HANDBOOK_ID_FACTS:
                fragToolbarTitleId = R.string.handbook_sportFacts_title;
                break;
            case HandbookActivity.HANDBOOK_ID_OTHER:
                fragToolbarTitleId = R.string.notebook_otherHandbooks_title;
                break;
        }
        setTitles(fragToolbarTitleId != 0 ? getString(fragToolbarTitleId) : null,
                getString(R.string.handbook_reference_title));

        mBannerAllowed = AdManagerAppodeal.isBannerAllowed(ConfigManager.INSTANCE.getHandbookBanner());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner is requested again on every resume while it is allowed.
        if (mBannerAllowed) {
            AdManagerAppodeal.showBanner(this, flBanner);
        }
    }
}
