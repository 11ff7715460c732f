/*
 * Represents one training program stored as a row of the SQLite "program" table. An instance is
 * filled from a cursor row, and its _id then drives every query that reads or changes its days,
 * exercises and trainings. Built-in programs take their texts from app resources, while user
 * programs use the stored fields. Semicolon-separated parameter ids are decoded into titles
 * through ProgramManager. The program can be exported as JSON or plain text, and it joins the
 * Postable post system under its manualId with type 1.
 */
package com.torlaria.gymup.data.legacy.notebooks.program

import android.content.ContentValues
import android.database.Cursor
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.DbManager
import com.torlaria.gymup.data.legacy.MyEntity
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.Postable
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager
import com.torlaria.gymup.data.legacy.notebooks.Exercise
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase
import com.google.common.primitives.Ints
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Program. One program is composed of associated [Day]s, sorted by order_num.
 */
class Program : MyEntity, Postable {
    @JvmField
    var name: String? = null
    @JvmField
    var description: String? = null
    @JvmField
    var info: String? = null
    @JvmField
    var isPaid = false
    @JvmField
    var gender: String? = null
    @JvmField
    var frequency: String? = null
    @JvmField
    var level: String? = null
    @JvmField
    var purpose: String? = null
    @JvmField
    var place: String? = null
    @JvmField
    var manualId: Long = -1
    @JvmField
    var srcProgramManualId: Long = -1
    @JvmField
    var comment: String? = null // user comment
    @JvmField
    var isAddedByUser = true
    @JvmField
    var color = -1
    @JvmField
    var addingTime: Long = -1

    /**
     * Application instance captured at construction; used for resource lookups and the localized
     * "or" word in parseParameters.
     */
    private val mApp: GymupApp = GymupApp.get()

    // constructors ---------------------------------------------------------------------------- //
    constructor()

    // loads an existing program from the DB
    @Throws(NoEntityException::class)
    constructor(program_id: Long) {
        // The cursor is closed on both paths; a missing row raises NoEntityException instead of
        // leaving fields at their defaults.
        val c: Cursor = DbManager.getDb().rawQuery("SELECT * FROM program WHERE _id = $program_id;", null)
        if (!c.moveToFirst()) {
            c.close()
            throw NoEntityException()
        }
        init(c)
        c.close()
    }

    /**
     * Reads only the cursor's current row; the cursor is neither moved nor closed, so the caller
     * keeps ownership of it.
     */
    constructor(c: Cursor) {
        init(c)
    }

    /**
     * Column names differ from field names: the "comment" column fills description, and
     * "userComment" fills comment; save and addDay write them back under the same mapping.
     */
    private fun init(c: Cursor) {
        _id = MyLib.getLongSafe(c, "_id")
        manualId = MyLib.getLongSafe(c, "manual_id")
        name = MyLib.getStringSafe(c, "name")
        description = MyLib.getStringSafe(c, "comment")
        info = MyLib.getStringSafe(c, "info")
        isPaid = MyLib.getBooleanSafe(c, "isPaid")
        isAddedByUser = MyLib.getBooleanSafe(c, "isAddedByUser")
        place = MyLib.getStringSafe(c, "place")
        gender = MyLib.getStringSafe(c, "gender")
        frequency = MyLib.getStringSafe(c, "frequency")
        level = MyLib.getStringSafe(c, "level")
        purpose = MyLib.getStringSafe(c, "purpose")
        srcProgramManualId = MyLib.getLongSafe(c, "src_program_manual_id")
        comment = MyLib.getStringSafe(c, "userComment")
        color = MyLib.getIntSafe(c, "color")
        addingTime = MyLib.getLongSafe(c, "addingTime")
    }

    // methods --------------------------------------------------------------------------------- //

    // programs not added by the user take their texts from resources, keyed by the stored name
    fun getName(): String? {
        // For built-in programs the stored name is only a key suffix, so name "abc" is looked up
        // as "res_programNameabc".
        return if (isAddedByUser) name else "res_programName$name".findInRes(mApp)
    }

    fun getDescription(): String? {
        return if (isAddedByUser) description else "res_programComment$name".findInRes(mApp)
    }

    fun getInfo(): String? {
        // User programs never expose info, even when the info field holds a value.
        return if (isAddedByUser) null else "res_programInfo$name".findInRes(mApp)
    }

