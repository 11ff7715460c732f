/*
 * Navigation abstraction used to open the workout screen or close the app.
 */
package com.torlaria.gymup.wear.domain.service

interface NavigationService {
    fun openWorkoutScreen()
    fun closeApp()
}
