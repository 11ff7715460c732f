/*
 * Holds one comment's text along with the kind of record it belongs to, its usage count and its
 * favorite flag, and serves as a selectable list row. Changing the favorite flag writes straight
 * to the favoriteComment table. The fingerprint lets list diffing spot rows whose content changed.
 */
package com.torlaria.gymup.comment.model;

import android.content.ContentValues;

import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.ui.base.list_common.Selectable;

/**
 * Класс-сущность, обозначающая какой-то комментарий.
 */
public class Comment extends MyEntity implements Selectable, Combinable {
    /**
     * Codes for the kind of record a comment belongs to; the chosen value is stored in the type
     * column of favoriteComment next to the text.
     */
    public static final int TYPE_WEXERCISE = 5;
    public static final int TYPE_WORKOUT = 4;
    public static final int TYPE_DAY = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_PROGRAM = 1;
    public static final int TYPE_FIXDAY = 6;
    public static final int TYPE_BPARAM = 7;
    public static final int TYPE_BPHOTO = 8;
    public static final int TYPE_SET = 9;
    public static final int TYPE_EXERCISE_STRATEGY = 10;

    public String comment;
    public int usedAmount; // сколько раз комментарий встречается в БД
    public boolean isFavorite = false; // добавлен ли комментарий в избранное
    public int type; // к какой сущности относится комментарий

    public Comment(int type) {
        this.type = type;
    }

    /**
     * The field is updated first and then persisted at once: true inserts a (comment, type) row,
     * and false deletes every row matching both values, so no separate save call is needed.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
        if (isFavorite) {
            ContentValues values = new ContentValues();
            values.put("comment", comment);
            values.put("type", type);
            DbManager.getDb().insert("favoriteComment", null, values);
        } else {
            DbManager.getDb().delete("favoriteComment", "comment=? AND type=?",
                    new String[]{comment, String.valueOf(type)});
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns 8, the view type CommentsAdapter maps to a comment row, while FilterItem returns 0.
     */
    @Override
    public int getItemType() {
        return TYPE_BPHOTO;
    }

    /**
     * Метод-геттер, возвращает отпечаток объекта. Используется в DiffUtil и для сравнения объектов
     */
    public String getFingerprint() {
        // The int type is concatenated with the text and count, e.g. type 4, comment "ok", used 3
        // times gives "4ok3".
        return type + comment + usedAmount;
    }
}
