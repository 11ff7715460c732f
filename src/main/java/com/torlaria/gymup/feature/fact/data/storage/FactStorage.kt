/*
 * Storage contract for fact rows: lookups by id or workout, picking a new fact, listing opened
 * ones, and saving a row's opened state.
 */
package com.torlaria.gymup.feature.fact.data.storage

import com.torlaria.gymup.feature.fact.data.storage.entity.FactSt

interface FactStorage {
    fun getFact(factId: Long): FactSt?

    fun getOpenedFactForWorkout(workoutId: Long): FactSt?

    fun getNewFact(workoutId: Long): FactSt?

    fun getOpenedFacts(): List<FactSt>

    fun getLastFacts(limit: Int): List<FactSt>

    fun saveFact(fact: FactSt)
}
