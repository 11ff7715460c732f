/*
 * Stores workout programs in SQLite and keeps a cache of Program objects keyed by row id, so
 * repeated reads of the same id return the same instance until the cache is cleared. Programs are
 * created by inserting a Program's fields, by copying an existing program with its days and
 * exercises, or by importing JSON in two formats fetched from the server. The add, copy, import
 * and delete paths emit the affected id on a shared flow that listeners collect. Reads build
 * Program objects from cursors through the cache. Label maps for gender, place, frequency, level
 * and purpose are built lazily from paired resource arrays.
 */
package com.torlaria.gymup.program.data

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils

import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.common.data.NoEntityException
import com.torlaria.gymup.common.domain.GeneralApiRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.exercise.domain.Exercise
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.Day
import com.torlaria.gymup.program.domain.ExportProgramResult
import com.torlaria.gymup.program.domain.ImportProgramResult
import com.torlaria.gymup.program.domain.PROGRAM_ID_IRONZEN_FULLBODY
import com.torlaria.gymup.program.domain.Program
import com.torlaria.gymup.program.domain.ProgramError
import com.torlaria.gymup.program.domain.ProgramImportPaidException
import com.torlaria.gymup.program.domain.ProgramRepo
import com.torlaria.gymup.program.domain.ThProgramsFilter
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class ProgramRepoImpl(
    private val resRepo: ResRepo,
    private val dbRepo: DbRepo,
    private val commentRepo: CommentRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val configRepo: ConfigRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val generalApiRepo: GeneralApiRepo,
    private val profileRepo: ProfileRepo,
    private val analyticRepo: AnalyticRepo
) : ProgramRepo {

    /**
     * Cache of Program instances by _id, filled by getProgramById and getProgramByCursor, pruned
     * by delete and emptied by resetCachedPrograms; a cached instance wins over fresher database
     * rows.
     */
    private val programMap = HashMap<Long, Program>()
    /**
     * Snapshot of template programs taken on the first substring search; rows added later are not
     * seen until resetCachedStrings sets this back to null.
     */
    private var allThPrograms: List<Program>? = null

    /**
     * No replay and 10 extra buffer slots with DROP_OLDEST, so tryEmit never suspends; a collector
     * that falls more than 10 ids behind loses the oldest ones, and ids emitted with no subscriber
     * are simply dropped.
     */
    private val programChangeFlow = MutableSharedFlow<Long>(0, 10, BufferOverflow.DROP_OLDEST)

    /**
     * An empty map means not loaded yet, so a resource pair that yields no entries is rebuilt on
     * every call.
     */
    private var genderMap: MutableMap<Int, String> = HashMap()
    private var placeMap: MutableMap<Int, String> = HashMap()
    private var frequencyMap: MutableMap<Int, String> = HashMap()
    private var levelMap: MutableMap<Int, String> = HashMap()
    private var purposeMap: MutableMap<Int, String> = HashMap()

    /**
     * A null filter selects template rows, where isAddedByUser is 0 or NULL; addProgram stores
     * NULL rather than 0 for non-user programs, which is why both tests are needed. A non-null
     * filter must carry a non-null condition, because the !! throws NullPointerException
     * otherwise.
     */
    override fun getThProgramsByFilter(filter: ThProgramsFilter?): List<Program> {
        val whereClause = if (filter == null) {
            "isAddedByUser=0 OR isAddedByUser IS NULL"
        } else {
            filter.condition!!
        }

        val cursor = dbRepo.db.query(
            "program",
            null,
            whereClause,
            null,
            null,
            null,
            null
        )
        return buildList {
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // an empty list is returned.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                add(getProgramByCursor(cursor))
                cursor.moveToNext()
            }
            cursor.close()
        }
    }

    /**
     * Every space-separated word of the query must occur in the normalised name or the normalised
     * description. For example, "full body" keeps a program named "Full Body Split" but drops one
     * that contains "full" and nowhere contains "body". A null query returns an empty list. An
     * empty query splits to [""], which every non-null string contains, so every program with a
     * name or a description matches.
     */
    override fun getThProgramsBySubstring(queryStr: String?): List<Program> {
        if (allThPrograms == null) {
            allThPrograms = getThProgramsByFilter(null)
        }

        val loweredText = prepareStringForSearching(queryStr) ?: return emptyList()
        // Splitting on a single space means that doubled spaces produce empty words, and those
        // words match any non-null text.
        val splitWords = loweredText.split(" ").toTypedArray()
        return buildList {
            allThPrograms?.forEach { program ->
                val loweredName: String? = prepareStringForSearching(program.nameStr)
                val loweredDescription: String? = prepareStringForSearching(program.descriptionStr)

                // The flag is set once any word is missing from both fields; the loop does not
                // stop early, but the result is the same.
                var isBad = false
                splitWords.forEach { word ->
                    if (loweredName?.contains(word) != true &&
                        loweredDescription?.contains(word) != true
                    ) {
                        isBad = true
                    }
                }
                if (!isBad) {
                    add(program)
                }
            }
        }
    }

    /**
     * Lowercases with the default locale, then replaces one resource-defined string with another.
     * It runs on both the query and the program text, so both sides are normalised the same way
     * and match consistently.
     */
    private fun prepareStringForSearching(str: String?): String? {
        return str?.lowercase(Locale.getDefault())
            ?.replace(
                resRepo.res.getString(R.string.msg_replaceSymbolFrom),
                resRepo.res.getString(R.string.msg_replaceSymbolTo)
            )
    }

    /**
     * Returns -1 when no row has this manual_id; addProgram(JSONObject) checks for that value
     * before looking the program up. The id is interpolated into the SQL as a number.
     */
    private fun getIdByManualId(manualId: Long): Long {
        var id: Long = -1
        val c = dbRepo.rawQuery(
            "SELECT _id FROM program " +
                    "WHERE manual_id=$manualId;"
        )
        if (c.moveToFirst()) {
            id = c.getLong(c.getColumnIndexOrThrow("_id"))
        }
        c.close()
        return id
    }

    /**
     * The paid-source check runs only when the user lacks full access, the config value is exactly
     * false, and the import names a source program. Because the comparison is with false, a null
     * config value skips the check.
     */
    private fun isNeedToCheckImportedProgram(impProgram: Program): Boolean{
        return (!billingAggregatorRepo.isFullAccess
                && configRepo.allowLockedPrograms == false
                && impProgram.srcProgramManualId != -1L)
    }

    override fun delete(programId: Long) {
        programMap.remove(programId)
        dbRepo.execSQL("PRAGMA foreign_keys=1;")
        dbRepo.execSQL("DELETE FROM program WHERE _id=$programId")
        registerProgramChanged(programId)
    }

    /**
     * Only meaningful values become columns: -1 for color, addingTime, manualId and
     * srcProgramManualId means omit the column, and null or blank texts are skipped. Note the
     * column mapping: description goes to "comment" and comment goes to "userComment". Flags are
     * written as "1" or NULL, never 0.
     */
    override fun addProgram(program: Program) {
        val values = ContentValues()
        program.name?.let {
            values.put("name", it)
        }
        program.description?.let {
            // The trim removes every character up to ' ', including control characters, so a value
            // such as "  \n" trims to "" and is not stored.
            if (it.trim { it_ -> it_ <= ' ' } != "") {
                values.put("comment", program.description)
            }
        }
        if (program.color != -1) {
            values.put("color", program.color)
        }
        program.comment?.let { str ->
            if (str.trim { it_ -> it_ <= ' ' } != "") {
                values.put("userComment", program.comment)
            }
        }
        program.info?.let {
            values.put("info", it)
        }
        if (program.addingTime != -1L) {
            values.put("addingTime", program.addingTime)
        }
        if (program.isPaid) {
            values.put("isPaid", "1")
        } else {
            values.putNull("isPaid")
        }
        if (program.isAddedByUser) {
            values.put("isAddedByUser", "1")
        } else {
            values.putNull("isAddedByUser")
        }
        if (program.manualId != -1L) {
            values.put("manual_id", program.manualId)
        }
        program.place?.let {
            values.put("place", it)
        }
        program.gender?.let {
            values.put("gender", it)
        }
        program.frequency?.let {
            values.put("frequency", it)
        }
        program.level?.let {
            values.put("level", it)
        }
        program.purpose?.let {
            values.put("purpose", it)
        }
        if (program.srcProgramManualId != -1L) {
            values.put("src_program_manual_id", program.srcProgramManualId)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the id is assigned
        // before the change event so that listeners receive it.
        program.id = dbRepo.db.insert("program", null, values)
        registerProgramChanged(program.id)
    }


    /**
     * Copies a program as user-added: header fields are copied, and days are rebuilt with names
     * and descriptions resolved for the source's isAddedByUser flag. The source's manualId is
     * recorded only when the source is a template, so copying a copy records no link. Exercises
     * are not cloned: each source exercise has its rule resolved and written back onto itself,
     * then is handed to day.addExercise.
     */
    override fun addWithContentFromDB(program: Program, addingTime: Long): Program {
        val newProgram = Program()
        newProgram.name = program.nameStr
        newProgram.description = program.descriptionStr
        newProgram.comment = program.comment
        newProgram.isPaid = program.isPaid
        newProgram.isAddedByUser = true
        if (!program.isAddedByUser) {
            newProgram.srcProgramManualId = program.manualId
        }
        newProgram.addingTime = addingTime
        newProgram.color = program.color
        addProgram(newProgram)
        for (origDay: Day in program.days) {
            val day = Day()
            day.name = origDay.getNameStr(program.isAddedByUser)
            day.description = origDay.getDescription(program.isAddedByUser)
            day.comment = origDay.comment
            day.orderNum = origDay.orderNum
            day.color = origDay.color
            newProgram.addDay(day)
            for (origExercise: Exercise in origDay.rootExercises) {
                origExercise.rule = origExercise.getRule(program.isAddedByUser)
                if (!origExercise.isSuperset) {
                    day.addExercise(origExercise)
                } else {
                    // The child list is read before the parent goes through addExercise, and
                    // parentId is read after it, so children get whatever id the parent holds once
                    // it has been added.
                    val children = origExercise.childExercises
                    day.addExercise(origExercise)
                    for (childEx: Exercise in children) {
                        childEx.parentId = origExercise.id
                        childEx.rule = childEx.getRule(program.isAddedByUser)
                        day.addExercise(childEx)
                    }
                }
            }
        }
        // addProgram already emitted this id once, so listeners see it twice: once for the bare
        // row and once after all days and exercises are attached.
        registerProgramChanged(newProgram.id)
        return newProgram
    }

    /**
     * Imports the version 2 JSON, in which supersets carry a childExercises array. The keys name,
     * days, and each day's name and exercises are required, and a missing one throws
     * JSONException. Days get orderNum 1, 2, … in array order, root exercises 1, 2, … within their
     * day, and children 1, 2, … within their superset. For example, exercises [X,
     * {childExercises:[Y,Z]}] give X order 1, the superset order 2, Y order 1 and Z order 2.
     */
    @Throws(JSONException::class, ProgramImportPaidException::class)
    override fun addProgram(joProgram: JSONObject, addingTime: Long): Program {
        val program = Program()
        program.name = joProgram.getString("name")
        program.description = joProgram.optString("description")
        // optString returns "" for an absent key, so description and comment become "" rather than
        // null; addProgram then skips them as blank.
        program.comment = joProgram.optString("comment")
        program.addingTime = addingTime
        program.srcProgramManualId = joProgram.optLong("src_id", -1)
        // The paid check runs before addProgram, so a rejected import leaves no program row
        // behind.
        if (isNeedToCheckImportedProgram(program)) {
            //find program on which imp program based
            var tmpProgram: Program? = null
            val programId = getIdByManualId(program.srcProgramManualId)
            if (programId != -1L) {
                // A missing source program is logged and treated as not paid, so the import
                // continues.
                try {
                    tmpProgram = getProgramById(programId)
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
            if (tmpProgram != null && tmpProgram.isPaid) {
                throw ProgramImportPaidException()
            }
        }
        addProgram(program)

        var day: Day
        val aJDays = joProgram.getJSONArray("days")
        for (i in 0 until aJDays.length()) {
            val jDay = aJDays.getJSONObject(i)
            day = Day()
            day.name = jDay.getString("name")
            day.description = jDay.optString("description")
            day.comment = jDay.optString("comment")
            day.orderNum = i + 1L
            // The program row is inserted before any day is attached, so the program already has
            // its row id when days are added.
            program.addDay(day)
            val aJExercises = jDay.getJSONArray("exercises")
            for (j in 0 until aJExercises.length()) {
                val jRootExercise = aJExercises.getJSONObject(j)
                if (jRootExercise.has("childExercises")) {
                    val dayExercise = Exercise(1)
                    dayExercise.isSuperset = true
                    // An absent rest time becomes -1, the same value that getUserProgramsForIos
                    // treats as unset and omits.
                    dayExercise.restAfterWorking = jRootExercise.optInt("restTime", -1)
                    dayExercise.restAfterWarming =
                        jRootExercise.optInt("restTimeAfterWarming", -1)
                    dayExercise.restAfterExercise =
                        jRootExercise.optInt("restTimeAfterExercise", -1)
                    // With a null fallback, an absent rule stays null instead of becoming "".
                    dayExercise.rule = jRootExercise.optString("rule", null)
                    dayExercise.orderNum = j + 1L
                    day.addExercise(dayExercise)
                    val aSuperset = jRootExercise.getJSONArray("childExercises")
                    var childExercise: Exercise
                    for (k in 0 until aSuperset.length()) {
                        val jSupersetEx = aSuperset.getJSONObject(k)
                        childExercise = Exercise(1)
                        // The parent was added on the line above, so its id is the one the child
                        // points to.
                        childExercise.parentId = dayExercise.id
                        val jThExercise = jSupersetEx.getJSONObject("thExercise")
                        // An explicit id wins over a name. A name goes through findOrAdd, so
                        // unknown names create entries. With neither key, thExerciseId keeps the
                        // Exercise default.
                        if (jThExercise.has("id")) {
                            childExercise.thExerciseId = jThExercise.getLong("id")
                        } else if (jThExercise.has("name")) {
                            val thExercise = thExerciseRepo.findOrAdd(jThExercise.getString("name"))
                            childExercise.thExerciseId = thExercise.id
                        }
                        // An absent measure flag defaults to false.
                        childExercise.isMeasureWeight =
                            jSupersetEx.optBoolean("isMeasureWeight", false)
                        childExercise.isMeasureDistance =
                            jSupersetEx.optBoolean("isMeasureDistance", false)
                        childExercise.isMeasureTime = jSupersetEx.optBoolean(
                            "isMeasureTime", false
                        )
                        childExercise.isMeasureReps = jSupersetEx.optBoolean(
                            "isMeasureReps", false
                        )
                        childExercise.rule = jSupersetEx.optString("rule", null)
                        childExercise.orderNum = k + 1L
                        day.addExercise(childExercise)
                    }
                } else {  // exercise without superset
                    val dayExercise = Exercise(1)
                    val jThExercise = jRootExercise.getJSONObject("thExercise")
                    if (jThExercise.has("id")) {
                        dayExercise.thExerciseId = jThExercise.getLong("id")
                    } else if (jThExercise.has("name")) {
                        val thExercise = thExerciseRepo.findOrAdd(jThExercise.getString("name"))
                        dayExercise.thExerciseId = thExercise.id
                    }
                    dayExercise.isMeasureWeight =
                        jRootExercise.optBoolean("isMeasureWeight", false)
                    dayExercise.isMeasureDistance =
                        jRootExercise.optBoolean("isMeasureDistance", false)
                    dayExercise.isMeasureTime = jRootExercise.optBoolean(
                        "isMeasureTime", false
                    )
                    dayExercise.isMeasureReps = jRootExercise.optBoolean(
                        "isMeasureReps", false
                    )
                    dayExercise.restAfterWorking = jRootExercise.optInt("restTime", -1)
                    dayExercise.restAfterWarming =
                        jRootExercise.optInt("restTimeAfterWarming", -1)
                    dayExercise.restAfterExercise =
                        jRootExercise.optInt("restTimeAfterExercise", -1)
                    dayExercise.rule = jRootExercise.optString("rule", null)
                    dayExercise.orderNum = j + 1L
                    day.addExercise(dayExercise)
                }
            }
        }
        registerProgramChanged(program.id)
        return program
    }

    /**
     * Supports the old format where each exercise holds an array of th exercises
     * @param joProgram
     * @param addingTime
     * @return added program
     */
    @Suppress("DEPRECATION")
    @Throws(JSONException::class, ProgramImportPaidException::class)
    override fun addProgramCompat(joProgram: JSONObject, addingTime: Long): Program {
        // Reads the older format, in which each exercise holds a thExercises array. This source
        // check passes srcProgramManualId straight to getProgramById as a row id, without first
        // mapping it through getIdByManualId the way addProgram(JSONObject) does.
        val program = Program()
        program.name = joProgram.getString("name")
        program.description = joProgram.optString("description")
        program.comment = joProgram.optString("comment")
        program.addingTime = addingTime
        program.srcProgramManualId = joProgram.optLong("src_id", -1)
        if (isNeedToCheckImportedProgram(program)) {
            var tmpProgram: Program? = null
            try {
                tmpProgram = getProgramById(program.srcProgramManualId)
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
            if (tmpProgram != null && tmpProgram.isPaid) {
                throw ProgramImportPaidException()
            }
        }
        addProgram(program)

        var day: Day
        val aJDays = joProgram.getJSONArray("days")
        for (i in 0 until aJDays.length()) {
            val jDay = aJDays.getJSONObject(i)
            day = Day()
            day.name = jDay.getString("name")
            day.description = jDay.optString("description")
            day.comment = jDay.optString("comment")
            day.orderNum = i + 1L
            program.addDay(day)
            val aJExercises = jDay.getJSONArray("exercises")
            var jExerciseSchema: JSONObject
            for (j in 0 until aJExercises.length()) {
                jExerciseSchema = aJExercises.getJSONObject(j)
                val dayExercise = Exercise(1)
                dayExercise.restAfterWorking = jExerciseSchema.optInt("restTime", -1)
                dayExercise.restAfterWarming =
                    jExerciseSchema.optInt("restTimeAfterWarming", -1)
                dayExercise.restAfterExercise =
                    jExerciseSchema.optInt("restTimeAfterExercise", -1)
                dayExercise.rule = jExerciseSchema.optString("rule", null)
                dayExercise.orderNum = j + 1L
                val aThExercises = jExerciseSchema.getJSONArray("thExercises")
                // More than one entry makes a superset: two entries give a parent plus children
                // with orderNum 1 and 2. The rest times and rule stay on the parent, and every
                // child copies the measure flags of the enclosing schema.
                if (aThExercises.length() > 1) {  // superset
                    dayExercise.isSuperset = true
                    day.addExercise(dayExercise)
                    var thExercise: ThExercise? = null
                    var jThExercise: JSONObject
                    for (k in 0 until aThExercises.length()) {
                        jThExercise = aThExercises.getJSONObject(k)
                        var childExercise: Exercise? = Exercise(1)
                        childExercise!!.parentId = dayExercise.id
                        if (jThExercise.has("id")) {
                            childExercise.thExerciseId = jThExercise.getLong("id")
                        } else if (jThExercise.has("name")) {
                            thExercise = thExerciseRepo.findOrAdd(jThExercise.getString("name"))
                            childExercise.thExerciseId = thExercise.id
                        }
                        childExercise.isMeasureWeight =
                            jExerciseSchema.optBoolean("isMeasureWeight", false)
                        childExercise.isMeasureDistance =
                            jExerciseSchema.optBoolean("isMeasureDistance", false)
                        childExercise.isMeasureTime = jExerciseSchema.optBoolean(
                            "isMeasureTime", false
                        )
                        childExercise.isMeasureReps = jExerciseSchema.optBoolean(
                            "isMeasureReps", false
                        )
                        childExercise.orderNum = k + 1L
                        day.addExercise(childExercise)
                    }
                } else {  // exercise without superset
                    dayExercise.isSuperset = false
                    // With exactly one entry the exercise is plain. An empty thExercises array
                    // makes getJSONObject(0) throw JSONException after the program row has already
                    // been inserted.
                    val jThExercise = aThExercises.getJSONObject(0)
                    if (jThExercise.has("id")) {
                        dayExercise.thExerciseId = jThExercise.getLong("id")
                    } else if (jThExercise.has("name")) {
                        val thExercise = thExerciseRepo.findOrAdd(jThExercise.getString("name"))
                        dayExercise.thExerciseId = thExercise.id
                    }
                    dayExercise.isMeasureWeight =
                        jExerciseSchema.optBoolean("isMeasureWeight", false)
                    dayExercise.isMeasureDistance =
                        jExerciseSchema.optBoolean("isMeasureDistance", false)
                    dayExercise.isMeasureTime = jExerciseSchema.optBoolean(
                        "isMeasureTime", false
                    )
                    dayExercise.isMeasureReps = jExerciseSchema.optBoolean(
                        "isMeasureReps", false
                    )
                    day.addExercise(dayExercise)
                }
            }
        }
        registerProgramChanged(program.id)
        return program
    }

    /**
     * On the first launch (first launch time 0 or less), copies a fixed template by row id with
     * the current time as adding time. If that template cannot be loaded, nothing is added.
     */
    override fun addWelcomeProgramIfFirstLaunch() {
        if (analyticRepo.getFirstLaunchTime() > 0)
            return    // not the first launch

        val orig: Program? = getProgramById(PROGRAM_ID_IRONZEN_FULLBODY)
        orig?.let {
            addWithContentFromDB(orig, System.currentTimeMillis())
        }
    }

    /**
     * Every selected exercise is treated as belonging to the first exercise's day; an empty list,
     * or a first exercise without a day, returns at once. The first selected superset becomes the
     * target parent; if none is selected, a new parent takes the smallest orderNum, so orders 3, 5
     * and 4 give 3. No change event is emitted here.
     */
    override fun combineToSuperset(selectedExercises: List<Exercise>) {
        val firstExercise = selectedExercises.firstOrNull() ?: return
        val day = firstExercise.day ?: return
        //create superset parent if it doesn't exist
        val supersetExercise =
            selectedExercises.firstOrNull { it.isSuperset }
                ?: Exercise(1).apply {
                    this.isSuperset = true
                    val minOrderNum = selectedExercises.minOf { it.orderNum }
                    this.orderNum = minOrderNum
                    day.addExercise(this)
                }

        //place all exercises to superset parent
        var childOrderNum = System.currentTimeMillis()
        selectedExercises.filter { it.id != supersetExercise.id }
            .forEach { exercise ->
                if (exercise.isSuperset) {
                    // A selected superset other than the target is emptied into the target, and
                    // then the superset itself is deleted from the day.
                    val exercisesToTransfer = exercise.childExercises
                    for (childExercise in exercisesToTransfer) {
                        childExercise.apply {
                            this.parentId = supersetExercise.id
                            this.orderNum = childOrderNum
                            save()
                        }
                        childOrderNum++
                    }
                    day.deleteExercise(exercise)
                } else {
                    exercise.apply {
                        this.parentId = supersetExercise.id
                        this.orderNum = childOrderNum
                        save()
                    }
                    childOrderNum++
                }
            }
    }

    /**
     * Returns program with specified id or null
     * @param id
     */
    override fun getProgramById(id: Long): Program? {
        // A failed constructor is turned into null and not cached, so a missing id is retried
        // against the database on every call.
        var p = programMap[id]
        if (p == null) {
            p = runCatching { Program(id) }.getOrNull()
            if (p != null) {
                programMap[id] = p
            }
        }
        return p
    }

    /**
     * Returns program with specified manual id or null
     * @param staticId
     */
    override fun getProgramByStaticId(staticId: Long): Program? {
        // When no row matches, getIdByManualId yields -1, and that -1 is looked up as a row id.
        return getProgramById(getIdByManualId(staticId))
    }

    /**
     * Loads every user program to return the one with the newest addingTime, with ties broken by
     * the higher _id.
     */
    override fun getLastProgram(): Program? {
        val programs = getUserPrograms()
        if (programs.isNotEmpty()) {
            return programs[0]
        } else {
            return null
        }
    }

    /**
     * Get last programs added by user
     * @param limit
     */
    override fun getLastPrograms(limit: Int): List<Program> {
        // The limit is interpolated into the SQL; in SQLite a negative LIMIT means no upper bound.
        // The order matches getUserPrograms.
        val programs: MutableList<Program> = ArrayList()
        val c = dbRepo.rawQuery(
            "SELECT * FROM program " +
                "WHERE isAddedByUser = 1 " +
                "ORDER BY addingTime DESC, _id DESC " +
                "LIMIT $limit;"
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            programs.add(getProgramByCursor(c))
            c.moveToNext()
        }
        c.close()
        return programs
    }

    /**
     * Get programs added by user in period between after and before dates in millisec
     *
     * @param after  first date (set 0 if you don't need it)
     * @param before second date (set Long.MAX_VALUE if you don't need it)
     */
    override fun getProgramsInPeriod(after: Long, before: Long): List<Program> {
        // Both bounds are strict, so programs added exactly at after or at before are excluded.
        val programs: MutableList<Program> = ArrayList()
        val c = dbRepo.rawQuery(
            "SELECT * FROM program " +
                "WHERE isAddedByUser = 1 " +
                "AND addingTime > $after " +
                "AND addingTime < $before " +
                "ORDER BY addingTime DESC, _id DESC;"
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            programs.add(getProgramByCursor(c))
            c.moveToNext()
        }
        c.close()
        return programs
    }

    /**
     * Get programs added by user in certain date (searches between 0:00 - 24:00)
     * @param date certain date to search in
     */
    override fun getPrograms(date: Date): List<Program> {
        // Uses the default time zone and truncates to local midnight. DAY_OF_YEAR handles year
        // rollover and 23- or 25-hour days. Because getProgramsInPeriod uses >, a program stamped
        // exactly at the midnight start is not returned.
        val c = Calendar.getInstance()
        c.time = date
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        val startInterval = c.timeInMillis
        c.add(Calendar.DAY_OF_YEAR, 1)
        val endInterval = c.timeInMillis
        return getProgramsInPeriod(startInterval, endInterval)
    }

    override fun getUserPrograms(): List<Program> {
        val programs: MutableList<Program> = ArrayList()
        val c = dbRepo.rawQuery(
            ("SELECT * FROM program " +
                "WHERE isAddedByUser = 1 " +
                "ORDER BY addingTime DESC, _id DESC;")
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            programs.add(getProgramByCursor(c))
            c.moveToNext()
        }
        c.close()
        return programs
    }

    /**
     * Runs on the IO dispatcher. Version 1 goes to addProgramCompat, version 2 to addProgram, and
     * any other version gives FORMAT. A paid source gives BASED_ON_PAID. Every other exception,
     * including a null code from the !!, network failures and malformed JSON, gives OTHER.
     */
    override suspend fun importFromServer(code: String?, addingTime: Long): ImportProgramResult {
        return withContext(Dispatchers.IO) {
            try {
                val jResponse = JSONObject(generalApiRepo.getProgramSync(code!!))
                val importedProgram = when (jResponse.getInt("version")) {
                    1 -> {
                        val joProgram = jResponse.getJSONObject("program")
                        addProgramCompat(joProgram, addingTime)
                    }
                    2 -> {
                        val joProgram = jResponse.getJSONObject("program")
                        addProgram(joProgram, addingTime)
                    }
                    else -> return@withContext ImportProgramResult.Error(ProgramError.FORMAT)
                }
                ImportProgramResult.Success(importedProgram)
            } catch (e: ProgramImportPaidException) {
                ImportProgramResult.Error(ProgramError.BASED_ON_PAID)
            } catch (e: Exception) {
                ImportProgramResult.Error(ProgramError.OTHER)
            }
        }
    }

    /**
     * Each program's text is followed by four newlines, the last one included.
     */
    override fun getUserProgramsAsText(): String {
        val sb = StringBuilder()
        for (program: Program in getUserPrograms()) {
            sb.append(program.contentAsText)
            sb.append("\n\n\n\n")
        }
        return sb.toString()
    }

    /**
     * Compact keys are used: i id, n name, c description, spmi source manual id, pi program id, on
     * order, di owner id, rt/rtaw/rtae rest times, ru rule. Rest times of -1 and null texts are
     * omitted.
     */
    @Throws(JSONException::class)
    override fun getUserProgramsForIos(): JSONObject {
        val jResp = JSONObject()
        val jPrograms = JSONArray()
        for (program in getUserPrograms()) {
            val jProgram = JSONObject()
            jProgram.put("i", program.id)
            jProgram.put("n", program.name)
            if (program.description != null) {
                jProgram.put("c", program.description)
            }
            if (program.srcProgramManualId != -1L) {
                jProgram.put("spmi", program.srcProgramManualId)
            }
            val jDays = JSONArray()
            for (day: Day in program.days) {
                val jDay = JSONObject()
                jDay.put("i", day.id)
                jDay.put("pi", day.programId)
                jDay.put("n", day.name)
                if (day.description != null) {
                    jDay.put("c", day.description)
                }
                jDay.put("on", day.orderNum)
                val jDayExercises = JSONArray()
                for (exerciseEl: Exercise in day.rootExercises) {
                    val jDayExercise = JSONObject()
                    jDayExercise.put("i", exerciseEl.id)
                    jDayExercise.put("di", exerciseEl.ownerId)
                    if (exerciseEl.restAfterWorking != -1) {
                        jDayExercise.put("rt", exerciseEl.restAfterWorking)
                    }
                    if (exerciseEl.restAfterWarming != -1) {
                        jDayExercise.put("rtaw", exerciseEl.restAfterWarming)
                    }
                    if (exerciseEl.restAfterExercise != -1) {
                        jDayExercise.put("rtae", exerciseEl.restAfterExercise)
                    }
                    if (exerciseEl.rule != null) {
                        jDayExercise.put("ru", exerciseEl.rule)
                    }
                    jDayExercise.put("on", exerciseEl.orderNum)
                    if (exerciseEl.isSuperset) {
                        // Superset children are written as "ei", "ei2", "ei3", … in child order,
                        // so three children give ei, ei2 and ei3. A superset always writes m=1,
                        // while a plain exercise writes its own measureForIos.
                        var i = 1
                        for (childExercise: Exercise in exerciseEl.childExercises) {
                            if (i == 1) {
                                jDayExercise.put("ei", childExercise.thExerciseId)
                            } else {
                                jDayExercise.put(
                                    "ei$i",
                                    childExercise.thExerciseId
                                )
                            }
                            i++
                        }
                        jDayExercise.put("m", 1)
                    } else {  // exercise without superset
                        jDayExercise.put("ei", exerciseEl.thExerciseId)
                        jDayExercise.put("m", exerciseEl.measureForIos)
                    }
                    jDayExercises.put(jDayExercise)
                }
                jDay.put("dayExercises", jDayExercises)
                jDays.put(jDay)
            }
            jProgram.put("days", jDays)
            jPrograms.put(jProgram)
        }
        jResp.put("programs", jPrograms)
        return jResp
    }

    /**
     * Any exception, including a null program, leaves the result as Error. A response counts as a
     * share code only if it is non-empty and made of digits: "48213" yields Success with a link
     * built from the configured backend, while "abc" or "" yields Error.
     */
    override suspend fun exportToServer(program: Program?): ExportProgramResult {
        return withContext(Dispatchers.IO) {
            var result: ExportProgramResult = ExportProgramResult.Error
            runCatching {
                generalApiRepo.shareProgramSync(profileRepo.instId, program!!.json)
            }.getOrNull()
                ?.takeIf { it.isNotEmpty() && TextUtils.isDigitsOnly(it) }
                ?.let {
                    val link = configRepo.backend + "/app/get_program.php?code=" + it
                    result = ExportProgramResult.Success(it, link)
                }
            result
        }
    }

    /**
     * When the id is already cached, the cursor's other columns are ignored and the cached
     * instance is returned unchanged.
     */
    private fun getProgramByCursor(cursor: Cursor): Program {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        var program = programMap[id]
        if (program == null) {
            program = Program(cursor)
            programMap[id] = program
        }
        return program
    }


    override fun getGenderMap(): Map<Int, String> {
        if (genderMap.isEmpty()) {
            // This map is replaced by a fresh instance, while the others below are filled in
            // place; the contents end up the same either way.
            genderMap = createMapByRes(R.array.genderIdArray, R.array.genderArray)
        }
        return genderMap
    }

    override fun getFrequencyMap(): Map<Int, String> {
        if (frequencyMap.isEmpty()) {
            frequencyMap.putAll(createMapByRes(R.array.frequencyIdArray, R.array.frequencyArray))
        }
        return frequencyMap
    }

    override fun getPlaceMap(): Map<Int, String> {
        if (placeMap.isEmpty()) {
            placeMap.putAll(createMapByRes(R.array.placeIdArray, R.array.placeArray))
        }
        return placeMap
    }

    override fun getLevelMap(): Map<Int, String> {
        if (levelMap.isEmpty()) {
            levelMap.putAll(createMapByRes(R.array.programLevelIdArray, R.array.programLevelArray))
        }
        return levelMap
    }

    override fun getPurposeMap(): Map<Int, String> {
        if (purposeMap.isEmpty()) {
            purposeMap.putAll(createMapByRes(R.array.purposeIdArray, R.array.purposeArray))
        }
        return purposeMap
    }

    /**
     * Pairs ids and titles by index: ids [0,1,2] and titles [a,b,c] give {0:a, 1:b, 2:c}. Fewer
     * titles than ids throws ArrayIndexOutOfBoundsException, extra titles are ignored, and a
     * duplicate id keeps the last title.
     */
    private fun createMapByRes(idsRes: Int, titlesRes: Int): HashMap<Int, String> {
        val map = HashMap<Int, String>()
        val ids = resRepo.res.getIntArray(idsRes)
        val titles = resRepo.res.getStringArray(titlesRes)
        var i = 0
        for (id in ids) {
            val title = titles[i]
            map[id] = title
            i++
        }
        return map
    }

    override fun listenProgramChange(): SharedFlow<Long> = programChangeFlow.asSharedFlow()

    /**
     * With a DROP_OLDEST buffer, tryEmit always returns true.
     */
    override fun registerProgramChanged(programId: Long) = programChangeFlow.tryEmit(programId)

    /**
     * Changes only rows whose userComment equals commentFrom exactly, bound as an argument, and
     * returns the count of changed rows. No change event is emitted.
     */
    override fun replaceDayComments(commentFrom: String, commentTo: String): Int {
        val cv = ContentValues().apply {
            put("userComment", commentTo)
        }
        return dbRepo.db.update("day", cv,
            "userComment=?",
            arrayOf(commentFrom))
    }

    override fun replaceProgramComments(commentFrom: String, commentTo: String): Int {
        val cv = ContentValues().apply {
            put("userComment", commentTo)
        }
        return dbRepo.db.update("program", cv,
            "userComment=?",
            arrayOf(commentFrom))
    }

    /**
     * Counts uses of each non-empty day comment. The value 2 passed to Comment matches the one
     * passed to getFavoriteComments, and a comment is a favorite only if its exact text is in that
     * collection. The query has no ORDER BY, so callers should not rely on the order.
     */
    override fun getDaysComments(): List<Comment> {
        val comments = mutableListOf<Comment>()
        val favoriteCommentsText = commentRepo.getFavoriteComments(2)
        val c = dbRepo.rawQuery(
            "SELECT userComment, COUNT(*) AS amount FROM day " +
                    "WHERE userComment IS NOT NULL " +
                    "AND userComment <> '' " +
                    "GROUP BY userComment;"
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            val comment = Comment(2).apply {
                this.text = c.getString(c.getColumnIndexOrThrow("userComment"))
                this.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
                this.isFavorite = favoriteCommentsText.contains(this.text)
            }
            comments.add(comment)
            c.moveToNext()
        }
        c.close()
        return comments
    }

    override fun getProgramsComments(): List<Comment> {
        val comments = mutableListOf<Comment>()
        // Same as getDaysComments, but reads the program table with value 1 for both the favorites
        // lookup and the Comment.
        val favoriteCommentsText = commentRepo.getFavoriteComments(1)
        val c = dbRepo.rawQuery(
            "SELECT userComment, COUNT(*) AS amount FROM program " +
                    "WHERE userComment IS NOT NULL " +
                    "AND userComment <> '' " +
                    "GROUP BY userComment;"
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            val comment = Comment(1).apply {
                this.text = c.getString(c.getColumnIndexOrThrow("userComment"))
                this.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
                this.isFavorite = favoriteCommentsText.contains(this.text)
            }
            comments.add(comment)
            c.moveToNext()
        }
        c.close()
        return comments
    }

    /**
     * Clears everything derived from resources or template text, so the next call rebuilds it from
     * the current resources. The Program cache is left untouched.
     */
    override fun resetCachedStrings() {
        genderMap.clear()
        placeMap.clear()
        frequencyMap.clear()
        levelMap.clear()
        purposeMap.clear()
        allThPrograms = null
    }

    /**
     * Only the Program cache is cleared; the template snapshot in allThPrograms survives.
     */
    override fun resetCachedPrograms() {
        programMap.clear()
    }

    /**
     * Returns rules ordered by use count, most used first, with ties in ascending text order:
     * rules used 3, 3 and 1 times as "5x5", "3x10" and "8" come out as ["3x10", "5x5", "8"].
     * Without a th exercise, every exercise is counted, including template ones, and NULL or empty
     * rules also appear, a NULL rule giving a null entry. With a th exercise, only user programs
     * and non-empty rules for that exercise are counted.
     */
    override fun getRelationRules(thExercise: ThExercise?): Array<CharSequence?> {
        val query = if (thExercise == null) {
            "SELECT rule, COUNT(*) AS amount FROM exercise " +
                    "GROUP BY rule ORDER BY amount DESC, rule ASC;"
        } else {
            "SELECT rule, COUNT(*) AS amount FROM exercise " +
                    "WHERE day_id IN (" +
                    "SELECT _id FROM day " +
                    "WHERE program_id IN (" +
                    "SELECT _id FROM program " +
                    "WHERE isAddedByUser = 1)) " +
                    "AND rule IS NOT NULL " +
                    "AND rule <> '' " +
                    "AND th_exercise_id=${thExercise.id} " +
                    "GROUP BY rule ORDER BY amount DESC, rule ASC;"
        }

        val c = dbRepo.rawQuery(query)
        // The array is sized from the cursor's row count and filled by cursor position, so it has
        // no trailing gaps.
        val rules: Array<CharSequence?> = arrayOfNulls(c.count)
        c.moveToFirst()
        while (!c.isAfterLast) {
            rules[c.position] = c.getString(c.getColumnIndexOrThrow("rule"))
            c.moveToNext()
        }

        c.close()

        return rules
    }

    /**
     * Returns the first exercise row that uses this th exercise. No ORDER BY is given, so which
     * matching row comes first is not fixed. The row is always built with OWNER_DAY, and use
     * closes the cursor even if construction throws.
     */
    override fun getExerciseWithThExercise(thExercise: ThExercise): Exercise? {
        var exercise: Exercise? = null
        dbRepo.rawQuery(
            "SELECT * FROM exercise " +
                    "WHERE th_exercise_id=${thExercise.id};"
        ).use { c ->
            if (c.moveToFirst()) {
                exercise = Exercise(c, Exercise.OWNER_DAY)
            }
        }
        return exercise
    }
}
