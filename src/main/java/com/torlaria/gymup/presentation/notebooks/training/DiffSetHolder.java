/*
 * Renders one DiffSet row, which pairs a set done now (currentSet) with an earlier landmark set.
 * When a current set exists, its values are shown at full opacity, with signed differences from
 * the landmark beside them. A landmark-only row shows the landmark's values faded, with a history
 * indicator and no edit button. bindView resets every visibility it controls before filling,
 * because holders are recycled between rows. Clicks resolve the adapter position at click time and
 * go to the ActionListener that the latest bind supplied.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.notebooks.training.DiffSet;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;
import com.torlaria.gymup.presentation.base.view.MySwitcher;

public class DiffSetHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    /**
     * Application instance used for resources and for colors through ContextCompat.
     */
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
     * Base text sizes in density-independent units; fillMainValues scales them down by how many
     * measures the exercise tracks.
     */
    private final float mDefaultValueTextSize;
    private final float mDefaultDiffTextSize;

    DiffSetHolder(View itemView) {
        super(itemView);

        mLlMainContainer = itemView.findViewById(R.id.ll_mainContainer);
        mViEffort = itemView.findViewById(R.id.vi_effort);
        mViEffortPrev = itemView.findViewById(R.id.vi_effortPrev);
        mTvNum = itemView.findViewById(R.id.tv_num);
        mRlWeightSection = itemView.findViewById(R.id.rl_weightSection);
        mTvWeight = itemView.findViewById(R.id.tv_weight);
        mTvWeightDiff = itemView.findViewById(R.id.tv_weightDiff);
        mRlDistanceSection = itemView.findViewById(R.id.rl_distanceSection);
        mTvDistance = itemView.findViewById(R.id.tv_distance);
        mTvDistanceDiff = itemView.findViewById(R.id.tv_distanceDiff);
        mRlTimeSection = itemView.findViewById(R.id.rl_timeSection);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mTvTimeDiff = itemView.findViewById(R.id.tv_timeDiff);
        mRlRepsSection = itemView.findViewById(R.id.rl_repsSection);
        mTvReps = itemView.findViewById(R.id.tv_reps);
        mTvRepsDiff = itemView.findViewById(R.id.tv_repsDiff);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIbEdit = itemView.findViewById(R.id.ib_edit);
        mTvHistoryIndicator = itemView.findViewById(R.id.tv_historyIndicator);

        // getAdapterPosition returns NO_POSITION while the row is being removed or the adapter is
        // mid-update. Clicks in that window are dropped rather than sent with a stale index.
        itemView.setOnClickListener(v -> {
            if (mActionListener == null) return;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mActionListener.OnItemClick(position);
        });
        // Returns true only after the listener handled the long press, so the platform does not
        // also treat it as a click.
        itemView.setOnLongClickListener(v -> {
            if (mActionListener == null) return false;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            mActionListener.OnItemLongClick(position);
            return true;
        });
        mIbEdit.setOnClickListener(v -> {
            // The edit tap is recorded with TooltipManager before the listener and position
            // checks, so it is recorded even when the click goes nowhere.
            TooltipManager.INSTANCE.fixEditSetClicked();
            if (mActionListener == null) return;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mActionListener.OnEditClick(position);
        });

        Resources res = mApp.getResources();
        // getDimension returns pixels; dividing by density and truncating to an int gives the unit
        // setTextSize(float) expects. For example, 24 px at density 1.5 becomes 16.
        mDefaultValueTextSize = (int) (res.getDimension(R.dimen.font_larger) / res.getDisplayMetrics().density);
        mDefaultDiffTextSize = (int) (res.getDimension(R.dimen.font_smaller) / res.getDisplayMetrics().density);
    }

    /**
     * Replaced on every bind, so a recycled holder always calls the adapter's current listener.
     */
    private ActionListener mActionListener;

    void bindView(DiffSet diffSet, ActionListener actionListener, boolean isSelected) {
        mActionListener = actionListener;
        // A selected row gets a half-transparent gray background; any other row is reset to
        // transparent, which clears the color left by a previous row.
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);

        // Set measures section
        mLlMainContainer.setAlpha(diffSet.currentSet != null ? 1F : 0.4F);
        // Effort markers start hidden and appear only for efforts of 1 or more, colored by
        // MySwitcher for that effort level.
        mViEffort.setVisibility(View.INVISIBLE);
        if (diffSet.currentSet != null && diffSet.currentSet.effort >= 1) {
            mViEffort.setVisibility(View.VISIBLE);
            mViEffort.setBackgroundResource(MySwitcher.getEffortColorRes(diffSet.currentSet.effort));
        }
        mViEffortPrev.setVisibility(View.INVISIBLE);
        if (diffSet.landmarkSet != null && diffSet.landmarkSet.effort >= 1) {
            mViEffortPrev.setVisibility(View.VISIBLE);
            mViEffortPrev.setBackgroundResource(MySwitcher.getEffortColorRes(diffSet.landmarkSet.effort));
        }
        mTvNum.setText(String.valueOf(diffSet.num));
        // Only a current set can be edited, so landmark-only rows hide the button, and
        // getEditButton then returns null.
        mIbEdit.setVisibility(View.GONE);
        if (diffSet.currentSet != null) {
            mIbEdit.setVisibility(View.VISIBLE);
        }
        mTvHistoryIndicator.setVisibility(View.GONE);
        // The history indicator marks a row that exists only because of the landmark.
        if (diffSet.currentSet == null && diffSet.landmarkSet != null) {
            mTvHistoryIndicator.setVisibility(View.VISIBLE);
        }
        // All difference labels start hidden; only fillDiffValues shows them again, and it runs
        // only when both sets exist.
        mTvWeightDiff.setVisibility(View.GONE);
        mTvDistanceDiff.setVisibility(View.GONE);
        mTvTimeDiff.setVisibility(View.GONE);
        mTvRepsDiff.setVisibility(View.GONE);

        // Main values come from the current set when it exists, otherwise from the landmark. Both
        // cases use currentWExercise to decide which measures to show.
        if (diffSet.currentSet != null) {
            fillMainValues(diffSet.currentWExercise, diffSet.currentSet);
            if (diffSet.landmarkSet != null) {
                fillDiffValues(diffSet);
            }
        } else if (diffSet.landmarkSet != null) {
            fillMainValues(diffSet.currentWExercise, diffSet.landmarkSet);
        }
    }

    /**
     * Sizes every value and difference label from the exercise's measure count, then shows only
     * the sections the exercise measures, with "-" for an empty value. The comment line appears
     * only when the set's comment is non-null.
     */
    private void fillMainValues(WExercise wExercise, Set set) {
        int measuresAmount = wExercise.getMeasuresAmount();
        float newTextSize = MyLib.getScaledTextSize(measuresAmount, mDefaultValueTextSize);
        mTvNum.setTextSize(newTextSize);
        mTvWeight.setTextSize(newTextSize);
        mTvDistance.setTextSize(newTextSize);
        mTvReps.setTextSize(newTextSize);
        mTvTime.setTextSize(newTextSize);
        newTextSize = MyLib.getScaledTextSize(measuresAmount, mDefaultDiffTextSize);
        mTvWeightDiff.setTextSize(newTextSize);
        mTvDistanceDiff.setTextSize(newTextSize);
        mTvRepsDiff.setTextSize(newTextSize);
        mTvTimeDiff.setTextSize(newTextSize);

        mRlWeightSection.setVisibility(View.GONE);
        if (wExercise.isMeasureWeight) {
            mRlWeightSection.setVisibility(View.VISIBLE);
            mTvWeight.setText(set.isWeightEmpty() ? "-" : set.getFullWeightSmart(set.desiredWeightUnit));
        }

        mRlDistanceSection.setVisibility(View.GONE);
        if (wExercise.isMeasureDistance) {
            mRlDistanceSection.setVisibility(View.VISIBLE);
            mTvDistance.setText(set.isDistanceEmpty()
                    ? "-"
                    : MyLib.getWLN(set.getDistance(set.desiredDistanceUnit)));
        }

        mRlTimeSection.setVisibility(View.GONE);
        if (wExercise.isMeasureTime) {
            mRlTimeSection.setVisibility(View.VISIBLE);
            mTvTime.setText(set.isTimeEmpty()
                    ? "-"
                    : DateUtils.getSmartFormattedTime((long) (set.getTime() * 60F)));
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
     * Precondition: currentSet and landmarkSet are both non-null. Weight is read on both sides in
     * the current set's desired unit; distance on each side in its own desired unit.
     */
    private void fillDiffValues(DiffSet diffSet) {
        WExercise wExercise = diffSet.currentWExercise;

        if (wExercise.isMeasureWeight) {
            mTvWeightDiff.setVisibility(View.VISIBLE);
            // A positive difference gets an explicit "+" and green, and zero shows "+0" in gray. A
            // negative value is shown as getWLN formats it, with no prefix added, in red. For
            // example, 62.5 against 60 gives +2.5. If the difference is NaN, none of the branches
            // runs and the label keeps its earlier text.
            float weightDiff =
                    diffSet.currentSet.getFullWeight(diffSet.currentSet.desiredWeightUnit)
                            - diffSet.landmarkSet.getFullWeight(diffSet.currentSet.desiredWeightUnit);
            String weightDiffStr = MyLib.getWLN(weightDiff);
            if (weightDiff > 0) {
                mTvWeightDiff.setText(String.format("+%s", weightDiffStr));
                mTvWeightDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            } else if (weightDiff == 0) {
                mTvWeightDiff.setText("+0");
                mTvWeightDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
                mTvWeightDiff.setTextColor(Color.GRAY);
            } else if (weightDiff < 0) {
                mTvWeightDiff.setText(weightDiffStr);
                mTvWeightDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
                mTvWeightDiff.setTextColor(Color.RED);
            }
        }

        if (wExercise.isMeasureDistance) {
            mTvDistanceDiff.setVisibility(View.VISIBLE);
            float distanceDiff =
                    diffSet.currentSet.getDistance(diffSet.currentSet.desiredDistanceUnit)
                            - diffSet.landmarkSet.getDistance(diffSet.landmarkSet.desiredDistanceUnit);
            String distDiffStr = MyLib.getWLN(distanceDiff);
            if (distanceDiff > 0) {
                mTvDistanceDiff.setText(String.format("+%s", distDiffStr));
                mTvDistanceDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            } else if (distanceDiff == 0) {
                mTvDistanceDiff.setText("+0");
                mTvDistanceDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
            } else if (distanceDiff < 0) {
                mTvDistanceDiff.setText(distDiffStr);
                mTvDistanceDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
            }
        }

        if (wExercise.isMeasureTime) {
            mTvTimeDiff.setVisibility(View.VISIBLE);
            // Time uses the reverse colors from weight, distance and reps: more time than the
            // landmark is red and less is green. The sign is added by hand and the magnitude is
            // taken with Math.abs. For example, 2.0 against 2.5 gives -0.5, which is 30000 ms
            // formatted after "-". Equal times show a string resource instead of "+0".
            float timeDiff = diffSet.currentSet.getTime() - diffSet.landmarkSet.getTime();
            if (timeDiff > 0) {
                mTvTimeDiff.setText(String.format("+%s", DateUtils.getSmartFormattedTimeByMillis((long) (timeDiff * 60F * 1000F))));
                mTvTimeDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
            } else if (timeDiff == 0) {
                mTvTimeDiff.setText(R.string.set_sameTime_msg);
                mTvTimeDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
            } else if (timeDiff < 0) {
                mTvTimeDiff.setText(String.format("-%s", DateUtils.getSmartFormattedTimeByMillis((long) Math.abs((timeDiff * 60F * 1000F)))));
                mTvTimeDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            }
        }

        if (wExercise.isMeasureReps) {
            mTvRepsDiff.setVisibility(View.VISIBLE);
            // Reps follow the same rule as weight: "+" and green when higher, "+0" and gray when
            // equal, and the formatted negative value in red when lower.
            float diff = diffSet.currentSet.getReps() - diffSet.landmarkSet.getReps();
            if (diff > 0) {
                mTvRepsDiff.setText(String.format("+%s", MyLib.getWLN(diff)));
                mTvRepsDiff.setTextColor(ContextCompat.getColor(mApp, R.color.green));
            } else if (diff == 0) {
                mTvRepsDiff.setText("+0");
                mTvRepsDiff.setTextColor(ContextCompat.getColor(mApp, R.color.gray));
            } else if (diff < 0) {
                mTvRepsDiff.setText(MyLib.getWLN(diff));
                mTvRepsDiff.setTextColor(ContextCompat.getColor(mApp, R.color.red));
            }
        }
    }

    @Override
    public void onItemSelected() {
        // Drag highlight from the item touch helper; it replaces the selection background that
        // bindView set.
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        // Color 0 is fully transparent, so ending a drag also drops any selection tint until the
        // row is bound again.
        itemView.setBackgroundColor(0);
    }



    public ImageButton getEditButton() {
        // Returns null on rows whose edit button bindView hid, so callers must check the result
        // before using it.
        return mIbEdit.getVisibility() == View.VISIBLE ? mIbEdit : null;
    }

    /**
     * Row events, each carrying the adapter position that was resolved when the event happened.
     */
    public interface ActionListener {
        void OnItemClick(int position);
        void OnEditClick(int position);
        void OnItemLongClick(int position);
    }
}
