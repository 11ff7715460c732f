/*
 * Edits one training set: it either adds a new set to an exercise or changes an existing one,
 * filling the form from a stored set, a pattern set or defaults. onCreateView loads the WExercise
 * and Set from the argument ids and binds the views. It then copies the model into the widgets
 * through fillFragment and only afterwards wires the listeners. Those listeners write every edit
 * straight back into the shared mSet and refresh the derived stats. Plus and minus buttons move
 * values by the exercise's configured step, and holding a button repeats the step through a
 * Handler. The Done button adds or saves the set and reports to an optional SetListener, and the
 * delete menu item reports the same way.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.base.view.MySwitcher;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.torlaria.gymup.feature.timer.stopwatch.presentation.StopwatchTimerActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Methods that run after onCreateView read mSet and mWExercise without null checks, so they depend
 * on onCreateView having loaded both.
 */
public class SetFragment extends MyFragment {
    private static final String ARGUMENT_EXERCISE_ID = "exerciseId";
    private static final String ARGUMENT_SET_ID = "setId";
    private static final String ARGUMENT_PATTERN_SET_ID = "patternSetId";
    private static final String ARGUMENT_WEIGHT_UNIT = "weight_unit";
    private static final String ARGUMENT_DISTANCE_UNIT = "distance_unit";
    /**
     * Request codes that onActivityResult tells apart. The timer result carries elapsed seconds
     * and the comment result carries the chosen text.
     */
    private final int REQUEST_CUSTOM_TIMER = 1;
    private final int REQUEST_COMMENT_CHOOSING = 2;

    private WExercise mWExercise;
    /**
     * mSet is the object every widget edits. When the form is copied from a pattern, mSet and
     * mPatternSet are the same object.
     */
    private Set mSet, mPatternSet;
    /**
     * Optional listener; each callback is skipped when it is null.
     */
    private SetListener mSetListener;

    // views
    private TextView mTvFullWeightFormula;
    private TextView mTvFullWeight;
    private LinearLayout mLlWeightSection;
    private TextView mTvWeightTitle;
    private ImageButton mIbDecreaseWeight;
    private EditText mEtWeight;
    private ImageButton mIbIncreaseWeight;
    private LinearLayout mLlDistanceSection;
    private TextView mTvDistanceTitle;
    private ImageButton mIbDecreaseDistance;
    private EditText mEtDistance;
    private ImageButton mIbIncreaseDistance;
    private TextView mTvMeasureTime;
    private LinearLayout mLlTimeSection;
    private ImageButton mIbDecreaseTime;
    private TextView mTvTime;
    private ImageButton mIbIncreaseTime;
    private LinearLayout mLlRepsSection;
    private ImageButton mIbDecreaseReps;
    private EditText mEtReps;
    private ImageButton mIbIncreaseReps;
    private ImageView mIvEffortTooltip;
    private ViewGroup mLlEffortSwitcher;
    private TextView mTvEffort1, mTvEffort2, mTvEffort3, mTvEffort4, mTvEffort5;
    private TextView mTvStat;
    private EditText mEtComment;
    private TextView mTvChooseComment;
    private ImageButton mIbCommentMenu;
    private MaterialButton mBtnDone;

    /**
     * Set by each long-press listener before the repeat runnable is posted. Its codes are not the
     * step type codes passed to handleIncDecClick.
     */
    private int mType = -1;
    /**
     * Posts the repeat runnable every 200 ms while a plus or minus button is held.
     */
    private final Handler mRepeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared by the touch listener on release or cancel. The repeat
     * runnable stops rescheduling once both flags are false.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * True only in adding mode when the ad config allows it. In that case an interstitial is
     * loaded in onCreateView and shown after the Done tap.
     */
    private boolean mShowInterstitialAfterAdding = false;

    /**
     * Called after the set has already been added, saved or deleted, with the same Set object the
     * form edited.
     */
    public interface SetListener {
        void onSetAdded(Set newSet);

        void onSetEdited(Set existedSet);

        void onSetDeleted(Set set);
    }

    /**
     * Fabric method for SetFragment specifying exercise properties.
     *
     * @param exerciseId   Set will be added into this exercise (can be -1)
     * @param setId        Edit this set if specified (can be -1)
     * @param patternSetId Get default values from this pattern set (can be -1)
     * @param weightUnit   What weight unit the set uses
     * @param distanceUnit What distance unit the set uses
     * @return SetFragment
     */
    public static SetFragment newInstance(long exerciseId, long setId, long patternSetId,
                                          int weightUnit, int distanceUnit) {
        // One of exerciseId or setId must be valid. fillFragment and setListeners read the
        // exercise without a null check, and when setId is given the exercise comes from the set's
        // owner.
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_EXERCISE_ID, exerciseId);
        args.putLong(ARGUMENT_SET_ID, setId);
        args.putLong(ARGUMENT_PATTERN_SET_ID, patternSetId);
        args.putInt(ARGUMENT_WEIGHT_UNIT, weightUnit);
        args.putInt(ARGUMENT_DISTANCE_UNIT, distanceUnit);

