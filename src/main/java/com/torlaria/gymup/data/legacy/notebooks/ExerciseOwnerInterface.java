/*
 * The operations through which an exercise row is inserted into or removed from its day or
 * workout.
 */
package com.torlaria.gymup.data.legacy.notebooks;

/**
 * A program day or a workout: holds exercises and can add or delete them.
 */
public interface ExerciseOwnerInterface {

    void addExercise(Exercise exercise);

    void deleteExercise(Exercise exercise);
}
