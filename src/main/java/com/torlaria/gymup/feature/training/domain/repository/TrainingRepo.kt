/*
 * Lists exercise strategies as comments and replaces one strategy text with another, possibly
 * null.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.comment.domain.Comment

interface TrainingRepo {
    val exercisesStrategies: List<Comment>
    fun replaceExerciseStrategy(strategyFrom: String, strategyTo: String?): Int
}
