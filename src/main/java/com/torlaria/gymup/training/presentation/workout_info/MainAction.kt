/*
 * The four main actions: save, or add in inputting, performing or planning mode.
 */
package com.torlaria.gymup.training.presentation.workout_info

enum class MainAction {
    SAVE,
    ADD_INPUTTING,
    ADD_PERFORMING,
    ADD_PLANNING,
}
