/*
 * Represents one row of the th_bpose table: a body pose that is either built in or added by the
 * user. An instance is loaded by id, or from a cursor the caller already holds, through init. For
 * user poses init reads the name from the title column, and for built-in poses from an app
 * resource keyed by id. save writes the title and flag back and notifies ThBPoseManager. The last
 * usage time is read lazily from the newest bphoto fixDateTime and then stored on the row.
 */
package com.torlaria.gymup.bpose.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;

public class ThBPose {
    /**
     * -1 means the object was not filled from a row.
     */
    public long _id = -1;
    public String name = null; // название
    public boolean isAddedByUser = true; // 为true时是用户添加的姿势，否则是内置姿势

    private final GymupApp mApp;
    /**
     * -1 means unknown; getLastUsageTime queries bphoto only while the field still holds -1.
     */
    private long mLastUsageTime = -1;

    public ThBPose() {
        mApp = GymupApp.get();
    }

    public ThBPose(long thBPoseId) throws NoEntityException {
        mApp = GymupApp.get();

        String query = "SELECT * FROM th_bpose WHERE _id = " + thBPoseId + ";";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        if (c.moveToFirst()) {
            init(c);
        } else {
            // The cursor is closed before throwing, because the close at the end of the
            // constructor is skipped on this path.
            c.close();
            throw new NoEntityException();
        }
        c.close();
    }

    public ThBPose(Cursor c) {
        mApp = GymupApp.get();
        init(c);
    }

    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        isAddedByUser = MyLib.getBooleanSafe(c, "isAddedByUser");
        if (isAddedByUser) {
            name = MyLib.getStringSafe(c, "title");
        } else {
            // The title column is ignored here; for example, id 3 reads the resource named
            // res_thBPoseName3.
            name = ExtensionsKt.findInRes("res_thBPoseName" + _id, mApp);
        }
        mLastUsageTime = MyLib.getLongSafe(c, "lastUsageTime");
    }

    public void save() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "title", name);
        MyLib.putValueOrNull(cv, "isAddedByUser", isAddedByUser);

        String where = "_id=" + _id;
        DbManager.getDb().update("th_bpose", cv, where, null);
        // Lets ThBPoseManager learn that this id changed after the row is updated.
        ThBPoseManager.INSTANCE.registerThBPoseChanged(_id);
    }

    /**
     * 每一个引入姿势都有其引导的描述信息，该方法返回这些信息
     */
    public String getBPoseInfo() {
        return ExtensionsKt.findInRes("res_thBPoseGuide" + _id, mApp);
    }

    public long getLastUsageTime() {
        if (mLastUsageTime == -1) {
            String query = "SELECT MAX(fixDateTime) FROM bphoto WHERE th_bpose_id = " + _id + ";";
            Cursor c = DbManager.getDb().rawQuery(query, null);
            // If no row comes back the value is 0, and it is stored like any other, so a later
            // object loaded from this row reads 0 rather than -1 and skips the query.
            long last = c.moveToFirst() ? c.getLong(0) : 0;
            setLastUsageTime(last);
            c.close();
        }
        return mLastUsageTime;
    }

    public void setLastUsageTime(long lastUseTime) {
        this.mLastUsageTime = lastUseTime;
        ContentValues cv = new ContentValues();
        cv.put("lastUsageTime", mLastUsageTime);
        String where = "_id=" + _id;
        DbManager.getDb().update("th_bpose", cv, where, null);
    }
}
