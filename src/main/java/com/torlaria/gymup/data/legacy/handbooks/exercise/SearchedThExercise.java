/*
 * Holds an exercise id plus group and child positions, which are -1 until assigned.
 */
package com.torlaria.gymup.data.legacy.handbooks.exercise;

public class SearchedThExercise {
    public long thExerciseId;
    public int groupPosition = -1;
    public int childPosition = -1;


    public SearchedThExercise(long thExerciseId) {
        this.thExerciseId = thExerciseId;
    }
}
