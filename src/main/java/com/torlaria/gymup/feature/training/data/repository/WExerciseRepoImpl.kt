/*
 * Converts workout exercises between storage rows (WExerciseSt) and domain objects (WExercise),
 * and hands every query and write to WExerciseStorage or WorkoutStorage, with many reads limited
 * to the current user. Every row turned into a WExercise by toWExercise is also put into
 * cachedWExercises, and getWExercise looks in that cache before storage; several writes remove the
 * entry first. Adds, deletes and several edits emit an EntityAction on a shared flow so collectors
 * can react without re-querying. The class also builds a one-line statistics summary for an
 * exercise and steps through the children of a parent exercise.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import com.torlaria.gymup.appcore.utils.Action
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.common.presentation.widget.EffortHelper
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTime2ByMs
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.data.storage.WExerciseStorage
import com.torlaria.gymup.feature.training.data.storage.WorkoutStorage
import com.torlaria.gymup.feature.training.data.storage.entity.WExerciseSt
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.effortAutoInPercents
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Contains mappers from/to WExercise(domain) and WExerciseSt(data) classes. All
 * mappers are private, so they are used only by data layer.
 */
class WExerciseRepoImpl(
    private val context: Context,
    workoutStorage: WorkoutStorage,
    wExerciseStorage: WExerciseStorage,
    private val currentUserManager: CurrentUserManager
) : WExerciseRepo {
    /**
     * No replay, 10 extra buffer slots and DROP_OLDEST, so tryEmit never suspends and always
     * succeeds. A collector more than 10 events behind loses the oldest ones, and events emitted
     * while nobody collects are dropped.
     */
    private val _entityActionFlow = MutableSharedFlow<EntityAction<WExercise>>(
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
        extraBufferCapacity = 10
    )

    /**
     * Read-only view of the same flow, handed to collectors.
     */
    override val entityActionFlow = _entityActionFlow.asSharedFlow()
    override var workoutLinkForSharingMap = mutableMapOf<Long, String>()
    override val customPreviousWExercises = HashMap<Long, Long>()

    // WExercise id : weightUnit
    override val customWExerciseWeightUnits = HashMap<Long, Int>()
    // WExercise id : distanceUnit
    override val customWExerciseDistanceUnits = HashMap<Long, Int>()
    /**
     * Workout editing may be performed faster if WExercise objects will be
     * cached. BE CAREFUL, OBJECTS IN CACHE WILL NOT BE UPDATED TOGETHER WITH
     * DATABASE CHANGING.
     * KEY - WEXERCISE ID,
     * VALUE - WEXERCISE
     */
    override val cachedWExercises = HashMap<Long, WExercise>()
    private val workoutStorage = workoutStorage
    private val wExerciseStorage = wExerciseStorage


    /**
     * Clears only the WExercise cache; the custom unit maps and previous-exercise map keep their
     * entries.
     */
    override fun resetCachedEntities() {
        cachedWExercises.clear()
    }


    /**
     * Get any wExercise with defined thExerciseId.
     *
     * @return any wExercise object. If there are more than one, returns only
     * first wExercise object
     */
    override fun getFirstWExerciseWithThExercise(thExerciseId: Long) : WExercise? {
        // Like every row converted here, the result also replaces the cache entry for its id.
        val wExerciseSt = wExerciseStorage.getFirstWExerciseWithThExercise(thExerciseId)
        wExerciseSt?.let {
            return toWExercise(it)
        }
        return null
    }

    /**
     * @param landmark (optional) start from this workout
     * @param startTime (optional) start from this workout, date after this date
     * @param endTime (optional) end with this workout, date after this date
     * @param limit (optional)
     */
    override fun getRelationWExercises(
        thExercise: ThExercise,
        landmark: String?,
        startTime: Long?,
        endTime: Long?,
        limit: Int?
    ) : List<WExercise> {
        // Each returned pair holds a storage row and a start date-time, both read by the loop
        // below.
        val relationStuff = wExerciseStorage.getRelationWExercises(
            thExercise.id,
            landmark,
            startTime,
            endTime,
            limit,
            currentUserManager.currentUser
        )

        val wExercises = mutableListOf<WExercise>()
        // toWExercise cannot fill startDateTime because WExerciseSt carries no such field, so it
        // is copied from the second half of each pair.
        for (wExerciseStuff in relationStuff) {
            val wEx = toWExercise(wExerciseStuff.first)
            wEx.startDateTime = wExerciseStuff.second // for this method startDateTime is available
            wExercises.add(wEx)
        }
        return wExercises
    }

    /**
     * Get comments of wExercises
     */
    override val wExercisesComments: List<Comment> get() {
        // One Comment is built per storage row, with the text, amount and thExerciseId it carries;
        // the id argument is Long.MIN_VALUE for all of them.
        val wExercisesStuff = wExerciseStorage.getWExercisesComments()
        val comments = mutableListOf<Comment>()
        for (wExercisesStuff in wExercisesStuff) {
            val comm = Comment(
                CommentType.TYPE_WEXERCISE,
                Long.MIN_VALUE,
                wExercisesStuff.text,
                wExercisesStuff.amount,
                wExercisesStuff.thExerciseId,
                null,
                false
            )
            comments.add(comm)
        }
        return comments
    }

    /**
     * Result comes straight from storage, limited to the current user; null means no earlier use
     * was found.
     */
    override fun getEquipCfgLastUseDate(equipcfg: EquipCfg, beforeDateTime: Long): Long? {
        return workoutStorage.getEquipCfgLastUseDate(
            equipcfg.id,
            beforeDateTime,
            currentUserManager.currentUser
        )
    }

    override fun getAllWExercises(thExercise: ThExercise): List<WExercise> {
        val wExercisesSt = wExerciseStorage.getAllWExercises(thExercise.id, currentUserManager.currentUser)
        return wExercisesSt.map { toWExercise(it) }
    }

    /**
     * A parent exercise (hasChild) never gets a previous match, and neither does one without a
     * thExerciseId. Otherwise this does the same current-user lookup as getLastFinishedWExercise.
     */
    override fun getLastSameWExercise(baseExercise: BaseExercise): WExercise? {
        if (baseExercise.hasChild) return null

        baseExercise.thExerciseId?.let { thExId ->
            val lastWexercisesSt =
                wExerciseStorage.getLastFinishedWExercise(thExId, currentUserManager.currentUser)
            lastWexercisesSt?.let {
                return toWExercise(it)
            }
        }
        return null
    }

    override fun getLastFinishedWExercise(thExercise: ThExercise) : WExercise? {
        val lastWExerciseSt =
            wExerciseStorage.getLastFinishedWExercise(thExercise.id, currentUserManager.currentUser)

        lastWExerciseSt?.let {
            return toWExercise(it)
        }
        return null
    }

    /**
     * Returns whatever count storage reports. Cached WExercise objects are not cleared here, so
     * they keep their old comment text until they are reloaded or resetCachedEntities runs.
     */
    override fun replaceWExerciseComments(commentFrom: String, commentTo: String?): Int {
        return wExerciseStorage.replaceWExerciseComments(commentFrom, commentTo)
    }

    /**
     * A null id gives null. A cache hit returns the stored instance without reading storage, so it
     * may differ from the database as the cache's own comment warns.
     */
    override fun getWExercise(wExerciseId: Long?): WExercise? {
        wExerciseId?.let { cachedWExercises[it] }?.let {
            return it
        }

        wExerciseId?.let {
            val wExerciseSt = wExerciseStorage.getWExercise(wExerciseId)
            wExerciseSt?.let {
                return toWExercise(it)
            }
        }
        return null
    }

    override fun getWorkoutRootExercises(workoutId: Long): List<WExercise> {
        val wExercisesStuff = wExerciseStorage.getWorkoutRootExercises(workoutId)
        return wExercisesStuff.map { toWExercise(it) }
    }

    /**
     * Finished exercises come first, ordered by ascending finishDateTime; unfinished ones go last.
     * Ties fall back to orderNum. Example: A finished at 100, B unfinished, C finished at 50 gives
     * C, A, B.
     */
    override fun getWorkoutRootExercisesWithSort(workout: Workout): List<WExercise> {
        val wExercises = getWorkoutRootExercises(workout.id).toMutableList()
        wExercises.sortWith { ex1: WExercise, ex2: WExercise ->
            if ((ex1.finishDateTime == null) and (ex2.finishDateTime != null)) return@sortWith 1
            if ((ex1.finishDateTime != null) and (ex2.finishDateTime == null)) return@sortWith -1

            // Reached with both times set or both null. Both null turn into 0 compared with 0, so
            // unfinished exercises are ordered by orderNum alone.
            val finTimDif = (ex1.finishDateTime ?: 0) compareTo (ex2.finishDateTime ?: 0)
            if (finTimDif == 0) ex1.orderNum compareTo ex2.orderNum
            else finTimDif
        }
        return wExercises
    }

    override fun getWorkoutStraightExercises(workout: Workout): List<WExercise> {
        val wExercisesStuff = wExerciseStorage.getWorkoutStraightExercises(workout.id)
        return wExercisesStuff.map { toWExercise(it) }
    }

    /**
     * Positions follow the order storage returns the rows in, counted from 1: the first gets
     * innerPosition 1, the third gets 3.
     */
    override fun getWorkoutStraightWExercises(workout: Workout, thExerciseId: Long): List<WExercise> {
        val wExercisesStuff =
            wExerciseStorage.getWorkoutStraightWExercises(workout.id, thExerciseId)
        return wExercisesStuff.mapIndexed { index, wExericseSt ->
            val wExerciseObj = toWExercise(wExericseSt)
            wExerciseObj.innerPosition = index + 1 // starts from 1
            wExerciseObj
        }
    }


    override fun getWorkoutLastFinishedRootExercise(workoutId: Long): WExercise? {
        val wExerciseSt = wExerciseStorage.getWorkoutLastFinishedRootExercise(workoutId)
        wExerciseSt?.let {
            return toWExercise(it)
        }
        return null
    }

    /**
     * Starts from createEmptyWExercise and copies the structure, measures, rule, rest times, color
     * and one-rep max from baseExercise. The result is not cached, because it never passes through
     * toWExercise.
     */
    override fun addExerciseToWorkout(workoutId: Long, baseExercise: BaseExercise) {
        val wExercise = createEmptyWExercise()
        wExercise.workoutId = workoutId
        wExercise.hasChild = baseExercise.hasChild
        wExercise.parentId = baseExercise.parentId

        wExercise.isMeasureWeight = baseExercise.isMeasureWeight
        wExercise.isMeasureDistance = baseExercise.isMeasureDistance
        wExercise.isMeasureTime = baseExercise.isMeasureTime
        wExercise.isMeasureReps = baseExercise.isMeasureReps
        wExercise.rule = baseExercise.rule
        // A non-positive orderNum is replaced by the current time in milliseconds. Example:
        // orderNum 0 becomes the insert timestamp.
        wExercise.orderNum = if (baseExercise.orderNum > 0) baseExercise.orderNum
        else System.currentTimeMillis()
        wExercise.thExerciseId = baseExercise.thExerciseId
        wExercise.restAfterWarming = baseExercise.restAfterWarming
        wExercise.restAfterWorking = baseExercise.restAfterWorking
        wExercise.restAfterExercise = baseExercise.restAfterExercise
        wExercise.color = baseExercise.color
        wExercise.oneRepMaxKg = baseExercise.oneRepMaxKg
        // Storage returns the new row id, which replaces the Long.MIN_VALUE the empty object was
        // given.
        wExercise.id = wExerciseStorage.addWExercise(toWExerciseSt(wExercise))
        // Callers read the new id from baseExercise, e.g. as the parentId of the children they add
        // next.
        baseExercise.id = wExercise.id
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.ADDED))
    }

    /**
     * The row inserted is a copy carrying the new workoutId. The new id is written to the passed
     * object, which keeps its own workoutId, and that passed object is what gets emitted.
     */
    override fun addWExerciseToWorkout(workoutId: Long, wExercise: WExercise) {
        val wExerciseNew = wExercise.copy(workoutId = workoutId)
        wExercise.id = wExerciseStorage.addWExercise(toWExerciseSt(wExerciseNew))
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.ADDED))
    }


    /**
     * The cache entry goes before the storage delete, which also removes child rows. Cache entries
     * of those children are not removed here.
     */
    override fun deleteWExercise(wExercise: WExercise) {
        cachedWExercises.remove(wExercise.id)
        wExerciseStorage.deleteWExerciseAndChild(wExercise.id)
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.DELETED))
    }

    /**
     * Set dateTime as finishDateTime for current wExercise and all its children
     */
    override fun setWExerciseFinishedWithChild(wExercise: WExercise, dateTime: Long) {
        wExerciseStorage.setWExerciseFinishedWithChild(wExercise.id, dateTime)
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.CHANGED))
    }

    /**
     * Unlike the finishing method above, this also clears finishDateTime on the passed object, so
     * collectors of the CHANGED event see it unfinished.
     */
    override fun setWExerciseUnfinished(wExercise: WExercise) {
        cachedWExercises.remove(wExercise.id)
        wExercise.finishDateTime = null
        wExerciseStorage.setWExerciseUnfinished(wExercise.id)
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.CHANGED))
    }

    override fun getChildWExercises(wExercise: WExercise): List<WExercise> {
        val wExercisesStuff = wExerciseStorage.getChildWExercises(wExercise.id)
        return wExercisesStuff.map { toWExercise(it) }
    }


    /**
     * Reloads the row and copies only the computed statistics (totals, counts, average rest, auto
     * effort) onto the caller's object, leaving its other fields as they are. A missing row
     * changes nothing. The reload also replaces the cache entry with the fresh instance.
     */
    override fun requeryWExerciseStat(wExercise: WExercise) {
        val wExerciseSt = wExerciseStorage.getWExercise(wExercise.id)
        wExerciseSt?.let {
            val wEx = toWExercise(wExerciseSt)
            if (wEx != null) {
                wExercise.tonnageKg = wEx.tonnageKg
                wExercise.distanceM = wEx.distanceM
                wExercise.timeMin = wEx.timeMin
                wExercise.exercisesAmount = wEx.exercisesAmount
                wExercise.setsAmount = wEx.setsAmount
                wExercise.repsAmount = wEx.repsAmount
                wExercise.avgRestTimeMs = wEx.avgRestTimeMs
                wExercise.effortAuto = wEx.effortAuto
            }
        }
    }

    /**
     * The new equipment config id is written through WorkoutStorage rather than WExerciseStorage.
     * The cache entry for this id is left in place.
     */
    override fun setEquipCfg(wExercise: WExercise, equipCfgId: Long) {
        wExercise.equipCfgId = equipCfgId
        workoutStorage.setEquipCfg(wExercise.id, equipCfgId)
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.CHANGED))
    }

    /**
     * Only the cache entry is dropped and the comment stored; no EntityAction is emitted.
     */
    override fun saveWExerciseComment(wExerciseId: Long, comment: String?) {
        cachedWExercises.remove(wExerciseId)
        wExerciseStorage.saveWExerciseComment(wExerciseId, comment)
    }


    /**
     * Drops the cache entry so the next getWExercise reads the saved row from storage.
     */
    override fun saveWExercise(wExercise: WExercise) {
        cachedWExercises.remove(wExercise.id)

        // Keeps at least one measure enabled. If all four flags are false, weight is switched on
        // in the passed object before saving.
        if (!wExercise.isMeasureWeight and !wExercise.isMeasureDistance and
            !wExercise.isMeasureReps and !wExercise.isMeasureTime
        )
            wExercise.isMeasureWeight = true

        wExerciseStorage.saveWExercise(toWExerciseSt(wExercise))
        _entityActionFlow.tryEmit(EntityAction(wExercise, Action.CHANGED))
    }

    /**
     * Get next exercise in root circuit. If current exercise is the last one,
     * null will be returned
     */
    override fun getNextWExerciseInCircuit(wExercise: WExercise): WExercise? {
        val parentWExercise = getWExercise(wExercise.parentId) ?: return null

        val childWExercises = getChildWExercises(parentWExercise)
        // find current exercise
        var currentWExericsePosition: Int? = null
        // Linear scan over the parent's children for the current id; if the id is not found, the
        // method returns null.
        for (i in childWExercises.indices)
            if (childWExercises[i].id == wExercise.id) {
                currentWExericsePosition = i
            }
        if (currentWExericsePosition == null) return null

        if ((currentWExericsePosition + 1) >= childWExercises.size) return null

        return childWExercises[currentWExericsePosition + 1]
    }

    /**
     * Exercises that isRoot rejects return null. For every other exercise, parentId and the parent
     * row must exist, or the !! operators throw.
     */
    override fun getNextWExerciseInSuperset(wExercise: WExercise): WExercise? {
        if (wExercise.isRoot()) return null

        val parentWExercise = getWExercise(wExercise.parentId!!)!!
        val childWExercises = getChildWExercises(parentWExercise)

        // find current exercise
        var currentWExericsePosition: Int? = null
        for (i in childWExercises.indices)
            if (childWExercises[i].id == wExercise.id) {
                currentWExericsePosition = i
            }
        if (currentWExericsePosition == null) return null

        // Wraps around: with 3 children, index 2 is followed by index 0. A lone child is followed
        // by itself.
        if ((currentWExericsePosition + 1) >= childWExercises.size) {
            return childWExercises[0]
        }
        return childWExercises[currentWExericsePosition + 1]
    }

    /**
     * @param needColor If true, will add color span with effort
     */
    override fun getWExerciseStatLine(
        wExercise: WExercise,
        weightUnit: Int,
        distanceUnit: Int,
        needColor: Boolean
    ): SpannedString {
        // Parts are added in a fixed order: tonnage, distance, time, counts and average rest. Each
        // part whose value positiveOrNull turns into null is left out; the counts part is always
        // present.
        val statArr = mutableListOf<String>()
        // unit codes of UnitHelper
        wExercise.tonnageKg.positiveOrNull()?.let {
            // The target unit code depends on whether weightUnit is metric. The stored tonnage is
            // always converted from kilograms.
            val unit =
                if (UnitHelper.isMetricUnit(weightUnit)) UnitHelper.UNIT_WEIGHT_TON
                else UnitHelper.UNIT_WEIGHT_LB
            // Converts from kilograms to tons when weightUnit is metric, otherwise to pounds. The
            // formatted text comes from UnitHelper using app resources.
            val weightVal = UnitHelper.convert(it.toFloat(), UnitHelper.UNIT_WEIGHT_KG, unit)
            statArr.add(UnitHelper.getValWithUnit(context.resources, weightVal, unit))
        }
        wExercise.distanceM.positiveOrNull()?.let {
            // The stored distance is always converted from metres, to kilometres or miles depending
            // on distanceUnit.
            val unit =
                if (UnitHelper.isMetricUnit(distanceUnit)) UnitHelper.UNIT_DISTANCE_KM
                else UnitHelper.UNIT_DISTANCE_MI
            val distanceVal = UnitHelper.convert(it.toFloat(), UnitHelper.UNIT_DISTANCE_M, unit)
            statArr.add(UnitHelper.getValWithUnit(context.resources, distanceVal, unit))
        }
        wExercise.timeMin.positiveOrNull()?.let {
            // timeMin holds minutes and is turned into whole seconds before formatting: 1.5
            // minutes becomes 90 seconds.
            statArr.add((it * 60f).toLong().toDurationAsTime2BySec())
        }
        // Parents show exercises / sets / reps (for example "3 / 12 / 96"); single exercises show
        // sets / reps (for example "4 / 32"). Null counts print as 0.
        if (wExercise.hasChild) {
            statArr.add("${wExercise.exercisesAmount ?: 0} / ${wExercise.setsAmount ?: 0} / ${wExercise.repsAmount ?: 0}")
        } else {
            statArr.add("${wExercise.setsAmount ?: 0} / ${wExercise.repsAmount ?: 0}")
        }
        wExercise.avgRestTimeMs.positiveOrNull()?.let {
            statArr.add(it.toDurationAsTime2ByMs())
        }

        // The separator is a bullet with a space on each side, used between parts and before the
        // effort percentage.
        val delimiter = " \u2022 "
        var statLine = statArr.joinToString(delimiter)
        val effortAutoInPercents = wExercise.effortAutoInPercents()
        // The effort percentage is appended only when it is positive. The colored branch passes
        // the raw effortAuto to EffortHelper and uses !!, so it expects effortAuto to be non-null
        // whenever the percentage is positive.
        if (effortAutoInPercents > 0) {
            if (statLine != "") statLine += delimiter
            if (needColor) {
                val sb = SpannableStringBuilder()
                sb.append(statLine)
                sb.append(
                    EffortHelper.getSpannedEffort(
                        context,
                        wExercise.effortAuto!!.toFloat(),
                        "$effortAutoInPercents%"
                    )
                )
                return SpannedString(sb)
            }
            statLine += "$effortAutoInPercents%"
        }
        return SpannedString(statLine)
    }

    /**
     * Get previous wExercise with the same thExerciseId as wExerciseSrc. The check* flags
     * define whether program day, measures, strategy and visual label (color) should match.
     *
     * @param wExerciseSrc source wExercise for getting its thExerciseId
     */
    override fun getPreviousWExercise(
        workout: Workout,
        wExerciseSrc: WExercise,
        checkProgramDay: Boolean,
        checkMeasures: Boolean,
        checkStrategy: Boolean,
        checkVisualLabel: Boolean
    ): WExercise? {
        // The source exercise is converted to its storage form so the storage query can compare
        // fields. The workout supplies the program day and the start time, and the four flags are
        // passed on as given.
        val wExerciseSt = wExerciseStorage.getPreviousWExercise(
            workout.dayId,
            workout.startDateTime,
            toWExerciseSt(wExerciseSrc),
            checkProgramDay,
            checkMeasures,
            checkStrategy,
            checkVisualLabel,
            currentUserManager.currentUser
        )

        wExerciseSt?.let {
            return toWExercise(it)
        }
        return null
    }

    /**
     * @return WExercise that contains only default values.
     * This object is not saved into db!
     */
    override fun createEmptyWExercise(): WExercise {
        // The id stays Long.MIN_VALUE until a storage insert, such as the one in
        // addExerciseToWorkout, assigns a real one. The object is not cached.
        val time = System.currentTimeMillis()
        return WExercise(
            Long.MIN_VALUE,
            false,
            null,
            false,
            false,
            false,
            false,
            null,
            time,
            null,
            null,
            null,
            null,
            null,
            null,
            Long.MIN_VALUE,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }

    /**
     * Don't use default parameters. Repository should explicitly define all
     * values, avoid of bugs
     */
    private fun toWExerciseSt(wExercise: WExercise): WExerciseSt {
        // Several names differ between the layers: workoutId is stored as trainingId,
        // restAfterWorking as restTime, effortAuto as hardSenseAuto, and the unit suffixes are
        // dropped (tonnageKg becomes tonnage). hardSense is always written as null.
        return WExerciseSt(
            id = wExercise.id,
            trainingId = wExercise.workoutId,
            hasChild = wExercise.hasChild,
            parentId = wExercise.parentId,
            thExerciseId = wExercise.thExerciseId,
            equipCfgId = wExercise.equipCfgId,
            rule = wExercise.rule,
            comment = wExercise.comment,
            orderNum = wExercise.orderNum,
            finishDateTime = wExercise.finishDateTime,
            restTime = wExercise.restAfterWorking,
            restTimeAfterWarming = wExercise.restAfterWarming,
            restTimeAfterExercise = wExercise.restAfterExercise,
            hardSense = null,
            isMeasureWeight = wExercise.isMeasureWeight,
            isMeasureDistance = wExercise.isMeasureDistance,
            isMeasureTime = wExercise.isMeasureTime,
            isMeasureReps = wExercise.isMeasureReps,
            color = wExercise.color,
            oneRepMax = wExercise.oneRepMaxKg,
            hardSenseAuto = wExercise.effortAuto,
            avgRestTime = wExercise.avgRestTimeMs,
            exercisesAmount = wExercise.exercisesAmount,
            setsAmount = wExercise.setsAmount,
            repsAmount = wExercise.repsAmount,
            tonnage = wExercise.tonnageKg,
            distance = wExercise.distanceM,
            time = wExercise.timeMin
        )
    }

    /**
     * Maps the renamed storage fields back. startDateTime and innerPosition are not part of the
     * row, so callers set them afterwards; hardSense is not read.
     */
    private fun toWExercise(wExerciseSt: WExerciseSt): WExercise {
        val wExercise = WExercise(
            id = wExerciseSt.id,
            hasChild = wExerciseSt.hasChild,
            parentId = wExerciseSt.parentId,
            isMeasureWeight = wExerciseSt.isMeasureWeight,
            isMeasureDistance = wExerciseSt.isMeasureDistance,
            isMeasureTime = wExerciseSt.isMeasureTime,
            isMeasureReps = wExerciseSt.isMeasureReps,
            rule = wExerciseSt.rule,
            orderNum = wExerciseSt.orderNum,
            thExerciseId = wExerciseSt.thExerciseId,
            restAfterWarming = wExerciseSt.restTimeAfterWarming,
            restAfterWorking = wExerciseSt.restTime,
            restAfterExercise = wExerciseSt.restTimeAfterExercise,
            color = wExerciseSt.color,
            oneRepMaxKg = wExerciseSt.oneRepMax,
            workoutId = wExerciseSt.trainingId,
            equipCfgId = wExerciseSt.equipCfgId,
            finishDateTime = wExerciseSt.finishDateTime,
            comment = wExerciseSt.comment,
            effortAuto = wExerciseSt.hardSenseAuto,
            timeMin = wExerciseSt.time,
            tonnageKg = wExerciseSt.tonnage,
            distanceM = wExerciseSt.distance,
            exercisesAmount = wExerciseSt.exercisesAmount,
            setsAmount = wExerciseSt.setsAmount,
            repsAmount = wExerciseSt.repsAmount,
            avgRestTimeMs = wExerciseSt.avgRestTime
        )
        // Every conversion overwrites the cache entry for its id, so the cache holds the most
        // recently loaded instance. Objects handed out earlier stop being the cached ones.
        cachedWExercises[wExercise.id] = wExercise
        return wExercise
    }
}
