/*
 * Lists the posts about one program through ProgramPostsFragment and puts the program name in the
 * subtitle. The program id and the id of the post to focus travel as the th_program_id and
 * clicked_post_id extras, written by newIntent and read in onCreate.
 */
package com.torlaria.gymup.main.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.handbooks.program.ProgramPostsFragment;
import com.torlaria.gymup.main.notebooks.program.Program;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Активити отображает список постов программы, через интент можно указать на какой пост
 * сфокусироваться.
 */
public class ProgramPostsActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ProgramPostsActivity.class.getSimpleName();

    public static Intent newIntent(Context packageContext, long thProgramId, long clickedPostId) {
        Intent intent = new Intent(packageContext, ProgramPostsActivity.class);
        intent.putExtra("th_program_id", thProgramId);
        intent.putExtra("clicked_post_id", clickedPostId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras come back as -1, which is still handed to Program and to the fragment.
        long thProgramId = getIntent().getLongExtra("th_program_id", -1);
        long clickedPostId = getIntent().getLongExtra("clicked_post_id", -1);

        // Needed only for getName in the title line.
        Program program = new Program(thProgramId);

        Fragment fragment = null;
        // When the activity is recreated the container already holds the fragment, so a new one is
        // created only on a fresh start.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = ProgramPostsFragment.newInstance(thProgramId, clickedPostId);

            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.b(fragmentContainer.getId(), fragment);
            fTrans.a();
        }
        setContentFragment(fragment);
        setDisplayMode(3);
        setNavigationMode(2);
        setTitleAndSubtitle(getString(R.string.title_posts), program.getName());
    }
}
