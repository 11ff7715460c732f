/*
 * Reads training programs from the SQLite table program and turns each row into a ThProgramSt. The
 * database comes from dbManager. All three lookups build their results from cursor rows, and both
 * program lookups pass each row through createProgram, so the column-to-field mapping lives in one
 * place.
 */
package com.torlaria.gymup.feature.thprogram.data.storage

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.thprogram.data.entity.ThProgramSt
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter

class ThProgramStorage(private val dbManager: DbManager) {

    /**
     * This getter asks dbManager for its database on every access and keeps no reference of its
     * own.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    /**
     * Matches on the primary key _id. It returns null when no row matches, and only the first row
     * is mapped.
     */
    fun getProgramById(id: Long): ThProgramSt? = db.rawQuery(
        "SELECT * FROM program WHERE _id = $id;", null
    ).use { c ->
        if (c.moveToFirst()) createProgram(c) else null
    }

    fun getProgramsByFilter(filter: ThProgramsFilter?): List<ThProgramSt> {
        val c = db.query(
            "program", null,
            if (filter == null) "isAddedByUser=0 OR isAddedByUser IS NULL" else filter.getCondition()!!,
            null, null, null, null
        )
        val result = mutableListOf<ThProgramSt>()
        // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Translates a manual_id into the row's _id, or returns null if no row has that manual_id.
     */
    fun getIdByManualId(manualId: Long): Long? = db.rawQuery(
        "SELECT _id FROM program WHERE manual_id=$manualId;", null
    ).use { c ->
        if (c.moveToFirst()) c.getLongByName("_id") else null
    }

    /**
     * A missing name becomes "Unknown" and a missing isPaid reads as false. Every other nullable
     * column keeps its null.
     */
    private fun createProgram(c: Cursor) = ThProgramSt(
        id = c.getLongByName("_id"),
        manualId = c.getLongOrNull("manual_id"),
        name = c.getStringOrNull("name") ?: "Unknown",
        comment = c.getStringOrNull("comment"),
        info = c.getStringOrNull("info"),
        isPaid = c.getBooleanOrFalse("isPaid"),
        place = c.getStringOrNull("place"),
        gender = c.getStringOrNull("gender"),
        frequency = c.getStringOrNull("frequency"),
        level = c.getStringOrNull("level"),
        purpose = c.getStringOrNull("purpose")
    )
}
