/*
 * Reads and renames exercise strategy text, the rule column, directly on the database from
 * DbManager. The read gathers rules from exercises of user-added programs and from workout rows
 * and turns them into comment entries with usage counts. The rename rewrites matching rules in
 * both tables and returns the combined count of changed rows.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.ContentValues
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.training.domain.repository.TrainingRepo

class TrainingRepoImpl(
    private val dbManager: DbManager
) : TrainingRepo {

    /**
     * Reads dbManager.db again on each access instead of caching it.
     */
    private val db get() = dbManager.db

    /**
     * UNION ALL keeps duplicates, so amount counts every use across both sources, and empty or
     * null rules are left out. Grouping by rule alone means th_exercise_id comes from any one row
     * in the group.
     */
    override val exercisesStrategies: List<Comment> get() {
        val sql = """
            SELECT rule, th_exercise_id, COUNT(*) AS amount
            FROM (
                SELECT rule, th_exercise_id FROM exercise
                WHERE day_id IN (
                    SELECT _id FROM day
                    WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)
                )
                UNION ALL
                SELECT rule, th_exercise_id FROM workout
            )
            WHERE rule IS NOT NULL AND rule <> ''
            GROUP BY rule;
        """.trimIndent()

        val res = mutableListOf<Comment>()
        db.rawQuery(sql, null).apply {
            // On an empty result, isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            moveToFirst()
            while (!isAfterLast) {
                val rule = getStringByName("rule")
                res.add(
                    Comment(
                        type = CommentType.TYPE_EXERCISE_STRATEGY,
                        favoriteCommentId = Long.MIN_VALUE,
                        text = rule,
                        usedAmount = getIntOrNull("amount") ?: 0,
                        thExerciseId = getLongOrNull("th_exercise_id"),
                        favorite = null,
                        selected = false
                    )
                )
                moveToNext()
            }
            close()
        }

        return res
    }

    /**
     * A null strategyTo sets the rule to SQL NULL. The exercise update covers every matching row,
     * not only rows in user-added programs.
     */
    override fun replaceExerciseStrategy(strategyFrom: String, strategyTo: String?): Int {
        val whereArgs = arrayOf(strategyFrom)

        val values = ContentValues().apply {
            put("rule", strategyTo)
        }

        return db.update("exercise", values, "rule=?", whereArgs) +
                db.update("workout", values, "rule=?", whereArgs)
    }
}
