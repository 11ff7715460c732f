/*
 * Two choices: a program landmark, or no landmark.
 */
package com.torlaria.gymup.training.domain.usecase

@Suppress("EnumEntryName")
enum class LandmarkType {
    PROGRAM, NO_LANDMARK
}
