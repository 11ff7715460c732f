package com.torlaria.gymup.feature.thexercise.data.storage.db

import com.torlaria.gymup.feature.thexercise.data.entity.ThExerciseSt
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter

/**
 * Each storage has its own replaceThExercise, documented as covering only its own records, so an
 * id move may involve both.
 */
interface ThExerciseStorage {
    fun saveThExercise(thExercise: ThExerciseSt)

    /**
     * Looking for exercise with received id. Return null if there are no such record
     * @param thExerciseId id
     */
    fun getThExercise(thExerciseId: Long): ThExerciseSt?

    /**
     * Looking for exercise with received guid. Return null if there are no such record
     * @param guid guid
     */
    fun getThExerciseByGuid(guid: String): ThExerciseSt?

    /**
     * Looking for exercise with received name. Return null if there are no such record
     * @param name name
     */
    fun getThExerciseByName(name: String): ThExerciseSt?

    /**
     * Looking for exercise(s) with received filter
     */
    fun getThExercises(filter: ThExercisesFilter?): List<ThExerciseSt>

    fun getUserThExercises(): List<ThExerciseSt>

    /**
     * Return the values of the "maxId" fields of th exercises.
     */
    fun getMaxId(): Long

    /**
     * Add new thExercise to database.
     * @param thExercise
     */
    fun add(thExercise: ThExerciseSt): Long

    /**
     * delete takes only an id, so callers must resolve a guid or name to an id first through the
     * getters.
     */
    fun delete(thExerciseId: Long)

    /**
     * Finding several recent used thExercise guids using currWExercise's data
     * @param limit number of thExercises
     */
    fun getLastThExercises(limit: Int): List<ThExerciseSt>

    /**
     * findLastUsageTime returns 0 when there is no record, so a saved time of 0 reads back the
     * same as never used.
     */
    fun saveLastUsageTime(thExerciseId: Long, time: Long)

    /**
     * @return 0 - if there is no such th. work exercise in db
     */
    fun findLastUsageTime(thExerciseId: Long): Long

    /**
     * Finding exercise without muscles
     */
    fun getThExercisesWithoutMuscles(): List<ThExerciseSt>

    /** Replaces id of th exercise in th exercise storage*/
    fun replaceThExercise(
        thExerciseIdFrom: Long,
        thExerciseIdTo: Long
    )
}
