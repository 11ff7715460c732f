/*
 * Full-screen viewer for one equipment configuration's photo, with the exercise name as its title.
 * It first shows the thumbnail stored in the configuration's bytes. Then, if storage is mounted
 * and the photo file exists, it decodes the full file on a background thread and swaps it in on
 * the UI thread, or shows a toast if loading produced no bitmap. The "open in external app" item
 * is offered only while that file exists. Completing a pull-back gesture closes the screen.
 */
package com.torlaria.gymup.presentation.notebooks.training.equipcfg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.Equipcfg;
import com.torlaria.gymup.presentation.base.activity.My1Activity;
import com.google.android.material.appbar.MaterialToolbar;

import ooo.oxo.library.widget.PullBackLayout;

import timber.log.Timber;

/**
 * Показать фото конфигурации снаряжения.
 */
public class EquipCfgPhotoActivity extends My1Activity {
	/**
	 * The caller must supply the configuration id; the default of -1 is passed straight to the
	 * Equipcfg constructor.
	 */
	public static final String EXTRA_EQUIP_CFG_ID = "equip_cfg_id"; // long
	private ImageView iv_photo; // фото

	private Equipcfg mEquipcfg; // текущий

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		MaterialToolbar toolbar = findViewById(R.id.toolbar2);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}

		final long equipCfgId = getIntent().getLongExtra(EXTRA_EQUIP_CFG_ID, -1);

		ThExercise thExercise;
		try {
			mEquipcfg = new Equipcfg(equipCfgId);
			// The handbook exercise is loaded only to provide the toolbar title.
			thExercise = new ThExercise(mEquipcfg.th_exercise_id);
		} catch (NoEntityException e) {
			Timber.e(e);
			handleNoEntityException();
			return;
		}

		PullBackLayout pblLayout = findViewById(R.id.pbl_puller);
		iv_photo = findViewById(R.id.iv_image);


		// Progress, pose and comment views belong to the shared image layout and are unused here.
		findViewById(R.id.pb_progress).setVisibility(View.GONE);
		findViewById(R.id.tv_pose).setVisibility(View.GONE);
		findViewById(R.id.tv_comment).setVisibility(View.GONE);

		// Only a completed pull has an effect: it finishes with any shared-element transition.
		pblLayout.setCallback(new PullBackLayout.Callback() {
			@Override
			public void onPullStart() {
			}

			@Override
			public void onPull(float v) {
			}

			@Override
			public void onPullCancel() {
			}

			@Override
			public void onPullComplete() {
				supportFinishAfterTransition();
			}
		});

		// fill
		getSupportActionBar().setTitle(thExercise.getBestName());
		fillForm();
		mNotTouchScreenOrientation = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.activity_simple_photo, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// mEquipcfg is not null-checked, so this relies on onCreate having loaded it.
		menu.findItem(R.id.menu_openInExtApp).setVisible(StorageHelper.isSdMounted() && mEquipcfg.isPhotoExistOnSD());

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.onBackPressed(); // as toolbar is set as ActionBar
			return true;
		} else if (itemId == R.id.menu_openInExtApp) { // open img in external app
			Intent intent = IntentUtils.getViewImageIntent(mApp, mEquipcfg.getFullPathOnSD());
			if (checkIntent(intent)) {
				startActivity(intent);
				// The viewer closes once the external app has been launched, and stays open if no
				// app can handle the intent.
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Заполняет форму.
	 */
	private void fillForm() {
		// Refreshes the menu so the external-app item reflects the current file state.
		invalidateOptionsMenu();

		// show simple photo (temporary photo)
		if (mEquipcfg.photo != null) {
			// The thumbnail is shown right away as a placeholder until the full image arrives.
			iv_photo.setImageBitmap(MediaHelper.getBitmapSmart(mEquipcfg.photo, mEquipcfg.photo.length));
		}
		// show photo from SD
		if (StorageHelper.isSdMounted() && mEquipcfg.isPhotoExistOnSD()) {
			loadPhotoInThread();
		}
	}

	/**
	 * Пытается загрузить фото с карты памяти.
	 */
	private void loadPhotoInThread() {
		// running the bg task via new thread
		new Thread(() -> {

			try {
				// Any loading error is only logged; the UI step then finds photoFromSD null and
				// shows a toast.
				mEquipcfg.loadPhotoFromSD();
			} catch (Exception e) {
				Timber.e(e);
			}

			// The view is changed only on the UI thread; the background thread only fills
			// mEquipcfg.photoFromSD.
			runOnUiThread(() -> {
				if (mEquipcfg.photoFromSD != null) {
					iv_photo.setImageBitmap(mEquipcfg.photoFromSD);
				} else {
					Toast.makeText(EquipCfgPhotoActivity.this,
							getString(R.string.equipCfg_cantOpenImage_msg), Toast.LENGTH_LONG).show();
				}
				// The menu is checked again after the load attempt, in case the file state has
				// changed.
				invalidateOptionsMenu();
			});
		}).start();
	}
}
