/*
 * Represents one row of the bparam table: the measurement time, the id of the reference entry, the
 * measured value and a comment. It also carries prevSize and prevFixDateTime, which
 * BParamManager.getBParamsSmart fills with the previous measurement of the same entry. Objects
 * come from a row id, from the current row of a cursor, or empty for BParamManager.addBParam,
 * where -1 marks a numeric field as unset. save() writes the fields back by _id, moves the
 * reference entry's last-usage time forward and notifies BParamManager's listeners.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bparam;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.MyEntity;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.Selectable;

import timber.log.Timber;

/**
 * Параметр тела.
 */
public class BParam extends MyEntity implements Combinable, Selectable {
    public long fixDateTime = -1;   // дата и время замера
    public long thBParamId = -1;    // id справочника
    public float size = -1;         // значение замера
    public String comment = null;   // комментарий

    // вспомогательные переменные
    public float prevSize = -1;     // значение прошлого замера
    public long prevFixDateTime = -1;
    private ThBParam mThBParam = null;

    private final GymupApp mApp = GymupApp.get();


    /**
     * Loads the row with this id. The cursor is closed before throwing, so the not-found path also
     * releases it.
     */
    public BParam(long id) throws NoEntityException {
        Cursor crs = DbManager.getDb().rawQuery("SELECT * FROM bparam WHERE _id = " + id + ";", null);
        if (crs.moveToFirst()) {
            init(crs);
        } else {
            crs.close();
            throw new NoEntityException();
        }
        crs.close();
    }

    public BParam(Cursor crs) {
        init(crs);
    }

    public BParam() {
    }

    /**
     * Reads columns by name, so the column order of SELECT * does not matter.
     */
    private void init(Cursor crs) {
        this._id = MyLib.getLongSafe(crs, "_id");
        this.fixDateTime = MyLib.getLongSafe(crs, "fixDateTime");
        this.thBParamId = MyLib.getLongSafe(crs, "th_bparam_id");
        this.size = MyLib.getFloatSafe(crs, "size");
        this.comment = MyLib.getStringSafe(crs, "comment");
    }

    /**
     * Caches the reference entry and reloads it whenever thBParamId no longer matches the cached
     * entry's _id. Returns null for id -1. If loading fails, the error is logged and the earlier
     * cached value, which may be null, is returned.
     */
    public ThBParam getThBParam() {
        if (mThBParam == null || mThBParam._id != thBParamId) {
            if (thBParamId == -1)
                return null;
            try {
                mThBParam = new ThBParam(thBParamId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }
        return mThBParam;
    }

    /**
     * Updates the existing row with this _id, so the object must already have a database id, for
     * example one set by BParamManager.addBParam.
     */
    public void save() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "fixDateTime", fixDateTime);
        MyLib.putValueOrNull(cv, "th_bparam_id", thBParamId);
        MyLib.putValueOrNull(cv, "size", size);
        MyLib.putValueOrNull(cv, "comment", comment);
        DbManager.getDb().update("bparam", cv, "_id=" + _id, null);

        // Last-usage time only moves forward. For example, a usage time of 1000 with fixDateTime
        // 900 stays 1000.
        if (getThBParam().getLastUsageTime() < fixDateTime)
            getThBParam().setLastUsageTime(fixDateTime);

        // Listeners are notified after the update, so they read the new values.
        BParamManager.get().onBParamChanged();
    }

    /**
     * Builds one numbered line, "indent N. name • value • comment". Newlines in the comment become
     * spaces so the entry stays on one line.
     */
    public StringBuilder getPlainInfo(String indent, int iterator) {
        StringBuilder sb = new StringBuilder();
        sb.append(indent).append(iterator).append(". ").append(getThBParam().name).append(" • ").append(MyLib.getWLN(size));
        if (comment != null)
            sb.append(" • ").append(comment.replace("\n", " "));
        sb.append("\n");
        return sb;
    }


    /**
     * Builds a multi-line block with date-time, name, value and the optional comment each on its
     * own line; newlines inside the comment are kept.
     */
    public StringBuilder getPlainInfo(String indent) {
        StringBuilder result = new StringBuilder();
        result.append(indent).append(DateUtils.getMyDateTime1(mApp, fixDateTime)).append("\n");
        result.append(indent).append(getThBParam().name).append("\n");
        result.append(indent).append(MyLib.getWLN(size)).append("\n");
        if (comment != null)
            result.append(indent).append(comment).append("\n");
        return result;
    }

    /**
     * Joins every stored field and the selection state, so two objects with equal values and
     * selection give the same string, and a change to any of them changes it.
     */
    public String getFingerprint() {
        return String.valueOf(fixDateTime) +
                thBParamId +
                size +
                comment +
                selected;
    }

    //
    // Selectable
    //
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    //
    // Combinable
    //
    @Override
    public int getItemType() {
        return 3;
    }
}
