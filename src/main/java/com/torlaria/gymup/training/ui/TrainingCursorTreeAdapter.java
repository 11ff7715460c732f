/*
 * Shows workouts in an expandable list grouped by year-month. Each group cursor row must have a
 * "yearmonth" column, and its children are loaded from WorkoutManager for that value. Group rows
 * show a readable month, an optional month comment and an overflow menu whose comment and stat
 * actions go to an ActionListener. Child rows are bound through WorkoutHolder from a Workout built
 * on the positioned child cursor. Group and child ids are plain positions.
 */
package com.torlaria.gymup.training.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.torlaria.gymup.R;
import com.torlaria.gymup.training.model.Month;
import com.torlaria.gymup.training.model.Workout;
import com.torlaria.gymup.training.model.WorkoutManager;

public class TrainingCursorTreeAdapter extends SimpleCursorTreeAdapter {
    private final Context context;
    /**
     * May stay null; menu actions are then ignored without error.
     */
    private ActionListener actionListener;


    TrainingCursorTreeAdapter(Context ctx, Cursor groupCursor, String[] groupFrom, int[] groupTo,
                              String[] childFrom, int[] childTo) {
        super(ctx, groupCursor,
                R.layout.item_training_yearmonth,
                groupFrom, groupTo,
                R.layout.item_workout,
                childFrom, childTo);
        context = ctx;
    }


    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position, so it does not follow a group when the data is reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Called with the group cursor positioned on the group. getColumnIndexOrThrow throws if
        // the column is absent, so the group query must select "yearmonth".
        String yearMonth = groupCursor.getString(groupCursor.getColumnIndexOrThrow("yearmonth"));
        return WorkoutManager.INSTANCE.getTrainingsForMonth(yearMonth);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final WorkoutHolder holder;
        if (convertView != null) {
            holder = (WorkoutHolder) convertView.getTag();
        } else {
            // Passing null makes super inflate item_workout and apply the childFrom/childTo
            // mapping. Reused views skip that step and rely fully on WorkoutHolder.bindView.
            convertView = super.getChildView(groupPosition, childPosition, isLastChild, null, parent);

            holder = new WorkoutHolder(convertView, null);
            convertView.setTag(holder);
        }

        // getChild returns the children cursor moved to this child, and the Workout is built from
        // that current row.
        Workout c = new Workout(getChild(groupPosition, childPosition));
        holder.bindView(c);

        return convertView;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView != null) {
            holder = (ViewHolder2) convertView.getTag();
        } else {
            // As with children, super inflates item_training_yearmonth and applies the group
            // mapping only for a new view.
            convertView = super.getGroupView(groupPosition, isExpanded, null, parent);

            holder = new ViewHolder2();
            holder.tvYearMonth = convertView.findViewById(R.id.elvtrym_tv_yearmonth);
            holder.tvComment = convertView.findViewById(R.id.elvtrym_tv_comment);
            holder.ibMoreOptions = convertView.findViewById(R.id.elvtrym_iv_moreoptions);
            convertView.setTag(holder);
        }
        Cursor groupCursor = getGroup(groupPosition);

        Month m = new Month(groupCursor.getString(
                groupCursor.getColumnIndexOrThrow("yearmonth")));

        // The listener is replaced on each bind, so a recycled row opens the menu for the month it
        // currently shows.
        holder.ibMoreOptions.setOnClickListener(
                v -> showPopupMenu_month(v, m)
        );
        holder.tvYearMonth.setText(m.getYearMonthForUserReading());
        // A null month comment hides the line, so reused rows do not show a previous month's
        // comment.
        if (m.comment == null) {
            holder.tvComment.setVisibility(View.GONE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(m.comment);
        }

        return convertView;
    }

    private void showPopupMenu_month(View v, Month month) {
        // Anchored to the pressed button and aligned to its right edge.
        PopupMenu popupMenu = new PopupMenu(context, v, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_month);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_monthComment) {
                if (actionListener != null) {
                    actionListener.OnMonthCommentClicked(month);
                }
                // The comment item reports the click as handled even when no listener is set.
                return true;
            }
            // The stat item calls the listener, then continues to the final return false.
            if (item.getItemId() == R.id.menu_monthStat) {
                if (actionListener != null) {
                    actionListener.OnMonthStatClicked(month);
                }
            }
            return false;
        });
        popupMenu.show();
    }

    public void setActionListener(ActionListener l) {
        actionListener = l;
    }


    private static class ViewHolder2 {
        TextView tvYearMonth;
        TextView tvComment;
        ImageButton ibMoreOptions;
    }

    /**
     * Receives the month whose menu was used.
     */
    public interface ActionListener {
        void OnMonthCommentClicked(Month month);

        void OnMonthStatClicked(Month month);
    }

}
