/*
 * Adapts a list of notebook exercises to rows that show each exercise's handbook name and
 * thumbnail. Recycled rows keep their looked-up name and image views in a tag holder, so
 * findViewById runs only when a row is inflated. Rows are always built from the item_th_exercise3
 * layout in getView, and the item for each position is read from the list given to the
 * constructor.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;

import java.util.List;

public class ThExercisesArrayAdapter extends ArrayAdapter<Exercise> {
    private final Context mContext;
    private final List<Exercise> mExerciseList;

    /**
     * Cached per row view through setTag, so recycled rows skip the child view lookups.
     */
    static class ViewHolder {
        TextView textViewName;
        ImageView imageViewImage;
    }

    public ThExercisesArrayAdapter(Context context, List<Exercise> exerciseList) {
        super(context, R.layout.item_backup, exerciseList);
        this.mContext = context;
        this.mExerciseList = exerciseList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // ListView hands back a row it built earlier, so its holder tag is always set here.
        if (convertView != null) {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        } else {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.item_th_exercise3, parent, false);

            holder = new ViewHolder();
            holder.textViewName = rowView.findViewById(R.id.tv_name);
            holder.imageViewImage = rowView.findViewById(R.id.iv_image);

            rowView.setTag(holder);
        }
        Exercise exercise = mExerciseList.get(position);

        // Each row shows data from the exercise's handbook entry, not from the notebook exercise
        // itself: the best available name and thumbnail.
        ThExercise thExercise = exercise.getThExercise();

        holder.textViewName.setText(thExercise.getBestName());
        holder.imageViewImage.setImageDrawable(thExercise.getBestThumb());

        return rowView;
    }
}
