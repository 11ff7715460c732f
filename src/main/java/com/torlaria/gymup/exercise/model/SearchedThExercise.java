/*
 * Pairs a found ThExercise id with its group and child list positions, which stay -1 until set.
 */
package com.torlaria.gymup.exercise.model;

public class SearchedThExercise {
    public long thExerciseId;
    public int groupPosition = -1, childPosition = -1;

    public SearchedThExercise(long thId) {
        thExerciseId = thId;
    }
}
