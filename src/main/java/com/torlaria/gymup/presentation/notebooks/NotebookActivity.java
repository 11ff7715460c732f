/*
 * Hosts one notebook list screen and picks which list fragment to show from a notebook id carried
 * in the launch intent or from an incoming program link. The static builders create intents for
 * plain, auto-adding and choosing launches. onCreate reads those extras, creates or recovers the
 * fragment, hooks its content-change callback and sets the toolbar titles and the checked
 * navigation item for the same id. A change flag shared between the fragment callback and
 * onBackPressed decides whether the caller gets RESULT_OK. The banner decision made once in
 * onCreate is applied on each onResume.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamsFragment;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotosFragment;
import com.torlaria.gymup.presentation.notebooks.note.NotesFragment;
import com.torlaria.gymup.presentation.notebooks.program.ProgramsFragment;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutsFragment;

/**
 * Activity для всех записных книжек. В зависимости от notebookId открывается соответствующий дочерний фрагмент
 */
public class NotebookActivity extends My3Activity {

    /**
     * Notebook ids accepted through the notebookId extra. The same values pick both the fragment
     * and the toolbar title in onCreate.
     */
    public static final int NOTEBOOK_ID_WORKOUTS = 1;
    public static final int NOTEBOOK_ID_PROGRAMS = 2;
    public static final int NOTEBOOK_ID_BPARAMS = 3;
    public static final int NOTEBOOK_ID_BPHOTOS = 4;
    public static final int NOTEBOOK_ID_NOTES = 5;

    private static final String EXTRA_NOTEBOOK_ID = "notebookId";
    private static final String EXTRA_ADD_ON_OPEN = "addOnOpen";

    /**
     * Raised by the hosted fragment's content-change callback and never reset here, so after any
     * change the back press reports RESULT_OK.
     */
    private boolean mIsFragmentContentChanged = false;
    /**
     * Computed once in onCreate from the notebook banner config; onResume only reads it.
     */
    private boolean mBannerAllowed = false;


    public static Intent getStartIntent(Context ctx, int notebookId) {
        Intent intent = new Intent(ctx, NotebookActivity.class);
        intent.putExtra(EXTRA_NOTEBOOK_ID, notebookId);
        return intent;
    }

    /**
     * Same as getStartIntent plus the addOnOpen flag. onCreate forwards that flag only to the
     * programs fragment; for the other ids it is read and ignored.
     */
    public static Intent getStartIntent_autoAdding(Context ctx, int notebookId) {
        Intent intent = new Intent(ctx, NotebookActivity.class);
        intent.putExtra(EXTRA_NOTEBOOK_ID, notebookId);
        intent.putExtra(EXTRA_ADD_ON_OPEN, true);
        return intent;
    }

    /**
     * Adds the isSelectionMode extra by its literal key rather than through a constant. The
     * programs case reads the inherited mIsSelectionMode both when building the fragment and when
     * picking its title.
     */
    public static Intent getStartIntent_choosing(Context ctx, int notebookId) {
        Intent intent = getStartIntent(ctx, notebookId);
        intent.putExtra("isSelectionMode", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // определяем входящие параметры активити
        int notebookId;
        boolean isAddOnOpen;
        String code = null;

        // Falls back to the workouts notebook when the extra is absent.
        notebookId = getIntent().getIntExtra(EXTRA_NOTEBOOK_ID, NOTEBOOK_ID_WORKOUTS);
        isAddOnOpen = getIntent().getBooleanExtra(EXTRA_ADD_ON_OPEN, false);

        // A program link matches either the path form or the host form. It overrides any
        // notebookId extra with the programs notebook and passes the link's code query parameter
        // on to the fragment; for every other launch code stays null.
        Uri data = getIntent().getData();
        if (data != null &&
                (("/app/get_program.php".equals(data.getPath()) || "get_program".equals(data.getHost())))) {
            notebookId = NOTEBOOK_ID_PROGRAMS;
            code = data.getQueryParameter("code");
        }

        Fragment fragment = null;
        // After recreation the fragment manager has already restored the fragment into the
        // container. It is reused so that a fresh replacement does not discard its state.
        if (savedInstanceState!=null){
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }

        if (fragment ==null) {
            // создаем фрагмент
            switch (notebookId) {
                case NOTEBOOK_ID_WORKOUTS:
                    fragment = WorkoutsFragment.newInstance();
                    break;

                case NOTEBOOK_ID_PROGRAMS:
                    fragment = ProgramsFragment.newInstance(mIsSelectionMode, isAddOnOpen, code);
                    break;

                case NOTEBOOK_ID_BPARAMS:
                    fragment = BParamsFragment.newInstance();
                    break;

                case NOTEBOOK_ID_BPHOTOS:
                    fragment = BPhotosFragment.newInstance();
                    break;

                case NOTEBOOK_ID_NOTES:
                    fragment = NotesFragment.newInstance();
                    break;
            }

            // добавляем фрагмент
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace rather than add keeps a single fragment in the container.
            fragmentTransaction.replace(frameLayout.getId(), fragment);
            fragmentTransaction.commit();
        }

        ((MyFragment) fragment).addOnContentChangeListener(() -> mIsFragmentContentChanged = true);
        // The content-change listener above is attached in both branches, so a restored fragment
        // also reports changes to this activity instance.
        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);

        String toolbarTitle = null;
        // Every notebook shares this subtitle; only the title and the checked navigation item
        // depend on the id. Example: id 2 with selection mode on gives the choose-program title
        // instead of the program title.
        String toolbarSubTitle = getString(R.string.notebook_notebook_title);
        switch (notebookId) {
            case NOTEBOOK_ID_WORKOUTS:
                setCheckedMenuItemById(R.id.nav_notebooks_workouts);
                toolbarTitle = getString(R.string.workout_workouts_title);
                break;

            case NOTEBOOK_ID_PROGRAMS:
                setCheckedMenuItemById(R.id.nav_notebooks_programs);
                if (mIsSelectionMode) {
                    toolbarTitle = getString(R.string.notebook_chooseProgram_title);
                } else {
                    toolbarTitle = getString(R.string.title_program);
                }
                break;

            case NOTEBOOK_ID_BPARAMS:
                setCheckedMenuItemById(R.id.nav_notebooks_bParams);
                toolbarTitle = getString(R.string.bParam_bodyMeasurements_title);
                break;

            case NOTEBOOK_ID_BPHOTOS:
                setCheckedMenuItemById(R.id.nav_notebooks_bPhotos);
                toolbarTitle = getString(R.string.bPhoto_bodyPhoto_title);
                break;

            case NOTEBOOK_ID_NOTES:
                setCheckedMenuItemById(R.id.nav_notebooks_notes);
                toolbarTitle = getString(R.string.note_notes_title);
                break;
        }

        setTitles(toolbarTitle, toolbarSubTitle);

        mBannerAllowed = AdManagerAppodeal.isBannerAllowed(ConfigManager.INSTANCE.getNotebookBanner());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is shown again on every resume for as long as the onCreate decision allows
        // it.
        if (mBannerAllowed) {
            AdManagerAppodeal.showBanner(this, flBanner);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the super call finishes the screen, so a caller can tell that
        // the list changed; otherwise no result is set here.
        if (mIsFragmentContentChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

}
