/*
 * Hosts the note add/edit fragment. The two factory methods put either a note id or a compose time
 * into the intent. onCreate turns whichever is present into a fragment argument, then configures
 * the inherited frame, back button and title.
 */
package com.torlaria.gymup.presentation.notebooks.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class NoteInfoAeActivity extends My3Activity {
    private static final String EXTRA_NOTE_ID = "note_id";
    private static final String EXTRA_COMPOSE_TIME = "composeTime";

    public static Intent getStartIntent_edit(Context context, long noteId) {
        Intent intent = new Intent(context, NoteInfoAeActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        return intent;
    }

    public static Intent getStartIntent_add(Context context, long composeTime) {
        Intent intent = new Intent(context, NoteInfoAeActivity.class);
        intent.putExtra(EXTRA_COMPOSE_TIME, composeTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as -1, and any value not above zero becomes null below. For
        // example, an edit intent for id 42 gives newInstance(42, null), and the add intent built
        // with -1 gives newInstance(null, null).
        long noteId = getIntent().getLongExtra(EXTRA_NOTE_ID, -1);
        long composeTime = getIntent().getLongExtra(EXTRA_COMPOSE_TIME, -1);

        Fragment fragment = null;
        // After recreation the fragment manager has already restored the fragment into the frame,
        // so it is reused rather than a second copy being added.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = NoteInfoAeFragment.newInstance(
                    noteId > 0 ? noteId : null,
                    composeTime > 0 ? composeTime : null
            );
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(frameLayout.getId(), fragment);
            fragmentTransaction.commit();
        }
        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.note_noteScreen_title));
    }
}
