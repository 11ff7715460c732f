/*
 * Binds one program row in a RecyclerView: name, description on one line, tags, a lock icon for
 * locked programs, and an info button shown only in choose mode. Click listeners are attached once
 * in the constructor and report getAdapterPosition at click time, so they follow the row as it is
 * rebound.
 */
package com.torlaria.gymup.program.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.program.model.Program;

public class ThProgramHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;

    private final TextView mTvName, mTvComment, mTvTags;
    private final ImageView mIvLock;
    private final ImageButton mIbInfo;

    public ThProgramHolder(View itemView, ActionListener actionListener) {
        super(itemView);
        // The item view's context must be a My3Activity, or this cast throws.
        mAct = (My3Activity) itemView.getContext();
        mTvName = itemView.findViewById(R.id.tv_title);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mTvTags = itemView.findViewById(R.id.tv_tags);
        mIvLock = itemView.findViewById(R.id.iv_lock);
        mIbInfo = itemView.findViewById(R.id.ib_info);

        // With a null listener no clicks are wired at all, neither on the row nor on the info
        // button.
        if (actionListener != null) {
            itemView.setOnClickListener((view) -> actionListener.OnItemClick(getAdapterPosition()));
            mIbInfo.setOnClickListener((view) -> actionListener.OnItemInfoButtonClick(getAdapterPosition()));
        }
    }

    public void bindView(Program program, boolean isChooseMode) {
        mTvName.setText(program.getName());
        // Newlines become spaces so a multi-line description shows as one line.
        mTvComment.setText(program.getDescription().replace("\n", " "));
        mTvTags.setText(program.getTags());
        mIvLock.setVisibility(program.isLocked() ? View.VISIBLE : View.GONE);
        mIbInfo.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
    }


    public interface ActionListener {
        void OnItemClick(int position);
        void OnItemInfoButtonClick(int position);
    }
}
