/*
 * Keeps the exercise-list filter state: six multi-select FilterParameter groups whose ids and
 * titles come from ThExerciseManager maps, plus four boolean flags. The state goes to and from
 * JSON for storage in preferences under keys "exercisesFilter" plus an index. It is also shown to
 * the user as a bullet-separated summary and turned into an SQL WHERE fragment by getCondition.
 * loadFromPreferences clears the state before parsing, so a field missing from stored JSON stays
 * cleared. saveToPreferences writes a history list with the current filter first, followed by
 * older saved filters that differ from it and are not empty.
 */
package com.torlaria.gymup.exercise.model

import android.text.TextUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.FilterParameter
import com.torlaria.gymup.common.model.PrefManager
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ThExercisesFilter {
    private val app = GymupApp.get()

    @JvmField
    var mainMuscleWorked = FilterParameter()
    var mechanicsType = FilterParameter()
    var type = FilterParameter()
    var equipment = FilterParameter()
    var force = FilterParameter()
    var level = FilterParameter()

    var isFavorite: Boolean = false
    @JvmField
    var isKnown: Boolean = false
    var isPopular: Boolean = false
    var isAddedByUser: Boolean = false// добавлено пользователем

    /**
     * Titles come from each map's values and ids from its keys, so position i in titles must
     * describe position i in ids; this relies on each map giving keys and values in matching order
     * across the two calls.
     */
    init {
        val mngr = ThExerciseManager
        mainMuscleWorked.titles = mngr.getMuscleMap().values.toList()
        mechanicsType.titles = mngr.getMechanicsTypeMap().values.toList()
        type.titles = mngr.getTypeMap().values.toList()
        equipment.titles = mngr.getEquipmentMap().values.toList()
        force.titles = mngr.getForceMap().values.toList()
        level.titles = mngr.getLevelMap().values.toList()

        mainMuscleWorked.ids = mngr.getMuscleMap().keys.toList()
        mechanicsType.ids = mngr.getMechanicsTypeMap().keys.toList()
        type.ids = mngr.getTypeMap().keys.toList()
        equipment.ids = mngr.getEquipmentMap().keys.toList()
        force.ids = mngr.getForceMap().keys.toList()
        level.ids = mngr.getLevelMap().keys.toList()
    }

    /**
     * Writes the same ten keys that fromJson reads back: the parameters as nested JSON from
     * FilterParameter.toJson and the flags as JSON booleans.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("mainMuscleWorked", mainMuscleWorked.toJson())
        obj.put("mechanicsType", mechanicsType.toJson())
        obj.put("type", type.toJson())
        obj.put("equipment", equipment.toJson())
        obj.put("force", force.toJson())
        obj.put("level", level.toJson())
        obj.put("isFavorite", isFavorite)
        obj.put("isKnown", isKnown)
        obj.put("isPopular", isPopular)
        obj.put("isAddedByUser", isAddedByUser)
        return obj
    }

    /**
     * Each field has its own try block, so a missing or mistyped key is only logged and leaves
     * that field unchanged while the rest still parse. For example, an object without "isPopular"
     * keeps isPopular as it was, which is false after reset.
     */
    private fun fromJson(jsonObject: JSONObject){
        try {
            val jsonArray = jsonObject.getJSONArray("mainMuscleWorked")
            mainMuscleWorked.fromJson(jsonArray)
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            val jsonArray = jsonObject.getJSONArray("mechanicsType")
            mechanicsType.fromJson(jsonArray)
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            val jsonArray = jsonObject.getJSONArray("type")
            type.fromJson(jsonArray)
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            val jsonArray = jsonObject.getJSONArray("equipment")
            equipment.fromJson(jsonArray)
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            val jsonArray = jsonObject.getJSONArray("force")
            force.fromJson(jsonArray)
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            val jsonArray = jsonObject.getJSONArray("level")
            level.fromJson(jsonArray)
        } catch (e: JSONException) {
            Timber.e(e)
        }

        try { isFavorite = jsonObject.getBoolean("isFavorite") } catch (e: JSONException) {
            Timber.e(e)
        }
        try { isKnown = jsonObject.getBoolean("isKnown") } catch (e: JSONException) {
            Timber.e(e)
        }
        try { isPopular = jsonObject.getBoolean("isPopular") } catch (e: JSONException) {
            Timber.e(e)
        }
        try { isAddedByUser = jsonObject.getBoolean("isAddedByUser") } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Clears the filter first, so the object is always in a known state. If the slot has no stored
     * string, the method returns with an empty filter. A malformed string makes the JSONObject
     * constructor throw, and the exception reaches the caller with the filter still cleared.
     */
    @Throws(JSONException::class)
    fun loadFromPreferences(index: Int) {
        reset()
        val jsonStr = PrefManager.get().getString("exercisesFilter" + index, null)
        if (jsonStr == null) return
        val jsonObject = JSONObject(jsonStr)
        fromJson(jsonObject)
    }

    /**
     * The current filter's JSON goes first. Each slot from 1 to 5 is then added only if its text
     * differs from the current JSON and it selects something. For example, slots holding A,
     * current, an empty filter, B and nothing give the list [current, A, B].
     */
    @Throws(JSONException::class)
    fun saveToPreferences() {
        val resList: ArrayList<String> = ArrayList()

        val currentJsonStr = toJson().toString()
        resList.add(currentJsonStr)
        for (i in 1..5) {
            val oldJsonStr = PrefManager.get().getString("exercisesFilter" + i, null)
            oldJsonStr?.let {
                if (it != currentJsonStr) {
                    // filter all non-filtering json from results
                    val filterFromOldJson = ThExercisesFilter()
                    // If an old entry is malformed, JSONObject throws here and the whole save is
                    // abandoned before saveExercisesFilterList runs.
                    filterFromOldJson.fromJson(JSONObject(it))
                    if (!filterFromOldJson.isEmpty()) {
                        resList.add(oldJsonStr)
                    }
                }
            }
        }
        PrefManager.get().saveExercisesFilterList(resList)
    }

    /**
     * True only when no parameter has a selection and all four flags are false; saveToPreferences
     * uses this to drop entries that filter nothing.
     */
    fun isEmpty(): Boolean {
        return (mainMuscleWorked.isEmpty() && mechanicsType.isEmpty() && type.isEmpty() &&
            equipment.isEmpty() && force.isEmpty() && level.isEmpty() && !isFavorite &&
            !isKnown && !isPopular && !isAddedByUser)
    }

    /**
     * Clears only the selections and flags; the ids and titles loaded in init stay in place.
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
     * Parts appear in a fixed order, and any parameter that returns an empty description is
     * skipped. When nothing contributes, the result is the single filter_empty_msg text. For
     * example, a muscle part M plus isFavorite gives "M • " followed by the favorite string.
     */
    fun getTextDescription(): String {
        val filtersList = ArrayList<String>()

        val musclesFilter = mainMuscleWorked.getTextDescription()
        if (musclesFilter != "") {
            filtersList.add(musclesFilter)
        }
        val mechanicsTypeFilter = mechanicsType.getTextDescription()
        if (mechanicsTypeFilter != "") {
            filtersList.add(mechanicsTypeFilter)
        }
        val exerciseTypeFilter = type.getTextDescription()
        if (exerciseTypeFilter != "") {
            filtersList.add(exerciseTypeFilter)
        }
        val equipmentFilter = equipment.getTextDescription()
        if (equipmentFilter != "") {
            filtersList.add(equipmentFilter)
        }
        val forceFilter = force.getTextDescription()
        if (forceFilter != "") {
            filtersList.add(forceFilter)
        }
        val levelFilter = level.getTextDescription()
        if (levelFilter != "") {
            filtersList.add(levelFilter)
        }
        if (isFavorite) {
            filtersList.add(app.getString(R.string.thExercise_addedToFavorite_msg))
        }
        if (isKnown) {
            filtersList.add(app.getString(R.string.thExercise_doneBefore_msg))
        }
        if (isPopular) {
            filtersList.add(app.getString(R.string.thExercise_popular_action))
        }
        if (isAddedByUser) {
            filtersList.add(app.getString(R.string.thExercise_addedByUser_msg))
        }

        if (filtersList.size == 0) {
            filtersList.add(app.getString(R.string.filter_empty_msg))
        }

        return TextUtils.join(" • ", filtersList)
    }

    /**
     * Returns null when no parameter has a selection and no flag is set, so callers must handle a
     * missing condition. Each selected id goes through toInt, which throws NumberFormatException
     * for a non-numeric id.
     */
    fun getCondition(): String? {
        var condition: String? = null
        val conditionList = arrayListOf<String>()
        var muscleWorksId: String? = null
        // The ids are joined with commas, so selected ids "3" and "7" give "mainMuscleWorked IN
        // (3,7)"; the other five parameters below build their clauses the same way.
        for (id in mainMuscleWorked.selectedIds) {
            val intId: Int = id.toInt()
            if (muscleWorksId == null) {
                muscleWorksId = intId.toString()
            } else {
                muscleWorksId = "$muscleWorksId,$intId"
            }
        }
        if (muscleWorksId != null) {
            conditionList.add("mainMuscleWorked IN (${muscleWorksId})")
        }

        var mechanicsTypeId: String? = null
        for (id in mechanicsType.selectedIds) {
            val intId: Int = id.toInt()
            if (mechanicsTypeId == null) {
                mechanicsTypeId = intId.toString()
            } else {
                mechanicsTypeId = "$mechanicsTypeId,$intId"
            }
        }
        if (mechanicsTypeId != null) {
            conditionList.add("mechanicsType IN (${mechanicsTypeId})")
        }

        var typeStr: String? = null
        for (id in type.selectedIds) {
            val intId: Int = id.toInt()
            if (typeStr == null) {
                typeStr = intId.toString()
            } else {
                typeStr = "$typeStr,$intId"
            }
        }
        if (typeStr != null) {
            conditionList.add("type IN (${typeStr})")
        }

        var equipmentStr: String? = null
        for (id in equipment.selectedIds) {
            val intId: Int = id.toInt()
            if (equipmentStr == null) {
                equipmentStr = intId.toString()
            } else {
                equipmentStr = "$equipmentStr,$intId"
            }
        }
        if (equipmentStr != null) {
            conditionList.add("equipment IN (${equipmentStr})")
        }

        var forceStr: String? = null
        for (id in force.selectedIds) {
            val intId: Int = id.toInt()
            if (forceStr == null) {
                forceStr = intId.toString()
            } else {
                forceStr = "$forceStr,$intId"
            }
        }
        if (forceStr != null) {
            conditionList.add("force IN (${forceStr})")
        }

        var levelStr: String? = null
        for (id in level.selectedIds) {
            val intId: Int = id.toInt()
            if (levelStr == null) {
                levelStr = intId.toString()
            } else {
                levelStr = "$levelStr,$intId"
            }
        }
        if (levelStr != null) {
            conditionList.add("level IN (${levelStr})")
        }

        if (isFavorite) {
            conditionList.add("isFavorite=1")
        }
        if (isKnown) {
            // Matches exercises that appear in at least one workout row whose finishDateTime is
            // not 0.
            conditionList.add("_id IN (SELECT DISTINCT th_exercise_id FROM workout WHERE finishDateTime <> 0)")
        }
        if (isPopular) {
            // Matches exercises used on any day of a program whose isAddedByUser is NULL or not 1.
            conditionList.add("_id IN (SELECT DISTINCT th_exercise_id FROM exercise WHERE day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser IS NULL OR isAddedByUser <> 1)))")
        }
        if (isAddedByUser) {
            conditionList.add("isAddedByUser=1")
        }

        // Joins the clauses with AND, so muscles 3 and 7 together with isFavorite give
        // "mainMuscleWorked IN (3,7) AND isFavorite=1".
        for (cond in conditionList) {
            if (condition == null) {
                condition = cond
            } else {
                condition += " AND $cond"
            }
        }
        return condition
    }
}
