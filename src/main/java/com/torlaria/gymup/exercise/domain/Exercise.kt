/*
 * Models one exercise entry that belongs either to a program day or to a workout, and maps it to
 * and from a database row; the owner value picks the table (exercise for a day, workout for a
 * workout). Constructors load a row by id, wrap a cursor row or copy another exercise, init reads
 * the columns into fields, and save writes them back to the same table. A superset is a parent
 * whose children are rows whose parent_id equals its id; they are queried on demand and kept in
 * loadedChildExercises. Missing rests are filled from the latest matching exercise through
 * WorkoutRepo or from preferences, and missing measures from the last done exercise or the
 * ThExercise type. The loaded Day, Workout and ThExercise are cached per instance, and -1 marks an
 * unset numeric field throughout.
 */
package com.torlaria.gymup.exercise.domain

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.app_wear.utils.DateUtils
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.common.data.NoEntityException
import com.torlaria.gymup.common.domain.ExerciseOwnerInterface
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.findInRes
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.Day
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.inject

import timber.log.Timber

/**
 * Open so subclasses can override fingerprint, getJson and getPlainInfo; childExercises builds
 * WExercise children for workout owners and stores them as Exercise.
 */
open class Exercise {
    /**
     * Stays -1 until init reads _id from a row; save updates the row with this _id, so it must be
     * set before saving.
     */
    var id: Long = -1
    /**
     * 1 - exercise belongs to training day, 2 - exercise belongs to workout
     */
    var owner: Int = -1
    /**
     * init takes it from day_id for day owners and training_id for workout owners;
     * getAbstractOwner, day and getWorkout load the owner by it.
     */
    var ownerId: Long = -1 // day_id or workout_id, depending on owner
    /**
     * isRoot tests for exactly -1 and isInsideSuperset for a value above 0, so a parentId of 0
     * makes both return false.
     */
    var parentId = -1L // parent for child, must be >0
    /**
     * Set to the creation time in milliseconds by the simple constructors; childExercises sorts
     * siblings by the stored order_num, and init turns a stored 0 into -1.
     */
    var orderNum = -1L
    var thExerciseId = -1L // id of ThExercise
    /**
     * The three rests use -1 for unset: calcParamsIfNecessary fills them, allRestDurations shows
     * the auto text for them, and getJson leaves them out.
     */
    var restAfterWarming = -1 // in seconds
    var restAfterWorking = -1 // in seconds
    var restAfterExercise = -1 // in seconds
    var color = -1
    /**
     * Kept in kg; oneRepMaxSmart converts it to the locale's unit only for display.
     */
    var oneRepMax = -1f // in kg
    var isSuperset = false
    /**
     * For user-added exercises this is the rule text itself; otherwise getRule uses it as the
     * suffix of a resource name.
     */
    var rule: String? = null
    var tag: String? = null
    /** In most cases it is set according to previous workout */
    var isMeasureWeight = false
    /** In most cases it is set according to previous workout */
    var isMeasureDistance = false
    /** In most cases it is set according to previous workout */
    var isMeasureTime = false
    /** In most cases it is set according to previous workout */
    var isMeasureReps = false
    private var cachedDay: Day? = null
    private var cachedWorkout: Workout? = null
    var cachedChildExercises: List<Exercise> = ArrayList()
    /**
     * childExercises replaces this list on every read, while childExercisesCached reuses it once
     * it has been set.
     */
    private var loadedChildExercises: MutableList<Exercise>? = null // use getChildExercises() or getChildExercisesCached() instead
    private var cachedThExercise: ThExercise? = null // use getThExercise() instead

    /**
     * The repositories are resolved lazily through Koin on first access, so the loading
     * constructors resolve dbRepo while the object is being built.
     */
    protected val  resRepo : ResRepo by inject(ResRepo::class.java)
    protected val dbRepo : DbRepo by inject(DbRepo::class.java)
    protected val prefRepo : PrefRepo by inject(PrefRepo::class.java)
    protected val localeRepo : LocaleRepo by inject(LocaleRepo::class.java)
    protected val workoutRepo : WorkoutRepo by inject(WorkoutRepo::class.java)

