/*
 * Lists all exercises of a program, day by day, with a heading at the start of each day. fillList
 * flattens the program's days into one list of root exercises and marks the first exercise of each
 * day with that day's id. The inner adapter uses that mark to draw the day heading. Each row shows
 * either a single exercise or a superset with its numbered child exercises, plus the exercise
 * images, rules and rest times. Tapping a single exercise row, or a child name inside a superset,
 * opens that exercise's handbook page.
 */
package com.torlaria.gymup.presentation.handbooks.program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ThProgramExercisesFragment extends MyFragment {
    private static final String ARGUMENT_TH_PROGRAM_ID = "th_program_id";

    private ListView mLlExercises;
    private Program mProgram;

    public static ThProgramExercisesFragment newInstance(long thProgramId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_PROGRAM_ID, thProgramId);
        ThProgramExercisesFragment fragment = new ThProgramExercisesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        // Without arguments no program can be loaded, so no view is returned.
        if (getArguments() == null) {
            return null;
        }
        long thProgramId = getArguments().getLong(ARGUMENT_TH_PROGRAM_ID, -1);

        try {
            mProgram = new Program(thProgramId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mLlExercises = view.findViewById(R.id.lv_items);
        mLlExercises.setOnItemClickListener((parent, v, position, id) -> {

            // Superset rows do nothing when the row itself is tapped; their child names carry
            // their own click handlers, added in addViews.
            Exercise ex = (Exercise) mLlExercises.getAdapter().getItem(position);
            if (ex.hasChild) {
                return;
            }

            Intent intent = new Intent(mAct, ThExerciseActivity.class);
            intent.putExtra("th_exercise_id", ex.thExerciseId);
            startActivity(intent);
        });
        fillList();

        return view;
    }

    // Заполняем ListView: воспроизводим дни, в каждом дне при его наличии - свои упражнения
    private void fillList() {
        // The day id is stored as a string in Exercise.tag on the first root exercise of each day
        // only. For example, days with 3 and 2 exercises give a five-item list in which items 0
        // and 3 carry a tag. Days with no root exercises add nothing and so get no heading.
        List<Exercise> allList = new ArrayList<>();
        for (Day day : mProgram.getDays()) {
            int numInDay = 1;
            for (Exercise ex : day.getRootExercises()) {
                // дополняем поле Exercise.tag идентификатором дня
                if (numInDay == 1) {
                    ex.tag = String.valueOf(day._id);
                }
                allList.add(ex);
                numInDay++;
            }
        }
        ThProgramExercisesAdapter adapter = new ThProgramExercisesAdapter(mAct, allList);
        mLlExercises.setAdapter(adapter);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_dayname, mTvSetsType, mTvRest;
        LinearLayout mLlImagesSection, mLlNamesSection;
    }

    // Адаптер для ListView с программой
    private class ThProgramExercisesAdapter extends ArrayAdapter<Exercise> {
        private final Context mContext;
        private final List<Exercise> mExerciseList;
        /**
         * Shared across calls: getView sets it for the current row, and addViews then reads it, so
         * addViews is only valid during getView.
         */
        private ViewHolder viewHolder;
        private LayoutInflater inflater;

        // Конструктор
        ThProgramExercisesAdapter(Context context, List<Exercise> exerciseList) {
            super(context, R.layout.item_day_exercise, exerciseList);
            mContext = context;
            mExerciseList = exerciseList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row brings back its cached holder, so every section below is reset before
            // it is filled again.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.item_day_exercise, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.tv_dayname = convertView.findViewById(R.id.lde_tv_dayname);
                viewHolder.mLlImagesSection = convertView.findViewById(R.id.ll_imagesSection);
                viewHolder.mLlNamesSection = convertView.findViewById(R.id.ll_namesSection);
                viewHolder.mTvSetsType = convertView.findViewById(R.id.tv_setsType);
                viewHolder.mTvRest = convertView.findViewById(R.id.tv_rest);
                convertView.setTag(viewHolder);
            }

            Exercise parentEx = mExerciseList.get(position);

            // 1) показ шапки дня
            viewHolder.tv_dayname.setVisibility(View.GONE);
            // Only tagged exercises start a day. If the tag's id no longer resolves to a day, the
            // error is logged and the heading stays hidden.
            if (parentEx.tag != null) {
                Day pxDay = null;
                try {
                    pxDay = new Day(Long.parseLong(parentEx.tag));
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
                if (pxDay != null) {
                    // The heading is the day name, followed by ": description" only when a
                    // description exists.
                    String dayDescription = pxDay.getDescription(mProgram.isAddedByUser);
                    viewHolder.tv_dayname.setText(
                            String.format("%s%s",
                                    pxDay.getName(mProgram.isAddedByUser),
                                    (dayDescription == null ? "" : ": " + dayDescription)));
                    viewHolder.tv_dayname.setVisibility(View.VISIBLE);
                }
            }

            // 3) показ типа подхода (в сверхподходе)
            viewHolder.mTvSetsType.setVisibility(View.GONE);
            // The image and name sections are rebuilt from scratch because a recycled row still
            // holds the views of the exercise it showed before.
            viewHolder.mLlImagesSection.removeAllViews();
            viewHolder.mLlNamesSection.removeAllViews();
            // A single exercise gets number -1 and no click handler on its name, since the list
            // click listener opens it. Superset children are numbered 1, 2, 3 and so on, and each
            // child name opens its own exercise.
            if (!parentEx.hasChild) {   // это одноподходное упражнение
                addViews(parentEx, -1, false);
            } else {// это суперсет
                viewHolder.mTvSetsType.setVisibility(View.VISIBLE);
                viewHolder.mTvSetsType.setText(mAct.getString(R.string.title_supersets));
                int numInChild = 1;
                for (Exercise childEx : parentEx.getChildExercises()) {
                    addViews(childEx, numInChild, true);
                    numInChild++;
                }
            }

            // 9) показ информации о времени отдыха
            viewHolder.mTvRest.setVisibility(View.GONE);
            // getAllRestDurations returns null when there is nothing to show, and then the rest
            // line stays hidden.
            String interval = parentEx.getAllRestDurations();
            if (interval != null) {
                viewHolder.mTvRest.setVisibility(View.VISIBLE);
                viewHolder.mTvRest.setText(interval);
            }

            return convertView;
        }

        // добавляет на форму Картинку и Строчку с названием упражнения подхода (если однопод-ое упражнение, то
        // number == -1 и название отображается без номера)
        private void addViews(Exercise ex, int number, boolean clickable) {
            // добавил изображение из thexercise
            LayoutInflater inflater = mAct.getLayoutInflater();
            // Each call adds one image to the images section and one name line to the names
            // section, so for a superset the two sections line up child by child.
            View imageItem = inflater.inflate(
                    R.layout.item_exercise_image, viewHolder.mLlImagesSection, false);
            ((ImageView) imageItem.findViewById(R.id.iv_image)).setImageDrawable(ex.getThExercise().getBestThumb());
            viewHolder.mLlImagesSection.addView(imageItem);

            // добавил верхнюю строчку: порядковый номер подхода, наименование и правило
            View nameItem = inflater.inflate(R.layout.item_exercise_name, viewHolder.mLlNamesSection, false);
            TextView tvName = nameItem.findViewById(R.id.tv_name);
            TextView tvRule = nameItem.findViewById(R.id.tv_strategy);

            String name = ex.getThExercise().getBestName();
            // Numbers below 1 add no prefix, so -1 gives just the name, while 2 gives "2. "
            // followed by the name.
            tvName.setText(String.format("%s%s", number >= 1 ? number + ". " : "", name));
            tvRule.setVisibility(View.GONE);
            // The rule line appears only when the exercise has a rule; its text is read through
            // getRule, which takes the program's isAddedByUser flag.
            if (ex.rule != null) {
                tvRule.setVisibility(View.VISIBLE);
                tvRule.setText(ex.getRule(mProgram.isAddedByUser));
            }

            // Only superset children can be tapped by name. For single exercises the background is
            // cleared, so the name line shows no press state of its own.
            if (clickable) {
                nameItem.setOnClickListener(v -> {
                    Intent intent = new Intent(mAct, ThExerciseActivity.class);
                    intent.putExtra("th_exercise_id", ex.thExerciseId);
                    ThProgramExercisesFragment.this.startActivity(intent);
                });
            } else {
                nameItem.setBackground(null);
            }
            viewHolder.mLlNamesSection.addView(nameItem);
        }

    }
}
