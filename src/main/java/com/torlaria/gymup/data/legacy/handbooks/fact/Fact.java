/*
 * Represents one fact row, loaded by id or from a caller's cursor, with question and answer text
 * looked up in app resources by the fact's id. Only the id of the training that opened it is
 * stored; setOpened changes it and save writes it to the is_opened column, while -1 in memory
 * means not opened.
 */
package com.torlaria.gymup.data.legacy.handbooks.fact;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;

public class Fact {
    public long _id = -1;
    public String question = null;
    public String answer = null;

    private long mTrainingId = -1;

    private final GymupApp mApp;


    public Fact(long id) {
        mApp = GymupApp.get();
        String query = "SELECT * FROM fact WHERE _id = " + id + ";";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        c.moveToFirst();
        init(c);
        c.close();
    }

    public Fact(Cursor c) {
        mApp = GymupApp.get();
        init(c);
    }

    private void init(Cursor c) {
        _id = MyLib.getLongSafe(c, "_id");
        mTrainingId = MyLib.getLongSafe(c, "is_opened");

        // Resource names embed the id, so fact 12 reads "res_factQuestion12" and
        // "res_factAnswer12".
        question = ExtensionsKt.findInRes("res_factQuestion" + _id, mApp);

        answer = ExtensionsKt.findInRes("res_factAnswer" + _id, mApp);
    }

    void setOpened(long trainingId) {
        mTrainingId = trainingId;
    }

    /**
     * Сохранение измененных данных факта в базу.
     */
    public void save() {
        // Question and answer are never written back, since they always come from resources.
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "is_opened", mTrainingId);
        DbManager.getDb().update("fact", cv, "_id=" + _id, null);
    }

    public boolean isOpened() {
        return mTrainingId != -1;
    }
}
