/*
 * Creates or edits one exercise entry that belongs to either a program day or a workout, choosing
 * which from an entity type and id passed in the fragment arguments. onCreateView works out the
 * owner and the Exercise from that type, binds the views and, for a new entry, sets default
 * measures and opens the handbook chooser. The Exercise object is the shared state: pickers, popup
 * menus and returned activity results write into it and then redraw through the update methods,
 * while the checkboxes, strategy text and one-rep-max text are copied back only by
 * prepareForSaving. The done button checks the form, then either adds the exercise to its owner or
 * saves it, and reports the outcome through ExerciseListener; the options menu handles deleting
 * and turning the exercise into a superset.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.ExerciseOwnerInterface;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment;
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.handbooks.HandbookActivity;
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.torlaria.gymup.presentation.tools.calcs.CalcActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import timber.log.Timber;

/**
 * Needs the arguments built by newInstance; without them onCreateView returns no view.
 */
public class ExerciseInfoAeFragment extends MyFragment {
    private static final String ARGUMENT_ENTITY_TYPE = "entity_type";
    private static final String ARGUMENT_ENTITY_ID = "entity_id";

    /**
     * Request codes tell onActivityResult which launched screen is returning; the chooser and the
     * handbook detail screen share the first one.
     */
    private final int REQUEST_TH_EXERCISE_CHOOSING = 2;
    private final int REQUEST_COMMENT_CHOOSING = 3;
    /**
     * An id of -1 marks an exercise that is not yet stored; this decides the button label, the
     * visible menu items and whether done adds or saves.
     */
    private Exercise mExercise;
    /**
     * The Day or Workout that receives addExercise and deleteExercise calls; for an existing
     * exercise it is taken from the exercise itself.
     */
    private ExerciseOwnerInterface mAbstractOwner;
    /**
     * Set by every rest change (pickers and popup menu); when an existing workout exercise is
     * saved with this set, active workouts are refreshed.
     */
    private boolean mIsRestEdited = false;
    /**
     * May stay null; each callback site checks it before calling.
     */
    private ExerciseListener mExerciseListener;

    private LinearLayout mLlThExerciseSection;
    private ImageView mIvImage;
    private TextView mTvName, mTvMainInfo, mTvComment;
    private ImageButton mIbChooseAnother;
    private ImageView mIvStrategyTooltip;
    private EditText mEtStrategy;
    private TextView mTvChooseStrategy;

    private ImageView mIvRestTooltip;
    private LinearLayout mLlRestSection;
    private ImageButton mIbRestTimesMore;
    private LinearLayout mLlRestAfterWarming, mLlRestAfterWorking, mLlRestAfterExercise;
    private TextView mTvRestAfterWarming, mTvRestAfterWorking, mTvRestAfterExercise;

    private ImageView mIvMeasuresTooltip;
    private CheckBox mCbMeasureWeight, mCbMeasureDistance, mCbMeasureTime, mCbMeasureReps;

    private ImageView mIvOneRepMaxTooltip;
    private LinearLayout mLlOneRepMaxSection;
    private ImageButton mIbOneRepMaxMore;
    private EditText mEtOneRepMax;

    private ImageView mIvVisualLabelTooltip;
    private TextView mTvVisualLabel;

    private MaterialButton mBtnDone;

    public ExerciseInfoAeFragment() {
        // Required empty public constructor
    }

