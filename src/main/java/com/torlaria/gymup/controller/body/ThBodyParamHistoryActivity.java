/*
 * Shows the recorded history of one body parameter by hosting BodyParamHistoryFragment for the id
 * from the intent. After recreation the restored fragment is reused rather than replaced. The
 * parameter is loaded so that its name can serve as the subtitle.
 */
package com.torlaria.gymup.controller.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.model.body.BodyParam;

/**
 * Активность для просмотра истории определённого параметра.
 */
public class ThBodyParamHistoryActivity extends BaseActivity {
	private static final String logTag = "gymup-" + ThBodyParamHistoryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		long paramId = getIntent().getLongExtra( "th_bparam_id", -1 );
		// Loaded here for its name in the subtitle; the fragment gets param.id rather than the raw
		// extra.
		BodyParam param = new BodyParam(this, app.db, paramId);

		Fragment f = null;
		// With saved state the fragment manager has restored the history fragment, so only a fresh
		// start creates one.
		if ( savedInstanceState != null) {
			f = getSupportFragmentManager().findFragmentById(FragmentContainerIds.getId());
		}
		if ( f == null) {
			f = BodyParamHistoryFragment.newInstance(param.id);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(FragmentContainerIds.getId(), f);
			fTrans.commit();
		}
		setFragment(f);

		setNavigationMode(3);
		setToolbarMode(2);
		setTitleAndSubtitle(getString(R.string.lm_bParamHistory), param.name);
	}
}
