/*
 * Reads and writes the th_exercise table through DbManager.db, and keeps related rows in other
 * tables pointing at valid exercises. Several pieces of in-memory state are shared across calls:
 * lookup maps built from resource arrays, a cached list of all exercises used by substring search,
 * and a SharedFlow that carries ids of changed exercises to listeners. Exercise rows come from two
 * sources. User exercises are inserted by add and findOrAdd, while handbook rows are rebuilt from
 * a raw JSON resource by refillThExerciseTable. That rebuild snapshots user-touched handbook rows,
 * deletes them, inserts the JSON rows and then writes the snapshot back, so the order of its steps
 * matters. Cached data is not refreshed by itself: resetCachedThExercises and resetCachedStrings
 * must be called before the next read can see changes.
 */
package com.torlaria.gymup.exercise.model

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.DbManager

import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Операции с таблицей th_exercise
 */
object ThExerciseManager {
    /**
     * Taken once when the object is first initialised, and used for every resource array, raw
     * resource and string lookup below.
     */
    private val app = GymupApp.get()
    /**
     * Null means the list has not been loaded yet. getThExercisesBySubstring fills it once, and
     * rows inserted or deleted later stay invisible to search until resetCachedThExercises sets it
     * back to null.
     */
    private var allThExercises: List<ThExercise>? = null

    /**
     * With replay 0, only collectors subscribed at the moment of emission receive an id. The extra
     * buffer of 10 combined with DROP_OLDEST means emission never suspends, and a slow collector
     * loses the oldest pending ids once more than 10 are queued.
     */
    private val thExerciseChangeFlow = MutableSharedFlow<Long>(
        replay = 0, extraBufferCapacity = 10, BufferOverflow.DROP_OLDEST
    )
    /**
     * Evaluated on first access only, and the file-name list is kept for the life of the process.
     * The !! throws if the assets call returns null.
     */
    val assetsListMan2 by lazy {app.resources.assets.list("th_exercises/man2")!!.asList()}
    val assetsListMan3 by lazy {app.resources.assets.list("th_exercises/man3")!!.asList()}

    /**
     * Each lookup map uses emptiness as its "not loaded" marker. Its getter fills it from
     * resources on first use, and resetCachedStrings swaps in fresh empty maps so that the next
     * getter call rereads the titles.
     */
    private var muscleMapCache = HashMap<Int, String>()
    private var mechanicsTypeMapCache = HashMap<Int, String>()
    private var typeMapCache = HashMap<Int, String>()
    private var equipmentMapCache = HashMap<Int, String>()
    private var forceMapCache = HashMap<Int, String>()
    private var levelMapCache = HashMap<Int, String>()


    /**
     * Реакция на изменение в упражнении (id)
     */
    fun listenThExerciseChange(): SharedFlow<Long> {
        // Callers get a read-only view, so ids can only be pushed through
        // registerThExerciseChanged.
        return thExerciseChangeFlow.asSharedFlow()
    }


    /**
     * Деаем реакцию на изменение в упражнении (id)
     *
     * @return true, если событие отправлено в поток
     */
    fun registerThExerciseChanged(thExerciseId: Long): Boolean {
        // Because the flow drops the oldest buffered value rather than suspending, this tryEmit
        // succeeds even when no collector is subscribed.
        return thExerciseChangeFlow.tryEmit(thExerciseId)
    }

    /**
     * Получить карту {muscle_id : title}
     */
    fun getMuscleMap(): HashMap<Int, String> {
        if (muscleMapCache.isEmpty()) {
            // Ids and titles are paired by array index, so the two resource arrays must stay in
            // the same order.
            muscleMapCache = createMapByRes(R.array.muscleIdArray, R.array.muscleArray)
        }
        return muscleMapCache
    }

