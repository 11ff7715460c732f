/*
 * Binds one Day row: the name with a color dot, and a description and comment that are hidden when
 * null. Row clicks, long clicks, the info button, and a press on the drag handle go to the
 * ActionListener that bindView stores. Events that arrive before any listener is bound are
 * ignored. The touch helper callbacks turn the row gray while it is dragged and clear the color
 * afterwards.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;

public class DayHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private final TextView mTvName, mTvDescription, mTvComment;
    private final ImageView mIvDragHandle;
    private final ImageButton mIbInfo;
    private ActionListener mActionListener;

    DayHolder(View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvDescription = itemView.findViewById(R.id.tv_description);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIvDragHandle = itemView.findViewById(R.id.iv_drag);
        mIbInfo = itemView.findViewById(R.id.ib_info);

        itemView.setOnClickListener(v -> {
            if (mActionListener == null) return;
            // The position is read when the event happens, not when the row was bound, so it
            // follows later moves.
            mActionListener.OnItemClick(getAdapterPosition());
        });

        itemView.setOnLongClickListener((v) -> {
            if (mActionListener == null) return false;
            mActionListener.OnItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        });

        mIvDragHandle.setOnTouchListener((v, event) -> {
            if (mActionListener == null) return false;
            // Only ACTION_DOWN starts a drag and is consumed; other touch events fall through.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(this);
                return true;
            }
            return false;
        });

        mIbInfo.setOnClickListener(v -> {
            if (mActionListener == null) return;
            mActionListener.OnItemInfoButtonClick(getAdapterPosition());
        });
    }

    void bindView(Day day, ActionListener listener, boolean isSelected, boolean isBundle) {
        mActionListener = listener;
        // Selected rows get a tinted background; others get color 0, which is transparent.
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : 0);
        // The info button is shown only when isBundle is true.
        mIbInfo.setVisibility(isBundle ? View.VISIBLE : View.GONE);

        mTvName.setText(MyLib.getDotVal(day.color, day.name));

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
            mTvComment.setText(day.comment == null ? "" : day.comment);
        }
    }

    @Override
    public void onItemSelected() {
        // Called while the row is being dragged, so the lifted row stands out.
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        // Resets to color 0 when the drag ends, which also clears any selection tint.
        itemView.setBackgroundColor(0);
    }

    // обработчик действий с элементом списка
    public interface ActionListener {
        void OnItemClick(int pos);

        void OnItemLongClick(int pos);

        void OnItemDrag(DayHolder dayHolder);

        void OnItemInfoButtonClick(int pos);
    }
}
