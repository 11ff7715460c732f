/*
 * Backs FactStorage with the fact table, whose is_opened column holds the workout id a fact was
 * opened in, or NULL. Each method builds a SQL string with its value inlined. It runs that string
 * through getFactByQuery or getFactsByQuery, and both map rows with createFact. saveFact is the
 * only write, and it changes only is_opened on an existing _id.
 */
package com.torlaria.gymup.fact.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.fact.data.storage.FactStorage
import com.torlaria.gymup.fact.data.storage.entity.FactSt

class DbFactStorage(private val dbManager: DbManager) : FactStorage {

    /**
     * This getter reads dbManager.db on every access instead of keeping one reference.
     */
    private val db get() = dbManager.db

    override fun getOpenedFactForWorkout(workoutId: Long): FactSt? {
        val query = "SELECT * FROM fact WHERE is_opened=$workoutId;"

        return getFactByQuery(query)
    }

    override fun getNewFact(workoutId: Long): FactSt? {
        var query = "SELECT * FROM fact WHERE is_opened IS NULL;"
        val newFact = getFactByQuery(query)
        if (newFact != null) {
            return newFact
        }

        // No unopened facts left: reuse the one opened longest ago
        query = "SELECT * FROM fact ORDER BY is_opened ASC LIMIT 1;"

        return getFactByQuery(query)
    }

    override fun getOpenedFacts(): List<FactSt> {
        // This includes rows with is_opened 0 and orders them by fact id, not by workout.
        val query = "SELECT * FROM fact " +
                "WHERE is_opened IS NOT NULL " +
                "ORDER BY _id DESC;"

        return getFactsByQuery(query)
    }

    override fun getLastFacts(limit: Int): List<FactSt> {
        val query = "SELECT * FROM fact " +
                "WHERE is_opened > 0 " +
                "ORDER BY is_opened DESC LIMIT $limit;"

        return getFactsByQuery(query)
    }

    override fun getFact(factId: Long): FactSt? {
        val query = "SELECT * FROM fact WHERE _id = $factId;"

        return getFactByQuery(query)
    }

    override fun saveFact(fact: FactSt) {
        db.update(
            "fact", ContentValues().apply {
                put("is_opened", fact.isOpened)
            }, "_id=${fact.id}", null
        )
    }

    private fun getFactByQuery(query: String): FactSt? {
        // use closes the cursor. Only the first row is read, so if several facts share a workout
        // id, just one comes back.
        return db.rawQuery(query, null).use { c ->
            if (c.moveToFirst()) createFact(c) else null
        }
    }

    private fun getFactsByQuery(query: String): List<FactSt> {
        val list = mutableListOf<FactSt>()
        val c = db.rawQuery(query, null)
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(createFact(c))
            c.moveToNext()
        }
        c.close()

        return list
    }

    private fun createFact(c: Cursor): FactSt = FactSt(
        id = c.getLongByName("_id"),
        isOpened = c.getLongOrNull("is_opened"),
    )
}
