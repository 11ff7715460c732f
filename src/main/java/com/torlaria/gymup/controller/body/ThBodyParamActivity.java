/*
 * Hosts the screen for one body parameter and optionally lets the caller pick it. The id in the
 * intent selects the parameter: BodyParamFragment is used when there is no parameter or it is
 * custom, otherwise BodyParamEditFragment, and a fragment restored after recreation is reused.
 * Menu actions open the parameter's history or delete it, while the fragment's add and edit
 * callbacks close the screen with RESULT_OK. In mode 1 a choose button returns the parameter id to
 * the caller.
 */
package com.torlaria.gymup.controller.body;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.model.body.BodyDataHelper;
import com.torlaria.gymup.model.body.BodyParam;

/**
 * Активность для работы с параметром тела.
 */
public class ThBodyParamActivity extends BaseActivity implements View.OnClickListener,
	BodyParamFragment.BodyParamListener
{
	private static final String logTag = "gymup-" + ThBodyParamActivity.class.getSimpleName();

	private BodyParam param = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An id of -1 means no existing parameter: param stays null, and no menu is created.
		long id = getIntent().getLongExtra( "th_bparam_id", -1 );
		int mode = getIntent().getIntExtra("mode", -1);
		if (id != -1) {
			param = new BodyParam(this, app.db, id);
		}
		Fragment f = null;
		// After recreation the fragment manager has already restored the fragment, so it is reused
		// instead of a second one being added.
		if ( savedInstanceState != null) {
			f = getSupportFragmentManager().findFragmentById(FragmentContainerIds.getId());
		}
		if ( f == null) {
			if ( param == null || param.isCustom == true)
				f = BodyParamFragment.newInstance(id);
			else
				f = BodyParamEditFragment.newInstance(id);

			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(FragmentContainerIds.getId(), f);
			fTrans.commit();
		}
		setFragment(f);

		// Mode 1 opens the screen as a picker; the choose button returns the parameter id through
		// onClick.
		if ( mode == 1 ) {
			chooseButton.setOnClickListener(this);
			chooseButton.setVisibility(View.VISIBLE);
		}

		setNavigationMode(3);
		setToolbarMode(2);
		setActivityTitle(getString(R.string.thBodyParam_activity_title));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu exists only for an existing parameter; onPrepareOptionsMenu likewise touches
		// its items only when param is set.
		if ( param != null)
			getMenuInflater().inflate(R.menu.activity_thbparam, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		Intent intent;
		BodyDataHelper helper;

		switch (item.getItemId())
		{
			case R.id.item_stat:
				intent = new Intent(this, ThBodyParamHistoryActivity.class);
				intent.putExtra("th_bparam_id", param.id);
				startActivity(intent);
				break;
			case R.id.item_delete:
				helper = new BodyDataHelper(this, app.db);
				// A parameter that the helper reports as used is not deleted: a toast is shown and
				// no dialog opens.
				if (helper.isUsed(param)) {
					Toast.makeText(this, R.string.thbps_toast_usingDeleteErr, Toast.LENGTH_SHORT).show();
					break;
				}
				showDeleteDialog();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showDeleteDialog()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(R.string.thBodyParam_delete_msg);

		ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion goes through the parameter's own helper after confirmation; RESULT_OK
				// tells the caller to refresh its list.
				param.getHelper().delete(param);
				setResult(RESULT_OK);
				finish();
			}
		});
		ad.setNegativeButton(R.string.cancel, null);
		ad.show();
	}

	@Override
	public void onParamAdded(BodyParam newParam)
	{
		// Adding and editing both end this screen with RESULT_OK, so the caller refreshes in
		// either case.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onParamEdited(BodyParam param)
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (param != null)
		{
			// Only custom parameters offer delete.
			menu.findItem(R.id.item_delete).setVisible(param.isCustom);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.nd_btn_choose:
				Intent intent = new Intent();
				// The chosen id goes back under "th_bparam_id", the same key used to open this
				// screen.
				intent.putExtra("th_bparam_id", param.id);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				super.onClick(view);
		}
	}
}
