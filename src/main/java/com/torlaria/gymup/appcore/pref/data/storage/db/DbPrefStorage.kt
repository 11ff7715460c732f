/*
 * Stores preference entries as rows of the shared_prefs SQLite table, fetching the database from
 * DbManager on each access. addPrefs inserts one row per map entry, getPrefs maps every row to a
 * PrefSt with its _id, and deletePrefs empties the table.
 */
package com.torlaria.gymup.appcore.pref.data.storage.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.pref.data.storage.PrefStorage
import com.torlaria.gymup.appcore.pref.data.storage.entity.PrefSt
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getStringByName

class DbPrefStorage(
    private val dbManager: DbManager
) : PrefStorage {

    private val db: SQLiteDatabase
        get() = dbManager.db

    override fun addPrefs(keys: Map<String, *>) {
        val cv = ContentValues()
        for ((k, v) in keys.entries) {
            cv.put("name", k)
            // One ContentValues is reused, so each put replaces the previous pair. A null map
            // value is stored as the text "null" because toString is called on the nullable value.
            cv.put("value", v.toString())
            db.insert("shared_prefs", null, cv)
        }
    }

    override fun getPrefs(): List<PrefSt> {
        val list = mutableListOf<PrefSt>()
        val c = db.rawQuery("SELECT * FROM shared_prefs;", null)
        // On an empty table the cursor already sits after the last row, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(
                PrefSt(
                    id = c.getLongByName("_id"),
                    name = c.getStringByName("name"),
                    value = c.getStringByName("value")
                )
            )
            c.moveToNext()
        }
        c.close()
        return list
    }

    override fun deletePrefs() {
        db.execSQL("DELETE FROM shared_prefs;")
    }
}
