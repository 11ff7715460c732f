/*
 * Maps WorkoutStorage onto SQLite: WorkoutSt rows are written with toContentValues and read back
 * with createWorkout through getWorkoutByQuery or getWorkoutsByQuery, while counts and
 * single-column reads use their own cursors. Most reads are limited to a user by condition, whose
 * SQL fragment goes into the WHERE clause and whose arguments are appended after the method's own,
 * matching the placeholder order. Finished, active and planned workouts are told apart by
 * finishDateTime and plannedTo. Every cursor is closed by use before the method returns.
 */
package com.torlaria.gymup.feature.training.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import java.util.Calendar

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.WorkoutStorage
import com.torlaria.gymup.feature.training.data.storage.entity.WorkoutSt
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.user.domain.CurrentUser

/**
 * Workouts live in the training table. plannedTo = 0 marks a planned workout not used yet, any
 * other non-null plannedTo a plan already turned into a workout, null an ordinary workout.
 * Values go into the queries as arguments.
 */
class DbWorkoutStorage(private val dbManager: DbManager) : WorkoutStorage {
    /**
     * Read from dbManager on every access instead of held, so each call uses whatever database
     * dbManager holds at that time.
     */
    private val db get() = dbManager.db

    /**
     * toContentValues leaves out _id, so SQLite assigns the id returned here;
     * SQLiteDatabase.insert returns -1 when the insert fails.
     */
    override fun addWorkout(workout: WorkoutSt): Long =
        db.insert("training", null, workout.toContentValues())

    /**
     * Every column from toContentValues is overwritten, nulls included; an id with no row changes
     * nothing.
     */
    override fun saveWorkout(workout: WorkoutSt) {
        db.update("training", workout.toContentValues(), "_id=?", arrayOf(workout.id.toString()))
    }

    /**
     * Exercises and sets go with the workout (foreign keys cascade). A plan this workout was made
     * from becomes unused again.
     */
    override fun deleteWorkout(workoutId: Long) {
        db.execSQL("PRAGMA foreign_keys=1;")
        // Example: deleting workout 42 sets plannedTo back to 0 on the plan whose plannedTo is 42,
        // so getNotUsedPlannedWorkouts lists that plan again.
        db.execSQL("UPDATE training SET plannedTo = 0 WHERE plannedTo = ?;", arrayOf(workoutId))
        db.delete("training", "_id=?", arrayOf(workoutId.toString()))
    }

    /**
     * Any positive time counts as finished for the finishDateTime > 0 checks in the counting and
     * previous-workout queries.
     */
    override fun setWorkoutFinished(workoutId: Long, time: Long) {
        val cv = ContentValues().apply { put("finishDateTime", time) }
        db.update("training", cv, "_id=?", arrayOf(workoutId.toString()))
    }

    /**
     * Stores NULL, which the active queries match together with 0.
     */
    override fun setWorkoutUnfinished(workoutId: Long) {
        val cv = ContentValues().apply { putNull("finishDateTime") }
        db.update("training", cv, "_id=?", arrayOf(workoutId.toString()))
    }

    /**
     * Active means unfinished and not a plan at all: unused plans have plannedTo 0, so IS NULL
     * leaves them out, with the newest start first.
     */
    override fun getActiveWorkouts(user: CurrentUser?): List<WorkoutSt> {
        val (userCond, userArgs) = user.condition()
        return getWorkoutsByQuery(
            "SELECT * FROM training WHERE (finishDateTime IS NULL OR finishDateTime = 0) " +
                "AND plannedTo IS NULL AND $userCond ORDER BY startDateTime DESC;",
            userArgs
        )
    }

    /**
     * The same filter as getActiveWorkouts, cut to the newest row; null when none matches.
     */
    override fun getLastInProcessWorkout(user: CurrentUser?): WorkoutSt? {
        val (userCond, userArgs) = user.condition()
        return getWorkoutByQuery(
            "SELECT * FROM training WHERE (finishDateTime IS NULL OR finishDateTime = 0) " +
                "AND plannedTo IS NULL AND $userCond ORDER BY startDateTime DESC LIMIT 1;",
            userArgs
        )
    }

    /**
     * There is no finish or plan filter, so a plan, used or not, with the latest start can be
     * returned.
     */
    override fun getLastStartedWorkout(user: CurrentUser?): WorkoutSt? {
        val (userCond, userArgs) = user.condition()
        return getWorkoutByQuery(
            "SELECT * FROM training WHERE $userCond ORDER BY startDateTime DESC LIMIT 1;",
            userArgs
        )
    }

