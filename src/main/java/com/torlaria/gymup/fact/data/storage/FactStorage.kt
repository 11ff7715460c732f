/*
 * Storage contract for fact rows: look them up by workout, id or opened state, pick a new one, and
 * save a row's opened marker.
 */
package com.torlaria.gymup.fact.data.storage

import com.torlaria.gymup.fact.data.storage.entity.FactSt

interface FactStorage {
    fun getOpenedFactForWorkout(workoutId: Long): FactSt?

    fun getNewFact(workoutId: Long): FactSt?

    fun getOpenedFacts(): List<FactSt>

    fun getLastFacts(limit: Int): List<FactSt>

    fun getFact(factId: Long): FactSt?

    fun saveFact(fact: FactSt)
}
