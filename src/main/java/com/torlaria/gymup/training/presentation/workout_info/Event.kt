/*
 * Closed set of one-time events for the workout info screen: data objects are bare signals, and
 * the classes carry what a handler needs, such as unused planned workouts or a new workout's id.
 */
package com.torlaria.gymup.training.presentation.workout_info

import com.torlaria.gymup.training.domain.entity.Workout

sealed class Event {
    data object CheckNotificationPermission : Event()
    class NeedProForPlanning(val notUsedPlannedWorkouts: List<Workout>) : Event()
    data object CantCreateEntity : Event()
    data object CantChangeDataInputType : Event()
    class ProgramDayDeleted(val landmarkStr: String?) : Event()
    class WorkoutAdded(val workoutId: Long, val actionOnStart: Int) : Event()
    data object NoProgramSpecified : Event()
    data object NoDaySpecified : Event()
    data object WorkoutSaved : Event()
}
