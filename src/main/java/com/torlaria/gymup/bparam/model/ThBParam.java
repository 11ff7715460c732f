/*
 * Represents a body-parameter template stored in the th_bparam table: an id, a display name, a
 * user-added flag and a last usage time. User-added templates take their name from the title
 * column, while built-in ones look it up in app resources by id. The last usage time is computed
 * lazily from bparam records and written back whenever it is set. save persists only the title and
 * the flag.
 */
package com.torlaria.gymup.bparam.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;

/**
 * Справочник телесных параметров (шаблоны)
 */
public class ThBParam {
	public long _id;
	public String name;
	public boolean isAddedByUser;
	private long mLastUsageTime;

	private final GymupApp mApp = GymupApp.get();

	public ThBParam(Cursor c) {
		init(c);
	}

	public ThBParam() {
		// The -1 id and -1 last usage time mark values not loaded from the database.
		_id = -1;
		name = null;
		isAddedByUser = true;
		mLastUsageTime = -1;
	}

	public ThBParam(long bparamId) throws NoEntityException {
		Cursor c = DbManager.getDb().rawQuery("SELECT * FROM th_bparam WHERE _id = " + bparamId + ";", null);

		if (!c.moveToFirst()) {
			c.close();
			throw new NoEntityException();
		}

		init(c);
		c.close();
	}

	private void init(Cursor c) {
		_id = MyLib.getLongSafe(c, "_id");
		// The flag is read first because it decides where the name comes from.
		isAddedByUser = MyLib.getBooleanSafe(c, "isAddedByUser");
		// built-in parameters take their name from resources
		name = (isAddedByUser) ?
				MyLib.getStringSafe(c, "title") :
				ExtensionsKt.findInRes("res_thBParam" + _id, mApp);
		mLastUsageTime = MyLib.getLongSafe(c, "lastUsageTime");
	}

	public void save() {
		ContentValues cv = new ContentValues();
		MyLib.putValueOrNull(cv, "title", name);
		// lastUsageTime is not written here; setLastUsageTime stores it on its own.
		MyLib.putValueOrNull(cv, "isAddedByUser", isAddedByUser);
		DbManager.getDb().update("th_bparam", cv, "_id=" + _id, null);
		ThBParamManager.INSTANCE.registerThBParamChanged(_id);
	}

	public long getLastUsageTime() {
		// -1 triggers one query for the latest fixDateTime among this template's records; 0 is
		// used if the cursor has no row.
		if (mLastUsageTime == -1) {
			Cursor c = DbManager.getDb().rawQuery("SELECT MAX(fixDateTime) FROM bparam WHERE th_bparam_id = " + _id + ";", null);
			setLastUsageTime(c.moveToFirst() ? c.getLong(0) : 0);
			c.close();
		}
		return mLastUsageTime;
	}

	/**
	 * Writes to the database immediately, so the value computed in getLastUsageTime is persisted
	 * too.
	 */
	public void setLastUsageTime(long lastUsageTime) {
		mLastUsageTime = lastUsageTime;
		ContentValues cv = new ContentValues();
		cv.put("lastUsageTime", mLastUsageTime);
		DbManager.getDb().update("th_bparam", cv, "_id=" + _id, null);
	}
}
