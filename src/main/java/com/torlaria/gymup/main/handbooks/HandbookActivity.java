/*
 * Opens one of seven handbook lists in a single activity, chosen by an integer id from the launch
 * intent, and sets the matching navigation item and toolbar subtitle. Callers build the intent
 * with newIntent or newSelectionIntent, and onCreate reads it back through the same extra keys.
 * onCreate first gets a content fragment, either restored from the fragment manager or newly built
 * from the id. It then wires the program list's select listener, and finally a second switch over
 * the same id picks the navigation item and subtitle.
 */
package com.torlaria.gymup.main.handbooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.handbooks.bparam.ThBParamListFragment;
import com.torlaria.gymup.main.handbooks.bpose.ThBPoseListFragment;
import com.torlaria.gymup.main.handbooks.calc.CalcListFragment;
import com.torlaria.gymup.main.handbooks.exercise.ExerciseListFragment;
import com.torlaria.gymup.main.handbooks.sportfacts.SportFactsFragment;
import com.torlaria.gymup.main.handbooks.program.ProgramSelectFragment;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, содержащая в себе справочник. Должен создаваться с помощью методов newIntent() и
 * newSelectionIntent().
 * При выборе программы activity возвращает результат Activity.RESULT_OK и extra с ID программы.
 */
public class HandbookActivity extends BaseActivity {
    private static final String TAG = "gymup-" + HandbookActivity.class.getSimpleName();

    /**
     * Keys shared by the intent builders and onCreate; the selection flag is only put by
     * newSelectionIntent.
     */
    private static final String PARAM_HANDBOOK_ID = "handbookId";
    private static final String PARAM_SELECTION_MODE = "isSelectionMode";

    /**
     * handbookId selects the list opened in onCreate and must be one of 1 to 7 to match a case
     * there.
     */
    public static Intent newIntent(Context context, int handbookId) {
        Intent intent = new Intent(context, HandbookActivity.class);
        intent.putExtra(PARAM_HANDBOOK_ID, handbookId);
        return intent;
    }

    /**
     * Интент для запуска в режиме выбора.
     */
    public static Intent newSelectionIntent(Context context, int handbookId) {
        // Builds on newIntent so both intents carry the handbook id under the same key, then adds
        // the selection flag set to true.
        Intent intent = HandbookActivity.newIntent(context, handbookId);
        intent.putExtra(PARAM_SELECTION_MODE, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to 1, so the exercise list opens.
        int handbookId = getIntent().getIntExtra(PARAM_HANDBOOK_ID, 1);

        Fragment fragment = null;
        // After recreation the fragment already attached to the container is reused, and a new one
        // is only built when that call returns null.
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().a(fragmentContainer.getId());
        if (fragment == null) {
            // isTwoPane picks the landscape variant for exercises (1), programs (2), body params
            // (4) and poses (5), while calculators (3), sport facts (6) and other references (7)
            // have one variant each.
            switch (handbookId) {
                case 1:
                    fragment = isTwoPane ? ExerciseListFragment.newLandscapeInstance()
                            : ExerciseListFragment.newInstance();
                    break;
                case 2:
                    fragment = isTwoPane
                            ? ProgramSelectFragment.newLandscapeInstance()
                            : ProgramSelectFragment.newInstance();
                    break;
                case 3:
                    fragment = CalcListFragment.newInstance();
                    break;
                case 4:
                    fragment = isTwoPane ? ThBParamListFragment.newLandscapeInstance()
                            : ThBParamListFragment.newInstance();
                    break;
                case 5:
                    fragment = isTwoPane ? ThBPoseListFragment.newLandscapeInstance()
                            : ThBPoseListFragment.newInstance();
                    break;
                case 6:
                    fragment = SportFactsFragment.newInstance();
                    break;
                case 7:
                    fragment = OtherReferencesFragment.newInstance();
                    break;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.a();
        }
        // The listener is set outside the creation branch, so it is attached to a freshly built
        // program list and to a restored one alike.
        if (fragment instanceof ProgramSelectFragment) {
            // вне режима выбора для новой программы идем в редактор программы
            ((ProgramSelectFragment) fragment).setOnSelectListener(program -> {
                // Outside selection mode, picking a new program opens the program editor and
                // leaves this activity open. Any other pick, including a new program in selection
                // mode, finishes with RESULT_OK and the id under "th_program_id", which is the key
                // callers must read.
                if (!isSelectionMode() && program.isNew) {
                    startProgramEditor();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("th_program_id", program.id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        setContentFragment(fragment);

        setNavigationMode(3);
        setToolbarMode(2);
        String subTitle = null;
        // This switch repeats the ids of the first one. Ids 5, 6 and 7 all highlight the same
        // navigation item, and an id outside 1 to 7 leaves subTitle null.
        switch (handbookId) {
            case 1:
                selectNavigationItem(R.id.nav_notebooks_workouts);
                subTitle = getString(R.string.hbs_tab_exercises);
                break;
            case 2:
                selectNavigationItem(R.id.nav_notebooks_programs);
                subTitle = getString(R.string.programs_title);
                break;
            case 3:
                selectNavigationItem(R.id.nav_notebooks_bParams);
                subTitle = getString(R.string.hbs_tab_calcs);
                break;
            case 4:
                selectNavigationItem(R.id.nav_notebooks_bPhotos);
                subTitle = getString(R.string.hbs_tab_bparams);
                break;
            case 5:
                selectNavigationItem(R.id.nav_notebooks_notes);
                subTitle = getString(R.string.reference_bodyPoses_title);
                break;
            case 6:
                selectNavigationItem(R.id.nav_notebooks_notes);
                subTitle = getString(R.string.reference_sportFacts_title);
                break;
            case 7:
                selectNavigationItem(R.id.nav_notebooks_notes);
                subTitle = getString(R.string.references_other_title);
                break;
        }
        // The subtitle chosen above is shown together with the shared handbook title.
        setToolbarTitle(subTitle, getString(R.string.references_reference_title));
    }
}
