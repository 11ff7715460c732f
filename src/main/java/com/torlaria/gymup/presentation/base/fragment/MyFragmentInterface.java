/*
 * Operations every page fragment offers: ending action mode, selection, FAB image and click, and
 * scrolling to top.
 */
package com.torlaria.gymup.presentation.base.fragment;

public interface MyFragmentInterface {

	void finishActionMode();

	void onFragmentSelected();

	int getFabImageResource();

	void onFabClicked();

	void scrollContentToTop();
}
