/*
 * Recycler adapter for a workout's exercise list. Each row is a WExerciseHolder inflated from
 * item_wexercise and bound with the shared listener, its selection flag from mSelectedItems and
 * the hide-images mode. Drag reordering is refused when the target row's exercise is finished or
 * in progress; otherwise the base adapter moves the item.
 */
package com.torlaria.gymup.training.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.training.model.WExercise;

/**
 * Класс адаптера для отображения списка wexercise
 */
public class WExercisesAdapter extends MyRecyclerBindableAdapter<WExercise, WExerciseHolder> {
    private WExerciseHolder.ActionListener mActionListener;
    /**
     * Read at bind time only, so rows already shown change after they are next bound.
     */
    private boolean mIsHideImages = false;

    public WExercisesAdapter(My2Activity act) {
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_wexercise;
    }

    @Override
    protected WExerciseHolder viewHolder(View view, int viewType) {
        return new WExerciseHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(WExerciseHolder holder, int position, int viewType) {
        // The selection flag defaults to false for positions not present in mSelectedItems.
        holder.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false), mIsHideImages);
    }

    public void setActionListener(WExerciseHolder.ActionListener l) {
        mActionListener = l;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // если на целевой позиции выполненный или выполняемый элемент, то перемещение запрещено
        WExercise.WExerciseState movedState = ((WExercise) getItems().get(toPosition)).getState();
        if (movedState == WExercise.WExerciseState.WEXERCISE_FINISHED ||
                movedState == WExercise.WExerciseState.WEXERCISE_IN_PROCESS ||
                movedState == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE) {
            return false;
        }
        super.onItemMove(fromPosition, toPosition);
        return true;
    }

    public void setHideImagesMode(boolean isHide){
        // Like setActionListener, it takes effect only when rows are bound again.
        mIsHideImages = isHide;
    }
}
