/*
 * Converts training sets between the domain WSet model and WSetSt storage rows, hands all
 * persistence to WSetStorage, and announces each save, add and delete on a shared flow of entity
 * actions. Reads turn rows back into sets with toWSet. Writes go through one of two mappings:
 * saveSet keeps every measure, while addSet uses toWSetSt, which drops measures the exercise does
 * not track and stamps the current time. The Context is used only to reach resources when
 * formatting a set's description. Copying sets between exercises and padding a list for the wear
 * screen are both built on getSets and addSet.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.utils.Action
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.data.storage.WSetStorage
import com.torlaria.gymup.feature.training.data.storage.entity.WSetSt
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.getDistanceOrNull
import com.torlaria.gymup.feature.training.domain.entity.getDistanceWithCurrentUnit
import com.torlaria.gymup.feature.training.domain.entity.getKoef1Smart
import com.torlaria.gymup.feature.training.domain.entity.getKoef2InUnit
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.entity.getWeightOrNull
import com.torlaria.gymup.feature.training.domain.entity.getWeightWithCurrentUnit
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class SetRepoImpl(
    private val context: Context,
    private val wSetStorage: WSetStorage
) : SetRepo {

    /**
     * With no replay, only collectors that are active when an action is emitted receive it. Up to
     * 10 unread actions are buffered and the oldest is dropped after that, so tryEmit in the write
     * methods never suspends and never fails.
     */
    private val _entityActionFlow = MutableSharedFlow<EntityAction<WSet>>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val entityActionFlow: SharedFlow<EntityAction<WSet>> = _entityActionFlow.asSharedFlow()

    /**
     * Recomputed from storage on every access. Each entry is a set comment with its usage count,
     * marked as not favorite and not selected, with Long.MIN_VALUE as the favoriteCommentId.
     */
    override val setsComments: List<Comment> get() =
        wSetStorage.getSetsComments().map { thSetSt ->
            Comment(
                type = CommentType.TYPE_SET,
                favoriteCommentId = Long.MIN_VALUE,
                text = thSetSt.text,
                usedAmount = thSetSt.amount,
                thExerciseId = thSetSt.thExerciseId,
                favorite = null,
                selected = false
            )
        }

    override fun getSetsAmount(): Int = wSetStorage.getSetsAmount()

    override fun updateFormula(formulaThExercise: ThExercise, koef1: Float, koef2: Float) {
        wSetStorage.updateSetsFormulaForThExercise(formulaThExercise.id, koef1, koef2)
    }

    /**
     * Converts weight to kg and distance to metres, keeps the set's own finishDateTime, and stores
     * reps as 1 when they are absent. Unlike addSet, it writes every measure whatever the exercise
     * tracks.
     */
    override fun saveSet(wSet: WSet) {
        wSetStorage.saveWSet(
            with(wSet) {
                WSetSt(
                    id = id,
                    workoutId = wExerciseId,
                    weight = getWeightOrNull(gtUnit = UnitHelper.UNIT_WEIGHT_KG),
                    distance = getDistanceOrNull(gtUnit = UnitHelper.UNIT_DISTANCE_M),
                    time = timeMin,
                    reps = reps ?: 1f,
                    koef1 = koef1,
                    koef2 = koef2,
                    hardSense = effort,
                    finishDateTime = finishDateTime,
                    comment = comment,
                    bindTime = bindTime
                )
            }
        )
        // Runs only after the storage call returns and marks the set as CHANGED.
        _entityActionFlow.tryEmit(EntityAction(wSet, Action.CHANGED))
    }

    override fun replaceSetComments(commentFrom: String, commentTo: String?): Int =
        wSetStorage.replaceSetComments(commentFrom, commentTo)

    override fun getLastAddedSet(workoutId: Long): WSet? =
        wSetStorage.getLastAddedSet(workoutId)?.toWSet()

    override fun getSets(wExerciseId: Long): List<WSet> =
        wSetStorage.getSets(wExerciseId).map { thSetSt -> thSetSt.toWSet() }

    /**
     * Changes the caller's set object in place, so after this call it is also bound to wExercise.
     */
    override fun addSet(wExercise: WExercise, set: WSet) {
        set.wExerciseId = wExercise.id
        // This conversion replaces the set's finishDateTime with the current clock time.
        val wSetSt = set.toWSetSt(wExercise)
        wSetStorage.addWSet(wSetSt)
        _entityActionFlow.tryEmit(EntityAction(set, Action.ADDED))
    }

    /**
     * Pads the exercise's own sets with the landmark's trailing sets. For example, 2 own sets and
     * 5 landmark sets give own[0], own[1], landmark[2], landmark[3], landmark[4]. With no
     * landmark, or a landmark that has no more sets than the exercise, the own list comes back
     * unchanged.
     */
    override fun getSetsForWear(wExerciseId: Long, landmarkWExercise: WExercise?): List<WSet> {
        val result = getSets(wExerciseId).toMutableList()
        if (landmarkWExercise != null) {
            val landmarkSets = getSets(landmarkWExercise.id)
            if (landmarkSets.size > result.size) {
                for (i in result.size until landmarkSets.size) { // not included last
                    result.add(landmarkSets[i])
                }
            }
        }
        return result
    }

    override fun getLastSetForSingle(wExercise: WExercise): WSet? =
        wSetStorage.getLastSet(wExercise.id)?.toWSet()

    override fun deleteSet(set: WSet) {
        wSetStorage.deleteSet(set.id)
        _entityActionFlow.tryEmit(EntityAction(set, Action.DELETED))
    }

    override fun getSet(setId: Long): WSet? = wSetStorage.getWSet(setId)?.toWSet()

    /**
     * Each source set is copied with the destination id and added through addSet. Every copy
     * therefore emits its own ADDED action and keeps only the measures the destination exercise
     * tracks.
     */
    override fun addSetsFromWExercise(destWExercise: WExercise, srcWExercise: WExercise) {
        val currentTime = System.currentTimeMillis()
        with(getSets(srcWExercise.id)) {
            forEach { set ->
                addSet(destWExercise, set.copy(wExerciseId = destWExercise.id, finishDateTime = currentTime))
            }
        }
    }

    /**
     * Returns null while the workout is unfinished. Otherwise it returns whatever storage gives
     * for the workout id and its start time.
     */
    override fun getWorkoutDurationByLastSet(workout: Workout): Long? {
        if (workout.finishDateTime == null)
            return null
        return wSetStorage.getLastSetDateTime(workout.id, workout.startDateTime)
    }

    /**
     * Joins weight, distance, reps and time with spaces, in that order, and skips any part that is
     * null. For example, reps 10 with timeMin 1.5 gives the reps text followed by "x", then 90
     * seconds formatted as time.
     */
    override fun getDescription(set: WSet): String {
        val res = mutableListOf<String?>()
        res.add(set.getWeightWithCurrentUnit(context.resources))
        res.add(set.getDistanceWithCurrentUnit(context.resources))
        res.add(set.reps?.let { "${it.toWLN()}x" })
        // Minutes become whole seconds, with the fraction cut off: 1.5 becomes 90.
        res.add(set.timeMin?.let { (it * 60f).toLong().toDurationAsTime2BySec() })

        return res.filterNotNull().joinToString(" ")
    }

    /**
     * A direct field mapping with no unit conversion. The row's workoutId holds the exercise id
     * and hardSense holds effort.
     */
    private fun WSetSt.toWSet(): WSet =
        WSet(
            id = id,
            wExerciseId = workoutId,
            weightKg = weight,
            distanceM = distance,
            timeMin = time,
            reps = reps,
            effort = hardSense,
            koef1 = koef1,
            koef2 = koef2,
            finishDateTime = finishDateTime,
            comment = comment,
            bindTime = bindTime
        )

    /**
     * Reps are stored only when the exercise tracks them and they are not null. koef1 and koef2
     * are stored only when set, with koef2 converted to the kg unit.
     */
    private fun WSet.toWSetSt(wExercise: WExercise): WSetSt =
        WSetSt(
            id = id,
            workoutId = wExerciseId,
            finishDateTime = System.currentTimeMillis(),
            hardSense = effort,
            comment = comment,
            weight = if (wExercise.isMeasureWeight) getWeightOrNull(gtUnit = UnitHelper.UNIT_WEIGHT_KG) else null,
            distance = if (wExercise.isMeasureDistance) getDistanceOrNull(gtUnit = UnitHelper.UNIT_DISTANCE_M) else null,
            time = if (wExercise.isMeasureTime) timeMin else null,
            reps = if (wExercise.isMeasureReps && reps != null) getRepsSmart() else null,
            koef1 = if (koef1 != null) getKoef1Smart() else null,
            koef2 = if (koef2 != null) getKoef2InUnit(unit = UnitHelper.UNIT_WEIGHT_KG) else null,
            bindTime = bindTime
        )
}
