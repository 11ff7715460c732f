/*
 * Holds the comment list's filter and sort choices and moves them to and from preferences.
 * initByPref loads them, defaulting to alphabetical sort with both filters off, and saveAllToPref
 * stores them.
 */
package com.torlaria.gymup.data.legacy.notebooks.comments;

import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

/**
 * Filter for comments.
 */
public class FilterItem implements Combinable {
    public static final int SORT_BY_ALPHABET = 1;
    public static final int SORT_BY_USING = 2;

    public boolean mIsFavoriteOnly = false; // show favorite only
    public boolean mIsThExerciseOnly = false; // show only comments to the exercise
    /**
     * The exercise id is neither read nor written by the two preference methods, so it must be set
     * on each use.
     */
    public long thExerciseId = -1;
    public int mSortBy;

    public void initByPref() {
        mSortBy = PrefManager.get().getInt("sortCommentBy", SORT_BY_ALPHABET);
        mIsFavoriteOnly = PrefManager.get().getBoolean("isFavoriteCommentsOnly", false);
        mIsThExerciseOnly = PrefManager.get().getBoolean("isThExerciseCommentsOnly", false);
    }

    public void saveAllToPref() {
        PrefManager.get().saveFilter(mIsFavoriteOnly, mIsThExerciseOnly, mSortBy);
    }

    ///////////////  Implements Combinable interface ////////////////////

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Example: favorites only, all exercises, sort by use gives "truefalse2".
     */
    public String getFingerprint() {
        return mIsFavoriteOnly + "" + mIsThExerciseOnly + mSortBy;
    }
}
