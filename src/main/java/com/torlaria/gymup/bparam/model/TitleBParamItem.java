/*
 * Wraps a body-parameter template as a list header item, item type 2, for grouping records by
 * parameter.
 */
package com.torlaria.gymup.bparam.model;

import com.torlaria.gymup.common.ui.base.list_common.Combinable;

/**
 * Телесный параметр: заголовок - параметр
 */
public class TitleBParamItem implements Combinable {
	private final ThBParam mThBParam;

	public TitleBParamItem(ThBParam thBParam) {
		mThBParam = thBParam;
	}

	public ThBParam getThBParam() {
		return mThBParam;
	}

	// region Implements Combinable

	@Override
	public int getItemType() {
		return 2;
	}

	// endregion
}
