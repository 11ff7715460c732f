/*
 * Holds and fills the view of one comment row in the list. It shows the text, the selection
 * highlight, a use count when a comment has been used more than once, and a favorite star that
 * toggles in place. Taps and long taps go to the listener with the row's current adapter position.
 */
package com.torlaria.gymup.presentation.notebooks.comments;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class CommentHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final ActionListener mActionListener;
    private final View mViewRoot;
    private final TextView mTvComment;
    private final TextView mTvInfo;
    private final ImageView mIvFavorite;

    public interface ActionListener {
        void OnItemClick(int adapterPosition);
        void OnItemLongClick(int adapterPosition);
    }

    /**
     * A null listener leaves the row without tap handling.
     */
    public CommentHolder(My3Activity act, View viewRoot, ActionListener actionListener) {
        super(viewRoot);
        mAct = act;
        mViewRoot = viewRoot;
        mActionListener = actionListener;

        mTvComment = viewRoot.findViewById(R.id.tv_comment);
        mTvInfo = viewRoot.findViewById(R.id.tv_info);
        mIvFavorite = viewRoot.findViewById(R.id.iv_favoriteIndicator);
        if (mActionListener != null) {
            // The position is read when the tap happens, not when the holder is built, so it stays
            // right after rows move.
            viewRoot.setOnClickListener(v -> mActionListener.OnItemClick(getAdapterPosition()));
            viewRoot.setOnLongClickListener(v -> {
                // Returning true consumes the long tap so no ordinary click follows it.
                mActionListener.OnItemLongClick(getAdapterPosition());
                return true;
            });
        }
    }

    public void bindView(Comment comment) {
        // Selected rows get a translucent gray background; the others are transparent, which also
        // clears the highlight on a recycled view.
        int bgColor = (comment.isSelected()) ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT;
        mViewRoot.setBackgroundColor(bgColor);

        // Set again on every bind so the star toggles the comment now bound to this holder. The
        // icon is updated directly, without a rebind.
        mIvFavorite.setOnClickListener(v -> {
            comment.setFavorite(!comment.isFavorite);
            updateFavoriteView(comment);
        });

        mTvComment.setText(comment.comment);
        // Hidden first because holders are reused; the count appears only when a comment was used
        // at least twice.
        mTvInfo.setVisibility(View.GONE);
        if (comment.usedAmount > 1) {
            mTvInfo.setVisibility(View.VISIBLE);
            mTvInfo.setText(mAct.getString(R.string.comment_usedAmount_msg, comment.usedAmount));
        }

        updateFavoriteView(comment);
    }

    private void updateFavoriteView(Comment comment) {
        // The empty star comes from a theme attribute, so it follows the current theme, while the
        // filled star is a fixed drawable.
        int iconResId = comment.isFavorite ? R.drawable.ic_star_yellow_24dp :
                MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_star_border);
        mIvFavorite.setImageResource(iconResId);
    }
}
