/*
 * Asks the activity's active workout manager to update everything, labelling the request "Switch
 * user".
 */
package com.torlaria.gymup.feature.main.presentation.activity

class MainActivityOnCreateSwitchUser(private val activity: MainActivity) {
    fun run() {
        activity.activeWorkoutManager.updateAllSync("Switch user")
    }
}
