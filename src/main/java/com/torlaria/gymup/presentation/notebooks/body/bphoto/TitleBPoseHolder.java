/*
 * Pose header row of the body-photo list: it shows the pose name, or a fixed string when the item
 * has no pose, and passes taps on its add button with the bound item to the listener given at
 * construction.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleBPoseItem;

/**
 * ViewHolder для отображения заголовка позы в списке фото
 */
public class TitleBPoseHolder extends RecyclerView.ViewHolder {
    /**
     * Needed only to load the fixed title for the group without a pose.
     */
    private final Context mContext;
    private final TitleBPoseListener mTitleBPoseListener;
    private final TextView mTvTitle;
    private final ImageButton mIbAdd;

    /**
     * Header of one pose group. A null pose marks the group of photos without a pose, which gets a
     * fixed title.
     */
    TitleBPoseHolder(View itemView, TitleBPoseListener titleBPoseListener) {
        super(itemView);
        mContext = itemView.getContext();
        mTitleBPoseListener = titleBPoseListener;
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mIbAdd = itemView.findViewById(R.id.ib_add);
    }

    void bindView(TitleBPoseItem titleBPoseItem) {
        mTvTitle.setText(titleBPoseItem.getThBPose() == null ? mContext.getString(R.string.bPhoto_noPose_title) : titleBPoseItem.getThBPose().name);

        // This is set on every bind so a recycled holder reports its current item. With a null
        // listener the button does nothing.
        mIbAdd.setOnClickListener(v -> {
            if (mTitleBPoseListener != null)
                mTitleBPoseListener.OnAddClicked(titleBPoseItem);
        });
    }

    /**
     * Callback for the add button; it receives the pose header item bound at the time of the tap.
     */
    public interface TitleBPoseListener {
        void OnAddClicked(TitleBPoseItem item);
    }
}