        SetFragment fragment = new SetFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needed before the user taps Done or confirms delete for the callbacks to fire. The listener
     * is not put into the saved state bundle.
     */
    public void setSetListener(SetListener setListener) {
        this.mSetListener = setListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated before the arguments check, so a missing bundle returns null with
        // nothing bound.
        View v = inflater.inflate(R.layout.fragment_set, container, false);

        if (getArguments() == null) {
            return null;
        }

        long exerciseId = getArguments().getLong(ARGUMENT_EXERCISE_ID, -1);
        long setId = getArguments().getLong(ARGUMENT_SET_ID, -1);
        long patternSetId = getArguments().getLong(ARGUMENT_PATTERN_SET_ID, -1);
        // Missing unit arguments fall back to 1 for weight and 13 for distance.
        int weightUnit = getArguments().getInt(ARGUMENT_WEIGHT_UNIT, 1);
        int distanceUnit = getArguments().getInt(ARGUMENT_DISTANCE_UNIT, 13);

        // Any id that does not resolve raises NoEntityException. The activity then handles it and
        // no view is returned.
        try {
            if (exerciseId != -1) {
                mWExercise = new WExercise(exerciseId);
            }
            if (setId != -1) {
                mSet = new Set(setId);
            }
            if (patternSetId != -1) {
                mPatternSet = new Set(patternSetId);
            }
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mTvFullWeightFormula = v.findViewById(R.id.tv_fullWeightFormula);
        mTvFullWeight = v.findViewById(R.id.tv_fullWeight);
        mLlWeightSection = v.findViewById(R.id.ll_weightSection);
        mTvWeightTitle = v.findViewById(R.id.tv_weightTitle);
        mIbDecreaseWeight = v.findViewById(R.id.ib_decreaseWeight);
        mEtWeight = v.findViewById(R.id.et_weight);
        mIbIncreaseWeight = v.findViewById(R.id.ib_increaseWeight);

        mLlDistanceSection = v.findViewById(R.id.ll_distanceSection);
        mTvDistanceTitle = v.findViewById(R.id.tv_distanceTitle);
        mIbDecreaseDistance = v.findViewById(R.id.ib_decreaseDistance);
        mEtDistance = v.findViewById(R.id.et_distance);
        mIbIncreaseDistance = v.findViewById(R.id.ib_increaseDistance);

        mTvMeasureTime = v.findViewById(R.id.tv_measureTime);
        mLlTimeSection = v.findViewById(R.id.ll_timeSection);
        mIbDecreaseTime = v.findViewById(R.id.ib_decreaseTime);
        mTvTime = v.findViewById(R.id.tv_time);
        mIbIncreaseTime = v.findViewById(R.id.ib_increaseTime);

        mLlRepsSection = v.findViewById(R.id.ll_repsSection);
        mIbDecreaseReps = v.findViewById(R.id.ib_decreaseReps);
        mEtReps = v.findViewById(R.id.et_reps);
        mIbIncreaseReps = v.findViewById(R.id.ib_increaseReps);

        mIvEffortTooltip = v.findViewById(R.id.iv_effortTooltip);
        mLlEffortSwitcher = v.findViewById(R.id.ll_effortSwitcher);
        mTvEffort1 = v.findViewById(R.id.tv_effort1);
        mTvEffort2 = v.findViewById(R.id.tv_effort2);
        mTvEffort3 = v.findViewById(R.id.tv_effort3);
        mTvEffort4 = v.findViewById(R.id.tv_effort4);
        mTvEffort5 = v.findViewById(R.id.tv_effort5);

        mTvStat = v.findViewById(R.id.tv_stat);

        mEtComment = v.findViewById(R.id.et_comment);
        mTvChooseComment = v.findViewById(R.id.tv_chooseComment);
        mIbCommentMenu = v.findViewById(R.id.ib_commentMenu);

        mBtnDone = v.findViewById(R.id.btn_mainAction);

        // When editing, the exercise is taken from the set's owner, which replaces any exercise
        // loaded from exerciseId. When adding from a pattern, the pattern object itself is reused.
        // Clearing _id and wExerciseId turns it into a new, unattached set, which also hides the
        // delete menu item.
        if (setId != -1) {
            mWExercise = mSet.getOwner();
        } else {
            if (mPatternSet == null) {
                mSet = new Set();    // defaults are ok
            } else {
                mSet = mPatternSet;
                mSet._id = -1;
                mSet.wExerciseId = -1;
                if (!PrefManager.get().getBoolean("isMigrateSetComment", false)) {
                    // wipe out the comment taken from the pattern set
                    mSet.comment = null;
                }
            }
        }
        // specifying value from callee is more important than from pattern set
        mSet.desiredWeightUnit = weightUnit;
        mSet.desiredDistanceUnit = distanceUnit;

        // Restored after the arguments, so a unit the user toggled before recreation wins over the
        // caller's unit, and a missing key gives -1. The weight, distance, reps and time values
        // are not in this bundle.
        if (savedInstanceState != null) {
            mSet.effort = savedInstanceState.getInt("effort", -1);
            mSet.desiredWeightUnit = savedInstanceState.getInt("desiredWeightUnit", -1);
            mSet.desiredDistanceUnit = savedInstanceState.getInt("desiredDistanceUnit", -1);
        }
        // Runs before setListeners attaches the TextWatchers, so filling the fields does not feed
        // the text back into mSet.
        fillFragment();
        mBtnDone.setText(setId == -1 ? R.string.action_add : R.string.action_save);
        ExtensionsKt.applyDecimalFilter(mEtWeight, true, 10, 2);
        ExtensionsKt.applyDecimalFilter(mEtDistance, false, 10, 2);
        ExtensionsKt.applyDecimalFilter(mEtReps, false, 10, 2);
        // setId == -1 marks adding mode, which decides between addSet and save when Done is
        // tapped.
        setListeners(setId == -1);
        setHasOptionsMenu(true);

        // The interstitial is loaded up front, only while adding, so it is ready to show right
        // after the set is added.
        if (setId == -1 && AdManagerAppodeal.isInterstitialAllowed(ConfigManager.INSTANCE.getAfterSet())) {
            mShowInterstitialAfterAdding = true;
            AdManagerAppodeal.INSTANCE.loadInterstitial(mAct);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only effort and the two desired units go into the bundle. onCreateView reads them back
        // under the same keys.
        outState.putInt("effort", mSet.effort);
        outState.putInt("desiredWeightUnit", mSet.desiredWeightUnit);
        outState.putInt("desiredDistanceUnit", mSet.desiredDistanceUnit);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CUSTOM_TIMER:
                // Timer results are ignored unless the exercise measures time, and a negative or
                // missing elapsed time leaves the set as it is. Seconds become minutes, so 90 s
                // stores 1.5.
                if (data == null || !mWExercise.isMeasureTime) {
                    return;
                }
                long timeSeconds = data.getLongExtra("elapsedTime", -1);
                if (timeSeconds >= 0) {
                    mSet.setTime(timeSeconds / 60f);
                    updateTimeView();
                }
                break;

            case REQUEST_COMMENT_CHOOSING:
                // The chosen text replaces the comment box and decides whether the clear-menu
                // button shows.
                updateCommentSection(data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT"));
                break;
        }
    }

    /**
     * Null clears the box. The menu button appears only for non-empty text, and its visibility is
     * refreshed only when this method runs, not as the user types.
     */
    private void updateCommentSection(String comment) {
        mEtComment.setText((comment == null) ? "" : comment);
        mIbCommentMenu.setVisibility((comment != null && comment.length() > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_set, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete shows only for a set that belongs to an exercise. A set copied from a pattern has
        // wExerciseId -1, so the item stays hidden in that case.
        MenuItem mi = menu.findItem(R.id.menu_delete);
        mi.setVisible(mSet.wExerciseId != -1);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_delete) {
            // The set is deleted through its owner only after the user confirms, and the listener
            // is told afterwards.
            mAct.showDeleteDialog(() -> {
                mSet.getOwner().deleteSet(mSet);
                if (mSetListener != null) {
                    mSetListener.onSetDeleted(mSet);
                }
            });
        } else if (itemId == R.id.menu_changeStep) {
            // The step settings belong to the handbook exercise. handleIncDecClick fetches the
            // step on every press, so a saved change applies from the next press on.
            showChangeStepDialog(mWExercise.getThExercise());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fill all widgets using mSet.
     */
    private void fillFragment() {
        // Weight and distance are shown in the set's desired units. An empty value leaves its
        // field blank instead of showing a number.
        updateWeightAdditionalViews();

        mTvWeightTitle.setText(String.format(getString(R.string.title_weight), UnitHelper.getUnit(mAct, mSet.desiredWeightUnit)));
        mTvDistanceTitle.setText(String.format(getString(R.string.title_distance), UnitHelper.getUnit(mAct, mSet.desiredDistanceUnit)));

        mEtWeight.setText(mSet.isWeightEmpty() ? "" : MyLib.getWLN(mSet.getWeight(mSet.desiredWeightUnit)));
        mEtDistance.setText(mSet.isDistanceEmpty() ? "" : MyLib.getWLN(mSet.getDistance(mSet.desiredDistanceUnit)));
        updateTimeView();
        mEtReps.setText(mSet.isRepsEmpty() ? "" : MyLib.getWLN(mSet.getReps()));

        // Sections the exercise does not measure are hidden here, and setListeners skips wiring
        // them as well.
        mLlWeightSection.setVisibility(mWExercise.isMeasureWeight ? View.VISIBLE : View.GONE);
        mLlDistanceSection.setVisibility(mWExercise.isMeasureDistance ? View.VISIBLE : View.GONE);
        mLlTimeSection.setVisibility(mWExercise.isMeasureTime ? View.VISIBLE : View.GONE);
        mLlRepsSection.setVisibility(mWExercise.isMeasureReps ? View.VISIBLE : View.GONE);
        updateCommentSection(mSet.comment);

        // Highlights the selected effort level, or none when effort is -1.
        MySwitcher.updateHardSenseView(mAct, mLlEffortSwitcher, mSet.effort);
        updateStatView();
    }

    /**
     * Show correct information in mTvTime
     */
    private void updateTimeView() {
        // Time is stored in minutes and formatted from seconds, so 2.5 min is shown from 150 s.
        String str = mSet.isTimeEmpty() ? ""
                : DateUtils.getSmartFormattedTime((long) (mSet.getTime() * 60f));
        mTvTime.setText(str);
    }

    /**
     * Ask user to specify additional weight
     */
    private void showFullWeightFormulaDialog() {
        // Edits the two coefficients of the set's full-weight formula. The result is written to
        // mSet only when OK is pressed.
        View dialogView = View.inflate(mAct, R.layout.dialog_full_weight_formula, null);
        final EditText koef1Edit = dialogView.findViewById(R.id.et_koef1);
        final EditText koef2Edit = dialogView.findViewById(R.id.et_koef2);
        TextView unitView = dialogView.findViewById(R.id.tv_unit);

        // Each preset button only fills the two fields; nothing is stored until OK.
        dialogView.findViewById(R.id.iv_usePattern1).setOnClickListener(view -> {
            koef1Edit.setText("1");
            koef2Edit.setText("0");
        });

        dialogView.findViewById(R.id.iv_usePattern2).setOnClickListener(view -> {
            koef1Edit.setText("2");
            koef2Edit.setText("0");
        });

        // The last two presets convert 10 and 20 from unit 1 into the desired weight unit, so the
        // field shows that amount in the unit the form is using.
        dialogView.findViewById(R.id.iv_usePattern3).setOnClickListener(view -> {
            koef1Edit.setText("1");
            koef2Edit.setText(MyLib.getWLN(UnitHelper.convert(10f, 1, mSet.desiredWeightUnit)));
        });

        dialogView.findViewById(R.id.iv_usePattern4).setOnClickListener(view -> {
            koef1Edit.setText("2");
            koef2Edit.setText(MyLib.getWLN(UnitHelper.convert(20f, 1, mSet.desiredWeightUnit)));
        });

        ExtensionsKt.applyDecimalFilter(koef1Edit, true, 10, 2);
        ExtensionsKt.applyDecimalFilter(koef2Edit, true, 10, 2);

        // Both fields start from the set's current coefficients, and the second is shown in the
        // desired weight unit.
        koef1Edit.setText(mSet.isKoef1Empty() ? "" : MyLib.getWLN(mSet.getKoef1()));
        koef2Edit.setText(mSet.isKoef2Empty() ? "" : MyLib.getWLN(mSet.getKoef2(mSet.desiredWeightUnit)));
        unitView.setText(UnitHelper.getUnit(mAct, mSet.desiredWeightUnit));

        new MaterialAlertDialogBuilder(mAct)
                .setView(dialogView)
                .setTitle(R.string.set_formula_title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Empty or unparseable input falls back to 1 for the first coefficient and to
                    // 0, in unit 1, for the second. Cancel leaves the set unchanged.
                    try {
                        mSet.setKoef1(Float.parseFloat((koef1Edit.getText().toString())));
                    } catch (Exception e) {
                        mSet.setKoef1(1f);
                    }
                    try {
                        mSet.setKoef2(Float.parseFloat((koef2Edit.getText().toString())), mSet.desiredWeightUnit);
                    } catch (Exception e) {
                        mSet.setKoef2(0f, 1);
                    }
                    // Refreshes the formula text, the full-weight line and the stats, in the same
                    // way the weight watcher does.
                    updateWeightAdditionalViews();
                    updateStatView();
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Increase or decrease value of tv on some step. Result is displayed to tv.
     *
     * @param tv        TextView to use
     * @param type      WEIGHT/TIME/DISTANCE/REPS step type
     * @param increment increase if true
     */
    private void handleIncDecClick(TextView tv, int type, boolean increment) {
        // currentUnit stays -1 for reps and time, which are passed to getStep without a unit.
        int currentUnit = -1;
        float currentValue, step;

        // Cases 1 and 3 fall through on purpose. Case 1 sets unit 1 and then shares the weight
        // read of case 5, which picks 3 only when no unit was set yet. In the same way, 3 gives 13
        // and 6 gives 15. Empty reps count as 0, so the first press on them moves by exactly one
        // step.
        switch (type) {
            case 1:
                currentUnit = 1;
            case 5:
                if (currentUnit == -1) {
                    currentUnit = 3;
                }
                currentValue = mSet.getWeight(mSet.desiredWeightUnit);
                break;
            case 3:
                currentUnit = 13;
            case 6:
                if (currentUnit == -1) {
                    currentUnit = 15;
                }
                currentValue = mSet.getDistance(mSet.desiredDistanceUnit);
                break;
            case 4:
                currentValue = mSet.isRepsEmpty() ? 0 : mSet.getReps();
                break;
            case 2:
                currentValue = mSet.getTime();
                break;
            default:
                return;
        }
        // Anything at or below 0.01 becomes 0.01, so every press changes the value.
        step = mWExercise.getThExercise().getStep(type, currentUnit);
        if (step <= 0.01f) {
            step = 0.01f;
        }

        if (currentValue != -1) {  // value specified
            float newValue = currentValue + step * (increment ? 1 : -1);
            // check if newValue is valid
            if (type == 1 || type == 5) {
                // Only weight (type 1 or 5) may hold negative values. A decrement from zero or
                // above stops at 0 instead of going below it. An increment from below zero stops at
                // 0 instead of jumping past it: -2.5 + 5 gives 0, not 2.5, and the next press
                // gives 5.
                if (newValue < 0 && currentValue >= 0) {
                    newValue = 0;
                }
                if (newValue > 0 && currentValue < 0) {  // stop at zero when crossing from negative to positive
                    newValue = 0;
                }
            } else {
                // Values other than weight clamp at 0: distance 0.3 minus a step of 0.5 gives 0.
                if (newValue < 0) {
                    newValue = 0;
                }
            }
            currentValue = newValue;
        } else {  // value is not specified
            // This applies in both directions, so a decrement on an unset value also yields +step;
            // for example, an empty distance with step 0.5 becomes 0.5.
            currentValue = step;
        }

        // Time has no editable field with a parser, so its model value is written here. For the
        // other types only the text changes, and that field's TextWatcher parses it back into
        // mSet.
        if (type == 2) {
            mSet.setTime(currentValue);
            tv.setText(DateUtils.getSmartFormattedTime((long) (currentValue * 60f))); // show time
        } else {
            tv.setText(MyLib.getWLN(currentValue));
            // Keeps the cursor after the new text while the user is typing in that field.
            if (tv instanceof EditText && tv.isFocused()) {
                EditText et = (EditText) tv;
                et.setSelection(et.getText().length());    // move cursor to the end of text
            }
        }
    }

    /**
     * Setup the set dialog if user want to fix exercise step
     *
     * @param te Exercise to change step
     */
    private void showChangeStepDialog(ThExercise te) {
        // Edits the exercise's own step for each step type. The type and unit pairs match the ones
        // handleIncDecClick uses.
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(mAct);
        ad.setTitle(R.string.set_stepSetting_title);
        View v = View.inflate(mAct, R.layout.dialog_steps, null);
        final EditText weightStep = v.findViewById(R.id.etWeight);
        final EditText weightLbStep = v.findViewById(R.id.etWeightLb);
        final EditText distanceStep = v.findViewById(R.id.etDistance);
        final EditText distanceMiStep = v.findViewById(R.id.etDistanceMi);
        final EditText repsStep = v.findViewById(R.id.etReps);
        final EditText timeStep = v.findViewById(R.id.etTime);

        // Each hint shows the global step. The text shows the exercise's own step, and only when
        // that step is above 0.
        weightStep.setHint(MyLib.getWLN(te.getGlobalStep(1, 1)));
        ExtensionsKt.applyDecimalFilter(weightStep, false, 10, 2);
        float weightMetricStep = te.getIndividualStep(1, 1);
        if (weightMetricStep > 0) {
            weightStep.setText(MyLib.getWLN(weightMetricStep));
        }

        weightLbStep.setHint(MyLib.getWLN(te.getGlobalStep(5, 3)));
        ExtensionsKt.applyDecimalFilter(weightLbStep, false, 10, 2);
        float weightImperialStep = te.getIndividualStep(5, 3);
        if (weightImperialStep > 0) {
            weightLbStep.setText(MyLib.getWLN(weightImperialStep));
        }

        distanceStep.setHint(MyLib.getWLN(te.getGlobalStep(3, 13)));
        ExtensionsKt.applyDecimalFilter(distanceStep, false, 10, 2);
        float distanceMetricStep = te.getIndividualStep(3, 13);
        if (distanceMetricStep > 0) {
            distanceStep.setText(MyLib.getWLN(distanceMetricStep));
        }

        distanceMiStep.setHint(MyLib.getWLN(te.getGlobalStep(6, 15)));
        ExtensionsKt.applyDecimalFilter(distanceMiStep, false, 10, 2);
        float distanceImperialStep = te.getIndividualStep(6, 15);
        if (distanceImperialStep > 0) {
            distanceMiStep.setText(MyLib.getWLN(distanceImperialStep));
        }

        // The reps hint is fixed at 1, and both reps and time pass unit -1.
        repsStep.setHint("1");
        ExtensionsKt.applyDecimalFilter(repsStep, false, 10, 2);
        float repsIndStep = te.getIndividualStep(4, -1);
        if (repsIndStep > 0) {
            repsStep.setText(MyLib.getWLN(repsIndStep));
        }

        // Time is the only field here without a decimal filter.
        timeStep.setHint(MyLib.getWLN(te.getGlobalStep(2, -1)));
        float timeIndStep = te.getIndividualStep(2, -1);
        if (timeIndStep > 0) {
            timeStep.setText(MyLib.getWLN(timeIndStep));
        }

        ad.setView(v);
        ad.setNegativeButton(R.string.action_cancel, null);
        // For each field, empty or unparseable text resets the exercise's own step. Otherwise the
        // parsed value is saved under the same type code that the hint was read with.
        ad.setPositiveButton(R.string.action_save, (dialog, which) -> {
            String newStep = weightStep.getText().toString();
            if (newStep.equals("")) {
                te.resetStep(1);
            } else {
                try {
                    te.saveStep(1, Float.parseFloat((newStep)));
                } catch (Exception e) {
                    te.resetStep(1);
                }
            }

            newStep = weightLbStep.getText().toString();
            if (newStep.equals("")) {
                te.resetStep(5);
            } else {
                try {
                    te.saveStep(5, Float.parseFloat((newStep)));
                } catch (Exception e) {
                    te.resetStep(5);
                }
            }

            newStep = distanceStep.getText().toString();
            if (newStep.equals("")) {
                te.resetStep(3);
            } else {
                try {
                    te.saveStep(3, Float.parseFloat((newStep)));
                } catch (Exception e) {
                    te.resetStep(3);
                }
            }

            newStep = distanceMiStep.getText().toString();
            if (newStep.equals("")) {
                te.resetStep(6);
            } else {
                try {
                    te.saveStep(6, Float.parseFloat((newStep)));
                } catch (Exception e) {
                    te.resetStep(6);
                }
            }

            newStep = repsStep.getText().toString();
            if (newStep.equals("")) {
                te.resetStep(4);
            } else {
                try {
                    te.saveStep(4, Float.parseFloat((newStep)));
                } catch (Exception e) {
                    te.resetStep(4);
                }
            }

            newStep = timeStep.getText().toString();
            if (newStep.equals("")) {
                te.resetStep(2);
            } else {
                try {
                    te.saveStep(2, Float.parseFloat((newStep)));
                } catch (Exception e) {
                    te.resetStep(2);
                }
            }
        });
        ad.show();
    }

    /**
     * Shows Duration Picker Dialog for setting the time of the set.
     *
     * @param tv  TextView to fill with (hh:)mm:ss
     * @param set Set to fill from tv
     */
    private void showTimeDialog(final TextView tv, final Set set) {
        // The picker works in whole seconds, and minutes convert both ways: 1.5 min opens the
        // picker at 90 s, and picking 90 s stores 1.5.
        PickDurationFragment.Companion.newInstance(1,
                (int) (set.getTime() * 60),  // convert minutes to seconds
                getString(R.string.title_time),
                getString(R.string.action_clear),
                new PickDurationFragment.DurationListener() {
                    @Override
                    public void onPicked(int durationInSeconds) {
                        set.setTime(durationInSeconds / 60f);    // convert seconds to minutes
                        // Setting the text fires the mTvTime watcher, which refreshes the stats.
                        tv.setText(DateUtils.getSmartFormattedTime(durationInSeconds));
                    }

                    @Override
                    public void onCleared() {
                        // Clearing removes the time from the set and blanks the label, so
                        // time-based stats drop out.
                        set.resetTime();
                        tv.setText("");
                    }
                })
                .show(mAct.getSupportFragmentManager(), "dlg1");
    }

    /**
     * This method updates stat, which contains tonnage and other values derived from the set
     */
    private void updateStatView() {
        // Each stat is added only when the exercise measures both inputs and the set holds values
        // for them. The results are joined with semicolons, and an empty list shows a dash.
        List<String> stats = new ArrayList<>();

        // msgTonnage
        if (mWExercise.isMeasureWeight && !mSet.isWeightEmpty()
                && mWExercise.isMeasureReps && !mSet.isRepsEmpty()) {
            // tonnage have sense only when reps&weight exists
            int unit = UnitHelper.isMetricUnit(mSet.desiredWeightUnit) ? 2 : 3;
            // Tonnage uses unit 2 for a metric desired weight and 3 otherwise.
            String tonnage = UnitHelper.getValUnit(mAct, mSet.getTonnage(unit), unit);
            stats.add(String.format(getString(R.string.msg_tonnage), tonnage));
        }

        // msg1rm
        if (mWExercise.isMeasureWeight && !mSet.isWeightEmpty()
                && mWExercise.isMeasureReps && !mSet.isRepsEmpty()) {
            // The estimate is shown only when it exceeds the set's own weight in the same unit.
            // The percent line then divides get1RM in unit 1 by oneRepMax and truncates, so 115
            // over 100 shows 115.
            int unit = UnitHelper.isMetricUnit(mSet.desiredWeightUnit) ? 1 : 3;
            float oneRepMax = mSet.get1RM(unit);
            if (oneRepMax > mSet.getWeight(unit)) {
                stats.add(String.format(getString(R.string.msg_1rm),
                        UnitHelper.getValUnit(mAct, oneRepMax, unit)));
                if (mWExercise.oneRepMax != -1) {
                    stats.add(getString(R.string.set_1pm_msg,
                            (int) (mSet.get1RM(1) / mWExercise.oneRepMax * 100)));
                }
            }
        }

        // msgIntensity
        if (mWExercise.isMeasureWeight && !mSet.isWeightEmpty()
                && mWExercise.isMeasureTime && !mSet.isTimeEmpty() && mSet.getTime() != 0) {
            // Needs a non-zero time as well as a weight. Unit 22 or 23 is chosen by whether the
            // weight unit is metric.
            int unit = UnitHelper.isMetricUnit(mSet.desiredWeightUnit) ? 22 : 23;
            stats.add(String.format(getString(R.string.msg_intensity),
                    UnitHelper.getValUnit(mAct, mSet.getIntensity(unit), unit)));
        }

        // msgDistance
        if (mWExercise.isMeasureDistance && !mSet.isDistanceEmpty()
                && mWExercise.isMeasureReps && !mSet.isRepsEmpty()) {
            // distance have sense only when reps&distance exists
            int unit = UnitHelper.isMetricUnit(mSet.desiredDistanceUnit) ? 13 : 15;
            // Total distance uses unit 13 for a metric desired distance and 15 otherwise.
            stats.add(String.format(getString(R.string.msg_distance),
                    UnitHelper.getValUnit(mAct, mSet.getTotalDistance(unit), unit)));
        }

        // msgSpeed
        if (mWExercise.isMeasureDistance && !mSet.isDistanceEmpty()
                && mWExercise.isMeasureTime && !mSet.isTimeEmpty() && mSet.getTime() != 0) {
            // Speed needs a distance and a non-zero time, and uses unit 31 or 32 by whether the
            // distance unit is metric.
            int unit = UnitHelper.isMetricUnit(mSet.desiredDistanceUnit) ? 31 : 32;
            stats.add(String.format(getString(R.string.msg_speed),
                    UnitHelper.getValUnit(mAct, mSet.getSpeed(unit), unit)));
        }

        if (stats.size() == 0) {
            mTvStat.setText("-");
        } else {
            mTvStat.setText(TextUtils.join("; ", stats));
        }
    }

    /**
     * Here widgets listeners (onClickListener, ...) are setting. Called once in onCreateView() method.
     *
     * @param isAdding True, if we adding new set. False, if editing set.
     */
    private void setListeners(boolean isAdding) {
        // repeats the step while a button is held: 1 - weight, 2 - distance, 3 - time, 4 - reps
        Runnable runnable = new Runnable() {
            // Each run applies one step for mType and reposts itself after 200 ms. Once both flags
            // are false, or mType is unknown, it returns without reposting, which ends the repeat.
            @Override
            public void run() {
                if (mAutoIncrement) {
                    switch (mType) {
                        case 1:
                            incDecWeight(true);
                            break;
                        case 2:
                            incDecDistance(true);
                            break;
                        case 3:
                            incDecTime(true);
                            break;
                        case 4:
                            incDecReps(true);
                            break;
                        default:
                            return;
                    }
                } else if (mAutoDecrement) {
                    switch (mType) {
                        case 1:
                            incDecWeight(false);
                            break;
                        case 2:
                            incDecDistance(false);
                            break;
                        case 3:
                            incDecTime(false);
                            break;
                        case 4:
                            incDecReps(false);
                            break;
                        default:
                            return;
                    }
                } else {
                    return;
                }
                mRepeatUpdateHandler.postDelayed(this, 200);
            }
        };

        // Returning false leaves normal click and long-click handling to the button. Only release
        // or cancel is acted on, to stop the repeat.
        View.OnTouchListener otl = (v, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                mAutoIncrement = false;
                mAutoDecrement = false;
            }
            return false;
        };

        if (mWExercise.isMeasureWeight) {
            // Tapping the title swaps between units 1 and 3, and any unit other than 1 goes to 1.
            // The shown value is re-read in the new unit, and the TextWatcher then stores it again
            // in that unit, so the amount itself does not change.
            mTvWeightTitle.setOnClickListener(view -> {
                int unit = (mSet.desiredWeightUnit == 1) ? 3 : 1;
                mSet.desiredWeightUnit = unit;
                mTvWeightTitle.setText(String.format(getString(R.string.title_weight), UnitHelper.getUnit(mAct, unit)));
                if (!mSet.isWeightEmpty()) {
                    mEtWeight.setText(MyLib.getWLN(mSet.getWeight(unit)));
                }
                if (mEtWeight.isFocused()) {
                    mEtWeight.setSelection(mEtWeight.getText().length());    // move cursor to the end of text
                }
            });

            mEtWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Blank or unparseable text clears the weight, and a parsed value is stored in
                    // the desired unit. This is how both typed text and the plus and minus buttons
                    // reach mSet.
                    String newStrWeight = mEtWeight.getText().toString();
                    if (newStrWeight.equals("")) {
                        mSet.resetWeight();
                    } else {
                        try {
                            mSet.setWeight(Float.parseFloat((newStrWeight)), mSet.desiredWeightUnit);
                        } catch (Exception e) {
                            mSet.resetWeight();
                        }
                    }
                    // Full weight depends on the weight, so its line is refreshed together with
                    // the stats.
                    updateWeightAdditionalViews();
                    updateStatView();
                }
            });

            mIbIncreaseWeight.setOnClickListener(view -> incDecWeight(true));
            // Starts the repeat with type 1. The runnable runs at once and then every 200 ms until
            // the touch listener clears the flag.
            mIbIncreaseWeight.setOnLongClickListener(view -> {
                mAutoIncrement = true;
                mType = 1;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbIncreaseWeight.setOnTouchListener(otl);

            mIbDecreaseWeight.setOnClickListener(view -> incDecWeight(false));
            mIbDecreaseWeight.setOnLongClickListener(view -> {
                mAutoDecrement = true;
                mType = 1;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbDecreaseWeight.setOnTouchListener(otl);
        }  // isMeasureWeight

        if (mWExercise.isMeasureDistance) {
            mTvDistanceTitle.setOnClickListener(view -> {
                // Swaps between units 13 and 15, and any unit other than 13 goes to 13. The text
                // is re-read and stored again in the new unit, as with weight.
                int unit = (mSet.desiredDistanceUnit == 13) ? 15 : 13;
                mSet.desiredDistanceUnit = unit;
                mTvDistanceTitle.setText(String.format(getString(R.string.title_distance), UnitHelper.getUnit(mAct, unit)));
                if (!mSet.isDistanceEmpty()) {
                    mEtDistance.setText(MyLib.getWLN(mSet.getDistance(unit)));
                }
                if (mEtDistance.isFocused()) {
                    mEtDistance.setSelection(mEtDistance.getText().length());    // move cursor to the end of text
                }
            });

            mEtDistance.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as for weight: blank or unparseable text clears the distance, and
                    // anything else is stored in the desired distance unit.
                    String newStrDistance = mEtDistance.getText().toString();
                    if (newStrDistance.equals("")) {
                        mSet.resetDistance();
                    } else {
                        try {
                            mSet.setDistance(Float.parseFloat(newStrDistance), mSet.desiredDistanceUnit);
                        } catch (Exception e) {
                            mSet.resetDistance();
                        }
                    }
                    updateStatView();
                }
            });

            mIbIncreaseDistance.setOnClickListener(view -> incDecDistance(true));
            mIbIncreaseDistance.setOnLongClickListener(view -> {
                mAutoIncrement = true;
                mType = 2;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbIncreaseDistance.setOnTouchListener(otl);

            mIbDecreaseDistance.setOnClickListener(view -> incDecDistance(false));
            mIbDecreaseDistance.setOnLongClickListener(view -> {
                mAutoDecrement = true;
                mType = 2;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbDecreaseDistance.setOnTouchListener(otl);
        }  // isMeasureDistance

        if (mWExercise.isMeasureTime) {
            // Opens the stopwatch for this exercise. Its elapsed seconds come back through
            // onActivityResult.
            mTvMeasureTime.setOnClickListener(view ->
                    startActivityForResult(StopwatchTimerActivity.Companion.getIntentTimeFix(mAct, mWExercise.id),
                            REQUEST_CUSTOM_TIMER));

            // mTvTime is not typed into. This watcher only refreshes the stats after
            // handleIncDecClick, the duration picker or a timer result has set its text.
            mTvTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateStatView();
                }
            });

            // Opens the duration picker on the same Set the form edits.
            mTvTime.setOnClickListener(view -> showTimeDialog(mTvTime, mSet));

            mIbIncreaseTime.setOnClickListener(view ->
                    incDecTime(true));
            mIbIncreaseTime.setOnLongClickListener(view -> {
                mAutoIncrement = true;
                mType = 3;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbIncreaseTime.setOnTouchListener(otl);

            mIbDecreaseTime.setOnClickListener(view ->
                    incDecTime(false));
            mIbDecreaseTime.setOnLongClickListener(view -> {
                mAutoDecrement = true;
                mType = 3;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbDecreaseTime.setOnTouchListener(otl);
        }  // isMeasureTime

        if (mWExercise.isMeasureReps) {
            mEtReps.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reps are parsed as a float, so fractional values pass through. Blank or
                    // unparseable text clears them.
                    String newStrReps = mEtReps.getText().toString();
                    if (newStrReps.equals("")) {
                        mSet.resetReps();
                    } else {
                        try {
                            mSet.setReps(Float.parseFloat(newStrReps));
                        } catch (Exception e) {
                            mSet.resetReps();
                        }
                    }
                    updateStatView();
                }
            });

            mIbIncreaseReps.setOnClickListener(view -> incDecReps(true));
            mIbIncreaseReps.setOnLongClickListener(view -> {
                mAutoIncrement = true;
                mType = 4;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbIncreaseReps.setOnTouchListener(otl);

            mIbDecreaseReps.setOnClickListener(view -> incDecReps(false));
            mIbDecreaseReps.setOnLongClickListener(view -> {
                mAutoDecrement = true;
                mType = 4;
                mRepeatUpdateHandler.post(runnable);
                return false;
            });
            mIbDecreaseReps.setOnTouchListener(otl);
        }  // isMeasureReps

        mIvEffortTooltip.setOnClickListener(view ->
                TooltipManager.INSTANCE.showCommonTooltip(mAct, view, R.string.set_effort_tooltip, "set_effort"));

        // Tapping the selected level again clears effort to -1, and tapping any other level
        // selects it.
        mTvEffort1.setOnClickListener(view -> {
            mSet.effort = (mSet.effort == 1) ? -1 : 1;
            MySwitcher.updateHardSenseView(mAct, mLlEffortSwitcher, mSet.effort);
        });

        mTvEffort2.setOnClickListener(view -> {
            mSet.effort = (mSet.effort == 2) ? -1 : 2;
            MySwitcher.updateHardSenseView(mAct, mLlEffortSwitcher, mSet.effort);
        });

        mTvEffort3.setOnClickListener(view -> {
            mSet.effort = (mSet.effort == 3) ? -1 : 3;
            MySwitcher.updateHardSenseView(mAct, mLlEffortSwitcher, mSet.effort);
        });

        mTvEffort4.setOnClickListener(view -> {
            mSet.effort = (mSet.effort == 4) ? -1 : 4;
            MySwitcher.updateHardSenseView(mAct, mLlEffortSwitcher, mSet.effort);
        });

        mTvEffort5.setOnClickListener(view -> {
            mSet.effort = (mSet.effort == 5) ? -1 : 5;
            MySwitcher.updateHardSenseView(mAct, mLlEffortSwitcher, mSet.effort);
        });

        // Passes the current comment text and the handbook exercise id. The chosen text returns
        // through onActivityResult.
        mTvChooseComment.setOnClickListener(view ->
                startActivityForResult(CommentActivity.getIntent(mAct,
                        mEtComment.getText().toString(), CommentActivity.TYPE_SET_COMMENT, mWExercise.thExerciseId),
                        REQUEST_COMMENT_CHOOSING));

        mIbCommentMenu.setOnClickListener(this::showPopupMenu);

        // Both the formula label and the full-weight line open the same coefficient dialog.
        mTvFullWeightFormula.setOnClickListener(v -> {
            showFullWeightFormulaDialog();
        });

        mTvFullWeight.setOnClickListener(v -> {
            showFullWeightFormulaDialog();
        });

        // The comment box has no watcher, so its text is copied into the set here before storing.
        // Adding goes through the exercise's addSet and may show the preloaded interstitial, while
        // editing saves the set in place. The listener is told only after the set is stored.
        mBtnDone.setOnClickListener(view -> {
            mSet.comment = mEtComment.getText().toString();
            if (isAdding) {
                mWExercise.addSet(mSet);
                if (mSetListener != null) {
                    mSetListener.onSetAdded(mSet);
                }
                if (mShowInterstitialAfterAdding) {
                    AdManagerAppodeal.showInterstitial(mAct);
                }
            } else {
                mSet.save();
                if (mSetListener != null) {
                    mSetListener.onSetEdited(mSet);
                }
            }
        });
    }

    /**
     * Inflate and show popup menu at anchor view.
     *
     * @param view Anchor view
     */
    private void showPopupMenu(View view) {
        // Offers actions for the comment box, anchored to the menu button.
        PopupMenu popup = new PopupMenu(mAct, view, Gravity.RIGHT);
        popup.inflate(R.menu.pm_comment);
        popup.setOnMenuItemClickListener(item -> {
            // Clear empties the box and hides the button. The set's own comment changes only when
            // Done is tapped.
            if (item.getItemId() == R.id.menu_clear) {
                updateCommentSection(null);
                return true;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Refreshes the formula label and the optional full-weight line from mSet, in the desired
     * weight unit.
     */
    private void updateWeightAdditionalViews() {
        mTvFullWeightFormula.setText(getString(R.string.set_formula_msg,
                MyLib.getWLN(mSet.getKoef1()),
                MyLib.getWLN(mSet.getKoef2(mSet.desiredWeightUnit))));

        List<String> fwExtraInfo = new ArrayList<>();
        // The extra line appears when the full weight differs from the typed weight, or when the
        // exercise's oneRepMax is known. The percent uses the full weight in unit 1, so 80 over
        // 100 shows 80.
        float fWeight = mSet.getFullWeight(mSet.desiredWeightUnit);
        if (!mSet.isWeightEmpty() && mSet.getWeight(mSet.desiredWeightUnit) != fWeight) {
            fwExtraInfo.add(String.format(getString(R.string.set_fullWeight_msg), MyLib.getWLN(fWeight)));
        }
        if (!mSet.isWeightEmpty() && mWExercise.oneRepMax != -1) {
            fwExtraInfo.add(getString(R.string.set_1pm_msg,
                    (int) (mSet.getFullWeight(1) / mWExercise.oneRepMax * 100)));
        }
        if (fwExtraInfo.size() == 0) {    // if have nothing to show
            mTvFullWeight.setVisibility(View.GONE);
        } else {
            mTvFullWeight.setVisibility(View.VISIBLE);
            mTvFullWeight.setText(TextUtils.join("; ", fwExtraInfo));
        }
    }

    private void incDecWeight(boolean increment) {
        // step holds the step type code: 1 for a metric desired unit and 5 otherwise.
        // handleIncDecClick also picks its unit from this code.
        int step = UnitHelper.isMetricUnit(mSet.desiredWeightUnit) ? 1 : 5;
        handleIncDecClick(mEtWeight, step, increment);
    }

    private void incDecDistance(boolean increment) {
        // Step type 3 for a metric desired distance unit and 6 otherwise.
        int step = UnitHelper.isMetricUnit(mSet.desiredDistanceUnit) ? 3 : 6;
        handleIncDecClick(mEtDistance, step, increment);
    }

    private void incDecTime(boolean increment) {
        // Time always uses step type 2 and reps always uses type 4, since neither has a unit to
        // choose from.
        handleIncDecClick(mTvTime, 2, increment);
    }

    private void incDecReps(boolean increment) {
        handleIncDecClick(mEtReps, 4, increment);
    }
}
