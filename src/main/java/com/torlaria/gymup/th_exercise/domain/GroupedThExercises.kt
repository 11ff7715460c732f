/*
 * Bundles group rows and, for each group, a list of child rows, all as string-to-int maps, with a
 * mutable flag alongside.
 */
package com.torlaria.gymup.th_exercise.domain

data class GroupedThExercises(
    val groupData: ArrayList<Map<String, Int>>,
    val childData: ArrayList<ArrayList<Map<String, Int>>>,
    var foundCustomExercise: Boolean
)
