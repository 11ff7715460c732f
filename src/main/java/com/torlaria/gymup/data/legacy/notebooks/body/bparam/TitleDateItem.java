/*
 * Builds a date title row for the body-parameter list. The constructor formats the date and looks
 * up that day's comment from FixDayManager once, so the getters only return stored values.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bparam;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.notebooks.body.FixDayManager;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

import java.util.Date;

/**
 * Обертка для заголовка даты в списке
 */
public class TitleDateItem implements Combinable {
  private final Date mDate;
  private final String mTitle;
  private final String mComment;

  public TitleDateItem(Date date) {
    mDate = date;
    mTitle = DateUtils.getMyDate1(GymupApp.get(), mDate.getTime());
    // The comment is fixed at construction time, so a comment edited later shows up only in a
    // newly created item.
    mComment = FixDayManager.get().getCommentByDate(mDate);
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
    // The fingerprint changes when either the title or the comment changes. A null comment is
    // joined as the text "null" by string concatenation.
    return mTitle + mComment;
  }

  @Override
  public int getItemType() {
    return 1;
  }
}
