/*
 * Stores exercise entries of workouts in the workout table, linked to the training table through
 * training_id. Entries form a tree through parent_id: root rows have it null, and delete and
 * finish operations reach a row and its direct children. A row counts as finished when
 * finishDateTime is greater than 0. All reads build SQL text and pass it to getWExerciseByQuery or
 * getWExercisesByQuery, or run their own cursor loop. Each row becomes a WExerciseSt through
 * createWExercise. saveWExercise, addWExercise and createWExercise must name the same columns, or
 * written fields will not read back.
 */
package com.torlaria.gymup.feature.training.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.WExerciseStorage
import com.torlaria.gymup.feature.training.data.storage.entity.WExerciseSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

class DbWExerciseStorage(private val dbManager: DbManager) :
    WExerciseStorage {
    /**
     * This is fetched from dbManager on each access, so every query uses the manager's current
     * database.
     */
    private val db get() = dbManager.db

    override fun getWExercise(wExerciseId: Long): WExerciseSt? =
        getWExerciseByQuery(
            "SELECT * FROM workout WHERE _id = $wExerciseId;",
        )

    /**
     * Only root rows, those with parent_id null, are returned. In SQLite, NULL sorts before any
     * value in ascending order, so unfinished roots come first, and rows with the same
     * finishDateTime are ordered by order_num.
     */
    override fun getWorkoutRootExercises(workoutId: Long): List<WExerciseSt> =
        getWExercisesByQuery(
            "SELECT * FROM workout " +
                "WHERE training_id=$workoutId " +
                "AND parent_id IS NULL " +
                "ORDER BY finishDateTime, order_num;",
        )

    /**
     * parent_id is not checked here, so child rows that have a th_exercise_id are included
     * alongside roots.
     */
    override fun getWorkoutStraightExercises(workoutId: Long): List<WExerciseSt> = getWExercisesByQuery(
        "SELECT * FROM workout WHERE training_id=$workoutId AND th_exercise_id IS NOT NULL;",
    )

    /**
     * The query has no ORDER BY, so which matching row comes back as first is whatever order
     * SQLite returns.
     */
    override fun getFirstWExerciseWithThExercise(thExerciseId: Long): WExerciseSt? =
        getWExerciseByQuery(
            "SELECT * FROM workout WHERE th_exercise_id=$thExerciseId;",
        )

    /** Delete this wExercise and its child  */
    override fun deleteWExerciseAndChild(wExerciseId: Long) {
        // Foreign-key enforcement is switched on for this connection before the delete, so any
        // constraint actions defined on the workout table apply to the rows removed here.
        db.execSQL("PRAGMA foreign_keys=1;")
        // This removes the row and its direct children only, because rows nested deeper have a
        // parent_id that differs from wExerciseId.
        db.execSQL(
            "DELETE FROM workout WHERE _id=$wExerciseId OR parent_id=$wExerciseId",
        )
    }

    override fun getChildWExercises(wExerciseId: Long): List<WExerciseSt> = getWExercisesByQuery(
        "SELECT * FROM workout WHERE parent_id = $wExerciseId ORDER BY order_num;",
    )

    override fun replaceWExerciseComments(
        commentFrom: String,
        commentTo: String?,
    ): Int {
        val cv = ContentValues().apply { put("comment", commentTo) }
        // The old text is bound as an argument rather than spliced into the SQL. The return value
        // is the number of rows changed, and a null commentTo clears the column.
        return db.update("workout", cv, "comment=?", arrayOf(commentFrom))
    }

    override fun getLastFinishedWExercise(
        thExerciseId: Long,
        user: CurrentUser?,
    ): WExerciseSt? {
        // With no user, the query searches all trainings. Otherwise it keeps only rows whose
        // training passes the user condition. In both cases the newest finishDateTime wins, and
        // finishDateTime > 0 skips unfinished rows.
        val query =
            if (user == null) {
                "SELECT * FROM workout " +
                    "WHERE th_exercise_id = $thExerciseId " +
                    "AND finishDateTime > 0 " +
                    "ORDER BY finishDateTime DESC LIMIT 1;"
            } else {
                "SELECT * FROM workout " +
                    "WHERE th_exercise_id = $thExerciseId " +
                    "AND finishDateTime > 0 " +
                    "AND training_id IN (SELECT _id FROM training WHERE ${user.getSqlCondition()}) " +
                    "ORDER BY finishDateTime DESC LIMIT 1;"
            }
        return getWExerciseByQuery(query)
    }

    override fun saveWExerciseComment(
        wExerciseId: Long,
        comment: String?,
    ) {
        val cv =
            ContentValues().apply { put("comment", comment) }
        // The row is matched by _id; a missing id updates nothing.
        db.update("workout", cv, "_id=$wExerciseId", null)
    }

    override fun getRelationWExercises(
        thExerciseId: Long,
        landmark: String?,
        startTime: Long?,
        endTime: Long?,
        limit: Int?,
        user: CurrentUser?,
    ): List<Pair<WExerciseSt, Long>> {
        val list = java.util.ArrayList<Pair<WExerciseSt, Long>>()

        val whereConditions = mutableListOf<String>()
        // All conditions are joined with AND, so each optional filter below only narrows the
        // result.
        whereConditions.add(user.getSqlCondition())
        whereConditions.add("workout.th_exercise_id=$thExerciseId")
        whereConditions.add("workout.finishDateTime > 0")

        landmark?.let {
            // Escape quotes in landmark string to prevent SQL injection
            val escapedLandmark = it.replace("\"", "\"\"")
            whereConditions.add("landmark=\"$escapedLandmark\"")
        }
        startTime?.let {
            // Both bounds are inclusive and compare the training's startDateTime, not the
            // exercise's finish time.
            whereConditions.add("startDateTime >= $startTime")
        }
        endTime?.let {
            whereConditions.add("startDateTime <= $endTime")
        }

        val whereClause = whereConditions.joinToString(" AND ")
        val limitClause =
            limit?.let { " LIMIT $it" }.orEmpty()

        // For example, thExerciseId 5, startTime 1000 and limit 3 end as "... WHERE <user
        // condition> AND workout.th_exercise_id=5 AND workout.finishDateTime > 0 AND startDateTime
        // >= 1000 ORDER BY training.startDateTime DESC LIMIT 3;".
        val query = "SELECT workout.*, training.startDateTime " +
            "FROM workout INNER JOIN training " +
            "ON workout.training_id = training._id " +
            "WHERE $whereClause " +
            "ORDER BY training.startDateTime DESC$limitClause;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val wExercise = createWExercise(c)
            // Each entry pairs the exercise with its workout's start time, newest workout first.
            val startDateTime = c.getLongByName("startDateTime")
            list.add(wExercise to startDateTime)
            c.moveToNext()
        }
        c.close()
        return list
    }

    override fun setWExerciseFinishedWithChild(
        wExerciseId: Long,
        dateTime: Long,
    ) {
        // The same finish time is written to the row and to every direct child, so a group and its
        // members finish together.
        db.execSQL(
            "UPDATE workout " +
                "SET finishDateTime=$dateTime " +
                "WHERE _id=$wExerciseId OR parent_id=$wExerciseId",
        )
    }

    override fun setWExerciseUnfinished(wExerciseId: Long) {
        // This clears finishDateTime to null on the row and its direct children, which the
        // finishDateTime > 0 filters elsewhere then treat as unfinished.
        db.execSQL(
            "UPDATE workout " +
                "SET finishDateTime=null " +
                "WHERE _id=$wExerciseId OR parent_id=$wExerciseId",
        )
    }

    override fun getWExercisesComments(): List<CommentSt> =
        getCommentsByQuery(
            "SELECT comment, th_exercise_id, COUNT(*) AS amount " +
                "FROM workout " +
                "WHERE comment IS NOT NULL AND comment <> '' " +
                "GROUP BY comment;",
        )

    override fun getAllWExercises(
        thExerciseId: Long,
        user: CurrentUser?,
    ): List<WExerciseSt> {
        // Unfinished rows are included. A null user drops the training filter entirely.
        val query =
            if (user == null) {
                "SELECT * FROM workout WHERE th_exercise_id = $thExerciseId;"
            } else {
                "SELECT * FROM workout " +
                    "WHERE th_exercise_id = $thExerciseId " +
                    "AND training_id IN (SELECT _id FROM training WHERE ${user.getSqlCondition()});"
            }
        return getWExercisesByQuery(query)
    }

    /** Returns last finished root exercise from workout */
    override fun getWorkoutLastFinishedRootExercise(workoutId: Long): WExerciseSt? =
        getWExerciseByQuery(
            "SELECT * FROM workout " +
                "WHERE training_id=$workoutId " +
                "AND finishDateTime > 0 " +
                "AND parent_id IS NULL " +
                "ORDER BY finishDateTime DESC LIMIT 1;",
        )

    override fun getWorkoutStraightWExercises(
        workoutId: Long,
        thExerciseId: Long,
    ): List<WExerciseSt> =
        getWExercisesByQuery(
            "SELECT * FROM workout WHERE training_id=$workoutId AND th_exercise_id=$thExerciseId;",
        )

    /**
     * Returns previous exercise of this type according to settings of analog conditions.
     * @param workoutStartDateTime The timestamp of the beginning of the workout. It determines the time
     *   boundaries for selecting a previous exercise: only exercises completed earlier than this timestamp are considered.
     * @param wExerciseSrc exercise, to compare
     * @param checkMeasures include measures in analogues check
     * @param checkStrategy include strategy in analogues check
     * @param checkVisualLabel include visual label in analogues check
     */
    override fun getPreviousWExercise(
        workoutDayId: Long?,
        workoutStartDateTime: Long,
        wExerciseSrc: WExerciseSt,
        checkProgramDay: Boolean,
        checkMeasures: Boolean,
        checkStrategy: Boolean,
        checkVisualLabel: Boolean,
        user: CurrentUser?,
    ): WExerciseSt? {
        val whereConditions = mutableListOf<String>()
        // These conditions apply to the training table, so finishDateTime here is the training's
        // finish time. Only workouts that ended before the current one started can supply a
        // previous exercise.
        val subQueryConditions =
            mutableListOf<String>().apply {
                add(user.getSqlCondition())
                add("finishDateTime < $workoutStartDateTime")
                // The program-day filter is applied only when it is requested and a day id is
                // known. Otherwise exercises from any day qualify.
                if (checkProgramDay && workoutDayId != null) {
                    add("day_id = $workoutDayId")
                }
            }
        whereConditions.add("training_id IN (SELECT _id FROM training WHERE ${subQueryConditions.joinToString(" AND ")})")
        // A null thExerciseId renders as "= null", which is never true in SQL, so the method then
        // returns null.
        whereConditions.add("th_exercise_id = ${wExerciseSrc.thExerciseId}")
        whereConditions.add("finishDateTime > 0")
        // Only flags that are true on the source add a condition. For example, a source measuring
        // weight and reps requires isMeasureWeight=1 AND isMeasureReps=1, while a candidate's
        // distance and time flags are left unchecked.
        if (checkMeasures) {
            if (wExerciseSrc.isMeasureWeight) {
                whereConditions.add("isMeasureWeight=1")
            }
            if (wExerciseSrc.isMeasureDistance) {
                whereConditions.add("isMeasureDistance=1")
            }
            if (wExerciseSrc.isMeasureTime) {
                whereConditions.add("isMeasureTime=1")
            }
            if (wExerciseSrc.isMeasureReps) {
                whereConditions.add("isMeasureReps=1")
            }
        }
        if (checkStrategy && wExerciseSrc.rule != null) {
            // The rule text is quoted and escaped by sqlEscapeString. color is an Int, so it is
            // inserted as a bare number.
            whereConditions.add("rule=${DatabaseUtils.sqlEscapeString(wExerciseSrc.rule)}")
        }
        if (checkVisualLabel && wExerciseSrc.color != null) {
            whereConditions.add("color=${wExerciseSrc.color}")
        }
        val c =
            db.query(
                /* table = */ "workout",
                /* columns = */ null,
                /* selection = */ whereConditions.joinToString(" AND "),
                /* selectionArgs = */ null,
                /* groupBy = */ null,
                /* having = */ null,
                /* orderBy = */
                "finishDateTime DESC",
                /* limit = */ "1",
            )
        val previousWExercise =
            if (c.moveToFirst()) {
                createWExercise(c)
            } else {
                null
            }
        c.close()
        return previousWExercise
    }

    override fun saveWExercise(wExercise: WExerciseSt) {
        val cv =
            ContentValues().apply {
                // Every column except _id is written, so the stored row is fully overwritten with
                // the object's values.
                put("training_id", wExercise.trainingId)
                put("hasChild", wExercise.hasChild)
                put("parent_id", wExercise.parentId)
                put("th_exercise_id", wExercise.thExerciseId)
                put("equip_cfg_id", wExercise.equipCfgId)
                put("rule", wExercise.rule)
                put("comment", wExercise.comment)
                put("order_num", wExercise.orderNum)
                put("finishDateTime", wExercise.finishDateTime)
                put("restTime", wExercise.restTime)
                put("restTimeAfterWarming", wExercise.restTimeAfterWarming)
                put("restTimeAfterExercise", wExercise.restTimeAfterExercise)
                put("hard_sense", wExercise.hardSense)
                put("isMeasureWeight", wExercise.isMeasureWeight)
                put("isMeasureDistance", wExercise.isMeasureDistance)
                put("isMeasureTime", wExercise.isMeasureTime)
                put("isMeasureReps", wExercise.isMeasureReps)
                put("color", wExercise.color)
                put("oneRepMax", wExercise.oneRepMax)
                put("hard_sense_auto", wExercise.hardSenseAuto)
                put("avgRestTime", wExercise.avgRestTime)
                put("exercisesAmount", wExercise.exercisesAmount)
                put("setsAmount", wExercise.setsAmount)
                put("repsAmount", wExercise.repsAmount)
                put("tonnage", wExercise.tonnage)
                put("distance", wExercise.distance)
                put("time", wExercise.time)
            }
        // The update is keyed on wExercise.id; if no row has that id, nothing is written.
        db.update(
            "workout",
            cv,
            "_id=${wExercise.id}",
            null,
        )
    }

    /** Adds specified exercise to database and returns its id  */
    override fun addWExercise(wExercise: WExerciseSt): Long {
        // This writes the same columns as saveWExercise, so a new field needs adding to both, and
        // to createWExercise.
        val cv =
            ContentValues().apply {
                put("training_id", wExercise.trainingId)
                put("hasChild", wExercise.hasChild)
                put("parent_id", wExercise.parentId)
                put("th_exercise_id", wExercise.thExerciseId)
                put("equip_cfg_id", wExercise.equipCfgId)
                put("rule", wExercise.rule)
                put("comment", wExercise.comment)
                put("order_num", wExercise.orderNum)
                put("finishDateTime", wExercise.finishDateTime)
                put("restTime", wExercise.restTime)
                put("restTimeAfterWarming", wExercise.restTimeAfterWarming)
                put("restTimeAfterExercise", wExercise.restTimeAfterExercise)
                put("hard_sense", wExercise.hardSense)
                put("isMeasureWeight", wExercise.isMeasureWeight)
                put("isMeasureDistance", wExercise.isMeasureDistance)
                put("isMeasureTime", wExercise.isMeasureTime)
                put("isMeasureReps", wExercise.isMeasureReps)
                put("color", wExercise.color)
                put("oneRepMax", wExercise.oneRepMax)
                put("hard_sense_auto", wExercise.hardSenseAuto)
                put("avgRestTime", wExercise.avgRestTime)
                put("exercisesAmount", wExercise.exercisesAmount)
                put("setsAmount", wExercise.setsAmount)
                put("repsAmount", wExercise.repsAmount)
                put("tonnage", wExercise.tonnage)
                put("distance", wExercise.distance)
                put("time", wExercise.time)
            }
        // Android returns the new row id here, or -1 if the insert fails.
        return db.insert("workout", null, cv)
    }

    private fun getWExercisesByQuery(query: String): List<WExerciseSt> {
        val list = java.util.ArrayList<WExerciseSt>()
        val c = db.rawQuery(query, null)
        // On an empty result isAfterLast is already true after moveToFirst fails, so an empty list
        // is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            val wExercise = createWExercise(c)
            list.add(wExercise)
            c.moveToNext()
        }
        c.close()
        return list
    }

    private fun getWExerciseByQuery(query: String): WExerciseSt? =
        db.rawQuery(query, null).use { c ->
            if (c.moveToFirst()) {
                createWExercise(c)
            } else {
                null
            }
        }

    private fun getCommentsByQuery(query: String): List<CommentSt> {
        val list = java.util.ArrayList<CommentSt>()
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val comment = c.getStringByName("comment")
            val amount = c.getIntByName("amount")
            // Rows need the comment, amount and th_exercise_id columns, as produced by
            // getWExercisesComments.
            val thExerciseId = c.getLongOrNull("th_exercise_id")
            list.add(CommentSt(comment, amount, thExerciseId))
            c.moveToNext()
        }
        c.close()
        return list
    }

    private fun createWExercise(c: Cursor): WExerciseSt =
        WExerciseSt(
            id = c.getLongByName("_id"),
            trainingId = c.getLongOrNull("training_id") ?: 0,
            isMeasureWeight = c.getBooleanOrFalse("isMeasureWeight"),
            equipCfgId = c.getLongOrNull("equip_cfg_id"),
            comment = c.getStringOrNull("comment"),
            finishDateTime = c.getLongOrNull("finishDateTime").positiveOrNull(),
            restTime = c.getIntOrNull("restTime"),
            restTimeAfterWarming = c.getIntOrNull("restTimeAfterWarming"),
            restTimeAfterExercise = c.getIntOrNull("restTimeAfterExercise"),
            hardSense = c.getIntOrNull("hard_sense"),
            hasChild = c.getBooleanOrFalse("hasChild"),
            parentId = c.getLongOrNull("parent_id"),
            thExerciseId = c.getLongOrNull("th_exercise_id"),
            rule = c.getStringOrNull("rule"),
            orderNum = c.getLongOrNull("order_num") ?: 0,
            isMeasureDistance = c.getBooleanOrFalse("isMeasureDistance"),
            isMeasureTime = c.getBooleanOrFalse("isMeasureTime"),
            isMeasureReps = c.getBooleanOrFalse("isMeasureReps"),
            color = c.getIntOrNull("color"),
            oneRepMax = c.getFloatOrNull("oneRepMax"),
            hardSenseAuto = c.getFloatOrNull("hard_sense_auto"),
            avgRestTime = c.getLongOrNull("avgRestTime"),
            exercisesAmount = c.getIntOrNull("exercisesAmount"),
            setsAmount = c.getIntOrNull("setsAmount"),
            repsAmount = c.getIntOrNull("repsAmount"),
            tonnage = c.getFloatOrNull("tonnage"),
            distance = c.getFloatOrNull("distance"),
            time = c.getFloatOrNull("time"),
        )
}
