/*
 * Stores and reads exercise handbook entries in the th_exercise SQLite table, and builds
 * id-to-title lookup maps from paired resource arrays. Listing, counting and grouping read rows
 * through the sorted cursor from getThExercises or through raw queries, and close each cursor once
 * it has been walked. Substring search works on an in-memory list that is loaded on first use and
 * kept until resetCachedThExercises clears it. Inserts build ContentValues, leave out fields
 * marked -1 and write the resulting row id back into the passed object. Change notices about
 * single exercises go out through a shared flow that callers feed with registerThExerciseChanged.
 */
package com.torlaria.gymup.th_exercise.data

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.th_exercise.domain.SearchedThExercise
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.ThExercisesFilter
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.util.Locale

class ThExerciseRepoImpl(
    private val resRepo: ResRepo,
    private val dbRepo: DbRepo,
) : ThExerciseRepo {
    /**
     * Full unfiltered list used only by getThExercisesBySubstring; null means not loaded yet.
     * Within this class only resetCachedThExercises sets it back to null, so add and delete do not
     * refresh it.
     */
    private var allThExercises: List<ThExercise>? = null
    /**
     * With replay 0, a new collector gets only ids emitted after it subscribes. The ten-slot extra
     * buffer lets tryEmit return at once, and DROP_OLDEST discards the oldest pending id once ten
     * are queued for a slow collector.
     */
    private val thExerciseChangeFlow = MutableSharedFlow<Long>(
        replay = 0, extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Lists the asset folder only once, on first access, and reuses that list on every later read.
     */
    override val assetsListMan2 by lazy {
        resRepo.res.assets.list("th_exercises/man2").asList()
    }
    override val assetsListMan3 by lazy {
        resRepo.res.assets.list("th_exercises/man3").asList()
    }

    /**
     * This getter replaces the field with a new map when the field is empty, while the five
     * getters below refill their existing map in place. After resetCachedStrings clears a map, the
     * next read rebuilds it from resources.
     */
    override var muscleMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field = createMapByRes(R.array.muscleIdArray, R.array.muscleArray)
            }
            return field
        }
    override var mechanicsTypeMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(
                        R.array.mechanicsTypeIdArray,
                        R.array.mechanicsTypeArray
                    )
                )
            }
            return field
        }
    override var typeMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.typeIdArray, R.array.typeArray))
            }
            return field
        }
    override var equipmentMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.equipmentIdArray, R.array.equipmentArray))
            }
            return field
        }
    override var forceMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.forceIdArray, R.array.forceArray))
            }
            return field
        }
    override var levelMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.levelIdArray, R.array.levelArray))
            }
            return field
        }

    /**
     * A value of -1 (or null) marks a field as unset, and that column is left out of the insert.
     * SQLiteDatabase.insert returns -1 on error, so th.id becomes -1 when the insert fails.
     */
    private fun addToHandbook(th: ThExercise) {
        val values = ContentValues()
        values.put("_id", th.id)
        if (th.mainMuscleWorked != -1) values.put("mainMuscleWorked", th.mainMuscleWorked)
        if (th.otherMuscles != null) values.put("otherMuscles", th.otherMuscles)
        if (th.mechanicsType != -1) values.put("mechanicsType", th.mechanicsType)
        if (th.type != -1) values.put("type", th.type)
        if (th.equipment != -1) values.put("equipment", th.equipment)
        if (th.force != -1) values.put("force", th.force)
        if (th.level != -1) values.put("level", th.level)
        if (th.alternativeExercises != null) values.put("alternativeExercises", th.alternativeExercises)
        if (th.videoUrl != null) values.put("videoUrl", th.videoUrl)

        th.id = dbRepo.db.insert("th_exercise", null, values)
    }

    /**
     * Pairs entries by index, so ids [3, 7] and titles ["A", "B"] give {3="A", 7="B"}. A repeated
     * id keeps the later title, and a titles array shorter than the ids array throws on the
     * missing index.
     */
    private fun createMapByRes(idsRes: Int, titlesRes:Int) : HashMap<Int, String> {
        val result = HashMap<Int, String>()
        val keys = resRepo.res.getIntArray(idsRes)
        val values = resRepo.res.getStringArray(titlesRes)
        var i=0
        for (key in keys) {
            result[key] = values[i++]
        }
        return result
    }

    /**
     * Reads all theExercises satisfying the [filter] from db cursor into a list.
     */
    private fun getThExercises2(filter: ThExercisesFilter?) : List<ThExercise> {
        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        val result = java.util.ArrayList<ThExercise>()
        getThExercises(filter).also { c ->
            c.moveToFirst()
            while (!c.isAfterLast) {
                result.add(ThExercise(c))
                c.moveToNext()
            }
            c.close()
        }
        return result
    }

    /**
     * List theExercises from db WITHOUT mainMuscleWorked field.<br></br>
     * Do not forget to close cursor after using it.
     */
    private fun getThExercisesWithoutMuscle(): Cursor {
        // Rows with no main muscle, ordered by most recent use first, then favourites first, then
        // by name. getThExercisesByGroups uses this as its first group.
        val sql = "SELECT * FROM th_exercise WHERE mainMuscleWorked IS NULL " +
                "ORDER BY lastUsageTime DESC, isFavorite DESC, name;"
        return dbRepo.rawQuery(sql)
    }

    /**
     * List user theExercises from db.<br></br>
     * Do not forget to close cursor after using it.
     */
    private fun getUserThExercises(): Cursor {
        // Only rows whose isAddedByUser is exactly 1 match, which is what add stores for
        // user-created entries.
        val sql = "SELECT * FROM th_exercise WHERE isAddedByUser == 1 ORDER BY name;"
        return dbRepo.rawQuery(sql)
    }

    /**
     * Creates string on the basis of [queryStr] for searching theExercise.
     * Converts string to lower case and replaces the msg_replaceSymbolFrom string resource
     * with the msg_replaceSymbolTo one.<br></br>
     * Returns null, if [queryStr] is null.
     */
    private fun prepareStringForSearching(queryStr: String?): String? {
        if (queryStr == null) return null
        // Lowercases with the device locale before replacing the symbol, so the query and each
        // field pass through the same steps and compare like for like.
        return queryStr.lowercase(Locale.getDefault()).replace(
            resRepo.res.getString(R.string.msg_replaceSymbolFrom),
            resRepo.res.getString(R.string.msg_replaceSymbolTo)
        )
    }

    /**
     * Add theExercise to the end of the theExercises. After adding we have theExercise with id.
     */
    override fun add(thExercise: ThExercise) {
        // Stores a set id as is. When the id is -1, it takes the current max(_id) and adds one,
        // but never goes below 1001.
        val values = ContentValues()
        if (thExercise.id != -1L) {
            values.put("_id", thExercise.id)
        } else {
            // let's generate id from 1001
            var maxId = 1000L
            dbRepo.rawQuery("SELECT max(_id) as max_id FROM th_exercise;").also { c ->
                c.moveToFirst()
                maxId = c.getLong(c.getColumnIndexOrThrow("max_id"))
                c.close()
            }
            // With a max of 500, or a null max read as 0, the new id is 1001. With a max of 1500,
            // it is 1501.
            if (maxId <= 1000) maxId = 1000L
            values.put("_id", maxId + 1)
        }

        // Stores NULL rather than 0 for entries not added by the user, and getUserThExercises
        // matches only the value 1.
        if (thExercise.isAddedByUser) values.put("isAddedByUser", 1) else values.putNull("isAddedByUser")
        if (thExercise.mainMuscleWorked != -1) values.put("mainMuscleWorked", thExercise.mainMuscleWorked)
        if (thExercise.mechanicsType != -1) values.put("mechanicsType", thExercise.mechanicsType)
        if (thExercise.type != -1) values.put("type", thExercise.type)
        if (thExercise.equipment != -1) values.put("equipment", thExercise.equipment)
        if (thExercise.force != -1) values.put("force", thExercise.force)
        if (thExercise.level != -1) values.put("level", thExercise.level)
        // These columns are always put, so a null value writes an explicit NULL.
        values.put("name", thExercise.customName)
        values.put("userComment", thExercise.comment)
        values.put("otherMuscles", thExercise.otherMuscles)
        values.put("guide", thExercise.guide)
        values.put("alternativeExercises", thExercise.alternativeExercises)
        values.put("photo", thExercise.dbPhoto)
        values.put("photoNameOnSD", thExercise.photoNameOnSD)
        values.put("photos", thExercise.photosAsStr)

        // Receives the row id from insert, or -1 if the insert failed.
        thExercise.id = dbRepo.db.insert("th_exercise", null, values)
    }

    /**
     * Delete theExercise from db (with foreign keys pragma enabled) and its photo file.
     */
    override fun delete(thExercise: ThExercise) {
        dbRepo.execSQL("PRAGMA foreign_keys=1;")
        dbRepo.execSQL("DELETE FROM th_exercise WHERE _id=${thExercise.id}")
        try {
            // Any error building or deleting the photo file is logged and dropped, so the row
            // deletion stands even when the file cleanup fails.
            val file = File(thExercise.photoSdPath)
            if (file.exists()) file.delete()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * If theExercise with [name] customName is present in current list, returns it.<br></br>
     * If not, add new theExercise.
     */
    override fun findOrAdd(name: String): ThExercise {
        // Wraps the name in single quotes and doubles any quote inside it, so a'b becomes 'a''b'
        // in the SQL text.
        val pName = DatabaseUtils.sqlEscapeString(name)

        val result: ThExercise
        // When several rows share the name, the first row returned is used. A new entry is
        // inserted through add, which also gives it its id.
        dbRepo.rawQuery("SELECT * FROM th_exercise WHERE name=$pName;").let { c ->
            if (c.moveToFirst()) {
                result = ThExercise(c)
            } else {
                result = ThExercise().apply {
                    customName = name
                    isAddedByUser = true
                }
                add(result) // save new theExercise to database
            }
            c.close()
        }
        return result
    }

    override fun getLastThExercises(limit: Int): List<ThExercise> {
        val result = ArrayList<ThExercise>()
        // lastUsageTime > 0 leaves out entries that were never used. The limit is put straight
        // into the SQL text.
        val sql = "SELECT * FROM th_exercise WHERE lastUsageTime > 0 " +
                "ORDER BY lastUsageTime DESC LIMIT $limit;"

        dbRepo.rawQuery(sql).let { c ->
            c.moveToFirst()
            while (!c.isAfterLast) {
                result.add(ThExercise(c))
                c.moveToNext()
            }
            c.close()
        }
        return result
    }

    /**
     * Returns a cursor over all theExercises from db that are satisfied the [filter].
     * Do not forget to close cursor after using it.
     */
    override fun getThExercises(filter: ThExercisesFilter?): Cursor {
        // A null filter passes a null selection, which returns every row. The sort order puts
        // recently used entries and favourites first, which the grouping below relies on.
        return dbRepo.db.query(
            "th_exercise", null, filter?.condition, null, null, null,
            "lastUsageTime DESC, isFavorite DESC, mainMuscleWorked, type, mechanicsType, force, level"
        )
    }

    override fun getThExercisesAmount(filter: ThExercisesFilter?): Int {
        // use closes the cursor even if count throws.
        return getThExercises(filter).use { it.count }
    }

    /**
     * Fill [groupData] and [childData] for representing
     * theExercises list in the group form.
     * These arrays filled according to [filter] and may be expanded after it.
     * Also receives [searchedThExercise] for getting his (if set [ThExercise] in it) position in groups.
     *
     * @return true, if the group of theExercises without mainMuscleWorked was added
     */
    override fun getThExercisesByGroups(
        filter: ThExercisesFilter,
        groupData: ArrayList<Map<String, Int>>,
        childData: ArrayList<ArrayList<Map<String, Int>>>,
        searchedThExercise: SearchedThExercise?,
    ): Boolean {
        var thEId: Int
        var group: MutableMap<String, Int>
        var child: MutableMap<String, Int>

        // Starts at -1 so the first muscle group gets position 0 when there is no muscle-less
        // group, and position 1 when there is one.
        var groupPos = -1
        var hasGroupWithoutMuscle = false

        // fill list with theExercises WITHOUT mainMuscleWorked
        getThExercisesWithoutMuscle().also { c ->
            c.moveToFirst()
            // The muscle-less group is added only when at least one such row exists, and it is
            // always group 0. This query does not apply the filter.
            if (c.count > 0) {
                // proceed group WITHOUT mainMuscleWorked
                group = HashMap()
                group["muscle_id"] = -1
                groupData.add(group)
                val childDataItem = ArrayList<Map<String, Int>>()
                // child for each curExercise
                c.moveToFirst()
                var chPos = 0
                while (!c.isAfterLast) {
                    child = HashMap()
                    thEId = c.getInt(c.getColumnIndexOrThrow("_id"))
                    // Records where the searched entry sits as a group and child index, so the
                    // caller can scroll to it.
                    if (searchedThExercise != null && searchedThExercise.thExerciseId == thEId) {
                        searchedThExercise.groupPosition = 0
                        searchedThExercise.childPosition = chPos
                    }
                    child["th_exercise_id"] = thEId
                    childDataItem.add(child)
                    chPos++
                    c.moveToNext()
                }
                childData.add(childDataItem)
                hasGroupWithoutMuscle = true
                groupPos = 0
            }
            c.close()
        }

        // A single cursor is rewound and fully scanned once per muscle id, keeping only the rows
        // whose mainMuscleWorked equals that id.
        getThExercises(filter).also { c ->
            for (muscleId in resRepo.res.getIntArray(R.array.muscleIdArray)) {
                group = HashMap()
                group["muscle_id"] = muscleId
                groupData.add(group)
                groupPos++

                val childDataItem = ArrayList<Map<String, Int>>()
                // An empty muscle filter allows all muscles. A muscle outside the selection still
                // gets a group with an empty child list, so groupData and childData keep the same
                // indexes.
                if (!filter.mainMuscleWorked.isEmpty() && !filter.mainMuscleWorked.selectedIds.contains(muscleId)) {
                    childData.add(childDataItem)
                    continue  // null child
                }

                c.moveToFirst()
                var chPos = 0;
                while (!c.isAfterLast) {
                    // Rows of other muscles are skipped without advancing chPos, so child
                    // positions count only the rows in this group.
                    if (c.getInt(c.getColumnIndexOrThrow("mainMuscleWorked")) != muscleId) {
                        c.moveToNext()
                        continue;
                    }

                    child = HashMap()
                    thEId = c.getInt(c.getColumnIndexOrThrow("_id"))
                    if (searchedThExercise != null && searchedThExercise.thExerciseId == thEId) {
                        searchedThExercise.groupPosition = groupPos
                        searchedThExercise.childPosition = chPos
                    }
                    child["th_exercise_id"] = thEId
                    childDataItem.add(child)
                    c.moveToNext()
                    chPos++
                }
                childData.add(childDataItem)
            } // for

            c.close()
        }

        return hasGroupWithoutMuscle
    }

    /**
     * Returns all theExercises whose inner name, custom name or comment contain
     * every word of [queryStr].<p></p>
     * Returns all theExercises, if [queryStr] is null.
     */
    override fun getThExercisesBySubstring(queryStr: String?): List<ThExercise> {
        // Loads the full list once. Later calls reuse it until resetCachedThExercises is called.
        if (allThExercises == null) {
            allThExercises = getThExercises2(null)
        }

        // A null query returns the cached list object itself, not a copy.
        val q = prepareStringForSearching(queryStr) ?: return allThExercises!!

        // Splits on single spaces. For the query "bench press", "bench" must appear in the inner
        // name, custom name or comment, and then "press" must also appear in one of them, though
        // not necessarily the same one. Two spaces in a row produce an empty word, which every
        // non-null field contains.
        val ar = q.split(" ").toTypedArray()
        val result = ArrayList<ThExercise>()

        var curValue: String?
        var bContains: Boolean
        for (item in allThExercises!!) {
            curValue = prepareStringForSearching(item.innerName)
            bContains = curValue != null && curValue.contains(ar[0])

            curValue = prepareStringForSearching(item.customName)
            if (curValue != null && curValue.contains(ar[0])) {
                bContains = true
            }

            curValue = prepareStringForSearching(item.comment)
            if (curValue != null && curValue.contains(ar[0])) {
                bContains = true
            }

            // if query has more than 1 word
            if (bContains) {
                // Each further word resets bContains. The loop continues as soon as any field
                // matches and stops at the first word that no field contains, which leaves
                // bContains false.
                for (i in 1 until ar.size) {
                    bContains = false
                    curValue = prepareStringForSearching(item.innerName)
                    if (curValue != null && curValue.contains(ar[i])) {
                        bContains = true
                        continue
                    }

                    curValue = prepareStringForSearching(item.customName)
                    if (curValue != null && curValue.contains(ar[i])) {
                        bContains = true
                        continue
                    }

                    curValue = prepareStringForSearching(item.comment)
                    if (curValue != null && curValue.contains(ar[i])) {
                        bContains = true
                    }

                    if (!bContains) break
                }
            }
            if (bContains) result.add(item)
        }
        return result
    }

    /**
     * Returns user theExercises list in json format for iOS.
     */
    override fun getUserThExercisesForIos(): JSONObject {
        // Produces {"userExercises":[{"i":id,"n":name,"mmw":muscle}, ...]}. The "mmw" key is left
        // out when no main muscle is set.
        val mainObj = JSONObject()
        val userExercisesArr = JSONArray()

        var exercise: ThExercise
        var exerciseObj: JSONObject
        getUserThExercises().also { c ->
            c.moveToFirst()
            while (!c.isAfterLast) {
                exercise = ThExercise(c)
                exerciseObj = JSONObject()
                exerciseObj.put("i", exercise.id)
                exerciseObj.put("n", exercise.customName)
                if (exercise.mainMuscleWorked != -1) {
                    exerciseObj.put("mmw", exercise.mainMuscleWorked)
                }
                userExercisesArr.put(exerciseObj)
                c.moveToNext()
            }
            c.close()
        }

        mainObj.put("userExercises", userExercisesArr)
        return mainObj
    }

    override fun listenThExerciseChange(): SharedFlow<Long> = thExerciseChangeFlow.asSharedFlow()

    /**
     * With DROP_OLDEST and spare buffer room, tryEmit does not suspend and returns true here.
     */
    override fun registerThExerciseChanged(thExerciseId: Long) = thExerciseChangeFlow.tryEmit(thExerciseId)

    override fun replaceThExercise(thExerciseFrom: ThExercise, thExerciseTo: ThExercise) {
        // Repoints references in the four listed tables from one entry to the other. The source
        // row itself stays in th_exercise.
        dbRepo.execSQL("UPDATE exercise SET th_exercise_id=${thExerciseTo.id} WHERE th_exercise_id=${thExerciseFrom.id}")
        dbRepo.execSQL("UPDATE workout SET th_exercise_id=${thExerciseTo.id} WHERE th_exercise_id=${thExerciseFrom.id}")
        dbRepo.execSQL("UPDATE exIndividualSettings SET th_exercise_id=${thExerciseTo.id} WHERE th_exercise_id=${thExerciseFrom.id}")
        dbRepo.execSQL("UPDATE equip_cfg SET th_exercise_id=${thExerciseTo.id} WHERE th_exercise_id=${thExerciseFrom.id}")
    }

    override fun resetCachedStrings() {
        // Clearing the maps makes each getter rebuild its map from resources on the next read, for
        // example after the locale changes.
        muscleMap.clear()
        mechanicsTypeMap.clear()
        typeMap.clear()
        equipmentMap.clear()
        forceMap.clear()
        levelMap.clear()
    }

    override fun resetCachedThExercises() {
        // Forces the next substring search to reload every row from the database.
        allThExercises = null
    }

}
