/*
 * Pairs an exercise id with group and child positions, both -1 until set.
 */
package com.torlaria.gymup.th_exercise.domain

class SearchedThExercise {
    var thExerciseId: Long
    var groupPosition = -1
    var childPosition = -1

    constructor(thExerciseId: Long) {
        this.thExerciseId = thExerciseId
    }
}
