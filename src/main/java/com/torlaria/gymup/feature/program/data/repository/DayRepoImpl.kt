/*
 * Keeps days in an id-keyed in-memory cache in front of DayStorage, converts storage rows into Day
 * or ThDay objects, and announces adds, deletes and saves on a shared flow. Each conversion to Day
 * also writes the result into the cache, so listing days refreshes it, while writes evict the
 * entry so the next getDay reloads from storage. The whole cache is dropped whenever the locale
 * manager reports a configuration change.
 */
package com.torlaria.gymup.feature.program.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.utils.Action
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.program.data.storage.DayStorage
import com.torlaria.gymup.feature.program.data.storage.entity.DaySt
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.thprogram.domain.entity.ThDay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class DayRepoImpl(
    private val context: Context,
    private val dayStorage: DayStorage,
    localeManager: LocaleManager
) : DayRepo {

    /**
     * Filled by toDay and emptied by resetCachedEntities, a deletion or a save.
     */
    override val cachedDays = HashMap<Long, Day>()

    init {
        // The collector runs on an IO coroutine for the repository's whole life and clears the
        // cache on each reported change.
        localeManager.listenConfigurationChange()
            .onEach { resetCachedEntities() }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    override fun getDaysComments(): List<Comment> {
        // Each stored comment row becomes a day-type Comment that holds its text and amount, with
        // Long.MIN_VALUE as the id.
        return dayStorage.getDaysComments().map {
            Comment(CommentType.TYPE_DAY, Long.MIN_VALUE, it.text, it.amount, null, null, false)
        }
    }

    override fun resetCachedEntities() {
        cachedDays.clear()
    }

    override fun replaceDayComments(commentFrom: String, commentTo: String): Int {
        return dayStorage.replaceDayComments(commentFrom, commentTo)
    }

    override fun getThDay(thDayId: Long): ThDay? {
        // ThDay reads bypass the cache and never add entries to it.
        val daoDay = dayStorage.getDay(thDayId) ?: return null
        return toThDay(daoDay)
    }

    override fun getThDays(thProgramId: Long): List<ThDay> {
        return dayStorage.getDays(thProgramId).map { toThDay(it) }
    }

    override fun getDays(programId: Long): List<Day> {
        return dayStorage.getDays(programId).map { toDay(it) }
    }

    override fun deleteDay(day: Day) {
        // The entry is evicted before deletion so no later getDay can return the removed day from
        // memory.
        cachedDays.remove(day.id)
        dayStorage.deleteDay(day.id)
        _entityActionFlow.tryEmit(EntityAction(day, Action.DELETED))
    }

    override fun addDayToProgram(programId: Long, day: Day) {
        val daySt = toDaySt(day)
        // The row is built before the day has its stored id, and the generated id is then written
        // back into the caller's object; the cache is not filled here.
        day.id = dayStorage.addDayToProgram(daySt, programId)
        _entityActionFlow.tryEmit(EntityAction(day, Action.ADDED))
    }

    override fun getNextDay(day: Day): Day? {
        val daoDay = dayStorage.getNextDay(toDaySt(day)) ?: return null
        return toDay(daoDay)
    }

    override fun getFirstDay(programId: Long): Day? {
        // Returns whichever day storage lists first, or null when the program has no days; as a
        // side effect, all of that program's days are cached.
        return getDays(programId).firstOrNull()
    }

    override fun getDay(dayId: Long?): Day? {
        if (dayId == null) return null
        // getOrPut is inline, so the return null inside the lambda leaves getDay without inserting
        // anything for a missing id; on a hit, for example after getDays, storage is not read at
        // all.
        return cachedDays.getOrPut(dayId) {
            val day = dayStorage.getDay(dayId) ?: return null
            toDay(day)
        }
    }

    override fun saveDay(day: Day) {
        // Evicting the entry makes the next getDay read the saved row back from storage instead of
        // returning the cached object.
        cachedDays.remove(day.id)
        dayStorage.saveDay(toDaySt(day))
        _entityActionFlow.tryEmit(EntityAction(day, Action.CHANGED))
    }

    /**
     * Buffers up to 10 undelivered events per slow collector and drops the oldest, so tryEmit in
     * the write methods never fails; with no collector an event is discarded.
     */
    private val _entityActionFlow = MutableSharedFlow<EntityAction<Day>>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val entityActionFlow = _entityActionFlow.asSharedFlow()

    private fun toDaySt(day: Day): DaySt {
        // toDay reads a day's description from DaySt.comment and its comment from
        // DaySt.userComment, so the fourth and fifth arguments here must land in those two fields.
        return DaySt(
            day.id,
            day.programId,
            day.name,
            day.description,
            day.comment,
            day.orderNum,
            day.color
        )
    }

    private fun toDay(daySt: DaySt): Day {
        val day = Day(
            id = daySt.id,
            programId = daySt.programId,
            name = daySt.name,
            description = daySt.comment,
            comment = daySt.userComment,
            orderNum = daySt.orderNum,
            color = daySt.color
        )
        // Each mapped day replaces any cached day with the same id.
        cachedDays[day.id] = day
        return day
    }

    /**
     * The name and comment are also resolved through resource keys built from the stored text; a
     * name with no resource becomes "Unknown", while a comment with no resource stays null.
     */
    private fun toThDay(daySt: DaySt): ThDay {
        return ThDay(
            id = daySt.id,
            programId = daySt.programId,
            name = daySt.name,
            comment = daySt.comment,
            orderNum = daySt.orderNum,
            nameInRes = "res_dayName${daySt.name}".findInRes(context) ?: "Unknown",
            commentInRes = "res_dayComment${daySt.comment}".findInRes(context)
        )
    }
}
