/*
 * Date header row of the body-parameter list: it shows the date title and an optional comment, and
 * offers an add button and a "more" button. The add button goes straight to the listener, while
 * the "more" button opens a popup menu whose comment and graphs entries go to the matching
 * listener methods. All three callbacks receive the item bound at the time of the tap, and a null
 * listener turns them into no-ops.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleDateItem;

public class TitleDateHolder extends RecyclerView.ViewHolder{
    private final Context mContext;
    private final TextView mTvTitle;
    private final ImageButton mIbAdd;
    private final ImageButton mIbMore;
    private final TextView mTvComment;
    private final TitleDateListener mTitleDateListener;

    TitleDateHolder(View itemView, TitleDateListener titleDateListener) {
        super(itemView);
        // This is the item view's context, used later to build the popup menu.
        mContext = itemView.getContext();
        mTitleDateListener = titleDateListener;
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvComment = itemView.findViewById(R.id.tv_comment);
        mIbAdd = itemView.findViewById(R.id.ib_add);
        mIbMore = itemView.findViewById(R.id.ib_more);
    }

    void bindView(final TitleDateItem tdItem) {
        mTvTitle.setText(tdItem.getTitle());
        // Hide the comment before binding so a recycled row does not show the previous date's
        // comment.
        mTvComment.setVisibility(View.GONE);
        if (tdItem.getComment() != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(tdItem.getComment());
        }
        // The click handlers capture this tdItem and are replaced on every bind, so recycled rows
        // act on the date they currently show.
        mIbAdd.setOnClickListener(v -> {
            if (mTitleDateListener != null) {
                mTitleDateListener.OnAddClicked(tdItem);
            }
        });
        // The popup is built anew on every tap rather than once per holder, so it always carries
        // the item bound at that moment.
        mIbMore.setOnClickListener(view -> showPopupMenu(view, tdItem));
    }

    /**
     * Создаёт и выводит на экран всплывающее меню при нажатии на кнопку «ещё»
     *
     * @param view    - view,к которой прикрепляется всплывающее меню
     * @param tdItem - выбранный заголовок даты
     */
    private void showPopupMenu(View view, final TitleDateItem tdItem) {
        // Gravity.RIGHT aligns the menu to the right edge of the "more" button.
        PopupMenu menu = new PopupMenu(mContext,
                view, Gravity.RIGHT);
        // Only the ids menu_comment and menu_showGraphs are acted on below, and the menu is shown
        // only after its click listener is set.
        menu.inflate(R.menu.pm_fixday_bparam);
        menu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if(itemId == R.id.menu_comment){
                if (mTitleDateListener != null) {
                    mTitleDateListener.OnCommentClicked(tdItem);
                }
                // The click counts as handled even when no listener is set, so the menu simply
                // closes.
                return true;
            }
            else if(itemId == R.id.menu_showGraphs){
                if (mTitleDateListener != null) {
                    mTitleDateListener.OnGraphsClicked(tdItem);
                }
                return true;
            }
            // Any other menu id returns false, which leaves the click unhandled.
            return false;
        });
        menu.show();
    }

    /**
     * Callbacks of the date header, each given the header item; OnAddClicked comes from the add
     * button, the other two from the popup menu.
     */
    public interface TitleDateListener {
        void OnAddClicked(TitleDateItem titleDateItem);
        void OnCommentClicked(TitleDateItem titleDateItem);
        void OnGraphsClicked(TitleDateItem titleDateItem);
    }
}
