/*
 * Holds a five-part program filter (gender, place, frequency, level, purpose), each a
 * FilterParameter whose titles and ids are filled from the program repository's maps when the
 * filter is created. Selections round-trip through JSON, with one key per parameter. They are
 * stored in preferences as strings under "programsFilter" plus a slot number. loadFromPreferences
 * resets the filter and then reads one slot, while saveToPreferences puts the current filter first
 * and appends the stored slots 1 to 5 that differ from it and are not empty. getTextDescription
 * turns the selections into a bullet-joined summary, and getCondition turns them into an SQL WHERE
 * clause.
 */
package com.torlaria.gymup.program.model

import android.text.TextUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.FilterParameter
import com.torlaria.gymup.common.model.PrefManager
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ThProgramsFilter {
    private val app = GymupApp.get()

    var gender: FilterParameter = FilterParameter()
    var purpose: FilterParameter = FilterParameter()
    var place: FilterParameter = FilterParameter()
    var frequency: FilterParameter = FilterParameter()
    var level: FilterParameter = FilterParameter()

    /**
     * Titles and ids are taken from the values and keys of the same map, so position i in both
     * lists refers to one map entry.
     */
    init {
        gender.titles = app.programRepo.genderMap.values.toList()
        gender.ids = app.programRepo.genderMap.keys.toList()

        place.titles = app.programRepo.placeMap.values.toList()
        place.ids = app.programRepo.placeMap.keys.toList()

        frequency.titles = app.programRepo.frequencyMap.values.toList()
        frequency.ids = app.programRepo.frequencyMap.keys.toList()

        level.titles = app.programRepo.levelMap.values.toList()
        level.ids = app.programRepo.levelMap.keys.toList()

        purpose.titles = app.programRepo.purposeMap.values.toList()
        purpose.ids = app.programRepo.purposeMap.keys.toList()
    }

    /**
     * The keys written here are the ones fromJson reads back, so renaming one side stops saved
     * filters from loading that parameter.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("gender", gender.toJson())
        jsonObject.put("place", place.toJson())
        jsonObject.put("frequency", frequency.toJson())
        jsonObject.put("level", level.toJson())
        jsonObject.put("purpose", purpose.toJson())
        return jsonObject
    }

    /**
     * Each parameter is read in its own try block, so a missing or non-array key only logs and
     * leaves that parameter as it was, while the other parameters still load.
     */
    private fun fromJson(jsonObject: JSONObject) {
        try {
            gender.fromJson(jsonObject.getJSONArray("gender"))
        } catch (e: JSONException) {
            Timber.e(e)
        }

        try {
            place.fromJson(jsonObject.getJSONArray("place"))
        } catch (e: JSONException) {
            Timber.e(e)
        }

        try {
            frequency.fromJson(jsonObject.getJSONArray("frequency"))
        } catch (e: JSONException) {
            Timber.e(e)
        }

        try {
            level.fromJson(jsonObject.getJSONArray("level"))
        } catch (e: JSONException) {
            Timber.e(e)
        }

        try {
            purpose.fromJson(jsonObject.getJSONArray("purpose"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    fun loadFromPreferences(pos: Int) {
        // Reset comes first so selections from an earlier load do not survive when the slot is
        // absent or holds only some of the keys.
        reset()
        val filterInStringFormat = PrefManager.get().getString("programsFilter$pos", null)
            ?: return // to keep empty filter in case of no preferences
        // A stored string that is not valid JSON makes the JSONObject constructor throw, and that
        // exception is not caught here.
        fromJson(JSONObject(filterInStringFormat))
    }

    fun saveToPreferences() {
        val filterJsonArrayList = ArrayList<String>()
        val newFilter = toJson().toString()
        filterJsonArrayList.add(newFilter) // first filterSet is the newest one

        // add to filterJsonArrayList the rest user's programs items except empty filters and the duplicate new filter
        for (i in 1..5) {
            // Slots 1 to 5 are read, and a slot whose text equals the new filter is skipped so the
            // same selection is not listed twice; e.g. with all slots non-empty and slot 2
            // matching, the list becomes new, slot 1, slot 3, slot 4, slot 5.
            val oldFilter =
                PrefManager.get().getString("programsFilter$i", null)
            if (oldFilter != null && oldFilter != newFilter) {
                // Each old string is parsed into a fresh filter only to test isEmpty, and that
                // constructor reads the repository maps again.
                val oldFilterObject = ThProgramsFilter()
                oldFilterObject.fromJson(JSONObject(oldFilter))
                if (!oldFilterObject.isEmpty())
                    filterJsonArrayList.add(oldFilter)
            }
        }
        // The list handed over always starts with the current filter, which is kept even when
        // empty because only the older entries are checked with isEmpty.
        PrefManager.get().saveProgramsFilterList(filterJsonArrayList)
    }

    /**
     * True only when each of the five parameters reports empty.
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

    fun getTextDescription(): String {
        val textDescriptionList = arrayListOf<String>()
        val gendersTextDescription = gender.textDescription
        if (gendersTextDescription != "")
            textDescriptionList.add(gendersTextDescription)

        val placesTextDescription = place.textDescription
        if (placesTextDescription != "")
            textDescriptionList.add(placesTextDescription)

        val frequenciesTextDescription = frequency.textDescription
        if (frequenciesTextDescription != "")
            textDescriptionList.add(frequenciesTextDescription)

        val levelsTextDescription = level.textDescription
        if (levelsTextDescription != "")
            textDescriptionList.add(levelsTextDescription)

        val purposesTextDescription = purpose.textDescription
        if (purposesTextDescription != "")
            textDescriptionList.add(purposesTextDescription)

        // When no parameter gives text, the summary falls back to the filter_empty_msg string
        // resource.
        if (textDescriptionList.size == 0)
            textDescriptionList.add(app.getString(R.string.filter_empty_msg))

        // Parts are joined with a bullet between spaces, e.g. gender text A and level text B give
        // "A • B".
        return TextUtils.join(" \u2022 " , textDescriptionList)
    }

    /**
     * The selected ids of one parameter are ORed inside parentheses, and these groups are ANDed
     * after the default clause; e.g. gender ids 1 and 2 plus place id 3 give "(isAddedByUser=0 OR
     * isAddedByUser IS NULL) AND (gender LIKE '%1%' OR gender LIKE '%2%') AND (place LIKE '%3%')".
     */
    fun getCondition(): String? {
        val conditionList = arrayListOf<String>()

        // default condition
        conditionList.add("(isAddedByUser=0 OR isAddedByUser IS NULL)")
        // add genderIds
        var genderStringCondition: String? = null
        for (genderId in gender.selectedIds) {
            if (genderStringCondition == null)
                genderStringCondition = "gender LIKE '%$genderId%'"
            else
                genderStringCondition += " OR gender LIKE '%$genderId%'"
        }
        // A parameter with no selected ids adds no group, so it does not narrow the query.
        if (genderStringCondition != null) conditionList.add("($genderStringCondition)")

        // add places
        var placeStringCondition: String? = null
        for (placeId in place.selectedIds) {
            if (placeStringCondition == null)
                placeStringCondition = "place LIKE '%$placeId%'"
            else
                placeStringCondition += " OR place LIKE '%$placeId%'"
        }
        if (placeStringCondition != null) conditionList.add("($placeStringCondition)")

        // add frequencies
        var frequencyStringCondition: String? = null
        for (frequencyId in frequency.selectedIds) {
            if (frequencyStringCondition == null)
                frequencyStringCondition = "frequency LIKE '%$frequencyId%'"
            else
                frequencyStringCondition += " OR frequency LIKE '%$frequencyId%'"
        }
        if (frequencyStringCondition != null) conditionList.add("($frequencyStringCondition)")

        // add levels
        var levelStringCondition: String? = null
        for (levelId in level.selectedIds) {
            if (levelStringCondition == null)
                levelStringCondition = "level LIKE '%$levelId%'"
            else
                levelStringCondition += " OR level LIKE '%$levelId%'"
        }
        if (levelStringCondition != null) conditionList.add("($levelStringCondition)")

        // add purposes
        var purposeStringCondition: String? = null
        for (purposeId in purpose.selectedIds) {
            if (purposeStringCondition == null)
                purposeStringCondition = "purpose LIKE '%$purposeId%'"
            else
                purposeStringCondition += " OR purpose LIKE '%$purposeId%'"
        }
        if (purposeStringCondition != null) conditionList.add("($purposeStringCondition)")

        // merge conditions
        var result: String? = null
        // Because the default clause is always added first, the list is never empty and the result
        // is never null despite the nullable return type.
        for (condition in conditionList) {
            result = if (result == null)
                condition
            else
                "$result AND $condition"
        }
        return result
    }
}
