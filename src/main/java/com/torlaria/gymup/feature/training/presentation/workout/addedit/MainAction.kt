/*
 * The four main actions: save, or add while inputting, performing or planning.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

enum class MainAction {
	SAVE, ADD_INPUTTING, ADD_PERFORMING, ADD_PLANNING
}
