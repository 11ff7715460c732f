/*
 * Holds a user's exercise filter: six multi-choice parameters whose choices come from the repo's
 * maps, plus five boolean flags. The same state is rendered three ways: getTextDescription gives a
 * readable summary, getCondition builds an SQL WHERE fragment, and toJson feeds preferences.
 * saveToPreferences writes a recent-first list, and loadFromPreferences reads one slot back by
 * number. Dependencies are resolved lazily through Koin, but init reads the repo maps at once. The
 * repo must therefore be resolvable whenever a filter is constructed, including the temporary
 * filters created during saving.
 */
package com.torlaria.gymup.feature.thexercise.domain

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider

import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.inject

class ThExercisesFilter {
    private val resProvider: ResProvider by inject(ResProvider::class.java)
    private val prefProvider: PrefProvider by inject(PrefProvider::class.java)
    private val thExerciseRepo: ThExerciseRepo by inject(ThExerciseRepo::class.java)

    /**
     * Each parameter's ids and titles are appended in step in init, so a position pairs a code
     * with its title; selection state lives in selectedIds.
     */
    var mainMuscleWorked = FilterParameter()
    var mechanicsType = FilterParameter()
    var type = FilterParameter()
    var equipment = FilterParameter()
    var force = FilterParameter()
    var level = FilterParameter()

    /**
     * These flags add extra conditions in getCondition, except withArchived, whose false value is
     * what adds one.
     */
    var favorite = false
    var known = false
    var popular = false
    var addedByUser = false
    var withArchived = false

    /**
     * Builds every parameter's choice list from the corresponding repo map; reset clears only
     * selections, so these lists survive it.
     */
    init {
        thExerciseRepo.muscleMap.forEach {
            mainMuscleWorked.ids.add(it.key)
            mainMuscleWorked.titles.add(it.value)
        }
        thExerciseRepo.mechanicsTypeMap.forEach {
            mechanicsType.ids.add(it.key)
            mechanicsType.titles.add(it.value)
        }
        thExerciseRepo.typeMap.forEach {
            type.ids.add(it.key)
            type.titles.add(it.value)
        }
        thExerciseRepo.equipmentMap.forEach {
            equipment.ids.add(it.key)
            equipment.titles.add(it.value)
        }
        thExerciseRepo.forceMap.forEach {
            force.ids.add(it.key)
            force.titles.add(it.value)
        }
        thExerciseRepo.levelMap.forEach {
            level.ids.add(it.key)
            level.titles.add(it.value)
        }
    }

    /**
     * Key names must match fromJson exactly; note that the flag keys carry an "is" prefix except
     * withArchived.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("mainMuscleWorked", mainMuscleWorked.toJson())
            put("mechanicsType", mechanicsType.toJson())
            put("type", type.toJson())
            put("equipment", equipment.toJson())
            put("force", force.toJson())
            put("level", level.toJson())
            put("isFavorite", favorite)
            put("isKnown", known)
            put("isPopular", popular)
            put("isAddedByUser", addedByUser)
            put("withArchived", withArchived)
        }
    }

    /**
     * Each field is read inside its own runCatching, so a missing or mistyped key leaves only that
     * field at its current value while the others still load.
     */
    private fun fromJson(jObj: JSONObject) {
        runCatching { mainMuscleWorked.fromJson(jObj.getJSONArray("mainMuscleWorked")) }
        runCatching { mechanicsType.fromJson(jObj.getJSONArray("mechanicsType")) }
        runCatching { type.fromJson(jObj.getJSONArray("type")) }
        runCatching { equipment.fromJson(jObj.getJSONArray("equipment")) }
        runCatching { force.fromJson(jObj.getJSONArray("force")) }
        runCatching { level.fromJson(jObj.getJSONArray("level")) }
        runCatching { favorite = jObj.getBoolean("isFavorite") }
        runCatching { known = jObj.getBoolean("isKnown") }
        runCatching { popular = jObj.getBoolean("isPopular") }
        runCatching { addedByUser = jObj.getBoolean("isAddedByUser") }
        runCatching { withArchived = jObj.getBoolean("withArchived") }
    }

