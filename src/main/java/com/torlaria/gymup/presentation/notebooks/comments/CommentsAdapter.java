/*
 * Adapts the mixed comment list to RecyclerView with three row kinds: the filter row, comment rows
 * and a hint row. Holders are created by view-type code, and each gets the listener the fragment
 * set before attaching the adapter. Binding uses each item's getItemType to cast to the right
 * holder and model.
 */
package com.torlaria.gymup.presentation.notebooks.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.FilterItem;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.HintHolder;
import com.torlaria.gymup.presentation.base.list_common.MyRecyclerViewAdapter;

public class CommentsAdapter extends MyRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Listeners are handed to holders only when they are created, so they must be set before the
     * first rows are laid out.
     */
    private CommentHolder.ActionListener mCommentListener;
    private FilterHolder.ActionListener mActionListener;
    private HintHolder.HintListener mHintListener;

    public CommentsAdapter(My3Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Code 0 is the filter row and 8 is a comment row; any other code gets the hint layout.
        switch (viewType) {
            case 0: { // filter
                View itemView = inflater.inflate(R.layout.item_comment_filter, parent, false);
                return new FilterHolder(itemView, mActionListener);
            }
            case 8: { // comment
                View itemView = inflater.inflate(R.layout.item_comment, parent, false);
                return new CommentHolder(mAct, itemView, mCommentListener);
            }
            default: { // HINT
                View itemView = inflater.inflate(R.layout.partial_screen_hint2, parent, false);
                return new HintHolder(itemView, mHintListener);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        Combinable item = mItemList.get(position);

        // Hint rows match no case and get no binding; their holder only carries its listener.
        switch (item.getItemType()) {
            case 0: // filter
                FilterHolder holderF = (FilterHolder) vh;
                holderF.bindView((FilterItem) item);
                break;
            case 8: // comment
                CommentHolder holderP = (CommentHolder) vh;
                holderP.bindView((Comment) item);
                break;
        }
    }

    public void setCommentListener(CommentHolder.ActionListener listener) {
        mCommentListener = listener;
    }

    public void setFilterListener(FilterHolder.ActionListener listener) {
        mActionListener = listener;
    }

    public void setHintListener(HintHolder.HintListener listener) {
        mHintListener = listener;
    }
}
