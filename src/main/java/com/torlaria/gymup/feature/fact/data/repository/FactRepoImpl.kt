/*
 * Reads facts from FactStorage and maps them to domain facts, with question and answer text looked
 * up in Android resources. The stored is_opened value is the workout id, and getNewFact writes it
 * back to mark the picked fact as opened.
 */
package com.torlaria.gymup.feature.fact.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.feature.fact.data.storage.FactStorage
import com.torlaria.gymup.feature.fact.data.storage.entity.FactSt
import com.torlaria.gymup.feature.fact.domain.Fact
import com.torlaria.gymup.feature.fact.domain.FactRepo

class FactRepoImpl(
    private val context: Context,
    private val factStorage: FactStorage
) : FactRepo {
    override fun getOpenedFactForWorkout(workoutId: Long): Fact? {
        return factStorage.getOpenedFactForWorkout(workoutId)?.toFact()
    }

    override fun getNewFact(workoutId: Long): Fact? {
        // Binds the picked fact to this workout and saves it at once, so a later
        // getOpenedFactForWorkout call for the same workout returns this fact.
        return factStorage.getNewFact(workoutId)?.toFact()?.apply {
            this.workoutId = workoutId
            factStorage.saveFact(this.toFactSt())
        }
    }

    override fun getOpenedFacts(): List<Fact> = factStorage.getOpenedFacts().map { it.toFact() }

    override fun getLastFacts(limit: Int): List<Fact> = factStorage.getLastFacts(limit).map { it.toFact() }

    override fun getFact(factId: Long): Fact? {
        return factStorage.getFact(factId)?.toFact()
    }

    /**
     * An unopened row gives workoutId 0; id 7 reads the keys res_factQuestion7 and
     * res_factAnswer7.
     */
    private fun FactSt.toFact(): Fact {
        return Fact(
            id = id,
            workoutId = isOpened ?: 0,
            question = "res_factQuestion$id".findInRes(context),
            answer = "res_factAnswer$id".findInRes(context)
        )
    }

    private fun Fact.toFactSt(): FactSt {
        return FactSt(
            id = id,
            isOpened = workoutId
        )
    }
}