    /**
     * Order is gender, purpose, place, frequency, level; String.format renders a null decoded
     * value as the text "null".
     */
    fun getTags(): String {
        return String.format(
            "%s \u2022 %s \u2022 %s \u2022 %s \u2022 %s",
            genderAsString, purposeAsString, placeAsString, frequencyAsString, levelAsString
        )
    }

    /**
     * The id and title arrays are parallel: the title for ids[i] is titles[i], which
     * parseParameters relies on.
     */
    val genderAsString: String?
        get() {
            val parameterIds: IntArray = ProgramManager.get().genderIds
            val parameterTitles: Array<String> = ProgramManager.get().genderTitles
            return parseParameters(parameterIds, parameterTitles, gender)
        }

    val placeAsString: String?
        get() {
            val parameterIds: IntArray = ProgramManager.get().placeIds
            val parameterTitles: Array<String> = ProgramManager.get().placeTitles
            return parseParameters(parameterIds, parameterTitles, place)
        }

    val frequencyAsString: String?
        get() {
            val parameterIds: IntArray = ProgramManager.get().frequencyIds
            val parameterTitles: Array<String> = ProgramManager.get().frequencyTitles
            return parseParameters(parameterIds, parameterTitles, frequency)
        }

    val levelAsString: String?
        get() {
            val parameterIds: IntArray = ProgramManager.get().levelIds
            val parameterTitles: Array<String> = ProgramManager.get().levelTitles
            return parseParameters(parameterIds, parameterTitles, level)
        }

    val purposeAsString: String?
        get() {
            val parameterIds: IntArray = ProgramManager.get().purposeIds
            val parameterTitles: Array<String> = ProgramManager.get().purposeTitles
            return parseParameters(parameterIds, parameterTitles, purpose)
        }


    /**
     * Example with ids [1,2,3] and titles [A,B,C]: "1;3" gives "A or C" with the localized word,
     * "2;9" gives "B" because unknown ids are skipped, and a null input or one with no known id
     * gives null.
     */
    private fun parseParameters(
        parameterIds: IntArray,
        parameterTitles: Array<String>,
        parametersStr: String?
    ): String? {
        if (parametersStr == null) {
            return null
        }
        var result: String? = null
        val ids: Array<String> = parametersStr.split(";".toRegex()).toTypedArray()
        for (idStr: String in ids) {
            val index: Int = Ints.indexOf(parameterIds, idStr.toInt())
            if (index == -1) {
                continue
            }
            val parameterTitle: String = parameterTitles[index]
            if (result == null) {
                result = parameterTitle
            } else {
                result += String.format(" %s ", mApp.getString(R.string.msg_or)) + parameterTitle
            }
        }
        return result
    }

    /**
     * Saves values of this program into DB by using this object's id. Then calls onProgramChanged.
     */
    fun save() {
        // Only name, description, comment, color and addingTime are written; the other fields are
        // not persisted here. The update targets _id, so the object must already be loaded or
        // inserted.
        val cv: ContentValues = ContentValues()
        MyLib.putValueOrNull(cv, "name", name)
        MyLib.putValueOrNull(cv, "comment", description)
        MyLib.putValueOrNull(cv, "userComment", comment)
        MyLib.putValueOrNull(cv, "color", color)
        MyLib.putValueOrNull(cv, "addingTime", addingTime)
        DbManager.getDb().update("program", cv, "_id=$_id", null)
        // Runs after the update so ProgramManager is notified of already-stored values.
        ProgramManager.get().onProgramChanged()
    }

    /**
     * Deletes day from DB.
     */
    fun deleteDay(day: Day) {
        deleteDay(day._id)
    }

    /**
     * Deletes day by id from DB. If there is no [Day] with such id, nothing will happen.
     */
    fun deleteDay(day_id: Long) {
        // Turns on SQLite foreign-key enforcement for this connection first, so any foreign-key
        // actions declared on tables referencing day apply to the delete.
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;")
        DbManager.getDb().execSQL("DELETE FROM day WHERE _id=$day_id")
    }