    /**
     * reset runs first so a missing slot, or a key absent from the stored JSON, yields defaults
     * rather than leftovers from earlier state; malformed stored text makes the JSONObject
     * constructor throw JSONException.
     */
    @Throws(JSONException::class)
    fun loadFromPreferences(num: Int) {
        reset()
        prefProvider.getStringOrNull("exercisesFilter$num")?.let {
            fromJson(JSONObject(it))
        }
    }

    /**
     * Builds a recent-first list: the current filter, then every stored slot 1 to 5 whose text
     * differs from it and whose parsed filter is not empty. For example, slots holding A, an empty
     * filter and B, with current C, give [C, A, B]; if current equals A, the result is [A, B].
     */
    @Throws(JSONException::class)
    fun saveToPreferences() {
        val filtersList = ArrayList<String>()
        val currFilterText = toJson().toString()
        filtersList.add(currFilterText)
        for (i in 1..5) {
            prefProvider.getStringOrNull("exercisesFilter$i")?.let {
                if (it != currFilterText) {
                    // Parsing into a throwaway instance is the only way to test isEmpty, and it
                    // triggers a full init including repo map reads.
                    val filter = ThExercisesFilter()
                    filter.fromJson(JSONObject(it))
                    if (!filter.isEmpty) {
                        filtersList.add(it)
                    }
                }
            }
        }
        // The current filter is always first in the list, even when it is empty itself.
        prefProvider.saveExercisesFilterList(filtersList)
    }

    /**
     * withArchived counts as a setting, so a filter that only shows archived items is not empty
     * and survives saveToPreferences.
     */
    val isEmpty: Boolean
        get() = mainMuscleWorked.isEmpty()
                && mechanicsType.isEmpty()
                && type.isEmpty()
                && equipment.isEmpty()
                && force.isEmpty()
                && level.isEmpty()
                && !favorite
                && !known
                && !popular
                && !addedByUser
                && !withArchived

    fun reset() {
        mainMuscleWorked.clearSelected()
        mechanicsType.clearSelected()
        type.clearSelected()
        equipment.clearSelected()
        force.clearSelected()
        level.clearSelected()
        favorite = false
        known = false
        popular = false
        addedByUser = false
        withArchived = false
    }

    /**
     * Joins non-empty parameter descriptions and flag messages with " • ", falling back to the
     * empty-filter message. For example, a muscle description "Chest" with favorite set gives
     * "Chest" • followed by the favorite message.
     */
    fun getTextDescription(): String {
        val sb = ArrayList<String>()
        var str = mainMuscleWorked.textDescription
        if (str.isNotEmpty()) {
            sb.add(str)
        }
        str = mechanicsType.textDescription
        if (str.isNotEmpty()) {
            sb.add(str)
        }
        str = type.textDescription
        if (str.isNotEmpty()) {
            sb.add(str)
        }
        str = equipment.textDescription
        if (str.isNotEmpty()) {
            sb.add(str)
        }
        str = force.textDescription
        if (str.isNotEmpty()) {
            sb.add(str)
        }
        str = level.textDescription
        if (str.isNotEmpty()) {
            sb.add(str)
        }
        if (favorite) {
            sb.add(resProvider.getStr(R.string.thExercise_addedToFavorite_msg))
        }
        if (known) {
            sb.add(resProvider.getStr(R.string.thExercise_doneBefore_msg))
        }
        if (popular) {
            sb.add(resProvider.getStr(R.string.thExercise_popular_action))
        }
        if (addedByUser) {
            sb.add(resProvider.getStr(R.string.thExercise_addedByUser_msg))
        }
        if (withArchived) {
            sb.add(resProvider.getStr(R.string.thExercise_withArchived_msg))
        }
        if (sb.size == 0) {
            sb.add(resProvider.getStr(R.string.filter_empty_msg))
        }
        return sb.joinToString(" • ")
    }

