/*
 * Shows one handbook exercise, or a form for adding one when no id is passed. `onCreate` picks
 * between `ThExerciseDataFragment` (an existing non-custom exercise) and `ThExerciseViewFragment`
 * (a new or custom exercise), reusing whatever fragment already sits in the container after
 * recreation. The options menu lets the user toggle favorite, delete, or open results, and it
 * appears only when an exercise was loaded. Results go back to the caller through `setResult`
 * before `finish`. In mode 1 the action button returns the exercise id.
 */
package com.torlaria.gymup.main.handbooks.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.notebooks.training.WExerciseResultsActivity;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Экран просмотра/добавления/редактирования упражнения справочника.
 */
public class ThExerciseActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "gymup-" + ThExerciseActivity.class.getSimpleName();

    /**
     * Null when the intent carries no id (-1). The options menu is only inflated when this is
     * non-null, so the menu handlers can use it without a check.
     */
    private ExerciseModel exercise;

    /** Конструктор нового интента.
     * @param exerciseId id справочника, если не задан (-1), то интент для добавления
     */
    public static Intent newIntent(Context context, long exerciseId) {
        Intent intent = new Intent(context, ThExerciseActivity.class);
        intent.putExtra("th_exercise_id", exerciseId);
        intent.putExtra("isFromQuickView", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long thExerciseId = getIntent().getLongExtra("th_exercise_id", -1);
        int mode = getIntent().getIntExtra("mode", -1);
        boolean isHideAllAnalogs = getIntent().getBooleanExtra("isHideAllAnalogs", false);
        boolean isFromQuickView = getIntent().getBooleanExtra("isFromQuickView", false);

        if (thExerciseId != -1) {
            exercise = new ExerciseModel(thExerciseId);
        }

        // After recreation the container may already hold a fragment, and it is reused here.
        // Adding a second one would stack duplicates in the same container.
        Fragment f = null;
        if (savedInstanceState != null) {
            f = getSupportFragmentManager().a(container.getId());
        }

        // если существует упражнение но не пользовательское
        if (exercise != null && !exercise.isCustom) {
            setToolbarTitle(getString(R.string.exercise), exercise.name);
            if (f ==  null) {
                // Modes 1 and 2 both become 1 for the data fragment; anything else, including a
                // missing extra (-1), becomes -1.
                int mode_ = -1;
                if (mode == 1 || mode == 2) {
                    mode_ = 1;
                }
                f = ThExerciseDataFragment.newInstance(exercise.id, mode_, isHideAllAnalogs);
                FragmentTransaction ft = getSupportFragmentManager().a();
                ft.b(container.getId(), f);
                ft.a();
            }
        }
        // если не существует упражнение или пользовательское
        else {
            // -1 makes the view fragment start empty, for adding; a custom exercise passes its
            // real id, for editing.
            long id = exercise != null ? exercise.id : -1;

            setToolbarTitle(getString(R.string.exercise));
            if (f ==  null) {
                f = ThExerciseViewFragment.newInstance(id);
                FragmentTransaction ft = getSupportFragmentManager().a();
                ft.b(container.getId(), f);
                ft.a();
            }

            ((ThExerciseViewFragment) f).setListener(new ThExerciseViewFragment.Listener() {
                @Override
                public void onCancel() {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onExerciseAdded(ExerciseModel exercise) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onExerciseChanged(ExerciseModel exercise) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        setFragment(f);
        // In mode 1 the action button hands the exercise id back to the caller as a
        // `th_exercise_id` extra.
        if (mode == 1) {
            setActionClickListener(view -> {
                Intent data = new Intent();
                data.putExtra("th_exercise_id", exercise.id);
                setResult(RESULT_OK, data);
                finish();
            });
        }
        setNavigationMode(2);
        setHomeMode(3);

        // The preference is written by the hint's "got it" button, so after that the hint stops
        // appearing.
        if (isFromQuickView && !app.getBooleanPref("isQuickViewHintUnderstood", false)) {
            showQuickViewHint();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (exercise != null) {
            getMenuInflater().inflate(R.menu.activity_thexercise, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_addToFavorite:
                // The change is saved right away. `invalidateOptionsMenu` re-runs
                // `onPrepareOptionsMenu`, which swaps the add/remove favorite items.
                exercise.isFavorite = true;
                exercise.save();
                invalidateOptionsMenu();
                return true;

            case R.id.item_deleteFromFavorite:
                exercise.isFavorite = false;
                exercise.save();
                invalidateOptionsMenu();
                return true;

            case R.id.menu_delete:
                // если выбранное упражнение где-либо используется, - удаление не допускается
                if (app.getProgramManager().isExerciseUsed(exercise)
                        || app.getTrainingManager().isExerciseUsed(exercise)) {
                    Toast.makeText(this, R.string.thexs_toast_usingExDeleteErr, Toast.LENGTH_SHORT).show();
                    return true;
                }
                showDeleteDialog();
                return true;

            case R.id.menu_stat:
                Intent intent = new Intent(this, WExerciseResultsActivity.class);
                intent.putExtra("th_exercise_id", exercise.id);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (exercise != null) {
            // Delete is visible only for custom exercises. Exactly one of the two favorite items
            // stays visible, matching the current `isFavorite`.
            menu.findItem(R.id.menu_delete).setVisible(exercise.isCustom);
            if (exercise.isFavorite) {
                menu.findItem(R.id.item_addToFavorite).setVisible(false);
            } else {
                menu.findItem(R.id.item_deleteFromFavorite).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(R.string.thExercise_delete_msg);
        builder.c(R.string.action_delete, (dialog, which) -> {
            // After deletion the app cache is cleared and the caller gets `RESULT_OK`. Cancel just
            // closes the dialog.
            app.getExerciseManager().deleteExercise(exercise);
            app.getCache().clear();
            setResult(RESULT_OK);
            finish();
        });
        builder.a(R.string.action_cancel, null);
        builder.c();
    }

    /** Показывает разовую подсказку про быстрый просмотр. */
    private void showQuickViewHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.c(R.string.thExercise_quickViewHint_title);
        builder.b(R.string.thExercise_quickViewHint_msg);
        builder.c(R.string.gotItDontRemind, (dialog, which) -> {
            app.prefs.edit().putBoolean("isQuickViewHintUnderstood", true).apply();
        });
        builder.a(R.string.action_close, null);
        builder.c();
    }
}