    /**
     * Получить карту {mechanicsType_id : title}
     */
    fun getMechanicsTypeMap(): HashMap<Int, String> {
        if (mechanicsTypeMapCache.isEmpty()) {
            mechanicsTypeMapCache =
                createMapByRes(R.array.mechanicsTypeIdArray, R.array.mechanicsTypeArray)
        }
        return mechanicsTypeMapCache
    }

    /**
     * Получить карту {type_id : title}
     */
    fun getTypeMap(): HashMap<Int, String> {
        if (typeMapCache.isEmpty()) {
            typeMapCache = createMapByRes(R.array.typeIdArray, R.array.typeArray)
        }
        return typeMapCache
    }

    /**
     * Получить карту {equipment_id : title}
     */
    fun getEquipmentMap(): HashMap<Int, String> {
        if (equipmentMapCache.isEmpty()) {
            equipmentMapCache =
                createMapByRes(R.array.equipmentIdArray, R.array.equipmentArray)
        }
        return equipmentMapCache
    }

    /**
     * Получить карту {force_id : title}
     */
    fun getForceMap(): HashMap<Int, String> {
        if (forceMapCache.isEmpty()) {
            forceMapCache = createMapByRes(R.array.forceIdArray, R.array.forceArray)
        }
        return forceMapCache
    }

    /**
     * Получить карту {level_id : title}
     */
    fun getLevelMap(): HashMap<Int, String> {
        if (levelMapCache.isEmpty()) {
            levelMapCache = createMapByRes(R.array.levelIdArray, R.array.levelArray)
        }
        return levelMapCache
    }

    /**
     * Заменить th_exercise from на to во всех связанных таблицах
     */
    fun replaceThExercise(th_exercise_from: ThExercise, th_exercise_to: ThExercise) {
        // Re-points references in four tables from one exercise id to another. For example, from
        // id 12 and to id 1003 turns every th_exercise_id=12 into 1003. The th_exercise rows
        // themselves are left unchanged, and the four statements run as separate executions.
        DbManager.db
            .execSQL("UPDATE exercise SET th_exercise_id=${th_exercise_to.id} WHERE th_exercise_id=${th_exercise_from.id}")
        DbManager.db
            .execSQL("UPDATE workout SET th_exercise_id=${th_exercise_to.id} WHERE th_exercise_id=${th_exercise_from.id}")
        DbManager.db
            .execSQL("UPDATE exIndividualSettings SET th_exercise_id=${th_exercise_to.id} WHERE th_exercise_id=${th_exercise_from.id}")
        DbManager.db
            .execSQL("UPDATE equip_cfg SET th_exercise_id=${th_exercise_to.id} WHERE th_exercise_id=${th_exercise_from.id}")
    }

