/*
 * Lists exercise strategies as Comment entries and replaces one strategy string with another,
 * returning an Int.
 */
package com.torlaria.gymup.training.domain.repository

import com.torlaria.gymup.feature.comment.domain.Comment

interface TrainingRepo {
    fun replaceExerciseStrategy(strategyFrom: String, strategyTo: String): Int

    fun getExercisesStrategies(): List<Comment>
}
