/*
 * Hosts a SetFragment that either edits an existing exercise set or creates one for an exercise
 * from a pattern set, and turns the fragment's outcome into an activity result. The two static
 * factories build the intents whose extras onCreate reads back, with -1 meaning absent. onCreate
 * reuses a restored fragment or creates a new one, attaches the listener and sets the toolbar
 * subtitle.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Wrapper for {@link SetFragment}.
 */
public class SetActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "gymup-" + SetActivity.class.getSimpleName();

    private Fragment fragment = null;

    /**
     * For editing: carries the set id and the display units; the exercise and pattern ids are not
     * set, so both read as -1.
     */
    public static Intent newIntent(Context c, long setId, int weightUnit, int distanceUnit) {
        Intent i = new Intent(c, SetActivity.class);
        i.putExtra("setId", setId);
        i.putExtra("weightUnit", weightUnit);
        i.putExtra("distanceUnit", distanceUnit);
        return i;
    }

    /**
     * For adding: carries the parent exercise and the set to copy from; setId stays -1.
     */
    public static Intent newIntentForPattern(Context c, long exerciseId, long patternSetId, int weightUnit, int distanceUnit) {
        Intent i = new Intent(c, SetActivity.class);
        i.putExtra("exerciseId", exerciseId);
        i.putExtra("patternSetId", patternSetId);
        i.putExtra("weightUnit", weightUnit);
        i.putExtra("distanceUnit", distanceUnit);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long exerciseId = getIntent().getLongExtra("exerciseId", -1);
        long setId = getIntent().getLongExtra("setId", -1);
        long patternSetId = getIntent().getLongExtra("patternSetId", -1);
        int weightUnit = getIntent().getIntExtra("weightUnit", 1);
        int distanceUnit = getIntent().getIntExtra("distanceUnit", 13);

        // On recreation the fragment is already restored in the container, so it is reused rather
        // than added a second time.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(container.getId());
        }
        // Whether reused or new, the fragment gets the listener below, so a restored fragment
        // reports to this activity instance.
        if (fragment == null) {
            fragment = SetFragment.newInstance(exerciseId, setId, patternSetId, weightUnit, distanceUnit);
            FragmentTransaction fm = getSupportFragmentManager().a();
            fm.b(container.getId(), fragment);
            fm.a();
        }

        ((SetFragment)fragment).setListener(new SetFragment.Listener() {
            // Every outcome ends the activity. An OK result carries exactly one of edited_set_id,
            // added_set_id or deleted_set_id, which tells the caller what changed.
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSetEdited(ExerciseSet editedSet) {
                Intent i = new Intent();
                i.putExtra("edited_set_id", editedSet.id);
                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onSetAdded(ExerciseSet newSet) {
                Intent i = new Intent();
                i.putExtra("added_set_id", newSet.id);
                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onSetDeleted(ExerciseSet deletedSet) {
                Intent i = new Intent();
                i.putExtra("deleted_set_id", deletedSet.id);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        setFragment(fragment);
        selectDrawerItem(3);
        setMenuType(2);

        // set subtitle for toolbar
        String setTitle = "";
        // The subtitle is the exercise type name, reached through the set when editing or through
        // the exercise when adding; with neither id it stays empty.
        if (setId != -1) {
            setTitle = new ExerciseSet(setId).getExercise().getExerciseType().name;
        } else if (exerciseId != -1) {
            setTitle = new Exercise(exerciseId).getExerciseType().name;
        }
        setToolbarTitles(getString(R.string.set_toolbar_title), setTitle);
    }
}
