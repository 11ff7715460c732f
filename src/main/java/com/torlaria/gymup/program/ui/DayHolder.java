/*
 * Binds one training-day row: a colored name, an optional description and comment, a drag handle
 * and an info button. Clicks, long clicks, info-button clicks and drag-handle presses go, with the
 * current adapter position, to the ActionListener that bindView stores. The background shows
 * selection at bind time and drag state through the ItemTouchHelperViewHolder callbacks.
 */
package com.torlaria.gymup.program.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.touch_helper.ItemTouchHelperViewHolder;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.program.model.Day;

public class DayHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private final TextView mTvName, mTvDescription, mTvComment;
    private final ImageView mIvDragHandle;
    private final ImageButton mIbInfo;
    /**
     * Null until the first bind. Until then, each listener below does nothing and lets the event
     * pass.
     */
    private ActionListener mActionListener;

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemLongClick(int position);

        void OnItemDrag(DayHolder holder);

        void OnItemInfoButtonClick(int position);
    }

    DayHolder(View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvDescription = itemView.findViewById(R.id.tv_description);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIvDragHandle = itemView.findViewById(R.id.iv_drag);
        mIbInfo = itemView.findViewById(R.id.ib_info);

        itemView.setOnClickListener(view -> {
            if (mActionListener == null)
                return;
            mActionListener.OnItemClick(getAdapterPosition());
        });
        itemView.setOnLongClickListener(view -> {
            if (mActionListener == null)
                return false;
            mActionListener.OnItemLongClick(getAdapterPosition());
            return true;
        });
        // A press on the handle starts the drag at once; other touch actions are not consumed.
        mIvDragHandle.setOnTouchListener((v, event) -> {
            if (mActionListener == null)
                return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(this);
                return true;
            }
            return false;
        });
        mIbInfo.setOnClickListener(view -> {
            if (mActionListener == null)
                return;
            mActionListener.OnItemInfoButtonClick(getAdapterPosition());
        });
    }

    /**
     * Fill the view element with data.
     */
    void bindView(Day day, ActionListener actionListener, boolean isSelected, boolean isChooseMode) {
        this.mActionListener = actionListener;
        if (isSelected)
            itemView.setBackgroundColor(Color.parseColor("#7F7F7F7F"));
        else
            itemView.setBackgroundColor(Color.TRANSPARENT);

        // The info button is shown only in choose mode.
        mIbInfo.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
        mTvName.setText(MyLib.getDotVal(day.color, day.name));

        // Null fields are hidden and non-null ones are shown again, because a recycled row may
        // have hidden them for an earlier day.
        if (day.description == null) {
            mTvDescription.setVisibility(View.GONE);
        } else {
            mTvDescription.setVisibility(View.VISIBLE);
            mTvDescription.setText(day.description);
        }

        if (day.comment == null) {
            mTvComment.setVisibility(View.GONE);
        } else {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText((day.comment == null) ? "" : day.comment);
        }
    }

    @Override
    public void onItemSelected() {
        // Used while the row is being dragged. onItemClear then sets the background to
        // transparent, which drops any selection color until the next bind.
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

}
