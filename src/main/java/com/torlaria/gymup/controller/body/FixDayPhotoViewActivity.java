/*
 * Shows one body-measurement photo full screen with its pose name or date and its comment, and
 * lets the user swipe through neighbouring photos. onCreate reads the photo id and two flags from
 * the intent, builds the BodyPhoto and calls updateView, which draws whatever is already loaded
 * and, if needed, loads the image on a background thread before drawing it on the UI thread. A
 * swipe replaces the current photo with a neighbour, either from the photo's own helper or, when
 * looping by pose, a neighbour of the same pose. An edit returned from FixDayPhotoActivity reloads
 * the photo and sets photoChanged, so that going back reports RESULT_OK to the caller.
 */
package com.torlaria.gymup.controller.body;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.MainApplication;
import com.torlaria.gymup.model.body.BodyDataHelper;
import com.torlaria.gymup.model.body.BodyPhoto;
import com.torlaria.gymup.util.Prefs;

/**
 * Активность для просмотра фото замера
 */
public class FixDayPhotoViewActivity extends AppCompatActivity
{
	private static final String logTag = "gymup-" + FixDayPhotoViewActivity.class.getSimpleName();
	/**
	 * Request code for the edit screen; onActivityResult matches it to know when to reload the
	 * photo.
	 */
	private final int editRequestCode = 1;

	private ActionBar actionBar;
	private MainApplication app;
	private BodyPhoto photo;
	private ImageView photoView;
	private TextView poseView;
	private TextView commentView;
	/**
	 * Written by the loader thread and read by the UI-thread callback that the same thread posts
	 * once it is done; it is cleared at the start of each load.
	 */
	private boolean loadFailed;
	/**
	 * X position of the last ACTION_DOWN on the image; ACTION_UP compares against it to pick the
	 * swipe direction.
	 */
	private float touchDownX;

	/**
	 * When set, swipes use the pose-based neighbours and the label shows the measurement date
	 * instead of the pose name.
	 */
	private boolean isLoopByPose; // зациклить фото замеров по позе
	/**
	 * When set, onPrepareOptionsMenu hides the delete, edit and history items.
	 */
	private boolean isFromHistory;
	/**
	 * Set only after an edit screen returns RESULT_OK; onBackPressed turns it into this screen's
	 * own RESULT_OK.
	 */
	private boolean photoChanged = false; // были ли изменения в данных

