/*
 * Turns stored program rows into domain programs, resolving their texts from app resources and
 * caching the results in memory by id. Name, comment and info are looked up by a resource key
 * built from a fixed prefix plus the stored name. Semicolon-separated id lists become readable "x
 * or y" text through id-to-title maps that are built lazily from paired resource arrays. Substring
 * search first loads every program into the cache. A locale configuration change clears the maps
 * and the cache, so the next reads rebuild text in the new language.
 */
package com.torlaria.gymup.feature.thprogram.data.repository

import android.content.Context
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thprogram.data.entity.ThProgramSt
import com.torlaria.gymup.feature.thprogram.data.storage.ThProgramStorage
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Implementation of [com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo].
 */
class ThProgramRepoImpl(
    private val context: Context,
    private val thProgramStorage: ThProgramStorage,
    private val appStatusProvider: AppStatusProvider,
    private val configProvider: ConfigProvider,
    localeManager: LocaleManager
) : ThProgramRepo {

    /**
     * Every toThProgram call adds to this cache, so it can hold only some programs;
     * allThProgramsCached is what marks it as holding all of them.
     */
    private val cachedThPrograms = HashMap<Long, ThProgram>()
    private var allThProgramsCached = false
    /**
     * Unlike the other maps, genderMap is a var that its getter replaces wholesale, while the
     * others are filled in place; every getter treats an empty map as not yet loaded.
     */
    private var genderMap: MutableMap<Int, String> = HashMap()
    private val placeMap: MutableMap<Int, String> = HashMap()
    private val frequencyMap: MutableMap<Int, String> = HashMap()
    private val levelMap: MutableMap<Int, String> = HashMap()
    private val purposeMap: MutableMap<Int, String> = HashMap()

    /**
     * Each configuration change from localeManager clears both the title maps and the converted
     * programs, because cached programs carry text in the old language.
     */
    init {
        localeManager.listenConfigurationChange()
            .onEach {
                resetCachedStrings()
                resetCachedEntities()
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    override fun getCachedThPrograms(): HashMap<Long, ThProgram> = cachedThPrograms

    override fun getGenderMap(): MutableMap<Int, String> {
        // If the resource arrays are empty, the map stays empty and is rebuilt on every call.
        if (genderMap.isEmpty()) {
            genderMap = createMapByRes(R.array.genderIdArray, R.array.genderArray)
        }
        return genderMap
    }

    override fun getPlaceMap(): MutableMap<Int, String> {
        if (placeMap.isEmpty()) {
            placeMap.putAll(createMapByRes(R.array.placeIdArray, R.array.placeArray))
        }
        return placeMap
    }

    override fun getFrequencyMap(): MutableMap<Int, String> {
        if (frequencyMap.isEmpty()) {
            frequencyMap.putAll(createMapByRes(R.array.frequencyIdArray, R.array.frequencyArray))
        }
        return frequencyMap
    }

    override fun getLevelMap(): MutableMap<Int, String> {
        if (levelMap.isEmpty()) {
            levelMap.putAll(createMapByRes(R.array.programLevelIdArray, R.array.programLevelArray))
        }
        return levelMap
    }

    override fun getPurposeMap(): MutableMap<Int, String> {
        if (purposeMap.isEmpty()) {
            purposeMap.putAll(createMapByRes(R.array.purposeIdArray, R.array.purposeArray))
        }
        return purposeMap
    }

    override fun getThProgramByStaticId(staticId: Long): ThProgram? {
        return getIdByManualId(staticId)?.let { getThProgramById(it) }
    }

    override fun getIdByManualId(thProgramManualId: Long): Long? {
        return thProgramStorage.getIdByManualId(thProgramManualId)
    }

    /**
     * A program is locked only when it is paid, the user lacks full access, and the config forbids
     * locked programs; a paid program without full access and with allowLockedPrograms true is not
     * locked.
     */
    override fun isLockedThProgram(thProgram: ThProgram): Boolean {
        if (!thProgram.isPaid) return false
        if (appStatusProvider.isFullAccess()) return false
        return !configProvider.config.allowLockedPrograms
    }

    override fun getThProgramsByFilter(filter: ThProgramsFilter?): List<ThProgram> {
        return thProgramStorage.getProgramsByFilter(filter)
            .map { toThProgram(it) }
    }

    override fun getThProgramsBySubstring(queryStr: String?): List<ThProgram> {
        cacheThProgramsIfNecessary()
        // A null query returns an empty list, while an empty query splits into one empty word that
        // every non-null name contains, so all cached programs match.
        val s = prepareStringForSearching(queryStr) ?: return emptyList()
        val queryWords = s.split(" ".toRegex()).toTypedArray()
        val thPrograms = ArrayList<ThProgram>()

        for (pr in cachedThPrograms.values) {
            // Query and texts are normalized the same way, by default-locale lowercasing and one
            // resource-defined symbol replacement, so matching ignores case.
            val name: String? = prepareStringForSearching(pr.nameStr)
            val descr: String? = prepareStringForSearching(pr.descriptionStr)
            var isSuitable = true

            // every query word must be found in the name or in the description
            for (queryWord in queryWords) {
                // For the query "full body", "full" and "body" must each appear in either the name
                // or the description, not necessarily the same one.
                if (name?.contains(queryWord) != true && descr?.contains(queryWord) != true) {
                    isSuitable = false
                    break
                }
            }
            if (isSuitable) thPrograms.add(pr)
        }
        return thPrograms
    }

    /**
     * Loads the whole set through an unfiltered query; toThProgram already stores each program, so
     * the loop only re-inserts them.
     */
    private fun cacheThProgramsIfNecessary() {
        if (allThProgramsCached) return
        for (thProgram in getThProgramsByFilter(null)) {
            cachedThPrograms[thProgram.id] = thProgram
        }
        allThProgramsCached = true
    }

    private fun prepareStringForSearching(queryStr: String?): String? {
        return queryStr?.lowercase(Locale.getDefault())?.replace(
            context.getString(R.string.msg_replaceSymbolFrom),
            context.getString(R.string.msg_replaceSymbolTo)
        )
    }

    /**
     * Checks the cache first; on a miss the storage row is converted, and the conversion itself
     * caches it.
     */
    override fun getThProgramById(id: Long): ThProgram? {
        return cachedThPrograms[id]
            ?: thProgramStorage.getProgramById(id)?.let { toThProgram(it) }
    }

    override fun resetCachedEntities() {
        cachedThPrograms.clear()
        allThProgramsCached = false
    }

    /**
     * Each getter builds its map if it is empty before clearing it, and programs are dropped
     * because their texts came from the old maps.
     */
    override fun resetCachedStrings() {
        getGenderMap().clear()
        getPlaceMap().clear()
        getFrequencyMap().clear()
        getLevelMap().clear()
        getPurposeMap().clear()
        getCachedThPrograms().clear()
        allThProgramsCached = false
    }

    /**
     * Pairs ids[i] with titles[i], so the titles array must be at least as long as the ids array;
     * a repeated id keeps the last title.
     */
    private fun createMapByRes(idsRes: Int, titlesRes: Int): HashMap<Int, String> {
        val map = HashMap<Int, String>()
        val ids = context.resources.getIntArray(idsRes)
        val titles = context.resources.getStringArray(titlesRes)

        var i = 0
        for (id in ids) {
            map[id] = titles[i]
            i++
        }
        return map
    }

    /**
     * Gets field programs of a program (as <tt>String</tt>), that stores as "0;1;2", returns
     * something like "field1 or field2 or field3".
     */
    private fun extractParamStr(map: Map<Int, String>, paramsStr: String?): String? {
        // With "0;2" and map {0: A, 2: B}, the result is "A or B", using the localized msg_or
        // word; every piece must parse as an Int.
        if (paramsStr == null) return null
        var s: String? = null

        for (idStr in paramsStr.split(";".toRegex()).toTypedArray()) {
            val id = idStr.toInt()
            val fieldVal = map[id]
            s = if (s == null) {
                fieldVal
            } else {
                s + String.format(" %s ", context.getString(R.string.msg_or)) + fieldVal
            }
        }
        return s
    }

    /**
     * manualId must be non-null here or the !! throws; a missing name resource yields "", while a
     * missing comment or info stays null.
     */
    private fun toThProgram(st: ThProgramSt) = ThProgram(
        id = st.id,
        globalId = st.manualId!!,
        isPaid = st.isPaid,
        nameStr = ("res_programName" + st.name).findInRes(context) ?: "",
        descriptionStr = ("res_programComment" + st.name).findInRes(context),
        infoStr = ("res_programInfo" + st.name).findInRes(context),
        genderStr = extractParamStr(getGenderMap(), st.gender),
        placeStr = extractParamStr(getPlaceMap(), st.place),
        frequencyStr = extractParamStr(getFrequencyMap(), st.frequency),
        levelStr = extractParamStr(getLevelMap(), st.level),
        purposeStr = extractParamStr(getPurposeMap(), st.purpose),
    ).also {
        cachedThPrograms[it.id] = it
    }
}
