/*
 * Represents one row of the fact table: its id, its is_opened column holding the id of the
 * training at which the fact was shown, and question and answer texts fetched from string
 * resources keyed by that id. FactManager builds facts from cursors, marks them with setOpened and
 * persists the mark with save.
 */
package com.torlaria.gymup.fact.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;

public class Fact {
    public long _id = -1;
    public String question = null, answer = null;
    private long mTrainingId = -1;  // id тренировки, при которой был открыт факт
    private final GymupApp mApp;

    public Fact(long _id) {
        mApp = GymupApp.get();
        SQLiteDatabase db = DbManager.getDb();
        // Assumes a row with this id exists; the cursor is moved to its first row and handed to
        // init.
        Cursor cursor = db.rawQuery("SELECT * FROM fact WHERE _id = " + _id + ";", null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    /**
     * The cursor must already sit on the row to read; this constructor neither moves nor closes
     * it, so the caller still owns it.
     */
    public Fact(Cursor cursor) {
        mApp = GymupApp.get();
        init(cursor);
    }

    private void init(Cursor cursor) {
        this._id = MyLib.getLongSafe(cursor, "_id");
        mTrainingId = MyLib.getLongSafe(cursor, "is_opened");
        // _id is assigned first because the resource names are built from it: for example, id 7
        // reads res_factQuestion7 and res_factAnswer7.
        question = ExtensionsKt.findInRes("res_factQuestion" + _id, mApp);
        answer = ExtensionsKt.findInRes("res_factAnswer" + _id, mApp);
    }


    /**
     * Package-private, so only code in this package, such as FactManager, can mark a fact. The
     * change stays in memory until save is called.
     */
    void setOpened(long trainingId) {
        mTrainingId = trainingId;
    }


    /**
     * Сохраняет в БД отметку об открытии факта
     */
    public void save() {
        ContentValues contentValues = new ContentValues();
        MyLib.putValueOrNull(contentValues, "is_opened", mTrainingId);
        // Writes only the is_opened column of this fact's row.
        DbManager.getDb().update("fact", contentValues, "_id" + "=" + _id, null);
    }


    /**
     * Для просмотра факта используйте {@link FactManager#getNewFact(com.torlaria.gymup.training.model.Workout)}
     * @return true - если этот факт уже где-то использовался (был просмотрен)
     */
    public boolean isOpened() {
        // -1 is the field's initial value before init runs.
        return mTrainingId != -1;
    }
}
