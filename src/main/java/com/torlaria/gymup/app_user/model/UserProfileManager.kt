/*
 * Supplies two identifiers that are computed lazily on first access and then cached for the
 * process: the platform ANDROID_ID, and an installation ID kept in the sys table.
 */
package com.torlaria.gymup.app_user.model

import android.provider.Settings
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.DbManager
import java.util.UUID

object UserProfileManager {

    /**
     * ANDROID_ID устройства.
     */
    @JvmStatic
    val androidId: String by lazy {
        Settings.Secure.getString(GymupApp.get().contentResolver, Settings.Secure.ANDROID_ID)
    }


    /**
     * ID инсталляции.
     * Генерируется один раз и хранится в таблице sys.
     */
    @JvmStatic
    val instId: String by lazy {
        var instId_: String?
        val cursor = DbManager.db.rawQuery("SELECT parValue FROM sys WHERE parName = 'inst_id';", null)
        // The first access on a new database finds no row, so it generates a random UUID and
        // stores it; later accesses read the stored value back.
        if (cursor.moveToFirst()) {
            instId_ = cursor.getString(cursor.getColumnIndexOrThrow("parValue"))
        } else {
            instId_ = UUID.randomUUID().toString()
            val sql = "INSERT INTO sys (parName, parValue) VALUES ('inst_id', '$instId_');"
            DbManager.db.execSQL(sql)
        }
        cursor.close()
        // Cursor.getString returns null for a NULL column value, and in that case "unknown" is
        // used.
        instId_ ?: "unknown"
    }
}
