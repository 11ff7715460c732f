/*
 * Shows an exercise's past performances as list rows, one row per WExercise. getView reuses each
 * row through a ViewHolder kept in the view tag. For each row it builds a numbered header from the
 * owning workout's date with optional colored dots, and shows or hides the landmark, strategy,
 * superset indicator and comment. It then joins each set's measured values into a multi-line
 * summary and adds the stat line. The weight and distance units fixed at construction are passed
 * to every set and stat formatter. Rows are read from the constructor's list by position, so that
 * list is the data source.
 */
package com.torlaria.gymup.training.ui;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.training.model.Set;
import com.torlaria.gymup.training.model.WExercise;
import com.torlaria.gymup.training.model.Workout;

import java.util.List;

/**
 * Класс адаптера для отображения прошлых результатов упражнения
 */
public class RelWExercisesAdapter extends ArrayAdapter<WExercise> {
    /**
     * Used both to inflate rows and as the context for the date, unit and stat formatters.
     */
    private final My2Activity mAct;
    private final List<WExercise> mWExercises;
    /**
     * Unit codes passed unchanged to Set, UnitHelper and getStatLine, so every row of this adapter
     * uses the same units.
     */
    private final int mWeightUnit, mDistanceUnit;

    public RelWExercisesAdapter(My2Activity act, List<WExercise> wExercises, int weightUnit, int distanceUnit) {
        super(act, R.layout.item_filter, wExercises);
        mAct = act;
        mWExercises = wExercises;
        mWeightUnit = weightUnit;
        mDistanceUnit = distanceUnit;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mAct).inflate(R.layout.item_past_result, parent, false);

            holder = new ViewHolder();
            holder.tv_comment = convertView.findViewById(R.id.tv_comment);
            holder.tvDate = convertView.findViewById(R.id.tv_title);
            holder.tvProgramDay = convertView.findViewById(R.id.tv_programDay);
            holder.tvStrategy = convertView.findViewById(R.id.tv_strategy);
            holder.tv_reps = convertView.findViewById(R.id.tv_reps);
            holder.tv_stat = convertView.findViewById(R.id.tv_stat);
            holder.tvSupersetIndicator = convertView.findViewById(R.id.tv_supersetIndicator);
            convertView.setTag(holder);
        }

        WExercise we = mWExercises.get(position);
        Workout w = we.getOwner();
        // Numbers count down from the list size. With 5 items, position 0 is labeled "5." and
        // position 4 is labeled "1.".
        String dayNum = String.format("%s. %s", mWExercises.size() - position, DateUtils.getMyDate2(mAct, w.startDateTime));

        // собираем опции для заголовка
        CharSequence optionsForHeader = dayNum;
        // A color of -1 means none. The workout dot goes before the date and the exercise dot
        // after it, so with both colors set the header reads dot, number and date, then dot.
        if (w.color != -1) {
            optionsForHeader = TextUtils.concat(MyLib.getColoredDot(w.color), " ", optionsForHeader);
        }
        if (we.color != -1) {
            optionsForHeader = TextUtils.concat(optionsForHeader, " ", MyLib.getColoredDot(we.color));
        }
        holder.tvDate.setText(new SpannableString(optionsForHeader));

        // показ метки занятия, если есть
        holder.tvProgramDay.setVisibility(View.GONE);
        // The view was just hidden, so a reused row never keeps a landmark from a workout that has
        // none.
        if (w.isLandmarkExists()) {
            holder.tvProgramDay.setVisibility(View.VISIBLE);
            holder.tvProgramDay.setText(w.landmark);
        }

        holder.tvStrategy.setVisibility(View.GONE);
        // An empty string means no strategy; equals is called on the result, so it must not be
        // null.
        String strategy = we.getComplexStrategy();
        if (!strategy.equals("")) {
            holder.tvStrategy.setVisibility(View.VISIBLE);
            holder.tvStrategy.setText(strategy);
        }

        // индикатор суперсета для не корневых упражнений
        if (we.isRoot()) {
            // Set in both branches because the row may be recycled from an item with the other
            // root status.
            holder.tvSupersetIndicator.setVisibility(View.GONE);
        } else {
            holder.tvSupersetIndicator.setVisibility(View.VISIBLE);
        }

        holder.tv_reps.setVisibility(View.VISIBLE);
        holder.tv_stat.setVisibility(View.VISIBLE);
        // если есть коммент или цвет, показываем
        if (we.comment != null || we.color != -1) {
            // A colored exercise without a comment still shows the comment view, with empty text.
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText(we.comment == null ? "" : we.comment);
        } else {
            holder.tv_comment.setVisibility(View.GONE);
        }

        // Builds one line per set, with a newline only between non-empty accumulated text and the
        // next set.
        String repsLine = "";

        for (Set set : we.getSets()) {
            String s = repsLine;
            String s_str = "";
            // A value is added only when the exercise tracks that measure and the set has it. Each
            // piece starts with a space, so a set with weight and reps yields " <weight> <reps>x".
            if (we.isMeasureWeight && !set.isWeightEmpty()) {
                s_str += " " + UnitHelper.getValUnit2(mAct, set.getFullWeight(mWeightUnit), mWeightUnit);
            }
            if (we.isMeasureDistance && !set.isDistanceEmpty()) {
                s_str += " " + UnitHelper.getValUnit2(mAct, set.getDistance(mDistanceUnit), mDistanceUnit);
            }
            if (we.isMeasureTime && !set.isTimeEmpty()) {
                // The time is multiplied by 60 and cast to long, which drops any fraction, before
                // it is formatted.
                s_str += " " + DateUtils.getSmartFormattedTime((long) (set.getTime() * 60));
            }
            if (we.isMeasureReps && !set.isRepsEmpty()) {
                s_str += " " + MyLib.getWLN(set.getReps()) + "x";
            }
            // If the first sets produce no text, s stays empty, so no leading blank lines appear.
            // After text exists, an empty set still adds a newline.
            repsLine = s + (s.equals("") ? "" : "\n") + s_str;
        }
        // "-" stands for no printable set values, including an exercise with no sets.
        holder.tv_reps.setText(repsLine.equals("") ? "-" : repsLine);
        holder.tv_stat.setText(we.getStatLine(mAct, mWeightUnit, mDistanceUnit));

        return convertView;
    }


    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView tv_comment;
        TextView tvDate;
        TextView tvProgramDay;
        TextView tvStrategy;
        TextView tv_reps;
        TextView tv_stat;
        TextView tvSupersetIndicator;
    }
}