    /**
     * Insert in DB this day. Update day's id, program_id, and orderNum.
     * If day.getOrderNum() <= 0, then create orderNum=now()
     * programId attribute in day object will be ignored, program_id will be this program's id.
     */
    fun addDay(day: Day) {
        val cv: ContentValues = ContentValues()
        MyLib.putValueOrNull(cv, "name", day.name)
        MyLib.putValueOrNull(cv, "comment", day.description)
        MyLib.putValueOrNull(cv, "userComment", day.comment)
        // A non-positive orderNum becomes the current time in milliseconds, which places the day
        // by insertion time when days are sorted by order_num.
        if (day.orderNum <= 0) day.orderNum = System.currentTimeMillis()
        cv.put("order_num", day.orderNum)
        MyLib.putValueOrNull(cv, "color", day.color)
        // The day's previous program_id is overwritten, so the day always lands in this program.
        day.program_id = _id
        cv.put("program_id", day.program_id)
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value becomes
        // the day's _id.
        day._id = DbManager.getDb().insert("day", null, cv)
    }

    /**
     * Returns list of days of this program ordered by order_num. If there are no days, returns
     * empty list.
     */
    val days: List<Day>
        get() {
            val result: ArrayList<Day> = ArrayList()
            val query: String =
                "SELECT * FROM day WHERE program_id=$_id ORDER BY order_num;"
            val c: Cursor = DbManager.getDb().rawQuery(query, null)
            // For an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            c.moveToFirst()
            while (!c.isAfterLast) {
                val day: Day = Day(c)
                // Each loaded day gets this program as owner.
                day.owner = this
                result.add(day)
                c.moveToNext()
            }
            c.close()
            return result
        }

    /**
     * Creates and inserts in DB at first a clone of day, then clones of the day's exercises. Also,
     * sets the clone's orderNum as now().
     */
    fun cloneDayWithContent(day: Day): Day {
        // The source exercises are read before addDay reassigns day._id. The passed object itself
        // is mutated into the clone and returned.
        val origExercises: List<Exercise> = day.rootExercises
        // Giving the clone the current time as orderNum sorts it after days stamped earlier.
        day.orderNum = System.currentTimeMillis()
        addDay(day)
        for (exercise in origExercises) {
            if (!exercise.hasChild) { // simple exercise
                day.addExercise(exercise)
            } else { // superset
                // Children are read from the source superset before the parent is re-added.
                val origChildExercises = exercise.childExercises
                day.addExercise(exercise)
                for (childExercise in origChildExercises) {
                    // Links each child to the parent's id as it stands after addExercise added
                    // that parent to the clone.
                    childExercise.parentId = exercise.id
                    day.addExercise(childExercise)
                }
            }
        }
        return day
    }

    /**
     * Returns next day. If no training in this program, returns first. If last training day, return
     * first. Otherwise, returns the day following the day of the latest training.
     */
    val nextDaySmart: Day?
        get() {
            var lastDay: Day? = null
            // Finds the day of this program's most recent training by startDateTime. Example with
            // days d1, d2 and d3 sorted by order_num: if the last training was on d1 the result is
            // d2, if it was on d3 the result is d1, and with no training the result is d1.
            val query: String = ("SELECT day_id FROM " + "training" + " WHERE day_id IN (" +
                    "SELECT _id FROM day WHERE program_id=" + _id + ") ORDER BY startDateTime DESC LIMIT 1;")
            val cursor: Cursor = DbManager.getDb().rawQuery(query, null)
            if (cursor.moveToFirst()) {
                try {
                    lastDay = Day(cursor.getLong(0))
                } catch (e: NoEntityException) {
                    // If that day row no longer exists, the error is logged and the first day is
                    // returned.
                    Timber.e(e)
                }
            }
            cursor.close()
            if (lastDay == null) return firstDay
            val nextDay: Day? = getNextDay(lastDay)
            if (nextDay == null) return firstDay
            return nextDay
        }

    /**
     * Returns next day of this program by day's order num. If there is no next day, return null.
     */
    fun getNextDay(day: Day): Day? {
        var result: Day? = null
        // The comparison is strict and ascending and only the first row is read, so a day sharing
        // the same order_num is never chosen as the next day.
        val query: String = "SELECT * FROM day WHERE program_id=$_id " +
                "AND order_num >" + day.orderNum + " ORDER BY order_num ASC;"
        val c: Cursor = DbManager.getDb().rawQuery(query, null)
        if (c.moveToFirst()) result = Day(c)
        c.close()
        return result
    }

    val firstDay: Day?
        /**
         * Returns first day (smallest order_num) of this program. If no days found, returns null.
         */
        get() {
            // Loads all days only to take the one with the smallest order_num.
            val days: List<Day> = days
            return if (days.isNotEmpty()) days[0] else null
        }

