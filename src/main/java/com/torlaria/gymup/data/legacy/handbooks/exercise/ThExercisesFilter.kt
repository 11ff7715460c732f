/*
 * Holds one exercise search filter: six multi-choice parameters (muscle, mechanics type, type,
 * equipment, force, level) and four boolean flags, and turns it into a readable summary and an SQL
 * WHERE fragment. The init block fills each parameter's titles and ids from ThExerciseManager, so
 * a filter can only be built once that manager can answer. Filters are stored as JSON strings.
 * loadFromPreferences resets the state and then reads key "exercisesFilter<index>".
 * saveToPreferences puts the current filter first, then adds the stored non-empty, differing
 * filters from slots 1 to 5, and passes the list to PrefManager. reset, isEmpty, toJson, fromJson
 * and getCondition all handle the same ten fields, so a new criterion has to be added to each of
 * them.
 */
package com.torlaria.gymup.data.legacy.handbooks.exercise

import android.text.TextUtils
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.data.legacy.handbooks.FilterParameter
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Фильтр для выборки упражнений.
 */
class ThExercisesFilter {
    /**
     * When true, getCondition adds "isFavorite=1", keeping only exercises whose isFavorite column
     * is 1.
     */
    var isFavorite: Boolean
    @JvmField
    var isKnown: Boolean
    /**
     * When true, getCondition keeps exercises used in any day of a program whose isAddedByUser is
     * NULL or not 1.
     */
    var isPopular: Boolean
    /**
     * Private, and reached only through isAddedByUser() and setAddedByUser(). It is serialized
     * under the key "isAddedByUser" and becomes the condition isAddedByUser=1.
     */
    private var isAddedByUser: Boolean
    /**
     * The init block gives each FilterParameter its titles and ids. getCondition reads its
     * selectedIds, getTextDescription reads its textDescription, and isEmpty reads its isEmpty.
     */
    var equipment: FilterParameter = FilterParameter()
    var force: FilterParameter = FilterParameter()
    var level: FilterParameter = FilterParameter()
    @JvmField
    var mainMuscleWorked: FilterParameter = FilterParameter()
    var mechanicsType: FilterParameter = FilterParameter()
    var type: FilterParameter = FilterParameter()
    /**
     * Application instance, used only to resolve string resources in getTextDescription.
     */
    private val mApp: GymupApp = GymupApp.get()

    fun isAddedByUser(): Boolean {
        return isAddedByUser
    }

    fun setAddedByUser(addedByUser: Boolean) {
        isAddedByUser = addedByUser
    }

    init {
        isFavorite = false
        isKnown = false
        isPopular = false
        isAddedByUser = false

        // Every new filter calls ThExerciseManager.get() twelve times here, including the
        // temporary filters built in saveToPreferences.
        mainMuscleWorked.titles = ThExerciseManager.get().muscleTitles
        mechanicsType.titles = ThExerciseManager.get().mechanicsTypeTitles
        type.titles = ThExerciseManager.get().typeTitles
        equipment.titles = ThExerciseManager.get().equipmentTitles
        force.titles = ThExerciseManager.get().forceTitles
        level.titles = ThExerciseManager.get().levelTitles

        mainMuscleWorked.ids = ThExerciseManager.get().muscleIds
        mechanicsType.ids = ThExerciseManager.get().mechanicsTypeIds
        type.ids = ThExerciseManager.get().typeIds
        equipment.ids = ThExerciseManager.get().equipmentIds
        force.ids = ThExerciseManager.get().forceIds
        level.ids = ThExerciseManager.get().levelIds
    }

