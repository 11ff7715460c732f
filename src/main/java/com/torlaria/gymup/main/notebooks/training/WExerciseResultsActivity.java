/*
 * Shows results for a handbook exercise in three tabs: execution history, progress and records. An
 * optional landmark filter comes from the "landmark" extra and can be changed from the filter
 * menu. The history and progress pages are created with the current filter, while the records page
 * ignores it. Changing the filter notifies the pager adapter, which handles rebuilding the pages.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.handbooks.exercise.ExerciseModel;
import com.torlaria.gymup.view.BaseActivity;
import com.torlaria.gymup.view.PagerBaseAdapter;

import java.util.List;

/**
 * Shows results of an exercise: execution history, progress and records.
 */
public class WExerciseResultsActivity extends BaseActivity {
    private ExerciseModel exercise;
    private String selectedFilter;

    static {
        String tag = "gymup-" + WExerciseResultsActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The handbook exercise id comes from "th_exercise_id", and a missing "landmark" leaves
        // the filter null, meaning no filter.
        long exerciseId = intent.getLongExtra("th_exercise_id", -1);
        selectedFilter = intent.getStringExtra("landmark");
        exercise = new ExerciseModel(exerciseId);

        pagerAdapter = new ResultsPagerAdapter(getSupportFragmentManager(), new String[] {
                        getString(R.string.execution_tab_history),
                        getString(R.string.progress),
                        getString(R.string.records)
        });
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps the pages on both sides of the current one alive, so with three tabs
        // none is dropped.
        viewPager.setOffscreenPageLimit(3);
        // Posted so the current page's fragment exists before it is made active.
        viewPager.post(() -> setActiveFragment(pagerAdapter.getFragment(viewPager.getCurrentItem())));
        setLayoutMode(1);
        setNavigationMode(2);
        setToolbarTitles(getString(R.string.results), exercise.name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_exercise_results, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_filter:
                // Landmarks come from the results manager for this exercise; an empty list shows a
                // toast instead of the dialog.
                List<String> landmarks = app.getResultsManager().getLandmarks(exercise);
                if (landmarks.size() == 0) {
                    Toast.makeText(this, R.string.tExerciseResults_notFound_error, Toast.LENGTH_SHORT).show();
                } else {
                    showFilterDialog(landmarks);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFilterDialog(List<String> landmarks) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, landmarks);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tExerciseResults_filter_title);
        builder.setNegativeButton(R.string.action_cancel, null);
        // The reset button clears the filter back to null and notifies the adapter.
        builder.setPositiveButton(R.string.action_reset, (dialog, which) ->{
            selectedFilter = null;
            pagerAdapter.notifyDataSetChanged();
        });
        // -1 means no item is preselected; choosing one sets the filter, notifies the adapter and
        // closes the dialog.
        builder.setSingleChoiceItems(arrayAdapter, -1, (dialog, which) -> {
            selectedFilter = landmarks.get(which);
            pagerAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });
        builder.show();
    }

    public class ResultsPagerAdapter extends PagerBaseAdapter {
        public ResultsPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Only the history and progress pages receive selectedFilter; positions
                    // outside 0 to 2 yield null.
                    return HistoryListFragment.newInstance(exercise.id, selectedFilter);
                case 1:
                    return ProgressFragment.newInstance(exercise.id, selectedFilter);
                case 2:
                    return RecordsFragment.newInstance(exercise.id);
                default:
                    return null;
            }
        }
    }
}