    companion object {
        const val OWNER_DAY = 1
        const val OWNER_WORKOUT = 2

        /** metric - result in kg */
        const val MEASURE_WEIGHT_METRIC = 1
        const val MEASURE_TIME = 2
        const val MEASURE_DISTANCE_METRIC = 3
        /** result in repetitions */
        const val MEASURE_REPS = 4
        /** imperial - result in pounds */
        const val MEASURE_WEIGHT_IMPERIAL = 5
        const val MEASURE_DISTANCE_IMPERIAL = 6
    }

    /**
     * Creates simple exercise with order num = current timestamp
     */
    constructor() {
        orderNum = System.currentTimeMillis()
    }

    /**
     * Creates simple exercise with order num = current timestamp
     * @param owner OWNER_DAY or OWNER_WORKOUT
     */
    constructor(owner: Int) {
        orderNum = System.currentTimeMillis()
        this.owner = owner
    }

    /**
     * This constructor gets data from database by exercise_id
     * @param exerciseId id by database
     * @param owner OWNER_DAY or OWNER_WORKOUT
     * @throws NoEntityException
     */
    @Throws(NoEntityException::class)
    constructor(exerciseId: Long, owner: Int) {
        // The owner selects the table: OWNER_DAY reads from exercise, OWNER_WORKOUT from workout.
        var sql : String? = null

        if(owner == OWNER_DAY)
            sql = "SELECT * FROM exercise WHERE _id = $exerciseId;"
        else if(owner == OWNER_WORKOUT)
            sql = "SELECT * FROM workout WHERE _id = $exerciseId;"

        val cursor = dbRepo.rawQuery(sql!!)
        // With no row for this id the cursor is closed first and NoEntityException is thrown, so
        // no half-filled object escapes.
        if (!cursor.moveToFirst()) {
            cursor.close()
            throw NoEntityException()
        }

        init(cursor, owner)
        cursor.close()
    }

    /**
     * Creates exercise from the current cursor row
     */
    constructor(c: Cursor, owner: Int){
        // The cursor must already be positioned on a row; it is not moved or closed here, so the
        // caller keeps ownership of it.
        init(c, owner)
    }

    /**
     * Constructor for clone exercise.
     * Does not copy id, owner and ownerId
     */
    constructor(clonedExercise: Exercise) {
        // Fields not copied keep their initializer values: id, owner and ownerId stay -1, tag
        // stays null and the caches are empty; orderNum is taken from the source rather than the
        // current time.
        isSuperset = clonedExercise.isSuperset
        parentId = clonedExercise.parentId
        thExerciseId = clonedExercise.thExerciseId
        rule = clonedExercise.rule
        orderNum = clonedExercise.orderNum
        isMeasureWeight = clonedExercise.isMeasureWeight
        isMeasureDistance = clonedExercise.isMeasureDistance
        isMeasureTime = clonedExercise.isMeasureTime
        isMeasureReps = clonedExercise.isMeasureReps
        restAfterWorking = clonedExercise.restAfterWorking
        restAfterWarming = clonedExercise.restAfterWarming
        restAfterExercise = clonedExercise.restAfterExercise
        color = clonedExercise.color
        oneRepMax = clonedExercise.oneRepMax
    }

    ////////////////////////  Getters and setters  ///////////////////////////////

    private fun isAllParamsFilled(): Boolean {
        // Only the three rests and oneRepMax are checked; the measure flags and color do not count
        // toward being filled.
        return restAfterWarming != -1 && restAfterWorking != -1 &&
                restAfterExercise != -1 && oneRepMax != -1f
    }