    /**
     * Удалить th_exercise.
     */
    fun delete(th_exercise: ThExercise) {
        // Turns on foreign-key enforcement for this connection before the delete, so that
        // constraints declared on tables that reference th_exercise take effect for it.
        DbManager.db.execSQL("PRAGMA foreign_keys=1;")
        DbManager.db.execSQL("DELETE FROM th_exercise WHERE _id=${th_exercise.id}")

        // The photo file is removed only after the row delete has run. A failure here is only
        // logged, so the row stays deleted even if the file remains.
        try {
            val imgFile = File(th_exercise.photoSdPath)
            if (imgFile.exists()) imgFile.delete()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Добавить тип упражнения {title}
     */
    fun add(thExercise: ThExercise) {
        val cv = ContentValues()
        // -1 means the caller did not choose an id, so one is computed from the current maximum.
        if (thExercise.id != -1L)   // если задан id своим упражнениям
            cv.put("_id", thExercise.id)
        else {
            // записываем 1001..
            val cursor =
                DbManager.db.rawQuery("SELECT max(_id) as max_id FROM th_exercise;", null)
            cursor.moveToFirst()
            val max_id = cursor.getLong(cursor.getColumnIndexOrThrow("max_id"))
            cursor.close()
            cv.put("_id", if (max_id <= 1000) 1001L else max_id + 1)
        }
        // A user flag is stored as 1 and anything else as NULL. refillThExerciseTable deletes rows
        // where the flag is 0 or NULL, so a row added here with isAddedByUser false is treated as
        // a handbook row and removed by the next refill.
        if (thExercise.isAddedByUser) cv.put("isAddedByUser", 1)
        else cv.putNull("isAddedByUser")

        // -1 marks an unset classification field, and that column is then left out of the insert.
        // An exercise without mainMuscleWorked therefore has NULL there and is listed by
        // getThExercisesWithoutMuscle.
        if (thExercise.mainMuscleWorked != -1) cv.put(
            "mainMuscleWorked",
            thExercise.mainMuscleWorked
        )
        if (thExercise.mechanicsType != -1) cv.put(
            "mechanicsType",
            thExercise.mechanicsType
        )
        if (thExercise.type != -1) cv.put("type", thExercise.type)
        if (thExercise.equipment != -1) cv.put("equipment", thExercise.equipment)
        if (thExercise.force != -1) cv.put("force", thExercise.force)
        if (thExercise.level != -1) cv.put("level", thExercise.level)

        cv.put("name", thExercise.customName)
        cv.put("userComment", thExercise.comment)
        cv.put("otherMuscles", thExercise.otherMuscles)
        cv.put("guide", thExercise.guide)
        cv.put("alternativeExercises", thExercise.alternativeExercises)
        cv.put("photo", thExercise.dbPhoto)
        cv.put("photoNameOnSD", thExercise.photoNameOnSD)
        cv.put("photos", thExercise.photosAsStr)

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
        // written back into the object.
        thExercise.id = DbManager.db.insert("th_exercise", null, cv)
    }

    /**
     * Добавить th_exercise.
     */
    private fun addToHandbook(thExercise: ThExercise) {
        // Unlike add, this always uses the id carried by the object and writes only classification
        // fields, the optional strings and videoUrl. isAddedByUser is never set, so the row counts
        // as a handbook row for the next refill.
        val cv = ContentValues()
        cv.put("_id", thExercise.id)
        if (thExercise.mainMuscleWorked != -1) cv.put(
            "mainMuscleWorked",
            thExercise.mainMuscleWorked
        )
        if (thExercise.otherMuscles != null) cv.put(
            "otherMuscles",
            thExercise.otherMuscles
        )
        if (thExercise.mechanicsType != -1) cv.put(
            "mechanicsType",
            thExercise.mechanicsType
        )
        if (thExercise.type != -1) cv.put("type", thExercise.type)
        if (thExercise.equipment != -1) cv.put("equipment", thExercise.equipment)
        if (thExercise.force != -1) cv.put("force", thExercise.force)
        if (thExercise.level != -1) cv.put("level", thExercise.level)

        if (thExercise.alternativeExercises != null) cv.put(
            "alternativeExercises",
            thExercise.alternativeExercises
        )
        if (thExercise.videoUrl != null) cv.put("videoUrl", thExercise.videoUrl)

        thExercise.id = DbManager.db.insert("th_exercise", null, cv)
    }

    /**
     * Найти или добавить ThExercise. Найти по имени.
     *
     * @param name Имя найденного или добавленного ThExercise
     */
    fun findOrAdd(name: String): ThExercise {
        var thExercise: ThExercise
        // The lookup is an exact match on the name column, and only the first matching row is
        // used. When nothing matches, a user exercise whose customName equals the name is
        // inserted, because add stores customName in the name column.
        val cursor = DbManager.db.rawQuery(
            "SELECT * FROM th_exercise WHERE name=?",
            arrayOf(name)
        )
        if (cursor.moveToFirst()) thExercise = ThExercise(cursor)
        else {
            thExercise = ThExercise()
            thExercise.customName = name
            thExercise.isAddedByUser = true
            add(thExercise)
        }
        cursor.close()
        return thExercise
    }

    /**
     * Returns an open cursor over user-flagged rows sorted by name, and the caller must close it.
     */
    private fun getUserThExercises(): Cursor {
        var cursor = DbManager.db.rawQuery(
            "SELECT * FROM th_exercise WHERE isAddedByUser == 1 ORDER BY name;",
            null
        )
        return cursor
    }

    /**
     * Returns an open cursor over rows with no main muscle, ordered by most recent use, then
     * favourites, then name. The caller must close it.
     */
    private fun getThExercisesWithoutMuscle(): Cursor {
        var cursor = DbManager.db.rawQuery(
            "SELECT * FROM th_exercise WHERE mainMuscleWorked IS NULL " +
                    "ORDER BY lastUsageTime DESC, isFavorite DESC, name;",
            null
        )
        return cursor
    }

    /**
     * Получить список упражнений в отфильтрованном воде, по строке поиска
     */
    fun getThExercisesBySubstring(queryStr: String?): List<ThExercise> {
        // The full list is loaded once, without a filter, and reused for every later query.
        if (allThExercises == null) // получаем список один раз
            allThExercises = getThExercises2(null)
        val filteredThExercises = arrayListOf<ThExercise>()

        val query = prepareStringForSearching(queryStr)
        // A null query returns the cached list instance itself rather than a filtered copy.
        if (query == null)   // query пустой
            return allThExercises!!
        else {
            val arrWords: Array<String>  // исключаем пробелы в запросе, разбив на слова
            // The query is split on single spaces. For example, "bench  press" becomes "bench",
            // "", "press", and an empty word matches any non-null field.
            arrWords = query.split(" ").toTypedArray()

            // если каждое слово из запроса содержится в поле innerName, customName или comment, то такое упражнение подходит
            for (thEx in allThExercises!!) {
                // Each word must occur in at least one of the three normalised fields, and
                // different words may be found in different fields. The exercise is kept only when
                // no word is marked false.
                val arrOk = arrayOfNulls<Boolean>(arrWords.size)
                val name = prepareStringForSearching(thEx.innerName)
                val customName = prepareStringForSearching(thEx.customName)
                val userComment = prepareStringForSearching(thEx.comment)
                for ((k, queryItem) in arrWords.withIndex()) {
                    arrOk[k] =
                        (name != null && name.contains(queryItem)) or
                                (customName != null && customName.contains(queryItem)) or
                                (userComment != null && userComment.contains(queryItem))
                }
                if (!arrOk.contains(false)) filteredThExercises.add(thEx)
            }
        }
        return filteredThExercises
    }

    /**
     * Привести строку для дальнейшего поиска. Приводим к нижнему регистру.
     */
    private fun prepareStringForSearching(queryStr: String?): String? {
        // The query and each field go through the same lowercasing and the same resource-defined
        // substring replacement, so both sides of contains are normalised identically.
        return queryStr?.lowercase(Locale.getDefault())?.replace(
            app.getString(R.string.msg_replaceSymbolFrom),
            app.getString(R.string.msg_replaceSymbolTo)
        )
    }

    /**
     * Получить курсор th_exercises, отфильтрованный по переданным условиям
     */
    fun getThExercises(filter: ThExercisesFilter?): Cursor = DbManager.db.query(
        "th_exercise", null,
        filter?.getCondition(), null, null, null,
        "lastUsageTime DESC, isFavorite DESC, mainMuscleWorked, type, mechanicsType, force, level"
    )

    /**
     * Получить список th_exercises, отфильтрованный по переданным условиям
     */
    private fun getThExercises2(argFilter: ThExercisesFilter?): List<ThExercise> {
        val thExercises = arrayListOf<ThExercise>()

        // A null filter produces no WHERE clause, so all rows are returned. They are ordered by
        // last use, then favourites, then the classification columns.
        val thExercisesCursor = getThExercises(argFilter)
        // On an empty cursor, isAfterLast is already true, so the loop body never runs and an
        // empty list is returned.
        thExercisesCursor.moveToFirst()
        while (!thExercisesCursor.isAfterLast) {
            thExercises.add(ThExercise(thExercisesCursor))
            thExercisesCursor.moveToNext()
        }
        thExercisesCursor.close()
        return thExercises
    }

    /**
     * Получить данные в {groupData, childData}, чтобы их можно было положить в адаптер.
     *
     * @param filter              Используемый фильтр
     * @param groupData           Данные для групп (группа - мышечная группа от main muscle)
     * @param childData           Данные для упражнений
     * @param searchedThExercise  Позиция упражнения searchedThExercise.thExerciseId
     */
    fun getThExercisesByGroups(
        filter: ThExercisesFilter, groupData: ArrayList<Map<String, Int>>,
        childData: ArrayList<ArrayList<Map<String, Int>>>, searchedThExercise: SearchedThExercise?
    ): Boolean {
        // result
        var isSearchedThExerciseFound = false
        // for temp
        var group: MutableMap<String, Int>
        var children: ArrayList<Map<String, Int>>
        var child: MutableMap<String, Int>
        var position: Int
        // параметры для упражнений
        var mainMuscle: Int
        var thExercise_id: Int

        //1. th без m.muscle
        var groupPosition = -1
        // Exercises without a main muscle form the first group, with muscle_id -1. The filter is
        // not applied to this group.
        val thExercisesWCur1 =
            getThExercisesWithoutMuscle() // Курсор упражнений с mm==NULL (для группы без m.muscle)
        thExercisesWCur1.moveToFirst()

        // This group exists only when such rows are present, and its presence shifts every muscle
        // group by one. With no such rows, the first muscle id is group 0; with three such rows,
        // group 0 is -1 and the first muscle id is group 1.
        if (thExercisesWCur1.count > 0) {
            group = HashMap()    // создаем группу со списком упражнений
            group["muscle_id"] = -1
            groupData.add(group)
            children = ArrayList() // создаем список упражнений для группы
            groupPosition++

            // добавляем упражнения для группы
            thExercisesWCur1.moveToFirst()
            position = 0
            while (!thExercisesWCur1.isAfterLast) {
                child = HashMap()
                thExercise_id =
                    thExercisesWCur1.getInt(thExercisesWCur1.getColumnIndexOrThrow("_id"))
                // When the searched id is seen, its group and child indexes are recorded into the
                // passed object, so the caller can read them after the method returns.
                if (searchedThExercise != null && searchedThExercise.thExerciseId == thExercise_id.toLong()) {
                    // запоминаем позицию упражнения searchedThExercise
                    searchedThExercise.groupPosition = groupPosition
                    searchedThExercise.childPosition = position
                }
                child["th_exercise_id"] = thExercise_id
                children.add(child)
                position++
                thExercisesWCur1.moveToNext()
            }

            childData.add(children)  // наполненный упражнениями список добавляем в data
            // The flag is set whenever the no-muscle group is created, and the muscle loop below
            // never changes it. The return value is therefore true exactly when that group exists.
            isSearchedThExerciseFound = true // считаем, что точно нашли
        }
        thExercisesWCur1.close()

        //2. th c m.m.
        val thExercisesWCur2 =
            getThExercises(filter) // Курсор упражнений (для остальных групп)

        // пробигаем по мышечным группам и заполняем их упражнениями
        for (muscle in app.resources.getIntArray(R.array.muscleIdArray)) {   // 1 цикл по мышечным группам
            // One group is added for every muscle id in resource order, including muscles the
            // filter excludes, so group indexes always follow the resource array.
            group = HashMap()    // создаем группу со списком упражнений
            group["muscle_id"] = muscle
            groupData.add(group)
            groupPosition++
            children = ArrayList() // создаем список упражнений для группы
            // если нужно, наполняем упражнениями по мышечной группе
            if (filter.mainMuscleWorked.isEmpty() || filter.mainMuscleWorked.selectedIds!!
                    .contains(muscle)
            ) {
                // The same filtered cursor is rewound and scanned in full once per muscle, so
                // children keep the cursor's ordering and position counts only matching rows.
                thExercisesWCur2.moveToFirst() // 2 цикл по упражнениям
                position = 0
                while (!thExercisesWCur2.isAfterLast) {
                    mainMuscle =
                        thExercisesWCur2.getInt(thExercisesWCur2.getColumnIndexOrThrow("mainMuscleWorked"))
                    if (mainMuscle == muscle) {
                        child = HashMap()
                        thExercise_id =
                            thExercisesWCur2.getInt(thExercisesWCur2.getColumnIndexOrThrow("_id"))

                        if (searchedThExercise != null && searchedThExercise.thExerciseId == thExercise_id.toLong()) {
                            // запоминаем позицию упражнения searchedThExercise
                            searchedThExercise.groupPosition = groupPosition
                            searchedThExercise.childPosition = position
                        }
                        child["th_exercise_id"] = thExercise_id
                        children.add(child)
                        position++
                    }
                    thExercisesWCur2.moveToNext()
                }
            }
            childData.add(children) // добавляем список th для группы; даже если был пустым
        }
        thExercisesWCur2.close()
        // The searched exercise's positions are reported through the searchedThExercise object,
        // not through this return value.
        return isSearchedThExerciseFound
    }

    /**
     * Получить кол-во th, отфильтрованный по переданным условиям
     */
    fun getThExercisesAmount(filter: ThExercisesFilter?): Int {
        val thExercisesCursor =
            getThExercises(filter)
        // use closes the cursor even if reading the count throws.
        return thExercisesCursor.use { it.count }
    }

    /**
     * Получить экспортируемые данные по пользовательским упражнениям для iOS
     */
    @Throws(JSONException::class)
    fun getUserThExercisesForIos(): JSONObject {
        // The result has the shape {"userExercises":[{"i":id,"n":name,"mmw":muscle}]}, and "mmw"
        // is left out when the muscle is -1.
        val result = JSONObject()
        val userExercisesArr = JSONArray()
        // список упражнений в виде JSONArray
        val userThExercisesCursor = getUserThExercises()
        userThExercisesCursor.moveToFirst()
        while (!userThExercisesCursor.isAfterLast) {
            val exercise = ThExercise(userThExercisesCursor)
            val obj = JSONObject()
            obj.put("i", exercise.id)
            obj.put("n", exercise.customName)
            if (exercise.mainMuscleWorked != -1) obj.put(
                "mmw",
                exercise.mainMuscleWorked
            )
            userExercisesArr.put(obj)
            userThExercisesCursor.moveToNext()
        }
        userThExercisesCursor.close()
        result.put("userExercises", userExercisesArr)
        return result
    }

    /**
     * Перезаполнить справочник в таблице th_exercise. Сохранить избранное, комментарии и время
     * использования справочных упражнений и вернуть их после перезаполнения.
     *
     * @param isRestoreUserData true, если нужно сохранить данные по пользовательским упражнениям
     */
    @Throws(Exception::class)
    fun refillThExerciseTable(isRestoreUserData: Boolean) {
        // Only handbook rows that carry user data are snapshotted, meaning rows that are
        // favourites, have a comment or have been used. Those three values are restored after the
        // handbook rows are deleted and reinserted.
        val userTh_exercises = ArrayList<ThExercise>()
        var cursor: Cursor
        // запоминаем избранные упражнения, упражнения с комментарием
        if (isRestoreUserData) {
            // получаем упражнения с исходными настройками
            cursor = DbManager.db.rawQuery(
                "SELECT * FROM th_exercise WHERE " +
                        "(isAddedByUser = 0 OR isAddedByUser IS NULL) AND " +
                        "(isFavorite = 1 OR userComment IS NOT NULL OR lastUsageTime > 0);",
                null
            )
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                userTh_exercises.add(ThExercise(cursor))
                cursor.moveToNext()
            }
            cursor.close()
        }
        // удаляем справочник
        DbManager.db.execSQL("DELETE FROM th_exercise WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;")

        // записываем упражнения из файла
        val inputStream: InputStream = app.resources.openRawResource(R.raw.exercises)
        // The whole raw resource is read into one string. Line breaks are dropped, which JSON
        // parsing tolerates between tokens.
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        // чтение всех строк
        var line: String?
        while ((bufferedReader.readLine().also { line = it }) != null) {
            stringBuilder.append(line)
        }
        // получаем список обучающих массивов
        val json = JSONObject(stringBuilder.toString())
        val datas = json.optJSONArray("exercises")
        // добавляем упражнения в db
        for (ind in 0 until datas.length()) {
            val data = datas.getJSONObject(ind)
            val exercise = ThExercise()
            // The numeric fields are read with getInt, which throws JSONException when a field is
            // missing. The three string fields are copied only when present.
            exercise.id = data.getInt("id").toLong()
            exercise.mainMuscleWorked = data.getInt("mainMuscleWorked")
            exercise.type = data.getInt("type")
            exercise.mechanicsType = data.getInt("mechanicsType")
            exercise.force = data.getInt("force")
            exercise.equipment = data.getInt("equipment")
            exercise.level = data.getInt("level")
            if (data.has("otherMuscles"))
                exercise.otherMuscles = data.getString("otherMuscles")
            if (data.has("alternativeExercises"))
                exercise.alternativeExercises = data.getString("alternativeExercises")
            if (data.has("videoUrl"))
                exercise.videoUrl = data.getString("videoUrl")
            // Each JSON row keeps its own id, which lets the restore loop below find rebuilt rows
            // by their old ids.
            addToHandbook(exercise)
        }

        // возвращаем старые данные для изменных упражнений
        for (userTh in userTh_exercises) {
            // The saved favourite flag, comment and usage time are copied onto the exercise loaded
            // by the same id and written back with save.
            val oldExercise = ThExercise(userTh.id)
            oldExercise.isFavorite = userTh.isFavorite
            oldExercise.comment = userTh.comment
            oldExercise.lastUsageTime = userTh.lastUsageTime
            oldExercise.save()
        }
    }

    /**
     * Получить последние реально использованные упражнения
     *
     * @param limit Максимальное количество упражнений
     */
    fun getLastThExercises(limit: Int): List<ThExercise> {
        val result = ArrayList<ThExercise>()
        val query =
            "SELECT * FROM th_exercise WHERE lastUsageTime > 0 ORDER BY lastUsageTime DESC LIMIT $limit;"
        val cursor = DbManager.db.rawQuery(query, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            result.add(ThExercise(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return result
    }


    /**
     * Сбросить сохраненные упражнения
     */
    fun resetCachedThExercises() {
        // The next substring search reloads the list from the database.
        allThExercises = null
    }

    /**
     * Сбросить сохраненные переводы
     */
    fun resetCachedStrings() {
        // Fresh empty maps make each getter rebuild from resources on its next call.
        muscleMapCache = HashMap()
        mechanicsTypeMapCache = HashMap()
        typeMapCache = HashMap()
        equipmentMapCache = HashMap()
        forceMapCache = HashMap()
        levelMapCache = HashMap()

    }

    /**
     * Получить карту Map<Int, String>
     */
    private fun createMapByRes(idsRes: Int, titlesRes: Int): HashMap<Int, String> {
        // Keys and titles are paired by index, so ids [1,2] with titles ["A","B"] give
        // {1:"A",2:"B"}. A repeated id keeps the last title, and a titles array shorter than the
        // ids array throws on indexing.
        val resultFull = HashMap<Int, String>()
        val keys = app.resources.getIntArray(idsRes)
        val values = app.resources.getStringArray(titlesRes)
        for ((i, itemKey) in keys.withIndex()) {
            resultFull[itemKey] = values[i]
        }
        return resultFull
    }
}
