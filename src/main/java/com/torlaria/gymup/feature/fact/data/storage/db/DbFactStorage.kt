/*
 * Implements FactStorage with raw SQL over the fact table, where is_opened holds a workout id or
 * NULL. Single-row reads go through getFactByQuery and list reads through getFactsByQuery, both
 * mapping rows with createFact.
 */
package com.torlaria.gymup.feature.fact.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.feature.fact.data.storage.FactStorage
import com.torlaria.gymup.feature.fact.data.storage.entity.FactSt

class DbFactStorage(private val dbManager: DbManager) : FactStorage {
    private val db: SQLiteDatabase get() = dbManager.db

    override fun getFact(factId: Long): FactSt? {
        val query = "SELECT * FROM fact WHERE _id = $factId;"
        return getFactByQuery(query)
    }

    override fun getOpenedFactForWorkout(workoutId: Long): FactSt? {
        val query = "SELECT * FROM fact WHERE is_opened=$workoutId;"
        return getFactByQuery(query)
    }

    /**
     * Picks an unopened row if any exist; otherwise the row with the smallest is_opened is taken
     * again, so facts cycle once all are opened.
     */
    override fun getNewFact(workoutId: Long): FactSt? {
        // Сначала пытаемся найти неоткрытый факт
        val q1 = "SELECT * FROM fact WHERE is_opened IS NULL;"
        var fact = getFactByQuery(q1)
        if (fact == null) {
            // Еси нет неоткрытых фактов, то возьмем самый старый открытый
            val q2 = "SELECT * FROM fact ORDER BY is_opened ASC LIMIT 1;"
            fact = getFactByQuery(q2)
        }
        return fact
    }

    override fun getOpenedFacts(): List<FactSt> {
        val query = "SELECT * FROM fact WHERE is_opened IS NOT NULL ORDER BY _id DESC;"
        return getFactsByQuery(query)
    }

    override fun getLastFacts(limit: Int): List<FactSt> {
        // is_opened > 0 leaves out NULL and zero rows; the highest workout ids come first, up to
        // limit rows.
        val query = "SELECT * FROM fact WHERE is_opened > 0 ORDER BY is_opened DESC LIMIT $limit;"
        return getFactsByQuery(query)
    }

    override fun saveFact(fact: FactSt) {
        val cv = ContentValues()
        // Only is_opened is written; a null value stores NULL and makes the row unopened again.
        cv.put("is_opened", fact.isOpened)
        db.update("fact", cv, "_id=${fact.id}", null)
    }

    private fun getFactByQuery(query: String): FactSt? {
        // Only the first row is read; use closes the cursor even on the early return.
        db.rawQuery(query, null).use { c ->
            return if (c.moveToFirst()) createFact(c) else null
        }
    }

    private fun getFactsByQuery(query: String): List<FactSt> {
        val facts = mutableListOf<FactSt>()
        val c = db.rawQuery(query, null)
        // On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            facts.add(createFact(c))
            c.moveToNext()
        }
        c.close()
        return facts
    }

    private fun createFact(c: Cursor): FactSt {
        return FactSt(
            id = c.getLongByName("_id"),
            isOpened = c.getLongOrNull("is_opened")
        )
    }
}
