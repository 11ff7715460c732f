/*
 * Binds notebook exercises to ExerciseHolder rows in the base bindable adapter. Every row uses one
 * layout. The single action listener and the base class's selection state are passed to the holder
 * on each bind.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.content.Context;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class ExercisesAdapter extends MyRecyclerBindableAdapter<Exercise, ExerciseHolder> {

    private ExerciseHolder.ActionListener mActionListener;

    /**
     * The context is not used.
     */
    @SuppressWarnings("unused")
    public ExercisesAdapter(Context context) { }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_exercise2;
    }

    @Override
    protected ExerciseHolder viewHolder(View v, int viewType) {
        return new ExerciseHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(ExerciseHolder holder, int position, int type) {
        // A position missing from the selection map counts as unselected; the listener is handed
        // over again on each bind.
        holder.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false));
    }

    public void setActionListener(ExerciseHolder.ActionListener listener) {
        mActionListener = listener;
    }

}
