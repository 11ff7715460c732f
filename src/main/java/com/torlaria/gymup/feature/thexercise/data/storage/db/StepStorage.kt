package com.torlaria.gymup.feature.thexercise.data.storage.db

/**
 * Steps are keyed by exercise id plus single measure. Every method takes both, except
 * replaceThExercise, which acts on a whole exercise.
 */
interface StepStorage {
    fun saveStep(
        thExerciseId: Long,
        singleMeasure: Int,
        step: Float
    )

    /**
     * Return step for for converting thExercise.measure to destUnit.
    If receives 'null' then it returns step for the default destination unit (kg, km)
     * @return step or null, if step is not set yet
     */
    fun getIndividualStep(
        thExerciseId: Long,
        singleMeasure: Int,
        destUnit: Int?
    ): Float?

    /** Replaces id of th exercise and steps in storages*/
    fun replaceThExercise(
        thExerciseIdFrom: Long,
        thExerciseIdTo: Long
    )

    fun resetStep(
        thExerciseId: Long,
        singleMeasure: Int
    )
}
