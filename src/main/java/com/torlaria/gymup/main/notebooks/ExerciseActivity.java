/*
 * Opens one exercise and reports the outcome to the caller through the activity result, as the
 * block comment above the class lists. The "entity_type" extra picks the holder's second argument.
 * A superset holder gets ExerciseSupersetFragment, and anything else gets ExerciseFragment.
 * Listeners are attached on every onCreate, including to a fragment the manager restored, so
 * callbacks reach the current activity instance. They fill the result Intent, and most of them
 * also finish. editedExerciseId is the one piece of state shared between a listener and
 * onBackPressed.
 */
package com.torlaria.gymup.main.notebooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/*
	RESULT OK -----------------------------------------------------------
		onBackPressed():
		editedExerciseId != -1:
		{
			intent:extras: edited_exercise_id
		}

		onEdited():
		{
			intent:extras: edited_exercise_id
		}

		onDeleted():
		{
			intent:extras: deleted_exercise_id
		}

		onAdded():
		{
			intent:extras: added_exercise_id
		}

		onRootSelected():
		{
			intent:extras: root_exercise_id
		}

		onSupersetDestroyed():
		{
			intent:extras: isSupersetDestroyed.
		}

		onSupersetDivided():
		{
			intent:extras: isSupersetDivided.
		}
*/
public class ExerciseActivity extends BaseActivity {
    private final static String TAG = "gymup-" + ExerciseActivity.class.getSimpleName();

    private ExerciseHolder exerciseHolder;
    /**
     * Stays -1 until the superset listener's onEdited runs. onBackPressed turns any other value
     * into the edited_exercise_id result.
     */
    private long editedExerciseId = -1; // упражнение, которое изменялось (в независимости от результата изменений)

    /**
     * onCreate creates a holder only for types 2 and 5. Any other type leaves exerciseHolder null
     * and falls to the non-superset branch.
     */
    public static Intent createIntent(Context context, int exerciseType, long exerciseId) {
        Intent intent = new Intent(context, ExerciseActivity.class);
        intent.putExtra("entity_type", exerciseType);
        intent.putExtra("entity_id", exerciseId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The result is set before calling super, which in the default handling finishes the
        // activity.
        if (editedExerciseId != -1) { // изменяли упражнение
            Intent data = new Intent();
            data.putExtra("edited_exercise_id", editedExerciseId);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int entityType = getIntent().getIntExtra("entity_type", -1);
        long entityId = getIntent().getLongExtra("entity_id", -1);

        // Type 2 maps to holder kind 1 and type 5 to kind 2. For any other type exerciseHolder
        // stays null, which the superset check below treats as a plain exercise.
        if (entityType == 2) {
            exerciseHolder = new ExerciseHolder(entityId,
                    1);
        } else if (entityType == 5) {
            exerciseHolder = new ExerciseHolder(entityId,
                    2);
        }

        Fragment fragment;
        if (savedInstanceState == null) { // создаём фрагмент
            fragment = null;
        } else { // переиспользуем фрагмент
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }

        if (exerciseHolder != null && exerciseHolder.isSuperset) { // суперсет
            if (fragment == null) {
                fragment = ExerciseSupersetFragment.newInstance(entityId, entityType);
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.b(fragmentContainer.getId(), fragment);
                fragmentManager.a();
            }

            ((ExerciseSupersetFragment) fragment).setListener(new ExerciseSupersetFragment.SupersetListener() {
                @Override
                public void onDeleted(ExerciseHolder exercise) { // удалили
                    Intent data = new Intent();
                    data.putExtra("deleted_exercise_id", exercise.id);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onEdited(ExerciseHolder exercise) { // изменили
                    // Only records the id, so the activity stays open and the result is produced
                    // later in onBackPressed.
                    editedExerciseId = exercise.id;
                }

                @Override
                public void onSupersetDivided(ExerciseHolder exercise) {
                    Intent data = new Intent();
                    data.putExtra("isSupersetDivided", true);
                    setResult(RESULT_OK, data);
                }

                @Override
                public void onSupersetDestroyed(ExerciseHolder exercise) { // суперсет «распался»
                    Intent data = new Intent();
                    data.putExtra("isSupersetDestroyed", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            setToolbarTitle(getString(R.string.supersets));
        } else { // не суперсет
            if (fragment == null) {
                fragment = ExerciseFragment.newInstance(entityId, entityType);
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.b(fragmentContainer.getId(), fragment);
                fragmentManager.a();
            }

            ((ExerciseFragment) fragment).setListener(new ExerciseFragment.ExerciseListener() {
                @Override
                public void onDeleted(ExerciseHolder exercise) { // удалили
                    Intent data = new Intent();
                    data.putExtra("deleted_exercise_id", exercise.id);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onEdited(ExerciseHolder exercise) { // изменили
                    // Unlike the superset branch, an edit here closes the screen at once and
                    // returns the id.
                    Intent data = new Intent();
                    data.putExtra("edited_exercise_id", exercise.id);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onAdded(ExerciseHolder exercise) { // добавили
                    Intent data = new Intent();
                    data.putExtra("added_exercise_id", exercise.id);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onRootSelected(ExerciseHolder exercise) { // выбрали корневое упражнение
                    Intent data = new Intent();
                    data.putExtra("root_exercise_id", exercise.id);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onCancel() { // отмена
                    // No data Intent is passed, so the caller receives null data.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            setToolbarTitleAndSubtitle(getString(R.string.exercise), getString(R.string.programDayExercise_activity_subtitle));
        }

        // Runs for both branches after the listener is attached, with whichever fragment was found
        // or created.
        setFragment(fragment);
        setBackMode(3);
        setNavMode(2);
    }
}
