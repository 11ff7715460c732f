/*
 * Full-screen pager over a list of body photos whose ids arrive as "bphoto_ids", starting at
 * "bphoto_pos". bPhotos is the shared state: the pager adapter builds pages from it, and
 * currentPosition indexes it for delete, edit, the external-app action and the menu. Deleting or
 * editing changes the list, rebuilds all pages and sets photoChanged. That flag makes leaving the
 * screen, by back or by the pull-back callback body, return RESULT_OK so the caller can refresh.
 */
package com.torlaria.gymup.main.notebooks.body.bphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.lib.core.utils.DateUtils;
import common.lib.core.utils.IntentUtils;
import common.lib.core.utils.StorageUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BasePhotoActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.library.widget.PullBackLayout;

public class BPhotoViewActivity extends BasePhotoActivity {
	private static final String TAG = "gymup-" + BPhotoViewActivity.class.getSimpleName();
	/**
	 * Index-aligned with the pager pages; each entry is built from one id of the intent array.
	 */
	private List<BPhoto> bPhotos = new ArrayList<>();
	private ActionBar actionBar;
	private ViewPager viewPager;
	private FrameLayout rootLayout;
	private PhotoPagerAdapter pagerAdapter;
	/**
	 * Zero-based index into bPhotos, kept in step with the selected page.
	 */
	private int currentPosition;
	private boolean photoChanged=false; // для отслеживания, меняли ли просмотренное фото

	/**
	 * Passes a one-based counter to the action bar, e.g. index 0 of three photos gives "1/3";
	 * actionBar must already be assigned.
	 */
	private void setCurrentPosition(int newPos) {
		currentPosition = newPos;
		actionBar.a((currentPosition + 1) + "/" + bPhotos.size());
	}

