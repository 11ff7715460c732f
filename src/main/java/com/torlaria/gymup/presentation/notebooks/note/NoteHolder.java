/*
 * Shows one note in a reorderable list. The constructor routes clicks and long clicks to a
 * listener as adapter positions, and routes drag-handle touches to it as the holder itself.
 * bindView fills the title, text, time and selection background. The touch helper's selected and
 * cleared callbacks repaint the row background during a drag, and the next bindView sets it again
 * from the selection state.
 */
package com.torlaria.gymup.presentation.notebooks.note;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.feature.note.domain.model.Note;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;

public class NoteHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private final com.torlaria.gymup.presentation.notebooks.note.NoteHolder.ActionListener mActionListener;
    private final Context mContext;
    private final ImageView mIvDragHandle;
    private final TextView mTvComposeTime, tvText, tvTitle;

    public NoteHolder(View itemView, com.torlaria.gymup.presentation.notebooks.note.NoteHolder.ActionListener listener) {
        super(itemView);

        mActionListener = listener;
        mContext = itemView.getContext();
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvText = itemView.findViewById(R.id.tvText);
        mTvComposeTime = itemView.findViewById(R.id.tv_composeTime);
        mIvDragHandle = itemView.findViewById(R.id.iv_drag);

        // With no listener, no click or long-click handler is set at all, so the row itself does
        // nothing when tapped.
        if (mActionListener != null) {
            itemView.setOnClickListener(v -> mActionListener.OnItemClick(getAdapterPosition()));

            itemView.setOnLongClickListener(v -> {
                mActionListener.OnItemLongClick(getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
        }

        // Pressing the handle starts a drag at once, without a long press; later events of the
        // same gesture are not consumed here.
        mIvDragHandle.setOnTouchListener((view, event) -> {
            if (mActionListener == null) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(this);
                return true;
            }
            return false;
        });
    }

    public void bindView(Note note, boolean isSelected, boolean hideDragHandle) {
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);

        // Both views are hidden first and shown only for a non-null value, so a recycled holder
        // never keeps an earlier note's title or text.
        tvTitle.setVisibility(View.GONE);
        if (note.getTitle() != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(MyLib.getDotVal(note.getColor(), note.getTitle()));
        }
        tvText.setVisibility(View.GONE);
        if (note.getText() != null) {
            tvText.setVisibility(View.VISIBLE);

            // The colour dot from getDotVal goes on the title when there is one and on the text
            // otherwise, so it appears once, on the first visible line; if both are null, only the
            // time shows.
            if (note.getTitle() != null) {
                tvText.setText(note.getText());
            } else {
                tvText.setText(MyLib.getDotVal(note.getColor(), note.getText()));
            }
        }
        mIvDragHandle.setVisibility(hideDragHandle ? View.GONE : View.VISIBLE);
        mTvComposeTime.setText(DateUtils.getMyDateTime2(mContext, note.getAddingTime()));
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemLongClick(int position);

        void OnItemDrag(com.torlaria.gymup.presentation.notebooks.note.NoteHolder holder);
    }
}
