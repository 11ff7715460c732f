/*
 * Checks the app's storage layer under Robolectric: a fresh database built by DbManagerImpl with
 * its filler rows, the preference provider's save to and restore from that database, and one
 * schema upgrade step run on a hand-made old table. The lazy dbManager is built, and initDb
 * called, on first use. JUnit makes a new instance for each test method, so each test gets its own
 * manager. count reads the first column of the first row of a single-value query.
 */
package com.torlaria.gymup.appcore

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.data.DbManagerImpl
import com.torlaria.gymup.appcore.pref.data.PrefProviderImpl
import com.torlaria.gymup.appcore.pref.data.storage.db.DbPrefStorage
import com.torlaria.gymup.appcore.storage.data.StorageManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppcoreStorageTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val dbManager by lazy { DbManagerImpl(context, StorageManagerImpl(context)).also { it.initDb() } }

    /**
     * The cursor is closed by use. moveToFirst must come first or getInt has no row to read, so
     * the query must return at least one row, as COUNT(*) does.
     */
    private fun count(sql: String) = dbManager.db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun databaseIsCreatedWithSchemaAndFillerDataAndKeepsWrittenRows() {
        assertTrue(count("SELECT COUNT(*) FROM th_exercise") > 0)
        // Handbook programs are the rows not added by the user, whether the flag is 0 or left
        // NULL.
        assertTrue(count("SELECT COUNT(*) FROM program WHERE isAddedByUser = 0 OR isAddedByUser IS NULL") > 0)
        assertTrue(count("SELECT COUNT(*) FROM day") > 0)

        // insert returns the new row id, which the select below looks up to show the written title
        // reads back unchanged.
        val noteId = dbManager.db.insert("note", null, ContentValues().apply { put("title", "Squat deeper") })
        val name = dbManager.db.rawQuery("SELECT title FROM note WHERE _id = ?", arrayOf(noteId.toString()))
            .use { it.moveToFirst(); it.getString(0) }
        assertEquals("Squat deeper", name)
    }

    @Test
    fun preferencesReadBackAndSurviveTheRoundTripThroughTheDatabase() {
        val prefs = PrefProviderImpl(context, DbPrefStorage(dbManager))
        prefs.saveInt("defaultRestTime", 95)
        prefs.saveBoolean("dontBlockScreen", false)
        assertEquals(95, prefs.restTime2)

        // Order matters: the prefs are copied into the database before clearAll, so the restore
        // below has something to bring back. Right after clearing, restTime2 falls back to 180.
        prefs.saveAllSharedPrefsInDB()
        prefs.clearAll()
        assertEquals(180, prefs.restTime2)
        // Besides restoring the saved values, the call leaves the given string under
        // currVersionCode, as the last assertion checks.
        prefs.updateSharedPrefsFromDB("200")

        assertEquals(95, prefs.restTime2)
        assertEquals(false, prefs.getBoolean("dontBlockScreen", true))
        assertEquals("200", prefs.getString("currVersionCode", ""))
    }

    @Test
    fun upgradeFromVersion3KeepsFractionalBodyMeasures() {
        // An in-memory database holding only a version-3 measure table, so the step sees nothing
        // but the row inserted below.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE measure (_id INTEGER PRIMARY KEY, measureDateTime INTEGER, comment VARCHAR, weight REAL, height REAL, fat REAL, biceps REAL, chest REAL, hip REAL, shoulder REAL, caviar REAL, waist REAL, forearm REAL, bodyphoto BLOB)")
        db.execSQL("INSERT INTO measure (measureDateTime, comment, weight, fat) VALUES (1000, '', 80.5, 0.5)")
        // trans3to4 is looked up by name and called as a static method taking the database.
        // isAccessible lets the call through whatever its visibility.
        Class.forName("com.torlaria.gymup.appcore.database.data.DbHelperUpgraderKt")
            .getDeclaredMethod("trans3to4", SQLiteDatabase::class.java).apply { isAccessible = true }.invoke(null, db)
        val sizes = db.rawQuery("SELECT th_bparam_id, size FROM bparam ORDER BY th_bparam_id", null)
            .use { buildList { while (it.moveToNext()) add(it.getLong(0) to it.getDouble(1)) } }
        // Only the two filled columns become rows: weight 80.5 under th_bparam_id 1 and fat 0.5
        // under 3, both kept as fractions. The NULL columns add none.
        assertEquals(listOf(1L to 80.5, 3L to 0.5), sizes)
    }
}
