/*
 * Displays one workout exercise row, either a single exercise or a superset with its children
 * numbered in order. The constructor finds the views and installs click, long-click and
 * drag-handle listeners. These forward the current adapter position to whichever ActionListener
 * the latest bindView set. bindView resets every optional view, adds name and image blocks through
 * addViews, and fills in rest and comment. It then switches on the exercise state to choose the
 * status text, chronometer, drag handle and dimming. onItemSelected and onItemClear change the
 * background while the row is dragged.
 */
package com.torlaria.gymup.training.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.LocaleManager;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.ui.base.touch_helper.ItemTouchHelperViewHolder;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.Exercise;
import com.torlaria.gymup.training.model.Set;
import com.torlaria.gymup.training.model.WExercise;
import com.torlaria.gymup.training.model.Workout;

public class WExerciseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    /**
     * The context is cast to My3Activity at construction, and later cast to My2Activity for
     * getStatLine, so the row must live in such an activity.
     */
    private final Activity mAct;
    private final LinearLayout mLlMainContainer, mLlImagesSection, mLlNamesSection;
    private final TextView mTvComment, mTvStat, mTvRest, mTvSetsType, mTvSupersetStrategy, mTvSupersetHint;
    private final Chronometer mChFromLastRep;
    private final ImageView mIvDragHandle;

    /**
     * Null until the first bindView; all listeners do nothing while it is null.
     */
    private ActionListener mActionListener;

    WExerciseHolder(View v) {
        super(v);
        mAct = (My3Activity) v.getContext();

        mLlMainContainer = (LinearLayout) v.findViewById(R.id.ll_mainContainer);
        mLlImagesSection = (LinearLayout) v.findViewById(R.id.ll_imagesSection);
        mTvSetsType = (TextView) v.findViewById(R.id.tv_setsType);
        mLlNamesSection = (LinearLayout) v.findViewById(R.id.ll_namesSection);
        mTvSupersetStrategy = (TextView) v.findViewById(R.id.tv_supersetStrategy);
        mTvRest = (TextView) v.findViewById(R.id.tv_rest);
        mTvComment = (TextView) v.findViewById(R.id.tv_comment);
        mChFromLastRep = (Chronometer) v.findViewById(R.id.ch_fromLastRep);
        mTvStat = (TextView) v.findViewById(R.id.tv_stat);
        mIvDragHandle = (ImageView) v.findViewById(R.id.iv_drag);
        mTvSupersetHint = (TextView) v.findViewById(R.id.tv_supersetHint);

        // обработчики нажатий
        v.setOnClickListener(view -> {
            if (mActionListener == null) {
                return;
            }
            // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being
            // removed, and it is passed on unchanged.
            mActionListener.OnItemClick(getAdapterPosition());
        });
        v.setOnLongClickListener(view -> {
            if (mActionListener == null) {
                return false;
            }
            mActionListener.OnItemLongClick(getAdapterPosition());
            return true;
        });
        // A drag starts on ACTION_DOWN, so touching the handle starts a drag without a long press;
        // returning true consumes the touch.
        mIvDragHandle.setOnTouchListener((view, motionEvent) -> {
            if (mActionListener == null) {
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mActionListener.OnItemDrag(WExerciseHolder.this);
                return true;
            }
            return false;
        });

    }

    /**
     * @param wExercise  - связанный с данным RecyclerView элемент БД
     * @param isSelected - флаг типа "выбрано"
     * @param isHideImages признак режима не показывать картинки
     */
    void bindView(WExercise wExercise, ActionListener actionListener, boolean isSelected, boolean isHideImages) {
        mActionListener = actionListener;
        // Selection is redrawn on every bind, so a reused holder never keeps another item's
        // highlight.
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);

        mTvSupersetHint.setVisibility(View.GONE);
        // очищаем от необязательных элементов
        mTvSetsType.setVisibility(View.GONE);
        mTvSupersetStrategy.setVisibility(View.GONE);
        mLlImagesSection.removeAllViews();
        mLlNamesSection.removeAllViews();

        if (!wExercise.hasChild) {
            // A single exercise with thExerciseId -1 gets no name or image block; n = -1 means no
            // number prefix.
            if (wExercise.thExerciseId != -1) { // показываем по одному
                addViews(wExercise, -1, isHideImages);
            }
        } else { // это суперсет
            mTvSetsType.setVisibility(View.VISIBLE);
            mTvSetsType.setText(mAct.getString(R.string.title_supersets));
            // Ends as child count + 1. n == 1 means no children, so a hint suggests deleting the
            // empty superset. n == 2 means one child, so a hint suggests turning it into a single
            // exercise. Three or more children show no hint.
            int n = 1;
            for (Exercise ex : wExercise.getChildExercisesCached()) {
                addViews(ex, n, isHideImages);
                n++;
            }
            if (n == 1) {
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg);
            } else if (n == 2) {
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_transformToSingle_msg);
            }
        }

        // добавляем время отдыха
        mTvRest.setVisibility(View.GONE);
        // Null means no rest durations, and the line stays hidden.
        String rests = wExercise.getAllRestDurations();
        if (rests != null) {
            mTvRest.setVisibility(View.VISIBLE);
            mTvRest.setText(rests);
        }

        // если есть коммент, показываем
        mTvComment.setVisibility(View.GONE);
        if (wExercise.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(wExercise.comment == null ? "" : wExercise.comment);
        }

        // Reset to full opacity before the states that dim the row, since holders are reused.
        mLlMainContainer.setAlpha(1);

        // очищаем от вариативных элементов
        mIvDragHandle.setVisibility(View.GONE);
        mTvStat.setVisibility(View.GONE);
        mChFromLastRep.setVisibility(View.GONE);

        // WEXERCISE_PLANNED_WITH_SETS has no break. After its message and dimming it continues
        // into the planned cases and also shows the drag handle.
        switch (wExercise.getState()) {
            case WEXERCISE_PLANNED_WITH_SETS:
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.exercise_planned_msg);
                mLlMainContainer.setAlpha(0.5f);
            case WEXERCISE_PLANNED:
            case WEXERCISE_PLANNED_AND_USED:
                mIvDragHandle.setVisibility(View.VISIBLE);
                break;

            case WEXERCISE_IN_PROCESS_OVERDUE:
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.exercise_inProcessOverdue_msg);
                break;

            case WEXERCISE_IN_PROCESS:
                // The state is assumed to guarantee a last set; its finishDateTime is used without
                // a null check.
                Set set = wExercise.getLastSet();
                mChFromLastRep.setVisibility(View.VISIBLE);
                // Converts the wall-clock time since the last set finished into a base on the
                // elapsedRealtime clock. A set finished 90000 ms ago gives base = elapsedRealtime
                // - 90000, so the chronometer starts at 1:30.
                long timeFromSetStart = System.currentTimeMillis() - set.finishDateTime;
                long since = SystemClock.elapsedRealtime() - timeFromSetStart;
                mChFromLastRep.setBase(since);
                mChFromLastRep.start();
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.exercise_inProcess_msg);
                break;

            case WEXERCISE_FINISHED:
                // A finished exercise is dimmed only while its workout is still in process.
                if (wExercise.getOwner().getState() == Workout.WorkoutState.WORKOUT_IN_PROCESS) {
                    mLlMainContainer.setAlpha(0.5f);
                }
                mTvStat.setVisibility(View.VISIBLE);
                // единицы веса и расстояния в зависимости от системы мер
                int wUnit = LocaleManager.getInstance().isMetricSystem() ? 1 : 3;
                int dUnit = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;
                mTvStat.setText(wExercise.getStatLine((My2Activity) mAct, wUnit, dUnit));
                break;

            case WEXERCISE_OTHER:
                // Always draggable. The row is dimmed with a not-performed message only when the
                // workout finished in the past.
                mIvDragHandle.setVisibility(View.VISIBLE);
                if (wExercise.getOwner().getState() == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                    mLlMainContainer.setAlpha(0.5f);
                    mTvStat.setVisibility(View.VISIBLE);
                    mTvStat.setText(R.string.exercise_notPerformed_msg);
                }
                break;
        }
    }


    /**
     * n < 1 means no number prefix. n > 1 also gives the image a negative top margin, so stacked
     * superset thumbnails overlap. With isHideImages only the name block is added.
     */
    private void addViews(Exercise exercise, int n, boolean isHideImages) {
        LayoutInflater inflater = mAct.getLayoutInflater();
        View v_exImage, v_exName;
        // добавляем блок с изображением
        if (!isHideImages) {
            v_exImage = inflater.inflate(R.layout.item_exercise_image, mLlImagesSection, false);
            if (n > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only images after the first child get the -10dp margin; the first keeps the
                // inflated layout's parameters.
                params.setMargins(0, MyLib.dpToPx(mAct, -10), 0, 0);
                v_exImage.setLayoutParams(params);
            }
            ImageView iv = v_exImage.findViewById(R.id.iv_image);
            iv.setOnClickListener(view -> {
                if (mActionListener == null) {
                    return;
                }
                // Reports this exercise's thExerciseId, not the row's, so each superset child's
                // image opens its own exercise.
                mActionListener.OnImageClick(getAdapterPosition(), exercise.thExerciseId);
            });
            // устанавливаем картинку
            iv.setImageDrawable(exercise.getThExercise().getBestThumb());
            // добавляем в ll
            mLlImagesSection.addView(v_exImage);
        }
        // добавляем блок с названием
        v_exName = inflater.inflate(R.layout.item_exercise_name, mLlNamesSection, false);
        v_exName.setBackground(null);
        TextView tv_name = (TextView) v_exName.findViewById(R.id.tv_name);
        TextView tv_strategy = v_exName.findViewById(R.id.tv_strategy);
        // устанавливаем название
        String s = String.format("%s%s",
                (n < 1 ? "" : n + ". "), // номер упражнения в суперсете
                exercise.getThExercise().getBestName());
        tv_name.setText(MyLib.getDotVal(exercise.color, s));
        // устанавливаем стратегию
        String t = "";
        // -1 means no one-rep max, and a null rule means none. The bullet separator is added only
        // when text is already present.
        if (exercise.oneRepMax != -1) {
            t += (t.equals("") ? "" : " \u2022 ") + exercise.getOneRepMaxSmart();
        }
        if (exercise.rule != null) {
            t += (t.equals("") ? "" : " \u2022 ") + exercise.rule;
        }
        // When text exists, the view is not made visible explicitly and relies on the freshly
        // inflated layout's default.
        if (t.equals("")) {
            tv_strategy.setVisibility(View.GONE);
        } else {
            tv_strategy.setText(t);
        }
        // добавляем в ll
        mLlNamesSection.addView(v_exName);
    }

    @Override
    public void onItemSelected() {
        // Called by the touch helper when a drag starts on this row.
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        // Resets to 0 (transparent) even if the row was bound as selected.
        itemView.setBackgroundColor(0);
    }

    public ImageView getDragView() {
        // Returns null when the handle is hidden, which tells callers the row is not draggable.
        return mIvDragHandle.getVisibility() == View.VISIBLE ? mIvDragHandle : null;
    }

    public interface ActionListener {

        void OnItemClick(int position);

        void OnItemLongClick(int position);

        void OnItemDrag(WExerciseHolder vh);

        void OnImageClick(int position, long thExerciseId);
    }

}
