/*
 * Reads and rewrites the free-text exercise strategies stored in the rule column of the exercise
 * and workout tables. getExercisesStrategies collects each distinct non-empty rule with its usage
 * count and marks those found among the favorites from commentRepo. replaceExerciseStrategy
 * renames or clears one rule across both tables.
 */
package com.torlaria.gymup.training.data

import android.content.ContentValues

import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.training.domain.repository.TrainingRepo

class TrainingRepoImpl(
    private val dbRepo: DbRepo,
    private val commentRepo: CommentRepo
) : TrainingRepo {

    override fun getExercisesStrategies(): List<Comment> {
        val res = mutableListOf<Comment>()

        val favoriteStrs = commentRepo.getFavoriteComments(10)
        // Exercises count only when their day belongs to a user-added program, while every workout
        // row counts. Amount is the number of rows per rule across both sources, and
        // th_exercise_id comes from one of the grouped rows.
        val query =
            "SELECT rule, th_exercise_id, COUNT(*) AS amount FROM (" +
                    "SELECT rule, th_exercise_id FROM exercise WHERE day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1))" +
                    " UNION ALL " +
                    "SELECT rule, th_exercise_id FROM workout" +
                    ") " +
                    "WHERE rule IS NOT NULL AND rule <> '' GROUP BY rule;"
        val cursor = dbRepo.rawQuery(query)
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst()
        while (cursor.isAfterLast == false) {
            res += Comment(10).apply {
                text = cursor.getString(cursor.getColumnIndexOrThrow("rule"))
                thExerciseId = cursor.getLong(cursor.getColumnIndexOrThrow("th_exercise_id"))
                usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"))
                isFavorite = favoriteStrs.contains(text)
            }
            cursor.moveToNext()
        }
        cursor.close()
        return res
    }

    /**
     * Returns the total number of rows changed in both tables. A null strategyTo stores NULL,
     * which the query above then leaves out.
     */
    override fun replaceExerciseStrategy(strategyFrom: String, strategyTo: String?): Int {
        val cv = ContentValues().apply {
            put("rule", strategyTo)
        }
        var res = dbRepo.db.update(
            "exercise", cv,
            "rule=?", arrayOf(strategyFrom)
        )
        res += dbRepo.db.update(
            "workout", cv,
            "rule=?", arrayOf(strategyFrom)
        )
        return res
    }
}