    /**
     * @param entityType 1 - new day exercise,
     *                   2 - exist day exercise,
     *                   3 - new day superset. child exercise is this,
     *                   4 - new workout exercise,
     *                   5 - exist workout exercise,
     *                   6 - new workout superset. child exercise is this
     */
    public static ExerciseInfoAeFragment newInstance(long entityId, int entityType) {
        // Only the type code and the id travel in the arguments; everything else is loaded in
        // onCreateView.
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ENTITY_TYPE, entityType);
        args.putLong(ARGUMENT_ENTITY_ID, entityId);
        ExerciseInfoAeFragment fragment = new ExerciseInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exercise, container, false);

        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        int entityType = args.getInt(ARGUMENT_ENTITY_TYPE, -1);
        long entityId = args.getLong(ARGUMENT_ENTITY_ID, -1);

        // owner type: 1 - day, 2 - workout
        try {
            // Types 1 to 3 build an Exercise with owner code 1 (day) and types 4 to 6 with code 2
            // (workout). For types 2 and 5 the id is the exercise's own id; for 1 and 4 it is the
            // owner's id; for 3 and 6 it is the id of the parent exercise.
            switch (entityType) {
                case 1: { // new day exercise
                    // Example: newInstance(42, 1) gives a Day(42) owner and an unsaved Exercise
                    // with owner code 1.
                    mAbstractOwner = new Day(entityId);
                    mExercise = new Exercise(1);
                    break;
                }
                case 2: { // exist day exercise
                    mExercise = new Exercise(entityId, 1);
                    mAbstractOwner = mExercise.getAbstractOwner();
                    break;
                }
                // The parent exercise is loaded only to find its owner; the new child shares that
                // owner and links to the parent through parentId.
                case 3: { // new day superset. child exercise is this
                    mAbstractOwner = new Exercise(entityId, 1)
                            .getAbstractOwner();
                    mExercise = new Exercise(1);
                    mExercise.parentId = entityId;
                    break;
                }
                case 4: { // new workout exercise
                    mAbstractOwner = new Workout(entityId);
                    mExercise = new Exercise(2);
                    break;
                }

                case 5: { // exist workout exercise
                    mExercise = new Exercise(entityId, 2);
                    mAbstractOwner = mExercise.getAbstractOwner();
                    break;
                }
                case 6: { // new workout superset. child exercise is this
                    mAbstractOwner = new Exercise(entityId, 2)
                            .getAbstractOwner();
                    mExercise = new Exercise(2);
                    mExercise.parentId = entityId;
                    break;
                }
            }
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mLlThExerciseSection = v.findViewById(R.id.ll_thExerciseSection);
        mIvImage = v.findViewById(R.id.iv_image);
        mTvName = v.findViewById(R.id.tv_name);
        mTvMainInfo = v.findViewById(R.id.tv_mainInfo);
        mTvComment = v.findViewById(R.id.tv_comment);
        mIbChooseAnother = v.findViewById(R.id.ib_chooseAnother);
        mIvStrategyTooltip = v.findViewById(R.id.iv_strategyTooltip);
        mEtStrategy = v.findViewById(R.id.et_strategy);
        mTvChooseStrategy = v.findViewById(R.id.tv_chooseStrategy);

        mIvRestTooltip = v.findViewById(R.id.iv_restTooltip);
        mLlRestSection = v.findViewById(R.id.ll_restSection);
        mIbRestTimesMore = v.findViewById(R.id.ib_restTimesMore);
        mLlRestAfterWarming = v.findViewById(R.id.ll_restAfterWarming);
        mLlRestAfterWorking = v.findViewById(R.id.ll_restAfterWorking);
        mLlRestAfterExercise = v.findViewById(R.id.ll_restAfterExercise);
        mTvRestAfterWarming = v.findViewById(R.id.tv_restAfterWarming);
        mTvRestAfterWorking = v.findViewById(R.id.tv_restAfterWorking);
        mTvRestAfterExercise = v.findViewById(R.id.tv_restAfterExercise);

        mIvMeasuresTooltip = v.findViewById(R.id.iv_measuresTooltip);
        mCbMeasureWeight = v.findViewById(R.id.cb_measureWeight);
        mCbMeasureDistance = v.findViewById(R.id.cb_measureDistance);
        mCbMeasureTime = v.findViewById(R.id.cb_measureTime);
        mCbMeasureReps = v.findViewById(R.id.cb_measureReps);

        mIvOneRepMaxTooltip = v.findViewById(R.id.iv_oneRepMaxTooltip);
        mLlOneRepMaxSection = v.findViewById(R.id.ll_oneRepMaxSection);
        mIbOneRepMaxMore = v.findViewById(R.id.ib_oneRepMaxMore);
        mEtOneRepMax = v.findViewById(R.id.et_oneRepMax);

        mIvVisualLabelTooltip = v.findViewById(R.id.iv_visualLabelTooltip);
        mTvVisualLabel = v.findViewById(R.id.tv_visualLabel);

        mBtnDone = v.findViewById(R.id.btn_mainAction);

        // A new exercise starts out measuring weight and reps.
        if (mExercise.id == -1) {
            mExercise.isMeasureWeight = true;
            mExercise.isMeasureDistance = false;
            mExercise.isMeasureTime = false;
            mExercise.isMeasureReps = true;

            // The chooser opens only on first creation, so recreating the fragment does not launch
            // a second chooser over the one that is already open.
            if (savedInstanceState == null) {
                openChooseExerciseActivity();
            }
        }
        mBtnDone.setText((mExercise.id == -1) ? R.string.action_add : R.string.action_save);
        // Restores exactly the five values written by onSaveInstanceState; a stored thExerciseId
        // of -1 means none had been chosen, so setThExercise is skipped.
        if (savedInstanceState != null) {
            long thExerciseId = savedInstanceState.getLong("thExerciseId", -1);
            if (thExerciseId != -1) {
                mExercise.setThExercise(thExerciseId);
            }
            mExercise.restAfterWarming = savedInstanceState.getInt("restAfterWarming", -1);
            mExercise.restAfterWorking = savedInstanceState.getInt("restAfterWorking", -1);
            mExercise.restAfterExercise = savedInstanceState.getInt("restAfterExercise", -1);
            mExercise.color = savedInstanceState.getInt("color", -1);
        }
        // Runs after the restore so the views show the restored handbook exercise, rest times and
        // color.
        fillViews();
        setHasOptionsMenu(true);

        // Whether done adds or saves is fixed here, once, from the id at creation time; the button
        // lambda does not check the id again.
        setListeners(mExercise.id == -1);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves only the values changed by the chooser, the pickers and the color dialog; -1
        // stands for unset in each of them.
        outState.putLong("thExerciseId", mExercise.thExerciseId);
        outState.putInt("restAfterWarming", mExercise.restAfterWarming);
        outState.putInt("restAfterWorking", mExercise.restAfterWorking);
        outState.putInt("restAfterExercise", mExercise.restAfterExercise);
        outState.putInt("color", mExercise.color);
        super.onSaveInstanceState(outState);
    }

    // =============================================================================================
    // Private
    // =============================================================================================
    private void setListeners(boolean isAdding) {
        // Opens the detail screen for the current handbook exercise; its result comes back under
        // the chooser's request code, so one branch in onActivityResult handles both.
        mLlThExerciseSection.setOnClickListener(view -> {
            Intent intent = new Intent(mAct, ThExerciseActivity.class);
            intent.putExtra("th_exercise_id", mExercise.thExerciseId);
            intent.putExtra("mode", 2);
            startActivityForResult(intent, REQUEST_TH_EXERCISE_CHOOSING);
        });

        mIbChooseAnother.setOnClickListener(view -> openChooseExerciseActivity());

        mIvStrategyTooltip.setOnClickListener(view -> TooltipManager.INSTANCE.showCommonTooltip(
                mAct, view, R.string.exercise_strategy_tooltip, "exercise_strategy"));

        // The comment picker starts with the current strategy text and the handbook exercise id;
        // the text it returns replaces the field in onActivityResult.
        mTvChooseStrategy.setOnClickListener(view -> {
            Intent intent = CommentActivity.getIntent(mAct, mEtStrategy.getText().toString(),
                    CommentActivity.TYPE_EXERCISE_STRATEGY, mExercise.thExerciseId);
            startActivityForResult(intent, REQUEST_COMMENT_CHOOSING);
        });

        mIvRestTooltip.setOnClickListener(view -> TooltipManager.INSTANCE.showCommonTooltip(
                mAct, view, R.string.exercise_rest_tooltip, "exercise_rest"));

        // When this rest time is unset (-1) the dialog starts at the global warm-up rest
        // preference, otherwise at the current value. Example: -1 with a preference of 90 opens at
        // 90; picking 120 stores 120 and shows it formatted. Clearing stores -1 and empties the
        // label so the hint shows.
        mLlRestAfterWarming.setOnClickListener(view -> {
            int currRestTime = mExercise.restAfterWarming;
            PickDurationFragment.Companion.newInstance(2,
                    (currRestTime == -1) ? PrefManager.get().getRestTime1() : currRestTime,
                    getString(R.string.exercise_warmupRest_title),
                    getString(R.string.action_clear),
                    new PickDurationFragment.DurationListener() {

                        @Override
                        public void onPicked(int seconds) {
                            mTvRestAfterWarming.setText(DateUtils.getSmartFormattedTime(seconds));
                            mExercise.restAfterWarming = seconds;
                            mIsRestEdited = true;
                        }

                        @Override
                        public void onCleared() {
                            mTvRestAfterWarming.setText("");
                            mExercise.restAfterWarming = -1;
                            mIsRestEdited = true;
                        }
                    })
                    .show(mAct.getSupportFragmentManager(), "dlg1");
        });

        // Same pattern as the warm-up rest, falling back to the second global rest preference.
        mLlRestAfterWorking.setOnClickListener(view -> {
            int currRestTime = mExercise.restAfterWorking;
            PickDurationFragment.Companion.newInstance(2,
                    (currRestTime == -1) ? PrefManager.get().getRestTime2() : currRestTime,
                    getString(R.string.exercise_workingRest_title),
                    getString(R.string.action_clear),
                    new PickDurationFragment.DurationListener() {

                        @Override
                        public void onPicked(int seconds) {
                            mTvRestAfterWorking.setText(DateUtils.getSmartFormattedTime(seconds));
                            mExercise.restAfterWorking = seconds;
                            mIsRestEdited = true;
                        }

                        @Override
                        public void onCleared() {
                            mTvRestAfterWorking.setText("");
                            mExercise.restAfterWorking = -1;
                            mIsRestEdited = true;
                        }
                    })
                    .show(mAct.getSupportFragmentManager(), "dlg1");
        });

        // Same pattern again, falling back to the third global rest preference.
        mLlRestAfterExercise.setOnClickListener(view -> {
            int currRestTime = mExercise.restAfterExercise;
            PickDurationFragment.Companion.newInstance(2,
                    (currRestTime == -1) ? PrefManager.get().getRestTime3() : currRestTime,
                    getString(R.string.exercise_rest_title),
                    getString(R.string.action_clear),
                    new PickDurationFragment.DurationListener() {

                        @Override
                        public void onPicked(int seconds) {
                            mTvRestAfterExercise.setText(DateUtils.getSmartFormattedTime(seconds));
                            mExercise.restAfterExercise = seconds;
                            mIsRestEdited = true;
                        }

                        @Override
                        public void onCleared() {
                            mTvRestAfterExercise.setText("");
                            mExercise.restAfterExercise = -1;
                            mIsRestEdited = true;
                        }
                    })
                    .show(mAct.getSupportFragmentManager(), "dlg1");
        });

        mIbRestTimesMore.setOnClickListener(view -> showRestPopupMenu());

        mIvMeasuresTooltip.setOnClickListener(view -> TooltipManager.INSTANCE.showCommonTooltip(
                mAct, view, R.string.exercise_measures_tooltip, "exercise_measures"));

        // Only the weight checkbox has a listener, because it shows or hides the one-rep-max
        // section; the other checkboxes are read in prepareForSaving.
        mCbMeasureWeight.setOnClickListener(view -> updateOneRepMaxSection(true));

        mIvOneRepMaxTooltip.setOnClickListener(view -> TooltipManager.INSTANCE.showCommonTooltip(
                mAct, view, R.string.exercise_oneRepMax_tooltip, "exercise_oneRepMax"));

        mIbOneRepMaxMore.setOnClickListener(view -> showOrmPopupMenu());

        mIvVisualLabelTooltip.setOnClickListener(view -> TooltipManager.INSTANCE.showCommonTooltip(
                mAct, view, R.string.exercise_visualLabel_tooltip, "exercise_visualLabel"));

        // The chosen color is written into the exercise; clearing stores -1, which
        // updateVisualLabel shows as empty text.
        mTvVisualLabel.setOnClickListener(view -> {
            PickColorFragment.ColorListener colorListener = new PickColorFragment.ColorListener() {
                @Override
                public void onPicked(int color) {
                    mExercise.color = color;
                    updateVisualLabel();
                }

                @Override
                public void onCleared() {
                    mExercise.color = -1;
                    updateVisualLabel();
                }
            };
            PickColorFragment.Companion.newInstance(mExercise.color, colorListener)
                    .show(mAct.getSupportFragmentManager(), "dlg1");
        });

        // A handbook exercise must be chosen and at least one measure checked; for example, with
        // all four boxes unchecked a toast is shown and nothing is stored.
        mBtnDone.setOnClickListener(view -> {
            // check correct filling
            if (mExercise.thExerciseId == -1 ||
                    !(mCbMeasureWeight.isChecked() || mCbMeasureDistance.isChecked() ||
                            mCbMeasureTime.isChecked() || mCbMeasureReps.isChecked())
            ) {
                Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG).show();
                return;
            }

            // Copies the checkboxes, strategy text and one-rep max into mExercise before either
            // path persists it.
            prepareForSaving();
            // A new exercise is handed to its owner to add; an existing one is saved directly.
            if (isAdding) {
                mAbstractOwner.addExercise(mExercise);
                if (mExerciseListener != null) {
                    mExerciseListener.onExerciseAdded(mExercise);
                }
            } else {
                mExercise.save();
                // The active-workout refresh runs only for workout exercises and only when a rest
                // time was changed on this screen.
                if (mIsRestEdited && mAbstractOwner instanceof Workout) {
                    ActiveWorkoutManager.INSTANCE.updateAllAsync();
                }
                if (mExerciseListener != null) {
                    mExerciseListener.onExerciseEdited(mExercise);
                }
            }
        });
    }

    /**
     * The section is visible only while weight is measured. Each time it is shown, its text is
     * reloaded from mExercise.oneRepMax, which holds the last value set by code or by
     * prepareForSaving, not any unsaved typing; -1 shows as empty.
     */
    private void updateOneRepMaxSection(boolean isAnim) {
        if (mCbMeasureWeight.isChecked()) {
            mEtOneRepMax.setText((mExercise.oneRepMax == -1) ? "" :
                    MyLib.getWLN(mExercise.oneRepMax));
            // The early returns keep an expand or collapse from running again when the section is
            // already in the target state.
            if (mLlOneRepMaxSection.getVisibility() == View.VISIBLE) {
                return;
            }
            if (isAnim) {
                MyLib.expand(mLlOneRepMaxSection);
            } else {
                mLlOneRepMaxSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLlOneRepMaxSection.getVisibility() == View.GONE) {
                return;
            }
            if (isAnim) {
                MyLib.collapse(mLlOneRepMaxSection);
            } else {
                mLlOneRepMaxSection.setVisibility(View.GONE);
            }
        }
    }

    // ================= flow events
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TH_EXERCISE_CHOOSING:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // After a handbook exercise is picked, calcOptimalMeasures recomputes the
                    // measure flags, and workout exercises (owner code 2) also run
                    // calcParamsIfNecessary. The sections are then redrawn, so the checkboxes take
                    // on the computed flags.
                    long tExerciseId = data.getLongExtra("th_exercise_id", -1);
                    mExercise.setThExercise(tExerciseId);
                    // optimal measures autocomplete
                    mExercise.calcOptimalMeasures();
                    if (mExercise.owner == 2) { // workout exercise
                        mExercise.calcParamsIfNecessary();
                    }
                    updateThExerciseSection();
                    updateRestSection();
                    updateMeasuresSection();
                    updateOneRepMaxSection(false);
                } else {
                    // If the chooser is left without any handbook exercise ever having been
                    // chosen, the screen closes so no exercise remains without one.
                    if (mExercise.thExerciseId == -1) { // required to avoid empty ex without thEx
                        mAct.finish();
                        return;
                    }
                    // When the current handbook exercise was added by the user, it is reloaded by
                    // id so that changes made on the other screen show; if the reload fails the
                    // screen closes.
                    if (mExercise.getThExercise().isAddedByUser) { // on back with user exercise thExerId
                        mExercise.setThExercise(mExercise.thExerciseId);
                        try {
                            mExercise.getThExercise();
                        } catch (Exception e) {
                            Timber.e(e);
                            mAct.finish();
                            return;
                        }
                        updateThExerciseSection();
                    }
                }
                break;
            case REQUEST_COMMENT_CHOOSING:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen text goes only into the field; it reaches mExercise.rule in
                    // prepareForSaving.
                    String comment = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                    mEtStrategy.setText(comment);
                }
                break;
        }
    }

    /**
     * used for updatingExercise ThExercise section UI
     * use when mExercise.thExerciseId is actually
     */
    private void updateThExerciseSection() {
        // With no handbook exercise chosen there is nothing to draw, and the section keeps its
        // layout defaults.
        if (mExercise.thExerciseId == -1) {
            return;
        }
        ThExercise tExercise = mExercise.getThExercise();

        mIvImage.setImageDrawable(tExercise.getBestThumb());
        mTvName.setText(tExercise.getBestName());
        mTvMainInfo.setText(tExercise.getMainInfo(true));

        // The comment is hidden first and shown only when one exists, so text left from a
        // previously shown handbook exercise does not remain.
        mTvComment.setVisibility(View.GONE);
        if (tExercise.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(tExercise.comment);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_exercise, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete shows only for stored exercises; the superset transform only for stored root
        // exercises; the superset help only for new exercises until the user taps the don't-remind
        // button.
        menu.findItem(R.id.menu_delete).setVisible(mExercise.id != -1);
        menu.findItem(R.id.menu_transformToSuperset).setVisible(mExercise.id != -1 && mExercise.isRoot());
        menu.findItem(R.id.menu_supersetFaq).setVisible(
                mExercise.id == -1 && !PrefManager.get().getBoolean("isSupersetHintUnderstood", false));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // Runs only after the user confirms; workouts also refresh the active-workout state.
            mAct.showDeleteDialog(() -> {
                mAbstractOwner.deleteExercise(mExercise);
                if (mAbstractOwner instanceof Workout) {
                    ActiveWorkoutManager.INSTANCE.updateAllAsync();
                }
                if (mExerciseListener != null) {
                    mExerciseListener.onExerciseDeleted(mExercise);
                }
            });
            return true;
        } else if (item.getItemId() == R.id.menu_transformToSuperset) {
            // The new parent takes this exercise's place in the order and copies its three rest
            // times. The owner then adds it, and the id read after addExercise becomes this
            // exercise's parentId.
            Exercise parentExercise = new Exercise();
            parentExercise.hasChild = true;
            parentExercise.orderNum = mExercise.orderNum;
            parentExercise.restAfterWarming = mExercise.restAfterWarming;
            parentExercise.restAfterWorking = mExercise.restAfterWorking;
            parentExercise.restAfterExercise = mExercise.restAfterExercise;

            mAbstractOwner.addExercise(parentExercise);
            mExercise.parentId = parentExercise.id;
            // The child gets the current time in milliseconds as its new order value before it is
            // saved.
            mExercise.orderNum = System.currentTimeMillis();
            mExercise.save();

            if (mExerciseListener != null) {
                mExerciseListener.onExerciseTransformedToSuperset(parentExercise);
            }
        } else if (item.getItemId() == R.id.menu_supersetFaq) {
            showSupersetHintDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rest times are shown only for root exercises. For day exercises (owner code 1) the rest
     * fields and the one-rep-max field get the same auto hint, which is what an empty field
     * displays.
     */
    private void fillViews() {
        updateThExerciseSection();
        updateMeasuresSection();

        mLlRestSection.setVisibility(View.GONE);
        if (mExercise.isRoot()) {
            mLlRestSection.setVisibility(View.VISIBLE);
            if (mExercise.owner == 1) { // day exercise
                mTvRestAfterWarming.setHint(R.string.exercise_restAuto_hint);
                mTvRestAfterWorking.setHint(R.string.exercise_restAuto_hint);
                mTvRestAfterExercise.setHint(R.string.exercise_restAuto_hint);
                mEtOneRepMax.setHint(R.string.exercise_restAuto_hint);
            }
        }
        updateRestSection();

        if (mExercise.rule != null) {
            mEtStrategy.setText(mExercise.rule);
        }

        updateOneRepMaxSection(false);
        updateVisualLabel();

        // The decimal input filter is applied to the one-rep-max field after its text has been
        // set.
        ExtensionsKt.applyDecimalFilter(mEtOneRepMax, false, 10, 2);
    }

    /**
     * The reverse of the checkbox copy in prepareForSaving: model flags to checkboxes.
     */
    private void updateMeasuresSection() {
        mCbMeasureWeight.setChecked(mExercise.isMeasureWeight);
        mCbMeasureDistance.setChecked(mExercise.isMeasureDistance);
        mCbMeasureTime.setChecked(mExercise.isMeasureTime);
        mCbMeasureReps.setChecked(mExercise.isMeasureReps);
    }

    private void showRestPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(mAct, mIbRestTimesMore, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_rest);

        // The clear item's title depends on whether the exercise belongs to a day or a workout.
        String clearButtonTitle = getString((mExercise.owner == 1) ?
                R.string.exercise_clearV1_action :
                R.string.exercise_clearV2_action
        );
        popupMenu.getMenu().findItem(R.id.menu_clear).setTitle(clearButtonTitle);

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_setPrevious) {
                // The form is copied into mExercise first, so the lookup of the last matching
                // workout exercise sees the current state. When none is found a toast is shown and
                // nothing changes; otherwise its three rest times are copied.
                prepareForSaving();
                WExercise prevWExercise = WorkoutManager.get().getLastSameExercise(mExercise);
                if (prevWExercise == null) {
                    Toast.makeText(mAct, R.string.exercise_noPerforming_error, Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }
                mExercise.restAfterWarming = prevWExercise.restAfterWarming;
                mExercise.restAfterWorking = prevWExercise.restAfterWorking;
                mExercise.restAfterExercise = prevWExercise.restAfterExercise;
                updateRestSection();
                mIsRestEdited = true;
                return true;
            } else if (item.getItemId() == R.id.menu_setGlobal) {
                // Copies the three global rest preferences into this exercise as explicit values.
                mExercise.restAfterWarming = PrefManager.get().getRestTime1();
                mExercise.restAfterWorking = PrefManager.get().getRestTime2();
                mExercise.restAfterExercise = PrefManager.get().getRestTime3();
                updateRestSection();
                mIsRestEdited = true;
                return true;
            } else if (item.getItemId() == R.id.menu_clear) {
                // All three rest times become unset; workout exercises with automatic rest
                // calculation enabled also get a hint toast.
                mExercise.restAfterWarming = -1;
                mExercise.restAfterWorking = -1;
                mExercise.restAfterExercise = -1;
                updateRestSection();
                mIsRestEdited = true;
                if (mExercise.owner == 2
                        && PrefManager.get().isAutoCalcRestTime()) {
                    Toast.makeText(
                            mAct,
                            R.string.exercise_disableRestCalculating_hint,
                            Toast.LENGTH_LONG
                    ).show();
                }
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    private void showOrmPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(mAct, mIbOneRepMaxMore, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_orm);

        // Same layout as the rest menu, with the clear title again chosen by owner code.
        int clearActionString = (mExercise.owner == 1) ?
                R.string.exercise_clearV1_action :
                R.string.exercise_clearV3_action;
        popupMenu.getMenu().findItem(R.id.menu_clear).setTitle(
                getString(clearActionString));

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_setPrevious) {
                // As in the rest menu, the form is copied into the model before the lookup, and
                // only the one-rep max is copied from the matching workout exercise.
                prepareForSaving();
                WExercise prevWExercise = WorkoutManager.get().getLastSameExercise(mExercise);
                if (prevWExercise == null) {
                    Toast.makeText(mAct, R.string.exercise_noPerforming_error, Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }
                mExercise.oneRepMax = prevWExercise.oneRepMax;
                updateOneRepMaxSection(false);
                return true;
            } else if (item.getItemId() == R.id.menu_calc) {
                // Opens the calculator screen; its result is not read back here.
                Intent intent = new Intent(mAct, CalcActivity.class);
                intent.putExtra("calcNum", 0);
                startActivity(intent);
                return true;
            } else if (item.getItemId() == R.id.menu_clear) {
                // Clearing stores -1, which the section shows as an empty field; workout exercises
                // with automatic one-rep-max calculation enabled also get a hint toast.
                mExercise.oneRepMax = -1;
                updateOneRepMaxSection(false);
                if (mExercise.owner == 2 &&
                        PrefManager.get().isAutoCalcOneRepMax()) { // oneRepMax auto compute enabled
                    Toast.makeText(
                            mAct,
                            R.string.exercise_disableRestCalculating_hint,
                            Toast.LENGTH_LONG
                    ).show();
                }
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Each unset (-1) rest time shows as empty text so the field's hint appears; any other value
     * is shown in seconds as formatted by DateUtils.
     */
    private void updateRestSection() {
        String restString = mExercise.restAfterWarming == -1 ? "" :
                DateUtils.getSmartFormattedTime(mExercise.restAfterWarming);
        mTvRestAfterWarming.setText(restString);

        restString = mExercise.restAfterWorking == -1 ? "" :
                DateUtils.getSmartFormattedTime(mExercise.restAfterWorking);
        mTvRestAfterWorking.setText(restString);

        restString = mExercise.restAfterExercise == -1 ? "" :
                DateUtils.getSmartFormattedTime(mExercise.restAfterExercise);
        mTvRestAfterExercise.setText(restString);
    }

    /**
     * The chooser starts from the current handbook exercise id, which is -1 for a new exercise,
     * and its result arrives under REQUEST_TH_EXERCISE_CHOOSING.
     */
    private void openChooseExerciseActivity() {
        Intent intent = HandbookActivity.getStartIntent_chooseThExercise(mAct, mExercise.thExerciseId);
        startActivityForResult(intent, REQUEST_TH_EXERCISE_CHOOSING);
    }

    /**
     * Copies the current form state into mExercise; it must run before any save, add or
     * previous-value lookup. A one-rep max such as "82.5" parses to 82.5; text that does not
     * parse, including a blank field, stores -1.
     */
    private void prepareForSaving() {
        mExercise.isMeasureWeight = mCbMeasureWeight.isChecked();
        mExercise.isMeasureDistance = mCbMeasureDistance.isChecked();
        mExercise.isMeasureTime = mCbMeasureTime.isChecked();
        mExercise.isMeasureReps = mCbMeasureReps.isChecked();
        mExercise.rule = mEtStrategy.getText().toString();
        try {
            mExercise.oneRepMax = Float.parseFloat(mEtOneRepMax.getText().toString());
        } catch (Exception e) {
            mExercise.oneRepMax = -1;
        }
    }
    // =============================================================================================
    // Public
    // =============================================================================================

    public void setExerciseListener(ExerciseListener exerciseListener) {
        // Called by the host to receive the add, edit, delete and transform callbacks.
        mExerciseListener = exerciseListener;
    }

    /**
     * The don't-remind button stores the preference that hides the superset help item in
     * onPrepareOptionsMenu; OK only closes the dialog.
     */
    private void showSupersetHintDialog() {
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.exercise_supersetHint_title)
                .setMessage(R.string.exercise_supersetHint_msg)
                .setNegativeButton(R.string.action_gotItDontRemind, (dialog, which) -> {
                    PrefManager.get().save("isSupersetHintUnderstood", true);
                })
                .setPositiveButton(R.string.action_ok,null)
                .show();
    }

    /**
     * A color of -1 means no label and shows empty text; any other value is drawn as a colored
     * dot.
     */
    private void updateVisualLabel() {
        mTvVisualLabel.setText(
                (mExercise.color == -1) ? "" : MyLib.getColoredDot(mExercise.color)
        );
    }
    /**
     * Callbacks fire after the exercise has been added, saved or deleted, or after the new
     * superset parent has been created; the transform callback receives the parent, not the edited
     * exercise.
     */
    public interface ExerciseListener {

        void onExerciseAdded(Exercise exercise);

        void onExerciseEdited(Exercise exercise);

        void onExerciseDeleted(Exercise exercise);

        void onExerciseTransformedToSuperset(Exercise parentExercise);
    }
}
