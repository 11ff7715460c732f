/*
 * Displays one notebook exercise as a list row: thumbnail, name and a strategy line. It sends
 * clicks, long clicks and drag starts to an ActionListener. The listener and selection colour come
 * from bindView on each bind. onItemSelected and onItemClear change the background while the row
 * is being moved.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;

public class ExerciseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    // UI references.
    private final ImageView mIvImage;
    private final TextView mTvName;
    private final TextView mTvStrategy;

    /**
     * Replaced on every bind and null until the first one; each handler returns early while it is
     * null.
     */
    private ActionListener mActionListener;

    public interface ActionListener {
        void OnItemClick(int position);
        void OnItemLongClick(int position);
        void OnItemDrag(ExerciseHolder item);
    }

    ExerciseHolder(View itemView) {
        super(itemView);
        mIvImage = itemView.findViewById(R.id.iv_image);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvStrategy = itemView.findViewById(R.id.tv_strategy);
        ImageView iv_drag = itemView.findViewById(R.id.iv_drag);

        // The position is read when the click happens, so a recycled holder reports its current
        // row.
        itemView.setOnClickListener(v -> {
            if (mActionListener == null) return;
            mActionListener.OnItemClick(getAdapterPosition());
        });
        itemView.setOnLongClickListener(v -> {
            if (mActionListener == null) return false;
            mActionListener.OnItemLongClick(getAdapterPosition());
            return true;
        });
        // A drag starts on the touch-down on the handle; only that event is consumed, and other
        // events pass on.
        iv_drag.setOnTouchListener((view, motionEvent) -> {
            if (mActionListener == null) return false;
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(ExerciseHolder.this);
                return true;
            }
            return false;
        });
    }

    void bindView(Exercise exercise, ActionListener actionListener, boolean isSelected) {
        mActionListener = actionListener;

        // Selected rows get a half-transparent grey and others a clear background; during a drag
        // onItemSelected and onItemClear override this.
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);

        // Without a handbook exercise the row shows a placeholder image and an error text.
        ThExercise thEx = exercise.getThExercise();
        if (thEx != null) {
            mIvImage.setImageDrawable(thEx.getBestThumb());
            mTvName.setText(MyLib.getDotVal(exercise.color, thEx.getBestName()));
        } else {
            mIvImage.setImageResource(R.drawable.ic_no_image);
            mTvName.setText(R.string.exercise_noStraight_error);
        }

        // A one-rep max of -1 means none is set. With a max and a rule the line reads max, then "
        // • ", then the rule; with only one of them, just that part.
        String strategy = "";
        if(exercise.oneRepMax != -1) strategy += exercise.getOneRepMaxSmart();
        if(exercise.rule != null) strategy += (strategy.equals("") ? "" : " \u2022 ") + exercise.rule;

        // An empty strategy hides the line.
        if(strategy.equals("")) mTvStrategy.setVisibility(View.GONE);
        else {
            mTvStrategy.setVisibility(View.VISIBLE);
            mTvStrategy.setText(strategy);
        }
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
