/*
 * Reads and writes workouts in SQLite through DbManager.db. The training table holds whole
 * workouts, workout holds per-exercise rows loaded as WExercise, and set_ holds sets. Planned and
 * actual workouts share the training table and are linked through plannedFrom and plannedTo:
 * createWorkoutByPlanned stores the new workout's id in the planned row's plannedTo, and delete
 * resets it to 0. addWorkout, delete and createWorkoutByPlanned push the affected _id into a
 * shared flow that callers observe through listenWorkoutChange. The text export and the statistics
 * recalculation report progress to a Handler and stop when a shared one-element BooleanArray turns
 * true; the remaining methods build comment lists, export JSON and publish records over the
 * network.
 */
package com.torlaria.gymup.training.model

import a.FullVersion

import android.content.ContentValues
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.app_user.model.NetManager
import com.torlaria.gymup.comment.model.Comment
import com.torlaria.gymup.comment.model.CommentManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.program.model.Day
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.training.model.equipcfg.EquipCfg
import com.torlaria.gymup.training.model.net.RecordResponse

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object WorkoutManager {
    /**
     * Used only to read the restriction message appended by getWorkoutsAsText.
     */
    private val app: GymupApp = GymupApp.get()
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, a fixed length that ignores calendar changes; used only
     * by getTrainingsByDate.
     */
    private const val MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000L

    /**
     * replay = 0 means a subscriber sees only ids emitted after it starts collecting. With extra
     * buffer 10 and DROP_OLDEST, emitting never suspends: a burst of 11 ids while a collector is
     * busy drops the first one.
     */
    private val workoutChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * После регистрации события (изменен объект), всем слушателем приходит событие.
     * В событии находится _id объекта.
     */
    fun listenWorkoutChange() : SharedFlow<Long> {
        return workoutChangeFlow.asSharedFlow()
    }

    /**
     * Because overflow drops the oldest value instead of suspending, tryEmit here returns true in
     * every case; callers on any thread can call it without a coroutine.
     */
    fun registerWorkoutChanged(workoutId: Long) : Boolean {
        return workoutChangeFlow.tryEmit(workoutId)
    }

    /**
     * Each field is copied into ContentValues through MyLib.putValueOrNull, then the row is
     * inserted into training and the new id is written back into the passed object.
     */
    fun addWorkout(newWorkout: Workout) {
        AnalyticManager.logEvent("workout_added")
        val values = ContentValues()
        MyLib.putValueOrNull(values, "startDateTime", newWorkout.startDateTime)
        MyLib.putValueOrNull(values, "finishDateTime", newWorkout.finishDateTime)
        MyLib.putValueOrNull(values, "name", newWorkout.name)
        MyLib.putValueOrNull(values, "day_id", newWorkout.day_id)
        MyLib.putValueOrNull(values, "comment", newWorkout.comment)
        MyLib.putValueOrNull(values, "landmark", newWorkout.landmark)
        MyLib.putValueOrNull(values, "plannedFrom", newWorkout.plannedFrom)
        MyLib.putValueOrNull(values, "plannedTo", newWorkout.plannedTo)
        MyLib.putValueOrNull(values, "color", newWorkout.color)
        // SQLiteDatabase.insert returns the row id, or -1 on failure; that value is stored in _id
        // and emitted unchanged.
        newWorkout._id = DbManager.db.insert("training", null, values)

        // signal workout change event
        registerWorkoutChanged(newWorkout._id)
    }

    /**
     * Unlinks the planned workout first, then deletes the row and emits its id; the emitted id no
     * longer exists in the table.
     */
    fun delete(workout: Workout) {
        // если это фактическая тренировка, созданная по запланированной,
        // то удалим связь с запланированной
        if (workout.plannedFrom != -1L) {
            var planned: Workout? = null
            try {
                // Loading the planned row can throw; the error is only logged, planned stays null,
                // and the delete goes on regardless.
                planned = Workout(workout.plannedFrom)
            } catch (e: Exception) {
                Timber.e(e)
            }
            if (planned != null) {
                // plannedTo = 0 is the state that getPlannedWorkout, getPlannedForTodayWorkout and
                // getNotUsedPlannedWorkoutsAmount treat as an unused planned workout, so the
                // planned row becomes available again.
                planned.plannedTo = 0
                planned.save()
            }
        }
        DbManager.db.apply {
            execSQL("PRAGMA foreign_keys=1;")
            execSQL("DELETE FROM training WHERE _id=${workout._id}")
        }

        // signal workout change event
        registerWorkoutChanged(workout._id)
    }

    /**
     * Any row in workout that references the exercise's id counts as use, whether or not it was
     * finished.
     */
    fun isThExerciseInUse(th_exercise: ThExercise) : Boolean {
        val db = DbManager.db
        val query =
            "SELECT * FROM workout WHERE th_exercise_id=" + th_exercise.id + ";"
        val c = db.rawQuery(query, null)
        // The whole result set is selected just to read its row count.
        val result = c.count != 0
        c.close()
        return result
    }

    /** возвращает последнюю начатую тренировку (начатую=указано время начала).
     * Если не найдена, то возвращает null. */
    fun getLastStartedWorkout() : Workout? {
        // Takes whatever row holds the largest startDateTime, planned or actual, finished or not.
        // An empty table makes MAX NULL, which matches nothing, so the result is null.
        var result: Workout? = null
        val db = DbManager.db
        val query = "SELECT * FROM training WHERE startDateTime IN (SELECT MAX(startDateTime) FROM training);"
        val c = db.rawQuery(query, null)
        if (c.moveToFirst()) {
            result = Workout(c)
        }
        c.close()
        return result
    }

    /** Возвращает запланированную тренировку на сегодня.
     * Если не найдена, то возвращает null. */
    fun getPlannedForTodayWorkout() : Workout? {
        // Builds the current local day from midnight by zeroing every field below the hour.
        val calToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val todayStartInMs = calToday.timeInMillis

        // Adding one DAY_OF_YEAR yields the next local midnight. Because the query uses <=, a
        // workout starting exactly at that midnight also matches.
        calToday.add(Calendar.DAY_OF_YEAR, 1)
        val todayEndInMs = calToday.timeInMillis

        // Only unused planned rows (plannedTo = 0) qualify. If several match, the first row the
        // cursor returns is used, with no ORDER BY.
        val query = "SELECT * FROM training WHERE startDateTime >= $todayStartInMs AND startDateTime <= $todayEndInMs AND plannedTo = 0;"
        val c = DbManager.db.rawQuery(query, null)
        val plannedForTodayWorkout = if (c.moveToFirst()) Workout(c) else  null
        c.close()
        return plannedForTodayWorkout
    }

    /**
     * Возвращает общее количество завершенных тренировок.
     */
    fun getFinishedWorkoutsAmount() : Int {
        // Unfinished rows keep finishDateTime at 0 or NULL, and neither passes > 0. COUNT always
        // returns one row, so 0 is returned only for an empty count.
        var result = 0
        val db = DbManager.db
        val query = "SELECT COUNT(*) AS amount FROM training WHERE finishDateTime > 0;"
        val c = db.rawQuery(query, null)
        if (c.moveToFirst()) {
            result = c.getInt(0)
        }
        c.close()
        return result
    }

    /**
     * <br></br>Если program не null, то ищет все тренировки, принадлежащие этой программе.
     * <br></br>Если day не null, то ищет все тренировки
     * выполняющие принадлежащие этому дню тренировки.
     * <br></br>Если startFrom=-1, то во внимание не принимается
     * <br></br>Если startTill=-1, то во внимание не принимается
     */
    fun getWorkouts(
        program: Program?,
        day: Day?,
        startFrom: Long,
        startTill: Long,
        orderByTimeAsc: Boolean
    ) : List<Workout> {
        // The conditions are ANDed together. A day overrides the program, so passing both filters
        // by day alone. With no conditions the selection is an empty string and every training row
        // is returned.
        val result = ArrayList<Workout>()
        val db = DbManager.db
        val conditions = ArrayList<String>()
        if (startFrom != -1L) conditions.add("startDateTime >= $startFrom")
        if (startTill != -1L) conditions.add("startDateTime <= $startTill")
        if (day != null) conditions.add("day_id=${day._id}")
        else if (program != null) conditions.add("day_id IN (SELECT _id FROM day WHERE program_id=${program._id})")
        val whereClause = TextUtils.join(" AND ", conditions)
        // The only sort key is startDateTime, so rows with equal start times come back in no
        // guaranteed order.
        val c = db.query(
            "training", null, whereClause, null, null, null,
            "startDateTime" + if (orderByTimeAsc) "" else " DESC"
        )
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
        // and an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            val wo = Workout(c)
            result.add(wo)
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Возвращает курсор по тренировкам за указанный месяц.
     * @param yearmonth в виде yyyy-MM
     */
    fun getTrainingsForMonth(yearmonth: String) : Cursor {
        // startDateTime is in milliseconds; dividing by 1000 gives Unix seconds for SQLite's
        // datetime, and the month is taken in UTC, not local time. Rows with a non-zero plannedTo
        // (planned rows already used) are excluded. The caller must close the returned cursor.
        val db = DbManager.db
        return db.rawQuery(
            "SELECT * FROM training " +
                    "WHERE strftime('%Y-%m', datetime(startDateTime/1000, 'unixepoch'))=? AND (plannedTo IS NULL OR plannedTo = 0) " +
                    "ORDER BY startDateTime DESC;",
            arrayOf(yearmonth)
        )
    }

    /**
     * Возвращает список фактических тренировок (включая недовыполненные) в заданном временном диапазоне по убыванию даты выполнения
     * @param after временная точка после которой ищем выполненные тренировки (исключая указанную)
     * @param before временная точка до которой ищем тренировки
     */
    fun getWorkoutsInPeriod2(after: Long, before: Long) : List<Workout> {
        // Both bounds are exclusive. Planned rows already linked to an actual workout (non-zero
        // plannedTo) are left out.
        val result = ArrayList<Workout>()

        val query = "SELECT * FROM training " +
                "WHERE startDateTime > $after AND startDateTime < $before AND (plannedTo IS NULL OR plannedTo = 0) " +
                "ORDER BY startDateTime DESC;"
        val c = DbManager.db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(Workout(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Сериализует все тренировки в виде текста.
     */
    fun getWorkoutsAsText(
        handler: Handler,
        isCancel: BooleanArray
    ) : String {
        // The list comes newest first, because getWorkouts is called with ascending order off and
        // no filters.
        val resultSb = StringBuilder()
        val workouts = getWorkouts(null, null, -1, -1, false)
        var i = 1
        for (wo in workouts) {
            // The StringBuilder from contentAsText gets four newlines appended as a separator
            // between workouts.
            val oneWorkoutSb = wo.contentAsText
            oneWorkoutSb.append("\n\n\n\n")
            resultSb.append(oneWorkoutSb)

            // отправим сообщение в handler
            val percent = i.toFloat() / workouts.size * 100
            // Progress is sent after each workout is appended. With 4 workouts, i = 1 gives 25.0
            // and i = 4 gives 100.0. An empty list skips the loop, so there is no division by zero
            // and the result is "".
            val b = Bundle().apply {
                putFloat("percent", percent)
            }
            val msg = Message.obtain().apply {
                data = b
            }
            handler.sendMessage(msg)
            // Cancellation is checked only after the current workout is already in the text, so a
            // cancelled export returns the workouts gathered so far.
            if (isCancel[0]) break
            // When FullVersion.isFull() is false, export stops after workout number
            // maxWorkoutsForExport, followed by the restriction message. With a limit of 3,
            // exactly three workouts are exported.
            if (!FullVersion.isFull() && i >= ConfigManager.maxWorkoutsForExport) {
                resultSb.append(app.getString(R.string.pref_freeRestrict_msg))
                break
            }
            i++
        }
        return resultSb.toString()
    }

    // возвращает список последних тренировок по убыванию даты выполнения
    fun getLastWorkouts(amount: Int): List<Workout> {
        val result = ArrayList<Workout>()
        val db = DbManager.db
        // Only rows whose plannedTo is NULL are returned. amount is concatenated into LIMIT as is,
        // and SQLite treats a negative LIMIT as no limit.
        val query = "SELECT * FROM training" +
                " WHERE plannedTo IS NULL" +
                " ORDER BY startDateTime DESC" +
                " LIMIT " + amount + ";"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(Workout(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Возвращает список месяцев тренировок по убыванию даты выполнения.
     */
    fun getDistinctYearMonth() : Cursor {
        // The constant _id column gives CursorAdapter the _id column it needs. Because _id is the
        // same on every row, DISTINCT yields one row per UTC year-month. Planned rows are
        // included, since there is no plannedTo filter.
        val db = DbManager.db
        return db.rawQuery(
            "SELECT DISTINCT 1 as _id, " +
                    "strftime('%Y-%m', datetime(startDateTime/1000, 'unixepoch')) as yearmonth " +
                    "FROM training " +
                    "ORDER BY yearmonth DESC;" , null)
    }

    /**
     * Возвращает список выполненных рабочих связанных упражнений.
     *
     * @param thExercise опорное упражнение
     * @param landmark если не null, то поиск осуществляется по ориентиру
     * @param startDateTimeFrom временная точка (включительно) после которой ведем поиск. -1 если не задано.
     * @param startDateTimeTo временная точка (включительно) до которой ведем поиск. -1 если не задано.
     * @param limit количество записей, которые нужно вернуть.
     */
    fun getRelationWExercises(
        thExercise: ThExercise, landmark: String?, startDateTimeFrom: Long,
        startDateTimeTo: Long, limit: Int
    ) : List<WExercise> {
        // Filters and rows come from workout joined to its training. Only finished exercise rows
        // (finishDateTime > 0) for the given exercise id are returned, newest training first.
        val result = ArrayList<WExercise>()
        val conditions = ArrayList<String>()
        conditions.add("workout.th_exercise_id=${thExercise.id}")
        conditions.add("workout.finishDateTime > 0")
        if (landmark != null) {
            // Inner double quotes are doubled before wrapping, so a landmark of a"b becomes "a""b"
            // in the SQL.
            conditions.add("landmark=\"${landmark.replace("\"", "\"\"")}\"")
        }
        if (startDateTimeFrom != -1L) {
            conditions.add("startDateTime >= $startDateTimeFrom")
        }
        if (startDateTimeTo != -1L) {
            conditions.add("startDateTime <= $startDateTimeTo")
        }
        val whereClause = TextUtils.join(" AND ", conditions)

        // LIMIT is added only when limit is not -1; a value of -1 returns every match.
        val query = "SELECT workout.*, training.startDateTime " +
                "FROM workout INNER JOIN training ON workout.training_id = training._id " +
                "WHERE $whereClause " +
                "ORDER BY training.startDateTime DESC" +
                (if (limit == -1) "" else " LIMIT $limit") +
                ";"

        val c = DbManager.db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val wExercise = WExercise(c)
            // startDateTime comes from the joined training row and is copied by hand onto each
            // WExercise.
            wExercise.startDateTime = c.getLong(c.getColumnIndexOrThrow("startDateTime")) // доп. поле

            result.add(wExercise)
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Пересчитывает статистики.
     */
    fun recalcAllStatistic2(handler: Handler, isCancel: BooleanArray) {
        // Walks every workout, newest first. Progress goes out before a workout is processed,
        // unlike the text export, which sends it after.
        val workouts = getWorkouts(null, null,-1,-1, false)
        var i = 1

        for (wo in workouts) {
            val percent = i.toFloat() / workouts.size * 100
            val b = Bundle().apply {
                putFloat("percent", percent)
            }
            val msg = Message.obtain().apply {
                data = b
            }
            handler.sendMessage(msg)
            // Only root exercises in the finished state get their statistics recalculated and
            // saved.
            for (exercise in wo.rootExercises) {
                if (exercise.state == WExercise.WExerciseState.WEXERCISE_FINISHED) {
                    exercise.calcAndSaveStatistic()
                }
            }
            // Workout-level statistics are recalculated only for workouts in state
            // WORKOUT_FINISHED_IN_PAST.
            if (wo.state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                wo.calcAndSaveStatistic()
            }
            // The flag is checked after the current workout is fully processed, so no workout is
            // left half-recalculated.
            if (isCancel[0]) break
            i++
        }
    }

    /**
     * Groups non-empty workout comments by exact text and counts how often each is used. Favorites
     * are matched by string equality against the list from CommentManager.
     */
    fun getWorkoutsComments() : List<Comment> {
        val resultList = ArrayList<Comment>()
        val db = DbManager.db
        // The argument given to getFavoriteComments here is the same one given to each Comment
        // built below; the other two comment methods follow the same pairing.
        val favoriteComments = CommentManager.getFavoriteComments(4)

        val query = "SELECT comment, COUNT(*) AS amount FROM training " +
                "WHERE comment IS NOT NULL AND comment <> '' " +
                "GROUP BY comment"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val commentModel = Comment(4)
            commentModel.comment = c.getString(c.getColumnIndexOrThrow("comment"))
            commentModel.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
            commentModel.isFavorite = favoriteComments.contains(commentModel.comment)

            resultList.add(commentModel)
            c.moveToNext()
        }
        c.close()
        return resultList
    }

    /**
     * Возвращает список всех комментариев у рабочих упражнения.
     * @param thExerciseId если -1, то не фильтруем комментарии по упражнению.
     */
    fun getWExercisesComments(thExerciseId: Long) : List<Comment> {
        val resultList = ArrayList<Comment>()
        val db = DbManager.db
        val favoriteComments = CommentManager.getFavoriteComments(5)

        // A thExerciseId of -1 lists comments over all exercise rows; any other value keeps only
        // rows for that exercise.
        val query = if (thExerciseId == -1L)
            "SELECT comment, COUNT(*) AS amount FROM workout " +
                    "WHERE comment IS NOT NULL AND comment <> '' " +
                    "GROUP BY comment;"
        else "SELECT comment, COUNT(*) AS amount FROM workout " +
                "WHERE th_exercise_id=$thExerciseId AND comment IS NOT NULL AND comment <> '' " +
                "GROUP BY comment;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val commentModel = Comment(5)
            commentModel.comment = c.getString(c.getColumnIndexOrThrow("comment"))
            commentModel.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
            commentModel.isFavorite = favoriteComments.contains(commentModel.comment)

            resultList.add(commentModel)
            c.moveToNext()
        }
        c.close()
        return resultList
    }

    /**
     * Возвращает список всех комментариев у подходов.
     * @param thExerciseId если -1, то не фильтруем комментарии по упражнению.
     */
    fun getSetsComments(thExerciseId: Long) : List<Comment> {
        val resultList = ArrayList<Comment>()
        val db = DbManager.db
        val favoriteComments = CommentManager.getFavoriteComments(9)

        // Sets have no exercise column of their own, so the exercise filter goes through the
        // workout_id subquery.
        val query = if (thExerciseId == -1L)
            "SELECT comment, COUNT(*) AS amount FROM set_ " +
                    "WHERE comment IS NOT NULL AND comment <> '' " +
                    "GROUP BY comment;"
        else "SELECT comment, COUNT(*) AS amount FROM set_ " +
                "WHERE comment IS NOT NULL AND comment <> '' " +
                "AND workout_id IN (SELECT _id FROM workout WHERE th_exercise_id=$thExerciseId) " +
                "GROUP BY comment;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val commentModel = Comment(9)
            commentModel.comment = c.getString(c.getColumnIndexOrThrow("comment"))
            commentModel.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
            commentModel.isFavorite = favoriteComments.contains(commentModel.comment)

            resultList.add(commentModel)
            c.moveToNext()
        }
        c.close()
        return resultList
    }

    /**
     * Возвращает отметку времени последнего использования заданного варианта снаряда, которое произошло ранее указанной временной отметки.
     *
     * @param beforeDateTimeExcl граничная временная отметка (не учитывается)
     */
    fun getEquipCfgLastUseDate(equipcfg: EquipCfg, beforeDateTimeExcl: Long) : Long {
        // -1 means no earlier use was found. The bound is strict, so a use exactly at
        // beforeDateTimeExcl is ignored.
        var result = -1L
        val db = DbManager.db
        val query = "SELECT startDateTime FROM training INNER JOIN workout ON workout.training_id = training._id " +
                "WHERE startDateTime < $beforeDateTimeExcl AND workout.equip_cfg_id=${equipcfg._id} " +
                "ORDER BY training.startDateTime DESC " +
                "LIMIT 1;"
        val c = db.rawQuery(query, null)
        if (c.moveToFirst()) {
            result =
                c.getLong(c.getColumnIndexOrThrow("startDateTime"))
        }
        c.close()
        return result
    }

    /**
     * Возвращает курсор по тренировкам, начатым в течение суток от указанной даты.
     */
    private fun getTrainingsByDate(date: Date) : Cursor {
        // The window runs from date.time through date.time + 86,400,000 ms, both ends inclusive.
        // It is not aligned to midnight unless the caller passes a midnight Date. Rows with a
        // non-zero plannedTo are excluded.
        return DbManager.db.rawQuery(
            "SELECT * FROM training " +
                    "WHERE startDateTime >= ${date.time} AND startDateTime <= ${date.time + MILLISECONDS_IN_DAY} " +
                    "AND (plannedTo IS NULL OR plannedTo = 0);", null)
    }

    /**
     * Возвращает список тренировок за заданный день
     */
    fun getWorkouts(date: Date) : List<Workout> {
        val result = ArrayList<Workout>()
        // The cursor from getTrainingsByDate is closed here after being read.
        val c = getTrainingsByDate(date)
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(Workout(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Возвращает список всех рабочих упражнений, относящихся к указанному опорному.
     */
    fun getAllWExercises(th_exercise: ThExercise) : List<WExercise> {
        // Every row for the exercise is returned, finished or not, in no specified order.
        val result = ArrayList<WExercise>()
        val db = DbManager.db
        val query =
            "SELECT * FROM workout WHERE th_exercise_id = " + th_exercise.id + ";"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(WExercise(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Возвращает последнее выполненное в списке рабочее упражнение, совпадающее с указанным упражнением по упражнению.
     * Если ничего не найдено, то возвращает null.
     */
    fun getLastSameExercise(exercise: Exercise) : WExercise? {
        var result: WExercise? = null
        val db = DbManager.db
        // Exercises with children get null without any query. Otherwise the latest finished row is
        // returned; NULL finishDateTime also fails <> 0.
        if (!exercise.hasChild) {
            val query =
                "SELECT * FROM workout WHERE th_exercise_id = " + exercise.thExerciseId + " AND finishDateTime <> 0 ORDER BY finishDateTime DESC LIMIT 1;"
            val c = db.rawQuery(query, null)
            if (c.moveToFirst()) {
                result = WExercise(c)
            }
            c.close()
        }
        return result
    }

    /**
     * Same query as getLastSameExercise, keyed by the ThExercise id and without the check for
     * children.
     */
    fun getLastDoneExercise(thExercise: ThExercise) : WExercise? {
        var result: WExercise? = null
        val db = DbManager.db
        val query =
            "SELECT * FROM workout WHERE th_exercise_id = ${thExercise.id} AND finishDateTime <> 0 ORDER BY finishDateTime DESC LIMIT 1;"
        val c = db.rawQuery(query, null)
        if (c.moveToFirst()) {
            result = WExercise(c)
        }
        c.close()
        return result
    }

    /**
     * The new workout copies the planned row's descriptive fields and starts now. addWorkout runs
     * first because the planned row's plannedTo needs the new id.
     */
    fun createWorkoutByPlanned(planned: Workout): Workout {
        val wo = Workout().apply {
            plannedFrom = planned._id
            day_id = planned.day_id
            name = planned.name
            landmark = planned.landmark
            comment = planned.comment
            color = planned.color
            startDateTime = System.currentTimeMillis()
        }
        // This inserts the row and emits the first change event, before any exercises exist.
        addWorkout(wo)

        // у запланированной сбрасываем признак активности и устанавливаем
        // ссылку на фактическую тренировку
        planned.setAsActivePlanned(false)
        // Linking plannedTo to the new id marks the planned row as used, so queries looking for
        // plannedTo = 0 skip it.
        planned.plannedTo = wo._id
        planned.save()

        var orderNum_i = 1
        // orderNum is renumbered from 1 in the planned order, so a parent and its children share
        // their parent's position number.
        for (exercise in planned.rootExercises) {
            exercise.orderNum = orderNum_i.toLong()
            if (!exercise.hasChild) {
                wo.addExercise(exercise)
            } else {
                // childExercises is read before the parent goes through addExercise. Each child's
                // parentId is taken from exercise.id after that call, so children point to
                // whatever id the parent holds at that point.
                val childExercises = exercise.childExercises
                wo.addExercise(exercise)
                for (childExercise in childExercises) {
                    childExercise.parentId = exercise.id
                    wo.addExercise(childExercise)
                }
            }
            orderNum_i++
        }

        // signal workout change event
        registerWorkoutChanged(wo._id)

        // A second change event follows the exercise inserts, so listeners that reload on it see
        // the full exercise list.
        return wo
    }

    /**
     * Возвращает количество неиспользованных запланированных тренировок.
     */
    fun getNotUsedPlannedWorkoutsAmount() : Int {
        // COUNT always returns one row, so moveToFirst is not checked here. plannedTo = 0 marks
        // planned rows not yet turned into actual workouts.
        var amount: Int
        val db = DbManager.db
        val query =
            "SELECT COUNT(*) AS amount FROM training WHERE plannedTo = 0;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        amount = c.getInt(0)
        c.close()
        return amount
    }

    // возвращает количество сетов
    val setsAmount: Int
        get() {
            // A fresh COUNT query runs on every read of this property; the value is not cached.
            var res = 0
            val db = DbManager.db
            val query = "SELECT COUNT(*) AS amount FROM set_;"
            val c = db.rawQuery(query, null)
            if (c.moveToFirst()) {
                res = c.getInt(0)
            }
            c.close()
            return res
        }

    /**
     * Находит все ориентиры для заданного опорного упражнения.
     */
    fun getLandmarks(thExercise: ThExercise) : List<String> {
        val result = ArrayList<String>()
        val db = DbManager.db
        // Only landmarks from trainings holding a finished row of this exercise are returned, with
        // NULLs dropped. The order follows the exercise rows' finishDateTime, most recent first.
        val query = "SELECT DISTINCT training.landmark" +
                " FROM workout INNER JOIN training ON workout.training_id = training._id" +
                " WHERE training.landmark IS NOT NULL" +
                " AND workout.finishDateTime > 0" +
                " AND workout.th_exercise_id=${thExercise.id}" +
                " ORDER BY workout.finishDateTime DESC;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val landmark = c.getString(0)
            result.add(landmark)
            c.moveToNext()
        }
        c.close()
        return result
    }

    @Throws(JSONException::class)
    fun getTrainingsInJsonForIos(): JSONObject {
        // Builds a root object whose "trainings" array holds every workout, oldest first. Each
        // workout carries a "trainingExercises" array, and each exercise carries a "sets" array.
        // Keys are short fixed codes that a reader must match exactly. Optional values are left
        // out when they hold the -1 sentinel, null, or a non-positive effort.
        val rootObj = JSONObject()
        val wosArr = JSONArray()
        val workouts = getWorkouts(null, null, -1, -1, true)
        for (workout in workouts) {
            val workoutObj = JSONObject().apply {
                put("i", workout._id)
                put("sdt", workout.startDateTime)
                if (workout.day_id != -1L) {
                    put("di", workout.day_id)
                }
                if (workout.landmark != null) {
                    put("l", workout.landmark)
                }
                if (workout.name != null) {
                    put("n", workout.name)
                }
                if (workout.finishDateTime != -1L) {
                    put("fdt", workout.finishDateTime)
                }
                if (workout.comment != null) {
                    put("c", workout.comment)
                }
                if (workout.savedStat_avgEffortAuto > 0) {
                    put("hs", workout.savedStat_avgEffortAuto)
                }
                if (workout.getSavedStat_tonnage(1) != -1f) {
                    put("to", workout.getSavedStat_tonnage(1))
                }
            }
            val wExercisesArr = JSONArray()
            for (wExercise in workout.rootExercises) {
                val wExerciseObj = JSONObject().apply {
                    put("i", wExercise.id)
                    if (wExercise.restAfterWorking != -1) {
                        put("rt", wExercise.restAfterWorking)
                    }
                    if (wExercise.restAfterWarming != -1) {
                        put("rtaw", wExercise.restAfterWarming)
                    }
                    if (wExercise.restAfterExercise != -1) {
                        put("rtae", wExercise.restAfterExercise)
                    }
                    if (wExercise.rule != null) {
                        put("ru", wExercise.rule)
                    }
                    if (wExercise.finishDateTime != -1L) {
                        put("fdt", wExercise.finishDateTime)
                    }
                    if (wExercise.savedStat_effortAuto > 0) {
                        put("hs", wExercise.savedStat_effortAuto)
                    }
                    if (wExercise.comment != null) {
                        put("c", wExercise.comment)
                    }
                }

                val setsArr = JSONArray()
                // A plain exercise writes its own exercise id and measure code, then one set
                // object per set, with only the measured and non-empty values.
                if (!wExercise.hasChild) {
                    wExerciseObj.apply {
                        put("ei", wExercise.thExerciseId)
                        put("m", wExercise.getMeasureForIos())
                    }

                    // получим подходы
                    for (set in wExercise.sets) {
                        val setObj = JSONObject().apply {
                            put("i", set._id)
                            put("fdt", set.finishDateTime)
                            if (set.comment != null) {
                                put("c", set.comment)
                            }
                            if (wExercise.isMeasureWeight && !set.isWeightEmpty) {
                                put("w", set.getFullWeight(1))
                            }
                            if (wExercise.isMeasureDistance && !set.isDistanceEmpty) {
                                put("d", set.getDistance(12))
                            }
                            if (wExercise.isMeasureTime && !set.isTimeEmpty) {
                                put("t", set.getTime())
                            }
                            if (wExercise.isMeasureReps && !set.isRepsEmpty) {
                                put("r", set.getReps())
                            }
                            // Here effort is written only when it is at least 1, while the grouped
                            // branch below writes it when it is above 0.
                            if (set.effort >= 1) {
                                put("hs", set.effort)
                            }
                        }
                        setsArr.put(setObj)
                    }
                } else {
                    // A grouped exercise always gets measure code 1. Its children are numbered by
                    // suffix: the first child's id goes under "ei", the second under "ei2", the
                    // third under "ei3".
                    wExerciseObj.put("m", 1)

                    // в сетах каждого ребенка ищем цели, постепенно заполняем объект json
                    for ((childIndex, child_j) in wExercise.childWExercises.withIndex()) {
                        if (childIndex == 0) {
                            wExerciseObj.put("ei", child_j.thExerciseId)
                        } else {
                            wExerciseObj.put("ei" + (childIndex + 1), child_j.thExerciseId)
                        }

                        // формируем multi объекты
                        for ((index, set) in child_j.getSets().withIndex()) {
                            // Sets are merged by position across children. With children holding 3
                            // and 2 sets, three set objects are built: positions 0 and 1 get both
                            // "w" and "w2", and position 2 gets only "w".
                            if (setsArr.length() <= index) setsArr.put(JSONObject())
                            setsArr.getJSONObject(index).apply {
                                // "i" and "c" carry no suffix, so a later child overwrites the
                                // earlier child's values at the same position.
                                put("i", set._id)
                                // In the grouped case, every set takes the parent exercise's
                                // finish time, not its own.
                                put("fdt", wExercise.finishDateTime)
                                if (set.comment != null) put("c", set.comment)
                                val prefForMulti = if (childIndex == 0) "" else (childIndex + 1).toString()
                                if (child_j.isMeasureWeight && !set.isWeightEmpty) put("w$prefForMulti", set.getFullWeight(1))
                                if (child_j.isMeasureDistance && !set.isDistanceEmpty) put("d$prefForMulti", set.getDistance(12))
                                if (child_j.isMeasureTime && !set.isTimeEmpty) put("t$prefForMulti", set.getTime())
                                if (child_j.isMeasureReps && !set.isRepsEmpty) put("r$prefForMulti", set.getReps())
                                if (set.effort > 0) put("hs$prefForMulti", set.effort)
                            }
                        }
                    }
                }

                wExerciseObj.put("sets", setsArr)
                wExercisesArr.put(wExerciseObj)
            }
            workoutObj.put("trainingExercises", wExercisesArr)
            wosArr.put(workoutObj)
        }
        rootObj.put("trainings", wosArr)
        return rootObj
    }

    /**
     * Возвращает последнюю действительно начатую и незавершенную тренировку.
     * Если не найдена, то возвращает null.
     */
    fun getLastInProcessWorkout() : Workout? {
        var result: Workout? = null
        val db = DbManager.db
        // The subquery finds the latest start time among rows that are unfinished (finishDateTime
        // 0 or NULL) and have a NULL plannedTo. The outer query then returns the first training
        // row with that exact start time.
        val query = "SELECT * FROM training WHERE startDateTime = " +
                "(SELECT MAX(startDateTime) FROM training " +
                "WHERE (finishDateTime = 0 OR finishDateTime IS NULL) AND plannedTo IS NULL);"
        val c = db.rawQuery(query, null)
        if (c.moveToFirst()) {
            result = Workout(c)
        }
        c.close()
        return result
    }

    /**
     * Обновляет коэффициенты формулы у подходов упражнения.
     * @param formulaThExercise опорное упражнение, подходы которого обновляются
     */
    fun updateFormula(formulaThExercise: ThExercise, koef1: Float, koef2: Float) {
        // The new coefficients overwrite koef1 and koef2 on every set of every exercise row for
        // this exercise, in two separate UPDATE statements. The floats are written into the SQL as
        // Kotlin's toString form, for example 0.5.
        DbManager.db.apply {
            execSQL("UPDATE set_ SET koef1=$koef1 " +
                    "WHERE workout_id IN (SELECT _id FROM workout WHERE th_exercise_id=${formulaThExercise.id});"
            )
            execSQL("UPDATE set_ SET koef2=$koef2 " +
                    "WHERE workout_id IN (SELECT _id FROM workout WHERE th_exercise_id=${formulaThExercise.id});"
            )
        }
    }

    /**
     * Сдвигает все не выполненные запланированные тренировки с указанной даты запланированной тренировки.
     * Опционально, сдвигает последующие запланированные тренировки.
     * @return количество перенесенных тренировок
     */
    fun shiftPlannedWorkoutsInCalendar(srcWorkout: Workout, shiftDays: Int, isAlsoNext: Boolean) : Int {
        val from = srcWorkout.startDateTime
        // With isAlsoNext, -1 removes the upper bound, so every workout from the source start
        // onward is considered. Otherwise both bounds equal the source start, which matches only
        // workouts starting at that exact millisecond.
        val untilDateTime = if (isAlsoNext) -1L else srcWorkout.startDateTime

        // получим все запланированные не используемые
        var result = 0
        val workouts = getWorkouts(null, null, from, untilDateTime, true)
        for (wo_j in workouts) {
            // Only rows in the WORKOUT_PLANNED_NOT_USED state are moved; actual and already-used
            // planned workouts in the range stay put.
            if (wo_j.getState() === Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED) {
                // shiftDays = 2 adds 172,800,000 ms, and a negative value moves the workout
                // earlier. Each shifted row is saved one at a time.
                wo_j.startDateTime += TimeUnit.DAYS.toMillis(shiftDays.toLong())
                wo_j.save()
                result++
            }
        }
        return result
    }

    /**
     * Меняет в тренировках один комментарий на другой.
     */
    fun replaceWorkoutComments(commentFrom: String, commentTo: String?) : Int {
        val cv = ContentValues().apply {
            put("comment", commentTo)
        }
        // Matches commentFrom exactly through a bound argument. A null commentTo sets the column
        // to NULL. The return value is the number of training rows changed.
        return DbManager.db.update(
            "training",
            cv,
            "comment=?",
            arrayOf(commentFrom)
        )
    }

    /**
     * Меняет в рабочих упражнениях один комментарий на другой.
     */
    fun replaceWExerciseComments(commentFrom: String, commentTo: String?) : Int {
        // Works like replaceWorkoutComments, applied to the comment column of workout rows.
        val cv = ContentValues().apply {
            put("comment", commentTo)
        }
        return DbManager.db.update(
            "workout",
            cv,
            "comment=?",
            arrayOf(commentFrom)
        )
    }

    /**
     * Меняет в подходах один комментарий на другой.
     */
    fun replaceSetComments(commentFrom: String, commentTo: String?) : Int {
        // Works like replaceWorkoutComments, applied to the comment column of set_ rows.
        val cv = ContentValues().apply {
            put("comment", commentTo)
        }
        return DbManager.db.update(
            "set_",
            cv,
            "comment=?",
            arrayOf(commentFrom)
        )
    }

    /**
     * Возвращает ближайшую (от указанной) запланированную (не выполненную) тренировку.
     * @param startTime отметка времени, с которой ищем тренировку.
     */
    fun getPlannedWorkout(startTime: Long) : Workout? {
        // Returns the earliest unused planned row (plannedTo = 0) starting at or after startTime,
        // or null when there is none.
        var result: Workout? = null
        val query = "SELECT * FROM training" +
                " WHERE (plannedTo = 0 AND startDateTime >= $startTime)" +
                " ORDER BY startDateTime ASC" +
                " LIMIT 1;"
        val c = DbManager.db.rawQuery(query, null)
        if (c.moveToFirst()) result = Workout(c)
        c.close()
        return result
    }

    /**
     * Kept in memory on this singleton only; nothing here persists it.
     */
    var newRecords : List<RecordNew> = emptyList()

    /**
     * Logs the analytics event before anything else, so the event is recorded even when the record
     * cannot be mapped or sent.
     */
    suspend fun publishRecord(record: Record): Boolean {
        AnalyticManager.logEvent("exerciseRecord_publish")
        // A record that maps to no request returns false without any network call.
        val request = record.mapToRecordRequest() ?: return false

        var recordResponse: RecordResponse? = null
        // Any Throwable from the API call is caught and leaves recordResponse null, so the
        // function returns false.
        try {
            recordResponse = NetManager.getGymupApi().shareRecord(request)
        } catch (t: Throwable) { }
        // Only a response with success = true stores the returned url on the record and yields
        // true.
        if (recordResponse?.success == true) {
            record.linkForSharing = recordResponse.url
            return true
        }
        return false
    }
}
