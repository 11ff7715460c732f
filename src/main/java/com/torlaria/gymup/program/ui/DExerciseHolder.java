/*
 * Binds one exercise row in a RecyclerView of program exercises. The row shows either a single
 * exercise or a superset whose children are each drawn as an image plus a numbered name. Clicks,
 * long clicks, thumbnail clicks and presses on the drag handle go, with the current adapter
 * position, to the ActionListener that bindView stores. The row background switches between a
 * selection color set in bindView and the drag colors set through the ItemTouchHelperViewHolder
 * callbacks. Because views are recycled, bindView first clears the image and name sections and
 * hides the optional texts, then adds what this exercise needs.
 */
package com.torlaria.gymup.program.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.Exercise;

public class DExerciseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private final Activity mAct;
    private final LinearLayout mLlImagesSection, mLlNamesSection;
    private final TextView mTvSetsType;
    private final TextView mTvSupersetStrategy, mTvRest, mTvSupersetHint;
    private final ImageView mIvDragHandle;
    /**
     * Replaced on every bind. The listeners set in the constructor read this field at click time,
     * so they always reach the latest listener.
     */
    private ActionListener mActionListener;

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemLongClick(int position);

        void OnItemDrag(DExerciseHolder holder);

        void OnImageClick(int position, long THExerciseId);
    }

    DExerciseHolder(View itemView) {
        super(itemView);
        // The row's context must be an Activity, or this cast fails. The activity is used for
        // strings, the layout inflater and dp conversion.
        mAct = (Activity) itemView.getContext();
        mLlImagesSection = itemView.findViewById(R.id.ll_imagesSection);
        mTvSetsType = itemView.findViewById(R.id.tv_setsType);
        mLlNamesSection = itemView.findViewById(R.id.ll_namesSection);
        mTvSupersetStrategy = itemView.findViewById(R.id.tv_supersetStrategy);
        mTvRest = itemView.findViewById(R.id.tv_rest);
        mTvSupersetHint = itemView.findViewById(R.id.tv_supersetHint);
        mIvDragHandle = itemView.findViewById(R.id.iv_drag);

        itemView.setOnClickListener(view -> {
            if (mActionListener == null)
                return;
            // The position is read at click time, so it reflects any moves made since the row was
            // bound.
            mActionListener.OnItemClick(getAdapterPosition());
        });
        itemView.setOnLongClickListener(view -> {
            if (mActionListener == null)
                return false;
            mActionListener.OnItemLongClick(getAdapterPosition());
            // Returning true consumes the long click, so no normal click follows it.
            return true;
        });
        // Start a drag whenever the handle view is touched
        mIvDragHandle.setOnTouchListener((v, event) -> {
            if (mActionListener == null)
                return false;
            // Only the press starts a drag; later move and up events return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(this);
                return true;
            }
            return false;
        });
    }

    /**
     * Заполнение view-элемента упражнением
     */
    void bindView(Exercise exercise, ActionListener actionListener, boolean isSelected) {
        mActionListener = actionListener;

        if (isSelected)
            itemView.setBackgroundColor(Color.parseColor("#7F7F7F7F"));
        else
            itemView.setBackgroundColor(Color.TRANSPARENT);

        // A recycled holder still holds the previous exercise's views, and clearing them first
        // stops the new ones from stacking on top.
        mLlImagesSection.removeAllViews();
        mLlNamesSection.removeAllViews();
        mTvSetsType.setVisibility(View.GONE);
        mTvSupersetStrategy.setVisibility(View.GONE);
        mTvSupersetHint.setVisibility(View.GONE);

        if (exercise.hasChild) {  // СУПЕРСЕТ
            mTvSetsType.setVisibility(View.VISIBLE);
            mTvSetsType
                    .setText(mAct.getString(R.string.title_supersets));
            // i counts children from 1, so after the loop it is one more than the child count. For
            // example, no children leave i at 1 and show the delete-empty hint; one child gives 2
            // and shows the make-single hint; three children give 4 and show no hint.
            int i = 1;
            for (Exercise er : exercise.getChildExercises()) {
                addViews(er, i);
                i++;
            }

            if (i == 1) {
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg);
            } else if (i == 2) {
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint
                        .setText(R.string.exercise_transformToSingle_msg);
            }
        } else { //ОДИНОЧНОЕ упражнение
            // A thExerciseId of -1 draws nothing in the sections. Position -1 leaves the name
            // without a number.
            if (exercise.thExerciseId != -1)
                addViews(exercise, -1);
        }

        mTvRest.setVisibility(View.GONE);
        String restsDuration = exercise.getAllRestDurations();
        // A null value hides the rest line; any string, even an empty one, shows it.
        if (restsDuration != null) {
            mTvRest.setVisibility(View.VISIBLE);
            mTvRest.setText(restsDuration);
        }
    }

    /**
     * position is the 1-based place inside a superset, or -1 for a single exercise. It sets both
     * the number prefix and the image margin.
     */
    private void addViews(Exercise exercise, int position) {
        LayoutInflater inflater = mAct.getLayoutInflater();

        // add image
        View itemImage = inflater.inflate(R.layout.item_exercise_image, mLlImagesSection, false);
        // From the second superset child on, a negative top margin pulls each image up so that the
        // thumbnails overlap.
        if (position > 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, MyLib.dpToPx(mAct, -10), 0, 0);
            itemImage.setLayoutParams(layoutParams);
        }

        ImageView ivThumb = itemImage.findViewById(R.id.iv_image);
        ivThumb.setOnClickListener(view -> {
            if (mActionListener == null)
                return;
            // Sends the adapter position of the whole row plus the id of this child's own
            // exercise, so a superset reports which image was tapped.
            mActionListener.OnImageClick(getAdapterPosition(), exercise.thExerciseId);
        });
        ivThumb.setImageDrawable(exercise.getThExercise().getBestThumb());
        mLlImagesSection.addView(itemImage);

        // add name
        View itemName = inflater.inflate(R.layout.item_exercise_name, mLlNamesSection, false);
        itemName.setBackground(null);

        TextView tvName = itemName.findViewById(R.id.tv_name);
        TextView tvSupersetStrategy = itemName.findViewById(R.id.tv_strategy);

        // For example, position 2 with the name Squat gives "2. Squat", while position -1 gives
        // just the name.
        String name = (position >= 1 ? position + ". " : "") + exercise.getThExercise().getBestName();
        tvName.setText(MyLib.getDotVal(exercise.color, name));

        // add strategy desc
        String strategyDesc = "";
        // -1.0f marks a missing one-rep max, and null marks a missing rule. When both are present
        // they are joined by a bullet.
        if (exercise.oneRepMax != -1.0f) {
            strategyDesc += exercise.getOneRepMaxSmart();
        }
        if (exercise.rule != null) {
            strategyDesc += (strategyDesc.equals("") ? "" : " • ") + exercise.rule;
        }
        if (strategyDesc.equals("")) {
            tvSupersetStrategy.setVisibility(View.GONE);
        } else {
            tvSupersetStrategy.setText(strategyDesc);
        }

        mLlNamesSection.addView(itemName);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns null when the handle is not visible, so callers must handle that case.
     */
    public ImageView getDragView() {
        if (mIvDragHandle.getVisibility() == View.VISIBLE)
            return mIvDragHandle;
        else
            return null;
    }
}
