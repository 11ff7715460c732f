/*
 * Binds one filter row, two checkboxes and two sort radio buttons, to a FilterItem. Each click
 * writes its new value straight into that same item and then passes the item to the listener. The
 * item is shared, mutable state: the holder edits it in place and the listener receives the object
 * already changed.
 */
package com.torlaria.gymup.presentation.notebooks.comments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.comments.FilterItem;

public class FilterHolder extends RecyclerView.ViewHolder {
    /**
     * May be null; every click handler checks it, so a holder without a listener still updates the
     * item but notifies nobody.
     */
    private final com.torlaria.gymup.presentation.notebooks.comments.FilterHolder.ActionListener mActionListener;

    private final CheckBox mCbFavoriteOnly;
    private final CheckBox mCbThExerciseOnly;
    private final LinearLayout mLlThExerciseSection;
    private final RadioButton mRbSortByAlphabet;
    private final RadioButton mRbSortByUsing;

    public FilterHolder(View itemView, com.torlaria.gymup.presentation.notebooks.comments.FilterHolder.ActionListener listener) {
        super(itemView);

        mActionListener = listener;
        mLlThExerciseSection = itemView.findViewById(R.id.ll_thExerciseSection);
        mCbFavoriteOnly = itemView.findViewById(R.id.cb_favoriteOnly);
        mCbThExerciseOnly = itemView.findViewById(R.id.cb_thExerciseOnly);
        mRbSortByAlphabet = itemView.findViewById(R.id.rb_byAlphabet);
        mRbSortByUsing = itemView.findViewById(R.id.rb_byUsing);
    }

    /**
     * Listeners are attached before the widgets are set from the item, and setChecked does not
     * fire click listeners, so restoring state here never reports a change. Because the listeners
     * are replaced on each bind, a recycled holder only writes to the item it was last bound to.
     */
    public void bindView(FilterItem item) {
        mCbFavoriteOnly.setOnClickListener(v -> {
            item.mIsFavoriteOnly = mCbFavoriteOnly.isChecked();

            if (mActionListener != null) {
                mActionListener.OnFilterChanged(item);
            }
        });

        mCbThExerciseOnly.setOnClickListener(v -> {
            item.mIsThExerciseOnly = mCbThExerciseOnly.isChecked();

            if (mActionListener != null) {
                mActionListener.OnFilterChanged(item);
            }
        });

        // 1 - sort by alphabet
        mRbSortByAlphabet.setOnClickListener(v -> {
            item.mSortBy = 1;

            if (mActionListener != null) {
                mActionListener.OnFilterChanged(item);
            }
        });

        // 2 - sort by using
        mRbSortByUsing.setOnClickListener(v -> {
            item.mSortBy = 2;

            if (mActionListener != null) {
                mActionListener.OnFilterChanged(item);
            }
        });

        mCbFavoriteOnly.setChecked(item.mIsFavoriteOnly);
        mCbThExerciseOnly.setChecked(item.mIsThExerciseOnly);
        // A thExerciseId of -1 hides the whole section, along with its checkbox.
        mLlThExerciseSection.setVisibility(item.thExerciseId == -1 ? View.GONE : View.VISIBLE);

        // For any mSortBy other than 1 or 2, this call checks neither button, so both keep
        // whatever state they had.
        if (item.mSortBy == 1) {
            mRbSortByAlphabet.setChecked(true);
        } else if (item.mSortBy == 2) {
            mRbSortByUsing.setChecked(true);
        }
    }

    public interface ActionListener {
        void OnFilterChanged(FilterItem item);
    }
}
