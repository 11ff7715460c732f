/*
 * Two landmark kinds: a program, or none.
 */
package com.torlaria.gymup.feature.training.domain.usecase

enum class LandmarkType {
    PROGRAM, NO_LANDMARK
}
