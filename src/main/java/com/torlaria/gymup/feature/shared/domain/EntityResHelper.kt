package com.torlaria.gymup.feature.shared.domain

/**
 * Helper that resolve common entity resources and description.
 */
interface EntityResHelper {

    /** Returns exercise strategy string with rule and one-rep max details */
    fun getExerciseComplexStrategy(baseExercise: BaseExercise): String?

    /**
     * Result may be null, so callers must handle its absence.
     */
    fun getOneRepMaxSmart(baseExercise: BaseExercise): String?

    /** Returns default description */
    fun getDescription(baseExercise: BaseExercise): String

    /**
     * Callers that omit the flag get true for useAutoMsgIfParamIsNull.
     */
    fun getAllRestDurationsStr(
        baseExercise: BaseExercise,
        useAutoMsgIfParamIsNull: Boolean = true
    ): String?

    /**  Returns description string of Hard Sense by its ID */
    fun getHardSenseDescrById(effortId: Int): String
}
