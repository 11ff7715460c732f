/*
 * Keeps preference name/value pairs as rows of the shared_prefs table: addPrefs inserts one row
 * per map entry, getPrefs reads all rows back as PrefSt, and deletePrefs empties the table.
 */
package com.torlaria.gymup.pref.data.storage.db

import android.content.ContentValues
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.pref.data.storage.PrefStorage
import com.torlaria.gymup.pref.data.storage.entity.PrefSt

class DbPrefStorage(private val dbManager: DbManager) : PrefStorage {

    private val db
        get() = dbManager.db

    override fun addPrefs(keys: Map<String, *>) {
        // One ContentValues is reused, and each put overwrites the previous entry's name and
        // value.
        val cv = ContentValues()
        keys.forEach {
            cv.put("name", it.key)
            // Values are stored as text, so a null value becomes the string "null".
            cv.put("value", it.value.toString())
            db.insert("shared_prefs", null, cv)
        }
    }

    override fun getPrefs(): List<PrefSt> {
        val sqlQuery = "SELECT * FROM shared_prefs;"
        val list: MutableList<PrefSt> = mutableListOf()
        val cursor = db.rawQuery(sqlQuery, null)
        // On an empty table isAfterLast is already true, so an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(
                PrefSt(
                    id = cursor.getLongByName("_id"),
                    name = cursor.getStringByName("name"),
                    value = cursor.getStringByName("value")
                )
            )
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    override fun deletePrefs() {
        db.execSQL("DELETE FROM shared_prefs;")
    }
}
