/*
 * Binds workout exercises to RecyclerView rows through WExerciseHolder. Each holder receives the
 * shared action listener, the item's selection flag and the hide-images mode. Drag reordering goes
 * through onItemMove, which refuses a move onto a finished or in-process exercise. The two setters
 * only store values, so they affect rows bound after they are called.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

/**
 * Адаптер для списка выполняемых физ.упражнений
 */
public class WExercisesAdapter extends MyRecyclerBindableAdapter<WExercise, WExerciseHolder> {
    private WExerciseHolder.ActionListener mActionListener;
    private boolean mIsHideImages = false;

    public WExercisesAdapter(My2Activity activity) {
    }

    @Override
    protected WExerciseHolder viewHolder(View view, int viewType) {
        return new WExerciseHolder(view);
    }

    @Override
    protected int layoutId(int typeView) {
        return R.layout.item_wexercise;
    }

    @Override
    protected void onBindItemViewHolder(WExerciseHolder viewHolder, final int position, int typeView) {
        // mSelectedItems.get(position, false) treats positions that were never selected as
        // unselected.
        viewHolder.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false), mIsHideImages);
    }

    public void setActionListener(WExerciseHolder.ActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    /**
     * Анализирует состояние элемента на целевой позиции, т.к. у завершенного или выполняемого
     * упражнения позиция фиксируется
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the state of the target position is checked. For example, dragging any item onto a
        // finished one returns false and the list stays unchanged.
        WExercise.WExerciseState wExState = getItems().get(toPosition).getState();
        boolean isStateWithFixedPosition =
                wExState == WExercise.WExerciseState.WEXERCISE_FINISHED ||
                        wExState == WExercise.WExerciseState.WEXERCISE_IN_PROCESS ||
                        wExState == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE;
        if (!isStateWithFixedPosition) {
            // The base class carries out the move, and true tells the caller that it happened.
            super.onItemMove(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    public void setHideImagesMode(boolean isHideImages) {
        mIsHideImages = isHideImages;
    }
}
