/*
 * Stores workout programs, their days and their exercises, and converts them between storage rows
 * and domain objects. It also exposes built-in template programs whose texts come from localized
 * resources. Reads go through in-memory maps of programs, days and templates: the mapping
 * functions fill these maps, and saves, deletes and configuration changes clear entries from them.
 * Writes that change a program publish its id on a shared flow so observers can reload. Programs
 * can be copied from templates, cloned, grouped into supersets, shared through the server as
 * versioned JSON and parsed back, or rendered as plain text and as short-keyed JSON. Inserts run
 * parent first, because each add writes the storage-assigned id back into the object it was given,
 * and children need that id as their parent or day reference.
 */
package com.torlaria.gymup.program.data.repository

import android.text.TextUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.optIntOrNull
import com.torlaria.gymup.common.utils.optLongOrNull
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.exercise.domain.getAllRestDurationsStr
import com.torlaria.gymup.exercise.domain.getMeasureForIos
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.data.storage.DayStorage
import com.torlaria.gymup.program.data.storage.ExerciseStorage
import com.torlaria.gymup.program.data.storage.ProgramStorage
import com.torlaria.gymup.program.data.storage.entity.DaySt
import com.torlaria.gymup.program.data.storage.entity.ExerciseSt
import com.torlaria.gymup.program.data.storage.entity.ProgramSt
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.entity.Program
import com.torlaria.gymup.program.domain.entity.ThDay
import com.torlaria.gymup.program.domain.entity.ThProgram
import com.torlaria.gymup.program.domain.entity.ThProgramsFilter
import com.torlaria.gymup.program.domain.entity.ruleFromRes
import com.torlaria.gymup.program.domain.repository.ExportProgramResult
import com.torlaria.gymup.program.domain.repository.ImportProgramResult
import com.torlaria.gymup.program.domain.repository.ProgramError
import com.torlaria.gymup.program.domain.repository.ProgramImportPaidException
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class ProgramRepoImpl(
    private val programStorage: ProgramStorage,
    private val dayStorage: DayStorage,
    private val exerciseStorage: ExerciseStorage,
    private val resRepo: ResRepo,
    private val commentRepo: CommentRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val configRepo: ConfigRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val profileRepo: ProfileRepo,
    localeRepo: LocaleRepo,
    private val gymupApi: GymupApi,
    private val userRepo: UserRepo,
) : ProgramRepo {

    /**
     * Programs keyed by id. toProgram fills this map; saveProgram, deleteProgram and
     * resetCachedEntities remove entries. getProgram returns a hit from here without reading
     * storage, so callers share one instance per id until it is removed.
     */
    private val cachedPrograms = HashMap<Long, Program>()
    /**
     * Days keyed by id. toDay fills this map and getDay reads it first. saveDay, deleteDay,
     * deleteProgram and resetCachedEntities remove entries.
     */
    private val cachedDays = HashMap<Long, Day>()
    /**
     * Built-in templates keyed by row id, filled by toThProgram. Their strings are resolved from
     * resources, so both reset methods clear this map.
     */
    private val cachedThPrograms = HashMap<Long, ThProgram>()
    /**
     * Set only after cacheThProgramsIfNecessary has loaded every template. Single lookups through
     * toThProgram can leave cachedThPrograms partly filled, so a non-empty map does not mean the
     * set is complete.
     */
    private var allThProgramsCached = false
    /**
     * Replay 0 means only collectors that are already subscribed receive an id. The 10-slot extra
     * buffer with DROP_OLDEST lets tryEmit succeed without suspending; a collector that falls more
     * than 10 ids behind loses the oldest pending ones.
     */
    private val programChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        // When the configuration changes, labels and entities cached in the previous language are
        // dropped and rebuilt lazily on the next access. The collector runs on a scope created
        // here that this class never cancels.
        localeRepo.listenConfigurationChange().onEach {
            resetCachedStrings()
            resetCachedEntities()
        }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    /** Return programId */
    override fun listenProgramChange(): SharedFlow<Long> {
        // Callers get a read-only view, so ids can only be emitted through registerProgramChanged.
        return programChangeFlow.asSharedFlow()
    }

    private fun registerProgramChanged(programId: Long): Boolean {
        // Every caller in this class ignores the Boolean result.
        return programChangeFlow.tryEmit(programId)
    }

    private var genderMap: MutableMap<Int, String> = HashMap()
    /**
     * The map is filled lazily from two paired resource arrays, on the first call or after
     * resetCachedStrings emptied it. The live mutable map is returned, so clearing it anywhere
     * forces a reload on the next call.
     */
    override fun getGenderMap(): MutableMap<Int, String> {
        if (genderMap.isEmpty()) {
            genderMap = createMapByRes(
                R.array.genderIdArray,
                R.array.genderArray
            )
        }
        return genderMap
    }

    private var placeMap: MutableMap<Int, String> = HashMap()
    /**
     * Uses the same lazy scheme as getGenderMap, but fills the map in place with putAll, so the
     * field keeps its original instance.
     */
    override fun getPlaceMap(): MutableMap<Int, String> {
        if (placeMap.isEmpty()) {
            placeMap.putAll(
                createMapByRes(
                    R.array.placeIdArray,
                    R.array.placeArray
                )
            )
        }
        return placeMap
    }

    private var frequencyMap: MutableMap<Int, String> = HashMap()
    /**
     * Lazy fill from the frequency id and title arrays, following the same rule as getPlaceMap.
     */
    override fun getFrequencyMap(): MutableMap<Int, String> {
        if (frequencyMap.isEmpty()) {
            frequencyMap.putAll(
                createMapByRes(
                    R.array.frequencyIdArray,
                    R.array.frequencyArray
                )
            )
        }
        return frequencyMap
    }

    private var levelMap: MutableMap<Int, String> = HashMap()
    /**
     * Lazy fill from the level id and title arrays, following the same rule as getPlaceMap.
     */
    override fun getLevelMap(): MutableMap<Int, String> {
        if (levelMap.isEmpty()) {
            levelMap.putAll(
                createMapByRes(
                    R.array.programLevelIdArray,
                    R.array.programLevelArray
                )
            )
        }
        return levelMap
    }

    private var purposeMap: MutableMap<Int, String> = HashMap()
    /**
     * Lazy fill from the purpose id and title arrays, following the same rule as getPlaceMap.
     */
    override fun getPurposeMap(): MutableMap<Int, String> {
        if (purposeMap.isEmpty()) {
            purposeMap.putAll(
                createMapByRes(
                    R.array.purposeIdArray,
                    R.array.purposeArray
                )
            )
        }
        return purposeMap
    }

    /**
     * A null id or a missing row yields null. On a cache miss the row is loaded, and toProgram
     * stores the result in cachedPrograms, so later calls return the same object.
     */
    override fun getProgram(programId: Long?): Program? {
        if (programId == null) return null
        val cachedProgram = cachedPrograms[programId]
        return if (cachedProgram == null) {
            val programSt = programStorage.getProgramById(programId) ?: return null
            return toProgram(programSt)
        } else cachedProgram
    }

    override fun getThProgramByStaticId(staticId: Long): ThProgram? {
        // staticId is a template's manual id. It is first mapped to the storage row id, because
        // getThProgramById looks templates up by row id.
        val id = getIdByManualId(staticId)
        return if (id != null) {
            getThProgramById(id)
        } else null
    }

    override fun addProgram(program: Program) {
        // Storage returns the new row id and it replaces program.id in place. Callers read
        // program.id afterwards to attach days.
        program.id = programStorage.addProgram(toProgramSt(program))
        registerProgramChanged(program.id)
    }

    override fun addProgramWithContent(program: Program): Program {
        // The source days must be read before addProgram, because addProgram overwrites program.id
        // with the new row id and the source days could no longer be found. The same Program
        // object then stands for the copy.
        val sourceDays = getDays(program.id)
        addProgram(program)
        sourceDays.forEach { sourceDay ->
            val day = sourceDay.copy()
            // Each copied day still carries its source id here. addDayWithContentToProgram reads
            // the source exercises with that id before giving the day its new id.
            addDayWithContentToProgram(
                programId = program.id,
                day = day
            )
        }
        // Emits again once all content is in place; addProgram already emitted once for the empty
        // program.
        registerProgramChanged(program.id)
        return program
    }

    /** @return program which was added */
    override fun addThProgramToPrograms(thProgram: ThProgram, addingTime: Long): Program {
        // Builds a user program from a template in this order: program, each template day, the
        // day's root exercises, then the children of each superset. srcProgramManualId keeps the
        // template's globalId, which is later exported as src_id and used for the paid check on
        // import.
        val program = Program(
            id = Long.MIN_VALUE,
            userId = userRepo.getCurrUserId(),
            srcProgramManualId = thProgram.globalId,
            name = thProgram.nameStr,
            description = thProgram.descriptionStr,
            comment = null,
            color = null,
            addingTime = addingTime
        )
        addProgram(program)

        getThDays(thProgram.id).forEach { thDay ->
            val day = Day(
                id = Long.MIN_VALUE,
                programId = program.id,
                name = thDay.nameStr,
                description = thDay.descriptionStr,
                comment = null,
                orderNum = thDay.orderNum,
                color = null
            )
            // After this call day.id holds the new row id that addExerciseToDay attaches the
            // exercises to.
            addDayToProgram(program.id, day)

            getRootExercises(thDay.id).forEach { rootThExercise ->
                val rootExercise = rootThExercise.copy()
                // The copy's rule is replaced with the value ruleFromRes derives from resources,
                // so the user's copy stores that value.
                rootExercise.rule = rootExercise.ruleFromRes(resRepo.res)
                // After this call rootExercise.id is the new row id, which the children below take
                // as parentId. The template's id stays in rootThExercise.id, which is why the
                // children are looked up through it.
                addExerciseToDay(day, rootExercise)
                if (rootThExercise.hasChild) {
                    getChildExercises(rootThExercise.id).forEach { childThExercise ->
                        val childExercise = childThExercise.copy()
                        childExercise.parentId = rootExercise.id
                        childExercise.rule = childExercise.ruleFromRes(resRepo.res)
                        addExerciseToDay(day, childExercise)
                    }
                }
            }
        }
        registerProgramChanged(program.id)
        return program
    }

    /**
     * Network failure gives OTHER. Otherwise the response is a JSON envelope whose "version"
     * selects the parser. ProgramImportPaidException is caught before the general handler so it
     * keeps its own code; any other exception, such as malformed JSON or a missing key, becomes
     * OTHER.
     */
    override suspend fun importFromServer(
        code: String,
        addingTime: Long
    ): ImportProgramResult = withContext(Dispatchers.IO) {
        try {
            val responseText =
                runCatching { gymupApi.getProgram(code) }.getOrNull()  //response=program json string
                    ?: return@withContext ImportProgramResult.Error(ProgramError.OTHER)
            // The JSONObject constructor throws on text that is not a JSON object, and getInt
            // throws when "version" is missing; both end in the generic catch.
            val json = JSONObject(responseText)
            val version = json.getInt("version")
            // Example: {"version":2,"program":{…}} goes to addProgramFromJson, version 1 goes to
            // the compat parser, and version 3 gives FORMAT without inserting anything.
            when (version) {
                1 -> ImportProgramResult.Success( //v1 of program format
                    program = addProgramFromJsonCompat(json.getJSONObject("program"), addingTime)
                )
                2 -> ImportProgramResult.Success( //v2 of program format
                    program = addProgramFromJson(json.getJSONObject("program"), addingTime)
                )
                else -> ImportProgramResult.Error(ProgramError.FORMAT)
            }
        } catch (e: ProgramImportPaidException) {
            // Either parser throws this when the source template is paid and locked for this user.
            ImportProgramResult.Error(ProgramError.BASED_ON_PAID)
        } catch (e: Exception) {
            ImportProgramResult.Error(ProgramError.OTHER)
        }
    }

    override fun deleteProgram(programId: Long) {
        // The program and all its cached days are removed before deleting, so getProgram and
        // getDay cannot return rows that no longer exist.
        cachedPrograms.remove(programId)
        // filter builds a separate map, so removing its keys from cachedDays does not modify the
        // collection being iterated.
        cachedDays.filter { it.value.programId == programId }.keys.forEach {
            cachedDays.remove(it)
        }
        programStorage.deleteProgram(programId)
        // Observers receive the id of a deleted program, so a following getProgram for it returns
        // null.
        registerProgramChanged(programId)
    }

    override fun isLockedThProgram(thProgram: ThProgram): Boolean {
        // A template is locked only when all three hold: it is paid, there is no full access, and
        // the config disallows locked programs. For example, a paid template with full access is
        // unlocked whatever the config says.
        return if (!thProgram.isPaid) false
        else if (billingAggregatorRepo.isFullAccess) false
        else !configRepo.allowLockedPrograms
    }

    private fun getProgramJson(program: Program): JSONObject {
        // Builds the "program" object of format version 2, which addProgramFromJson reads back.
        // Days are written in getDays order, and the parser renumbers them by array index, so
        // their order survives the round trip.
        val jo = JSONObject()
        jo.put("name", program.name)
        program.description?.let { jo.put("description", it) }
        program.comment?.let { jo.put("comment", it) }
        program.srcProgramManualId?.let { jo.put("src_id", it) }
        val jaDays = JSONArray()
        getDays(program.id).forEach { day ->
            jaDays.put(getDayJson(day))
        }
        jo.put("days", jaDays)
        return jo
    }

    private fun getDayJson(day: Day): JSONObject {
        // Only root exercises are listed here. Each superset carries its children inside its own
        // object through getExerciseJson.
        val jo = JSONObject()
        jo.put("name", day.name)
        if (day.description != null) jo.put("description", day.description)
        if (day.comment != null) jo.put("comment", day.comment)
        val jaEx = JSONArray()
        getRootExercises(day.id).forEach { rootExercise ->
            jaEx.put(getExerciseJson(rootExercise))
        }
        jo.put("exercises", jaEx)
        return jo
    }

    override fun combineToSuperset(selectedExercises: List<Exercise>) {
        // An empty selection or an unknown day makes this return silently. The day of the first
        // exercise is used for every selected exercise.
        val firstExercise = selectedExercises.firstOrNull() ?: return
        val day = getDay(firstExercise.dayId) ?: return

        // The first selected superset, if any, becomes the container. Otherwise a new empty
        // superset is created at the smallest selected order number, so the group takes the place
        // of the earliest exercise. For example, order numbers 3, 5 and 9 put the new superset at
        // 3.
        val supersetExercise = selectedExercises.firstOrNull {
            it.hasChild
        } ?: createEmptyExercise().also { newEx ->
            newEx.hasChild = true
            newEx.orderNum = selectedExercises.minOf {
                it.orderNum
            }
            addExerciseToDay(day, newEx)
        }

        // consecutive timestamps keep the selected exercises in their order
        var orderNum = System.currentTimeMillis()
        // Example: a plain exercise A, a superset B with children b1 and b2, and a plain exercise
        // C, selected in that order. B is the container and is skipped, then A becomes B's child
        // at order t and C at order t+1.
        selectedExercises.forEach { exercise ->
            if (exercise.id != supersetExercise.id) {
                // Any other selected superset is dissolved: its children move into the container,
                // and the emptied parent is deleted afterwards.
                if (exercise.hasChild) {
                    getChildExercises(exercise.id).forEach { childExercise ->
                        childExercise.parentId = supersetExercise.id
                        childExercise.orderNum = orderNum
                        saveExercise(childExercise)
                        orderNum++
                    }
                    deleteExercise(day, exercise)
                } else {
                    // A plain exercise becomes a child of the container and takes the next
                    // consecutive order number.
                    exercise.parentId = supersetExercise.id
                    exercise.orderNum = orderNum
                    saveExercise(exercise)
                    orderNum++
                }
            }
        }
    }

    override fun getThProgramsByFilter(filter: ThProgramsFilter?): List<ThProgram> {
        // toThProgram also caches every row it maps. A null filter is what
        // cacheThProgramsIfNecessary passes to load all templates.
        return programStorage.getProgramsByFilter(filter).map {
            toThProgram(it)
        }
    }

    override fun getUserPrograms(): List<Program> {
        // Only programs of the current user are returned, and toProgram caches each one.
        return programStorage.getUserPrograms(userRepo.getCurrentUser()).map { toProgram(it) }
    }

    override fun getUserProgramsAsText(): String {
        val sb = StringBuilder()
        getUserPrograms().forEach { p ->
            sb.append(getContentAsText(p))
            // Four line breaks separate one program's text from the next.
            sb.append("\n\n\n\n")
        }
        return sb.toString()
    }

    private fun getContentAsText(program: Program): String {
        // Output layout: the program header and day lines have no indent, and exercise lines are
        // indented by three spaces. Days and root exercises are numbered from 1, and children are
        // labelled by MyLib.getCharForNumber starting from 1.
        val sb = StringBuilder()
        val offset = ""
        val offsetEx = "   "

        sb.append(getProgramPlainInfo(program, offset))
        var dayNum = 1
        getDays(program.id).forEach { day ->
            sb.append("\n").append(getDayPlainInfo(day, offset, dayNum++))
            var orderNum = 1
            getRootExercises(day.id).forEach { rootExercise ->
                sb.append("\n")
                    .append(
                        getExercisePlainInfo(
                            rootExercise,
                            offsetEx,
                            (orderNum++).toString()
                        )
                    )
                if (rootExercise.hasChild) {
                    var childExNum = 1
                    // Child lines follow their superset line directly, because every block from
                    // getExercisePlainInfo ends with a newline.
                    getChildExercises(rootExercise.id).forEach { childExercise ->
                        sb.append(
                            getExercisePlainInfo(
                                childExercise,
                                offsetEx,
                                MyLib.getCharForNumber(childExNum++)
                            )
                        )
                    }
                }
            }
        }
        return sb.toString()
    }

    private fun getDayPlainInfo(day: Day, offset: String, dayNum: Int): StringBuilder {
        val sb = StringBuilder()
        // Example: day number 2 named "Legs" renders as "2. Legs", followed by separate lines for
        // the description and the comment when they are present.
        sb.append(offset).append(dayNum).append(". ").append(day.name).append("\n")
        if (day.description != null) {
            sb.append(offset).append(day.description).append("\n")
        }
        if (day.comment != null) {
            sb.append(offset).append(day.comment).append("\n")
        }
        return sb
    }

    private fun getProgramPlainInfo(program: Program, offset: String): String {
        val sb = StringBuilder()
        // Writes the name line, then the description and the comment on lines of their own when
        // they are not null.
        sb.append(offset).append(program.name).append("\n")
        program.description?.let { descr ->
            sb.append(offset).append(descr).append("\n")
        }
        program.comment?.let { comment ->
            sb.append(offset).append(comment).append("\n")
        }
        return sb.toString()
    }

    override fun getLastAddedProgram(): Program? {
        // Returns the first element of getUserPrograms, so the result depends on the order in
        // which storage returns the programs.
        return getUserPrograms().firstOrNull()
    }

    override fun getFirstExerciseWithThExercise(thExerciseId: Long): Exercise? {
        // Returns null when no stored exercise refers to this template exercise.
        val exerciseSt = exerciseStorage.getFirstExerciseWithThExercise(thExerciseId)
        return if (exerciseSt != null) {
            toExercise(exerciseSt)
        } else {
            null
        }
    }

    private fun getIdByManualId(thProgramManualId: Long): Long? {
        // Maps a template's manual id to its storage row id, or returns null when there is none.
        return programStorage.getIdByManualId(thProgramManualId)
    }

    override fun getProgramsComments(): List<Comment> {
        // Each stored program comment becomes a Comment with its text and amount. It is marked
        // favorite when its text appears in commentRepo's favorite list for program comments.
        val favorite = commentRepo.getFavoriteComments(CommentType.TYPE_PROGRAM)
        return programStorage.getProgramsComments().map { st ->
            Comment(
                CommentType.TYPE_PROGRAM,
                Long.MIN_VALUE,
                st.text,
                st.amount,
                null,
                favorite.contains(st.text),
                false
            )
        }
    }

    override fun getDaysComments(): List<Comment> {
        // Works like getProgramsComments, but uses day comments and the favorite list for day
        // comments.
        val favorite = commentRepo.getFavoriteComments(CommentType.TYPE_DAY)
        return dayStorage.getDaysComments().map { st ->
            Comment(
                CommentType.TYPE_DAY,
                Long.MIN_VALUE,
                st.text,
                st.amount,
                null,
                favorite.contains(st.text),
                false
            )
        }
    }

    override fun getUserProgramsForIos(): JSONObject {
        // Nests programs, then days under "days", then each day's root exercises under
        // "dayExercises", using short keys. Children of a superset get no object of their own;
        // their template ids are folded into the parent's object.
        val joData = JSONObject()
        val jaPrograms = JSONArray()

        getUserPrograms().forEach { program ->
            val joProgram = JSONObject()
            joProgram.put("i", program.id)
            joProgram.put("n", program.name)
            program.description?.let { joProgram.put("c", it) }
            program.srcProgramManualId?.let { joProgram.put("spmi", it) }

            val jaDays = JSONArray()
            getDays(program.id).forEach { day ->
                val joDay = JSONObject()
                joDay.put("i", day.id)
                joDay.put("pi", day.programId)
                joDay.put("n", day.name)
                day.description?.let { descr -> joDay.put("c", descr) }
                joDay.put("on", day.orderNum)

                val jaExercises = JSONArray()
                getRootExercises(day.id).forEach { exercise ->
                    val joExercise = JSONObject()
                    joExercise.put("i", exercise.id)
                    joExercise.put("di", exercise.dayId)
                    exercise.restAfterWorking?.let { joExercise.put("rt", it) }
                    exercise.restAfterWarming?.let { joExercise.put("rtaw", it) }
                    exercise.restAfterExercise?.let { joExercise.put("rtae", it) }
                    exercise.rule?.let { joExercise.put("ru", it) }
                    joExercise.put("on", exercise.orderNum)

                    if (!exercise.hasChild) {
                        //  "ei" - exerciseId
                        joExercise.put("ei", exercise.thExerciseId) // id of thExercise
                        joExercise.put("m", exercise.getMeasureForIos())
                    } else {
                        // For a superset the first child's template id goes under "ei" and later
                        // ones under "ei2", "ei3" and so on; with three children the keys are ei,
                        // ei2 and ei3. "m" is fixed to 1, and a superset without children gets no
                        // "ei" key at all.
                        var childNum = 1
                        getChildExercises(exercise.id).forEach { childExercise ->
                            if (childNum == 1) {
                                joExercise.put("ei", childExercise.thExerciseId) // id of thExercise
                            } else {
                                joExercise.put(
                                    "ei$childNum",
                                    childExercise.thExerciseId
                                )
                            }
                            childNum++
                        }
                        joExercise.put("m", 1)
                    }
                    jaExercises.put(joExercise)
                }
                joDay.put("dayExercises", jaExercises)
                jaDays.put(joDay)
            }
            joProgram.put("days", jaDays)
            jaPrograms.put(joProgram)
        }
        joData.put("programs", jaPrograms)
        return joData
    }

    private fun addProgramFromJson(joProgram: JSONObject, addingTime: Long): Program {
        // Parses format version 2, the shape written by getProgramJson and getExerciseJson.
        // optString returns an empty string rather than null when description or comment is
        // absent.
        val program = Program(
            id = Long.MIN_VALUE,
            userId = userRepo.getCurrUserId(),
            srcProgramManualId = joProgram.optLongOrNull("src_id"),
            name = joProgram.getString("name"),
            description = joProgram.optString("description"),
            comment = joProgram.optString("comment"),
            color = null,
            addingTime = addingTime
        )
        // The paid check maps src_id, a manual id, to a row id and loads that template. It throws
        // before addProgram, so a rejected import writes no rows.
        if (isNeedToCheckImportedProgram(program)) {
            program.srcProgramManualId?.let { srcId ->
                getIdByManualId(srcId)?.let { id ->
                    getThProgramById(id)?.let { thProgram ->
                        if (thProgram.isPaid) {
                            throw ProgramImportPaidException()
                        }
                    }
                }
            }
        }
        addProgram(program)

        val jaDays = joProgram.getJSONArray("days")
        // A day's order number is its 1-based position in the array, so the file order decides the
        // order in the program.
        for (i in 0 until jaDays.length()) {
            val joDay = jaDays.getJSONObject(i)
            val day = Day(
                id = Long.MIN_VALUE,
                programId = program.id,
                name = joDay.getString("name"),
                description = joDay.optString("description"),
                comment = joDay.optString("comment"),
                orderNum = i + 1L,
                color = null
            )
            addDayToProgram(program.id, day)
            val exercises = joDay.getJSONArray("exercises")
            for (j in 0 until exercises.length()) {
                val joExercise = exercises.getJSONObject(j)
                // A superset is recognized by its "childExercises" key, which is the key
                // getExerciseJson writes for parents.
                if (joExercise.has("childExercises")) { // exercise as super set
                    val rootExercise = createEmptyExercise().apply {
                        hasChild = true
                        restAfterWorking = joExercise.optIntOrNull(
                            "restTime"
                        )
                        restAfterWarming = joExercise.optIntOrNull(
                            "restTimeAfterWarming"
                        )
                        restAfterExercise = joExercise.optIntOrNull(
                            "restTimeAfterExercise"
                        )
                        // A missing rule becomes an empty string here, not null.
                        rule = joExercise.optString("rule", "")
                        orderNum = j + 1L
                    }
                    // The root must be inserted first so that its id is set before the children
                    // take it as parentId.
                    addExerciseToDay(day, rootExercise)

                    val childExercises = joExercise.getJSONArray("childExercises")
                    for (k in 0 until childExercises.length()) {
                        val joChildExercise = childExercises.getJSONObject(k)
                        val childExercise = createEmptyExercise()
                        childExercise.parentId = rootExercise.id
                        val jsonThExercise = joChildExercise.getJSONObject("thExercise")
                        // Built-in exercises arrive as an id. User-added ones arrive as a name,
                        // which findOrAdd resolves to an existing or newly created template
                        // exercise. With neither key, thExerciseId stays null.
                        if (jsonThExercise.has("id")) {
                            childExercise.thExerciseId = jsonThExercise.getLong("id")
                        } else if (jsonThExercise.has("name")) {
                            val thExerciseName = jsonThExercise.getString("name")
                            childExercise.thExerciseId = thExerciseRepo.findOrAdd(thExerciseName).id
                        }
                        childExercise.apply {
                            isMeasureWeight = joChildExercise.optBoolean("isMeasureWeight")
                            isMeasureDistance = joChildExercise.optBoolean("isMeasureDistance")
                            isMeasureTime = joChildExercise.optBoolean("isMeasureTime")
                            isMeasureReps = joChildExercise.optBoolean("isMeasureReps")
                            rule = joChildExercise.optString("rule", "")
                            // A child's order number is its 1-based position inside its superset.
                            orderNum = k + 1L
                        }
                        addExerciseToDay(day, childExercise)
                    }
                } else { // simple root exercise (not a child)

                    // getJSONObject throws when a plain exercise has no "thExercise" object, which
                    // fails the whole import.
                    val jsonThExercise = joExercise.getJSONObject("thExercise")
                    val rootExercise = createEmptyExercise()
                    if (jsonThExercise.has("id")) {
                        rootExercise.thExerciseId = jsonThExercise.getLong("id")
                    } else if (jsonThExercise.has("name")) {
                        val thExerciseName = jsonThExercise.getString("name")
                        rootExercise.thExerciseId = thExerciseRepo.findOrAdd(thExerciseName).id
                    }
                    rootExercise.apply {
                        isMeasureWeight = joExercise.optBoolean("isMeasureWeight")
                        isMeasureDistance = joExercise.optBoolean("isMeasureDistance")
                        isMeasureTime = joExercise.optBoolean("isMeasureTime")
                        isMeasureReps = joExercise.optBoolean("isMeasureReps")
                        restAfterWorking = joExercise.optIntOrNull("restTime")
                        restAfterWarming = joExercise.optIntOrNull("restTimeAfterWarming")
                        restAfterExercise = joExercise.optIntOrNull("restTimeAfterExercise")
                        rule = joExercise.optString("rule", "")
                        orderNum = j + 1L
                    }
                    addExerciseToDay(day, rootExercise)
                }
            }
        }
        registerProgramChanged(program.id)
        return program
    }

    /** True when an imported program has to be checked against paid programs */
    private fun isNeedToCheckImportedProgram(program: Program): Boolean {
        // These are the conditions of isLockedThProgram without the template's own isPaid flag,
        // which the callers check after looking the template up. A program without a source id is
        // never checked.
        return !billingAggregatorRepo.isFullAccess && !configRepo.allowLockedPrograms
                && program.srcProgramManualId != null
    }

    /** Support old format of program json */
    private fun addProgramFromJsonCompat(joProgram: JSONObject, addingTime: Long): Program {
        // Parses format version 1, where every exercise holds a "thExercises" array. Here src_id
        // goes straight to getThProgramById as a row id, while the version 2 parser first maps it
        // through getIdByManualId.
        val program = Program(
            Long.MIN_VALUE,
            userId = userRepo.getCurrUserId(),
            name = joProgram.getString("name"),
            srcProgramManualId = joProgram.optLongOrNull("src_id"),
            description = joProgram.optString("description"),
            comment = joProgram.optString("comment"),
            color = null,
            addingTime = addingTime
        )
        if (isNeedToCheckImportedProgram(program)) {
            program.srcProgramManualId?.let { srcId ->
                getThProgramById(srcId)?.let { thProgram ->
                    if (thProgram.isPaid) {
                        throw ProgramImportPaidException()
                    }
                }
            }
        }
        addProgram(program)
        val jaDays = joProgram.getJSONArray("days")
        for (i in 0 until jaDays.length()) {
            val joDay = jaDays.getJSONObject(i)
            val day = Day(
                id = Long.MIN_VALUE,
                programId = program.id,
                name = joDay.getString("name"),
                description = joDay.optString("description"),
                comment = joDay.optString("comment"),
                orderNum = i + 1L,
                color = null
            )
            addDayToProgram(program.id, day)
            val exercises = joDay.getJSONArray("exercises")
            for (j in 0 until exercises.length()) {
                val joExercise = exercises.getJSONObject(j)
                val rootExercise = createEmptyExercise()
                rootExercise.restAfterWorking = joExercise.optIntOrNull(
                    "restTime"
                )
                rootExercise.restAfterWarming = joExercise.optIntOrNull(
                    "restTimeAfterWarming"
                )
                rootExercise.restAfterExercise = joExercise.optIntOrNull(
                    "restTimeAfterExercise"
                )
                rootExercise.rule = joExercise.optString("rule", "")
                rootExercise.orderNum = j + 1L

                val thExercises = joExercise.getJSONArray("thExercises")
                // More than one entry makes a superset. The root keeps the rest times and the
                // rule, and each entry becomes a child.
                if (thExercises.length() > 1) { // exercise as super set
                    rootExercise.hasChild = true
                    addExerciseToDay(day, rootExercise)
                    for (k in 0 until thExercises.length()) {
                        val joThExercise = thExercises.getJSONObject(k)
                        val childExercise = createEmptyExercise()
                        childExercise.parentId = rootExercise.id
                        if (joThExercise.has("id")) {
                            childExercise.thExerciseId = joThExercise.getLong("id")
                        } else if (joThExercise.has("name")) {
                            val thExerciseName = joThExercise.getString("name")
                            childExercise.thExerciseId = thExerciseRepo.findOrAdd(thExerciseName).id
                        }
                        childExercise.apply {
                            // The measure flags are read from the parent exercise object, so every
                            // child of one superset gets the same flags.
                            isMeasureWeight = joExercise.optBoolean("isMeasureWeight")
                            isMeasureDistance = joExercise.optBoolean("isMeasureDistance")
                            isMeasureTime = joExercise.optBoolean("isMeasureTime")
                            isMeasureReps = joExercise.optBoolean("isMeasureReps")
                            orderNum = k + 1L
                        }
                        addExerciseToDay(day, childExercise)
                    }
                } else { // simple root exercise (not a child)
                    rootExercise.hasChild = false
                    // Exactly one entry makes a plain exercise. An empty array makes
                    // getJSONObject(0) throw, and the import ends with OTHER.
                    val thExercise = thExercises.getJSONObject(0)
                    if (thExercise.has("id")) {
                        rootExercise.thExerciseId = thExercise.getLong("id")
                    } else if (thExercise.has("name")) {
                        val thExerciseName = thExercise.getString("name")
                        rootExercise.thExerciseId = thExerciseRepo.findOrAdd(thExerciseName).id
                    }
                    rootExercise.apply {
                        isMeasureWeight = joExercise.optBoolean("isMeasureWeight")
                        isMeasureDistance = joExercise.optBoolean("isMeasureDistance")
                        isMeasureTime = joExercise.optBoolean("isMeasureTime")
                        isMeasureReps = joExercise.optBoolean("isMeasureReps")
                    }
                    addExerciseToDay(day, rootExercise)
                }
            }
        }
        registerProgramChanged(program.id)
        return program
    }

    override fun getThProgramsBySubstring(queryStr: String?): List<ThProgram> {
        // All templates are loaded before searching, so the search always runs over the full set.
        cacheThProgramsIfNecessary()
        val targetStr = prepareStringForSearching(queryStr) ?: return emptyList()
        // The query is split on single spaces, so "push pull" becomes ["push", "pull"].
        // Consecutive spaces produce an empty word, which contains() finds in every string, so it
        // narrows nothing. An empty query therefore matches every template.
        var words = targetStr.split(" ").map { it }

        // A template matches only when every word appears in its normalized name or its normalized
        // description. A null name or description counts as no match for that field.
        var matchedThPrograms = cachedThPrograms.values.filter { thP ->
            val nameStr = prepareStringForSearching(thP.nameStr)
            val descrStr = prepareStringForSearching(thP.descriptionStr)
            var allContains = true
            for (word in words) {
                val wordContains =
                    (nameStr?.contains(word) ?: false) || (descrStr?.contains(word) ?: false)
                if (!wordContains) {
                    allContains = false
                    break
                }
            }
            allContains
        }
        return matchedThPrograms
    }

    /**
     * Loads all built-in programs into cachedThPrograms once. resetCachedStrings and
     * resetCachedEntities clear the flag, so the next search reloads them.
     */
    private fun cacheThProgramsIfNecessary() {
        // After the first full load this returns at once, until one of the reset methods clears
        // the flag.
        if (allThProgramsCached) return
        getThProgramsByFilter(null).forEach {
            cachedThPrograms[it.id] = it
        }
        allThProgramsCached = true
    }

    private fun prepareStringForSearching(queryStr: String?): String? {
        // Lowercases with the default locale and replaces every occurrence of one resource string
        // with another. Query and template texts go through the same steps, so they compare in the
        // same form. Null input gives null.
        queryStr?.let {
            var resStr = it.lowercase(Locale.getDefault())
            val replaceSymbolFrom = resRepo.res.getString(R.string.msg_replaceSymbolFrom)
            val replaceSymbolTo = resRepo.res.getString(R.string.msg_replaceSymbolTo)
            resStr = resStr.replace(replaceSymbolFrom, replaceSymbolTo)
            return resStr
        }
        return null
    }

    override fun getProgramsInPeriod(after: Long, before: Long): List<Program> {
        // The period bounds are passed to storage together with the current user, so only that
        // user's programs come back.
        return programStorage.getProgramsInPeriod(
            after,
            before,
            userRepo.getCurrentUser()
        ).map {
            toProgram(it)
        }
    }

    override fun getLastPrograms(limit: Int): List<Program> {
        // Storage applies the limit for the current user, and each row is cached by toProgram.
        return programStorage.getLastUserPrograms(
            limit,
            userRepo.getCurrentUser()
        ).map { toProgram(it) }
    }

    override fun getThProgramById(id: Long): ThProgram? {
        // On a cache miss toThProgram both maps the row and stores it. The hit path does not check
        // allThProgramsCached.
        return cachedThPrograms[id] ?: programStorage.getProgramById(id)?.let { toThProgram(it) }
    }

    override fun resetCachedEntities() {
        // Clears all three entity maps and the flag that marks all templates as loaded.
        cachedPrograms.clear()
        cachedDays.clear()
        cachedThPrograms.clear()
        allThProgramsCached = false
    }

    override fun resetCachedStrings() {
        // Each getter refills its map if it is empty and clear() then empties it, so after these
        // calls all five maps are empty. The next getter call reloads them from resources in the
        // current configuration.
        getGenderMap().clear()
        getPlaceMap().clear()
        getFrequencyMap().clear()
        getLevelMap().clear()
        getPurposeMap().clear()
        cachedThPrograms.clear()
        allThProgramsCached = false
    }

    override suspend fun exportToServer(program: Program): ExportProgramResult {
        // The program is serialized in format version 2 and wrapped in an envelope by
        // shareProgramSync.
        val jsonProgram = getProgramJson(program)
        val code = shareProgramSync(profileRepo.getInstId(), jsonProgram)
        // The reply counts as a share code only when it is non-empty and made of digits only. A
        // digits-only reply gives Success with that code and a link on the configured host; null,
        // an empty reply or any text with other characters gives Error.
        return if (code != null && code != "" && TextUtils.isDigitsOnly(code)) {
            val shareUrl = "https://${configRepo.getHost()}/app/get_program.php?code=" + code
            ExportProgramResult.Success(code, shareUrl)
        } else ExportProgramResult.Error
    }

    override fun replaceProgramComments(commentFrom: String, commentTo: String): Int {
        // Passes both texts and the result straight through to storage.
        return programStorage.replaceProgramComments(commentFrom, commentTo)
    }

    override fun replaceDayComments(commentFrom: String, commentTo: String): Int {
        // Passes both texts and the result straight through to storage.
        return dayStorage.replaceDayComments(commentFrom, commentTo)
    }

    override fun getThDay(thDayId: Long): ThDay? {
        // Template days are not cached; each call reads storage.
        return dayStorage.getDay(thDayId)?.let { toThDay(it) }
    }

    override fun getThDays(thProgramId: Long): List<ThDay> {
        // Maps every day of the template through toThDay.
        return dayStorage.getDays(thProgramId).map { toThDay(it) }
    }

    private fun createMapByRes(idsRes: Int, titlesRes: Int): HashMap<Int, String> {
        // Pairs ids[i] with titles[i]: ids [1, 2] and titles [t1, t2] give {1: t1, 2: t2}. The
        // titles array must be at least as long as the ids array or indexing throws. If an id
        // repeats, its later title wins.
        val res = HashMap<Int, String>()
        val ids = resRepo.res.getIntArray(idsRes)
        val titles = resRepo.res.getStringArray(titlesRes)
        var i = 0
        for (id in ids) {
            res[id] = titles[i++]
        }
        return res
    }

    /**
     * Does nothing when that template cannot be found. Otherwise it is copied with the current
     * time as its adding time.
     */
    override fun addWelcomeProgram() {
        // the built-in program 53 is added as the welcome program
        getThProgramById(53)?.let { thProgram ->
            addThProgramToPrograms(
                thProgram = thProgram,
                addingTime = System.currentTimeMillis()
            )
        }
    }

    override fun getDays(programId: Long): List<Day> {
        // Days come back in storage order, and toDay caches each one.
        return dayStorage.getDays(programId).map { toDay(it) }
    }

    override fun saveProgram(program: Program) {
        // The cached entry is removed first, so the next getProgram reloads the saved row.
        cachedPrograms.remove(program.id)
        programStorage.saveProgram(toProgramSt(program))
        registerProgramChanged(program.id)
    }

    override fun deleteDay(dayId: Long) {
        // The cached day is removed before the row is deleted.
        cachedDays.remove(dayId)
        dayStorage.deleteDay(dayId)
    }

    override fun addDayToProgram(programId: Long, day: Day) {
        // The row's programId is set from the argument, so a day can be attached to a program
        // other than the one it names. The new row id is written back into day.id.
        val daySt = toDaySt(day)
        daySt.programId = programId
        day.id = dayStorage.addDayToProgram(daySt)
    }

    override fun addDayWithContentToProgram(programId: Long, day: Day) {
        // The source exercises must be read before addDayToProgram replaces day.id. Children are
        // read before their parent is inserted for the same reason: addExerciseToDay overwrites
        // exercise.id, and the children then take the new id as parentId.
        val sourceExercises = getRootExercises(day.id)
        addDayToProgram(programId, day)
        for (exercise in sourceExercises) {
            if (!exercise.hasChild) {
                addExerciseToDay(day, exercise)
            } else {
                val childExercises = getChildExercises(exercise.id)
                addExerciseToDay(day, exercise)
                for (childExercise in childExercises) {
                    childExercise.parentId = exercise.id
                    addExerciseToDay(day, childExercise)
                }
            }
        }
    }

    override fun getNextDay(day: Day): Day? {
        // Storage decides which day follows, based on the row built from this day.
        return dayStorage.getNextDay(toDaySt(day))?.let { toDay(it) }
    }

    override fun getFirstDay(programId: Long): Day? {
        // Returns the first day in storage order, or null when the program has no days.
        return getDays(programId).firstOrNull()
    }

    override fun getThExIdsForProgram(programId: Long): List<Long> {
        // Passes the request straight through to storage.
        return exerciseStorage.getThExIdsForProgram(programId)
    }

    override fun getDay(dayId: Long?): Day? {
        // A null id gives null. On a cache miss the row is loaded and toDay caches it.
        if (dayId == null) return null
        val day = cachedDays[dayId] ?: return dayStorage.getDay(dayId)?.let { toDay(it) }
        return day
    }

    override fun saveDay(day: Day) {
        // Removes the cached entry, writes the row, and notifies observers of the day's program.
        cachedDays.remove(day.id)
        dayStorage.saveDay(toDaySt(day))
        registerProgramChanged(day.programId)
    }

    override fun getRootExercises(dayId: Long): List<Exercise> {
        // Only exercises without a parent are returned; children come from getChildExercises.
        return exerciseStorage.getRootExercises(dayId).map { toExercise(it) }
    }

    override fun getThExIdsForDay(dayId: Long): List<Long> {
        // Passes the request straight through to storage.
        return exerciseStorage.getThExIdsForDay(dayId)
    }

    override fun addExerciseToDay(day: Day, baseExercise: BaseExercise) {
        // Copies the BaseExercise into an Exercise bound to day.id, so any day id the source
        // carries is ignored. After the insert the new row id is written back into baseExercise,
        // which callers use as parentId for children, and observers of day.programId are notified.
        val exercise = Exercise(
            id = baseExercise.id,
            hasChild = baseExercise.hasChild,
            parentId = baseExercise.parentId,
            isMeasureWeight = baseExercise.isMeasureWeight,
            isMeasureDistance = baseExercise.isMeasureDistance,
            isMeasureTime = baseExercise.isMeasureTime,
            isMeasureReps = baseExercise.isMeasureReps,
            rule = baseExercise.rule,
            orderNum = baseExercise.orderNum,
            thExerciseId = baseExercise.thExerciseId,
            restAfterWarming = baseExercise.restAfterWarming,
            restAfterWorking = baseExercise.restAfterWorking,
            restAfterExercise = baseExercise.restAfterExercise,
            color = baseExercise.color,
            oneRepMaxKg = baseExercise.oneRepMaxKg,
            dayId = day.id
        )
        baseExercise.id = exerciseStorage.addExerciseToDay(toExerciseSt(exercise))
        registerProgramChanged(day.programId)
    }

    override fun deleteExercise(day: Day, exercise: Exercise) {
        // Removes the exercise row and notifies observers of the day's program.
        exerciseStorage.deleteExercise(exercise.id)
        registerProgramChanged(day.programId)
    }

    override fun getExercise(exerciseId: Long?): Exercise? {
        // Exercises are not cached; every call reads storage.
        if (exerciseId == null) return null
        val exercise =
            exerciseStorage.getExercise(exerciseId)?.let { toExercise(it) }
        return exercise
    }

    override fun getChildExercises(exerciseId: Long): List<Exercise> {
        // Children are looked up by the parent's id.
        return exerciseStorage.getChildExercises(exerciseId).map { toExercise(it) }
    }

    private fun getExerciseJson(exercise: Exercise): JSONObject {
        // For a plain exercise, a user-added template exercise is written by name and a built-in
        // one by id, and only true measure flags are written. Import reads absent flags as false
        // through optBoolean. The !! requires the template exercise to exist, or the export fails.
        // Supersets write their children recursively under "childExercises"; rest times and color
        // are written for both kinds.
        val jo = JSONObject()
        if (!exercise.hasChild) {
            val joThExercise = JSONObject()
            val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
            if (thExercise.isAddedByUser) {
                joThExercise.put("name", thExercise.customName)
            } else {
                joThExercise.put("id", exercise.thExerciseId)
            }
            jo.put("thExercise", joThExercise)
            if (exercise.isMeasureWeight) jo.put("isMeasureWeight", true)
            if (exercise.isMeasureDistance) jo.put("isMeasureDistance", true)
            if (exercise.isMeasureTime) jo.put("isMeasureTime", true)
            if (exercise.isMeasureReps) jo.put("isMeasureReps", true)
            if (exercise.rule != null) jo.put("rule", exercise.rule)
        } else {
            val jaChildExercises = JSONArray()
            getChildExercises(exercise.id).forEach { childExercise ->
                val joChildExercise = getExerciseJson(childExercise)
                jaChildExercises.put(joChildExercise)
            }
            jo.put("childExercises", jaChildExercises)
        }
        exercise.restAfterWorking?.let { jo.put("restTime", it) }
        exercise.restAfterWarming?.let { jo.put("restTimeAfterWarming", it) }
        exercise.restAfterExercise?.let { jo.put("restTimeAfterExercise", it) }
        exercise.color?.let { jo.put("color", it) }
        return jo
    }

    override fun saveExercise(exercise: Exercise) {
        // At least one measure flag is always stored: when none is set, weight is switched on in
        // the caller's object before saving.
        if (
            !exercise.isMeasureWeight
            && !exercise.isMeasureDistance
            && !exercise.isMeasureReps
            && !exercise.isMeasureTime
        ) {
            exercise.isMeasureWeight = true
        }
        exerciseStorage.saveExercise(toExerciseSt(exercise))
    }

    private fun getExercisePlainInfo(
        exercise: Exercise,
        offset: String,
        num: String
    ): StringBuilder {
        val sb = StringBuilder()
        // A plain exercise shows the best name of its template exercise, and a superset shows a
        // fixed title from resources.
        val nameStr =
            if (!exercise.hasChild) {
                val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
                thExercise.getBestName()
            } else {
                resRepo.res.getString(R.string.exercise_superset_title)
            }
        sb.append(offset).append(num).append(". ").append(nameStr).append("\n")
        // The rule is printed only for plain exercises, with line breaks turned into spaces so it
        // stays on one line.
        exercise.rule?.let { rule ->
            if (!exercise.hasChild) {
                sb.append(offset).append(rule.replace("\n", " ")).append("\n")
            }
        }
        // A superset line gets the combined rest durations instead, when getAllRestDurationsStr
        // returns any.
        if (exercise.hasChild) {
            val restTimesStr = exercise.getAllRestDurationsStr(resRepo.res)
            if (restTimesStr != null) {
                sb.append(offset).append(restTimesStr).append("\n")
            }
        }
        return sb
    }

    private fun extractParamStr(map: Map<Int, String>, paramsStr: String?): String? {
        // Example: "2;5" gives map[2], then the localized word from msg_or surrounded by spaces,
        // then map[5]. A null input gives null. A part that is not an integer makes toInt throw.
        paramsStr ?: return null
        var result: String? = null

        // ids of the values, separated by ';'
        val paramNums = paramsStr.split(";").map { it.toInt() }
        paramNums.forEach { id ->
            val s = map[id]
            if (result == null) {
                result = s
            } else {
                result += " %s ".format(resRepo.res.getString(R.string.msg_or)) + s
            }
        }
        return result
    }

    override fun createEmptyExercise(): Exercise {
        // All measure flags start false and dayId is set later by addExerciseToDay. The order
        // number is the current time in milliseconds, which is far above the small 1-based numbers
        // that import assigns.
        return Exercise(
            id = Long.MIN_VALUE,
            hasChild = false,
            parentId = null,
            isMeasureWeight = false,
            isMeasureDistance = false,
            isMeasureTime = false,
            isMeasureReps = false,
            rule = null,
            orderNum = System.currentTimeMillis(),
            thExerciseId = null,
            restAfterWarming = null,
            restAfterWorking = null,
            restAfterExercise = null,
            color = null,
            oneRepMaxKg = null,
            dayId = Long.MIN_VALUE
        )
    }


    private suspend fun shareProgramSync(instId: String, jsonObjectProgram: JSONObject): String? {
        // The envelope carries format version 2, which is what importFromServer checks. A failed
        // request gives null, and trim removes surrounding whitespace so exportToServer's digits
        // check sees only the code.
        val jo = JSONObject()
        jo.put("version", 2)  // format version of the program json
        jo.put("time", System.currentTimeMillis())
        jo.put("inst_id", instId)
        jo.put("program", jsonObjectProgram)

        val response = runCatching { gymupApi.exportProgram(jo.toString()) }.getOrNull()
        return response?.trim()
    }

    // ----------------------------------------------------------------
    // data mapping
    // ----------------------------------------------------------------
    private fun toProgramSt(program: Program): ProgramSt {
        // The domain description goes to the comment column and the domain comment to userComment.
        // The template-only fields stay null, and every user program is stored as editable and not
        // paid.
        return ProgramSt(
            id = program.id,
            userId = program.userId,
            manualId = null,
            srcProgramManualId = program.srcProgramManualId,
            name = program.name,
            comment = program.description,
            userComment = program.comment,
            orderNum = null,
            isEditable = true,
            isPaid = false,
            gender = null,
            place = null,
            frequency = null,
            level = null,
            purpose = null,
            color = program.color,
            addingTime = program.addingTime
        )
    }

    private fun toProgram(programSt: ProgramSt): Program {
        // Reverses toProgramSt and stores the result in cachedPrograms, so every program read from
        // storage replaces any earlier cached instance.
        val program = Program(
            id = programSt.id,
            userId = programSt.userId,
            srcProgramManualId = programSt.srcProgramManualId,
            name = programSt.name,
            description = programSt.comment,
            comment = programSt.userComment,
            addingTime = programSt.addingTime,
            color = programSt.color
        )
        cachedPrograms[program.id] = program
        return program
    }

    private fun toThProgram(programSt: ProgramSt): ThProgram {
        // The row must have a manualId, or the !! throws. Name, description and info are looked up
        // as resource keys built from a fixed prefix plus the row's name, and a missing name falls
        // back to an empty string. The parameter lists are resolved through extractParamStr, and
        // the result is cached.
        val thProgram = ThProgram(
            id = programSt.id,
            globalId = programSt.manualId!!,
            isPaid = programSt.isPaid,
            nameStr = resRepo.findStr("res_programName" + programSt.name) ?: "",
            descriptionStr = resRepo.findStr("res_programComment" + programSt.name),
            infoStr = resRepo.findStr("res_programInfo" + programSt.name),
            gendersStr = extractParamStr(getGenderMap(), programSt.gender),
            placesStr = extractParamStr(getPlaceMap(), programSt.place),
            frequenciesStr = extractParamStr(getFrequencyMap(), programSt.frequency),
            levelsStr = extractParamStr(getLevelMap(), programSt.level),
            purposesStr = extractParamStr(getPurposeMap(), programSt.purpose)
        )
        cachedThPrograms[thProgram.id] = thProgram
        return thProgram
    }

    private fun toDaySt(day: Day): DaySt {
        // The domain description maps to the comment column and the domain comment to userComment,
        // the same split toProgramSt uses.
        return DaySt(
            id = day.id,
            programId = day.programId,
            name = day.name,
            comment = day.description,
            userComment = day.comment,
            orderNum = day.orderNum,
            color = day.color
        )
    }

    private fun toDay(daySt: DaySt): Day {
        // Reverses toDaySt and stores the result in cachedDays.
        val day = Day(
            id = daySt.id,
            programId = daySt.programId,
            name = daySt.name,
            description = daySt.comment,
            comment = daySt.userComment,
            orderNum = daySt.orderNum,
            color = daySt.color
        )
        cachedDays[day.id] = day
        return day
    }

    private fun toThDay(daySt: DaySt): ThDay {
        // The name comes from a resource key built from the row's name, with "Unknown" when the
        // key is missing. The description key is built from the comment column. Results are not
        // cached.
        return ThDay(
            id = daySt.id,
            programId = daySt.programId,
            idName = daySt.name,
            daySt.comment,
            orderNum = daySt.orderNum,
            nameStr = resRepo.findStrOrDefault("res_dayName" + daySt.name, "Unknown"),
            descriptionStr = resRepo.findStr("res_dayComment" + daySt.comment)
        )
    }

    private fun toExercise(exerciseSt: ExerciseSt, addedByUser: Boolean = true): Exercise {
        // Every call in this class uses the default addedByUser = true, so the stored rule is
        // copied as is; with false the rule would be looked up as a resource key. The restTime
        // column maps to restAfterWorking.
        return Exercise(
            id = exerciseSt.id,
            dayId = exerciseSt.dayId,
            hasChild = exerciseSt.hasChild,
            parentId = exerciseSt.parentId,
            isMeasureWeight = exerciseSt.isMeasureWeight,
            isMeasureDistance = exerciseSt.isMeasureDistance,
            isMeasureTime = exerciseSt.isMeasureTime,
            isMeasureReps = exerciseSt.isMeasureReps,
            rule = if (addedByUser) exerciseSt.rule
            else resRepo.findStr("res_exerciseRule" + exerciseSt.rule),
            orderNum = exerciseSt.orderNum,
            thExerciseId = exerciseSt.thExerciseId,
            restAfterWarming = exerciseSt.restTimeAfterWarming,
            restAfterWorking = exerciseSt.restTime,
            restAfterExercise = exerciseSt.restTimeAfterExercise,
            color = exerciseSt.color,
            oneRepMaxKg = exerciseSt.oneRepMaxKg
        )
    }

    private fun toExerciseSt(exercise: Exercise): ExerciseSt {
        // The inverse of toExercise: restAfterWorking is written to the restTime column, and every
        // other field maps one to one.
        return ExerciseSt(
            id = exercise.id,
            dayId = exercise.dayId,
            parentId = exercise.parentId,
            hasChild = exercise.hasChild,
            rule = exercise.rule,
            orderNum = exercise.orderNum,
            thExerciseId = exercise.thExerciseId,
            isMeasureReps = exercise.isMeasureReps,
            isMeasureWeight = exercise.isMeasureWeight,
            isMeasureTime = exercise.isMeasureTime,
            isMeasureDistance = exercise.isMeasureDistance,
            restTime = exercise.restAfterWorking,
            restTimeAfterWarming = exercise.restAfterWarming,
            restTimeAfterExercise = exercise.restAfterExercise,
            color = exercise.color,
            oneRepMaxKg = exercise.oneRepMaxKg
        )
    }
}
