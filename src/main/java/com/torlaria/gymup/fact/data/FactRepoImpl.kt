/*
 * Reads and marks rows of the fact table, where is_opened holds the id of the workout that showed
 * a fact, or NULL if the fact was never shown. getNewFact first picks a fact that was never shown.
 * If none is left, it reuses the fact with the smallest is_opened. Either way it stamps the fact
 * with the current workout id and saves it. The other queries filter or sort by that column.
 */
package com.torlaria.gymup.fact.data

import android.database.Cursor

import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.fact.domain.Fact
import com.torlaria.gymup.fact.domain.FactRepo
import com.torlaria.gymup.training.domain.entity.Workout

class FactRepoImpl(private val dbRepo: DbRepo) : FactRepo {

    override fun getLastFacts(limit: Int): MutableList<Fact> {
        val factList = mutableListOf<Fact>()
        // The largest is_opened values come first, and facts that were never shown are left out.
        val s = "SELECT * FROM fact" +
                " WHERE is_opened > 0" +
                " ORDER BY is_opened DESC" +
                " LIMIT $limit;"
        val cursor = dbRepo.rawQuery(s)
        with(cursor) {
            moveToFirst()
            while (!isAfterLast) {
                factList.add(Fact(this))
                moveToNext()
            }
            close()
        }
        return factList
    }

    override fun getNewFact(workout: Workout): Fact? {
        var fact: Fact? = null
        var cursor: Cursor

        var s = "SELECT * FROM fact" +
                " WHERE is_opened IS NULL;"
        cursor = dbRepo.rawQuery(s)
        // Any unshown fact is taken; the cursor is closed on this path too before returning.
        if (cursor.moveToFirst()) { // если есть новая запись
            fact = Fact(cursor)
            fact.opened = workout.id
            fact.save()

            cursor.close()
            return fact
        }
        cursor.close()

        // сюда доходим только если не осталось незапущенных фактов => все уже запускались
        s = "SELECT * FROM fact" +
                " ORDER BY is_opened ASC" + // сначала давно запускавшиеся
                " LIMIT 1;"
        cursor = dbRepo.rawQuery(s)
        if (cursor.moveToFirst()) {
            fact = Fact(cursor)
            fact.opened = workout.id
            fact.save()
        }
        cursor.close()

        return fact
    }

    override fun getOpenedFactForWorkout(workout: Workout): Fact? {
        var fact: Fact? = null
        val s = "SELECT * FROM fact" +
                " WHERE is_opened=${workout.id};"
        val cursor = dbRepo.rawQuery(s)
        // If several facts carry this workout id, only the first row returned is used.
        if (cursor.moveToFirst()) {
            fact = Fact(cursor)
        }
        cursor.close()

        return fact
    }

    override fun getOpenedFacts(): MutableList<Fact> {
        val facts = mutableListOf<Fact>()
        val sql = "SELECT * FROM fact"  +
                " WHERE is_opened IS NOT NULL" +
                " ORDER BY _id DESC;"
        val cursor = dbRepo.rawQuery(sql)
        with(cursor) {
            // An empty cursor gives an empty list; results are sorted by _id, newest first.
            moveToFirst()
            while (!isAfterLast) {
                facts.add(Fact(this))
                moveToNext()
            }
            close()
        }
        return facts
    }
}
