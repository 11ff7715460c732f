/*
 * Shows one BPhoto as a list row: the cached thumbnail, the formatted date, the ThBPose name, the
 * comment, and a marker when selected. Clicks and long clicks pass only the adapter position to
 * BPhotoListener.
 */
package com.torlaria.gymup.bphoto.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bphoto.model.BPhoto;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;

public class BPhotoHolder extends RecyclerView.ViewHolder {
    private final TextView mTvDate, mTvPose, mTvComment;
    private final ImageView mIvPhoto, mIvSelectedIndicator;

    public BPhotoHolder(@NonNull View v, final BPhotoListener listener) {
        super(v);
        mIvPhoto = v.findViewById(R.id.iv_photo);
        mTvDate = v.findViewById(R.id.tv_title);
        mTvPose = v.findViewById(R.id.tv_pose);
        mTvComment = v.findViewById(R.id.tv_comment);
        mIvSelectedIndicator = v.findViewById(R.id.iv_selectedIndicator);

        // Without a listener, the row gets no click handlers. The long click returns true, so it
        // consumes the event.
        if (listener != null) {
            v.setOnClickListener(view -> listener.OnBPhotoClick(getAdapterPosition()));
            v.setOnLongClickListener(view -> {
                listener.OnBPhotoLongClick(getAdapterPosition());
                return true;
            });
        }
    }

    public void bindView(BPhoto bPhoto){
        mIvSelectedIndicator.setVisibility(bPhoto.isSelected() ? View.VISIBLE : View.GONE);

        mIvPhoto.setImageBitmap(bPhoto.getThumbnailPhotoFromDb());
        mTvDate.setText(DateUtils.getMyDate1(GymupApp.get(), bPhoto.fixDateTime));
        // Views are hidden first and shown only when there is data, because a recycled holder
        // still carries the state of the photo it showed before.
        mTvPose.setVisibility(View.GONE);
        if (bPhoto.thBPoseId != -1) {
            mTvPose.setVisibility(View.VISIBLE);
            mTvPose.setText(bPhoto.getThBPose().name);
        }
        mTvComment.setVisibility(View.GONE);
        if (bPhoto.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(bPhoto.comment);
        }
    }

    public interface BPhotoListener {
        void OnBPhotoClick(int posAdapter);
        void OnBPhotoLongClick(int posAdapter);
    }
}
