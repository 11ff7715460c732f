/*
 * Holds and binds one exercise row of the item_th_exercise layout for a RecyclerView, using the
 * same views the expandable adapter fills. The constructor looks up the views once and wires their
 * clicks to the ActionListener. bindView then fills the views from a ThExercise each time the
 * holder is reused.
 */
package com.torlaria.gymup.exercise.ui.th_exercise.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.exercise.model.ThExercise;

public class ThExerciseHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final TextView mTvName, mTvInfo, mTvComment;
    private final ImageView mIvExerciseImage, mIvLock, mIvIsFavorite;
    private final ImageButton mIbInfo;

    public interface ActionListener {
        void OnItemClick(int position);
        void OnItemInfoButtonClick(int position);
    }

    public ThExerciseHolder(View view, final ActionListener actionListener) {
        super(view);
        // The row view's context must be a My3Activity, or this cast throws ClassCastException.
        mAct = (My3Activity) view.getContext();
        mTvName = view.findViewById(R.id.tv_name);
        mTvInfo = view.findViewById(R.id.tv_info);
        mTvComment = view.findViewById(R.id.tv_comment);
        mIvExerciseImage = view.findViewById(R.id.iv_image);
        mIvLock = view.findViewById(R.id.iv_lock);
        mIvIsFavorite = view.findViewById(R.id.iv_isFavorite);
        mIbInfo = view.findViewById(R.id.ib_info);

        // With a null listener, neither the row nor its info button gets a click handler.
        if (actionListener != null) {
            // The position is read at click time with getAdapterPosition, so it follows moves in
            // the adapter; it is RecyclerView.NO_POSITION (-1) while the row has no adapter
            // position.
            view.setOnClickListener(view1 -> actionListener.OnItemClick(getAdapterPosition()));
            mIbInfo.setOnClickListener(view1 -> actionListener.OnItemInfoButtonClick(getAdapterPosition()));
        }
    }

    public void bindView(ThExercise thExercise, boolean selectionMode) {
        mTvName.setText(thExercise.getBestName());
        mTvInfo.setText(thExercise.getMainInfo(true));

        // Hidden first, so a reused holder doesn't keep a previous exercise's comment.
        mTvComment.setVisibility(View.GONE);
        if (thExercise.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(thExercise.comment);
        }

        Drawable drawable = thExercise.getBestThumb();
        mIvExerciseImage.setImageDrawable(drawable);

        mIvIsFavorite.setVisibility(thExercise.isFavorite ? View.VISIBLE : View.GONE);
        mIvLock.setVisibility(thExercise.isLocked() ? View.VISIBLE : View.GONE);
        // Here the info button depends only on selectionMode, so in selection mode a locked
        // exercise shows both the lock and the info button.
        mIbInfo.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }
}
