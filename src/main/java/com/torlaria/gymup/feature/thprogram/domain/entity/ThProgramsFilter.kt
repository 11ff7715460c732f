/*
 * Holds the options and current selection for five template-program filter dimensions (gender,
 * place, frequency, level, purpose), each a FilterParameter. Construction copies option ids and
 * titles from ThProgramRepo. Callers then read the selection as display text through
 * getTextDescription or as a query condition through getCondition. The selection converts to and
 * from JSON, is read from preference keys programsFilter1 to programsFilter5, and is saved as a
 * list through saveProgramsFilterList.
 */
package com.torlaria.gymup.feature.thprogram.domain.entity

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.thexercise.domain.FilterParameter
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

class ThProgramsFilter {
    var gender = FilterParameter()
    var purpose = FilterParameter()
    var place = FilterParameter()
    var frequency = FilterParameter()
    var level = FilterParameter()

    /**
     * Koin's inject returns a Lazy, so each dependency resolves on first access. The init block
     * touches thProgramRepo, so Koin must be started before any ThProgramsFilter is built.
     */
    private val resProvider: ResProvider by inject(ResProvider::class.java)
    private val prefProvider: PrefProvider by inject(PrefProvider::class.java)
    private val thProgramRepo: ThProgramRepo by inject(ThProgramRepo::class.java)

    /**
     * Each map entry adds its key and its value in the same step, so ids[i] and titles[i] always
     * describe the same option, in the map's iteration order.
     */
    init {
        with (thProgramRepo) {
            for (entry in getGenderMap().entries) {
                gender.ids.add(entry.key)
                gender.titles.add(entry.value)
            }
            for (entry in getPlaceMap().entries) {
                place.ids.add(entry.key)
                place.titles.add(entry.value)
            }
            for (entry in getFrequencyMap().entries) {
                frequency.ids.add(entry.key)
                frequency.titles.add(entry.value)
            }
            for (entry in getLevelMap().entries) {
                level.ids.add(entry.key)
                level.titles.add(entry.value)
            }
            for (entry in getPurposeMap().entries) {
                purpose.ids.add(entry.key)
                purpose.titles.add(entry.value)
            }
        }
    }

    fun getTextDescription(): String {
        val textDescList = mutableListOf<String>()

        // Blank descriptions are skipped. With only gender and level set, the result is "A • B".
        // With nothing set, it is the single filter_empty_msg string.
        val genderTextDesc = gender.textDescription
        if (genderTextDesc != "") textDescList.add(genderTextDesc)
        val placeTextDesc = place.textDescription
        if (placeTextDesc != "") textDescList.add(placeTextDesc)
        val freqTextDesc = frequency.textDescription
        if (freqTextDesc != "") textDescList.add(freqTextDesc)
        val levelTextDesc = level.textDescription
        if (levelTextDesc != "") textDescList.add(levelTextDesc)
        val purposeTextDesc = purpose.textDescription
        if (purposeTextDesc != "") textDescList.add(purposeTextDesc)

        if (textDescList.size == 0) {
            textDescList.add(resProvider.getStr(R.string.filter_empty_msg))
        }

        return textDescList.joinToString(" \u2022 ")
    }

