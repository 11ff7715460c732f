/*
 * Shows one handbook program in a list row: its name, its description on a single line, its tags,
 * a lock icon and an info button. Row taps and info-button taps go to an ActionListener together
 * with the adapter position. bindView decides what is visible from the program's locked state and
 * from the choose-mode flag passed in by the adapter.
 */
package com.torlaria.gymup.presentation.handbooks.program;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/** Holder for {@link ThProgramsAdapter} */
public class ThProgramHolder extends RecyclerView.ViewHolder {
    @NonNull private final My3Activity mAct;
    @NonNull private final TextView mTvName;
    @NonNull private final TextView mTvComment;
    @NonNull private final TextView mTvTags;
    @NonNull private final ImageView mIvLock;
    @NonNull private final ImageButton mIbInfo;

    public ThProgramHolder(@NonNull View itemView, ActionListener actionListener) {
        super(itemView);
        // The row's context is cast to My3Activity, so a row inflated with any other context
        // throws a ClassCastException here.
        mAct = (My3Activity) itemView.getContext();
        mTvName = itemView.findViewById(R.id.tv_title);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mTvTags = itemView.findViewById(R.id.tv_tags);
        mIvLock = itemView.findViewById(R.id.iv_lock);
        mIbInfo = itemView.findViewById(R.id.ib_info);


        // With a null listener, neither the row nor the info button reacts to taps.
        if (actionListener != null) {
            itemView.setOnClickListener(v -> actionListener.OnItemClick(getAdapterPosition()));
            mIbInfo.setOnClickListener(
                    v -> actionListener.OnItemInfoButtonClick(getAdapterPosition()));
        }
    }

    public void bindView(@NonNull Program thProgram, boolean isChooseMode) {
        mTvName.setText(thProgram.getName());
        // Line breaks become spaces so the description reads as one line. A null description would
        // throw here.
        mTvComment.setText(thProgram.getDescription().replace("\n", " "));
        mTvTags.setText(thProgram.getTags());
        mIvLock.setVisibility(thProgram.isLocked() ? View.VISIBLE : View.GONE);
        // The info button appears only in choose mode.
        mIbInfo.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
    }

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemInfoButtonClick(int position);
    }
}
