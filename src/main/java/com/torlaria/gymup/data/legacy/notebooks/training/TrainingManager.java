/*
 * Counts how often each training strategy is used and renames a strategy everywhere it is stored.
 * A strategy is the text in the rule column of the exercise and workout tables.
 * getExercisesStrategies reads the rule values from both tables and groups them, giving one
 * Comment per distinct text with its total count and a favourite flag. replaceExerciseStrategy
 * rewrites matching rule values in both tables. The single instance is created lazily by get().
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для:
 * - управления тренировкой
 */
public class TrainingManager {
    /**
     * Shared instance, created on the first call to get() and reused after that.
     */
    private static TrainingManager sWorkoutManager;
    private final GymupApp mApp = GymupApp.get();

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that pass the first check together from each creating an
     * instance.
     */
    public static TrainingManager get() {
        if (sWorkoutManager == null) {
            synchronized (TrainingManager.class) {
                if (sWorkoutManager == null) sWorkoutManager = new TrainingManager();
            }
        }
        return sWorkoutManager;
    }

    /**
     * Возвращает список использованных стратегий с количеством их использований.
     * Популярность - это кол-во использований стратегии для упражнения.
     *
     * @param exerciseId Идентификатор упражнения. При -1 возвращаются стратегии для всех
     *                   упражнений.
     */
    public List<Comment> getExercisesStrategies(long exerciseId) {
        List<Comment> list = new ArrayList<>();
        // Each result is marked favourite only if its text equals one of these strings exactly,
        // because List.contains compares with equals.
        List<String> favoriteComments = CommentManager.getFavoriteComments(10);
        String rawQueryStr;

        // The value -1 selects the unfiltered query. Any other id filters both branches of the
        // union by th_exercise_id.
        if (exerciseId == -1) {
            // UNION ALL keeps duplicate rows, so a strategy used in 2 plan exercises and 3
            // workouts gets amount 5. Exercise rows count only when their day belongs to a program
            // with isAddedByUser = 1, while every workout row counts. Null and empty rules are
            // removed after the union.
            rawQueryStr =
                    "SELECT rule, COUNT(*) AS amount"
                            + " FROM ("
                            + "SELECT rule FROM exercise WHERE day_id IN ("
                            + "SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)"
                            + ") UNION ALL "
                            + "SELECT rule FROM workout"
                            + ")"
                            + " WHERE rule IS NOT NULL AND rule <> ''"
                            + " GROUP BY rule;";
        } else {
            rawQueryStr =
                    "SELECT rule, COUNT(*) AS amount"
                            + " FROM ("
                            + "SELECT rule FROM exercise WHERE th_exercise_id=" + exerciseId
                            + " AND day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1))"
                            + " UNION ALL "
                            + "SELECT rule FROM workout WHERE th_exercise_id=" + exerciseId
                            + ")"
                            + " WHERE rule IS NOT NULL AND rule <> ''"
                            + " GROUP BY rule;";
        }
        Cursor cursor = DbManager.getDb().rawQuery(rawQueryStr, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Comment comment = new Comment(10);
            comment.comment = cursor.getString(cursor.getColumnIndexOrThrow("rule"));
            comment.usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favoriteComments.contains(comment.comment);
            list.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Заменяет стратегию на новую во всех упражнениях и тренировках.
     */
    public int replaceExerciseStrategy(String oldStrategy, String newStrategy) {
        ContentValues values = new ContentValues();
        values.put("rule", newStrategy);
        // Returns the sum of rows changed in both tables; for example, 2 exercise rows and 3
        // workout rows give 5. Only exact text matches are replaced, and the exercise update is
        // not limited to user-added programs.
        return DbManager.getDb().update("exercise", values, "rule=?", new String[]{oldStrategy})
                + DbManager.getDb().update("workout", values, "rule=?", new String[]{oldStrategy});
    }
}
