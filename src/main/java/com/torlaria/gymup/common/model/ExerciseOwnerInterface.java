/*
 * Contract for objects that hold exercises and let callers add or remove one.
 */
package com.torlaria.gymup.common.model;

import com.torlaria.gymup.exercise.model.Exercise;

public interface ExerciseOwnerInterface {

    void addExercise(Exercise exercise);

    void deleteExercise(Exercise exercise);
}
