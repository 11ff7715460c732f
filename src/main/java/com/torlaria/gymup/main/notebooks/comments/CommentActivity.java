/*
 * Hosts a CommentFragment that lets the user choose a comment of a numeric type, then returns the
 * chosen text to the caller. Callers launch it through createIntent or createIntentWithExercise,
 * and both always set selection mode. onCreate reuses the fragment restored after recreation or
 * builds a new one, wires its chosen-comment callback, and sets the toolbar titles from the type.
 * When the fragment reports a comment, the activity sets RESULT_OK with that comment under
 * OUT_EXTRA_CHOSEN_COMMENT and finishes.
 */
package com.torlaria.gymup.main.notebooks.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import b2.BaseSingleFragmentActivity;

import com.torlaria.gymup.R;

public class CommentActivity extends BaseSingleFragmentActivity {
    private static final String PARAM_IS_SELECTION_MODE = "isSelectionMode";
    private static final String IN_PARAM_ORIGINAL_COMMENT = "EXTRA_ORIGINAL_COMMENT";
    private static final String IN_PARAM_TYPE = "EXTRA_TYPE";
    /**
     * Result key callers must read the chosen comment from after RESULT_OK.
     */
    private static final String OUT_PARAM_CHOSEN_COMMENT = "OUT_EXTRA_CHOSEN_COMMENT";
    private static final String TEMPLATE_PARAM_TH_EXERCISE_ID = "EXTRA_TH_EXERCISE_ID";

    public static Intent createIntent(Context context, String originalComment, int commentType) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(IN_PARAM_ORIGINAL_COMMENT, originalComment);
        intent.putExtra(IN_PARAM_TYPE, commentType);
        intent.putExtra(PARAM_IS_SELECTION_MODE, true);
        return intent;
    }

    /**
     * Sets the same extras as createIntent, plus a template exercise id. onCreate treats -1 as
     * absent, so passing -1 here behaves like createIntent.
     */
    public static Intent createIntentWithExercise(Context context, String originalComment, int commentType,
            long thExerciseId) {
        Intent intent = createIntent(context, originalComment, commentType);
        intent.putExtra(TEMPLATE_PARAM_TH_EXERCISE_ID, thExerciseId);
        return intent;
    }

    /**
     * Subtitle for each type code. Code 10 and anything outside 1–9 give null; for example, type
     * 10 shows only the choose-strategy title from getChooseTitle.
     */
    private String getTitleForType(int type) {
        switch (type) {
            case 6:
                return getString(R.string.comment_set_title);
            case 4:
                return getString(R.string.comment_workout_title);
            case 8:
                return getString(R.string.comment_measure_title);
            case 5:
                return getString(R.string.comment_workoutExercise_title);
            case 1:
                return getString(R.string.comment_program_title);
            case 2:
                return getString(R.string.comment_programDay_title);
            case 3:
                return getString(R.string.comment_month_title);
            case 7:
                return getString(R.string.comment_fixDay_title);
            case 9:
                return getString(R.string.comment_photo_title);
            default:
                return null;
        }
    }

    /**
     * Type 10 is the only code with a different main title. Every other value, including the
     * missing-extra -1, gets the generic choose-comment title.
     */
    private String getChooseTitle(int type) {
        return type == 10
                ? getString(R.string.comment_chooseStrategy_title)
                : getString(R.string.comment_chooseComment_title);
    }

    private void finishWithComment(String comment) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(OUT_PARAM_CHOSEN_COMMENT, comment);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String originalComment = getIntent().getStringExtra(IN_PARAM_ORIGINAL_COMMENT);
        // -1 marks a missing type extra; it passes through the switch below unchanged.
        int commentType = getIntent().getIntExtra(IN_PARAM_TYPE, -1);
        long templateExerciseId = getIntent().getLongExtra(TEMPLATE_PARAM_TH_EXERCISE_ID, -1);
        CommentFragment fragment = null;
        // After recreation the fragment manager has already restored the fragment. It is looked up
        // here rather than created anew, which keeps the restored instance and its state.
        if (savedInstanceState != null) {
            fragment = (CommentFragment) getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }

        if (fragment == null) {
            // Copies codes 1–10 through unchanged. Any other value leaves type at -1: commentType
            // 7 gives type 7, while commentType 12 gives -1.
            int type = -1;
            switch (commentType) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;
                case 5:
                    type = 5;
                    break;
                case 6:
                    type = 6;
                    break;
                case 7:
                    type = 7;
                    break;
                case 8:
                    type = 8;
                    break;
                case 9:
                    type = 9;
                    break;
                case 10:
                    type = 10;
                    break;
            }

            // The exercise id is forwarded only when its extra was set to something other than -1.
            if (templateExerciseId == -1) {
                fragment = CommentFragment.newInstance(originalComment, type);
            } else {
                fragment = CommentFragment.newInstanceWithExercise(originalComment, type, templateExerciseId);
            }
            getSupportFragmentManager().l()
                    .r(fragmentContainer.getId(), fragment)
                    .i();
        }
        // Set on both new and restored fragments so that the current activity instance receives
        // the chosen comment after recreation.
        fragment.setOnCommentChosenListener(this::finishWithComment);

        setContentFragment(fragment);

        setDisplayMode(3);
        setMenuMode(2);

        // Titles use the raw commentType, not the normalized type; the two match for codes 1–10.
        setToolbarTitle(
                getChooseTitle(commentType),
                getTitleForType(commentType)
        );
    }
}
