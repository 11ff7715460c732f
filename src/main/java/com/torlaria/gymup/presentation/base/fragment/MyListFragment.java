/*
 * List-based counterpart of MyFragment. It stores the app object and the My3Activity host on
 * attach, removes the list dividers once the activity exists, and supplies do-nothing defaults for
 * the MyFragmentInterface callbacks.
 */
package com.torlaria.gymup.presentation.base.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public abstract class MyListFragment extends ListFragment implements MyFragmentInterface {
	protected GymupApp mApp = GymupApp.get();
	protected My3Activity mAct;
	private final ActionMode mActionMode = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mAct = (My3Activity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs here rather than in onAttach because the ListView only exists after the
		// fragment's view has been created; passing null removes the separator line between rows.
		getListView().setDivider(null); // убрать разделитель
	}

	@Override
	public void finishActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onFragmentSelected() {
	}

	@Override
	public int getFabImageResource() {
		return -1;
	}

	@Override
	public void onFabClicked() {
	}

	@Override
	public void scrollContentToTop() {
	}
}
