/*
 * Hosts one of five notebooks chosen by the "notebookId" extra: 1 workouts, 2 programs, 3 body
 * parameters, 4 body photos, 5 notes. onCreate picks the fragment and hooks its action callback so
 * that any change sets isDataChanged. It then selects the matching nav item and toolbar title.
 * onBackPressed reports RESULT_OK when that flag is set. createSelectionIntent is createIntent
 * plus an "isSelectionMode" flag.
 */
package com.torlaria.gymup.main.notebooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.notebooks.body.bparam.BodyParamsFragment;
import com.torlaria.gymup.main.notebooks.body.bphoto.BodyPhotosFragment;
import com.torlaria.gymup.main.notebooks.note.NotesFragment;
import com.torlaria.gymup.main.notebooks.program.ProgramFragment;
import com.torlaria.gymup.main.notebooks.training.TrainingListFragment;
import com.torlaria.gymup.view.ActionAwareFragment;
import com.torlaria.gymup.view.BaseActivity;

public class NotebookActivity extends BaseActivity {
    private static final String TAG = "gymup-" + NotebookActivity.class.getSimpleName();

    /**
     * notebookId is expected to be 1 to 5, matching the switches in onCreate.
     */
    public static Intent createIntent(Context context, int notebookId) {
        Intent i = new Intent(context, NotebookActivity.class);
        i.putExtra("notebookId", notebookId);
        return i;
    }

    public static Intent createSelectionIntent(Context context, int notebookId) {
        Intent i = createIntent(context, notebookId);
        i.putExtra("isSelectionMode", true);
        return i;
    }

    /**
     * Set to true by the fragment's action callback and never cleared here, so a single change is
     * enough for onBackPressed to return RESULT_OK.
     */
    private boolean isDataChanged = false;

    @Override
    public void onBackPressed() {
        if (isDataChanged) {
            // No data Intent is sent, so the caller learns only that something changed, not what.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to 1, the workouts notebook.
        int notebookId = getIntent().getIntExtra("notebookId", 1);
        String notebookTitle = null;
        Fragment fragment = savedInstanceState != null
                ? getSupportFragmentManager().findFragmentById(fragmentContainer.getId())
                : null;
        if (fragment == null) {
            switch (notebookId) {
                case 1:
                    fragment = TrainingListFragment.newInstance();
                    break;
                case 2:
                    fragment = ProgramFragment.newInstance(isSelectionMode);
                    break;
                case 3:
                    fragment = BodyParamsFragment.newInstance();
                    break;
                case 4:
                    fragment = BodyPhotosFragment.newInstance();
                    break;
                case 5:
                    fragment = NotesFragment.newInstance();
                    break;
            }

            // Every fragment chosen above must implement ActionAwareFragment.OnActionListener,
            // because it is cast to that type right after this block.
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.b(fragmentContainer.getId(), fragment);
            fragmentManager.a();
        }

        ((ActionAwareFragment.OnActionListener) fragment).onAction(() -> {
            // The callback is attached again after recreation, so changes made through the current
            // instance are still counted.
            isDataChanged = true;
        });

        setFragment(fragment);
        setBackMode(3);
        setNavMode(2);

        // The nav item and title are chosen on every onCreate, unlike the fragment, so they are
        // set again after recreation. An id outside 1 to 5 leaves notebookTitle null.
        switch (notebookId) {
            case 1:
                selectNavItem(R.id.nav_notebooks_workouts);
                notebookTitle = getString(R.string.workouts_title);
                break;
            case 2:
                selectNavItem(R.id.nav_notebooks_programs);
                notebookTitle = getString(R.string.programs_title);
                break;
            case 3:
                selectNavItem(R.id.nav_notebooks_bParams);
                notebookTitle = getString(R.string.bparams_title);
                break;
            case 4:
                selectNavItem(R.id.nav_notebooks_bPhotos);
                notebookTitle = getString(R.string.bPhotos_title);
                break;
            case 5:
                selectNavItem(R.id.nav_notebooks_notes);
                notebookTitle = getString(R.string.notes_title);
                break;
        }
        setToolbarTitleAndSubtitle(notebookTitle, getString(R.string.notebook_notebook_title));
    }
}
