/*
 * Models one comment text of a given TYPE_ kind with its use count and favorite flag, for lists
 * that mix several item kinds. Favorites live in the favoriteComment table, matched on both text
 * and type. setFavorite keeps that table in step with the in-memory flag.
 */
package com.torlaria.gymup.data.legacy.notebooks.comments;

import android.content.ContentValues;

import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.MyEntity;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.Selectable;

/**
 * Comment to a program, day, month, workout, workout exercise, fixed day,
 * body parameter, body photo, set or exercise strategy
 */
public class Comment extends MyEntity implements Combinable, Selectable {
    public static final int TYPE_PROGRAM = 1;
    public static final int TYPE_DAY = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_WORKOUT = 4;
    public static final int TYPE_WEXERCISE = 5;
    public static final int TYPE_FIXDAY = 6;
    public static final int TYPE_BPARAM = 7;
    public static final int TYPE_BPHOTO = 8;
    public static final int TYPE_SET = 9;
    public static final int TYPE_EXERCISE_STRATEGY = 10;

    public int type;
    public String comment;
    public boolean isFavorite = false;
    public int usedAmount;

    public Comment(int type) {
        this.type = type;
    }

    /**
     * Adds to or removes from favorites in DB
     */
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        if (isFavorite) {
            ContentValues cv = new ContentValues();
            cv.put("comment", comment);
            cv.put("type", type);
            DbManager.getDb().insert("favoriteComment", null, cv);
        } else {
            DbManager.getDb().delete("favoriteComment", "comment=? AND type=?",
                    new String[]{comment, String.valueOf(type)});
        }
    }

    /**
     * Joins type, text and use count with no separator, e.g. type 3, "Deload" and 2 give
     * "3Deload2", so a change in any of the three changes the fingerprint.
     */
    public String getFingerprint() {
        return String.valueOf(type) + comment + usedAmount;
    }

    ///////////////  Implements Selectable interface ////////////////////

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    ///////////////  Implements Combinable interface ////////////////////

    @Override
    public int getItemType() {
        return 8;
    }
}
