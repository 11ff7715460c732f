/*
 * Date header item for the body-parameter list, item type 1. The title and the day comment are
 * computed once in the constructor, so later changes to the stored comment show only in a newly
 * built item.
 */
package com.torlaria.gymup.bparam.model;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.FixDayManager;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.utils.DateUtils;

import java.util.Date;

/**
 * Телесный параметр: заголовок - дата
 */
public class TitleDateItem implements Combinable {
	private final String mTitle;
	private final String mComment;
	private final Date mDate;

	public TitleDateItem(Date date) {
		mDate = date;
		mTitle = DateUtils.getMyDate1(GymupApp.get(), date.getTime());
		// The comment is looked up per date through FixDayManager and may be null.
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

	public String getFingerprint() {
		// A null comment is concatenated as the text "null", so title plus comment still yields a
		// string.
		return mTitle + mComment;
	}

	// region Implements Combinable

	@Override
	public int getItemType() {
		return 1;
	}

	// endregion

}
