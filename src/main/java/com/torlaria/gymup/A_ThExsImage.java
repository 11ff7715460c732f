/*
 * Shows the numbered preview images of one exercise, chosen by the th_exercise_id and num intent
 * extras, and steps to the next image on each tap. showImg uses a cached SD image when allowed and
 * present, otherwise the drawable from getImg, and wraps back to image 1 when loading fails. The
 * load label fetches the current image on a worker thread, saves it as JPEG and hands the result
 * to the UI thread. The context menu opens or deletes the cached file, and the database helper
 * stays open until onDestroy.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.ThExercise;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class A_ThExsImage extends Activity implements View.OnClickListener{
	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;

	private ThExercise th_exercise;
	private int currNum;
	/**
	 * Written by the worker thread and read in the UI callback it posts; reset to false at the
	 * start of each load.
	 */
	private Boolean isError;
	private ImageView iv_image;
	private TextView tv_load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		iv_image = (ImageView) findViewById(R.id.im_iv_image);
		tv_load = (TextView) findViewById(R.id.im_tv_load);
		tv_load.setOnClickListener(this);
		iv_image.setOnClickListener(this);

		th_exercise = new ThExercise(cntxt, sqdb, getIntent().getLongExtra("th_exercise_id", -1) );
		currNum = getIntent().getIntExtra("num", -1);
		th_exercise.parseImgsLine();
		showImg();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Opens the image's context menu instead and returns false, so no options menu of its own
		// is shown.
		iv_image.showContextMenu();
		return false;
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Items are added only when the current image file exists on SD; otherwise the menu stays
		// empty.
		if ( th_exercise.isImgExistOnSD(currNum) ){
			menu.add(Menu.NONE, GlblStatic.IDM_OPEN_IN_EXT_APP, Menu.NONE, getString(R.string.openInExtApp));
			menu.add(Menu.NONE, GlblStatic.IDM_DEL_IMG_FROM_CACHE, Menu.NONE, getString(R.string.delImgFromCache));
		}
	}

	@Override 
	public boolean onContextItemSelected(MenuItem item) { 
		Intent intent;
		switch (item.getItemId()) {
		case GlblStatic.IDM_OPEN_IN_EXT_APP: // open ext
			try{
				intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);				
				Uri uri = Uri.parse("file://" + th_exercise.getFullPathOnSD(currNum) );
				intent.setDataAndType(uri, "image/*");
				startActivity(intent);
				finish();
			} catch (Exception e){				
				Toast.makeText(cntxt, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
			}
			break;
		case GlblStatic.IDM_DEL_IMG_FROM_CACHE: // del
			try {
				th_exercise.deleteImgFromSD(currNum);
			} catch (Exception e) {
				Toast.makeText(cntxt, R.string.cantDelImgFromCache, Toast.LENGTH_LONG).show();				
			}
			// Runs even if deletion failed, so the view reflects what is now on SD.
			showImg();
			break;
		}
		return true; 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_iv_image:
			// There is no upper bound here; showImg's IOException branch wraps back to image 1
			// when the next image can't be loaded.
			currNum++;
			showImg();
			break;
		case R.id.im_tv_load:
			// Loading is allowed for every image when APP_IS_PRO_VERSION is set, otherwise only
			// for numbers up to 1.
			if ( GlblStatic.APP_IS_PRO_VERSION || currNum <= 1)
				showLoadImgFromSDProcessDialog();
			else
				Toast.makeText(cntxt, getString(R.string._availableInPRO), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sqhelper.close();
	}


	/* load img process ========================================================================== */
	private void showLoadImgFromSDProcessDialog() {
		final ProgressDialog progress = ProgressDialog.show(cntxt, null, getString(R.string.loadingImgNotify), true);
		new Thread(new Runnable() {			
			@Override
			public void run() {
				isError = false;

				try {
					// Network and file work run off the UI thread; an IOException or a null
					// imgFromSD afterwards both count as failure.
					th_exercise.loadPhotoFromInternet(currNum);
				} catch (IOException e) {
					isError = true;
				}
				if ( th_exercise.imgFromSD == null)
					isError = true;
				else{ // image loaded
					// save img in folder
					try {
						OutputStream stream = new FileOutputStream(th_exercise.getFullPathOnSD(currNum));
						// Saved as JPEG at quality 100 to getFullPathOnSD(currNum), the same path
						// the open-in-app item uses.
						th_exercise.imgFromSD.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.close();
					} catch (IOException e) {
						isError = true;
					}
				}
				
				// Views may only be touched on the UI thread, so the toast, label and bitmap
				// update are posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isError)
							Toast.makeText(cntxt, getString(R.string.loadImgProblem), Toast.LENGTH_LONG).show();
						else{
							tv_load.setVisibility(View.GONE);
							iv_image.setImageBitmap(th_exercise.imgFromSD);
						}
						try {
							progress.dismiss();
						} catch (IllegalArgumentException e) {
							// The dialog's window went away with the activity that created it.
						}
					}
				});
			}
		}).start();
	}


	/* Shows current image ======================================================================= */
	private void showImg(){
		try {
			// The SD copy is shown only if it exists and either APP_IS_PRO_VERSION is set or this
			// is image 1; only then is the context menu registered.
			if ( (GlblStatic.APP_IS_PRO_VERSION || currNum == 1) && th_exercise.isImgExistOnSD(currNum) ){
				iv_image.setImageBitmap(th_exercise.getImgFromSD(currNum));
				tv_load.setVisibility(View.GONE);
				registerForContextMenu(iv_image);
			}else{				
				iv_image.setImageDrawable(th_exercise.getImg(currNum));				
				// The load label is hidden for numbers past bbImgMaleAmount and shown otherwise.
				if ( currNum > th_exercise.bbImgMaleAmount)
					tv_load.setVisibility(View.GONE);
				else
					tv_load.setVisibility(View.VISIBLE);
					
			}			
			iv_image.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.im_tv_imgNum)).setText(String.valueOf(currNum));
		} catch (IOException e) {
			// An IOException on image 1 means there is nothing to show, so the screen closes. For
			// any later number it falls back to 1; for example, a failure at 4 shows image 1.
			if ( currNum == 1){
				finish(); // current exercise has not any preview - close activity
			}else{ // go to first image
				currNum = 1;
				showImg();
			}			
		}
	}

}
