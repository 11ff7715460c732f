/*
 * Shows a database exercise as an Equipment and can return it to the caller. An exercise given by
 * "th_exercise_id" whose deletable flag is false gets four tabs: description, posts, analogs and
 * muscle analysis; a deletable one, or no id at all, gets a single ThExerciseFragment inside the
 * container. In mode 1 a choose button returns the exercise id under "th_exercise_id" in either
 * layout. The options menu shows delete only for deletable exercises and blocks it with a toast
 * when the exercise is used in programs or trainings. It also toggles the favorite flag, saves it
 * and rebuilds the menu so that only the matching favorite item is visible.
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
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.TabsPagerAdapter;
import com.torlaria.gymup.model.train.Equipment;
import com.torlaria.gymup.model.train.ExerciseUsageInPrograms;
import com.torlaria.gymup.model.train.ExerciseUsageInTrainings;

/**
 * Show an exercise from the database.
 * Mode 1 shows a button to choose the exercise and return its id.
 */

public class ThExerciseActivity
        extends BaseActivity
        implements
        ThExerciseFragment.ThExerciseFragmentListener,
        View.OnClickListener {
    private static final String TAG = "gymup-" + ThExerciseActivity.class.getSimpleName();

    /**
     * Null when no "th_exercise_id" extra was given; the menu is only inflated when it is set.
     */
    private Equipment exercise;
    /**
     * Read from the intent; 1 shows the choose button, and 1 or 2 set the analogs tab mode.
     */
    private int mode;
    /**
     * Passed unchanged to AnalogsFragment.
     */
    private boolean hideAllAnalogs;
    /**
     * Passed unchanged to PostsFragment; -1 when the extra is absent.
     */
    private long clickedPostId;


    @Override
    public void onExerciseSelected(Equipment mExercise) {
        // Both fragment callbacks close with RESULT_OK and no extras, so the caller just reloads.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onExerciseUpdated(Equipment mExercise) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nd_btn_choose:
                Intent res = new Intent();
                // The caller reads the chosen exercise from the same "th_exercise_id" key this
                // activity accepts as input.
                res.putExtra("th_exercise_id", exercise.id);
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
        long theXId = getIntent().getLongExtra("th_exercise_id", -1);
        mode = getIntent().getIntExtra("mode", -1);
        hideAllAnalogs = getIntent().getBooleanExtra("isHideAllAnalogs", false);
        clickedPostId = getIntent().getLongExtra("clicked_post_id", -1);
        // When true the posts tab, index 1, opens first instead of the description tab.
        boolean reviewsTabByDefault = getIntent().getBooleanExtra("reviews_tab_by_default", false);

        if (theXId != -1) {
            exercise = new Equipment(this, app.db, theXId);
        }

        // Tabs are used only for a loaded exercise that is not deletable; for example id 7 with
        // deletable false gets tabs, while id 7 with deletable true gets the single fragment.
        if (exercise != null && (!exercise.deletable)) {
            // show exercise tabs
            setContentMode(2);
            setTitleAndSubtitle(getString(R.string.exercise), exercise.name);

            pagerAdapter = new ExercisePagerAdapter(getSupportFragmentManager(),
                    new String[]{getString(R.string.description),
                            getString(R.string.posts),
                            getString(R.string.analogs),
                            getString(R.string.musclesAnalyzing)});

            viewPager.setAdapter(pagerAdapter);
            if (reviewsTabByDefault) viewPager.setCurrentItem(1);  //show posts

            // Deferred to the view's message queue so the current page is read after the adapter
            // has been attached.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });
        } else {
            setContentMode(3);
            setToolbarTitle(getString(R.string.exercise));

            Fragment f = null;
            if (savedInstanceState != null) {
                // After recreation the restored fragment is reused instead of being added a second
                // time.
                f = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
            }
            if (f == null) {
                // -1 tells the fragment there is no existing exercise.
                f = ThExerciseFragment.newInstance(exercise != null ? exercise.id : -1);
                android.support.v4.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(fragmentContainer.getId(), f);
                t.commit();
            }
        }

        // Runs after both branches, so picking works for tabbed and single-fragment layouts alike.
        if (mode == 1) {
            chooseButton.setOnClickListener(this);
            chooseButton.setVisibility(View.VISIBLE);
        }
        setNavigationMode(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu om) {
        if (exercise != null) {
            getMenuInflater().inflate(R.menu.activity_thexercise, om);
        }
        return super.onCreateOptionsMenu(om);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (exercise != null) {
            // delete option
            MenuItem deleteI = menu.findItem(R.id.item_delete);
            // Delete appears only for deletable exercises, the same ones that get the
            // single-fragment layout.
            deleteI.setVisible(exercise.deletable);

            // favorite options
            if (exercise.favorite) {
                menu.findItem(R.id.item_addToFavorite).setVisible(false);
            } else {
                menu.findItem(R.id.item_deleteFromFavorite).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_delete:
                ExerciseUsageInPrograms exUseInProgs = new ExerciseUsageInPrograms(this, app.db);
                ExerciseUsageInTrainings exUseInTrainings = new ExerciseUsageInTrainings(this, app.db);

                // An exercise still referenced by a program or a training is never deleted; the
                // toast replaces the confirmation dialog.
                if (exUseInProgs.isUsed(exercise) || exUseInTrainings.isUsed(exercise)) {
                    Toast.makeText(this, R.string.thexs_toast_usingExDeleteErr,
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                showDeleteDialog();
                return true;
            case R.id.item_stat:
                Intent i = new Intent(this, TrainingExerciseResultsActivity.class);
                i.putExtra("th_exercise_id", exercise.id);
                startActivity(i);
                return true;
            case R.id.item_addToFavorite:
                exercise.favorite = true;
                // The flag is saved at once, and invalidateOptionsMenu re-runs
                // onPrepareOptionsMenu so the favorite items swap.
                exercise.save();
                invalidateOptionsMenu();
                return true;
            case R.id.item_deleteFromFavorite:
                exercise.favorite = false;
                exercise.save();
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.thExercise_delete_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleted through its catalog, then the activity closes with RESULT_OK and no
                // extras.
                exercise.getCatalog().deleteExercise(exercise);
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Created only for loaded, non-deletable exercises, so exercise is set whenever getItem runs.
     */
    public class ExercisePagerAdapter extends TabsPagerAdapter {

        public ExercisePagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0: //description
                    f = DescriptionFragment
                            .newInstance(exercise.id);
                    break;
                case 1: //posts
                    f = PostsFragment
                            .newInstance(exercise.id, clickedPostId);
                    break;
                case 2: //analogs
                    // Modes 1 and 2 both map to 1 and anything else to -1; for example, a missing
                    // "mode" extra gives -1.
                    int analogsMode = (mode == 1
                            || mode == 2) ? 1 : -1;
                    f = AnalogsFragment
                            .newInstance(exercise.id, analogsMode, hideAllAnalogs);
                    break;
                case 3: //muscles analyzing
                    // The analyzer takes an array of ids, so this exercise is wrapped in a
                    // one-element array.
                    f = MuscleAnalyzeFragment
                            .newInstance(new long[]{exercise.id}, true);
                    break;
            }
            // Stays null for any position outside 0 to 3.
            return f;
        }
    }

}
