/*
 * RecyclerView row for one handbook exercise. The constructor looks up the row views once and
 * sends row and info-button taps to an optional ActionListener with the adapter position. bindView
 * then fills the name, info, comment, thumbnail and the favorite, lock and info-button indicators
 * for one exercise.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class ThExerciseHolder extends RecyclerView.ViewHolder {
    public interface ActionListener {
        void OnItemClick(int position);
        void OnItemInfoButtonClick(int position);
    }

    private final My3Activity mAct;
    private final TextView mTvName, mTvInfo, mTvComment;
    private final ImageView mIvExerciseImage,  mIvLock, mIvIsFavorite;
    private final ImageButton mIbInfo;

    public ThExerciseHolder(@NonNull View itemView, final ActionListener actionListener) {
        super(itemView);
        mAct = (My3Activity) itemView.getContext();
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvInfo = itemView.findViewById(R.id.tv_info);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIvExerciseImage = itemView.findViewById(R.id.iv_image);
        mIvLock = itemView.findViewById(R.id.iv_lock);
        mIvIsFavorite = itemView.findViewById(R.id.iv_isFavorite);
        mIbInfo = itemView.findViewById(R.id.ib_info);
        // With a null listener the row and its info button get no click handlers.
        if (actionListener != null) {
            itemView.setOnClickListener(v ->
                    actionListener.OnItemClick(getAdapterPosition()));

            mIbInfo.setOnClickListener(v ->
                    actionListener.OnItemInfoButtonClick(getAdapterPosition()));
        }
    }

    public void bindView(ThExercise thExercise, boolean isShowInfoButton) {
        mTvName.setText(thExercise.getBestName());
        mTvInfo.setText(thExercise.getMainInfo(true));

        // The comment is hidden first so that a recycled row doesn't keep the previous item's
        // comment. It is shown only when the comment is not null.
        mTvComment.setVisibility(View.GONE);
        if (thExercise.comment != null){
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(thExercise.comment);
        }

        Drawable icon = thExercise.getBestThumb();
        mIvExerciseImage.setImageDrawable(icon);

        mIvIsFavorite.setVisibility(thExercise.isFavorite ? View.VISIBLE : View.GONE);
        mIvLock.setVisibility(thExercise.isLocked() ? View.VISIBLE : View.GONE);

        // The caller decides whether the info button shows. Without a listener it does nothing
        // even when visible.
        mIbInfo.setVisibility(isShowInfoButton ? View.VISIBLE : View.GONE);
    }
}
