/*
 * Collects exercise strategy texts, stored in the rule column, from exercises of user-added
 * programs and from workouts, with usage counts for suggestions. It also renames a strategy in
 * both tables at once. get returns a lazily created shared instance.
 */
package com.torlaria.gymup.training.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.comment.model.Comment;
import com.torlaria.gymup.comment.model.CommentManager;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;

import java.util.ArrayList;
import java.util.List;

public class TrainingManager {
    private static TrainingManager sWorkoutManager;
    private final GymupApp mApp;

    public TrainingManager() {
        mApp = GymupApp.get();
    }

    /**
     * Double-checked creation under the class lock gives one shared instance.
     */
    public static TrainingManager get() {
        if (sWorkoutManager == null) {
            synchronized (TrainingManager.class) {
                if (sWorkoutManager == null)
                    sWorkoutManager = new TrainingManager();
            }
        }
        return sWorkoutManager;
    }

    /**
     * Finds strategies in exercises appointed for the days of user-added programs and in all
     * workouts.
     *
     * @param thExerciseId if = -1 will be searched comments for all exercises
     */
    public List<Comment> getExercisesStrategies(long thExerciseId) {
        List<Comment> listComments = new ArrayList<>();
        List<String> favComments = CommentManager.getFavoriteComments(10);

        // With thExerciseId 5 the exercise filter becomes 'th_exercise_id=5 AND '. The workout
        // part drops the last five characters, ' AND ', to get 'WHERE th_exercise_id=5'. With -1
        // the exercise part keeps only the day filter and workouts are not filtered.
        String whereExercise = (thExerciseId == -1) ? "" : "th_exercise_id=" + thExerciseId;
        if (!whereExercise.isEmpty()) {
            whereExercise += " AND ";
        }
        // UNION ALL keeps duplicates, so a rule used by two program exercises and one workout
        // counts 3. Null and empty rules are excluded before grouping.
        String sql = "SELECT rule, COUNT(*) AS amount FROM " +
                "(SELECT rule FROM exercise " +
                "WHERE " + whereExercise + "day_id IN " +
                "(SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1))" +
                " UNION ALL " +
                "SELECT rule FROM workout " +
                (thExerciseId == -1 ? "" : "WHERE " + whereExercise.substring(0, whereExercise.length() - 5)) +
                ")" +
                " WHERE rule IS NOT NULL AND rule <> '' GROUP BY rule;";
        Cursor commentsCursor = DbManager.getDb().rawQuery(sql, null);
        commentsCursor.moveToFirst();
        while (!commentsCursor.isAfterLast()) {
            Comment comment = new Comment(10);
            comment.comment = commentsCursor.getString(commentsCursor.getColumnIndexOrThrow("rule"));
            comment.usedAmount = commentsCursor.getInt(commentsCursor.getColumnIndexOrThrow("amount"));
            // Favorite status comes from CommentManager's list for the same argument 10 that is
            // passed to Comment.
            comment.isFavorite = favComments.contains(comment.comment);
            listComments.add(comment);
            commentsCursor.moveToNext();
        }
        commentsCursor.close();
        return listComments;
    }

    /**
     * Replace old exercise rule with the new one in exercise and workout tables.
     *
     * @return replaced rows amount
     */
    public int replaceExerciseStrategy(String oldRule, String newRule) {
        // newRule is written to every row of both tables whose rule equals oldRule exactly. The
        // result is the sum of both update counts, which is 0 when nothing matched.
        ContentValues cv = new ContentValues();
        cv.put("rule", newRule);
        int replAmountExercises = DbManager.getDb().update("exercise",
                cv,
                "rule=?",
                new String[]{oldRule});
        int replAmounWorkouts = DbManager.getDb().update("workout",
                cv,
                "rule=?",
                new String[]{oldRule});
        return replAmountExercises + replAmounWorkouts;
    }
}
