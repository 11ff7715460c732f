/*
 * Program is a training-program entity that is read from and written to the SQLite "program"
 * table, and it reaches its child "day" rows through raw queries keyed by its id. Its repositories
 * come lazily from Koin. For built-in programs, display text comes from resource lookups keyed by
 * name, and parameter codes are turned into readable text through maps held by ProgramRepo.
 * Besides storage, it adds, clones and deletes days, works out which day to train next, builds
 * JSON and plain-text exports, and sends post operations to use cases. Its posts are keyed by
 * manualId, not by the row id.
 */
package com.torlaria.gymup.program.domain

import android.content.ContentValues
import android.database.Cursor
import com.torlaria.gymup.R
import com.torlaria.gymup.common.data.NoEntityException
import com.torlaria.gymup.common.domain.MyEntity
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.findInRes
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.entity.Postable
import com.torlaria.gymup.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

class Program : MyEntity, Postable {
    /**
     * Stays -1 unless it is loaded from a row, and it is the key that getPostId hands to the post
     * use cases.
     */
    var manualId = -1L
    var name: String? = null
    var description: String? = null
    var info: String? = null
    var isPaid = false
    /**
     * -1 means the program has no source program, and json then leaves out "src_id".
     */
    var srcProgramManualId = -1L
    /**
     * When this is false, the display getters switch to resource lookups and isLocked goes on to
     * check payment and access.
     */
    var isAddedByUser = true
    var place: String? = null
    var gender: String? = null
    var frequency: String? = null
    var level: String? = null
    var purpose: String? = null
    var comment: String? = null /* user comment */
    var color = -1 /* user color */
    var addingTime = -1L

    /**
     * Koin's inject is lazy, so each repository is resolved on first use, and a program built with
     * the no-arg constructor touches none of them until a database or display member is read.
     */
    private val resRepo: ResRepo by inject(ResRepo::class.java)
    private val dbRepo: DbRepo by inject(DbRepo::class.java)
    private val configRepo: ConfigRepo by inject(ConfigRepo::class.java)
    private val billingAggregatorRepo: BillingAggregatorRepo by inject(BillingAggregatorRepo::class.java)
    private val programRepo: ProgramRepo by inject(ProgramRepo::class.java)

    constructor()

    constructor(programId: Long) {
        // Throws NoEntityException when no row has this id; the cursor is closed on both the found
        // path and the missing path.
        val c = dbRepo.rawQuery("SELECT * FROM program WHERE _id = $programId;")
        if (c.moveToFirst()) {
            init(c)
        } else {
            c.close()
            throw NoEntityException()
        }
        c.close()
    }

    constructor(c: Cursor) {
        init(c)
    }