    /** An unused plan starting between local midnight today and the next midnight. */
    override fun getPlannedForTodayWorkout(user: CurrentUser?): WorkoutSt? {
        // Calendar.getInstance uses the default time zone, so today is the device's local day.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val todayStart = calendar.timeInMillis
        // Adding a calendar day rather than 24 hours keeps tomorrowStart at local midnight; on a
        // day with a daylight-saving shift the span is 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrowStart = calendar.timeInMillis
        val (userCond, userArgs) = user.condition()
        // The two bounds fill the first two placeholders and the user argument, if any, fills the
        // one in userCond, in the order they appear in the SQL; the earliest such plan is
        // returned.
        return getWorkoutByQuery(
            "SELECT * FROM training WHERE plannedTo = 0 AND startDateTime >= ? " +
                "AND startDateTime < ? AND $userCond ORDER BY startDateTime LIMIT 1;",
            arrayOf(todayStart.toString(), tomorrowStart.toString()) + userArgs
        )
    }

    /** The earliest unused plan starting at or after [startTime]. */
    override fun getPlannedWorkout(startTime: Long, user: CurrentUser?): WorkoutSt? {
        // Ascending order makes the first row the nearest plan at or after startTime.
        val (userCond, userArgs) = user.condition()
        return getWorkoutByQuery(
            "SELECT * FROM training WHERE plannedTo = 0 AND startDateTime >= ? AND $userCond " +
                "ORDER BY startDateTime LIMIT 1;",
            arrayOf(startTime.toString()) + userArgs
        )
    }

    /**
     * Oldest first, unlike most lists here.
     */
    override fun getNotUsedPlannedWorkouts(user: CurrentUser?): List<WorkoutSt> {
        val (userCond, userArgs) = user.condition()
        return getWorkoutsByQuery(
            "SELECT * FROM training WHERE plannedTo = 0 AND $userCond ORDER BY startDateTime;",
            userArgs
        )
    }

    /** The last finished workout of the same program day that started before [workout]. */
    override fun getPreviousWorkout(workout: Workout, user: CurrentUser?): WorkoutSt? {
        // A workout without a day has no previous one. finishDateTime > 0 skips unfinished rows,
        // whether null or 0, and the strict < keeps out the workout itself and any with the same
        // start.
        val dayId = workout.dayId ?: return null
        val (userCond, userArgs) = user.condition()
        return getWorkoutByQuery(
            "SELECT * FROM training WHERE day_id = ? AND startDateTime < ? AND finishDateTime > 0 " +
                "AND plannedTo IS NULL AND $userCond ORDER BY startDateTime DESC LIMIT 1;",
            arrayOf(dayId.toString(), workout.startDateTime.toString()) + userArgs
        )
    }

    /**
     * The limit is appended after the user arguments because LIMIT ? comes after userCond in the
     * SQL; unused plans are left out.
     */
    override fun getLastWorkouts(limit: Int, user: CurrentUser?): List<WorkoutSt> {
        val (userCond, userArgs) = user.condition()
        return getWorkoutsByQuery(
            "SELECT * FROM training WHERE plannedTo IS NULL AND $userCond " +
                "ORDER BY startDateTime DESC LIMIT ?;",
            userArgs + limit.toString()
        )
    }

    /** Both bounds are exclusive; plans (used or not) are left out. */
    override fun getWorkoutsInPeriodWithoutPlanned(
        after: Long,
        before: Long,
        user: CurrentUser?
    ): List<WorkoutSt> {
        // Example: after 100 and before 200 return starts 101 to 199, and a workout starting at
        // exactly 100 or 200 is left out.
        val (userCond, userArgs) = user.condition()
        return getWorkoutsByQuery(
            "SELECT * FROM training WHERE startDateTime > ? AND startDateTime < ? " +
                "AND plannedTo IS NULL AND $userCond ORDER BY startDateTime DESC;",
            arrayOf(after.toString(), before.toString()) + userArgs
        )
    }

