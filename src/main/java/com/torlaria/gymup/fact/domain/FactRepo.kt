/*
 * Declares fact lookups by id or by workout, as recent lists, and as the list of opened facts.
 */
package com.torlaria.gymup.fact.domain

interface FactRepo {
    fun getOpenedFacts(): List<Fact>

    fun getOpenedFactForWorkout(workoutId: Long): Fact?

    fun getFact(factId: Long): Fact?

    fun getLastFacts(limit: Int): List<Fact>

    fun getNewFact(workoutId: Long): Fact?
}
