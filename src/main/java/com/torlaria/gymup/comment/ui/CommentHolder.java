/*
 * Shows one comment row: its text, how often it is used, a star that toggles favorites, and a
 * half-transparent grey background when selected. Row taps and long presses go to the listener
 * with the holder's current position. Star taps change and persist the favorite state in place,
 * with no listener involved.
 */
package com.torlaria.gymup.comment.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.comment.model.Comment;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.utils.MyLib;

/**
 * Класс, который отображает данные об одном комментарии
 */
public class CommentHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final TextView mTvComment, mTvInfo;
    private final ImageView mIvFavorite;
    private final View mViewRoot;
    private final ActionListener mActionListener;

    public CommentHolder(My3Activity activity, View itemView, ActionListener listener) {
        super(itemView);
        mAct = activity;
        mViewRoot = itemView;
        mActionListener = listener;

        mTvComment = itemView.findViewById(R.id.tv_comment);
        mTvInfo = itemView.findViewById(R.id.tv_info);
        mIvFavorite = itemView.findViewById(R.id.iv_favoriteIndicator);

        // With no listener the row ignores taps; getAdapterPosition is read at click time, so the
        // index reflects moves made since binding.
        if (mActionListener != null) {
            itemView.setOnClickListener(v -> mActionListener.OnItemClick(getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                mActionListener.OnItemLongClick(getAdapterPosition());
                // Returning true consumes the long press, so a plain click is not also delivered.
                return true;
            });
        }
    }

    public void bindView(Comment item) {
        mViewRoot.setBackgroundColor(item.isSelected() ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);
        // Set again on every bind because holders are recycled, so the lambda always captures the
        // item shown now.
        mIvFavorite.setOnClickListener(v -> {
            item.setFavorite(!item.isFavorite);
            updateFavoriteView(item);
        });

        mTvComment.setText(item.comment);

        // Hidden first so a recycled holder does not keep an old count; a count of 1 or less shows
        // nothing, while 3 shows the formatted message.
        mTvInfo.setVisibility(View.GONE);
        if (item.usedAmount > 1) {
            mTvInfo.setVisibility(View.VISIBLE);
            mTvInfo.setText(mAct.getString(R.string.comment_usedAmount_msg, item.usedAmount));
        }
        updateFavoriteView(item);
    }

    //Обновляет иконку "в избранное"
    private void updateFavoriteView(Comment item) {
        // When not a favorite, the star-border icon is resolved from the current theme attribute.
        mIvFavorite.setImageResource(item.isFavorite ?
                R.drawable.ic_star_yellow_24dp :
                MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_star_border));
    }

    /**
     * Интерфейс, обеспечивающий нажатие на один из комментариев
     */
    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemLongClick(int position);
    }
}
