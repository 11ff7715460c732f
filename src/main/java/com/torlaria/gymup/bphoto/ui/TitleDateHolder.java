/*
 * Header row of the photo list for one date group, showing a title, an optional comment, an add
 * button and an overflow menu. Both the add button and the menu's comment item forward the bound
 * TitleDateItem to the listener, if one was given. Listeners are set again on each bind so a
 * recycled holder reports its current item.
 */
package com.torlaria.gymup.bphoto.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bphoto.model.TitleDateItem;

/**
 * ViewHolder для отображения заголовка даты в списке фото
 */
public class TitleDateHolder extends RecyclerView.ViewHolder {
    private final Context mContext;
    private final TitleDateListener mTitleDateListener;
    private final TextView mTvTitle;
    private final TextView mTvComment;
    private final ImageButton mIbAdd;
    private final ImageButton mIbMore;

    TitleDateHolder(View itemView, TitleDateListener titleDateListener) {
        super(itemView);
        mContext = itemView.getContext();
        mTitleDateListener = titleDateListener;
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIbAdd = itemView.findViewById(R.id.ib_add);
        mIbMore = itemView.findViewById(R.id.ib_more);
    }

    void bindView(TitleDateItem titleDateItem) {
        mTvTitle.setText(titleDateItem.getTitle());
        // Hidden first and shown only for a non-null comment, so a recycled row does not keep the
        // previous item's comment.
        mTvComment.setVisibility(View.GONE);
        if (titleDateItem.getComment() != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(titleDateItem.getComment());
        }

        mIbAdd.setOnClickListener(v -> {
            if (mTitleDateListener != null)
                mTitleDateListener.OnAddClicked(titleDateItem);
        });

        // The menu is built anew on each tap, capturing the item bound at that moment.
        mIbMore.setOnClickListener(v -> showPopupMenu(v, titleDateItem));
    }

    private void showPopupMenu(View v, TitleDateItem titleDateItem) {
        // Anchored to the tapped button and aligned to its right edge.
        PopupMenu popupMenu = new PopupMenu(mContext, v, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_fixday_bpose);
        popupMenu.setOnMenuItemClickListener(item -> {
            // Only the comment item is handled and consumed with true; any other item returns
            // false, leaving it unhandled.
            if (item.getItemId() == R.id.menu_comment) {
                if (mTitleDateListener != null)
                    mTitleDateListener.OnCommentClicked(titleDateItem);
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    public interface TitleDateListener {
        void OnAddClicked(TitleDateItem item);
        void OnCommentClicked(TitleDateItem item);
    }
}