    /**
     * Writes the six parameters under their field names, then the four flags as booleans. fromJson
     * reads the same keys, so renaming a key here stops stored filters from loading that field.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("mainMuscleWorked", mainMuscleWorked.toJson())
        json.put("mechanicsType", mechanicsType.toJson())
        json.put("type", type.toJson())
        json.put("equipment", equipment.toJson())
        json.put("force", force.toJson())
        json.put("level", level.toJson())
        json.put("isFavorite", isFavorite)
        json.put("isKnown", isKnown)
        json.put("isPopular", isPopular)
        json.put("isAddedByUser", isAddedByUser)
        return json
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped entry is logged and skipped
     * while the rest still load. A skipped field keeps its current value, which after reset() in
     * loadFromPreferences is the cleared state.
     */
    private fun fromJson(json: JSONObject) {
        try {
            mainMuscleWorked.fromJson(json.getJSONArray("mainMuscleWorked"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            mechanicsType.fromJson(json.getJSONArray("mechanicsType"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            type.fromJson(json.getJSONArray("type"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            equipment.fromJson(json.getJSONArray("equipment"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            force.fromJson(json.getJSONArray("force"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            level.fromJson(json.getJSONArray("level"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            // getBoolean throws JSONException on a missing key, so JSON that lacks a flag leaves
            // that flag unchanged.
            isFavorite = json.getBoolean("isFavorite")
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            isKnown = json.getBoolean("isKnown")
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            isPopular = json.getBoolean("isPopular")
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            isAddedByUser = json.getBoolean("isAddedByUser")
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Throws JSONException when the stored string is not valid JSON, because JSONObject(json)
     * rejects it. Errors in single fields are caught inside fromJson instead.
     */
    @Throws(JSONException::class)
    fun loadFromPreferences(index: Int) {
        // Resetting first means an absent key (json == null) gives an empty filter, not whatever
        // was left from an earlier load.
        reset()

        // index picks the stored slot; for example, 2 reads "exercisesFilter2".
        val key = "exercisesFilter$index"
        val json = PrefManager.get().getString(key, null)
        if (json != null) {
            fromJson(JSONObject(json))
        }
    }

    /**
     * Builds a newest-first list of up to six strings: the current filter's JSON, then each stored
     * filter from slots 1 to 5 that is present, differs from it and is not empty. Example: if slot
     * 1 equals the current filter and slot 3 parses as empty, the list is the current filter
     * followed by slots 2, 4 and 5.
     */
    @Throws(JSONException::class)
    fun saveToPreferences() {
        val list = ArrayList<String>()

        // кладем в начало
        val json = toJson().toString()
        list.add(json)

        // добавляем все остальные
        for (i in 1..5) {
            val oldJson = PrefManager.get().getString("exercisesFilter$i", null)

            // если это не текущий фильтр и если он не пустой
            if (oldJson != null && oldJson != json) {
                // This temporary filter is parsed only to run isEmpty(). Its constructor loads
                // titles and ids from ThExerciseManager again.
                val oldFilter = ThExercisesFilter()
                oldFilter.fromJson(JSONObject(oldJson))
                if (!oldFilter.isEmpty())
                    list.add(oldJson)
            }
        }

        PrefManager.get().saveExercisesFilterList(list)
    }

    /**
     * True only when every parameter reports isEmpty and all four flags are false.
     * saveToPreferences uses it to drop blank stored entries.
     */
    fun isEmpty(): Boolean {
        return mainMuscleWorked.isEmpty && mechanicsType.isEmpty && type.isEmpty
                && equipment.isEmpty && force.isEmpty && level.isEmpty
                && !isFavorite && !isKnown && !isPopular && !isAddedByUser
    }

    /**
     * Calls clearSelected on each parameter and clears the flags. Titles and ids are not
     * reassigned here.
     */
    fun reset() {
        mainMuscleWorked.clearSelected()
        mechanicsType.clearSelected()
        type.clearSelected()
        equipment.clearSelected()
        force.clearSelected()
        level.clearSelected()
        isFavorite = false
        isKnown = false
        isPopular = false
        isAddedByUser = false
    }

    /**
     * Возвращает текстовое описание текущего фильтра.
     */
    fun getTextDescription(): String {
        // Parts are collected in a fixed order, parameters first and then flags, and joined with "
        // • ". For example, a muscle description plus isFavorite gives "<muscle text> • <favorite
        // message>".
        val result: MutableList<String> = ArrayList()
        var str: String?

        str = mainMuscleWorked.textDescription
        // A parameter whose description is an empty string adds nothing.
        if (str != "") result.add(str)
        str = mechanicsType.textDescription
        if (str != "") result.add(str)
        str = type.textDescription
        if (str != "") result.add(str)
        str = equipment.textDescription
        if (str != "") result.add(str)
        str = force.textDescription
        if (str != "") result.add(str)
        str = level.textDescription
        if (str != "") result.add(str)

        if (isFavorite) result.add(mApp.getString(R.string.thExercise_addedToFavorite_msg))
        if (isKnown) result.add(mApp.getString(R.string.thExercise_doneBefore_msg))
        if (isPopular) result.add(mApp.getString(R.string.thExercise_popular_action))
        if (isAddedByUser) result.add(mApp.getString(R.string.thExercise_addedByUser_msg))

        // When there are no parts at all, the result is the empty-filter message alone.
        if (result.size == 0) result.add(mApp.getString(R.string.filter_empty_msg))

        return TextUtils.join(" • ", result)
    }

    /**
     * Возвращает строку с условием SQL запроса (например "type IN (1,2) AND level IN (3)")
     * для поиска в БД по заданным параметрам конкретного фильтра.
     */
    fun getCondition(): String? {
        // Each parameter with a selection becomes "<column> IN (<ids>)", and each flag adds a
        // fixed column test or subquery. All parts are joined with AND, and the result is null
        // when nothing is selected.
        val conditions: MutableList<String> = ArrayList()
        var tmp: String?

        // собираем параметры
        tmp = null
        // Builds a comma-separated id list. tmp stays null when no ids are selected, and then the
        // clause is skipped. For example, ids 4 and 7 give "mainMuscleWorked IN (4,7)".
        for (id in mainMuscleWorked.selectedIds) {
            tmp = if (tmp == null)
                id.toString()
            else
                "$tmp,$id"
        }
        if (tmp != null) conditions.add("mainMuscleWorked IN ($tmp)")

        tmp = null
        for (id in mechanicsType.selectedIds) {
            tmp = if (tmp == null)
                id.toString()
            else
                "$tmp,$id"
        }
        if (tmp != null) conditions.add("mechanicsType IN ($tmp)")

        tmp = null
        for (id in type.selectedIds) {
            tmp = if (tmp == null)
                id.toString()
            else
                "$tmp,$id"
        }
        if (tmp != null) conditions.add("type IN ($tmp)")

        tmp = null
        for (id in equipment.selectedIds) {
            tmp = if (tmp == null)
                id.toString()
            else
                "$tmp,$id"
        }
        if (tmp != null) conditions.add("equipment IN ($tmp)")

        tmp = null
        for (id in force.selectedIds) {
            tmp = if (tmp == null)
                id.toString()
            else
                "$tmp,$id"
        }
        if (tmp != null) conditions.add("force IN ($tmp)")

        tmp = null
        for (id in level.selectedIds) {
            tmp = if (tmp == null)
                id.toString()
            else
                "$tmp,$id"
        }
        if (tmp != null) conditions.add("level IN ($tmp)")

        if (isFavorite) conditions.add("isFavorite=1")
        // An exercise counts as known when it appears in at least one workout row whose
        // finishDateTime is nonzero.
        if (isKnown) conditions.add("_id IN (SELECT DISTINCT th_exercise_id FROM workout WHERE finishDateTime <> 0)")
        // An exercise counts as popular when an exercise row in a day of a program that is not
        // user-added refers to it. A NULL isAddedByUser counts as not user-added.
        if (isPopular) conditions.add(
            "_id IN (SELECT DISTINCT th_exercise_id FROM " +
                    "exercise WHERE day_id IN (SELECT _id FROM day WHERE " +
                    "program_id IN (SELECT _id FROM program" +
                    " WHERE isAddedByUser IS NULL OR isAddedByUser <> 1)))"
        )
        if (isAddedByUser) conditions.add("isAddedByUser=1")

        // объединяем через and
        tmp = null
        // For example, muscles 4 and 7 plus isFavorite give "mainMuscleWorked IN (4,7) AND
        // isFavorite=1".
        for (cond in conditions) {
            tmp = if (tmp == null)
                cond
            else
                "$tmp AND $cond"
        }

        // Null when conditions is empty.
        return tmp
    }
}
