/*
 * Shows one body photo row: its thumbnail, its date, an optional pose name and comment, and a
 * marker when the photo is selected. Clicks are passed on as adapter positions, and the listener's
 * owner maps them back to a BPhoto.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;

/**
 * Holder for BPhoto.
 */

public class BPhotoHolder extends RecyclerView.ViewHolder {
    private final ImageView mIvPhoto;
    private final TextView mTvDate, mTvPose, mTvComment;
    private final ImageView mIvSelectedIndicator;

    public BPhotoHolder(View itemView, BPhotoListener listener) {
        super(itemView);

        mIvPhoto = itemView.findViewById(R.id.iv_photo);
        mTvDate = itemView.findViewById(R.id.tv_title);
        mTvPose = itemView.findViewById(R.id.tv_pose);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIvSelectedIndicator = itemView.findViewById(R.id.iv_selectedIndicator);

        // With a null listener the row takes no clicks. getAdapterPosition can return
        // RecyclerView.NO_POSITION while the row is being removed.
        if (listener != null) {
            itemView.setOnClickListener(v -> listener.OnBPhotoClick(getAdapterPosition()));
            // Returning true consumes the long press, so no ordinary click follows it.
            itemView.setOnLongClickListener(v -> {
                listener.OnBPhotoLongClick(getAdapterPosition());
                return true;
            });
        }
    }

    public void bindView(BPhoto bPhoto) {
        mIvSelectedIndicator.setVisibility(bPhoto.isSelected() ? View.VISIBLE : View.GONE);

        Bitmap bitmap = bPhoto.getThumbnailPhotoFromDb();
        mIvPhoto.setImageBitmap(bitmap);

        mTvDate.setText(DateUtils.getMyDate1(GymupApp.get(), bPhoto.fixDateTime));

        // Hidden first because holders are reused: without this reset a row would keep the pose
        // text of the photo it showed before.
        mTvPose.setVisibility(View.GONE);
        // -1 is the no-pose value of thBPoseId.
        if (bPhoto.thBPoseId != -1) {
            mTvPose.setVisibility(View.VISIBLE);
            mTvPose.setText(bPhoto.getThBPose().name);
        }

        // Reset for the same reuse reason; a null comment leaves the view hidden.
        mTvComment.setVisibility(View.GONE);
        if (bPhoto.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(bPhoto.comment);
        }
    }

    /**
     * Interface that listens to click events in list.
     */
    public interface BPhotoListener {
        void OnBPhotoClick(int position);

        void OnBPhotoLongClick(int position);
    }
}
