/*
 * Binds one Workout to a list row: the constructor looks up the row's views once and, when a
 * listener is given, reports row clicks to it as adapter positions. bindView first hides every
 * optional view, then shows name, landmark and comment only when they are present, and picks an
 * indicator icon and status line from the workout's state. For a workout in progress, a
 * chronometer counts up from the workout's start in place of a static summary. The item view's
 * context must be a My3Activity, because it is cast and then used for themes, strings and date
 * formatting.
 */
package com.torlaria.gymup.training.ui;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.training.model.Workout;

public class WorkoutHolder extends RecyclerView.ViewHolder
{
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

    public WorkoutHolder(View itemView, ActionListener actionListener) {
        super(itemView);
        // The cast throws ClassCastException if the view was inflated with any other context, such
        // as a wrapper around the activity.
        mAct = (My3Activity) itemView.getContext();
        mTvDate = itemView.findViewById(R.id.tv_date);
        mTvTime = itemView.findViewById(R.id.tvTime);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvLandmark = itemView.findViewById(R.id.tv_landmark);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mTvStat = itemView.findViewById(R.id.tv_stat);
        // The chronometer is found under ch_fromLastRep but is used here for the time since the
        // workout started.
        mChFromStartTraining = itemView.findViewById(R.id.ch_fromLastRep);
        mIvIndicator = itemView.findViewById(R.id.iv_indicator);

        mActionListener = actionListener;

        if (mActionListener != null) {
            // The position is read when the click happens, not at bind time, so it follows moved
            // items; it can be RecyclerView.NO_POSITION (-1) while the item is being removed.
            itemView.setOnClickListener(v -> mActionListener.OnItemClick(getAdapterPosition()));
        }
    }

    public void bindView(Workout workout) {
        // Holders are reused for other workouts, so every optional view is hidden first; otherwise
        // a field shown for a previous workout would stay on this row.
        mTvName.setVisibility(View.GONE);
        mTvLandmark.setVisibility(View.GONE);
        mTvComment.setVisibility(View.GONE);
        mIvIndicator.setVisibility(View.GONE);
        mTvStat.setVisibility(View.GONE);
        mChFromStartTraining.setVisibility(View.GONE);

        mTvDate.setText(MyLib.getDotVal(workout.color, DateUtils.getMyDate2(mAct, workout.startDateTime)));
        mTvTime.setText(DateUtils.getMyTime(mAct, workout.startDateTime));

        if (!TextUtils.isEmpty(workout.name)) {
            mTvName.setVisibility(View.VISIBLE);
            mTvName.setText(workout.name);
        }
        if (workout.isLandmarkExists()) {
            mTvLandmark.setVisibility(View.VISIBLE);
            mTvLandmark.setText(workout.landmark);
        }
        if (!TextUtils.isEmpty(workout.comment)) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(workout.comment);
        }

        // Only the finished and in-process states show live data; WORKOUT_OTHER gets an icon but
        // leaves the status line hidden.
        switch (workout.getState()) {
            case WORKOUT_PLANNED_NOT_USED:
            case WORKOUT_PLANNED_AND_USED:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_schedule));
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.workout_planned_msg);
                break;
            case WORKOUT_IN_PROCESS_OVERDUE:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_hourglass_empty));
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.workout_inProcessOverdue_msg);
                break;
            case WORKOUT_FINISHED_IN_PAST:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_done));
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(workout.getStatLine(mAct));
                break;
            case WORKOUT_IN_PROCESS:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_hourglass_empty));
                mChFromStartTraining.setVisibility(View.VISIBLE);
                // The base is now minus the elapsed duration, taken as milliseconds, so the
                // display starts at that duration: 90000 ms shows 01:30 and then keeps counting
                // up.
                mChFromStartTraining.setBase(SystemClock.elapsedRealtime() - workout.getCurrentDuration());

                // From Android O on, start is posted to the view's message queue, so it runs after
                // the current binding pass instead of inside it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mChFromStartTraining.start();
                } else {
                    mChFromStartTraining.post(mChFromStartTraining::start);
                }

                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.workout_inProcess_msg);
                break;
            case WORKOUT_OTHER:
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setImageResource(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_help_outline));
                break;
        }
    }

    public interface ActionListener {
        void OnItemClick(int position);
    }
}
