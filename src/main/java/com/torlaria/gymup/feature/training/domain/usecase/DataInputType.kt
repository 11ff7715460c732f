package com.torlaria.gymup.feature.training.domain.usecase

/**
 * Type of data entered in set.
 */
enum class DataInputType {
    INPUTTING, // entering data into workout
    PERFORMING, // performing workout
    PLANNING // planning workout
}