    private fun init(c: Cursor) {
        id = MyLib.getLongSafe(c, "_id")
        manualId = MyLib.getLongSafe(c, "manual_id")
        name = MyLib.getStringSafe(c, "name")
        // The "comment" column holds description and "userComment" holds comment; save and addDay
        // use the same mapping.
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

    /**
     * Creates string from symbol ids separated by the ';'. This ids will be transformed to values of
     * params.
     */
    private fun extractParamStr(map: Map<Int, String>, paramsStr: String?): String? {
        // Example: with paramsStr "1;3", where map[1]="A" and map[3]="B", the result is "A", then
        // " " plus R.string.msg_or plus " ", then "B"; a single id returns just its mapped value.
        if (paramsStr == null) return null
        var res: String? = null
        // Each ';'-separated token must parse as an Int, because toInt throws on anything else.
        val ids = paramsStr.split(";".toRegex()).toTypedArray()
        for (id in ids) {
            val value = map[id.toInt()]
            if (res == null) res = value // first value
            else res += String.format(" %s ", resRepo.getRes().getString(R.string.msg_or)) + value
        }
        return res
    }

    val nameStr: String?
        get() = if (isAddedByUser) name
        else findInRes("res_programName$name", resRepo.getRes())
    val infoStr: String?
        get() = if (isAddedByUser) null
        else findInRes("res_programInfo$name", resRepo.getRes())
    val descriptionStr: String?
        get() =
            if (isAddedByUser) description
            else findInRes("res_programComment$name", resRepo.getRes())
    val genderStr: String?
        get() = extractParamStr(programRepo.genderMap, gender)
    val placeStr: String?
        get() = extractParamStr(programRepo.placeMap, place)
    val levelStr: String?
        get() = extractParamStr(programRepo.levelMap, level)
    val purposeStr: String?
        get() = extractParamStr(programRepo.purposeMap, purpose)
    val frequencyStr: String?
        get() = extractParamStr(programRepo.frequencyMap, frequency)
    val tags: String
        /** @return string with program parameters. Tags. */
        get() = String.format(
            "%s \u2022 %s \u2022 %s \u2022 %s \u2022 %s",
            genderStr,
            purposeStr,
            placeStr,
            frequencyStr,
            levelStr
        )

    /**
     * @return true - paid built-in program without full access and without allowed locked programs
     */
    override val isLocked: Boolean
        get() = when {
            // The checks run in order, so an unpaid program is never locked; for example, a paid
            // built-in program with no full access is locked only when the config forbids locked
            // programs.
            !isPaid -> false
            isAddedByUser -> false // user's programs are never locked
            billingAggregatorRepo.isFullAccess -> false
            else -> !configRepo.getAllowLockedPrograms()
        }

    /** @return json object of this program. */
    val json: JSONObject
        get() {
            val jsonObj = JSONObject()
            jsonObj.put("name", name)
            if (description != null) jsonObj.put("description", description)
            if (comment != null) jsonObj.put("comment", comment)
            // A source link is written only when one exists.
            if (srcProgramManualId != -1L) jsonObj.put("src_id", srcProgramManualId)
            val jsonDaysArr = JSONArray()
            val daysList = days
            // Days follow the order_num order used by days, and each one adds its own JSON.
            for (day in daysList) jsonDaysArr.put(day.json)
            jsonObj.put("days", jsonDaysArr)
            return jsonObj
        }

    val days: List<Day>
        get() {
            val res: MutableList<Day> = ArrayList()
            // The days are sorted by order_num, which is the order that firstDay, getNextDay and
            // the exports depend on; with no rows the list is empty.
            val c = dbRepo.rawQuery("SELECT * FROM day WHERE program_id=$id ORDER BY order_num;")
            c.moveToFirst()
            while (!c.isAfterLast) {
                res.add(Day(c))
                c.moveToNext()
            }
            c.close()
            return res
        }

    /**
     * @param dayId id of the day to be deleted.
     */
    fun deleteDay(dayId: Long) {
        // Turns on SQLite foreign-key enforcement for this connection before the delete, so that
        // any foreign-key actions declared against day rows take effect.
        dbRepo.execSQL("PRAGMA foreign_keys=1;")
        dbRepo.execSQL("DELETE FROM day WHERE _id=$dayId")
    }

    /** @param day day will be added to program */
    fun addDay(day: Day) {
        val cv = ContentValues()
        MyLib.putValueOrNull(cv, "name", day.name)
        MyLib.putValueOrNull(cv, "comment", day.description)
        MyLib.putValueOrNull(cv, "userComment", day.comment)

        // A missing order number becomes the current time in milliseconds, so the new day sorts
        // after days whose order numbers were set the same way earlier.
        if (day.orderNum <= 0) day.orderNum = System.currentTimeMillis()
        cv.put("order_num", day.orderNum)
        MyLib.putValueOrNull(cv, "color", day.color)
        day.programId = id
        cv.put("program_id", day.programId)
        // The passed Day is updated in place with its new row id and owning program.
        day.id = dbRepo.getDb().insert("day", null, cv)
    }

    /** @return copy of day. Adds day to current program. */
    fun cloneDayWithContent(day: Day): Day {
        // The root exercises are read before addDay, because addDay replaces day.id with the new
        // row's id.
        val mostParentExercisesInDay = day.rootExercises
        // The passed object itself becomes the copy: orderNum, programId and id are all
        // overwritten, and setting orderNum here also stops addDay from keeping an old positive
        // order number.
        day.orderNum = System.currentTimeMillis()
        addDay(day)

        for (parentExercise in mostParentExercisesInDay) {
            if (!parentExercise.isSuperset) {  // translate exercise
                day.addExercise(parentExercise)
            } else {  // translate superset
                val subexercises = parentExercise.childExercises
                // The parent is added before its children, which then take parentExercise.id as it
                // stands after that call.
                day.addExercise(parentExercise)
                if (subexercises != null) {
                    for (subexercise in subexercises) {
                        subexercise.parentId = parentExercise.id
                        day.addExercise(subexercise)
                    }
                }
            }
        }

        return day
    }

    /** Saves name, description, comment, color and addingTime of program to database */
    fun save() {
        val cv = ContentValues()
        MyLib.putValueOrNull(cv, "name", name)
        MyLib.putValueOrNull(cv, "comment", description)
        MyLib.putValueOrNull(cv, "userComment", comment)
        MyLib.putValueOrNull(cv, "color", color)
        MyLib.putValueOrNull(cv, "addingTime", addingTime)
        // Only these five columns are written, and registerProgramChanged is called after the
        // update so that ProgramRepo learns of the change.
        dbRepo.getDb().update("program", cv, "_id=$id", null)
        programRepo.registerProgramChanged(id)
    }

    /**
     * @return next to the day program`s day.
     */
    fun getNextDay(day: Day): Day? {
        var nextDay: Day? = null
        // Takes the day with the smallest order_num that is strictly greater than the given day's,
        // and returns null when the given day is the last one.
        val c = dbRepo.rawQuery(
            "SELECT * FROM day WHERE " +
                    "program_id=$id AND order_num >${day.orderNum} ORDER BY order_num ASC;"
        )
        if (c.moveToFirst()) {  // doesn't check cases when we have the same order_num
            nextDay = Day(c)
        }
        c.close()
        return nextDay
    }

    /**
     * Calculates next by trainings date day for program. If last done day was last program`s day -
     * returns first one.
     *
     * @return next is by trainings date to be performed program`s day.
     */
    val nextDaySmart: Day?
        get() {
            var curDay: Day? = null
            var nextDay: Day? = null
            // Finds the day of this program's most recent training by startDateTime.
            val c = dbRepo.rawQuery(
                "SELECT day_id FROM training " +
                        "WHERE day_id IN (SELECT _id FROM day WHERE program_id=$id) " +
                        "ORDER BY startDateTime DESC LIMIT 1;"
            )
            if (c.moveToFirst()) {
                try {
                    curDay = Day(c.getLong(0))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
            c.close()
            if (curDay == null) nextDay = firstDay
            else {
                nextDay = getNextDay(curDay)
                // This wraps around: with days A, B and C at order 1, 2 and 3, a last training on
                // C gives no next day, so the result is A; with no days at all the result is null.
                if (nextDay == null) nextDay = firstDay
            }
            return nextDay
        }

    /**
     * @return first day of program
     */
    val firstDay: Day?
        get() {
            var firstDay: Day? = null
            val dayList = days
            // This loads every day just to take the one with the lowest order_num.
            if (dayList.isNotEmpty()) firstDay = dayList[0]
            return firstDay
        }

    /**
     * @return string with all fields of program
     */
    fun getContentAsText(): StringBuilder {
        val res = StringBuilder()
        res.append(getPlainInfo(""))
        // Days and root exercises are numbered from 1 and restart for each day.
        var dayIndex = 1
        for (day in days) {
            res.append("\n")
            res.append(day.getPlainInfo("", dayIndex++))
            var exerciseIndex = 1
            for (parentExercise in day.rootExercises) {
                res.append("\n")
                res.append(parentExercise.getPlainInfo("   ", exerciseIndex++.toString()))
                if (parentExercise.isSuperset) {
                    var subExerciseIndex = 1
                    for (subExercise in parentExercise.childExercises) {
                        // Sub-exercises are labelled by MyLib.getCharForNumber from their own
                        // counter, which restarts at 1 for each superset.
                        res.append(subExercise.getPlainInfo("   ", MyLib.getCharForNumber(subExerciseIndex++)))
                    }
                }
            }
        }
        return res
    }

    /**
     * @param offset represents offset from the left border that shows in what position to start
     * writing text in text block
     * @return string with the most important fields of program.
     */
    private fun getPlainInfo(offset: String): StringBuilder {
        val res = StringBuilder()
        res.append(offset + name).append("\n")
        if (description != null) {
            res.append(offset + description).append("\n")
        }
        if (comment != null) {
            res.append(offset + comment).append("\n")
        }
        return res
    }

    /** @return fingerprint for sorting before export.
     */
    val fingerprint: String
        get() {
            // Concatenates the fields with no separator, and a null field becomes "null" in the
            // string.
            return name + description + comment + addingTime + color
        }

    /** @return posts attached to this program.
     */
    override suspend fun getPosts(): List<Post> {
        // The use case is fetched from Koin on every call, and posts are looked up by post type
        // and manualId.
        return get(GetPostsUseCase::class.java).execute(getPostType(), getPostId())
    }

    /** save post  */
    override suspend fun addPost(post: Post): Boolean {
        return get(AddPostUseCase::class.java).execute(post)
    }

    /** Saves new post that has been modified.  */
    override suspend fun updatePost(post: Post): Boolean {
        return get(UpdatePostUseCase::class.java).execute(post)
    }

    override suspend fun deletePost(postId: Long): Boolean {
        return get(DeletePostUseCase::class.java).execute(postId)
    }

    /** @return type of post.  */
    override fun getPostType(): Int {
        // The constant 1 together with manualId identifies this program's posts in the post table.
        return 1
    }

    /** @return ID in the post table  */
    override fun getPostId(): Long {
        return manualId
    }

    /** @return array of exercise IDs that inside thExercise column of exercise table in this program.  */
    fun getThExercisesIds() : List<Long> {
        val list : MutableList<Long> = ArrayList()
        val c = dbRepo.rawQuery(
            "SELECT DISTINCT th_exercise_id FROM exercise " +
                    "WHERE th_exercise_id IS NOT NULL AND day_id IN (SELECT _id FROM day WHERE program_id = $id);"
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(c.getLong(0))
            c.moveToNext()
        }
        c.close()
        return list
    }
}
