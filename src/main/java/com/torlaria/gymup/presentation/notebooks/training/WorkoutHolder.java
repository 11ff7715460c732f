/*
 * Shows one workout in a list row: the date with a colour dot, the start time, an optional name,
 * landmark and comment, and an icon and status line chosen by state. bindView first hides every
 * optional view and then shows only those this workout needs, because recycled rows keep the
 * visibility of the previous workout. Clicks report the current adapter position to the
 * ActionListener given at construction. A null listener means no click listener is set.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Холдер элемента списка тренировок
 */
public class WorkoutHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final ActionListener mActionListener;

    private final TextView mTvDate;
    private final TextView mTvTime;
    private final TextView mTvName;
    private final TextView mTvLandmark;
    private final TextView mTvComment;
    private final TextView mTvStat;
    private final Chronometer mChFromStartTraining;
    private final ImageView mIvIndicator;

    /**
     * @param view view of item
     */
    public WorkoutHolder(View view, ActionListener actionListener) {
        super(view);
        // The view's context must be a My3Activity; any other context fails this cast.
        mAct = (My3Activity) view.getContext();

        mTvDate = view.findViewById(R.id.tv_date);
        mTvTime = view.findViewById(R.id.tvTime);
        mTvName = view.findViewById(R.id.tv_name);
        mTvLandmark = view.findViewById(R.id.tv_landmark);
        mTvComment = view.findViewById(R.id.tv_comment);
        mTvStat = view.findViewById(R.id.tv_stat);
        mChFromStartTraining = view.findViewById(R.id.ch_fromLastRep);
        mIvIndicator = view.findViewById(R.id.iv_indicator);

        mActionListener = actionListener;
        if (mActionListener != null) {
            // The position is read at click time, so it reflects moves made after binding.
            view.setOnClickListener(v -> mActionListener.OnItemClick(getAdapterPosition()));
        }
    }


    /**
     * @param workout instance of workout
     */
    public void bindView(Workout workout) {
        mTvName.setVisibility(View.GONE);
        mTvLandmark.setVisibility(View.GONE);
        mTvComment.setVisibility(View.GONE);
        mIvIndicator.setVisibility(View.GONE);
        mTvStat.setVisibility(View.GONE);
        mChFromStartTraining.setVisibility(View.GONE);

        // MyLib.getDotVal combines the workout colour with the formatted start date.
        mTvDate.setText(MyLib.getDotVal(workout.color, DateUtils.getMyDate2(mAct, workout.startDateTime)));
        mTvTime.setText(DateUtils.getMyTime(mAct, workout.startDateTime));

        if (!TextUtils.isEmpty(workout.name)) {
            mTvName.setVisibility(View.VISIBLE);
            mTvName.setText(workout.name);
        }
        // The landmark is shown whenever isLandmarkExists allows it, with no separate emptiness
        // check here.
        if (workout.isLandmarkExists()) {
            mTvLandmark.setVisibility(View.VISIBLE);
            mTvLandmark.setText(workout.landmark);
        }
        if (!TextUtils.isEmpty(workout.comment)) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(workout.comment);
        }

        switch (workout.getState()) {
            // Both planned states share the schedule icon and the fixed planned message.
            case WORKOUT_PLANNED_NOT_USED:
            case WORKOUT_PLANNED_AND_USED:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_schedule));
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.workout_planned_msg);
                break;
            case WORKOUT_FINISHED_IN_PAST:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_done));
                mTvStat.setVisibility(View.VISIBLE);
                // Only finished workouts show the computed stat line from getStatLine.
                mTvStat.setText(workout.getStatLine(mAct));
                break;
            case WORKOUT_IN_PROCESS:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_hourglass_empty));

                mChFromStartTraining.setVisibility(View.VISIBLE);
                // The base is set in elapsed-realtime terms. For example, a current duration of
                // 90000 ms puts the base 90 s in the past, so the chronometer starts at 01:30.
                mChFromStartTraining.setBase(SystemClock.elapsedRealtime() - workout.getCurrentDuration());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mChFromStartTraining.start();
                } else {
                    mChFromStartTraining.post(mChFromStartTraining::start);
                }

                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.workout_inProcess_msg);
                break;
            // An overdue workout gets the same hourglass icon as one in process, but no
            // chronometer.
            case WORKOUT_IN_PROCESS_OVERDUE:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_hourglass_empty));
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.workout_inProcessOverdue_msg);
                break;
            case WORKOUT_OTHER:
                // For other states only the help icon is shown, and the status line stays hidden.
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_help_outline));
                break;
        }
    }


    /**
     * Receives the adapter position of a tapped row.
     */
    public interface ActionListener {
        void OnItemClick(int position);
    }
}
