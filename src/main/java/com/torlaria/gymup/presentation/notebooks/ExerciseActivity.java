/*
 * Opens a single notebook exercise or superset, loaded by entity type and id. It shows a superset
 * fragment or an exercise fragment and reports the outcome to the caller. An exercise is loaded
 * only for the day-exercise and workout-exercise types, and its hasChild flag chooses the superset
 * fragment. Each fragment gets a listener that turns its events into result extras. Most events
 * finish at once. A superset edit is held until onBackPressed, and a divide sets a result but
 * keeps the screen open.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class ExerciseActivity  extends My3Activity {
    /**
     * These keys name the result extras a caller can find in the returned intent.
     */
    public static final String EDITED_EXERCISE_ID = "edited_exercise_id";
    public static final String ADDED_EXERCISE_ID = "added_exercise_id";
    public static final String SUPERSET_ID = "root_exercise_id";
    public static final String DELETED_EXERCISE_ID = "deleted_exercise_id";
    public static final String IS_SUPERSET_DESTROYED = "isSupersetDestroyed";
    public static final String IS_SUPERSET_DIVIDED = "isSupersetDivided";

    // параметры вызова Activity
    public static final int ENTITY_TYPE_DAY = 1;
    /**
     * Only ENTITY_TYPE_DAY_EXERCISE and ENTITY_TYPE_WORKOUT_EXERCISE load an exercise in onCreate;
     * other types go to the exercise fragment with mExercise left null.
     */
    public static final int ENTITY_TYPE_DAY_EXERCISE = 2;
    public static final int ENTITY_TYPE_DAY_SUPERSET = 3;
    public static final int ENTITY_TYPE_WORKOUT = 4;
    public static final int ENTITY_TYPE_WORKOUT_EXERCISE = 5;
    public static final int ENTITY_TYPE_WORKOUT_SUPERSET = 6;
    private final static String EXTRA_ENTITY_TYPE = "entity_type";
    private final static String EXTRA_ENTITY_ID = "entity_id";

    /**
     * Null unless the entity type is one of the two exercise types and loading succeeded.
     */
    private Exercise mExercise;
    /**
     * -1 means no superset edit is pending; onBackPressed reports only values other than -1.
     */
    private long mEditedExerciseId;
    private boolean mIsSupersetDivided = false;

    /**
     * Возвращает Intent для запуска activity
     */
    public static Intent getIntent(Context context, int entityType, long entityId) {
        Intent intent = new Intent(context, ExerciseActivity.class);
        intent.putExtra(EXTRA_ENTITY_TYPE, entityType);
        intent.putExtra(EXTRA_ENTITY_ID, entityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a recreated activity starts with no pending edit.
        mEditedExerciseId = -1;

        // Missing extras default to -1 for both the type and the id.
        int entityType = getIntent().getIntExtra(EXTRA_ENTITY_TYPE, -1);
        long entityId= getIntent().getLongExtra(EXTRA_ENTITY_ID, -1);

        // Проверка корректности полученных данных
        boolean dataIsCorrect = true;
        // Any exception while loading the exercise counts as bad input.
        try {
            if (entityType == ENTITY_TYPE_DAY_EXERCISE) {
                mExercise = new Exercise(entityId, 1);
            } else if (entityType == ENTITY_TYPE_WORKOUT_EXERCISE) {
                mExercise = new Exercise(entityId, 2);
            }
        } catch (Exception e) {
            dataIsCorrect = false;
        }
        // handleNoEntityException runs and onCreate returns before any fragment or listener is set
        // up.
        if (!dataIsCorrect) {
            handleNoEntityException();
            return;
        }

        // Устанавливаем фрагмент, либо полученный при пересоздании, либо новый
        Fragment dataFragment = null;
        if (savedInstanceState != null) {
            dataFragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        // A loaded exercise with children is shown as a superset.
        if (mExercise != null && mExercise.hasChild) {    // самостоятельное открытие суперсета
            if (dataFragment == null) {
                dataFragment = SupersetInfoAeFragment.newInstance(entityId, entityType);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(frameLayout.getId(), dataFragment);
                transaction.commit();
            }
            // Установка листенера для суперсета
            final SupersetInfoAeFragment fragment = (SupersetInfoAeFragment) dataFragment;
            // Set on new and restored fragments alike; a fragment rebuilt by the framework is a
            // fresh object with no listener.
            fragment.setExerciseListener(new SupersetInfoAeFragment.ExerciseListener() {
                @Override
                public void onExerciseEdited(Exercise exercise) {
                    // Only remembered; the result is built when the user leaves through
                    // onBackPressed.
                    mEditedExerciseId = exercise.id;
                }

                @Override
                public void onSupersetDivided(Exercise rootCopyExercise) {
                    // The screen stays open; if an edit is also pending, onBackPressed replaces
                    // this result with one carrying both extras.
                    mIsSupersetDivided = true;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.IS_SUPERSET_DIVIDED, true);
                    setResult(RESULT_OK, resultIntent);

                }

                @Override
                public void onSupersetDestroyed(Exercise rootCopyExercise) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.IS_SUPERSET_DESTROYED, true);
                    setResult(RESULT_OK, resultIntent);
                    // Destroying or deleting the superset leaves nothing to show, so these
                    // outcomes finish right away.
                    finish();
                }

                @Override
                public void onExerciseDeleted(Exercise exercise) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.DELETED_EXERCISE_ID, exercise.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            setTitles(getString(R.string.title_supersets));

        } else {
            if (dataFragment == null) {
                // открытие упражнения
                dataFragment = ExerciseInfoAeFragment.newInstance(entityId, entityType);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(frameLayout.getId(), dataFragment);
                transaction.commit();
            }
            // Установка листенера для упражнения
            final ExerciseInfoAeFragment fragment = (ExerciseInfoAeFragment) dataFragment;
            // Every exercise outcome sets a result with one extra and finishes.
            fragment.setExerciseListener(new ExerciseInfoAeFragment.ExerciseListener() {

                @Override
                public void onExerciseAdded(Exercise exercise) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.ADDED_EXERCISE_ID, exercise.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onExerciseEdited(Exercise exercise) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.EDITED_EXERCISE_ID, exercise.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onExerciseDeleted(Exercise exercise) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.DELETED_EXERCISE_ID, exercise.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onExerciseTransformedToSuperset(Exercise exercise) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ExerciseActivity.SUPERSET_ID, exercise.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            // The exercise path sets a title and a subtitle; the superset path sets only a title.
            setTitles(getString(R.string.msg_exercise), getString(R.string.exercise_performingScheme_title));
        }
        manageActivityByFragment(dataFragment);  // управление activity в зависимости от вида фрагмента

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
    }

    @Override
    public void onBackPressed() {
        // Other outcomes have already set their result and finished. A pending superset edit is
        // reported here, together with a divide that kept the screen open.
        if (mEditedExerciseId != -1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EDITED_EXERCISE_ID, mEditedExerciseId);
            // Adds the divide flag so it is not lost when this result replaces the one set on
            // divide.
            if (mIsSupersetDivided) resultIntent.putExtra(IS_SUPERSET_DIVIDED, true);
            setResult(RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }
}
