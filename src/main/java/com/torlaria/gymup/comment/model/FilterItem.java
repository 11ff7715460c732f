package com.torlaria.gymup.comment.model;

import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;

/**
 * Класс-сущность. Позволяет отобразить "карту" фильтра
 */
public class FilterItem implements Combinable {
    public static final int SORT_BY_ALPHABET = 1;
    public static final int SORT_BY_USING = 2;

    public int mSortBy; // по чему сортировать комментарии: по алфавиту или по числу использований
    public boolean mIsFavoriteOnly = false; // возвращать только комментарии, добавленные в избранное
    public boolean mIsThExerciseOnly = false; // возвращать только комментарии, добавленные к выбранному упражнению
    public long thExerciseId = -1; // id упражнения (-1, если упражнение не задано)

    /**
     * Метод-аппликатор. Инициализация полей настройками из preferences
     */
    public void initByPref() {
        // thExerciseId is not read from preferences and keeps its current value.
        mSortBy = PrefManager.get().getInt("sortCommentBy", SORT_BY_ALPHABET);
        mIsFavoriteOnly = PrefManager.get().getBoolean("isFavoriteCommentsOnly", false);
        mIsThExerciseOnly = PrefManager.get().getBoolean("isThExerciseCommentsOnly", false);
    }

    /**
     * Метод-аппликатор. Сохраняет состояние фильтра в preferences
     */
    public void saveAllToPref() {
        // Only the two flags and the sort order are saved, passed in the order favorite, exercise,
        // sort.
        PrefManager.get().saveFilter(mIsFavoriteOnly, mIsThExerciseOnly, mSortBy);
    }

    /**
     * Метод-геттер, возвращает отпечаток объекта. Используется в DiffUtil
     */
    public String getFingerprint() {
        // The leading "" makes + join strings instead of adding booleans. Example: true, false, 2
        // gives "truefalse2". thExerciseId is not part of it.
        return "" + mIsFavoriteOnly +
                mIsThExerciseOnly + mSortBy;
    }

    @Override
    public int getItemType() {
        // CommentsAdapter creates a FilterHolder for view type 0.
        return 0;
    }
}
