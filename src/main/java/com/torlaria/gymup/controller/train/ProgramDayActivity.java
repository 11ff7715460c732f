/*
 * Shows one program day and returns a result to whoever started it. When a "day_id" extra is
 * present the day is loaded at once and shown in two tabs, description and exercises; otherwise a
 * single ProgramDayFragment is shown for the "program_id" program, and it reports back through
 * onDayLoaded or onDaySelected. The day field drives everything after creation: the title, whether
 * the options menu is inflated, and the stat, analyze, clone and delete actions all read it.
 * Results are RESULT_OK with a "day_id" extra when a day is chosen, selected or cloned and opened,
 * and RESULT_OK without extras after a delete or, on back, when dataChanged was set.
 */
package com.torlaria.gymup.controller.train;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.BaseFragment;
import com.torlaria.gymup.controller.TabsPagerAdapter;
import com.torlaria.gymup.model.train.ProgramDay;

import java.util.List;

/**
 * Show a program day.
 * If day_id not set then show the day fragment for the given program.
 */
public class ProgramDayActivity
        extends BaseActivity
        implements
        View.OnClickListener,
        ProgramDayFragment.ProgramDayFragmentListener{
    private static final String TAG = "gymup-" + ProgramDayActivity.class.getSimpleName();

    /**
     * Null until either a "day_id" extra is given in onCreate or the fragment reports a loaded
     * day; every menu action dereferences it, so the menu is only inflated when it is set.
     */
    private ProgramDay day;
    /**
     * Set after a load or a clone so that a plain back press still reports RESULT_OK and the
     * caller knows to reload.
     */
    public boolean dataChanged = false;

    @Override
    public void onDaySelected(ProgramDay mDay) {
        // The caller reads the chosen day's id from the "day_id" extra, the same key used by the
        // choose button and the clone dialog.
        Intent res = new Intent();
        res.putExtra("day_id", mDay.id);
        setResult(RESULT_OK, res);
        finish();
    }

    @Override
    public void onDayLoaded(ProgramDay mDay) {
        this.day = mDay;
        updateTitle();
        // The day now exists, so back must report a change; the menu is refreshed because
        // onCreateOptionsMenu skipped inflation while day was null.
        dataChanged = true;
        refreshOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Without a change the result is left untouched, so Android's default RESULT_CANCELED
        // reaches the caller.
        if (dataChanged){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    public void updateTitle() {
        // With no day yet only the generic title is shown; once a day is known its name becomes
        // the subtitle.
        if (day == null) setToolbarTitle(getString(R.string.day));
        else setTitleAndSubtitle(getString(R.string.day), day.name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nd_btn_choose:
                Intent res = new Intent();
                // The listener is attached only in the branch where day was built from "day_id",
                // so day is set whenever this case runs.
                res.putExtra("day_id", day.id);
                setResult(RESULT_OK, res);
                finish();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 marks each extra as absent; "mode" is compared only against 1 below.
        long programId = getIntent().getLongExtra("program_id", -1);
        long dayId = getIntent().getLongExtra("day_id", -1);
        int mode = getIntent().getIntExtra("mode",-1);

        if (dayId != -1) { // day_id set
            day = new ProgramDay(this, app.db, dayId);
            setContentMode(1);

            pagerAdapter = new DayPagerAdapter(getSupportFragmentManager(),
                    new String[]{getString(R.string.title_description),
                            getString(R.string.programDay_exercises_tab_title)});
            viewPager.setAdapter(pagerAdapter);
            // Index 1 is the exercises tab, the second title in the array above.
            viewPager.setCurrentItem(1); //show "Exercises" by default
            // Deferred to the view's message queue so it runs after the adapter is attached and
            // the current page has been set.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });
            setNavigationMode(2);

            // Mode 1 is a picking mode: the choose button returns this day's id through onClick.
            if (mode==1){
                chooseButton.setOnClickListener(this);
                chooseButton.setVisibility(View.VISIBLE);
                setNavigationMode(3);
            }
        } else { // day_id not set - show the day fragment for the program
            setContentMode(3);
            Fragment f = null;
            // After recreation the fragment manager restores the old fragment, so it is reused
            // instead of stacking a second one in the container.
            if (savedInstanceState != null) {
                f = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
            }
            if (f == null) {
                // A day id of -1 tells the fragment there is no existing day, only the program.
                f = ProgramDayFragment.newInstance(programId,-1);
                android.support.v4.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(fragmentContainer.getId(), f);
                t.commit();
            }
            setCurrentFragment(f);
            setNavigationMode(3);
        }

        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu om) {
        // Every menu item needs day, so the menu stays empty until a day is known.
        if (day != null) {
            getMenuInflater().inflate(R.menu.activity_program_day, om);
        }
        return super.onCreateOptionsMenu(om);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.om_day_stat:
                Intent i = new Intent(this, TrainingsStatActivity.class);
                i.putExtra("day_id", day.id);
                startActivity(i);
                return true;
            case R.id.om_day_analyze:
                // The List<Long> is copied into a long[] for the intent extra; for ids [5, 9] the
                // loop writes exIds[0]=5 and exIds[1]=9.
                List<Long> exIdsL = day.getThExerciseIds();
                long[] exIds = new long[exIdsL.size()];
                int q=0;
                for (long exIdL : exIdsL){
                    exIds[q] = exIdL;
                    q++;
                }
                Intent analyzeIntent = new Intent(this, MuscleAnalyzeActivity.class);
                analyzeIntent.putExtra("isShowBackView", false);
                analyzeIntent.putExtra("array_thexid", exIds);
                startActivity(analyzeIntent);
                return true;
            case R.id.om_day_clone:
                // The program makes the copy and returns it; the dialog then offers to leave with
                // the copy's id as the result.
                ProgramDay copy = day.getProgram().cloneDay(day);
                showCopyCreatedDialog(copy);
                // Set even if the dialog is cancelled, because the copy already exists.
                dataChanged = true;
                return true;
            case R.id.om_day_delete:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Yes returns the copy's id under "day_id" and finishes; cancel only closes the dialog and
     * leaves this screen on the original day.
     */
    private void showCopyCreatedDialog(final ProgramDay copy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.programDay_copyCreated_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent res = new Intent();
                res.putExtra("day_id", copy.id);
                setResult(RESULT_OK, res);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.programDay_delete_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The day is removed through its program, then the activity closes with RESULT_OK
                // and no extras.
                day.getProgram().deleteDay(day);
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Built only in the "day_id" branch of onCreate, so day is non-null whenever getItem runs.
     */
    public class DayPagerAdapter extends TabsPagerAdapter {

        public DayPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = null;
            switch (position) {
                case 0:
                    // Program id -1 because the fragment is given the day id directly.
                    f = ProgramDayFragment.newInstance(-1, day.id);
                    break;
                case 1:
                    f = ProgramDayExercisesFragment.newInstance(day.id);
            }
            // Stays null for any position other than 0 or 1.
            return f;
        }
    }
}
