/*
 * Holds the five dimensions used to filter theoretical programs: gender, place, frequency, level
 * and purpose. On construction it fills each dimension with every id and title from
 * `ProgramRepo`'s dictionaries. The selection round-trips through JSON: it is loaded from
 * preferences under keys `programsFilter1` to `programsFilter5`, and it is saved together with the
 * other stored filters as a list. From the selection the filter builds both a readable summary and
 * an SQL `WHERE` fragment.
 */
package com.torlaria.gymup.program.domain

import android.text.TextUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.FilterParameter
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

/**
 * Параметры фильтрации при отображении программ с теоретической базы программы.
 */
class ThProgramsFilter() {
    /**
     * Inside each parameter, `init` adds ids and titles in the same order, so index i of `ids`
     * pairs with index i of `titles`; which of them are chosen is kept apart, in `selectedIds`.
     */
    var gender: FilterParameter = FilterParameter()
    var purpose: FilterParameter = FilterParameter()
    var place: FilterParameter = FilterParameter()
    var frequency: FilterParameter = FilterParameter()
    var level: FilterParameter = FilterParameter()

    /**
     * Koin resolves these lazily on first access, and `init` touches `programRepo` at once, so
     * `ProgramRepo` must be registered before any filter is constructed.
     */
    private val resRepo: ResRepo by inject(ResRepo::class.java)
    private val prefRepo: PrefRepo by inject(PrefRepo::class.java)
    private val programRepo: ProgramRepo by inject(ProgramRepo::class.java)

    init {
        // заполним всеми возможными параметрами фильтрации
        programRepo.getGenderMap().iterator().forEach {
            gender.ids.add(it.key)
            gender.titles.add(it.value)
        }
        programRepo.getPlaceMap().iterator().forEach {
            place.ids.add(it.key)
            place.titles.add(it.value)
        }
        programRepo.getFrequencyMap().iterator().forEach {
            frequency.ids.add(it.key)
            frequency.titles.add(it.value)
        }
        programRepo.getLevelMap().iterator().forEach {
            level.ids.add(it.key)
            level.titles.add(it.value)
        }
        programRepo.getPurposeMap().iterator().forEach {
            purpose.ids.add(it.key)
            purpose.titles.add(it.value)
        }
    }


    @Throws(JSONException::class)
    fun loadFromPreferences(num: Int) {
        // Clearing the selection first means a missing preference yields a filter with nothing
        // selected rather than leftovers from an earlier load.
        reset()
        // For example, `num` 3 reads the key `programsFilter3`.
        val key = "programsFilter$num"
        val programsFilterSerialized = prefRepo.getString(key, null) ?: return
        val jsonFilter = JSONObject(programsFilterSerialized)
        // Only a string that is not a valid JSON object throws from here; problems with individual
        // keys are absorbed in `fromJson`.
        fromJson(jsonFilter)
    }

    @Throws(JSONException::class)
    fun saveToPreferences() {
        // The current filter goes first and is added without an emptiness check. Up to five stored
        // filters follow, so the list handed to `saveProgramsFilterList` holds at most six
        // strings.
        val filterStrings: MutableList<String> = mutableListOf()
        val savedSerialized = toJson().toString()


        filterStrings.add(savedSerialized)
        for (filterCode in 1 until 6) { // другие фильтры из настроек
            val key = "programsFilter$filterCode"
            val readSerialized = prefRepo.getString(key, null) ?: continue
            // Duplicates are detected only by exact equality of the serialized text.
            if (readSerialized == savedSerialized)
                continue // не нужно сохранять фильтр повторно
            // A new instance runs `init` again, which reloads all five dictionaries, just so the
            // stored string can be parsed and tested with `isEmpty`.
            val readFilter = ThProgramsFilter()
            val jsonFilter = JSONObject(readSerialized)
            readFilter.fromJson(jsonFilter)
            if (readFilter.isEmpty()) continue // пустой фильтр не сохраняем
            filterStrings.add(readSerialized)
        }
        prefRepo.saveProgramsFilterList(filterStrings)
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // The key names here must match the ones `fromJson` reads, or a saved dimension will not
        // load back.
        val res = JSONObject()
        res.put("gender", gender.toJson())
        res.put("place", place.toJson())
        res.put("frequency", frequency.toJson())
        res.put("level", level.toJson())
        res.put("purpose", purpose.toJson())
        return res
    }

