/*
 * Hosts an ExerciseFragment for an exercise of a program day and finishes with RESULT_OK when the
 * fragment reports a selection. With a "day_exercise_id" extra the exercise is loaded as a Measure
 * and a delete menu becomes available; without it the fragment is opened with only the "day_id" of
 * the day it belongs to. Two of the listener callbacks are left empty.
 */
package com.torlaria.gymup.controller.train;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.model.train.ExerciseSet;
import com.torlaria.gymup.model.train.Measure;
import com.torlaria.gymup.model.train.TrainingExercise;

/**
 * Show a program exercise.
 * If day_exercise_id not set then the fragment is opened for the given day only.
 */

public class ProgramDayExerciseActivity
        extends BaseActivity
        implements
        ExerciseFragment.ExerciseFragmentListener{
    private static final String TAG = "gymup-" + ProgramDayExerciseActivity.class.getSimpleName();

    /**
     * Null when no "day_exercise_id" extra was given; the delete menu is only inflated when it is
     * set, since the delete dialog dereferences it.
     */
    private Measure programDayExercise;


    /**
     * Left empty: item and exercise clicks from the fragment need no handling here.
     */
    @Override
    public void onItemClicked(TrainingExercise item) {

    }

    @Override
    public void onExerciseClicked(ExerciseSet exerciseSet) {

    }

    @Override
    public void onProgramDayExerciseSelected(Measure pde) {
        // No extras are returned; the caller only learns that something changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onExerciseSelected(ExerciseSet exerciseSet) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long dayId = getIntent().getLongExtra("day_id", -1);
        // Both ids default to -1 when absent and are passed through to the fragment unchanged.
        long pdeId = getIntent().getLongExtra("day_exercise_id", -1);

        if (pdeId != -1) {
            programDayExercise = new Measure(this, app.db, pdeId);
        }

        Fragment f = null;
        if (savedInstanceState != null) {
            // On recreation the restored fragment is reused so the container never holds two
            // copies.
            f = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (f == null) {
            // One of the ids may be -1; the fragment receives both and decides which case applies.
            f = ExerciseFragment.newInstance(dayId, pdeId);
            android.support.v4.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(fragmentContainer.getId(), f);
            t.commit();
        }
        setCurrentFragment(f);

        setContentMode(3);
        setNavigationMode(3);
        setTitleAndSubtitle(getString(R.string.exercise),
                getString(R.string.programDayExercise_activity_subtitle));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu om) {
        // Only an existing exercise can be deleted, so a new one gets no menu.
        if (programDayExercise != null) {
            getMenuInflater().inflate(R.menu.activity_program_day_exercise, om);
        }
        return super.onCreateOptionsMenu(om);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.om_exercise_delete:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.programDayExercise_delete_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The exercise is removed through the day that owns it, then the activity closes
                // with RESULT_OK and no extras.
                programDayExercise.getDay().deleteExercise(programDayExercise);
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
