/*
 * Loads one row of the th_bpose table, either by id or from a caller's cursor, and writes it back.
 * User-added rows take their name from the title column; the others take it from an app resource
 * keyed by id. Last usage time is cached, and while it is -1 getLastUsageTime computes it from the
 * newest bphoto fixDateTime for this id and stores it in the row.
 */
package com.torlaria.gymup.data.legacy.handbooks.bpose;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;

public class ThBPose {
    public long _id = -1;
    public String name = null;
    public boolean isAddedByUser = true;

    /**
     * -1 means not yet known and makes getLastUsageTime query bphoto. Any other value, including a
     * stored 0, is returned as is.
     */
    private long mLastUsageTime = -1; // время последнего использования (-1 по умолчанию для отслеживания загрузки)
    private final GymupApp mApp = GymupApp.get();


    public ThBPose() {
    }

    /**
     * Throws NoEntityException when no row has this id. The cursor is closed on both paths.
     */
    public ThBPose(long id) throws NoEntityException {
        Cursor cursor = DbManager.getDb().rawQuery("SELECT * FROM th_bpose WHERE _id = " + id + ";", null);
        if (cursor.moveToFirst()) {
            init(cursor);
        } else {
            cursor.close();
            throw new NoEntityException();
        }
        cursor.close();
    }

    /**
     * The cursor must already be on a row. It stays open and belongs to the caller.
     */
    public ThBPose(Cursor cursor) {
        init(cursor);
    }

    private void init(Cursor cursor) {
        _id = MyLib.getLongSafe(cursor, "_id");
        isAddedByUser = MyLib.getBooleanSafe(cursor, "isAddedByUser");
        // Rows not added by the user read their name from a resource built from the id. For
        // example, id 5 reads res_thBPoseName5.
        if (isAddedByUser) {
            name = MyLib.getStringSafe(cursor, "title");
        } else {
            name = ExtensionsKt.findInRes("res_thBPoseName" + _id, mApp);
        }
        mLastUsageTime = MyLib.getLongSafe(cursor, "lastUsageTime");
    }

    public void save() {
        ContentValues values = new ContentValues();
        MyLib.putValueOrNull(values, "title", name);
        MyLib.putValueOrNull(values, "isAddedByUser", isAddedByUser);

        // Matches by _id, so _id must come from a load or from ThBPoseManager.add. Last usage time
        // is not written here; setLastUsageTime saves it.
        DbManager.getDb().update("th_bpose", values, "_id=" + _id, null);
    }

    public String getBPoseInfo() {
        // Guide text comes from a resource keyed by id, so id 3 reads res_thBPoseGuide3.
        return ExtensionsKt.findInRes("res_thBPoseGuide" + _id, mApp);
    }

    public long getLastUsageTime() {
        if (mLastUsageTime == -1) {
            // Stays 0 if the query gives no row.
            long lastUsageTime = 0;
            String sql = "SELECT MAX(fixDateTime) FROM bphoto WHERE th_bpose_id = " + _id + ";";
            Cursor cursor = DbManager.getDb().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                lastUsageTime = cursor.getLong(0);
            }
            // Saves the result to the lastUsageTime column as well, so later loads read it
            // directly and skip the bphoto query.
            setLastUsageTime(lastUsageTime);
            cursor.close();
        }
        return mLastUsageTime;
    }

    public void setLastUsageTime(long time) {
        mLastUsageTime = time;
        ContentValues cv = new ContentValues();
        cv.put("lastUsageTime", mLastUsageTime);
        DbManager.getDb().update("th_bpose", cv, "_id=" + _id, null);
    }
}