    /** Sets measures (weight, time, distance, reps) as in the last done exercise,
     * or by the exercise type if there is none. Does nothing if there is no ThExercise.
     */
    fun calcOptimalMeasures() {
        // getThExercise returns null when thExerciseId is -1 or its row cannot be loaded, and in
        // that case every flag is left as it was.
        val thExercise = getThExercise() ?: return

        // All flags are cleared first, so no earlier combination survives alongside the copied or
        // type-based one.
        isMeasureWeight = false
        isMeasureTime = false
        isMeasureDistance = false //TODO support measure distance!!
        isMeasureReps = false

        // When an earlier done exercise with the same ThExercise exists, its four flags are copied
        // unchanged and the type is ignored.
        val lastDoneExercise = workoutRepo.getLastDoneExercise(thExercise)
        if (lastDoneExercise != null) {
            isMeasureWeight = lastDoneExercise.isMeasureWeight
            isMeasureTime = lastDoneExercise.isMeasureTime
            isMeasureDistance = lastDoneExercise.isMeasureDistance //TODO support measure distance!!
            isMeasureReps = lastDoneExercise.isMeasureReps
        } else {
            // Example: type 3 sets only time, type 2 sets distance and time, and any other type,
            // including unknown ones, sets weight and reps.
            when(thExercise.type) {
                2 -> {
                    isMeasureDistance = true //TODO support measure distance!!
                    isMeasureTime = true
                }
                3 -> isMeasureTime = true
                else -> {
                    isMeasureWeight = true
                    isMeasureReps = true
                }
            }
        }
    }

    /**
     * Calculates restTime and oneRepMax on base of last this exercise or adding new if necessary
     */
    fun calcParamsIfNecessary() {
        if (isAllParamsFilled()) {
            return
        }

        // Both preferences default to 1 when unset.
        val restTypeCalculatingWay = prefRepo.getInt("restTypeCalculatingWay", 1)
        val oneRepMaxCalculatingWay = prefRepo.getInt("oneRepMaxCalculatingWay", 1)

        // try to find same exercise
        if (restTypeCalculatingWay == 1 || oneRepMaxCalculatingWay == 1) {
            val lastSameExercise = workoutRepo.getLastSameExercise(this)
            if (lastSameExercise != null) {
                if (restTypeCalculatingWay == 1 && restAfterWarming == -1) {
                    restAfterWarming = lastSameExercise.restAfterWarming
                }
                if (restTypeCalculatingWay == 1 && restAfterWorking == -1) {
                    restAfterWorking = lastSameExercise.restAfterWorking
                }
                if (restTypeCalculatingWay == 1 && restAfterExercise == -1) {
                    restAfterExercise = lastSameExercise.restAfterExercise
                }
                if (oneRepMaxCalculatingWay == 1 && oneRepMax == -1f) {
                    oneRepMax = lastSameExercise.oneRepMax
                }
            }
        }

        // The second check skips the preference step when the copied values completed every field.
        if (isAllParamsFilled()) {
            return
        }

        // write global params, if necessary
        if ((restTypeCalculatingWay == 1 || restTypeCalculatingWay == 2)) {
            if (restAfterWarming == -1) {
                restAfterWarming = prefRepo.getRestTime1()
            }
            if (restAfterWorking == -1) {
                restAfterWorking = prefRepo.getRestTime2()
            }
            if (restAfterExercise == -1) {
                restAfterExercise = prefRepo.getRestTime3()
            }
        }
    }

