/*
 * Builds and binds the rows of the comments screen from the inherited item list, picking a holder
 * by item type: 8 for a comment, 0 for the filter card, and any other code for a hint. Listeners
 * are handed to holders when they are created, so the setters must run before rows are first laid
 * out.
 */
package com.torlaria.gymup.comment.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.comment.model.Comment;
import com.torlaria.gymup.comment.model.FilterItem;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.ui.base.list_common.HintHolder;
import com.torlaria.gymup.common.ui.base.list_common.MyRecyclerViewAdapter;

/**
 * Адаптер, который следит за состоянием списка комментариев
 */
public class CommentsAdapter extends MyRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Each listener is copied into a holder's final field at creation, so setting a new one later
     * leaves existing holders on the old listener.
     */
    private CommentHolder.ActionListener mCommentListener;
    private FilterHolder.ActionListener mActionListener;
    private HintHolder.HintListener mHintListener;

    public CommentsAdapter(My3Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // These codes must match getItemType of Comment (8) and FilterItem (0); an unmatched code
        // falls through to a hint row.
        switch (viewType) {
            case 8: // комментарий
                return new CommentHolder(mAct, inflater.inflate(R.layout.item_comment, parent, false), mCommentListener);
            case 0: // фильтр
                return new FilterHolder(inflater.inflate(R.layout.item_comment_filter, parent, false), mActionListener);
            default:
                return new HintHolder(inflater.inflate(R.layout.partial_screen_hint2, parent, false), mHintListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Combinable item = mItemList.get(position);
        // Hint rows have no case here and get no per-position binding beyond what their
        // constructor set up.
        switch (item.getItemType()) {
            case 8: // комментарий
                CommentHolder commentHolder = (CommentHolder) holder;
                commentHolder.bindView((Comment) item);
                break;
            case 0: // фильтр
                FilterHolder filterHolder = (FilterHolder) holder;
                filterHolder.bindView((FilterItem) item);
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
