/*
 * Wraps a body-parameter handbook entry as a title row for a mixed list. getItemType returns 2,
 * which separates this row kind from the other Combinable rows.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bparam;

import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

/**
 * Обертка для заголовка параметра тела в списке
 */
public class TitleBParamItem implements Combinable {
  private final ThBParam mThBParam;

  public TitleBParamItem(ThBParam thBParam) {
    mThBParam = thBParam;
  }

  public ThBParam getThBParam() {
    return mThBParam;
  }

  @Override
  public int getItemType() {
    return 2;
  }
}