    /**
     * Each parameter's selected ids are joined by commas into an IN list, e.g. selected 3 and 7
     * give "mainMuscleWorked IN (3,7)". The ids are interpolated directly into the SQL, not bound
     * as arguments.
     */
    fun getCondition(): String? {
        var tmp: String?
        val result = StringBuilder()
        val conditions = ArrayList<String>()

        // ---------- generate mainMuscleWorked condition ---------- //
        tmp = null
        for (id in mainMuscleWorked.selectedIds) {
            if (tmp == null) {
                tmp = "$id"
            } else {
                tmp += ",$id"
            }
        }
        if (tmp != null) {
            conditions.add("mainMuscleWorked IN ($tmp)")
        }

        // ---------- generate mechanicsType condition ---------- //
        tmp = null
        for (id in mechanicsType.selectedIds) {
            if (tmp == null) {
                tmp = "$id"
            } else {
                tmp += ",$id"
            }
        }
        if (tmp != null) {
            conditions.add("mechanicsType IN ($tmp)")
        }

        // ---------- generate type condition ---------- //
        tmp = null
        for (type in type.selectedIds) {
            if (tmp == null) {
                tmp = "$type"
            } else {
                tmp += ",$type"
            }
        }
        if (tmp != null) {
            conditions.add("type IN ($tmp)")
        }

        // ---------- generate equipment condition ---------- //
        tmp = null
        for (loc in equipment.selectedIds) {
            if (tmp == null) {
                tmp = "$loc"
            } else {
                tmp += ",$loc"
            }
        }
        if (tmp != null) {
            conditions.add("equipment IN ($tmp)")
        }

        // ---------- generate force condition ---------- //
        tmp = null
        for (id in force.selectedIds) {
            if (tmp == null) {
                tmp = "$id"
            } else {
                tmp += ",$id"
            }
        }
        if (tmp != null) {
            conditions.add("force IN ($tmp)")
        }

        // ---------- generate level condition ---------- //
        tmp = null
        for (id in level.selectedIds) {
            if (tmp == null) {
                tmp = "$id"
            } else {
                tmp += ",$id"
            }
        }
        if (tmp != null) {
            conditions.add("level IN ($tmp)")
        }

        // ---------- check other conditions ---------- //
        if (favorite) {
            conditions.add("isFavorite=1")
        }
        if (known) {
            // Matches exercises that have at least one workout row whose finishDateTime is
            // non-zero.
            conditions.add("_id IN (SELECT DISTINCT th_exercise_id FROM workout WHERE finishDateTime <> 0)")
        }
        if (popular) {
            // Matches exercises used in any day of a program whose isAddedByUser is NULL or not 1.
            conditions.add("_id IN (SELECT DISTINCT th_exercise_id " +
                "FROM exercise " +
                "WHERE day_id IN " +
                    "(SELECT _id FROM day " +
                        "WHERE program_id IN " +
                            "(SELECT _id FROM program " +
                                "WHERE isAddedByUser IS NULL " +
                                "OR isAddedByUser <> 1" +
                            ")" +
                    ")" +
            ")")
        }
        if (addedByUser) {
            conditions.add("isAddedByUser=1")
        }
        // Archived rows are hidden by default, so a freshly reset filter still yields "archTime IS
        // NULL".
        if (!withArchived) {
            conditions.add("archTime IS NULL")
        }

        // ---------- combine conditions into one ---------- //
        for (condition in conditions) {
            // Conditions are joined with AND in insertion order; favorite alone gives
            // "isFavorite=1 AND archTime IS NULL".
            result.append(
                    if (result.isEmpty()) {
                        condition
                    } else {
                        " AND $condition"
                    }
            )
        }
        // Null is returned only when withArchived is set and nothing else is selected, because
        // every other case adds at least one condition.
        if (result.isEmpty()) {
            return null
        } else {
            return result.toString()
        }
    }
}
