/*
 * Turns stored fact rows into domain facts and back, with question and answer texts read from
 * resources by fact id. Every read delegates to FactStorage and maps the result. getNewFact also
 * writes: it records the workout on the chosen fact, so that fact now counts as opened. A fact's
 * workoutId mirrors the stored is_opened value.
 */
package com.torlaria.gymup.fact.data.repository

import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.findInRes
import com.torlaria.gymup.fact.data.storage.FactStorage
import com.torlaria.gymup.fact.data.storage.entity.FactSt
import com.torlaria.gymup.fact.domain.Fact
import com.torlaria.gymup.fact.domain.FactRepo

class FactRepoImpl(
    private val factStorage: FactStorage,
    private val resRepo: ResRepo,
) : FactRepo {

    override fun getOpenedFactForWorkout(workoutId: Long): Fact? {
        return factStorage.getOpenedFactForWorkout(workoutId)?.toFact()
    }

    /**
     * Storage supplies an unopened fact or, failing that, the one with the lowest is_opened.
     * Saving it with this workoutId lets a later getOpenedFactForWorkout(workoutId) find it.
     */
    override fun getNewFact(workoutId: Long): Fact? {
        val fact = factStorage.getNewFact(workoutId)?.toFact()
        fact?.let {
            it.workoutId = workoutId
            factStorage.saveFact(it.toFactSt())
        }
        return fact
    }

    override fun getOpenedFacts(): List<Fact> {
        return factStorage.getOpenedFacts().map { it.toFact() }
    }

    override fun getLastFacts(limit: Int): List<Fact> {
        return factStorage.getLastFacts(limit).map { it.toFact() }
    }

    override fun getFact(factId: Long): Fact? {
        return factStorage.getFact(factId)?.toFact()
    }

    /**
     * Question and answer texts are resources keyed by id, e.g. id 7 reads "res_factQuestion7". A
     * never-opened fact gets workoutId 0.
     */
    private fun FactSt.toFact(): Fact {
        return Fact(
            id = id,
            question = "res_factQuestion${id}".findInRes(resRepo.res),
            answer = "res_factAnswer${id}".findInRes(resRepo.res),
            workoutId = isOpened ?: 0L,
        )
    }

    /**
     * workoutId goes straight into isOpened, so a fact read with workoutId 0 is written back as 0,
     * not null.
     */
    private fun Fact.toFactSt(): FactSt {
        return FactSt(id = id, isOpened = workoutId)
    }
}