    /**
     * The user-added exclusion is always the first term, so the result is never null despite the
     * nullable type. Selected ids are ORed within a dimension, and the dimensions are ANDed. A
     * dimension with no selection adds no term.
     */
    fun getCondition(): String? {
        val conditionList = mutableListOf<String>()
        conditionList.add("(isAddedByUser=0 OR isAddedByUser IS NULL)")

        var genderCond: String? = null
        for (selectedId in gender.selectedIds) {
            if (genderCond == null) {
                genderCond = "gender LIKE '%$selectedId%'"
            } else {
                genderCond += " OR gender LIKE '%$selectedId%'"
            }
        }
        genderCond?.let { conditionList.add("($it)") }

        var placeCond: String? = null
        for (selectedId in place.selectedIds) {
            if (placeCond == null) {
                placeCond = "place LIKE '%$selectedId%'"
            } else {
                placeCond += " OR place LIKE '%$selectedId%'"
            }
        }
        placeCond?.let { conditionList.add("($it)") }

        var freqCond: String? = null
        for (selectedId in frequency.selectedIds) {
            if (freqCond == null) {
                freqCond = "frequency LIKE '%$selectedId%'"
            } else {
                freqCond += " OR frequency LIKE '%$selectedId%'"
            }
        }
        freqCond?.let { conditionList.add("($it)") }

        var levelCond: String? = null
        for (selectedId in level.selectedIds) {
            if (levelCond == null) {
                levelCond = "level LIKE '%$selectedId%'"
            } else {
                levelCond += " OR level LIKE '%$selectedId%'"
            }
        }
        levelCond?.let { conditionList.add("($it)") }

        var purposeCond: String? = null
        for (selectedId in purpose.selectedIds) {
            if (purposeCond == null) {
                purposeCond = "purpose LIKE '%$selectedId%'"
            } else {
                purposeCond += " OR purpose LIKE '%$selectedId%'"
            }
        }
        purposeCond?.let { conditionList.add("($it)") }

        // Example: with gender ids 1 and 2 selected and nothing else, the result is
        // "(isAddedByUser=0 OR isAddedByUser IS NULL) AND (gender LIKE '%1%' OR gender LIKE
        // '%2%')".
        var condition: String? = null
        for (c in conditionList) {
            if (condition == null) {
                condition = c
                continue
            }
            condition += " AND $c"
        }

        return condition
    }

    /**
     * JSON record:
     * {
     *   "gender": [ ... ],
     *   ...
     * }
     */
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
     * getJSONArray throws JSONException when a key is absent or is not an array. Each key has its
     * own try block, so a failure only logs and leaves that one dimension untouched, and the
     * others still load.
     */
    private fun fromJson(json: JSONObject) {
        try { gender.fromJson(json.getJSONArray("gender")) }
        catch (e: JSONException) {
            Timber.e(e)
        }
        try { place.fromJson(json.getJSONArray("place")) }
        catch (e: JSONException) {
            Timber.e(e)
        }
        try { frequency.fromJson(json.getJSONArray("frequency")) }
        catch (e: JSONException) {
            Timber.e(e)
        }
        try { level.fromJson(json.getJSONArray("level")) }
        catch (e: JSONException) {
            Timber.e(e)
        }
        try { purpose.fromJson(json.getJSONArray("purpose")) }
        catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Loads filter from preferences.
     *
     * @param number number of filter.
     */
    fun loadFromPreferences(number: Int) {
        // Resetting first means a missing key leaves an empty selection rather than the previous
        // one. A malformed stored string makes the JSONObject constructor throw JSONException, and
        // this method does not catch it.
        reset()

        val prefKey = "programsFilter$number"
        prefProvider.getStringOrNull(prefKey)?.let { filterStr ->
            fromJson(JSONObject(filterStr))
        }
    }

    /**
     * Saves this filter first, followed by the stored filters 1..5
     * that differ from it and aren't empty.
     */
    fun saveToPreferences() {
        val newList = mutableListOf<String>()

        // Duplicates are detected by exact match of the serialized JSON text.
        val thisFilterStr = toJson().toString()
        newList.add(thisFilterStr)

        for (i in 1..5) {
            val str = prefProvider.getStringOrNull("programsFilter$i")
            if (str == null || str == thisFilterStr) continue
            // A fresh filter gets its own options through init, then parses the stored string so
            // that isEmpty can be checked. Only entries equal to this filter are dropped; stored
            // entries that equal each other are all kept. The list holds at most six strings.
            val f = ThProgramsFilter().apply { fromJson(JSONObject(str)) }
            if (!f.isEmpty()) {
                newList.add(str)
            }
        }
        prefProvider.saveProgramsFilterList(newList)
    }

    /**
     * True only when all five dimensions report empty. saveToPreferences uses this to drop stored
     * filters.
     */
    fun isEmpty(): Boolean {
        return gender.isEmpty() && place.isEmpty() && frequency.isEmpty() && level.isEmpty() && purpose.isEmpty()
    }

    fun reset() {
        gender.clearSelected()
        place.clearSelected()
        frequency.clearSelected()
        level.clearSelected()
        purpose.clearSelected()
    }
}
