/*
 * Shows the comment filter card and writes each user choice straight into the bound FilterItem
 * before reporting that same object to the listener. Checkbox and radio states are restored from
 * the item after the click handlers are attached. The exercise-only section appears only when an
 * exercise id is set.
 */
package com.torlaria.gymup.comment.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.comment.model.FilterItem;

/**
 * Класс, который отображает данные о "карте" фильтра
 */
public class FilterHolder extends RecyclerView.ViewHolder {
    private final CheckBox mCbFavoriteOnly, mCbThExerciseOnly;
    private final RadioButton mRbSortByAlphabet, mRbSortByUsing;
    private final LinearLayout mLlThExerciseSection;
    /**
     * May be null; every click handler checks it, so the card still updates the item when there is
     * no listener.
     */
    private final ActionListener mActionListener;

    public FilterHolder(View itemView, ActionListener listener) {
        super(itemView);
        mActionListener = listener;

        mLlThExerciseSection = itemView.findViewById(R.id.ll_thExerciseSection);
        mCbFavoriteOnly = itemView.findViewById(R.id.cb_favoriteOnly);
        mCbThExerciseOnly = itemView.findViewById(R.id.cb_thExerciseOnly);
        mRbSortByAlphabet = itemView.findViewById(R.id.rb_byAlphabet);
        mRbSortByUsing = itemView.findViewById(R.id.rb_byUsing);
    }

    public void bindView(FilterItem item) {
        // Handlers are reattached on each bind so they change the item shown now, not one from an
        // earlier bind of this recycled holder.
        mCbFavoriteOnly.setOnClickListener(v -> {
            item.mIsFavoriteOnly = mCbFavoriteOnly.isChecked();
            if (mActionListener != null)
                mActionListener.OnFilterChanged(item);
        });

        mCbThExerciseOnly.setOnClickListener(v -> {
            item.mIsThExerciseOnly = mCbThExerciseOnly.isChecked();
            if (mActionListener != null)
                mActionListener.OnFilterChanged(item);
        });

        mRbSortByAlphabet.setOnClickListener(v -> {
            item.mSortBy = FilterItem.SORT_BY_ALPHABET;
            if (mActionListener != null)
                mActionListener.OnFilterChanged(item);
        });

        mRbSortByUsing.setOnClickListener(v -> {
            item.mSortBy = FilterItem.SORT_BY_USING;
            if (mActionListener != null)
                mActionListener.OnFilterChanged(item);
        });

        // setChecked does not fire click listeners, so restoring the state here sends no
        // OnFilterChanged.
        mCbFavoriteOnly.setChecked(item.mIsFavoriteOnly);
        mCbThExerciseOnly.setChecked(item.mIsThExerciseOnly);
        // -1 is the no-exercise marker from FilterItem and hides the exercise-only section.
        mLlThExerciseSection.setVisibility(item.thExerciseId == -1 ? View.GONE : View.VISIBLE);
        // A sort value other than the two constants leaves both radio buttons as they were.
        if (item.mSortBy == FilterItem.SORT_BY_ALPHABET)
            mRbSortByAlphabet.setChecked(true);
        else if (item.mSortBy == FilterItem.SORT_BY_USING)
            mRbSortByUsing.setChecked(true);
    }

    public interface ActionListener {
        void OnFilterChanged(FilterItem item);
    }
}
