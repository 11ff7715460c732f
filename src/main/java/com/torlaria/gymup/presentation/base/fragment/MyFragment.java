/*
 * Base fragment for screens hosted by My3Activity. It stores the app object and the host activity,
 * and gives each MyFragmentInterface callback a do-nothing default for subclasses to override. It
 * ends either kind of action mode on request, and passes content changes to one registered
 * listener through fixContentChanged.
 */
package com.torlaria.gymup.presentation.base.fragment;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public abstract class MyFragment extends Fragment implements MyFragmentInterface {
	protected GymupApp mApp = GymupApp.get();
	protected My3Activity mAct;
	protected ActionMode actionMode = null;
	protected android.view.ActionMode actionMode2 = null;
	private ContentChangeListener mContentChangeListener;

	//	This interface defines the type of messages I want to communicate to my owner
	public interface ContentChangeListener {
		void OnContentChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity is not a My3Activity, so these
		// fragments can only be attached to such activities.
		mAct = (My3Activity) getActivity();
	}

	// FragmentInterface implementation
	@Override
	public void finishActionMode() {
		if (actionMode != null) actionMode.finish();
		if (actionMode2 != null) actionMode2.finish();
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
	// end FragmentInterface implementation

	public void addOnContentChangeListener(ContentChangeListener listener) {
		// Only one listener is held: a new call replaces the previous one, and null turns
		// notifications off.
		mContentChangeListener = listener;
	}

	public void fixContentChanged() {
		if (mContentChangeListener != null) {
			mContentChangeListener.OnContentChanged();
		}
	}
}
