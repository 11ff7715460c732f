/*
 * Shows and edits one equipment configuration for a workout exercise through EquipCfgFragment, or
 * creates a new one when "equipcfg_id" is -1. The fragment's callbacks end the screen with a
 * result, and only a newly saved configuration returns its id in the result extra "equipcfg_id".
 * For an existing configuration the menu offers cloning, using it for the exercise, and deleting
 * it after a confirmation dialog.
 */
package com.torlaria.gymup.main.notebooks.training.equipcfg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.notebooks.training.Exercise;
import com.torlaria.gymup.view.BaseActivity;

public class EquipCfgActivity extends BaseActivity {
	private static final String TAG = "gymup-" + EquipCfgActivity.class.getSimpleName();
	/**
	 * Null in creation mode; the menu methods check it before showing items that read it.
	 */
	private EquipCfg equipCfg;
	private Exercise wExercise;

	public static Intent createIntent(Context ctx, long equipCfgId, long wExerciseId) {
		Intent intent = new Intent(ctx, EquipCfgActivity.class);
		intent.putExtra("equipcfg_id", equipCfgId);
		intent.putExtra("wExerciseId", wExerciseId);
		return intent;
	}

	private void showDeleteConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.b(R.string.equipCfg_delete_msg);
		// Deletion and RESULT_OK happen only in the confirming action; the negative button does
		// nothing.
		builder.c(R.string.action_delete, (d, which) -> {
			EquipCfgRepository.getInstance().delete(equipCfg);
			setResult(RESULT_OK);
			finish();
		});
		builder.a(R.string.action_no, null);
		builder.c();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long equipCfgId = getIntent().getLongExtra("equipcfg_id", -1);
		long wExerciseId = getIntent().getLongExtra("wExerciseId", -1);

		// Only a real id loads a configuration, so equipCfg stays null when creating.
		if (equipCfgId != -1) {
			equipCfg = new EquipCfg(equipCfgId);
		}

		wExercise = new Exercise(wExerciseId);

		setDisplayMode(3);

		Fragment fragment = null;
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}

		if (fragment == null) {
			// Example: launched with id 7 the fragment gets 7; launched with -1 it gets -1 and
			// works in creation mode.
			long exId = (equipCfg != null) ? equipCfg.id : -1;
			fragment = EquipCfgFragment.newInstance(exId, wExercise.id);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(fragmentContainer.getId(), fragment);
			fTrans.commit();
		}

		((EquipCfgFragment) fragment).setCallback(new EquipCfgFragment.EquipCfgCallback() {

			@Override
			public void onCancel() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onEquipCfgSaved(EquipCfg equipCfg) {
				// Only the save path returns data, so the caller can pick up the new id; an update
				// finishes with RESULT_OK and no data.
				Intent resultData = new Intent();
				resultData.putExtra("equipcfg_id", equipCfg.id);
				setResult(RESULT_OK, resultData);
				finish();
			}

			@Override
			public void onEquipCfgUpdated(EquipCfg equipCfg) {
				setResult(RESULT_OK);
				finish();
			}

		});

		setFragment(fragment);
		setBackMode(2);
		setTitles(getString(R.string.equipCfg_activity_title));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflating only for an existing configuration keeps the item handlers below from reaching
		// equipCfg.id while it is null.
		if (equipCfg != null) {
			getMenuInflater().inflate(R.menu.activity_equipcfg, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Clone and use both store equipCfg.id on the exercise and finish with RESULT_OK.
			case R.id.item_clone:
				EquipCfgRepository.getInstance().duplicate(equipCfg);
				wExercise.setEquipCfgId(equipCfg.id);
				setResult(RESULT_OK);
				finish();
				return true;
			case R.id.item_use:
				wExercise.setEquipCfgId(equipCfg.id);
				setResult(RESULT_OK);
				finish();
				return true;
			case R.id.menu_delete:
				showDeleteConfirmation();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (equipCfg != null) {
			menu.findItem(R.id.menu_delete).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
