/*
 * Declares fact lookups by id, recent limit, workout and opened state; single lookups may return
 * null.
 */
package com.torlaria.gymup.feature.fact.domain

interface FactRepo {
    fun getFact(factId: Long): Fact?
    fun getLastFacts(limit: Int): List<Fact>
    fun getNewFact(workoutId: Long): Fact?
    fun getOpenedFacts(): List<Fact>
    fun getOpenedFactForWorkout(workoutId: Long): Fact?
}
