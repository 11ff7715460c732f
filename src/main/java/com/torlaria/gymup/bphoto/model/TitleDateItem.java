/*
 * Acts as a date section header with item type 1. Its formatted title and its comment from
 * FixDayManager are fetched once in the constructor, so a later change shows up only in a newly
 * built item.
 */
package com.torlaria.gymup.bphoto.model;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.FixDayManager;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.utils.DateUtils;

import java.util.Date;

public class TitleDateItem implements Combinable {
    private final String mTitle;
    private final Date mDate;
    private final String mComment;

    public TitleDateItem(Date date) {
        mDate = date;
        mTitle = DateUtils.getMyDate1(GymupApp.get(), mDate.getTime());
        mComment = FixDayManager.get().getCommentByDate(date);
    }

    public String getTitle() {
        return mTitle;
    }
    public String getComment() {
        return mComment;
    }
    public Date getDate() {
        return mDate;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Lets BPhotoDiffUtilCallback see whether the header text changed; the Date itself is not
     * compared.
     */
    public String getFingerprint() {
        return mTitle + mComment;
    }
}
