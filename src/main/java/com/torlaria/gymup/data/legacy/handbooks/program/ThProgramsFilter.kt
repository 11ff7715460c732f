/*
 * Holds one program search filter over five multi-choice parameters (gender, place, frequency,
 * level, purpose) and turns it into a readable summary and an SQL WHERE fragment limited to
 * standard programs. The init block copies titles and ids from ProgramManager into each parameter.
 * loadFromPreferences resets the state and then reads key "programsFilter<index>".
 * saveToPreferences puts the current JSON first, adds the non-empty, differing stored filters from
 * slots 1 to 5, and passes the list to PrefManager.saveProgramsFilterList. toJson, fromJson,
 * isEmpty, reset and getCondition each list all five parameters, so a new one must be added in
 * every place.
 */
package com.torlaria.gymup.data.legacy.handbooks.program

import android.text.TextUtils
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.data.legacy.handbooks.FilterParameter
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Фильтр для выборки программ (стандартные теоретические программы).
 */
class ThProgramsFilter {
    var gender: FilterParameter = FilterParameter()
    var place: FilterParameter = FilterParameter()
    var frequency: FilterParameter = FilterParameter()
    var level: FilterParameter = FilterParameter()
    var purpose: FilterParameter = FilterParameter()
    /**
     * Used only to resolve the empty-filter message in getTextDescription.
     */
    private val mApp: GymupApp = GymupApp.get()

    init {
        gender.titles = ProgramManager.get().genderTitles
        place.titles = ProgramManager.get().placeTitles
        frequency.titles = ProgramManager.get().frequencyTitles
        level.titles = ProgramManager.get().levelTitles
        purpose.titles = ProgramManager.get().purposeTitles

        gender.ids = ProgramManager.get().genderIds
        place.ids = ProgramManager.get().placeIds
        frequency.ids = ProgramManager.get().frequencyIds
        level.ids = ProgramManager.get().levelIds
        purpose.ids = ProgramManager.get().purposeIds
    }

    /**
     * The keys written here are the same ones fromJson reads back, so they must stay in step.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("gender", gender.toJson())
        json.put("place", place.toJson())
        json.put("frequency", frequency.toJson())
        json.put("level", level.toJson())
        json.put("purpose", purpose.toJson())
        return json
    }

    /**
     * Each parameter loads in its own try block. A missing key is logged and leaves that parameter
     * as it was, which after the reset() in loadFromPreferences means cleared.
     */
    private fun fromJson(json: JSONObject) {
        try {
            gender.fromJson(json.getJSONArray("gender"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            place.fromJson(json.getJSONArray("place"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            frequency.fromJson(json.getJSONArray("frequency"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            level.fromJson(json.getJSONArray("level"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            purpose.fromJson(json.getJSONArray("purpose"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    @Throws(JSONException::class)
    fun loadFromPreferences(index: Int) {
        // Resetting first means an absent key gives an empty filter, not leftover selections.
        reset()

        val key = "programsFilter$index"
        val json = PrefManager.get().getString(key, null)
        if (json != null) {
            fromJson(JSONObject(json))
        }
    }

    /**
     * Builds a newest-first list of up to six strings. Stored entries that match the current JSON
     * exactly, or that parse as empty, are dropped.
     */
    @Throws(JSONException::class)
    fun saveToPreferences() {
        val list = ArrayList<String>()

        // кладем в начало
        val json = toJson().toString()
        list.add(json)

        // добавляем все остальные
        for (i in 1..5) {
            val oldJson = PrefManager.get().getString("programsFilter$i", null)

            // если это не текущий фильтр и если он не пустой
            if (oldJson != null && oldJson != json) {
                // This temporary instance is used only for the isEmpty() check. Its init queries
                // ProgramManager again.
                val oldFilter = ThProgramsFilter()
                oldFilter.fromJson(JSONObject(oldJson))
                if (!oldFilter.isEmpty())
                    list.add(oldJson)
            }
        }

        PrefManager.get().saveProgramsFilterList(list)
    }

    /**
     * There are no flags here, so emptiness depends only on the five parameters.
     */
    fun isEmpty(): Boolean {
        return gender.isEmpty && place.isEmpty
                && frequency.isEmpty && level.isEmpty && purpose.isEmpty
    }

    fun reset() {
        gender.clearSelected()
        place.clearSelected()
        frequency.clearSelected()
        level.clearSelected()
        purpose.clearSelected()
    }

    /**
     * Возвращает текстовое описание текущего фильтра.
     */
    fun getTextDescription(): String {
        // Parameter descriptions are joined with " • " in field order. When all of them are empty,
        // the empty-filter message is returned alone.
        val result: MutableList<String> = ArrayList()
        var str: String?

        str = gender.textDescription
        if (str != "") result.add(str)
        str = place.textDescription
        if (str != "") result.add(str)
        str = frequency.textDescription
        if (str != "") result.add(str)
        str = level.textDescription
        if (str != "") result.add(str)
        str = purpose.textDescription
        if (str != "") result.add(str)

        if (result.size == 0) result.add(mApp.getString(R.string.filter_empty_msg))

        return TextUtils.join(" • ", result)
    }

    /**
     * Возвращает строку с условием SQL запроса (например "(gender LIKE '%1%' OR gender LIKE '%2%')") для поиска в БД по
     * заданным параметрам конкретного фильтра.
     */
    fun getCondition(): String? {
        // Program columns are matched with LIKE substring tests. Tests are joined with OR within
        // one parameter and with AND across parameters.
        val conditions: MutableList<String> = ArrayList()
        var tmp: String?

        // только стандартные программы (не добавленные пользователем)
        conditions.add("(isAddedByUser=0 OR isAddedByUser IS NULL)")

        // собираем параметры
        tmp = null
        // For example, gender ids 1 and 2 give "(gender LIKE '%1%' OR gender LIKE '%2%')". The
        // parentheses added below keep this OR apart from the surrounding ANDs.
        for (id in gender.selectedIds) {
            tmp = if (tmp == null) "gender LIKE '%" + id + "%'"
            else tmp + " OR gender LIKE '%" + id + "%'"
        }
        if (tmp != null) conditions.add("($tmp)")

        tmp = null
        for (id in place.selectedIds) {
            tmp = if (tmp == null) "place LIKE '%" + id + "%'"
            else tmp + " OR place LIKE '%" + id + "%'"
        }
        if (tmp != null) conditions.add("($tmp)")

        tmp = null
        for (id in frequency.selectedIds) {
            tmp = if (tmp == null) "frequency LIKE '%" + id + "%'"
            else tmp + " OR frequency LIKE '%" + id + "%'"
        }
        if (tmp != null) conditions.add("($tmp)")

        tmp = null
        for (id in level.selectedIds) {
            tmp = if (tmp == null) "level LIKE '%" + id + "%'"
            else tmp + " OR level LIKE '%" + id + "%'"
        }
        if (tmp != null) conditions.add("($tmp)")

        tmp = null
        for (id in purpose.selectedIds) {
            tmp = if (tmp == null) "purpose LIKE '%" + id + "%'"
            else tmp + " OR purpose LIKE '%" + id + "%'"
        }
        if (tmp != null) conditions.add("($tmp)")

        // объединяем через and
        tmp = null
        // With gender 1 and place 3 selected, the result is "(isAddedByUser=0 OR isAddedByUser IS
        // NULL) AND (gender LIKE '%1%') AND (place LIKE '%3%')".
        for (cond in conditions) {
            tmp = if (tmp == null) cond
            else "$tmp AND $cond"
        }
        // The standard-programs condition is always added, so the result is never null, even when
        // nothing is selected.
        return tmp
    }
}
