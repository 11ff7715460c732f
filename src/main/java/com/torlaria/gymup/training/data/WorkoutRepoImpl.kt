/*
 * Stores and queries workouts and their exercises in the SQLite database reached through dbRepo.
 * The "training" table holds workout rows, the "workout" table holds each workout's exercise rows,
 * and "set_" holds sets. Most reads build a SQL string, walk the cursor and turn each row into a
 * Workout, WExercise or Comment. Queries treat plannedTo NULL as an ordinary workout, 0 as a plan
 * not yet used, and a workout id as a plan already turned into that workout. Writes that change a
 * workout emit its id on a shared flow that listeners get from listenWorkoutChange, and long jobs
 * report progress through a Handler and stop when the caller sets the first element of a shared
 * cancel array.
 */
package com.torlaria.gymup.training.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.common.domain.GymupApi
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.equipcfg.domain.EquipCfg
import com.torlaria.gymup.exercise.domain.Exercise
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.training.domain.entity.Record
import com.torlaria.gymup.training.domain.entity.RecordNew
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.mapToRecordRequest
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import java.util.ArrayList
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

/**
 * context and localeRepo are used only by publishRecord, and resRepo and configRepo only by the
 * text export in getWorkoutsAsText.
 */
class WorkoutRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo,
    private val dbRepo: DbRepo,
    private val commentRepo: CommentRepo,
    private val gymupApi: GymupApi,
    private val configRepo: ConfigRepo,
    private val analyticRepo: AnalyticRepo,
    private val localeRepo: LocaleRepo
) : WorkoutRepo {

    /**
     * There is no replay, so a collector only sees ids emitted after it subscribes, and ids
     * emitted while nobody collects are lost. The 10-slot buffer with DROP_OLDEST means tryEmit
     * never has to wait; if collectors fall more than 10 ids behind, the oldest pending ids are
     * discarded.
     */
    private val workoutChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * These maps and the newRecords list are exposed through WorkoutRepo as in-memory state for
     * other components; nothing in this class reads or fills them after they are created.
     */
    override val customPreviousWExercises = hashMapOf<Long, Long>()
    override var newRecords: List<RecordNew> = emptyList()
    override val customWExerciseWeightUnits = hashMapOf<Long, Int>()
    override val customWExerciseDistanceUnits = hashMapOf<Long, Int>()

    /**
     * Returns the workouts whose start lies in the inclusive window from date to exactly
     * 86,400,000 ms (24 hours) later, leaving out plans already turned into a workout. For a date
     * at local midnight, that is the whole day plus the next midnight instant. The caller must
     * close the cursor.
     */
    private fun getTrainingsByDate(date: Date): Cursor {
        return dbRepo.rawQuery(
            "SELECT * FROM training WHERE startDateTime >= ${date.time} AND " +
                    "startDateTime <= ${date.time + 86400000L}" +
                    " AND (plannedTo IS NULL OR plannedTo = 0);"
        )
    }

    /**
     * use closes the cursor even on the early return. Only the first row becomes a Workout, so a
     * query meant to return a single row relies on its own ORDER BY or LIMIT.
     */
    private fun getWorkoutByQuery(query: String): Workout? =
        dbRepo.rawQuery(query).use { cursor ->
            if (!cursor.moveToFirst()) return null
            return Workout(cursor)
        }

    /**
     * On an empty result moveToFirst leaves the cursor after the last row, so the loop is skipped
     * and an empty list is returned.
     */
    private fun getWorkoutsByQuery(query: String): List<Workout> {
        val list = mutableListOf<Workout>()
        val cursor = dbRepo.rawQuery(query)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(Workout(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    override fun addWorkout(workout: Workout) {
        analyticRepo.logEvent("workout_added")
        val cv = ContentValues()
        MyLib.putValueOrNull(cv, "startDateTime", workout.startDateTime)
        MyLib.putValueOrNull(cv, "finishDateTime", workout.finishDateTime)
        MyLib.putValueOrNull(cv, "name", workout.name)
        MyLib.putValueOrNull(cv, "day_id", workout.dayId)
        MyLib.putValueOrNull(cv, "comment", workout.comment)
        MyLib.putValueOrNull(cv, "landmark", workout.landmark)
        MyLib.putValueOrNull(cv, "plannedFrom", workout.plannedFrom)
        MyLib.putValueOrNull(cv, "plannedTo", workout.plannedTo)
        MyLib.putValueOrNull(cv, "color", workout.color)
        // SQLiteDatabase.insert returns the new row id, or -1 on error. The id is stored on the
        // object before the change is announced, so listeners receive the row's id.
        workout.id = dbRepo.db.insert("training", null, cv) // или -1
        registerWorkoutChanged(workout.id)
    }

    /**
     * Moves the selected exercises under one superset in the first exercise's workout. If a
     * superset is among the selection it becomes the target; otherwise a new superset exercise is
     * created at the smallest orderNum in the selection and added to the workout. Nothing happens
     * for an empty list or when the first exercise has no workout.
     */
    override fun combineToSuperset(selectedExercises: List<WExercise>) {
        val wExercise1 = selectedExercises.firstOrNull() ?: return
        val w = wExercise1.workout ?: return
        val superset = selectedExercises.find { it.isSuperset }
            ?: Exercise(1).apply {
                isSuperset = true
                orderNum = selectedExercises.minOf { it.orderNum }
            }.also { w.addExercise(it) }

        // orderNum starts at the current time in ms and rises by one for each moved exercise, so
        // moved exercises keep the selection order. With a start value of T, the first moved
        // exercise gets T, the next T+1, and so on.
        var orderNum = System.currentTimeMillis()
        selectedExercises.forEach { exercise ->
            if (exercise.id == superset.id) return@forEach
            // Another selected superset is dissolved. Its children are re-parented, renumbered and
            // saved one by one, and only then is the emptied superset deleted from the workout.
            if (exercise.isSuperset) {
                exercise.childExercises.forEach {
                    it.parentId = superset.id
                    it.orderNum = orderNum
                    it.save()
                    orderNum++
                }
                w.deleteExercise(exercise)
            } else {
                exercise.parentId = superset.id
                exercise.orderNum = orderNum
                exercise.save()
                orderNum++
            }
        }
    }

    /**
     * Turns a planned workout into a real one that starts now, copying the plan's name, day,
     * landmark, comment, color and exercises.
     */
    override fun createWorkoutByPlanned(plannedWorkout: Workout): Workout {
        // создаем тренировку по умолчанию
        val workout = Workout().apply {
            plannedFrom = plannedWorkout.id
            dayId = plannedWorkout.dayId
            name = plannedWorkout.name
            landmark = plannedWorkout.landmark
            comment = plannedWorkout.comment
            color = plannedWorkout.color
            startDateTime = System.currentTimeMillis()
        }
        // addWorkout must run before anything below, because it assigns workout.id, which the
        // plan's plannedTo link and the added exercises need.
        addWorkout(workout) // обязателен
        plannedWorkout.setAsActivePlanned(false)
        // Storing the new id in plannedTo moves the plan out of the "plannedTo = 0" queries, such
        // as getNotUsedPlannedWorkouts and getPlannedForTodayWorkout.
        plannedWorkout.plannedTo = workout.id
        plannedWorkout.save()

        // копируем упражнения,superset составные упражнения, параметры
        var orderNum = 1
        // Root exercises are renumbered 1, 2, 3… in their current order before being added, so the
        // new workout gets a gap-free order whatever numbers the plan used.
        plannedWorkout.rootExercises.forEach {
            it.orderNum = orderNum.toLong()
            if (!it.isSuperset) {
                workout.addExercise(it) // копия
            } else {
                // The child list is read before the superset is added, while each child's parentId
                // is taken from it.id after the add; each child is then added in turn.
                val rootExercises = it.childExercises
                workout.addExercise(it) // копия
                rootExercises.forEach { exerciseInSuperset ->
                    exerciseInSuperset.parentId = it.id
                    workout.addExercise(exerciseInSuperset)
                }
            }
            orderNum++
        }

        registerWorkoutChanged(workout.id)
        return workout
    }

    /**
     * If the workout came from a plan (plannedFrom is not -1), the plan's plannedTo is reset to 0
     * so it counts as unused again. A plan that fails to load is only logged, and the deletion
     * still goes ahead.
     */
    override fun delete(workout: Workout) {
        if (workout.plannedFrom != -1L) {
            val plannedWorkout = try {
                Workout(workout.plannedFrom)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            plannedWorkout?.apply {
                plannedTo = 0
            }?.save()
        }
        dbRepo.execSQL("PRAGMA foreign_keys=1;") // включаем каскадное удаление упражнений
        dbRepo.execSQL("DELETE FROM training WHERE _id=" + workout.id)
        registerWorkoutChanged(workout.id)
    }

    /**
     * Reads every exercise row that refers to the given th exercise, from any workout, plans
     * included. There is no ORDER BY, so the order is not fixed.
     */
    override fun getAllWExercises(thExercise: ThExercise): List<WExercise> {
        val list = mutableListOf<WExercise>()
        val query = "SELECT * FROM workout WHERE th_exercise_id = " + thExercise.id + ";"
        val cursor = dbRepo.rawQuery(query)

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(WExercise(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * The constant 1 AS _id gives every row the _id column that Android cursor adapters expect.
     * The millisecond timestamp is divided by 1000 to suit SQLite's unixepoch modifier; without
     * 'localtime', the "YYYY-MM" text is computed in UTC. Months come newest first.
     */
    override fun getDistinctYearMonth(): Cursor {
        return dbRepo.rawQuery(
            "SELECT DISTINCT 1 as _id, strftime('%Y-%m', datetime(" +
                    "startDateTime/1000, 'unixepoch')) as yearmonth FROM " +
                    "training ORDER BY yearmonth DESC;"
        )
    }

    /**
     * Finds the start time of the most recent workout that began strictly before beforeDateTime
     * and contains an exercise with this equipment configuration. Returns -1 when there is none.
     */
    override fun getEquipCfgLastUseDate(equipcfg: EquipCfg, beforeDateTime: Long): Long {
        var result: Long = -1

        val query = "SELECT startDateTime FROM training INNER JOIN " +
                "workout ON workout.training_id = " +
                "training._id WHERE startDateTime < $beforeDateTime " +
                "AND workout.equip_cfg_id=${equipcfg.id} " +
                "ORDER BY training.startDateTime DESC LIMIT 1;"
        val cursor = dbRepo.rawQuery(query)

        if (cursor.moveToFirst()) {
            result = cursor.getLong(cursor.getColumnIndexOrThrow("startDateTime"))
        }
        cursor.close()
        return result
    }

    /**
     * With no ORDER BY, the query does not fix which matching row comes first. Only that first row
     * is read, and null is returned when no row matches.
     */
    override fun getExerciseWithThExercise(thExercise: ThExercise): Exercise? = dbRepo.rawQuery(
        "SELECT * FROM workout WHERE th_exercise_id=" + thExercise.id + ";"
    ).use { cursor ->
        if (!cursor.moveToFirst()) return null
        return Exercise(cursor, 2)
    }

    /**
     * Counts workouts with a positive finishDateTime; rows where it is 0 or NULL are not counted.
     */
    override fun getFinishedWorkoutsAmount(): Int {
        var result = 0
        val query = "SELECT COUNT(*) AS amount FROM training WHERE finishDateTime > 0;"
        val cursor = dbRepo.rawQuery(query)
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0)
        }

        cursor.close()
        return result
    }

    /**
     * Collects the distinct non-null landmarks of workouts in which this th exercise was finished,
     * ordered by that exercise's finish time, newest first.
     */
    override fun getLandmarks(thExercise: ThExercise): List<String> {
        val list = mutableListOf<String>()
        val query = "SELECT DISTINCT training.landmark" +
                " FROM workout" +
                " INNER JOIN training" +
                " ON workout.training_id = training._id" +
                " WHERE training.landmark IS NOT NULL AND " +
                "workout.finishDateTime > 0 AND " +
                "workout.th_exercise_id=" + thExercise.id +
                " ORDER BY workout.finishDateTime DESC;"
        val cursor = dbRepo.rawQuery(query)

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(cursor.getString(0))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * Returns the latest finished exercise row for the th exercise, or null. "<> 0" also leaves
     * out NULL finish times, because a comparison with NULL is never true in SQL.
     */
    override fun getLastDoneExercise(thExercise: ThExercise): WExercise? {
        var result: WExercise? = null
        val query = "SELECT * FROM workout" +
                " WHERE th_exercise_id = " + thExercise.id +
                " AND finishDateTime <> 0 " +
                "ORDER BY finishDateTime DESC LIMIT 1;"
        val cursor = dbRepo.rawQuery(query)

        if (cursor.moveToFirst()) {
            result = WExercise(cursor)
        }

        cursor.close()
        return result
    }

    /**
     * The subquery finds the latest start among unfinished workouts (finishDateTime 0 or NULL)
     * that are not plans. The outer query then matches on start time alone, so it returns the
     * first row with that start time.
     */
    override fun getLastInProcessWorkout(): Workout? {
        return getWorkoutByQuery("SELECT * FROM training WHERE " +
                "startDateTime = (SELECT MAX(startDateTime" +
                ") FROM training WHERE (finishDateTime" +
                " = 0 OR finishDateTime IS NULL) AND " +
                "plannedTo IS NULL);")
    }

    /**
     * Same lookup as getLastDoneExercise but keyed by the exercise's thExerciseId. A superset
     * returns null straight away, without any query.
     */
    override fun getLastSameExercise(exercise: Exercise): WExercise? {
        var result: WExercise? = null
        if (exercise.isSuperset) {
            return null
        }
        val query = "SELECT * FROM workout" +
                " WHERE th_exercise_id = " + exercise.thExerciseId +
                " AND finishDateTime <> 0 " +
                "ORDER BY finishDateTime DESC LIMIT 1;"
        val cursor = dbRepo.rawQuery(query)

        if (cursor.moveToFirst()) {
            result = WExercise(cursor)
        }

        cursor.close()
        return result
    }

    /**
     * Covers every row of the training table, plans included, so a plan scheduled in the future
     * can be returned.
     */
    override fun getLastStartedWorkout(): Workout? {
        return getWorkoutByQuery("SELECT * FROM training WHERE " +
                "startDateTime IN (SELECT MAX(startDateTime" +
                ") FROM training);")
    }

    /**
     * plannedTo IS NULL leaves out both used and unused plans; the newest limit workouts come
     * first.
     */
    override fun getLastWorkouts(limit: Int): List<Workout> {
        return getWorkoutsByQuery("SELECT * FROM training WHERE " +
                "plannedTo IS NULL ORDER BY startDateTime" +
                " DESC LIMIT " + limit + ";")
    }

    /**
     * Plans that have not yet been turned into a workout, in no fixed order.
     */
    override fun getNotUsedPlannedWorkouts(): List<Workout> {
        return getWorkoutsByQuery("SELECT * FROM training WHERE "
                + "plannedTo = 0;")

    }

    /**
     * The window runs from local midnight today to local midnight tomorrow, both ends included;
     * adding one DAY_OF_YEAR lets Calendar handle month and year rollover. Only unused plans
     * match, and just the first one found is returned.
     */
    override fun getPlannedForTodayWorkout(): Workout? {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayDT = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrowDT = calendar.timeInMillis
        return getWorkoutByQuery("SELECT * FROM training WHERE " +
                "startDateTime >= " + todayDT + " AND startDateTime <= "
                + tomorrowDT + " AND plannedTo = 0;")
    }

    /**
     * Earliest unused plan that starts at or after startTime, or null.
     */
    override fun getPlannedWorkout(startTime: Long): Workout? {
        return getWorkoutByQuery("SELECT * FROM training WHERE (" +
                "plannedTo = 0 AND startDateTime" +
                " >= " + startTime + ") ORDER BY startDateTime" +
                " ASC LIMIT 1;")
    }

    /**
     * Во время выполнения тренировки нужно переключаться между упражнениями внутри текущей
     * тренировки. Выбираем alive исключаем finished
     */
    override fun getPrevOrNextWExercise(currentWExercise: WExercise, step: Int): WExercise? {
        // workout!! throws when the exercise has no workout. Finished root exercises are filtered
        // out, so if currentWExercise is itself a finished root exercise, it is not found and null
        // is returned.
        val workout = currentWExercise.workout!!
        val allRootExercises = workout.rootExercisesSmart.filter {
            it.state != WExercise.WExerciseState.WEXERCISE_FINISHED
        }
        // currPosition also advances for supersets, so it always equals the element's index in
        // allRootExercises.
        var currPosition = 0
        allRootExercises.forEach {
            // Inside a superset, navigation stays within that superset's children and wraps around
            // at both ends. The children are not filtered by state.
            if (it.isSuperset) {
                val allWExercisesInSuperset = it.childWExercises
                allWExercisesInSuperset.forEachIndexed { index, wExercise ->
                    if (wExercise.id == currentWExercise.id) {
                        var nextPosition = index + step
                        // Any position below zero wraps to the last element, and any position at
                        // or past the end wraps to the first. With 3 elements, index 2 and step +1
                        // gives 0; index 0 and step -1 gives 2.
                        if (nextPosition < 0) {
                            nextPosition = allWExercisesInSuperset.size - 1
                        }
                        if (nextPosition >= allWExercisesInSuperset.size) {
                            nextPosition = 0
                        }
                        return allWExercisesInSuperset[nextPosition]
                    }
                }
            } else {
                if (it.id == currentWExercise.id) {
                    var nextPosition = currPosition + step
                    if (nextPosition < 0) {
                        nextPosition = allRootExercises.size - 1
                    }
                    if (nextPosition >= allRootExercises.size) {
                        nextPosition = 0
                    }
                    // Landing on a superset returns its first child, or null if it has none. With
                    // alive roots [A, S, B] and S holding [S1, S2], stepping +1 from A gives S1.
                    return if (allRootExercises[nextPosition].isSuperset) {
                        allRootExercises[nextPosition].childWExercises.firstOrNull()
                    } else {
                        allRootExercises[nextPosition]
                    }
                }
            }
            currPosition++
        }
        return null
    }

    override fun getRelationWExercises(
        thExercise: ThExercise,
        landmark: String?,
        startTime: Long,
        endTime: Long,
        limit: Int
    ): List<WExercise> {
        // Builds filters joined with AND: only finished exercise rows of the th exercise, plus
        // optional landmark and start-time bounds. A null landmark or a -1 time means that filter
        // is not applied.
        val list = mutableListOf<WExercise>()
        val conditionList = mutableListOf<String>()
        conditionList.add("workout.th_exercise_id=" + thExercise.id)
        conditionList.add("workout.finishDateTime > 0") // т.к. нужны только завершенные
        if (landmark != null){
            // Double quotes inside the landmark are doubled so the value stays one SQL string
            // literal; Hall "B" becomes landmark="Hall ""B""".
            conditionList.add("landmark=\"" + landmark.replace("\"","\"\"") + "\"")
        }
        if (startTime != -1L){
            conditionList.add("startDateTime >= " + startTime)
        }
        if (endTime != -1L){
            conditionList.add("startDateTime <= " + endTime)
        }

        // A limit of -1 drops the LIMIT clause; rows come newest workout first.
        val query = "SELECT workout.*, training.startDateTime" +
                " FROM workout" +
                " INNER JOIN training ON " +
                "workout.training_id = " +
                "training._id" +
                " WHERE " + TextUtils.join(" AND ", conditionList) +
                " ORDER BY training.startDateTime DESC" +
                (if (limit == -1) "" else " LIMIT $limit") + ";"

        val cursor = dbRepo.rawQuery(query)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val wExercise = WExercise(cursor)
            // The workout's start time is not part of the exercise row, so it is read from the
            // joined training column and copied onto each WExercise.
            val startDateTime = cursor.getLong(cursor.getColumnIndexOrThrow("startDateTime"))
            wExercise.startDateTime = startDateTime
            list.add(wExercise)
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * Counts every set row in the database, across all workouts.
     */
    override fun getSetsAmount(): Int {
        var result = 0
        val query = "SELECT COUNT(*) AS amount FROM set_;"
        val cursor = dbRepo.rawQuery(query)
        if (cursor.moveToFirst()){
            result = cursor.getInt(0)
        }

        cursor.close()
        return result
    }

    /**
     * Builds one Comment per distinct non-empty set comment, with how many sets use that text. The
     * same argument, 9, is used both to fetch favorites and to construct each Comment, and
     * favorite is set by exact text match.
     */
    override fun getSetsComments(): List<Comment> {
        val list = mutableListOf<Comment>()
        val favoriteCommentsSet = commentRepo.getFavoriteComments(9)

        // Grouping only by comment makes th_exercise_id a bare column, so SQLite takes it from one
        // of the group's rows. A text shared by several exercises reports just one of them.
        val query = "SELECT set_.comment, " +
                "workout.th_exercise_id, COUNT(*) AS amount" +
                " FROM set_" +
                " INNER JOIN workout" +
                " ON set_.workout_id" +
                " = workout._id" +
                " WHERE set_.comment IS NOT NULL" +
                " AND set_.comment <> ''" +
                " GROUP BY set_.comment;"

        val cursor = dbRepo.rawQuery(query)
        cursor.moveToFirst()
        while (!cursor.isAfterLast){
            val comment = Comment(9).apply {
                text = cursor.getString(cursor.getColumnIndexOrThrow("comment"))
                thExerciseId = cursor.getLong(cursor.getColumnIndexOrThrow("th_exercise_id"))
                usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"))
                favorite = favoriteCommentsSet.contains(text)
            }
            list.add(comment)
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * yearMonth must match the "YYYY-MM" form that getDistinctYearMonth produces, computed in UTC
     * the same way. Plans already turned into a workout are left out, and the caller closes the
     * cursor.
     */
    override fun getTrainingsForMonth(yearMonth: String): Cursor {
        return dbRepo.rawQuery(
            "SELECT * FROM training WHERE strftime('%Y-%m', " +
                    "datetime(startDateTime/1000, 'unixepoch'))='" + yearMonth + "'" +
                    " AND (plannedTo IS NULL OR plannedTo = 0)" +
                    " ORDER BY startDateTime DESC;"
        )
    }

    /**
     * Same grouping as getSetsComments, but over exercise comments and with argument 5.
     * th_exercise_id again comes from one row of each group.
     */
    override fun getWExercisesComments(): List<Comment> {
        val list = mutableListOf<Comment>()
        val favoriteCommentsWExercise = commentRepo.getFavoriteComments(5)

        val query = "SELECT comment, th_exercise_id, " +
                "COUNT(*) AS amount" +
                " FROM workout" +
                " WHERE comment IS NOT NULL " +
                "AND comment <> ''" +
                " GROUP BY comment;"

        val cursor = dbRepo.rawQuery(query)
        cursor.moveToFirst()
        while (!cursor.isAfterLast){
            val comment = Comment(5).apply {
                text = cursor.getString(cursor.getColumnIndexOrThrow("comment"))
                thExerciseId = cursor.getLong(cursor.getColumnIndexOrThrow("th_exercise_id"))
                usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"))
                favorite = favoriteCommentsWExercise.contains(text)
            }
            list.add(comment)
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * @return возвращаются все найденные тренировки
     */
    override fun getWorkouts(
        programId: Long?,
        dayId: Long?,
        startTime: Long?,
        endTime: Long?,
        orderTimeAsc: Boolean
    ): List<Workout> {
        // Every filter is optional: null or non-positive values are ignored. A positive dayId
        // takes precedence over programId; otherwise programId keeps workouts whose day belongs to
        // that program.
        val conditionList = mutableListOf<String>()
        if (startTime != null && startTime > 0){
            conditionList.add("startDateTime >= $startTime")
        }
        if (endTime != null && endTime > 0){
            conditionList.add("startDateTime <= $endTime")
        }

        if (dayId != null && dayId > 0){ // сужаем дополнительно
            conditionList.add("day_id=$dayId")
        }else if (programId != null && programId > 0){
            conditionList.add(
                "day_id IN (SELECT _id FROM day WHERE program_id=$programId)"
            )
        }
        // With no filters, the joined string is empty, which SQLiteDatabase.query treats as no
        // WHERE clause, so every training row is returned, plans included.
        val condition: String = TextUtils.join(" AND ", conditionList)

        val cursor = dbRepo.db.query(
            "training",
            null,
            condition,
            null,
            null,
            null,
            "startDateTime" + (if (orderTimeAsc) "" else " DESC")
        )
        val list: MutableList<Workout> = ArrayList()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(Workout(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * Thin list wrapper around getTrainingsByDate that closes the cursor after reading.
     */
    override fun getWorkouts(date: Date): List<Workout> {
        val list = mutableListOf<Workout>()
        val c = getTrainingsByDate(date)
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(Workout(c))
            c.moveToNext()
        }
        c.close()
        return list
    }

    override fun getWorkoutsAsText(
        limitWorkoutsAmount: Boolean,
        handler: Handler,
        isCancel: BooleanArray
    ): String {
        // Concatenates the text of every training row, plans included, newest first, with blank
        // lines between them, and posts progress after each one.
        val result = StringBuilder()
        val list = getWorkouts(orderTimeAsc = false)
        for ((index, workout) in list.withIndex()) {
            val workoutStr = workout.getContentAsText()
            workoutStr.append("\n\n\n\n")
            result.append(workoutStr)

            // Progress is the share of workouts done so far; with 4 workouts, the messages carry
            // 25, 50, 75 and 100. An empty list skips the loop, so there is no division and an
            // empty string is returned.
            val percent = (index + 1).toFloat() / list.size * 100.0f // в процентах
            val data = Bundle().apply { putFloat("percent", percent) }
            val mess: Message = Message.obtain().apply { this.data = data }
            handler.sendMessage(mess)
            // Cancellation is checked only after the current workout has been appended and
            // reported, so that workout is still part of the result.
            if (isCancel[0]){
                break
            }
            // In limited mode, the loop stops once index + 1 reaches maxWorkoutsForExport and
            // appends the restriction message. With a limit of 10, the 10 newest workouts are
            // exported, followed by that message.
            if (limitWorkoutsAmount){
                if (index + 1 >= configRepo.maxWorkoutsForExport){
                    result.append(resRepo.res.getString(R.string.pref_freeRestrict_msg))
                    break
                }
            }
        }
        return result.toString()
    }

    /**
     * One Comment per distinct non-empty workout comment, with its use count. Each is constructed
     * and matched against favorites with argument 4; no exercise id applies here.
     */
    override fun getWorkoutsComments(): List<Comment> {
        val list = mutableListOf<Comment>()
        val favoriteCommentsTraining = commentRepo.getFavoriteComments(4)

        val query = "SELECT comment, COUNT(*) AS amount FROM " +
                "training WHERE comment IS NOT NULL " +
                "AND comment <> '' GROUP BY comment"
        val cursor = dbRepo.rawQuery(query)

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val comment = Comment(4).apply {
                text = cursor.getString(cursor.getColumnIndexOrThrow("comment"))
                usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"))
                favorite = favoriteCommentsTraining.contains(text)
            }
            list.add(comment)
            cursor.moveToNext()
        }
        cursor.close()

        return list
    }

    /**
     * Все тренировки с упражнениями и подходами в формате json для iOS.
     */
    @Throws(JSONException::class)
    override fun getWorkoutsInJsonForIos(): JSONObject {
        // Builds {"trainings": [...]}, where each training holds "trainingExercises" and each
        // exercise holds "sets", all using short keys. Optional fields are left out when they hold
        // -1, null, or an effort below the threshold.
        val json = JSONObject()

        val trainingsJA = JSONArray()
        getWorkouts().forEach { w ->
            val trainingJO = JSONObject().apply {
                put("i", w.id)
                put("sdt", w.startDateTime)
                if (w.dayId != -1L) {
                    put("di", w.dayId)
                }
                if (w.landmark != null) {
                    put("l", w.landmark)
                }
                if (w.name != null) {
                    put("n", w.name)
                }
                if (w.finishDateTime != -1L) {
                    put("fdt", w.finishDateTime)
                }
                if (w.comment != null) {
                    put("c", w.comment)
                }
                if (w.savedStatAvgEffortAuto > 0.0f) {
                    put("hs", w.savedStatAvgEffortAuto) // не обяз
                }
                if (w.getSavedStatTonnage(1) != -1f) {
                    put("to", w.getSavedStatTonnage(1))
                }
            }
            // Only root exercises are exported; superset children appear inside their superset's
            // entry, not as separate entries.
            val trainingExecisesJA = JSONArray()
            w.rootExercises.forEach { e ->
                val trainingExecisesJO = JSONObject().apply {
                    put("i", e.id)
                    if (e.restAfterWorking != -1) {
                        put("rt", e.restAfterWorking)
                    }
                    if (e.restAfterWarming != -1) {
                        put("rtaw", e.restAfterWarming)
                    }
                    if (e.restAfterExercise != -1) {
                        put("rtae", e.restAfterExercise)
                    }
                    if (e.rule != null) {
                        put("ru", e.rule)
                    }
                    if (e.finishDateTime != -1L) {
                        put("fdt", e.finishDateTime)
                    }
                    if (e.savedStatEffortAuto > 0.0f) {
                        put("hs", e.savedStatEffortAuto) // не обяз
                    }
                    if (e.comment != null) {
                        put("c", e.comment)
                    }
                }
                // подходы
                val setsJA = JSONArray()
                if (!e.isSuperset) {
                    trainingExecisesJO.apply {
                        put("ei", e.thExerciseId)
                        put("m", e.measureForIos)
                    }
                    e.sets.forEach { s ->
                        val setJO = JSONObject().apply {
                            put("i", s.id)
                            put("fdt", s.finishDateTime)
                            if (s.comment != null) {
                                put("c", s.comment)
                            }
                            if (e.isMeasureWeight && !s.isWeightEmpty) {
                                put("w", s.getFullWeight(1))
                            }
                            if (e.isMeasureDistance && !s.isDistanceEmpty) {
                                put("d", s.getDistance(12))
                            }
                            if (e.isMeasureTime && !s.isTimeEmpty) {
                                put("t", s.time)
                            }
                            if (e.isMeasureReps && !s.isRepsEmpty) {
                                put("r", s.reps?.toDouble()) // Double - для сохранения &&
                            }
                            if (s.effort >= 1) {
                                put("hs", s.effort) // не обяз
                            }
                        }
                        setsJA.put(setJO)
                    }
                } else { // superset
                    // A superset is exported as one entry with "m" = 1. Child exercise ids go to
                    // "ei", "ei2", "ei3" and so on, and the nth set of every child is merged into
                    // the nth set object, with the child's number appended to its value keys.
                    trainingExecisesJO.put("m", 1)
                    var childExerciseNumber = 0
                    e.childWExercises.forEach { ch ->
                        if (childExerciseNumber == 0) {
                            trainingExecisesJO.put("ei", ch.thExerciseId)
                        } else {
                            trainingExecisesJO.put("ei" + (childExerciseNumber + 1), ch.thExerciseId)
                        }
                        var setNumber = 0
                        // setsJA grows to the longest child's set count; children with 2 and 3
                        // sets give 3 objects, and the third holds only the second child's values.
                        // Each later child overwrites "i", and "fdt" is the superset's finish time
                        // rather than the set's.
                        ch.sets.forEach { s ->
                            if (setsJA.length() <= setNumber) {
                                setsJA.put(JSONObject())
                            }
                            setsJA.getJSONObject(setNumber).apply {
                                put("i", s.id)
                                put("fdt", e.finishDateTime)
                                if (s.comment != null) {
                                    put("c", s.comment)
                                }
                                val orderNumberString =
                                    if (childExerciseNumber == 0) "" else (childExerciseNumber + 1).toString()
                                if (ch.isMeasureWeight && !s.isWeightEmpty) {
                                    put("w$orderNumberString", s.getFullWeight(1))
                                }
                                if (ch.isMeasureDistance && !s.isDistanceEmpty) {
                                    put("d$orderNumberString", s.getDistance(12))
                                }
                                if (ch.isMeasureTime && !s.isTimeEmpty) {
                                    put("t$orderNumberString", s.time)
                                }
                                if (ch.isMeasureReps && !s.isRepsEmpty) {
                                    put("r$orderNumberString", s.reps?.toDouble()) // Double - для сохранения &&
                                }
                                if (s.effort > 0) {
                                    put("hs$orderNumberString", s.effort) // не обяз
                                }
                            }
                            setNumber++
                        }
                        childExerciseNumber++
                    }
                }
                trainingExecisesJO.put("sets", setsJA)
                trainingExecisesJA.put(trainingExecisesJO)
            }
            trainingJO.put("trainingExercises", trainingExecisesJA)
            trainingsJA.put(trainingJO)
        }
        json.put("trainings", trainingsJA)
        return json
    }
    /**
     * Both bounds are strict; results come newest first and leave out plans already used.
     */
    override fun getWorkoutsInPeriod(after: Long, before: Long): List<Workout> {
        return getWorkoutsByQuery(
            "SELECT * FROM training WHERE startDateTime" +
                    " > " + after + " AND startDateTime < " + before +
                    " AND (plannedTo IS NULL OR plannedTo = 0)" +
                    " ORDER BY startDateTime DESC;"
        )
    }

    /**
     * Read-only view of workoutChangeFlow; because there is no replay, a new collector only
     * receives later changes.
     */
    override fun listenWorkoutChange(): SharedFlow<Long> = workoutChangeFlow.asSharedFlow()

    /**
     * Logs the analytics event first. Returns false when the record cannot be mapped to a request,
     * when the API call throws, or when the response is missing or unsuccessful; only on success
     * is the share URL stored on the record.
     */
    override suspend fun publishRecord(record: Record): Boolean {
        analyticRepo.logEvent("exerciseRecord_publish")
        val recordRequest = mapToRecordRequest(record, context, localeRepo.getLangApplied()) ?: return false
        val response = kotlin.runCatching { gymupApi.shareRecord(recordRequest) }.getOrNull()
        if (response != null && response.success) {
            record.linkForSharing = response.url
            return true
        }
        return false
    }

    /**
     * Progress for each workout is sent before that workout is processed, so the 100 message comes
     * before the last recalculation. Only finished root exercises are recalculated, and the
     * workout itself only in the WORKOUT_FINISHED_IN_PAST state. The cancel flag is read after
     * each workout.
     */
    override fun recalculateAllStatistic(handler: Handler, isCancel: BooleanArray) {
        val workouts = getWorkouts(orderTimeAsc = false)
        workouts.forEachIndexed { index, workout ->
            val percent = (index + 1).toFloat() / workouts.size * 100.0f // в процентах
            val data = Bundle().apply { putFloat("percent", percent) }
            val mess: Message = Message.obtain().apply { this.data = data }
            handler.sendMessage(mess)

            (workout.rootExercises.filter { it.state == WExercise.WExerciseState.WEXERCISE_FINISHED }).forEach {
                it.calcAndSaveStatistic()
            }
            if (workout.state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                workout.calcAndSaveStatistic()
            }
            if (isCancel[0]){
                return
            }
        }
    }

    /**
     * tryEmit never suspends, and with DROP_OLDEST overflow it always succeeds, so this returns
     * true.
     */
    override fun registerWorkoutChanged(workoutId: Long): Boolean {
        return workoutChangeFlow.tryEmit(workoutId)
    }

    /**
     * Replaces an exact comment text on every set. commentFrom is bound as a parameter, a null
     * commentTo clears the comment, and the number of changed rows is returned.
     */
    override fun replaceSetComments(commentFrom: String, commentTo: String?): Int {
        val cv = ContentValues().apply {
            put("comment", commentTo)
        }
        val whereClause = "comment=?"
        val whereArgs = arrayOf(commentFrom)
        return dbRepo.db.update("set_", cv, whereClause, whereArgs)
    }

    /**
     * The same replacement, applied to exercise rows in the workout table.
     */
    override fun replaceWExerciseComments(commentFrom: String, commentTo: String?): Int {
        val cv = ContentValues().apply {
            put("comment", commentTo)
        }
        val whereClause = "comment=?"
        val whereArgs = arrayOf(commentFrom)
        return dbRepo.db.update("workout", cv, whereClause, whereArgs)
    }

    /**
     * The same replacement, applied to workout rows in the training table.
     */
    override fun replaceWorkoutComments(commentFrom: String, commentTo: String?): Int {
        val cv = ContentValues().apply {
            put("comment", commentTo)
        }
        val whereClause = "comment=?"
        val whereArgs = arrayOf(commentFrom)
        return dbRepo.db.update("training", cv, whereClause, whereArgs)
    }

    override fun shiftPlannedWorkoutsInCalendar(
        srcWorkout: Workout,
        daysOffset: Int,
        isAlsoNext: Boolean
    ): Int {
        var changedAmount = 0
        // With isAlsoNext, the end bound is -1, which getWorkouts ignores as non-positive, so
        // every workout from srcWorkout's start onward is considered. Otherwise the end equals the
        // start, matching only workouts that start at that exact instant.
        val toDateTime = if (isAlsoNext) -1L else srcWorkout.startDateTime // без ограничения вперед
        val workoutsAffected =
            getWorkouts(startTime = srcWorkout.startDateTime, endTime = toDateTime)
        workoutsAffected.forEach {
            // Only unused plans move. A daysOffset of 2 adds 172,800,000 ms to startDateTime, and
            // a negative offset moves plans earlier; the count of moved plans is returned.
            if (it.state == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED) {
                it.apply {
                    startDateTime += TimeUnit.DAYS.toMillis(daysOffset.toLong())
                }.save()
                changedAmount++
            }
        }
        return changedAmount
    }

    /**
     * Writes koef1 and koef2 into every set of every exercise row that uses the given th exercise,
     * as two separate UPDATE statements.
     */
    override fun updateFormula(formulaThExercise: ThExercise, koef1: Float, koef2: Float) {
        var query =
            "UPDATE set_ SET koef1=$koef1" +
                    " WHERE workout_id IN" +
                    " (SELECT _id FROM workout" +
                    " WHERE th_exercise_id=" + formulaThExercise.id + ");"
        dbRepo.execSQL(query)

        query =
            "UPDATE set_ SET koef2=$koef2" +
                    " WHERE workout_id IN" +
                    " (SELECT _id FROM workout" +
                    " WHERE th_exercise_id=" + formulaThExercise.id + ");"
        dbRepo.execSQL(query)
    }
}
