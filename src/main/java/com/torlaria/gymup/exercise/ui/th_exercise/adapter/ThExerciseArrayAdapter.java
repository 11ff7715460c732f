/*
 * Builds ListView rows for a list of ThExercise items, reusing the ViewHolder type from
 * ThExerciseExpandableListAdapter to cache each row's child views in the row's tag. Each getView
 * call sets the lock icon, info button, name, main info, optional comment, best thumbnail and
 * favorite marker. In selection mode, unlocked rows get an info button that passes the exercise id
 * to the ActionListener.
 */
package com.torlaria.gymup.exercise.ui.th_exercise.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.exercise.model.ThExercise;

import java.util.List;

public class ThExerciseArrayAdapter extends ArrayAdapter<ThExercise> {

    public interface ActionListener{
        void OnItemInfoClick(long thExId);
    }

    private final Context context;
    private ActionListener actionListener;
    /**
     * Fixed at construction; it only decides whether unlocked rows show the info button.
     */
    private final boolean selectionMode;


    public ThExerciseArrayAdapter(Context context, List<ThExercise> data, boolean selectionMode) {
        super(context, R.layout.item_th_exercise, data);
        this.context = context;
        this.selectionMode = selectionMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern
        ThExerciseExpandableListAdapter.ViewHolder holder;
        // A recycled row already carries its holder in its tag, set below when the row was first
        // inflated, so the lookups by id are skipped.
        if (convertView != null) {
            holder = (ThExerciseExpandableListAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_exercise, parent, false);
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

        ThExercise thEx = getItem(position);

        // Locked rows never show the info button, even in selection mode; each branch sets every
        // visibility it touches because a recycled row may hold another item's state.
        if (thEx.isLocked()){
            holder.ivLock.setVisibility(View.VISIBLE);
            holder.ibInfo.setVisibility(View.GONE);
        } else {
            holder.ivLock.setVisibility(View.GONE);
            if (selectionMode){
                holder.ibInfo.setVisibility(View.VISIBLE);
                // The lambda captures this item and reads actionListener at click time, so a
                // listener set after binding still receives the click.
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
        // Hidden first so a recycled row never keeps another item's comment; a non-null comment is
        // shown even when it is empty.
        holder.tvComment.setVisibility(View.GONE);
        if (thEx.comment != null) {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(thEx.comment);
        }
        Drawable thumb = thEx.getBestThumb();
        // Set on every bind so a recycled row's old image is always replaced.
        holder.ivExerciseImage.setImageDrawable(thumb);
        holder.ivIsFavorite.setVisibility(thEx.isFavorite ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
