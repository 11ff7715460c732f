package com.torlaria.gymup.feature.training.data.storage

import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.entity.WExerciseSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

/**
 * Storage contract for workout exercises. Methods that take a user default it to null.
 */
interface WExerciseStorage {

    /**
     * @return id
     */
    fun addWExercise(wExercise: WExerciseSt): Long

    /**
     * Updates an existing wExercise. Use addWExercise to insert one and get its id.
     */
    fun saveWExercise(wExercise: WExerciseSt)

    /**
     * Returns null when no wExercise has this id.
     */
    fun getWExercise(wExerciseId: Long): WExerciseSt?

    /**
     * deletes wExercise and all wSets, which are related to it
     */
    fun deleteWExerciseAndChild(wExerciseId: Long)

    /**
     * sets [WExerciseSt.finished]:=1 finishDateTime:=[dateTime] and same for all child wExercises
     */
    fun setWExerciseFinishedWithChild(wExerciseId: Long, dateTime: Long)
    /**
     * Takes only the id. Unlike setWExerciseFinishedWithChild, nothing here says child wExercises
     * are affected.
     */
    fun setWExerciseUnfinished(wExerciseId: Long)

    fun getWorkoutStraightExercises(workoutId: Long): List<WExerciseSt>

    fun getWorkoutRootExercises(workoutId: Long): List<WExerciseSt>

    /**
     * gets root exercise with [finished] == 1 and with latest finishTime (null if not found)
     */
    fun getWorkoutLastFinishedRootExercise(workoutId: Long): WExerciseSt?

    /**
     * @return first wExercise for [thExerciseId]
     */
    fun getFirstWExerciseWithThExercise(thExerciseId: Long): WExerciseSt?
    fun getLastFinishedWExercise(thExerciseId: Long, user: CurrentUser? = null): WExerciseSt?

    /**
     * gets straight wExercises for [thExerciseId]
     * @param startTime can be null
     * @param endTime can be null
     */
    fun getRelationWExercises(
        thExerciseId: Long, landmark: String?, startTime: Long?, endTime: Long?, limit: Int?,
        user: CurrentUser? = null
    )
            : List<Pair<WExerciseSt, Long>>

    /**
     * gets all for [thExerciseId] straight and child wExercises sorted by workout startTime and then by exercises order
     */
    fun getAllWExercises(thExerciseId: Long, user: CurrentUser? = null): List<WExerciseSt>

    fun saveWExerciseComment(wExerciseId: Long, comment: String?)
    fun replaceWExerciseComments(commentFrom: String, commentTo: String?): Int
    fun getWExercisesComments(): List<CommentSt>

    /**
     * gets straight wExercises in workout of the same thExercise
     */
    fun getWorkoutStraightWExercises(workoutId: Long, thExerciseId: Long): List<WExerciseSt>

    /**
     * Gets the children of one wExercise, the same ones that deleteWExerciseAndChild and
     * setWExerciseFinishedWithChild also act on.
     */
    fun getChildWExercises(wExerciseId: Long): List<WExerciseSt>

    /**
     * looks for the most relevant wExercise in the past on which we focus
     */
    fun getPreviousWExercise(
        workoutDayId: Long?, workoutStartDateTime: Long, wExerciseSrc: WExerciseSt,
        checkProgramDay: Boolean, checkMeasures: Boolean, checkStrategy: Boolean, checkVisualLabel: Boolean,
        user: CurrentUser? = null
    ): WExerciseSt?
}
