/*
 * Draws one exercise row of a program day, along with the row's rest durations. A single exercise
 * gets one thumbnail and one name line. A superset gets a numbered pair for each child, plus a
 * hint when it has zero or one child. Clicks, long clicks, thumbnail clicks and a touch on the
 * drag handle go to the ActionListener passed to bindView, and they are ignored until one is set.
 * The ItemTouchHelperViewHolder callbacks tint the row while it is dragged and clear the tint
 * afterwards.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;

public class DExerciseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private final Activity mAct;
    private final LinearLayout mLlImagesSection;
    private final TextView mTvSetsType;
    private final LinearLayout mLlNamesSection;
    private final TextView mTvSupersetStrategy;
    private final TextView mTvRest;
    private final TextView mTvSupersetHint;
    private final ImageView mIvDragHandle;

    private ActionListener mActionListener;

    /**
     * The listeners are installed once per holder, but they read mActionListener and
     * getAdapterPosition only when the event fires, so a recycled holder reports its current item
     * and listener.
     */
    DExerciseHolder(final View v) {
        super(v);
        mAct = (Activity) v.getContext();
        mLlImagesSection = v.findViewById(R.id.ll_imagesSection);
        mTvSetsType = v.findViewById(R.id.tv_setsType);
        mLlNamesSection = v.findViewById(R.id.ll_namesSection);
        mTvSupersetStrategy = v.findViewById(R.id.tv_supersetStrategy);
        mTvRest = v.findViewById(R.id.tv_rest);
        mTvSupersetHint = v.findViewById(R.id.tv_supersetHint);
        mIvDragHandle = v.findViewById(R.id.iv_drag);

        v.setOnClickListener(v1 -> {
            if (mActionListener == null) {
                return;
            }
            mActionListener.OnItemClick(getAdapterPosition());
        });

        v.setOnLongClickListener(v1 -> {
            if (mActionListener == null) {
                return false;
            }
            mActionListener.OnItemLongClick(getAdapterPosition());
            return true;
        });

        // Only ACTION_DOWN starts a drag, at the moment the handle is touched; returning false for
        // other actions leaves them to the default handling.
        mIvDragHandle.setOnTouchListener((v1, event) -> {
            if (mActionListener == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(this);
                return true;
            }
            return false;
        });
    }

    /**
     * Every optional view is hidden and both sections are emptied first, because holders are
     * recycled and would otherwise keep the previous exercise's children and visibility.
     */
    void bindView(final Exercise exercise, ActionListener actionListener, boolean isSelected) {
        mActionListener = actionListener;
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);

        mTvSupersetHint.setVisibility(View.GONE);
        mTvSetsType.setVisibility(View.GONE);
        mTvSupersetStrategy.setVisibility(View.GONE);
        mLlImagesSection.removeAllViews();
        mLlNamesSection.removeAllViews();

        int count;
        // A single exercise is shown without a number (count -1), and only when it is linked to an
        // exercise, that is when thExerciseId is not -1.
        if (!exercise.hasChild) {
            count = -1;
            if (exercise.thExerciseId != -1) {
                addViews(exercise, count);
            }
        } else {
            mTvSetsType.setVisibility(View.VISIBLE);
            mTvSetsType.setText(mAct.getString(R.string.title_supersets));

            // Children are numbered from 1, so after the loop count equals the child count plus
            // one. A count of 1 means an empty superset and 2 means one child; both get a hint,
            // while 3 or more get none.
            count = 1;
            for (Exercise childExercise : exercise.getChildExercises()) {
                addViews(childExercise, count);
                count++;
            }
            if (count == 1) {
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg);
            } else if (count == 2) {
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_transformToSingle_msg);
            }
        }

        mTvRest.setVisibility(View.GONE);
        String restStr = exercise.getAllRestDurations();
        if (restStr != null) {
            mTvRest.setVisibility(View.VISIBLE);
            mTvRest.setText(restStr);
        }
    }

    /**
     * Adds one thumbnail and one name line for the exercise, in the same order to both sections,
     * so the nth image and the nth name belong together.
     */
    private void addViews(final Exercise exercise, int count) {
        LayoutInflater layoutInflater = mAct.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.item_exercise_image, mLlImagesSection, false);
        ImageView ivImage = view.findViewById(R.id.iv_image);
        ivImage.setOnClickListener(v -> {
            if (mActionListener == null) {
                return;
            }
            // The exercise id is captured for each child, so in a superset the click tells which
            // child's image was tapped.
            mActionListener.OnImageClick(getAdapterPosition(), exercise.thExerciseId);
        });
        ivImage.setImageDrawable(exercise.getThExercise().getBestThumb());
        mLlImagesSection.addView(view);

        View view1 = layoutInflater.inflate(R.layout.item_exercise_name, mLlNamesSection, false);
        view1.setBackground(null);
        TextView tvName = view1.findViewById(R.id.tv_name);
        TextView tvStrategy = view1.findViewById(R.id.tv_strategy);
        // A count of 1 or more adds a prefix: count 2 with the name Squat gives 2. Squat, while
        // count -1 gives just the name.
        String name = String.format("%s%s", count >= 1 ? count + ". " : "", exercise.getThExercise().getBestName());
        tvName.setText(MyLib.getDotVal(exercise.color, name));

        // The strategy line joins the one-rep max (when oneRepMax is not -1) and the rule with a
        // bullet. When neither is present, the line is hidden.
        String strategy = "";
        if (exercise.oneRepMax != -1) {
            strategy += exercise.getOneRepMaxSmart();
        }
        if (exercise.rule != null) {
            strategy += (strategy.equals("") ? "" : " \u2022 ") + exercise.rule;
        }
        if (strategy.equals("")) {
            tvStrategy.setVisibility(View.GONE);
        } else {
            tvStrategy.setText(strategy);
        }
        mLlNamesSection.addView(view1);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        // This clears the tint even on a selected row; the selection tint returns at the next
        // bind.
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Nullable
    public ImageView getDragView() {
        return mIvDragHandle.getVisibility() == View.VISIBLE ? mIvDragHandle : null;
    }

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemLongClick(int position);

        void OnItemDrag(DExerciseHolder holder);

        void OnImageClick(int position, long thExerciseId);
    }
}
