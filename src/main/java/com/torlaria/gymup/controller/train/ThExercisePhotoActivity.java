/*
 * Shows the single photo of an exercise. onCreate builds an Equipment from the "th_exercise_id"
 * extra, puts its name in the toolbar and calls showPhoto. showPhoto decodes the preview bytes
 * into the view. When hasPhoto is true, it then loads the full photo on a background thread and
 * posts the result to the UI thread, where the photo replaces the preview or a toast reports the
 * failure. The open-in-another-app menu item appears only once images.photo is set.
 */
package com.torlaria.gymup.controller.train;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.train.Equipment;
import com.torlaria.gymup.controller.MainApplication;

/**
 * Activity that shows a photo of tExercise
 */
public class ThExercisePhotoActivity extends AppCompatActivity {
    private static final String TAG = "gymup-" + ThExercisePhotoActivity.class.getSimpleName();

    private MainApplication app;
    private Equipment images;
    private boolean loadFailed; // set by the loading thread

    private ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        app = (MainApplication) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.a(true);
        }

        long tExId = getIntent().getLongExtra("th_exercise_id", -1);

        // views
        imageView = (ImageView)findViewById(R.id.iv_image);
        findViewById(R.id.pb_progress).setVisibility(View.GONE);
        findViewById(R.id.tv_pose).setVisibility(View.GONE);
        findViewById(R.id.tv_comment).setVisibility(View.GONE);

        images = new Equipment(this, app.database, tExId);
        getSupportActionBar().a(images.name);

        showPhoto();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_simple_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.item_openInExtApp:
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + images.getPhotoPath()), "image/*");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() == null? "error" : e.getMessage());
                    Toast.makeText(this, getString(R.string.bp_toast_cantOpenImage),
                            Toast.LENGTH_LONG ).show();
                }
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // photo stays null until loadPhoto succeeds, so the item appears after the
        // invalidateOptionsMenu call in the UI-thread callback.
        menu.findItem(R.id.item_openInExtApp).setVisible(images.photo != null);
        return super.onPrepareOptionsMenu(menu);
    }

    private void showPhoto() {
        invalidateOptionsMenu();

        if (images.previewBytes != null) { // if there is image, show it
            // The whole preview buffer, from offset 0 to its length, is decoded into a bitmap.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(images.previewBytes, 0, images.previewBytes.length));
        }

        // start load big image
        if (images.hasPhoto()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset at the start of each load so that an earlier failure does not carry
                    // over. The flag is written on this thread and read in the UI-thread callback
                    // below.
                    loadFailed = false;

                    try {
                        images.loadPhoto(); // loads photo to images.photo
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                        loadFailed = true;
                    }

                    // post results to the UI thread to show the image
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadFailed) {
                                Toast.makeText(ThExercisePhotoActivity.this,
                                        getString(R.string.bp_toast_cantOpenImage),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // On success the full photo replaces the preview shown earlier.
                                imageView.setImageBitmap(images.photo);
                            }
                            invalidateOptionsMenu();
                        }
                    });
                }
            }).start();
        }
    }
}