    /**
     * A day narrows more than its program, so programId is used only without dayId. Null or
     * non-positive values leave that filter out; the time bounds are inclusive.
     */
    override fun getWorkouts(
        programId: Long?,
        dayId: Long?,
        startTime: Long?,
        endTime: Long?,
        orderTimeAsc: Boolean,
        user: CurrentUser?
    ): List<WorkoutSt> {
        val (userCond, userArgs) = user.condition()
        // The user condition comes first, so the WHERE clause is never empty, and args grow in
        // step with conditions. Example: a user with id 7, startTime 1000, no endTime, no dayId
        // and programId 3 give user_id=? AND startDateTime >= ? AND day_id IN (...) with args 7,
        // 1000, 3.
        val conditions = mutableListOf(userCond)
        val args = userArgs.toMutableList()
        if (startTime != null && startTime > 0) {
            conditions += "startDateTime >= ?"
            args += startTime.toString()
        }
        if (endTime != null && endTime > 0) {
            conditions += "startDateTime <= ?"
            args += endTime.toString()
        }
        if (dayId != null && dayId > 0) {
            conditions += "day_id = ?"
            args += dayId.toString()
        } else if (programId != null && programId > 0) {
            // Workouts with no day never match this subquery.
            conditions += "day_id IN (SELECT _id FROM day WHERE program_id = ?)"
            args += programId.toString()
        }
        // orderTimeAsc false sorts newest first.
        return getWorkoutsByQuery(
            "SELECT * FROM training WHERE ${conditions.joinToString(" AND ")} " +
                "ORDER BY startDateTime" + (if (orderTimeAsc) ";" else " DESC;"),
            args.toTypedArray()
        )
    }

