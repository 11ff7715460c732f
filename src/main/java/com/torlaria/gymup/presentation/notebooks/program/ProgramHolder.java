/*
 * Binds one row in a program list: the name passed through MyLib.getDotVal with the program color,
 * an optional one-line description, a compose time, a comment and an optional info button. Clicks,
 * long clicks and info taps go to the listener with the holder's adapter position, and they are
 * wired only when a listener is given. The touch-helper callbacks turn the row grey while it is
 * dragged and make it transparent on release.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;

/**
 * ViewHolder for <RecyclerView> that shows list of programs. We can drag'n'drop program item.
 */
public class ProgramHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    /**
     * Receives row events; each method gets the adapter position at the moment of the click.
     */
    public interface ActionListener {
        void OnItemClick(int position);
        void OnItemLongClick(int position);
        void OnItemInfoButtonClick(int position);
    }

    private final ActionListener mActionListener;
    private final Context mContext;
    private final TextView mTvName, mTvDescription, mTvComposeTime, mTvComment;
    private final ImageButton mIbInfo;

    public ProgramHolder(View itemView, final ActionListener actionListener) {
        super(itemView);
        this.mActionListener = actionListener;
        this.mContext = itemView.getContext();

        mTvName = itemView.findViewById(R.id.tv_name);
        mTvDescription = itemView.findViewById(R.id.tv_description);
        mTvComposeTime = itemView.findViewById(R.id.tv_composeTime);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIbInfo = itemView.findViewById(R.id.ib_info);

        // With a null listener the row only displays data.
        if (actionListener != null){
            itemView.setOnClickListener(v-> mActionListener.OnItemClick(getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                mActionListener.OnItemLongClick(getAdapterPosition());
                return true;
            });
            mIbInfo.setOnClickListener(v-> {
                mActionListener.OnItemInfoButtonClick(getAdapterPosition());
            });
        }
    }

    /**
     * Called when bind Holder to View. Updates data on Holder's view items.
     */
    public void bindView(Program program, boolean isActivated, boolean needShowInfoButton) {
        // An activated row gets a half-transparent grey background; any other row is transparent.
        itemView.setBackgroundColor(isActivated ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);
        mIbInfo.setVisibility(needShowInfoButton ? View.VISIBLE : View.GONE);

        mTvName.setText(MyLib.getDotVal(program.color, program.name));

        // Each optional field is hidden first and shown only when it has a value, because a holder
        // is reused for different programs.
        mTvDescription.setVisibility(View.GONE);
        if (program.description != null) {
            mTvDescription.setVisibility(View.VISIBLE);
            // Newlines become spaces so the description fits the row.
            mTvDescription.setText(program.description.replace("\n", " "));
        }
        mTvComposeTime.setVisibility(View.GONE);
        // An addingTime of -1 means there is no time to show.
        if (program.addingTime != -1) {
            mTvComposeTime.setVisibility(View.VISIBLE);
            mTvComposeTime.setText(DateUtils.getMyDateTime2(mContext, program.addingTime));
        }
        mTvComment.setVisibility(View.GONE);
        if (program.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText((program.comment == null) ? "" : program.comment);
        }
    }

    @Override
    public void onItemSelected() {
        // Drag highlight; onItemClear then sets the row transparent, dropping any activated shade
        // until the next bind.
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
