/*
 * Binds one workout exercise into a RecyclerView row, either a single exercise or a superset of
 * child exercises. bindView resets every optional view and rebuilds one image and one name row per
 * exercise through addViews. It then shows rest, comment and a state-dependent status, dimming and
 * drag handle. Click, long-click, image-click and drag-handle touches go to the ActionListener
 * stored by the latest bindView call, with the adapter position read at event time. getDragView
 * and the ItemTouchHelperViewHolder callbacks let a drag helper find the handle and tint the row
 * while it is dragged.
 */
package com.torlaria.gymup.presentation.notebooks.training;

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
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.base.touch_helper.ItemTouchHelperViewHolder;

/**
 * ViewHolder for a workout exercise item.
 */
public class WExerciseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    /**
     * Cast from the view's context, so the row must be inflated with a My3Activity; bindView also
     * casts it to My2Activity for the stat line.
     */
    private final Activity mAct;
    /**
     * Replaced on every bindView call; the listeners installed in the constructor read it at event
     * time, so events before the first bind are ignored.
     */
    private ActionListener mActionListener;
    private final LinearLayout mLlMainContainer;
    private final LinearLayout mLlImagesSection; // здесь будут отображаться картинки упражнений
    private final TextView mTvSetsType; // "Суперсет" или "Обычный подход"
    private final LinearLayout mLlNamesSection; // здесь будут отображаться названия упражнений
    private final TextView mTvRest; // "Отдых"
    private final TextView mTvComment;
    /**
     * Counts up from the finish time of the last set; shown only for an exercise in process.
     */
    private final Chronometer mChFromLastRep;
    private final TextView mTvStat;
    private final ImageView mIvDragHandle;
    private final TextView mTvSupersetHint;
    private final TextView mTvSupersetStrategy;

    /**
     * Looks up the child views once per holder and installs listeners that live as long as the
     * holder; since holders are recycled, the listeners capture no row data and only ask
     * getAdapterPosition() when the event happens.
     */
    WExerciseHolder(View v) {
        super(v);
        mAct = (My3Activity) v.getContext();
        mLlMainContainer = v.findViewById(R.id.ll_mainContainer);
        mLlImagesSection = v.findViewById(R.id.ll_imagesSection);
        mTvSetsType = v.findViewById(R.id.tv_setsType);
        mLlNamesSection = v.findViewById(R.id.ll_namesSection);
        mTvSupersetStrategy = v.findViewById(R.id.tv_supersetStrategy);
        mTvRest = v.findViewById(R.id.tv_rest);
        mTvComment = v.findViewById(R.id.tv_comment);
        mChFromLastRep = v.findViewById(R.id.ch_fromLastRep);
        mTvStat = v.findViewById(R.id.tv_stat);
        mIvDragHandle = v.findViewById(R.id.iv_drag);
        mTvSupersetHint = v.findViewById(R.id.tv_supersetHint);

        /* set listeners */
        v.setOnClickListener((View v1) -> {
            if(mActionListener == null)
                return;
            mActionListener.OnItemClick(getAdapterPosition());
        });
        v.setOnLongClickListener((View v1) -> {
            if(mActionListener == null)
                return false;
            mActionListener.OnItemLongClick(getAdapterPosition());
            return true;
        });
        // Touching the handle starts a drag on ACTION_DOWN and consumes the event; other actions,
        // or a missing listener, are not consumed, so the row handles them normally.
        mIvDragHandle.setOnTouchListener((View v1, MotionEvent event) -> {
            if(mActionListener == null)
                return false;
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mActionListener.OnItemDrag(this);
                return true;
            } else
                return false;
        });
    }

    /**
     * Set data in List Item.
     *
     * @param we         - WExercise object for current item in recycler view
     * @param listener   - listener for action with elements in RecyclerView
     * @param isSelected - is exercise selected
     * @param isHideImages - flag to hide images
     */
    void bindView(WExercise we, ActionListener listener, boolean isSelected, boolean isHideImages) {
        mActionListener = listener;
        itemView.setBackgroundColor(isSelected ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);  // set highlight color

        // The holder is recycled, so every optional view is hidden and both sections are emptied
        // first; addViews only appends, and without this a reused row would keep the previous
        // exercise's images and names.
        mTvSupersetHint.setVisibility(View.GONE);
        mTvSetsType.setVisibility(View.GONE);
        mTvSupersetStrategy.setVisibility(View.GONE);
        mLlImagesSection.removeAllViews();
        mLlNamesSection.removeAllViews();
        // A plain exercise gets one unnumbered name row (no = -1); one whose thExerciseId is -1
        // gets no image or name at all.
        if(!we.hasChild){
            if(we.thExerciseId != -1)
                addViews(we, -1, isHideImages);
        } else {
            mTvSetsType.setVisibility(View.VISIBLE);
            mTvSetsType.setText(mAct.getString(R.string.title_supersets));

            // childNo starts at 1 and is incremented after each child, so after the loop it equals
            // the child count plus one: with three children the names read 1., 2., 3. and childNo
            // ends at 4.
            int childNo = 1;
            for (Exercise e : we.getChildExercisesCached()) {
                addViews(e, childNo++, isHideImages);
            }
            // childNo of 1 means the superset has no exercises and 2 means it holds exactly one;
            // both cases add a hint below the superset title.
            if(childNo == 1){  // ok, but no child
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg);
            } else if(childNo == 2){  // ok, but one child
                mTvSupersetHint.setVisibility(View.VISIBLE);
                mTvSupersetHint.setText(R.string.exercise_transformToSingle_msg);
            }
        }

        // The rest line appears only when getAllRestDurations returns non-null.
        mTvRest.setVisibility(View.GONE);
        String restAll = we.getAllRestDurations();
        if(restAll != null){
            mTvRest.setVisibility(View.VISIBLE);
            mTvRest.setText(restAll);
        }

        mTvComment.setVisibility(View.GONE);
        if(we.comment != null){
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(we.comment == null ? "" : we.comment);
        }

        /* set state description */
        mLlMainContainer.setAlpha(1f);  // сброс непрозрачности
        mIvDragHandle.setVisibility(View.GONE);
        mTvStat.setVisibility(View.GONE);
        mChFromLastRep.setVisibility(View.GONE);
        // Starts from full opacity with no drag handle, stat or chronometer, and each state turns
        // on only what it needs; the handle, and so a non-null getDragView, appears only in the
        // planned states and WEXERCISE_OTHER.
        switch (we.getState()) {
            case WEXERCISE_FINISHED:
                if (we.getOwner().getState() == Workout.WorkoutState.WORKOUT_IN_PROCESS) {
                    mLlMainContainer.setAlpha(0.5f);
                }
                mTvStat.setVisibility(View.VISIBLE);
                // Both stat-line arguments are chosen by the metric-system setting of
                // LocaleManager.
                int pref1 = !LocaleManager.getInstance().isMetricSystem() ? 3 : 1;
                int pref2 = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;
                mTvStat.setText(we.getStatLine(((My2Activity) mAct), pref1, pref2));
                break;
            case WEXERCISE_IN_PROCESS:
                // Relies on getLastSet returning a set in this state, since its finish time is
                // read without a check.
                Set lastSet = we.getLastSet();
                mChFromLastRep.setVisibility(View.VISIBLE);
                // Converts the wall-clock age of the last set into a Chronometer base on the
                // elapsedRealtime clock: if the set finished 90000 ms ago, the base lies 90 s
                // before now, so the timer shows 01:30 and keeps counting.
                long lastRepDuration = System.currentTimeMillis() - lastSet.finishDateTime;
                mChFromLastRep.setBase(SystemClock.elapsedRealtime() - lastRepDuration);
                mChFromLastRep.start();

                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.exercise_inProcess_msg);
                break;
            case WEXERCISE_PLANNED:
            case WEXERCISE_PLANNED_AND_USED:
                mIvDragHandle.setVisibility(View.VISIBLE);
                break;
            case WEXERCISE_PLANNED_WITH_SETS:
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.exercise_planned_msg);
                mLlMainContainer.setAlpha(0.5f);
                mIvDragHandle.setVisibility(View.VISIBLE);
                break;
            case WEXERCISE_IN_PROCESS_OVERDUE:
                mTvStat.setVisibility(View.VISIBLE);
                mTvStat.setText(R.string.exercise_inProcessOverdue_msg);
                break;
            case WEXERCISE_OTHER:
                mIvDragHandle.setVisibility(View.VISIBLE);
                // Unperformed exercises are dimmed and labelled only when their workout finished
                // in the past; otherwise they look like planned items with a drag handle.
                if (we.getOwner().getState() == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                    mLlMainContainer.setAlpha(0.5f);
                    mTvStat.setVisibility(View.VISIBLE);
                    mTvStat.setText(R.string.exercise_notPerformed_msg);
                }
                break;
        }
    }

    /**
     * Appends one thumbnail (unless images are hidden) and one name row for exercise e; no is the
     * position inside a superset, and a value below 1 leaves the name unnumbered.
     */
    private void addViews(Exercise e, int no, boolean isHideImages) {
        LayoutInflater layoutInflater = mAct.getLayoutInflater();
        if (!isHideImages) {
            View v = layoutInflater.inflate(R.layout.item_exercise_image, mLlImagesSection, false);
            ImageView iv = v.findViewById(R.id.iv_image);
            // The listener captures e, so in a superset each thumbnail reports the id of its own
            // exercise together with the row position.
            iv.setOnClickListener((View v1) -> {
                if(mActionListener == null)
                    return;
                mActionListener.OnImageClick(getAdapterPosition(), e.thExerciseId);
            });
            iv.setImageDrawable(e.getThExercise().getBestThumb());
            mLlImagesSection.addView(v);
        }

        View v2 = layoutInflater.inflate(R.layout.item_exercise_name, mLlNamesSection, false);
        v2.setBackground(null);
        TextView tvName = v2.findViewById(R.id.tv_name);
        TextView tvStrategy = v2.findViewById(R.id.tv_strategy);

        // numbering
        String name = e.getThExercise().getBestName();
        // For no = 2 and a name Squat the text becomes "2. Squat"; for no = -1 it is just the
        // name, which getDotVal then combines with the exercise color.
        String prefix = no >= 1 ? no + ". " : "";
        String s1 = String.format("%s%s", prefix, name);
        tvName.setText(MyLib.getDotVal(e.color, s1));

        // Builds the strategy line from the one-rep max, added when oneRepMax is not -1, and the
        // rule; " • " is inserted only when both are present, so a max text and a rule give "max •
        // rule".
        String strategy = "";
        if(e.oneRepMax != -1)
            strategy += e.getOneRepMaxSmart();
        if(e.rule != null){
            String separator = strategy.equals("") ? "" : " • ";
            strategy += separator + e.rule;
        }
        String newText = strategy.equals("") ? null : strategy;
        // The row was just inflated, so only the empty case needs a visibility change.
        if(newText == null){
            tvStrategy.setVisibility(View.GONE);
        } else {
            tvStrategy.setText(newText);
        }

        mLlNamesSection.addView(v2);
    }

    /**
     * @return the drag handle, or null if it is not visible
     */
    public ImageView getDragView() {
        // Returns null whenever bindView hid the handle for the current state, so callers can tell
        // rows with a handle from the rest.
        return mIvDragHandle.getVisibility() == View.VISIBLE ? mIvDragHandle : null;
    }

    @Override
    public void onItemSelected() {
        // Called when a drag of this row starts; gray marks the row being moved.
        itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemClear() {
        // Called when the drag ends; the background goes back to transparent.
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Interface for catching user actions on list items.
     */
    public interface ActionListener {
        /**
         * Positions come from getAdapterPosition() at the moment of the event.
         */
        void OnItemClick(int position);

        void OnItemLongClick(int position);

        void OnItemDrag(WExerciseHolder holder);

        /**
         * Carries the id of the tapped thumbnail's exercise along with the row position.
         */
        void OnImageClick(int position, long thExerciseId);
    }
}
