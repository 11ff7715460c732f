/*
 * Binds one row of a set-by-set comparison between a current set and an earlier "landmark" set of
 * the same exercise. bindView resets every state-dependent view, then fillMainValues shows the
 * values of whichever set exists, preferring the current one. fillDiffValues adds signed, colored
 * differences only when both sets exist. The listener passed on each bind is stored and read by
 * the click handlers, which resolve the adapter position only when the click happens.
 */
package com.torlaria.gymup.training.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.TooltipManager;
import com.torlaria.gymup.common.ui.base.touch_helper.ItemTouchHelperViewHolder;
import com.torlaria.gymup.common.ui.base.view.MySwitcher;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.training.model.DiffSet;
import com.torlaria.gymup.training.model.Set;
import com.torlaria.gymup.training.model.WExercise;

/**
 * Also gets drag callbacks through ItemTouchHelperViewHolder, which override the selection
 * background until the next bind.
 */
public class DiffSetHolder extends RecyclerView.ViewHolder
        implements ItemTouchHelperViewHolder {

    private final GymupApp mApp = GymupApp.get();
    private final LinearLayout mLlMainContainer;
    private final View mViEffort;
    private final View mViEffortPrev;
    private final TextView mTvNum;
    private final RelativeLayout mRlWeightSection;
    private final TextView mTvWeight;
    private final TextView mTvWeightDiff;
    private final RelativeLayout mRlDistanceSection;
    private final TextView mTvDistance;
    private final TextView mTvDistanceDiff;
    private final RelativeLayout mRlTimeSection;
    private final TextView mTvTime;
    private final TextView mTvTimeDiff;
    private final RelativeLayout mRlRepsSection;
    private final TextView mTvReps;
    private final TextView mTvRepsDiff;
    private final TextView mTvComment;
    private final ImageButton mIbEdit;
    private final TextView mTvHistoryIndicator;
    /**
     * Both default sizes hold the dimension converted from pixels back to density-independent
     * units, truncated to a whole number.
     */
    private final float mDefaultValueTextSize;
    private final float mDefaultDiffTextSize;
    /**
     * Replaced on every bind. A null listener turns taps into no-ops and makes long clicks return
     * false, so they are not consumed.
     */
    private ActionListener mActionListener;

    DiffSetHolder(View view) {
        super(view);
        mLlMainContainer = view.findViewById(R.id.ll_mainContainer);
        mViEffort = view.findViewById(R.id.vi_effort);
        mViEffortPrev = view.findViewById(R.id.vi_effortPrev);
        mTvNum = view.findViewById(R.id.tv_num);

        mRlWeightSection = view.findViewById(R.id.rl_weightSection);
        mTvWeight = view.findViewById(R.id.tv_weight);
        mTvWeightDiff = view.findViewById(R.id.tv_weightDiff);

        mRlDistanceSection = view.findViewById(R.id.rl_distanceSection);
        mTvDistance = view.findViewById(R.id.tv_distance);
        mTvDistanceDiff = view.findViewById(R.id.tv_distanceDiff);

        mRlTimeSection = view.findViewById(R.id.rl_timeSection);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvTimeDiff = view.findViewById(R.id.tv_timeDiff);

        mRlRepsSection = view.findViewById(R.id.rl_repsSection);
        mTvReps = view.findViewById(R.id.tv_reps);
        mTvRepsDiff = view.findViewById(R.id.tv_repsDiff);

        mTvComment = view.findViewById(R.id.tv_comment);
        mIbEdit = view.findViewById(R.id.ib_edit);
        mTvHistoryIndicator = view.findViewById(R.id.tv_historyIndicator);
        // The position is read at click time rather than captured at bind, because a recycled or
        // moved holder may now show another item. NO_POSITION, which occurs while a layout is
        // pending or after removal, is ignored.
        view.setOnClickListener(v -> {
            if (mActionListener == null) return;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            mActionListener.OnItemClick(position);
        });
        view.setOnLongClickListener(v -> {
            if (mActionListener == null) return false;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return false;
            mActionListener.OnItemLongClick(position);
            return true;
        });
        mIbEdit.setOnClickListener(v -> {
            // The tooltip is marked before the listener and position checks, so it is recorded
            // even when the click reaches no listener.
            TooltipManager.INSTANCE.fixEditSetClicked();
            if (mActionListener == null) return;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            mActionListener.OnEditClick(position);
        });

        Resources res = mApp.getResources();
        // Dividing by density turns the pixel dimension into a dp value, which setTextSize then
        // treats as scaled pixels. For example, 36px at density 2.0 gives 18.
        float density = res.getDisplayMetrics().density;
        mDefaultValueTextSize = (int) (res.getDimension(R.dimen.font_larger) / density);
        mDefaultDiffTextSize = (int) (res.getDimension(R.dimen.font_smaller) / density);
    }

    /**
     * Holders are recycled, so every view whose state depends on the item is reset here before
     * being set again. A row with only a landmark set is dimmed to 40% alpha and shows the history
     * indicator. Only a row with a current set gets the edit button.
     */
    void bindView(DiffSet item, ActionListener actionListener, boolean isSelected) {
        mActionListener = actionListener;
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);

        mLlMainContainer.setAlpha(item.currentSet != null ? 1.0f : 0.4f);
        mViEffort.setVisibility(View.INVISIBLE);
        // An effort below 1 counts as none. The strip is then INVISIBLE, not GONE, so it keeps its
        // space and rows stay aligned.
        if (item.currentSet != null && item.currentSet.effort >= 1) {
            mViEffort.setVisibility(View.VISIBLE);
            mViEffort.setBackgroundResource(
                    MySwitcher.getEffortColorRes(item.currentSet.effort));
        }

        mViEffortPrev.setVisibility(View.INVISIBLE);
        if (item.landmarkSet != null && item.landmarkSet.effort >= 1) {
            mViEffortPrev.setVisibility(View.VISIBLE);
            mViEffortPrev.setBackgroundResource(
                    MySwitcher.getEffortColorRes(item.landmarkSet.effort));
        }

        mTvNum.setText(String.valueOf(item.num));
        mIbEdit.setVisibility(View.GONE);
        if (item.currentSet != null) mIbEdit.setVisibility(View.VISIBLE);

        mTvHistoryIndicator.setVisibility(View.GONE);
        if (item.currentSet == null && item.landmarkSet != null) mTvHistoryIndicator.setVisibility(View.VISIBLE);

        // Every diff label starts hidden. fillDiffValues shows again only the labels for measures
        // the exercise tracks.
        mTvWeightDiff.setVisibility(View.GONE);
        mTvDistanceDiff.setVisibility(View.GONE);
        mTvTimeDiff.setVisibility(View.GONE);
        mTvRepsDiff.setVisibility(View.GONE);

        // With a current set, its values are shown, plus diffs if a landmark exists. With only a
        // landmark, the landmark values are shown without diffs.
        if (item.currentSet != null) {
            fillMainValues(item.currentWExercise, item.currentSet);
            if (item.landmarkSet != null) fillDiffValues(item);
        } else if (item.landmarkSet != null) {
            fillMainValues(item.currentWExercise, item.landmarkSet);
        }
    }

    /**
     * Text shrinks with the number of measures the exercise tracks, so that more columns fit. Each
     * measure section appears only if the exercise tracks it, and an empty value shows as "-". The
     * comment row appears for any non-null comment.
     */
    private void fillMainValues(WExercise wExercise, Set set) {
        int measuresAmount = wExercise.getMeasuresAmount();
        float reducedFont = MyLib.getScaledTextSize(measuresAmount, mDefaultValueTextSize);
        mTvNum.setTextSize(reducedFont);
        mTvWeight.setTextSize(reducedFont);
        mTvDistance.setTextSize(reducedFont);
        mTvReps.setTextSize(reducedFont);
        mTvTime.setTextSize(reducedFont);

        float reducedDiffFont = MyLib.getScaledTextSize(measuresAmount, mDefaultDiffTextSize);
        mTvWeightDiff.setTextSize(reducedDiffFont);
        mTvDistanceDiff.setTextSize(reducedDiffFont);
        mTvRepsDiff.setTextSize(reducedDiffFont);
        mTvTimeDiff.setTextSize(reducedDiffFont);

        mRlWeightSection.setVisibility(View.GONE);
        if (wExercise.isMeasureWeight) {
            mRlWeightSection.setVisibility(View.VISIBLE);
            // Weight is shown in the set's own desired unit.
            mTvWeight.setText(set.isWeightEmpty() ? "-" : set.getFullWeightSmart(set.desiredWeightUnit));
        }
        mRlDistanceSection.setVisibility(View.GONE);
        if (wExercise.isMeasureDistance) {
            mRlDistanceSection.setVisibility(View.VISIBLE);
            mTvDistance.setText(set.isDistanceEmpty() ? "-" : MyLib.getWLN(
                    set.getDistance(set.desiredDistanceUnit)));
        }
        mRlTimeSection.setVisibility(View.GONE);
        if (wExercise.isMeasureTime) {
            mRlTimeSection.setVisibility(View.VISIBLE);
            // The stored time is multiplied by 60 before formatting, so a value of 1.5 is passed
            // as 90.
            mTvTime.setText(set.isTimeEmpty() ? "-" : DateUtils.getSmartFormattedTime(
                    (long) (set.getTime() * 60)));
        }
        mRlRepsSection.setVisibility(View.GONE);
        if (wExercise.isMeasureReps) {
            mRlRepsSection.setVisibility(View.VISIBLE);
            mTvReps.setText(set.isRepsEmpty() ? "-" : MyLib.getWLN(set.getReps()));
        }

        mTvComment.setVisibility(View.GONE);
        if (set.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(set.comment);
        }
    }

    /**
     * Called only from bindView when both currentSet and landmarkSet are non-null. Each difference
     * is current minus landmark. A positive result gets a "+" prefix, zero shows "+0" in gray, and
     * a negative result is shown as formatted, with no added prefix.
     */
    private void fillDiffValues(DiffSet item) {
        WExercise wExercise = item.currentWExercise;

        if (wExercise.isMeasureWeight) {
            mTvWeightDiff.setVisibility(View.VISIBLE);
            // Both sets are read in the current set's desired weight unit before subtracting.
            float weightDiff = item.currentSet.getFullWeight(item.currentSet.desiredWeightUnit)
                    - item.landmarkSet.getFullWeight(item.currentSet.desiredWeightUnit);
            String showWeightDiff = MyLib.getWLN(weightDiff);
            // Example: current 100 and landmark 90 give 10, shown as "+10" in green.
            if (weightDiff > 0) {
                mTvWeightDiff.setText(String.format("+%s", showWeightDiff));
                mTvWeightDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            } else if (weightDiff == 0) {
                mTvWeightDiff.setText("+0");
                mTvWeightDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
                mTvWeightDiff.setTextColor(Color.GRAY);
            } else if (weightDiff < 0) {
                mTvWeightDiff.setText(showWeightDiff);
                mTvWeightDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
                mTvWeightDiff.setTextColor(Color.RED);
            }
        }
        if (wExercise.isMeasureDistance) {
            mTvDistanceDiff.setVisibility(View.VISIBLE);
            // As with weight, both distances use the current set's unit, so the subtraction
            // compares like units.
            float distanceDiff = item.currentSet.getDistance(item.currentSet.desiredDistanceUnit)
                    - item.landmarkSet.getDistance(item.currentSet.desiredDistanceUnit);
            String showDistanceDiff = MyLib.getWLN(distanceDiff);
            if (distanceDiff > 0) {
                mTvDistanceDiff.setText(String.format("+%s", showDistanceDiff));
                mTvDistanceDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            } else if (distanceDiff == 0) {
                mTvDistanceDiff.setText("+0");
                mTvDistanceDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
            } else if (distanceDiff < 0) {
                mTvDistanceDiff.setText(showDistanceDiff);
                mTvDistanceDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
            }
        }
        if (wExercise.isMeasureTime) {
            mTvTimeDiff.setVisibility(View.VISIBLE);
            // Colors run the other way from the other measures: more time is red and less time is
            // green. The magnitude is converted to milliseconds (×60×1000) and the sign is
            // prepended by hand. For example, 2.0 against 2.5 gives −0.5, which is negated to
            // 30000 ms and prefixed with "-".
            float timeDiff = item.currentSet.getTime() - item.landmarkSet.getTime();
            if (timeDiff > 0) {
                mTvTimeDiff.setText(String.format("+%s",
                        DateUtils.getSmartFormattedTimeByMillis((long) (timeDiff * 60 * 1000))));
                mTvTimeDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
            } else if (timeDiff == 0) {
                // Equal times show a string resource instead of "+0".
                mTvTimeDiff.setText(R.string.set_sameTime_msg);
                mTvTimeDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
            } else if (timeDiff < 0) {
                mTvTimeDiff.setText(String.format("-%s",
                        DateUtils.getSmartFormattedTimeByMillis((long) (timeDiff * 60 * 1000 * -1))));
                mTvTimeDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            }
        }
        if (wExercise.isMeasureReps) {
            mTvRepsDiff.setVisibility(View.VISIBLE);
            // Example: 8 reps against 10 gives −2, shown in red without an added "+".
            float repsDiff = item.currentSet.getReps() - item.landmarkSet.getReps();
            if (repsDiff > 0) {
                mTvRepsDiff.setText(String.format("+%s", MyLib.getWLN(repsDiff)));
                mTvRepsDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            } else if (repsDiff == 0) {
                mTvRepsDiff.setText("+0");
                mTvRepsDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
            } else if (repsDiff < 0) {
                mTvRepsDiff.setText(MyLib.getWLN(repsDiff));
                mTvRepsDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
            }
        }
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        // Clears to transparent even if the row was selected, until the adapter binds it again.
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    public ImageButton getEditButton() {
        // Returns null when the edit button is hidden, which happens whenever the row has no
        // current set.
        return mIbEdit.getVisibility() == View.VISIBLE ? mIbEdit : null;
    }

    /**
     * Every callback receives the adapter position resolved at the moment of the click.
     */
    public interface ActionListener {
        void OnItemClick(int position);

        void OnEditClick(int position);

        void OnItemLongClick(int position);
    }
}