	private void showDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.b(R.string.fixDayPhoto_delete_msg);
		// The photo is taken from the list before it is removed there, so the body manager deletes
		// the shown photo and not its neighbour.
		dialog.c(R.string.action_delete, (dialog1, which) -> {
            // удаляем фото
            app.getBodyManager().removeBPhoto(bPhotos.get(currentPosition));

            bPhotos.remove(currentPosition);

            // Deleting the only remaining photo leaves nothing to page through, so the activity
            // finishes with RESULT_OK at once.
            if (bPhotos.size() == 0) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                photoChanged = true;
                pagerAdapter.notifyDataSetChanged();
                // показываем следующее фото
                setCurrentPosition(viewPager.getCurrentItem());
            }
        });
		dialog.a(R.string.action_no, null);
		dialog.c();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request code 1 is the edit started from the menu. The photo is reloaded from its id so
		// its page shows the saved changes. The menu is invalidated because the external-app item
		// depends on where the photo is stored.
		if (requestCode == 1) { // редактирование BPhoto
			invalidateOptionsMenu();
			// BPhoto фиксируем в листе
			bPhotos.set(currentPosition, new BPhoto(bPhotos.get(currentPosition).id));
			pagerAdapter.notifyDataSetChanged();
			photoChanged = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Without a delete or edit, no result is set here.
		if (photoChanged) {
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}

	// Pager adapter – View while sliding images
	public class PhotoPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		PhotoPagerAdapter(Context ctx) {
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View itemView = inflater.inflate(R.layout.activity_image7, view, false);

			final ImageView imageView = itemView.findViewById(R.id.iv_image);
			TextView tvMainInfo = itemView.findViewById(R.id.tv_mainInfo);
			TextView tvComment = itemView.findViewById(R.id.tv_comment);

			BPhoto bPhoto = bPhotos.get(position);
			String dateStr = DateUtils.formatDateTime(app, bPhoto.fixTime);
			// The pose name is appended after " • " only when the photo has a pose, meaning
			// thBPoseId is not -1.
			tvMainInfo.setText(
					(bPhoto.thBPoseId == -1) ? dateStr : dateStr + " • " + bPhoto.getPose().name);
			tvComment.setVisibility(View.GONE);
			// The comment row is hidden unless the photo's comment is non-null.
			if (bPhoto.comment != null) {
				tvComment.setVisibility(View.VISIBLE);
				tvComment.setText(bPhoto.comment);
			}
			Bitmap img = null;
			// The full bitmap is loaded only when external storage is available and the storage
			// permission is held. Otherwise, or if loading yields null, the preview bitmap is
			// shown.
			if (StorageUtils.isExternalStorageAvailable() && bPhoto.isOnSdCard()) { // нужно грузить с SD
				if (StorageUtils.hasStoragePermission(app)) {
					img = bPhoto.loadBitmap();
				} else {
					showNoPermissionSnackbar();
				}
			}
			imageView.setImageBitmap((img == null) ? bPhoto.getPreviewBitmap() : img);

			view.addView(itemView);
			return itemView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which the
			// delete, edit and permission paths rely on.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return bPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// The cast requires the root of the page layout to be a FrameLayout.
			view.removeView((FrameLayout) object);
		}

		private void showNoPermissionSnackbar() {
			Snackbar snackbar = Snackbar.make(rootLayout, R.string.photo_noSdPermission_msg, Snackbar.LENGTH_SHORT);
			// Once permission is granted, rebuilding the pages reruns instantiateItem, which can
			// then load the full bitmaps.
			snackbar.setAction(R.string.action_allow, view -> {
                // after the permission is granted, the pages are rebuilt
                requestPermission((BasePhotoActivity.PermissionAction) () -> {
                    pagerAdapter.notifyDataSetChanged();
                });
            });
			snackbar.k();
			snackbar.k();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_body_photo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// show menu "open in external app" only if image on disk
		boolean isShowExtAppMenu = StorageUtils.isExternalStorageAvailable()
				&& bPhotos.get(currentPosition).isOnSdCard();
		menu.findItem(R.id.menu_openInExtApp).setVisible(isShowExtAppMenu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar menu items
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.menu_delete:
				showDeleteDialog();
				return true;
			case R.id.menu_edit:
				// Request code 1 ties the edit result to the reload in onActivityResult.
				Intent intent = BPhotoActivity.newBPhotoIntent(this, bPhotos.get(currentPosition).id);
				startActivityForResult(intent, 1);
				return true;
			case R.id.menu_openInExtApp:
				Intent intent1 = IntentUtils.getOpenImageIntent(app, bPhotos.get(currentPosition).getFilePath());
				// The external app is started, and this screen closed, only when some activity can
				// handle the intent.
				if (canResolveIntent(intent1)) {
					startActivity(intent1);
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		long[] bPhotoIds = getIntent().getLongArrayExtra("bphoto_ids");
		int startChosenPos = getIntent().getIntExtra("bphoto_pos", 0);
		// Each id becomes one BPhoto in the same order, so "bphoto_pos" indexes both the id array
		// and the pager.
		for (long l : bPhotoIds) {
			bPhotos.add(new BPhoto(l));
		}

		PullBackLayout mPuller = (PullBackLayout) findViewById(R.id.pbl_puller);
		rootLayout = findViewById(R.id.fl_root);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new PhotoPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// The page listener is added after this call, so the starting page is not reported through
		// onPageSelected; setCurrentPosition is called explicitly at the end instead.
		viewPager.setCurrentItem(startChosenPos);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int newPos) {
				setCurrentPosition(newPos);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});


		mPuller.setCallback(new PullBackLayout.Callback() {
			@Override
			public void a() {
				if (photoChanged) {
					setResult(Activity.RESULT_OK);
				}
				supportFinishAfterTransition();
			}

			@Override
			public void b() {

			}

			@Override
			public void c() {

			}

			@Override
			public void onPull(float v) {

			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.d(true);
			actionBar.c(R.string.bphoto_viewPhoto_title);
		}

		// Must follow the action bar lookup, since setCurrentPosition writes the counter through
		// actionBar.
		setCurrentPosition(startChosenPos);
		isInitialized = true;
	}

}
