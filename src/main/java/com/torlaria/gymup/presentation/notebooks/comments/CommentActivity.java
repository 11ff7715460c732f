/*
 * Serves as a picker screen that lets the user take text from earlier comments of one kind, or
 * from exercise strategies, and returns the picked text to the caller. getIntent packs the
 * original comment, the kind code and an optional exercise id into extras. onCreate maps the kind
 * code onto the fragment's own codes and hosts a CommentFragment in the base activity's frame. It
 * then hooks the fragment's listener so that a chosen string comes back as
 * OUT_EXTRA_CHOSEN_COMMENT with RESULT_OK and the screen closes.
 */
package com.torlaria.gymup.presentation.notebooks.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Активити для выборки доступных комментариев из данного блокнота.
 * Передаем в intent EXTRA_TYPE (int), EXTRA_ORIGINAL_COMMENT(String). По результату получим OUT_EXTRA_CHOSEN_COMMENT(String).
 */
public class CommentActivity extends My3Activity {
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_ORIGINAL_COMMENT = "EXTRA_ORIGINAL_COMMENT";
    private static final String EXTRA_TH_EXERCISE_ID = "EXTRA_TH_EXERCISE_ID";
    public static final String OUT_EXTRA_CHOSEN_COMMENT = "OUT_EXTRA_CHOSEN_COMMENT";

    /**
     * Kind codes that callers pass to getIntent; onCreate maps each one to the CommentFragment
     * constant of the same meaning.
     */
    public static final int TYPE_PROGRAM_COMMENT = 1;
    public static final int TYPE_DAY_COMMENT = 2;
    public static final int TYPE_MONTH_COMMENT = 3;
    public static final int TYPE_WORKOUT_COMMENT = 4;
    public static final int TYPE_WEXERCISE_COMMENT = 5;
    public static final int TYPE_SET_COMMENT = 6;
    public static final int TYPE_FIXDAY_COMMENT = 7;
    public static final int TYPE_BPARAM_COMMENT = 8;
    public static final int TYPE_BPHOTO_COMMENT = 9;
    public static final int TYPE_EXERCISE_STRATEGY = 10;

    /**
     * Builds the launch intent without an exercise id, so onCreate reads the id as -1 and takes
     * the fragment overload that has no id.
     */
    public static Intent getIntent(Context context, String orgComment, int type) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA_ORIGINAL_COMMENT, orgComment);
        intent.putExtra(EXTRA_TYPE, type);
        // Passed under a literal key with no constant; nothing in this class reads it back.
        intent.putExtra("isSelectionMode", true);
        return intent;
    }

    /**
     * Adds the exercise id on top of the basic intent, so the fragment can limit exercise, set and
     * strategy lists to that exercise.
     */
    public static Intent getIntent(Context context, String orgComment, int type, long thExerciseId) {
        final Intent intent = getIntent(context, orgComment, type);
        intent.putExtra(EXTRA_TH_EXERCISE_ID, thExerciseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String orgComment = getIntent().getStringExtra(EXTRA_ORIGINAL_COMMENT);
        // Both missing extras default to -1, and -1 in the id doubles as "no exercise given"
        // further down.
        int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        long thExerciseId = getIntent().getLongExtra(EXTRA_TH_EXERCISE_ID, -1);

        Fragment fragment = null;
        // After a configuration change the framework has already recreated the fragment in the
        // frame, so it is looked up instead of adding a second copy.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            // An unknown kind leaves -1, which matches no case in the fragment's loader, so the
            // list holds only the filter row and a hint row.
            int typeForFragment = -1;
            switch (type) {
                case TYPE_PROGRAM_COMMENT:
                    typeForFragment = CommentFragment.TYPE_PROGRAM_COMMENT;
                    break;
                case TYPE_DAY_COMMENT:
                    typeForFragment = CommentFragment.TYPE_DAY_COMMENT;
                    break;
                case TYPE_MONTH_COMMENT:
                    typeForFragment = CommentFragment.TYPE_MONTH_COMMENT;
                    break;
                case TYPE_WORKOUT_COMMENT:
                    typeForFragment = CommentFragment.TYPE_WORKOUT_COMMENT;
                    break;
                case TYPE_WEXERCISE_COMMENT:
                    typeForFragment = CommentFragment.TYPE_WEXERCISE_COMMENT;
                    break;
                case TYPE_SET_COMMENT:
                    typeForFragment = CommentFragment.TYPE_SET_COMMENT;
                    break;
                case TYPE_FIXDAY_COMMENT:
                    typeForFragment = CommentFragment.TYPE_FIXDAY_COMMENT;
                    break;
                case TYPE_BPARAM_COMMENT:
                    typeForFragment = CommentFragment.TYPE_BPARAM_COMMENT;
                    break;
                case TYPE_BPHOTO_COMMENT:
                    typeForFragment = CommentFragment.TYPE_BPHOTO_COMMENT;
                    break;
                case TYPE_EXERCISE_STRATEGY:
                    typeForFragment = CommentFragment.TYPE_EXERCISE_STRATEGY;
                    break;
            }
            // -1 is getLongExtra's default, so the overload with an id is used only when a real id
            // was put in the intent; an explicit -1 from a caller takes the same path.
            if (thExerciseId == -1) {
                fragment = CommentFragment.newInstance(orgComment, typeForFragment);
            } else {
                fragment = CommentFragment.newInstance(orgComment, typeForFragment, thExerciseId);
            }
            // replace rather than add keeps at most one fragment in the frame.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }

        ((CommentFragment) fragment).setActionListener(chosenComment -> { // при OnCommentChosen()
            Intent intent = new Intent();
            intent.putExtra(OUT_EXTRA_CHOSEN_COMMENT, chosenComment);
            setResult(RESULT_OK, intent);
            finish();
        });
        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getTitle(type), getSubtitle(type));
    }

    /**
     * The strategy kind gets its own title; every other kind, including unknown codes, gets the
     * generic comment-picking title.
     */
    private String getTitle(int type) {
        return (type == TYPE_EXERCISE_STRATEGY)
                ? getString(R.string.comment_chooseStrategy_title) : getString(R.string.comment_chooseComment_title);
    }

    /**
     * Returns the subtitle naming the comment source; the strategy kind and unknown codes fall to
     * default and get null.
     */
    private String getSubtitle(int type) {
        switch (type) {
            case TYPE_PROGRAM_COMMENT:
                return getString(R.string.comment_program_title);
            case TYPE_DAY_COMMENT:
                return getString(R.string.comment_programDay_title);
            case TYPE_MONTH_COMMENT:
                return getString(R.string.comment_month_title);
            case TYPE_WORKOUT_COMMENT:
                return getString(R.string.comment_workout_title);
            case TYPE_WEXERCISE_COMMENT:
                return getString(R.string.comment_workoutExercise_title);
            case TYPE_SET_COMMENT:
                return getString(R.string.comment_set_title);
            case TYPE_FIXDAY_COMMENT:
                return getString(R.string.comment_fixDay_title);
            case TYPE_BPARAM_COMMENT:
                return getString(R.string.comment_measure_title);
            case TYPE_BPHOTO_COMMENT:
                return getString(R.string.comment_photo_title);
            default:
                return null;
        }
    }
}
