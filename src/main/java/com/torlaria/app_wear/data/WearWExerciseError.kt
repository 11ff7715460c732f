package com.torlaria.app_wear.data

/**
 * Possible errors of WExercise entity.
 */
enum class WearWExerciseError {
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal().
     */
    ERROR_EMPTY_WORKOUT,
    ERROR_ALL_FINISHED
}
