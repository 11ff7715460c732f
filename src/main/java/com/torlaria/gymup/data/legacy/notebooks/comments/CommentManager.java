package com.torlaria.gymup.data.legacy.notebooks.comments;

import android.database.Cursor;

import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.MyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods for getting the {@link Comment}
 */
public class CommentManager extends MyEntity {
    /**
     * Возвращает список избранных комментариев для типа {@link Comment}
     * @param type тип комментария см. TYPE_ в {@link Comment Comment}
     */
    public static List<String> getFavoriteComments(int type){
        // Returns only the comment texts, in the order the database yields them. The list is empty
        // when the type has no favorites.
        List<String> favoriteList = new ArrayList<>();
        String sql = "SELECT * FROM favoriteComment WHERE type=" + type +";";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
            favoriteList.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return favoriteList;
    }
}
