/*
 * Stores and reads the device ID as a row of the sys key-value table, with parName 'inst_id' and
 * the ID in parValue. The database comes from DbManager on every access.
 */
package com.torlaria.gymup.profile.data.storage.db

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.profile.data.storage.InstIdStorage

class DbInstIdStorage(
    private val dbManager: DbManager
) : InstIdStorage {

    /**
     * Read from dbManager on every access instead of cached, so each call uses whatever database
     * the manager currently holds.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db

    @SuppressLint("Range")
    override fun getInstId(): String? {
        val query = "SELECT parValue FROM sys WHERE parName = 'inst_id';"
        // use closes the cursor even though the result leaves through a return inside the lambda.
        // Only the first matching row is read; no row gives null.
        return db.rawQuery(query, null).use { resultCursor ->
            if (resultCursor.moveToFirst()) {
                return resultCursor.getStringByName("parValue")
            } else {
                return null
            }
        }
    }

    override fun addInstId(instId: String) {
        // The ID is passed as a bound argument, not spliced into the SQL text.
        db.execSQL("INSERT INTO sys (parName, parValue) VALUES ('inst_id', ?);", arrayOf<Any>(instId))
    }
}
