package com.torlaria.gymup.comment.model;

import android.database.Cursor;

import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.MyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс вспомогательных методов для комментариев.
 */
public class CommentManager extends MyEntity {

    /**
     * Получает все комментарии пользователя, добавленные в избранное, для указанного типа
     * @param type тип комментария
     * @return список с комментариями
     */
    public static List<String> getFavoriteComments(int type) {
        List<String> commentList = new ArrayList<>();
        String sql = "SELECT * FROM favoriteComment WHERE type=" + type + ";";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            commentList.add(cursor.getString(cursor.getColumnIndexOrThrow("comment")));
            cursor.moveToNext();
        }
        cursor.close();
        return commentList;
    }
}