    /**
     * Returns distinct th_exercise_id values of the exercises in this program's days.
     */
    fun getThExercisesIds(): List<Long> {
        val result: ArrayList<Long> = ArrayList()
        // NULL ids are excluded and DISTINCT collapses repeats, so an exercise used on several
        // days appears once.
        val query: String =
            "SELECT DISTINCT th_exercise_id FROM exercise WHERE th_exercise_id IS NOT NULL AND day_id IN (" +
                    "SELECT _id FROM day WHERE program_id = " + _id + ");"
        val cursor: Cursor = DbManager.getDb().rawQuery(query, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            result.add(cursor.getLong(0))
            cursor.moveToNext()
        }
        cursor.close()
        return result
    }


    val json: JSONObject
        @Throws(JSONException::class)
        get() {
            val result: JSONObject = JSONObject()
            result.put("name", name)
            // description, comment and src_id are written only when set; src_id is omitted at its
            // default of -1.
            if (description != null) {
                result.put("description", description)
            }
            if (comment != null) {
                result.put("comment", comment)
            }
            if (srcProgramManualId != -1L) {
                result.put("src_id", srcProgramManualId)
            }
            val daysJson: JSONArray = JSONArray()
            run {
                // Days are exported in order_num order, each by its own getJson.
                for (day: Day in days) {
                    daysJson.put(day.getJson())
                }
            }
            result.put("days", daysJson)
            return result
        }

    /**
     * Builds a text listing: the program header, then days numbered from 1, each root exercise
     * numbered from 1 with a three-space spacer, and superset children labeled by
     * MyLib.getCharForNumber starting at 1. Child lines are appended without a preceding newline.
     */
    fun getContentAsText(): StringBuilder {
        val result: StringBuilder = StringBuilder()
            .append(getPlainInfo(""))
        var dayN: Int = 1
        for (day: Day in days) {
            result.append("\n").append(day.getPlainInfo("", dayN++))
            var exN: Int = 1
            for (exercise: Exercise in day.rootExercises) {
                result.append("\n").append(exercise.getPlainInfo("   ", exN++.toString()))
                if (exercise.hasChild) {
                    var ssN: Int = 1
                    for (subExercise: Exercise in exercise.childExercises) {
                        result.append(
                            subExercise.getPlainInfo("   ", MyLib.getCharForNumber(ssN++))
                        )
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns program info: name, description and comment
     */
    private fun getPlainInfo(spacer: String?): StringBuilder {
        // Each present line is prefixed with spacer and ends with a newline; null description or
        // comment lines are skipped.
        val info: StringBuilder = StringBuilder()
        info.append(spacer).append(name).append("\n")
        if (description != null) info.append(spacer).append(description).append("\n")
        if (comment != null) info.append(spacer).append(comment).append("\n")
        return info
    }

    /**
     * Concatenates five fields without separators; days and exercises do not contribute.
     */
    fun getFingerprint(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        stringBuilder.append(name)
        stringBuilder.append(description)
        stringBuilder.append(comment)
        stringBuilder.append(addingTime)
        stringBuilder.append(color)
        return stringBuilder.toString()
    }

    /**
     * The Postable id is manualId, not the database _id, and it stays -1 when unset.
     */
    override fun getId(): Long {
        return manualId
    }

    override fun getType(): Int {
        // Type 1 matches the type passed to GetPostsUseCase in getPosts.
        return 1
    }

    override suspend fun getPosts(): List<Post> {
        return KoinJavaComponent.get<GetPostsUseCase>(GetPostsUseCase::class.java).execute(1, manualId)
    }

    override suspend fun addPost(post: Post): Boolean {
        return KoinJavaComponent.get<AddPostUseCase>(AddPostUseCase::class.java).execute(post)
    }

    override suspend fun updatePost(post: Post): Boolean {
        return KoinJavaComponent.get<UpdatePostUseCase>(UpdatePostUseCase::class.java).execute(post)
    }

    override suspend fun deletePost(postId: Long): Boolean {
        return KoinJavaComponent.get<DeletePostUseCase>(DeletePostUseCase::class.java).execute(postId)
    }

    /**
     * A program is locked only when it is paid, is not user-added, the app lacks full access, and
     * ConfigManager does not allow locked programs.
     */
    override fun isLocked(): Boolean {
        if (!isPaid) return false
        if (isAddedByUser) return false
        if (GymupApp.get().isFullAccess()) return false
        return !ConfigManager.allowLockedPrograms
    }

}
