/*
 * Holds group rows and per-group child rows as string-to-int maps, plus a mutable flag.
 */
package com.torlaria.gymup.feature.thexercise.domain

data class GroupedThExercises(
        val groupData: ArrayList<Map<String, Int>>,
        val childData: ArrayList<ArrayList<Map<String, Int>>>,
        var foundCustomExercise: Boolean
    )