    /**
     * Counts every row with a positive finishDateTime; plannedTo is not checked here, and 0 is
     * returned if no row can be read.
     */
    override fun getFinishedWorkoutsAmount(user: CurrentUser?): Int {
        val (userCond, userArgs) = user.condition()
        db.rawQuery(
            "SELECT COUNT(*) AS amount FROM training WHERE finishDateTime > 0 AND $userCond;",
            userArgs
        ).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    /**
     * Matches the exact comment text in every user's rows and returns the number changed; a null
     * commentTo clears the comment, and rows with a NULL comment never match.
     */
    override fun replaceWorkoutComments(commentFrom: String, commentTo: String?): Int {
        val cv = ContentValues().apply { put("comment", commentTo) }
        return db.update("training", cv, "comment=?", arrayOf(commentFrom))
    }

    override fun getWorkout(workoutId: Long): WorkoutSt? =
        getWorkoutByQuery("SELECT * FROM training WHERE _id = ?;", arrayOf(workoutId.toString()))

    /** Each distinct non-empty comment with the number of workouts that carry it. */
    override fun getWorkoutsComments(): List<CommentSt> {
        // Grouping is by exact text across all users, so comments that differ only in case or
        // spaces are counted apart.
        val list = mutableListOf<CommentSt>()
        db.rawQuery(
            "SELECT comment, COUNT(*) AS amount FROM training " +
                "WHERE comment IS NOT NULL AND comment <> '' GROUP BY comment;",
            null
        ).use { c ->
            while (c.moveToNext()) {
                list += CommentSt(
                    text = c.getStringByName("comment"),
                    amount = c.getIntByName("amount"),
                    thExerciseId = null,
                )
            }
        }
        return list
    }

    /**
     * Gives the start of the latest workout before beforeDateTime that holds an exercise with this
     * equipment config, or null when there is none.
     */
    override fun getEquipCfgLastUseDate(equipCfgId: Long, beforeDateTime: Long, user: CurrentUser?): Long? {
        // user_id is qualified with training. because the query joins the workout table.
        val (userCond, userArgs) = user.condition("training.")
        db.rawQuery(
            "SELECT training.startDateTime FROM training INNER JOIN workout " +
                "ON workout.training_id = training._id " +
                "WHERE workout.equip_cfg_id = ? AND training.startDateTime < ? AND $userCond " +
                "ORDER BY training.startDateTime DESC LIMIT 1;",
            arrayOf(equipCfgId.toString(), beforeDateTime.toString()) + userArgs
        ).use { c ->
            return if (c.moveToFirst()) c.getLong(0) else null
        }
    }

    /** Landmarks of workouts holding a finished exercise of [thExerciseId], newest first. */
    override fun getLandmarks(thExerciseId: Long, user: CurrentUser?): List<String> {
        val list = mutableListOf<String>()
        val (userCond, userArgs) = user.condition("training.")
        // Each landmark appears once, ordered by its latest finished exercise: landmark A finished
        // at 100 and 300 and B at 200 give A, then B.
        db.rawQuery(
            "SELECT training.landmark, MAX(workout.finishDateTime) AS lastTime FROM workout " +
                "INNER JOIN training ON workout.training_id = training._id " +
                "WHERE training.landmark IS NOT NULL AND workout.finishDateTime > 0 " +
                "AND workout.th_exercise_id = ? AND $userCond " +
                "GROUP BY training.landmark ORDER BY lastTime DESC;",
            arrayOf(thExerciseId.toString()) + userArgs
        ).use { c ->
            while (c.moveToNext()) {
                list += c.getString(0)
            }
        }
        return list
    }

    /**
     * Updates the workout table, whose rows carry training_id and th_exercise_id in the queries
     * above, not training.
     */
    override fun setEquipCfg(wExerciseId: Long, equipCfgId: Long) {
        val cv = ContentValues().apply { put("equip_cfg_id", equipCfgId) }
        db.update("workout", cv, "_id=?", arrayOf(wExerciseId.toString()))
    }

    /**
     * Same rule as getSqlCondition, with the id as an argument: no user means every row, a user
     * without an account means rows with no user_id.
     */
    private fun CurrentUser?.condition(prefix: String = ""): Pair<String, Array<String>> =
        when {
            // 1=1 keeps the AND before the fragment valid when no user filter applies.
            this == null -> "1=1" to emptyArray()
            this.user != null -> "${prefix}user_id=?" to arrayOf(this.user.id.toString())
            else -> "${prefix}user_id IS NULL" to emptyArray()
        }

    /**
     * Used by both insert and update; _id is left out, so updates never change a row's id.
     */
    private fun WorkoutSt.toContentValues() = ContentValues().apply {
        put("user_id", userId)
        put("startDateTime", startDateTime)
        put("name", name)
        put("comment", comment)
        put("landmark", landmark)
        put("day_id", dayId)
        put("finishDateTime", finishDateTime)
        put("hard_sense", hardSense)
        put("hard_sense_auto1", hardSenseAuto1)
        put("hard_sense_auto2", hardSenseAuto2)
        put("exercisesAmount", exercisesAmount)
        put("setsAmount", setsAmount)
        put("repsAmount", repsAmount)
        put("tonnage", tonnage)
        put("distance", distance)
        put("time", time)
        put("avgPulse", avgPulse)
        put("calories", calories)
        put("plannedFrom", plannedFrom)
        put("plannedTo", plannedTo)
        put("color", color)
        put("ai_analysis", aiAnalysis)
    }

    /**
     * Only the first row is read, and an empty result gives null.
     */
    private fun getWorkoutByQuery(query: String, args: Array<String>): WorkoutSt? =
        db.rawQuery(query, args).use { c ->
            if (c.moveToFirst()) c.createWorkout() else null
        }

    private fun getWorkoutsByQuery(query: String, args: Array<String>): List<WorkoutSt> {
        val list = mutableListOf<WorkoutSt>()
        db.rawQuery(query, args).use { c ->
            while (c.moveToNext()) {
                list += c.createWorkout()
            }
        }
        return list
    }

    /** finishDateTime 0 (the column default) reads as not finished. */
    private fun Cursor.createWorkout() = WorkoutSt(
        id = getLongByName("_id"),
        userId = getLongOrNull("user_id"),
        startDateTime = getLongOrNull("startDateTime") ?: 0L,
        name = getStringOrNull("name"),
        comment = getStringOrNull("comment"),
        landmark = getStringOrNull("landmark"),
        dayId = getLongOrNull("day_id"),
        finishDateTime = getLongOrNull("finishDateTime").positiveOrNull(),
        hardSense = getFloatOrNull("hard_sense"),
        hardSenseAuto1 = getFloatOrNull("hard_sense_auto1"),
        hardSenseAuto2 = getFloatOrNull("hard_sense_auto2"),
        exercisesAmount = getIntOrNull("exercisesAmount"),
        setsAmount = getIntOrNull("setsAmount"),
        repsAmount = getIntOrNull("repsAmount"),
        tonnage = getFloatOrNull("tonnage"),
        distance = getFloatOrNull("distance"),
        time = getFloatOrNull("time"),
        avgPulse = getFloatOrNull("avgPulse"),
        calories = getFloatOrNull("calories"),
        plannedFrom = getLongOrNull("plannedFrom"),
        plannedTo = getLongOrNull("plannedTo"),
        color = getIntOrNull("color"),
        aiAnalysis = getStringOrNull("ai_analysis"),
    )
}
