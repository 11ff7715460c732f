/*
 * Hosts a NoteInfoFragment that either creates a note at a given compose time or edits an existing
 * note by id, and turns the fragment's callbacks into an activity result. Callers build the launch
 * Intent with one of the two factory methods, each of which sets only one extra. onCreate reads
 * both extras, using -1 for the one that is missing, and passes them to the fragment. Each
 * callback sets a result and finishes. The caller learns the outcome in onActivityResult from
 * which extra key holds the note id, or gets RESULT_CANCELED.
 */
package com.torlaria.gymup.main.notebooks.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, allows to add or edit note.
 */
public class NoteInfoAeActivity extends BaseActivity {
    static final String TAG = "gymup-" + NoteInfoAeActivity.class.getSimpleName();


    /**
     * Intent for adding new note from composeTime
     */
    public static Intent getComposeIntent(Context context, long composeTime) {
        Intent i = new Intent(context, NoteInfoAeActivity.class);
        i.putExtra("composeTime", composeTime);
        return i;
    }


    /**
     * Intent for editing existing note by its id
     */
    public static Intent getNoteIntent(Context context, long noteId) {
        Intent i = new Intent(context, NoteInfoAeActivity.class);
        i.putExtra("note_id", noteId);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long noteId = getIntent().getLongExtra("note_id", -1L);
        long composeTime = getIntent().getLongExtra("composeTime", -1L);

        Fragment fr = null;
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here instead of adding a duplicate to the container.
        if (savedInstanceState != null) {
            fr = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        // The listener below is set on both the restored and the new fragment, because after
        // recreation the activity is a new instance that the fragment must call back into.
        if (fr == null) {
            fr = NoteInfoFragment.newInstance(noteId, composeTime);
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(fragmentContainer.getId(), fr);
            ft.a();
        }
        ((NoteInfoFragment) fr)
                .setListener(new NoteInfoFragment.NoteInfoListener() {
                    @Override
                    public void onCancelled() {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }


                    @Override
                    public void onNoteAdded(Note note) {
                        Intent data = new Intent();
                        // Add, delete and edit each use their own extra key, so the caller tells
                        // them apart by which key is present.
                        data.putExtra("addedNoteId", note.getId());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }


                    @Override
                    public void onNoteDeleted(Note note) {
                        Intent data = new Intent();
                        data.putExtra("deletedNoteId", note.getId());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }


                    @Override
                    public void onNoteEdited(Note note) {
                        Intent data = new Intent();
                        data.putExtra("editedNoteId", note.getId());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });

        setFragment(fr);
        setHomeButtonType(3);
        setToolbarType(2);
        setToolbarTitle(getString(R.string.note_title));
    }

}
