/*
 * Provides a per-installation id. It reads inst_id from the sys table, or, when that row is
 * missing, generates a random UUID and inserts it. The value is then cached in memory so later
 * calls skip the database.
 */
package com.torlaria.gymup.data.legacy

import java.util.UUID

import kotlin.jvm.JvmStatic

/**
 * Handle user profile info.
 * Now it has just instId.
 */
object UserProfileManager {
    private var mInstId: String? = null

    @JvmStatic
    fun getInstId(): String {
        if (mInstId == null) {
            val sql = "SELECT parValue FROM sys WHERE parName = 'inst_id';"
            val cursor = DbManager.getDb().rawQuery(sql, null)
            if (cursor.moveToFirst()) {
                val colIndex = cursor.getColumnIndexOrThrow("parValue")
                mInstId = cursor.getString(colIndex)
            } else {
                // generate instId
                mInstId = UUID.randomUUID().toString()
                // save instId to db
                DbManager.getDb()
                    .execSQL("INSERT INTO sys (parName, parValue) VALUES ('inst_id', '$mInstId');")
            }
            cursor.close()
        }
        // If the stored column is NULL, getString yields null, so the caller gets "unknown" and
        // the next call queries the database again.
        return mInstId ?: "unknown"
    }
}