    /**
     * Loads the owner on the first call
     * @return Day or Workout
     */
    fun getAbstractOwner(): ExerciseOwnerInterface {
        // OWNER_DAY loads a Day and every other owner value loads a Workout; a loaded owner is
        // cached and reused on later calls.
        if (owner == OWNER_DAY) {
            if (cachedDay == null) {
                try {
                    cachedDay = Day(ownerId)
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
            return cachedDay as ExerciseOwnerInterface
        } else {
            if (cachedWorkout == null) {
                try {
                    cachedWorkout = Workout(ownerId)
                } catch (e: Exception) {
                }
            }
            return cachedWorkout as ExerciseOwnerInterface
        }
    }

    /**
     * Returns smart formatted rests for exercise, or null if none of them is set
     * @return smth like: ".../4:05/4:25"
     */
    val allRestDurations: String?
        get() {
            // Returns null only when all three rests are unset; otherwise each unset one shows the
            // auto text, in the order warming, working, exercise. Example: -1, 245 and 265 give
            // the auto text followed by the two formatted times, joined by slashes.
            if (restAfterWarming == -1 && restAfterWorking == -1 && restAfterExercise == -1) {
                return null
            }

            val stringRestAfterWarming =
                if (restAfterWarming == -1) resRepo.res.getString(R.string.exercise_restAuto_msg) else DateUtils.getSmartFormattedTime(
                    restAfterWarming
                )
            val stringRestAfterWorking =
                if (restAfterWorking == -1) resRepo.res.getString(R.string.exercise_restAuto_msg) else DateUtils.getSmartFormattedTime(
                    restAfterWorking
                )
            val stringRestAfterExercise =
                if (restAfterExercise == -1) resRepo.res.getString(R.string.exercise_restAuto_msg) else DateUtils.getSmartFormattedTime(
                    restAfterExercise
                )
            return String.format(
                "%1\$s/%2\$s/%3\$s",
                stringRestAfterWarming,
                stringRestAfterWorking,
                stringRestAfterExercise
            )
        }

    /**
     * Every read runs a new query and replaces loadedChildExercises, so changes in the table show
     * up here but each access costs a database round trip.
     */
    val childExercises: MutableList<Exercise>
        get() {
            loadedChildExercises = ArrayList()
            var sql: String? = null

            if (owner == OWNER_DAY)
                sql = "SELECT * FROM exercise WHERE parent_id = $id ORDER BY order_num;"
            else
                sql = "SELECT * FROM workout WHERE parent_id = $id ORDER BY order_num;"

            val cursor = dbRepo.rawQuery(sql!!)
            // With no children moveToFirst fails, isAfterLast is already true, the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst()
            while (!cursor.isAfterLast()) {
                val exercise: Exercise
                // Children of workout exercises are built as WExercise; all others are built as
                // Exercise with this exercise's owner.
                if (owner == OWNER_WORKOUT) {
                    exercise = WExercise(cursor)
                } else {
                    exercise = Exercise(cursor, owner)
                }
                loadedChildExercises!!.add(exercise)

                cursor.moveToNext()
            }
            cursor.close()
            return loadedChildExercises as MutableList<Exercise>
        }

    val childExercisesCached: List<Exercise>
        get() {
            // Queries only if no list has been loaded yet; after that it returns the last loaded
            // list even if child rows have changed since.
            return if (loadedChildExercises != null)
                loadedChildExercises as MutableList<Exercise>
            else
                childExercises
        }

    /** If exercise is superset shows all childs */
    val commonTitle: String
        get() {
            val sb = StringBuilder()
            // A plain exercise needs a loadable ThExercise; a superset lists its children numbered
            // from 1. Example: two children A and B give the superset title, a colon, then " 1. A
            // 2. B".
            if (!isSuperset) {
                val thExercise = getThExercise()
                sb.append(thExercise!!.getBestName())
            } else {
                sb.append(resRepo.res.getString(R.string.exercise_superset_title))
                sb.append(":")
                var i = 1
                for (exercise in childExercises) {
                    val thExercise = exercise.getThExercise()
                    val s = String.format(" %d. %s", i, thExercise!!.getBestName())
                    sb.append(s)
                    i++
                }
            }
            return sb.toString()
        }

    /**
     * @return Day or null, loaded on the first call
     */
    val day: Day?
        get() {
            // A failed load is logged and null is returned, and the load is tried again on the
            // next read.
            if (cachedDay == null) {
                try {
                    cachedDay = Day(ownerId)
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
            return cachedDay
        }

    /**
     * Values are concatenated with no separators, with booleans as true or false. A superset uses
     * its children's fingerprints from the cached list instead of thExerciseId, and id, owner,
     * parentId and tag are never part of it.
     */
    open val fingerprint: String
        get() {
            val result = StringBuilder()

            if (isSuperset) {
                for (exercise in childExercisesCached)
                    result.append(exercise.fingerprint)
            } else
                result.append(thExerciseId)

            result
                .append(isMeasureWeight)
                .append(isMeasureDistance)
                .append(isMeasureTime)
                .append(isMeasureReps)
                .append(orderNum)
                .append(restAfterWarming)
                .append(restAfterWorking)
                .append(restAfterExercise)
                .append(color)
                .append(oneRepMax)
                .append(rule)

            return result.toString()
        }

    /**
     * Returns JSON object.
     *
     * Structure if simple exercise: {"thExercise":{"id":23} or {"name":"..."}, "isMeasureWeight":true, "isMeasureDistance":true, "isMeasureTime":true, "isMeasureReps":true, "rule":"...", "restTime":62, "restTimeAfterWarming":62, "restTimeAfterExercise":34, "color":1}
     * Structure if superset: {"childExercises":[exercise1, exercise2], "restTime":62, "restTimeAfterWarming":62, "restTimeAfterExercise":34, "color":1}
     *
     * @return {@link JSONObject}
     * @throws JSONException related to saving data into json
     */
    @Throws(JSONException::class)
    open fun getJson(): JSONObject {
        val result = JSONObject()

        // A plain exercise needs a loadable ThExercise. A user-added one is written by its custom
        // name and any other one by its id.
        if (!isSuperset) {
            val thExerciseJson = JSONObject()
            if (getThExercise()!!.isAddedByUser)
                thExerciseJson.put("name", getThExercise()!!.getCustomName())
            else
                thExerciseJson.put("id", thExerciseId)

            result.put("thExercise", thExerciseJson)
            if (isMeasureWeight)
                result.put("isMeasureWeight", true)
            if (isMeasureDistance)
                result.put("isMeasureDistance", true)
            if (isMeasureTime)
                result.put("isMeasureTime", true)
            if (isMeasureReps)
                result.put("isMeasureReps", true)
            if (rule != null)
                result.put("rule", rule)
        } else {
            // Children come from a fresh childExercises query, and each child writes itself
            // through its own getJson, which subclasses may override.
            val childsJsonArray = JSONArray()
            for (exercise in childExercises){
                childsJsonArray.put(exercise.getJson())
            }
            result.put("childExercises", childsJsonArray)
        }
        // Only set values are written, with restAfterWorking under the key restTime as in the
        // database; oneRepMax, orderNum and tag are never exported.
        if (restAfterWorking != -1)
            result.put("restTime", restAfterWorking)
        if (restAfterWarming != -1)
            result.put("restTimeAfterWarming", restAfterWarming)
        if (restAfterExercise != -1)
            result.put("restTimeAfterExercise", restAfterExercise)
        if (color != -1)
            result.put("color", color)

        return result
    }

    val measureForIos : Int
        get() {
            // Checks run in this order and the first match wins. Example: weight, reps and time
            // together give 1, weight with time gives 5, reps alone gives 1, and no flags give -1.
            if (isMeasureWeight && isMeasureReps)
                return 1
            if (isMeasureDistance && isMeasureTime) //TODO support measure distance!!
                return 4
            if (isMeasureWeight && isMeasureTime)
                return 5
            if (isMeasureDistance) //TODO support measure distance!!
                return 3
            if (isMeasureTime)
                return 2
            if (isMeasureWeight || isMeasureReps)
                return 1

            return -1
        }

    /**
     * Считает количество измеряемых параметров.
     */
    fun getMeasuresAmount(): Int {
        // Counts the set flags, so the result is between 0 and 4.
        var result = 0

        if (isMeasureWeight)
            result++
        if (isMeasureDistance) //TODO support measure distance!!
            result++
        if (isMeasureTime)
            result++
        if (isMeasureReps)
            result++

        return result
    }

    /**
     * Returns the next exercise of the parent, or null if this exercise is root or the last one
     */
    fun getNextExerciseInCircuit(): Exercise? {
        // Each call loads the parent from the database and queries its children again, then finds
        // this exercise among them by id.
        if (isRoot()) return null

        val siblings = getParent()!!.childExercises
        var myIndex = -1
        for (i in siblings.indices)
            if (siblings[i].id == id)
                myIndex = i

        // When this id is not among the siblings, for example before the exercise is saved, there
        // is no next exercise.
        if (myIndex == -1) return null

        if (++myIndex < siblings.size) {
            return siblings[myIndex]
        }
        return null
    }

    /**
     * Like getNextExerciseInCircuit, but after the last sibling it wraps around to the first.
     * Example: with three siblings, the one at index 2 returns the one at index 0.
     */
    fun getNextExerciseInSuperset(): Exercise? {
        if (isRoot()) return null

        val siblings = getParent()!!.childExercises
        var myIndex = -1
        for (i in siblings.indices)
            if (siblings[i].id == id)
                myIndex = i

        if (myIndex == -1) return null

        if (++myIndex < siblings.size) {
            return siblings[myIndex]
        } else {
            return siblings[0]
        }
    }

    /**
     * @return possible result: "1RM: 23kg", null
     */
    val oneRepMaxSmart: String?
        get() {
            // An unset value of -1 gives no text.
            if (oneRepMax == -1f)
                return null

            // The unit code chosen by the locale's metric setting is used both to convert from kg
            // and to format the value.
            val unit = if (localeRepo.metricSystem) 1 else 3
            val oneRepMaxInUnit = UnitHelper.convert(oneRepMax, UnitHelper.UNIT_WEIGHT_KG, unit)
            val oneRepMaxForDisplay = UnitHelper.getValUnit2(resRepo.res, oneRepMaxInUnit, unit)
            return resRepo.res.getString(R.string.exercise_1pm_msg, oneRepMaxForDisplay)
        }

    fun getParent(): Exercise? {
        // A new Exercise is loaded from the database on every call and not cached; when its row is
        // missing the error is logged and null is returned.
        if (parentId != -1L)
            try {
                return Exercise(parentId, owner)
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        return null
    }

    /**
     * @return full info for export, share, print
     */
    open fun getPlainInfo(offset: String, num: String): StringBuilder {
        // The offset prefixes every line and num precedes ". ". Example: offset "  " and num "2"
        // start with "  2. " and the name. Rule newlines become spaces so the rule stays on one
        // line.
        val result = StringBuilder()

        val exName: String?
        exName = if (!isSuperset) {
            getThExercise()!!.getBestName()
        } else {
            resRepo.res.getString(R.string.exercise_superset_title)
        }

        result.append(offset).append(num).append(". ").append(exName).append("\n")

        // add rule
        if (!isSuperset && rule != null)
            result.append(offset).append(rule!!.replace("\n", " ")).append("\n")
        // add rests
        if (isRoot()) {
            val allRests = allRestDurations
            if (allRests != null)
                result.append(offset).append(allRests).append("\n")
        }

        return result
    }

    /**
     * @return exercise rule or null
     */
    fun getRule(isAddedByUser: Boolean): String? {
        if (isAddedByUser)
            return rule
        else {
            // For built-in exercises the rule is a key. Example: rule "5" looks up the resource
            // named res_exerciseRule5 with findInRes.
            val res: String = "res_exerciseRule" + rule
            return findInRes(res, resRepo.res)
        }
    }

    /**
     * @return ThExercise or null
     */
    fun getThExercise(): ThExercise? {
        // Only a successful load is cached, so a failed one is tried again on the next call;
        // setThExercise clears the cache.
        if (cachedThExercise == null) {
            if (thExerciseId != -1L) {
                try {
                    cachedThExercise = ThExercise(thExerciseId)
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }
        return cachedThExercise
    }

    fun getWorkout(): Workout? {
        // The cached workout is reused only while its id still matches ownerId, so changing
        // ownerId makes the next call load again.
        if (cachedWorkout != null && cachedWorkout!!.id == ownerId)
            return cachedWorkout
        else {
            try {
                cachedWorkout = Workout(ownerId)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return cachedWorkout
        }
    }

    ////////////////////////  MISC METHODS  ////////////////////////////////


    /**
     * @param owner OWNER_DAY or OWNER_WORKOUT
     */
    fun init(c: Cursor, owner: Int) {
        this.owner = owner
        // ownerId is read only for the two known owners; for any other value it keeps its previous
        // value.
        if (owner == OWNER_DAY) {
            ownerId = MyLib.getLongSafe(c, "day_id")
        } else if (owner == OWNER_WORKOUT) {
            ownerId = MyLib.getLongSafe(c, "training_id")
        }
        // _id is required: a missing column throws instead of falling back to a default.
        id = c.getLong(c.getColumnIndexOrThrow("_id"))
        // Any hasChild value other than the -1 that getIntSafe returns marks a superset.
        isSuperset = MyLib.getIntSafe(c, "hasChild") != -1
        parentId = MyLib.getLongSafe(c, "parent_id")
        thExerciseId = MyLib.getLongSafe(c, "th_exercise_id")
        rule = MyLib.getStringSafe(c, "rule")
        orderNum = MyLib.getLongSafe(c, "order_num")
        if (orderNum == 0L) orderNum = -1
        // A flag is true whenever its column is not NULL, whatever value is stored, and the four
        // columns must exist or getColumnIndexOrThrow throws.
        isMeasureWeight = !c.isNull(c.getColumnIndexOrThrow("isMeasureWeight"))
        isMeasureDistance = !c.isNull(c.getColumnIndexOrThrow("isMeasureDistance"))
        isMeasureTime = !c.isNull(c.getColumnIndexOrThrow("isMeasureTime"))
        isMeasureReps = !c.isNull(c.getColumnIndexOrThrow("isMeasureReps"))
        restAfterWorking = MyLib.getIntSafe(c, "restTime")
        restAfterWarming = MyLib.getIntSafe(c, "restTimeAfterWarming")
        restAfterExercise = MyLib.getIntSafe(c, "restTimeAfterExercise")
        color = MyLib.getIntSafe(c, "color")
        oneRepMax = MyLib.getFloatSafe(c, "oneRepMax")
    }

    fun isInsideSuperset(): Boolean {
        return parentId > 0L
    }

    fun isRoot(): Boolean {
        return (parentId == -1L)
    }

    fun save() {
        // save only updates the existing row with this id and never inserts. For owners other than
        // the two known ones the values are built but nothing is written.
        val cv = ContentValues()
        MyLib.putValueOrNull(cv, "hasChild", isSuperset)
        MyLib.putValueOrNull(cv, "parent_id", parentId)
        MyLib.putValueOrNull(cv, "th_exercise_id", thExerciseId)
        // At least one measure must be stored, so with all four flags off the field itself is
        // switched to weight before saving.
        if (!isMeasureWeight && !isMeasureDistance && !isMeasureReps && !isMeasureTime)
            isMeasureWeight = true //TODO think 0_o
        MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight)
        MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance) //TODO support measure distance!!
        MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime)
        MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps)
        MyLib.putValueOrNull(cv, "rule", rule)
        MyLib.putValueOrNull(cv, "order_num", orderNum)
        MyLib.putValueOrNull(cv, "restTime", restAfterWorking)
        MyLib.putValueOrNull(cv, "restTimeAfterWarming", restAfterWarming)
        MyLib.putValueOrNull(cv, "restTimeAfterExercise", restAfterExercise)
        MyLib.putValueOrNull(cv, "color", color)
        MyLib.putValueOrNull(cv, "oneRepMax", oneRepMax)
        if (owner == OWNER_DAY) {
            dbRepo.db.update("exercise", cv, "_id=$id", null)
        } else if (owner == OWNER_WORKOUT) {
            dbRepo.db.update("workout", cv, "_id=$id", null)
            // Only workout-owned exercises notify WorkoutRepo that their workout changed; saving a
            // day exercise sends no notification.
            workoutRepo.registerWorkoutChanged(ownerId)
        }
    }

    /**
     * Sets a loaded owner so that getAbstractOwner and day skip the load; getWorkout still loads
     * again if the workout's id differs from ownerId.
     */
    fun setOwner (day: Day) { cachedDay = day }

    fun setOwner (workout: Workout) { cachedWorkout = workout }

    /**
     * Set thExerciseId, invalidate cached ThExercise, new ThExercise will be created if required
     */
    fun setThExercise(thExerciseId: Long) {
        // The cache is cleared so the next getThExercise loads the ThExercise for the new id.
        this.thExerciseId = thExerciseId
        this.cachedThExercise = null
    }

}