	/**
	 * Обновляет экран и при необходимости загружает фото в фоне
	 */
	private void updateView()
	{
		// Which menu items are visible depends on photo.bitmap and photo.pose, so the menu is
		// rebuilt for every photo shown.
		invalidateOptionsMenu();

		// Bytes already held are drawn at once, so there is an image on screen before, or without,
		// the background load.
		if (photo.imageBytes != null)
		{
			photoView.setImageBitmap(BitmapFactory.decodeByteArray(
				photo.imageBytes, 0, photo.imageBytes.length));
		}

		// loadImage runs off the main thread, and its result is applied through runOnUiThread
		// because views may only be touched from the main thread.
		if ( photo.needsLoading() )
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					loadFailed = false;
					try {
						photo.loadImage();
					} catch (Exception e) {
						Log.e(logTag,(e.getMessage() == null)?"error":e.getMessage());
						loadFailed = true;
					}

					// On success this shows photo.bitmap, and the menu is rebuilt again so the
					// open-in-external-app item can appear now that a bitmap exists.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (loadFailed) {
								Toast.makeText(FixDayPhotoViewActivity.this,
									getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
							} else {
								photoView.setImageBitmap(photo.bitmap);
							}
							invalidateOptionsMenu();
						}
					});
				}
			}).start();
		}

		if (actionBar != null) {
			actionBar.setTitle(R.string.fixDayPhotoView_activity_title);
		}

		// In pose loop mode every photo shares one pose, so the date of the measurement is shown
		// instead; otherwise the pose name is shown, and the label is hidden when there is no
		// pose.
		if (isLoopByPose) {
			poseView.setVisibility(View.VISIBLE);
			poseView.setText( Prefs.formatDate(photo.getHelper().date, "dd.MM.yyyy"));
		}
		else {
			if ( photo.pose == null )
				poseView.setVisibility(View.GONE);
			else {
				poseView.setVisibility(View.VISIBLE);
				poseView.setText(photo.pose.name);
			}
		}
		if ( photo.comment == null )
			commentView.setVisibility(View.GONE);
		else {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(photo.comment);
		}
	}

	/**
	 * The photo is removed through its own helper only after the user confirms; RESULT_OK then
	 * tells the caller to refresh, and the screen closes.
	 */
	private void confirmDelete()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(R.string.fixDayPhoto_delete_msg);

		ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				photo.getHelper().deletePhoto(photo);
				setResult(RESULT_OK);
				finish();
			}
		});
		ad.setNegativeButton(R.string.no, null);
		ad.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens leave the photo and photoChanged as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case editRequestCode:
				// Rebuilt from the database by id so that changes saved in the edit screen are
				// shown.
				photo = new BodyPhoto(this, app.db, photo.id);
				updateView();
				photoChanged = true;
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		if ( photoChanged )
			setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		app = (MainApplication) getApplication();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// -1 when the extra is missing.
		long photoId = getIntent().getLongExtra("bphoto_id", -1);
		isLoopByPose = getIntent().getBooleanExtra("is_loop_by_pose", false);
		isFromHistory = getIntent().getBooleanExtra("is_from_history", false);

		photoView = (ImageView) findViewById(R.id.iv_image);
		poseView = (TextView) findViewById(R.id.tv_pose);
		commentView = (TextView) findViewById(R.id.tv_comment);

		// The shared layout's progress bar is not used on this screen.
		findViewById(R.id.pb_progress).setVisibility(View.GONE);

		photoView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isNext;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						break;
					// Releasing right of the press point goes back; anything else goes forward,
					// including a tap with no movement. Example: down at x=300, up at x=120, so
					// isNext is true.
					case MotionEvent.ACTION_UP:
						if (event.getX() > touchDownX) {
							isNext = false;
						} else {
							isNext = true;
						}

						if (!isLoopByPose) {
							BodyPhoto photoToOpen = null;
							if (isNext) {
								photoToOpen = photo.getHelper().getNextPhoto(photo);
							} else
								photoToOpen = photo.getHelper().getPrevPhoto(photo);

							// Nothing changes when there is no neighbour or the helper hands back
							// the same photo, for example at either end of the sequence.
							if (photoToOpen != null && photoToOpen.id != photo.id) {
								photo = photoToOpen;
								updateView();
							}
						} else {
							// Pose-based neighbours come from a new helper on the app database
							// rather than from the photo's own helper.
							BodyDataHelper helper = new BodyDataHelper(FixDayPhotoViewActivity.this, app.db);

							BodyPhoto pp = null;
							if (isNext) {
								pp = helper.getNextPhotoByPose(photo);
							} else
								pp = helper.getPrevPhotoByPose(photo);

							if (pp != null && pp.id != photo.id) {
								photo = pp;
								updateView();
							}
						}
						break;
				}
				// The touch is always consumed, so each gesture gets both its DOWN and its UP
				// event here.
				return true;
			}
		});

		photo = new BodyPhoto(this, app.db, photoId);
		updateView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_body_photo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.item_delete:
				confirmDelete();
				break;
			case R.id.item_edit:
				intent = new Intent(this, FixDayPhotoActivity.class);
				// The edit screen receives the photo id under the key "measure_id".
				intent.putExtra("measure_id", photo.id);
				startActivityForResult(intent, editRequestCode);
				break;
			case R.id.item_history:
				intent = new Intent(this, ThBodyPoseHistoryActivity.class);
				// Reached only while the item is visible, which onPrepareOptionsMenu allows only
				// when the photo has a pose.
				intent.putExtra("th_bpose_id", photo.pose.id);
				startActivity(intent);
				break;
			case R.id.item_openInExtApp:
				try {
					intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// Passes the image file to any external viewer as a file URI and closes this
					// screen; if starting that viewer throws, a toast is shown and the screen
					// stays open.
					intent.setDataAndType(Uri.parse("file://" + photo.getFilePath()), "image/*");
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Opening in another app is offered only once the bitmap has been loaded.
		menu.findItem(R.id.item_openInExtApp).setVisible(photo.bitmap != null);
		menu.findItem(R.id.item_history).setVisible(!isFromHistory && photo.pose != null);
		menu.findItem(R.id.item_delete).setVisible(!isFromHistory);
		menu.findItem(R.id.item_edit).setVisible(!isFromHistory);

		return super.onPrepareOptionsMenu(menu);
	}
}