    /**
     * Each dimension sits in its own `try`, so a missing or malformed key is logged and skipped
     * while the remaining dimensions still load.
     */
    private fun fromJson(jFilter: JSONObject) {
        try {
            gender.fromJson(jFilter.getJSONArray("gender"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            place.fromJson(jFilter.getJSONArray("place"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            frequency.fromJson(jFilter.getJSONArray("frequency"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            level.fromJson(jFilter.getJSONArray("level"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
        try {
            purpose.fromJson(jFilter.getJSONArray("purpose"))
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Returns true only when all five dimensions report empty.
     */
    fun isEmpty(): Boolean {
        return (gender.isEmpty()
                && place.isEmpty()
                && frequency.isEmpty()
                && level.isEmpty()
                && purpose.isEmpty())
    }

    fun reset() {
        gender.clearSelected()
        place.clearSelected()
        frequency.clearSelected()
        level.clearSelected()
        purpose.clearSelected()
    }

    /**
     * Non-empty parts are joined in the fixed order gender, place, frequency, level, purpose. For
     * example, a gender part `A` and a level part `B` give "A • B". When every part is empty, the
     * result is the `filter_empty_msg` string.
     */
    fun getTextDescription(): String {
        val strings: MutableList<String> = mutableListOf()
        var descr = gender.getTextDescription()
        if (descr != "") {
            strings.add(descr)
        }
        descr = place.getTextDescription()
        if (descr != "") {
            strings.add(descr)
        }
        descr = frequency.getTextDescription()
        if (descr != "") {
            strings.add(descr)
        }
        descr = level.getTextDescription()
        if (descr != "") {
            strings.add(descr)
        }
        descr = purpose.getTextDescription()
        if (descr != "") {
            strings.add(descr)
        }
        if (strings.size == 0) {
            strings.add(resRepo.res.getString(R.string.filter_empty_msg))
        }
        return TextUtils.join(" • ", strings)
    }

    /**
     * The getter never returns null. The `isAddedByUser` clause is always present, and both 0 and
     * NULL count as theoretical. Within one dimension the ids are ORed, and the dimensions are
     * ANDed together. Each `LIKE '%id%'` is a substring test on the column text. For example,
     * gender ids 1 and 2 with level 3 give `(isAddedByUser=0 OR isAddedByUser IS NULL) AND (gender
     * LIKE '%1%' OR gender LIKE '%2%') AND (level LIKE '%3%')`.
     */
    val condition: String?
        get() {
            var filter = ""

            // add filter for theoretical programs
            filter += "(isAddedByUser=0 OR isAddedByUser IS NULL)"

            // add sub filters for theoretical programs
            var subFilter: String? = null
            for (i in gender.selectedIds) {
                if (subFilter == null) subFilter = "gender LIKE '%$i%'"
                else subFilter += " OR gender LIKE '%$i%'"
            }
            if (subFilter != null) {
                subFilter = "($subFilter)"
                filter += " AND $subFilter"
            }
            // `subFilter` is set back to null before each dimension so that the previous
            // dimension's clause is not carried into the next one.
            subFilter = null
            for (i in place.selectedIds) {
                if (subFilter == null) subFilter = "place LIKE '%$i%'"
                else subFilter += " OR place LIKE '%$i%'"
            }
            if (subFilter != null) {
                subFilter = "($subFilter)"
                filter += " AND $subFilter"
            }
            subFilter = null
            for (i in frequency.selectedIds) {
                if (subFilter == null) subFilter = "frequency LIKE '%$i%'"
                else subFilter += " OR frequency LIKE '%$i%'"
            }
            if (subFilter != null) {
                subFilter = "($subFilter)"
                filter += " AND $subFilter"
            }
            subFilter = null
            for (i in level.selectedIds) {
                if (subFilter == null) subFilter = "level LIKE '%$i%'"
                else subFilter += " OR level LIKE '%$i%'"
            }
            if (subFilter != null) {
                subFilter = "($subFilter)"
                filter += " AND $subFilter"
            }
            subFilter = null
            for (i in purpose.selectedIds) {
                if (subFilter == null) subFilter = "purpose LIKE '%$i%'"
                else subFilter += " OR purpose LIKE '%$i%'"
            }
            if (subFilter != null) {
                subFilter = "($subFilter)"
                filter += " AND $subFilter"
            }
            return filter
        }
}
