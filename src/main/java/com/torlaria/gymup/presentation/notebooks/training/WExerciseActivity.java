/*
 * Screen for working through one workout exercise, shown either as a single fragment in a frame
 * container or, when the exercise has children, as a superset with one fragment per child in a
 * tabbed view pager. onCreate loads the exercise by the id in the intent, picks the straight or
 * superset setup, starts record preloading in the background and subscribes to exercise-change
 * events that refresh the options menu. Fragment listeners and menu actions either raise change
 * flags or finish at once with a result, and onBackPressed reports the flag with the highest
 * priority. Finishing stamps the exercise, recalculates the owner's statistics, optionally shows
 * new records on a separate screen and returns the finished id.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.training.RecordNew;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.feature.training.presentation.wexercise.results.CustomPagerAdapter;
import com.torlaria.gymup.presentation.notebooks.ExerciseActivity;
import com.torlaria.gymup.presentation.tools.timers.timing.TimerActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Работа с упражнением (либо сразу, либо через суперсет)
 */
public class WExerciseActivity extends My3Activity {
    /**
     * Extra keys: EXTRA_EXERCISE_ID is read on start, and the others are written into result
     * intents for the caller. IS_SUPERSET_DESTROYED, IS_SUPERSET_DIVIDED, EDITED_EXERCISE_ID and
     * DELETED_EXERCISE_ID are also read back from the edit screen's result. SUPERSET_ID carries
     * the root id when a single exercise turns into a superset.
     */
    public static final String
            EXTRA_EXERCISE_ID = "exercise_id",
            FINISHED_EXERCISE_ID = "finished_exercise_id",
            DELETED_EXERCISE_ID = "deleted_exercise_id",
            EDITED_EXERCISE_ID ="edited_exercise_id",
            UNFINISHED_EXERCISE_ID = "unfinished_exercise_id",
            LAST_SET_CHANGED_EXERCISE_ID = "last_set_changed_exercise_id",
            IS_SUPERSET_DESTROYED = "isSupersetDestroyed",
            IS_SUPERSET_DIVIDED = "isSupersetDivided",
            SUPERSET_ID = "root_exercise_id"; // суперсет может как решить, что пора работать как с одиночным, так и наоборот

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * edit screen, 2 for the new-records screen.
     */
    private final int REQUEST_SUPERSET_ACTION = 1,
            REQUEST_RECORDS_SHOWING = 2;

    /**
     * Current exercise. It is replaced after a reload from the edit screen, when the straight
     * fragment reports a different base exercise, or when the event bus delivers a change for the
     * same id.
     */
    private WExercise mWExercise;
    /**
     * Set only in straight mode and left null for a superset, so unfinishing from the menu calls
     * onUnfinished only for a single exercise.
     */
    private WExerciseFragment mStraightFragment = null; // фрагмент, когда работаем в режиме одиночного упражнения
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Flags collected during the session and turned into a result on back press.
     * mKeepSupersetEqual is read from preferences only in superset mode, with true as the default.
     * mShowInterstitialOnFinish becomes true once an ad load has started, so a second finish
     * attempt does not load again.
     */
    private boolean
            mKeepSupersetEqual,
            mShowInterstitialOnFinish = false,
            mIsExerciseWasEdited = false,
            mIsExerciseWasUnfinished = false,
            mIsLastSetWasChanged = false,
            mIsSupersetWasDivided = false;
    /**
     * Kept in a field so that the same instance can be removed in onDestroy.
     */
    private EventBus.WExerciseChangeListener mWExerciseChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when no id was passed. The id is also captured by the event listener
        // below.
        long wExerciseId  = getIntent().getLongExtra(EXTRA_EXERCISE_ID, -1);
        try {
            mWExercise = new WExercise(wExerciseId); // at least self
        } catch (Exception e) {
            // Any exception from loading ends setup here, before the event listener is registered,
            // and leaves mWExercise null.
            handleNoEntityException();
            return;
        }

