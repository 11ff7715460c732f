/*
 * Builds ListView rows from a Cursor of exercises, rendering each row the same way as the
 * list-backed adapter. getView is overridden to move the stored cursor to the requested position
 * and build a ThExercise from that row, so the empty column and view arrays given to
 * SimpleCursorAdapter leave no automatic binding. Child views are cached in a
 * ThExerciseExpandableListAdapter.ViewHolder kept in the row's tag. In selection mode, unlocked
 * rows show an info button that reports the exercise id.
 */
package com.torlaria.gymup.exercise.ui.th_exercise.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.exercise.model.ThExercise;

public class ThExerciseCursorAdapter extends SimpleCursorAdapter {

    public interface ActionListener{
        void OnItemInfoClick(long thExId);
    }

    private final Context context;
    private ActionListener actionListener;
    private final boolean selectionMode;
    /**
     * getView reads rows only from this cursor, given at construction.
     */
    private final Cursor c;
    private final int layout;

    public ThExerciseCursorAdapter(Context context, Cursor cursor, boolean selectionMode) {
        super(context, R.layout.item_th_exercise, cursor, new String[]{}, new int[]{});
        this.context = context;
        this.layout = R.layout.item_th_exercise;
        this.c = cursor;
        this.selectionMode = selectionMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern
        ThExerciseExpandableListAdapter.ViewHolder holder;
        // A recycled row reuses the holder stored in its tag when it was first inflated, avoiding
        // the id lookups.
        if (convertView != null) {
            holder = (ThExerciseExpandableListAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ThExerciseExpandableListAdapter.ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.ivExerciseImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.ivIsFavorite = (ImageView) convertView.findViewById(R.id.iv_isFavorite);
            holder.ibInfo = (ImageButton) convertView.findViewById(R.id.ib_info);
            convertView.setTag(holder);
        }

        // The cursor must be positioned before ThExercise reads it; it stays at this row after
        // getView returns.
        c.moveToPosition(position);
        // A fresh ThExercise per call means the info-button lambda captures the exercise for this
        // row, not whatever the cursor points to at click time.
        ThExercise thEx = new ThExercise(c);

        // Locked rows always hide the info button; both branches set visibilities explicitly since
        // a recycled row may carry another item's state.
        if (thEx.isLocked()){
            holder.ivLock.setVisibility(View.VISIBLE);
            holder.ibInfo.setVisibility(View.GONE);
        } else {
            holder.ivLock.setVisibility(View.GONE);
            if (selectionMode){
                holder.ibInfo.setVisibility(View.VISIBLE);
                holder.ibInfo.setOnClickListener(v -> {
                    if (actionListener != null) {
                        actionListener.OnItemInfoClick(thEx.id);
                    }
                });
            } else {
                holder.ibInfo.setVisibility(View.GONE);
            }
        }

        holder.tvName.setText(thEx.getBestName());
        holder.tvInfo.setText(thEx.getMainInfo(true));
        // Hidden first so a recycled row drops another item's comment; any non-null comment, even
        // empty, is shown.
        holder.tvComment.setVisibility(View.GONE);
        if (thEx.comment != null) {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(thEx.comment);
        }
        Drawable thumb = thEx.getBestThumb();
        holder.ivExerciseImage.setImageDrawable(thumb);
        holder.ivIsFavorite.setVisibility(thEx.isFavorite ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