        // hasChild decides the layout: without children a single exercise fragment is used,
        // otherwise a pager of the child exercises.
        if (!mWExercise.hasChild) {
            initAsStraight(savedInstanceState);
        } else {
            initAsSuperset();
            WExercise.WExerciseState state = mWExercise.getState();
            // The finishing hint appears for a superset that is in process, overdue or in the
            // other state. It keeps appearing until the user picks the don't-remind button, which
            // saves this preference.
            if ((state == WExercise.WExerciseState.WEXERCISE_OTHER ||
                    state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS ||
                    state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE)
                    && !PrefManager.get().getBoolean("isSupersetFinishingHintUnderstood", false)) {
                showSupersetFinishingHintDialog();
            }
            mKeepSupersetEqual = PrefManager.get().getBoolean("keepSupersetEqual", true);
        }
        // Runs after either setup because it reads hasChild to choose between the exercise itself
        // and its children.
        searchGlobalRecords();
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);

        // Events for other exercises are ignored by comparing with the id taken from the intent.
        // The menu is invalidated through runOnUiThread because the event may arrive on another
        // thread.
        mWExerciseChangeListener = wExercise -> {
            if (wExerciseId != wExercise.id) return;
            mWExercise = wExercise;
            runOnUiThread(WExerciseActivity.this::invalidateOptionsMenu);
        };
        EventBus.addListener(mWExerciseChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending auto-forward action when the screen leaves the foreground.
        cancelAutoForward();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.removeListener(mWExerciseChangeListener);
    }

    /**
     * Preloads global records in a separate thread for the exercise or its children.
     * Works only while the exercise is in process or in the "other" state.
     */
    private void searchGlobalRecords() {
        // WEXERCISE_IN_PROCESS_OVERDUE is not accepted here, unlike in the menu and hint checks,
        // so an overdue exercise skips preloading.
        if (mWExercise.getState() != WExercise.WExerciseState.WEXERCISE_OTHER &&
                mWExercise.getState() != WExercise.WExerciseState.WEXERCISE_IN_PROCESS)
            return;

        // The returned records are discarded; only the loading work is moved off the UI thread.
        new Thread(() -> {
            if (mWExercise.hasChild) {
                for (WExercise wExercise : mWExercise.getChildWExercises())
                    wExercise.getGlobalRecords(); // global records for child
            } else {
                mWExercise.getGlobalRecords(); // global records for self
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Only one result is reported, in this priority: divided superset, unfinished, last set
        // changed, then edited. If none of these flags is set, no result is set here.
        if (mIsSupersetWasDivided) {
            Intent data = new Intent();
            data.putExtra(IS_SUPERSET_DIVIDED, true);
            setResult(RESULT_OK, data);
        } else if (mIsExerciseWasUnfinished) {
            Intent data = new Intent();
            data.putExtra(UNFINISHED_EXERCISE_ID, mWExercise.id);
            setResult(RESULT_OK, data);
        } else if (mIsLastSetWasChanged) {
            Intent data = new Intent();
            data.putExtra(LAST_SET_CHANGED_EXERCISE_ID, mWExercise.id);
            setResult(RESULT_OK, data);
        } else if (mIsExerciseWasEdited) {
            Intent data = new Intent();
            data.putExtra(EDITED_EXERCISE_ID, mWExercise.id);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either child screen are ignored.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_SUPERSET_ACTION:
                // A destroyed superset and a deleted exercise both close this screen at once and
                // forward the event to the caller. In every other case the superset is reloaded
                // and rebuilt.
                if (data.getBooleanExtra(IS_SUPERSET_DESTROYED, false)) {
                    Intent resData = new Intent();
                    resData.putExtra(IS_SUPERSET_DESTROYED, true);
                    setResult(RESULT_OK, resData);
                    finish();
                    return;
                }
                if (data.getBooleanExtra(IS_SUPERSET_DIVIDED, false)) {
                    mIsSupersetWasDivided = true;
                }
                // Only whether an id is present matters here; the id itself is not used.
                if (data.getLongExtra(EDITED_EXERCISE_ID, -1) != -1) {
                    mIsExerciseWasEdited = true;
                }
                long deletedId = data.getLongExtra(DELETED_EXERCISE_ID, -1);
                if (deletedId != -1) {
                    Intent resData = new Intent();
                    resData.putExtra(DELETED_EXERCISE_ID, deletedId);
                    setResult(RESULT_OK, resData);
                    finish();
                    return;
                }
                // If the reload fails, the old object is kept and the pager is rebuilt from it.
                try {
                    mWExercise = new WExercise(mWExercise.id);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
                initAsSuperset();
                searchGlobalRecords();
                break;
            case REQUEST_RECORDS_SHOWING:
                // The new-records screen returning OK completes the finishing flow that
                // finishExercise started.
                closeAsFinished();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_wexercise, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // mWExercise is null when loading failed in onCreate, and then the items keep their
        // inflated visibility.
        if (mWExercise != null) {
            WExercise.WExerciseState state = mWExercise.getState();
            // Editing through the exercise screen is offered only for a superset. Finish shows in
            // the in-process, overdue and other states, and unfinish shows only when the exercise
            // is finished.
            menu.findItem(R.id.menu_edit).setVisible(mWExercise.hasChild);
            menu.findItem(R.id.menu_finish).setVisible(
                    state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS ||
                            state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE ||
                            state == WExercise.WExerciseState.WEXERCISE_OTHER);
            menu.findItem(R.id.menu_unfinish).setVisible(state == WExercise.WExerciseState.WEXERCISE_FINISHED);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action cancels a pending auto-forward first.
        cancelAutoForward();
        int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            startActivityForResult(
                    ExerciseActivity.getIntent(this, ExerciseActivity.ENTITY_TYPE_WORKOUT_EXERCISE, mWExercise.id),
                    REQUEST_SUPERSET_ACTION);
            return true;

        } else if (itemId == R.id.menu_finish) {
            FbManager.logEventSegment("exercise_finished","menu");
            handleFinishClicked();
            return true;

        } else if (itemId == R.id.menu_unfinish) {
            // After unfinishing, the straight fragment is told, and the flag makes back press
            // report UNFINISHED_EXERCISE_ID.
            mWExercise.setUnfinished();
            ActiveWorkoutManager.INSTANCE.updateAllAsync();
            if (mStraightFragment != null)
                mStraightFragment.onUnfinished();
            mIsExerciseWasUnfinished = true;
            invalidateOptionsMenu();
            return true;

        } else if (itemId == R.id.menu_delete) {
            // The callback runs only when the dialog confirms. The owner then removes the
            // exercise, and the caller receives its id.
            showDeleteDialog(() -> {
                mWExercise.getOwner().deleteExercise(mWExercise);
                ActiveWorkoutManager.INSTANCE.updateAllAsync();

                Intent data = new Intent();
                data.putExtra(DELETED_EXERCISE_ID, mWExercise.id);
                setResult(RESULT_OK, data);
                finish();
            });
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the activity with a single exercise fragment in frameLayout
     */
    private void initAsStraight(Bundle savedInstanceState) {
        // After recreation the fragment manager has already restored the fragment into the
        // container. That fragment is reused, and a new one is created and committed only when
        // none is found.
        if (savedInstanceState != null) {
            // берем фрагмент, уже восстановленный в контейнере
            mStraightFragment = (WExerciseFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (mStraightFragment == null) {
            // создаем и замещаем контейнер
            mStraightFragment = WExerciseFragment.newInstance(mWExercise.id);
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(frameLayout.getId(), mStraightFragment);
            fTrans.commit();
        }
        // The listener is attached on every call, including for a restored fragment, because a
        // restored fragment instance comes back without it.
        mStraightFragment.onFragmentSelected();
        mStraightFragment.setWExerciseListener(new WExerciseFragment.WExerciseListener() {
            @Override
            public void onExerciseEdited(WExercise wExercise) {
                // Records are preloaded again only when editing changed the base exercise
                // (thExerciseId); every edit raises the edited flag.
                if (mWExercise.thExerciseId != wExercise.thExerciseId) {
                    mWExercise = wExercise;
                    searchGlobalRecords();
                }
                mIsExerciseWasEdited = true;
            }

            @Override
            public void onExerciseDeleted(long deletedExerciseId) {
                Intent data = new Intent();
                data.putExtra(DELETED_EXERCISE_ID, deletedExerciseId);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onSetAdded(Set set) {
                mIsLastSetWasChanged = true;
                // A new set marks the last set as changed and may open the rest timer, depending
                // on the preferences checked in autoOpenTimerIfNecessary.
                autoOpenTimerIfNecessary(set);
            }

            @Override
            public void onTryingToFinish() {
                cancelAutoForward();
                handleFinishClicked();
            }

            @Override
            public void onTransformedToSuperset(long rootId) {
                Intent data = new Intent();
                data.putExtra(SUPERSET_ID, rootId);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void cancelAnyAutoForward() {
                cancelAutoForward();
            }

            @Override
            public void onSetEdited(Set set) {
                mIsExerciseWasEdited = true;
            }

            @Override
            public void onSetDeleted(long deletedSetId) {
                mIsLastSetWasChanged = true;
            }
        });
        manageActivityByFragment(mStraightFragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setTitles(getString(R.string.msg_exercise));
    }

    /**
     * Инициализирует активити как суперсет
     */
    private void initAsSuperset() {
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                // The fragment may not exist yet for this position, and then nothing is wired.
                // fillSupersetActivity posts a call for the current page after setting the
                // adapter.
                WExerciseFragment fragment = (WExerciseFragment) mCustomPagerAdapter.getFragmentByPosition(position);
                if (fragment == null)
                    return;
                fragment.onFragmentSelected();
                manageActivityByFragment(fragment);
                // A fresh listener is attached each time a page is selected, so a page gets its
                // listener when it is first shown.
                fragment.setWExerciseListener(new WExerciseFragment.WExerciseListener() {
                    @Override
                    public void onExerciseEdited(WExercise wExercise) {
                        mIsExerciseWasEdited = true;
                    }

                    @Override
                    public void onExerciseDeleted(long deletedExerciseId) {
                        mIsExerciseWasEdited = true;
                        fillSupersetActivity();
                    }

                    @Override
                    public void onSetAdded(Set set) {
                        mIsLastSetWasChanged = true;

                        // Auto-forward and the timer run only while the superset itself is in
                        // process; in the overdue or other states only the flag is raised.
                        if (mWExercise.getState() != WExercise.WExerciseState.WEXERCISE_IN_PROCESS)
                            return;

                        // Wraps to the first page after the last. For example, with 3 children and
                        // page 2 current, 3 >= 3 gives 0.
                        int nextFragmentIndex = viewPager.getCurrentItem() + 1;
                        if (nextFragmentIndex >= viewPager.getAdapter().getCount())
                            nextFragmentIndex = 0; // first fragment

                        // minSetsAmount and maxSetsAmount are read after findSupersetParams, and
                        // equal values are treated as a completed round.
                        mWExercise.findSupersetParams();
                        if (mWExercise.minSetsAmount == mWExercise.maxSetsAmount) {
                            // round of superset is complete
                            int hintTextId = R.string.superset_loopFinished_msg;
                            Toast toast = Toast.makeText(mApp, hintTextId, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            // A completed round always returns to page 0, whatever page is
                            // current.
                            int delay = gotoNextSupersetExerciseIfNecessary(0); // select first fragment
                            // With a positive auto-forward delay, the timer is posted delay + 1000
                            // ms later; for example, the default delay 1 gives 1001 ms. A result
                            // of -1 (auto-forward off) or 0 (immediate switch) opens the timer
                            // right away.
                            if (delay > 0) {
                                // we need to open timer after autoForward
                                new Handler().postDelayed(
                                        () -> autoOpenTimerIfNecessary(set),
                                        delay + 1000
                                );
                            } else {
                                autoOpenTimerIfNecessary(set);
                            }
                        } else {
                            // When one child is two or more sets ahead, for example max 5 and min
                            // 3, and equal sets are kept, equalizeSets(4) is called, the pager is
                            // refreshed and the user is warned. A gap of 1 is the normal state in
                            // the middle of a round.
                            if (mKeepSupersetEqual && (mWExercise.maxSetsAmount - mWExercise.minSetsAmount >= 2)) {
                                mWExercise.equalizeSets(mWExercise.maxSetsAmount - 1);
                                viewPager.getAdapter().notifyDataSetChanged();
                                showLoopProblemDialog();
                            }
                            // If the round is not complete, the pager advances to the next child
                            // and wraps to the first after the last.
                            gotoNextSupersetExerciseIfNecessary(nextFragmentIndex);
                        }
                    }

                    @Override
                    public void cancelAnyAutoForward() {
                        cancelAutoForward();
                    }

                    @Override
                    public void onTryingToFinish() {}

                    @Override
                    public void onTransformedToSuperset(long rootId) {}

                    @Override
                    public void onSetEdited(Set set) {
                        mIsExerciseWasEdited = true;
                    }

                    @Override
                    public void onSetDeleted(long deletedSetId) {
                        mIsLastSetWasChanged = true;
                    }
                });
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);

        // allowToolbarHiding is called only on API 21 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            allowToolbarHiding();
        }
        fillSupersetActivity();
    }

    /**
     * Make the effect of autopage (manual scroll allowed)
     * @return auto-forward delay. -1 means that autoForward is off
     */
    private int gotoNextSupersetExerciseIfNecessary(int nextFragmentIndex) {
        // Returns -1 when the preference is off, otherwise the stored delay (default 1). A delay
        // of 0 switches the page at once; any other value defers the switch through the
        // auto-action snackbar.
        boolean enabled = PrefManager.get().getBoolean("isAutoForwardSuperset", true);
        if (!enabled)
            return -1;

        int delay = PrefManager.get().getInt("autoForwardSupersetDelay", 1);
        if (delay == 0) {
            viewPager.setCurrentItem(nextFragmentIndex);
        } else {
            showAutoActionSnackbar(
                    getString(R.string.exercise_autoforward_msg),
                    delay,
                    () -> viewPager.setCurrentItem(nextFragmentIndex));
        }
        return delay;
    }

    /**
     * Fills activity and updates it. Activity must be superset.
     */
    private void fillSupersetActivity() {
        List<Exercise> list = mWExercise.getChildExercises();
        // An empty child list leaves through onBackPressed, so the usual result flags are still
        // reported.
        if (list.size() == 0) {
            // almost impossible
            onBackPressed();
            return;
        }

        int visibilityMode;
        boolean shortTitles = false;
        // Up to 3 children fit as fixed tabs with full titles. With 4 or more, the tabs scroll and
        // titles are cut to 12 characters.
        if (list.size() <= 3) {
            // we can show all text
            visibilityMode = VISIBILITY_MODE_VIEWPAGER_WITH_TABS;
        } else {
            // we have more exercises, show short name
            visibilityMode = VISIBILITY_MODE_VIEWPAGER_WITH_TABS_SCROLLABLE;
            shortTitles = true;
        }
        setVisibilityMode(visibilityMode);

        // A new adapter is built on each fill, so the pages follow the current child list after a
        // deletion or edit.
        mCustomPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), list, shortTitles);
        viewPager.setAdapter(mCustomPagerAdapter);

        setTitles(getString(R.string.exercise_superset_title), mWExercise.getComplexStrategy());

        // Posted so it runs after the pager has laid out its pages. Setting an adapter does not
        // fire onPageSelected for the initial page, which would otherwise never get its listener.
        viewPager.post(() -> mPageChangeListener.onPageSelected(viewPager.getCurrentItem()));
    }

    private String[] getTitles(List<Exercise> exerciseList, boolean shortTitles) {
        String[] result = new String[exerciseList.size()];
        for (int i = 0; i < result.length; i++) {
            // Titles are numbered from 1, so the second child becomes "2. " followed by its best
            // name, then ellipsized to 12 when short titles are requested.
            String title = (i+1) + ". " + exerciseList.get(i).getThExercise().getBestName();
            if (shortTitles)
                title = MyLib.ellipsize(title, 12);
            result[i] = title;
        }
        return result;
    }

    /**
     * Pager adapter with one exercise fragment per superset exercise.
     */
    public class AppSectionsPagerAdapter extends CustomPagerAdapter {

        /**
         * The same list the titles were built from, so page positions and titles line up.
         */
        private final List<Exercise> mExerciseList;

        public AppSectionsPagerAdapter(FragmentManager fm, List<Exercise> exerciseList, boolean shortTitles) {
            super(fm, WExerciseActivity.this.getTitles(exerciseList, shortTitles));
            mExerciseList = exerciseList;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is created from the id of the child exercise at that position.
            return WExerciseFragment.newInstance(mExerciseList.get(position).id);
        }
    }

    //region Finishing methods

    /**
     * Show confirmation dialog after completing
     */
    private void showFinishWExerciseDialog() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.wExercise_finish_msg)
                .setPositiveButton(R.string.action_finish, (dialog, which) -> finishExercise())
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void finishExercise() {
        // The finish time is stored first, followed by the owner's statistics and the active
        // workout update, before new records are checked.
        mWExercise.setFinished(System.currentTimeMillis());
        mWExercise.getOwner().calcAndSaveStatistic();
        ActiveWorkoutManager.INSTANCE.updateAllAsync();

        List<RecordNew> list = getNewRecords();
        // если есть новые рекорды -> переходим к показу, иначе закрываем активити
        if (list.size() == 0) {
            closeAsFinished();
            if (mShowInterstitialOnFinish) {
                AdManagerAppodeal.showInterstitial(this);
            }
        } else {
            // The records are handed over through a static field, not the intent. The OK result
            // for REQUEST_RECORDS_SHOWING then leads to closeAsFinished.
            WExerciseNewRecordsActivity.sNewRecords = list;
            startActivityForResult(new Intent(this, WExerciseNewRecordsActivity.class),
                    REQUEST_RECORDS_SHOWING);
        }
    }

    private List<RecordNew> getNewRecords() {
        List<RecordNew> list = new ArrayList<>();
        // Records are reported only for exercises with at least this many checked workouts
        // (default 5). For example, a child with 4 checked workouts adds nothing.
        int minAmountForAnalyzing = PrefManager.get().getInt("defaultWorkoutAmountForShowingRecordMsg", 5);

        if (mWExercise.hasChild) {
            for (WExercise we : mWExercise.getChildWExercises()) {
                if (we.getGlobalRecords().checkedWorkoutsAmount >= minAmountForAnalyzing)
                    list.addAll(we.getNewRecords());
            }
        } else {
            if (mWExercise.getGlobalRecords().checkedWorkoutsAmount >= minAmountForAnalyzing)
                list.addAll(mWExercise.getNewRecords());
        }
        return list;
    }

    /**
     * Close activity and return exercise id
     */
    private void closeAsFinished() {
        Intent data = new Intent();
        data.putExtra(FINISHED_EXERCISE_ID, mWExercise.id);
        setResult(RESULT_OK, data);
        finish();
    }

    private void handleFinishClicked() {
        // Must load ad first. Showing will be successful if load complete
        if (!mShowInterstitialOnFinish &&
                AdManagerAppodeal.isInterstitialAllowed(ConfigManager.INSTANCE.getAfterWExercise())){
            mShowInterstitialOnFinish = true;
            AdManagerAppodeal.INSTANCE.loadInterstitial(this);
        }

        // With this preference off (it defaults to on), the exercise finishes without a
        // confirmation dialog.
        boolean askAboutFinish = PrefManager.get().getBoolean(
                "askAboutFinishWorkout", true);
        if (askAboutFinish) {
            showFinishWExerciseDialog();
        } else {
            finishExercise();
        }
    }
    //endregion Finishing methods

    /**
     * Оповещает о том, что сет успешно проведен, но цикл не успели закончить.
     */
    private void showLoopProblemDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.superset_loopIsNotFinished_title)
                .setMessage(R.string.superset_loopIsNotFinished_msg)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    /**
     * Открывает таймер для заданного сета если этого требуют настройки
     * @param set set after which timer maybe opening (may be any set in this exercise)
     */
    private void autoOpenTimerIfNecessary(Set set) {
        if (!mWExercise.isRoot()) // timer only after sets of this&root
            return;

        if (mWExercise.getState() != WExercise.WExerciseState.WEXERCISE_IN_PROCESS)
            return; // exercise must be valid

        // Auto-opening defaults to off. The delay defaults to 2, and 0 opens the timer at once
        // instead of through the snackbar.
        boolean autoStart = PrefManager.get().getBoolean("isAutoForwardToTimer", false);
        if (!autoStart)
            return;

        int delay = PrefManager.get().getInt("autoForwardToTimerDelay", 2);
        if (delay == 0) {
            openTimerActivity(set.finishDateTime);
        } else {
            showAutoActionSnackbar(
                    getString(R.string.timer_autoOpening_msg),
                    delay,
                    () -> openTimerActivity(set.finishDateTime));
        }
    }

    private void openTimerActivity(long signalTime) {
        // The set's finish time is passed as the signal time, together with the active workout's
        // alarm time and the setAuto flag.
        Intent i = new Intent(WExerciseActivity.this, TimerActivity.class);
        i.putExtra("signal_time", signalTime);
        i.putExtra("alarm_time",
                ActiveWorkoutManager.INSTANCE.getAlarmTime());
        i.putExtra("setAuto", true);
        startActivity(i);
    }

    private void showSupersetFinishingHintDialog() {
        // Only the don't-remind button saves the flag that suppresses this dialog in onCreate; OK
        // lets it appear again next time.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.wExercise_supersetHint_title)
                .setMessage(R.string.wExercise_supersetHint_msg)
                .setNegativeButton(R.string.action_gotItDontRemind,
                        (dialog, which) -> PrefManager.get().save("isSupersetFinishingHintUnderstood", true))
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }
}
