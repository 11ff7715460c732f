/*
 * Shows one exercise image at a time from an Equipment record, and swipes step through the
 * numbered images. onCreate reads the exercise id and the starting image number from the intent,
 * builds the Equipment and calls showImage. showImage shows a cached bitmap, or else a preview,
 * and may start loadFullImage. loadFullImage fetches the full image on a background thread while
 * holding the Equipment's lock, writes it as JPEG to getImagePath, then posts the result to the UI
 * thread. The isLoaded flag, re-read through invalidateOptionsMenu, decides which menu items
 * onPrepareOptionsMenu shows.
 */
package com.torlaria.gymup.controller.train;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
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
import com.torlaria.gymup.model.train.Equipment;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.MainApplication;
import com.torlaria.gymup.util.Prefs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity that show a image of tExercise's images
 */
public class ThExerciseImageActivity extends AppCompatActivity {
    private static final String TAG = "gymup-" + ThExerciseImageActivity.class.getSimpleName();

    private MainApplication app;
    private Equipment images;
    private boolean loadFailed; // result of the last load, set on the UI thread
    /**
     * Starts from the isAutoloadImages preference. It is switched off after a failed load or a
     * cache delete, so from then on showImage only shows previews while this activity lives.
     */
    private boolean isAutoLoadImages;
    /**
     * True only while the full image for imageNumber is on screen. It drives the visibility of all
     * three menu items in onPrepareOptionsMenu.
     */
    private boolean isLoaded = false;

    private ImageView imageView;
    private View progressBar;

    private boolean isMale;
    private float touchDownX; // for screen changing by flipping
    /**
     * 1-based index of the shown image, taken from the "num" extra, which gives -1 when the extra
     * is absent.
     */
    private int imageNumber;
    private int imagesCount;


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

        // -1 marks a missing exercise id.
        long tExId = getIntent().getLongExtra("th_exercise_id", -1);
        imageNumber = getIntent().getIntExtra("num", -1);
        isMale = getIntent().getBooleanExtra("is_male", true);

        // views
        imageView = (ImageView)findViewById(R.id.iv_image);
        progressBar = findViewById(R.id.pb_progress);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A swipe that ends at or left of where it started, a plain tap included,
                        // moves forward. One that ends further right moves back.
                        boolean isBackSwipe = (event.getX() <= touchDownX);
                        imageNumber += isBackSwipe? 1 : -1;
                        // Any step outside 1..imagesCount resets to image 1. With 3 images, going
                        // forward from 3 gives 4 and resets to 1, and going back from 1 gives 0
                        // and also resets to 1.
                        if (imageNumber < 1 || imageNumber > imagesCount) imageNumber = 1;
                        showImage();
                        break;
                }
                // Returning true consumes the touch, so the view keeps receiving the gesture and
                // ACTION_UP arrives after ACTION_DOWN.
                return true;
            }
        });

        progressBar.setVisibility(View.GONE);

        findViewById(R.id.tv_pose).setVisibility(View.GONE);
        findViewById(R.id.tv_comment).setVisibility(View.GONE);

        // imagesCount is read once here, so the wrap bound used by the touch listener stays fixed
        // for the life of the activity.
        images = new Equipment(this, app.database, tExId);
        imagesCount = images.getImagesCount();
        isAutoLoadImages = Prefs.getBoolean(this, app.preferences, "isAutoloadImages", true);

        showImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_thexercise_image, menu);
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
                    intent.setDataAndType(Uri.parse("file://" + images.getImagePath(imageNumber)), "image/*");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                    Toast.makeText(this, getString(R.string.bp_toast_cantOpenImage),
                            Toast.LENGTH_LONG ).show();
                }
                return true;

            case R.id.mThexImage_loadInGoodQuality:
                // Only image 1 can be loaded on request; later images get a toast instead. Passing
                // true makes a failed load show an error toast.
                if (imageNumber > 1) {
                    Toast.makeText(this, R.string.lm_availableInPRO,
                            Toast.LENGTH_SHORT).show();
                } else {
                    loadFullImage(true);
                }
                return true;

            case R.id.mThexImage_deleteFromCache:
                try {
                    images.deleteCachedImage(imageNumber);
                    // Autoload is switched off so that the showImage call below falls back to the
                    // preview instead of fetching the deleted image again at once.
                    isAutoLoadImages = false;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                    Toast.makeText(this, R.string.cantDelImgFromCache,
                            Toast.LENGTH_LONG).show();
                }
                showImage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mThexImage_loadInGoodQuality).setVisible(!isLoaded);
        menu.findItem(R.id.mThexImage_deleteFromCache).setVisible(isLoaded);
        menu.findItem(R.id.item_openInExtApp).setVisible(isLoaded);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Show a image of current imageNumber.
     * If the image is cached it is shown, else a preview is shown and,
     * when autoload is on, the full image is loaded.
     */
    private void showImage() {
        // isLoaded is cleared and the menu refreshed first, so the menu reflects the new image
        // until a cached or loaded bitmap confirms it.
        isLoaded = false;
        invalidateOptionsMenu();

        if (images.isImageCached(imageNumber)) { // if image loaded
            imageView.setImageBitmap(images.getCachedImage(imageNumber));
            isLoaded = true;
        } else {
            imageView.setImageDrawable(images.getPreviewImage(imageNumber));
            isLoaded = false;
            // A load started here passes false, so an automatic failure shows no toast but still
            // switches off autoload.
            if (isAutoLoadImages) loadFullImage(false);
        }

        if (imageNumber>1) { // show version advantages snack for images after the first
            Snackbar snackbar = Snackbar.make(imageView, R.string.version_advantages_msg, Snackbar.LENGTH_SHORT);

            snackbar.e(Color.WHITE);
            snackbar.setAction(R.string.msg_know, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.showProVersionInfo(ThExerciseImageActivity.this);
                }
            }).show();
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
        invalidateOptionsMenu();

        // Subtitle such as "2/5" for the second of five images.
        String msgNumber = imageNumber +"/"+ imagesCount;
        String poseMsg = images.name;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.a(poseMsg==null? "" : poseMsg);
            actionBar.b(msgNumber==null? "" : msgNumber);
        }
    }

    /**
     * Runs loading full image to images.loadedImage, saves it to the cache file and shows it
     */
    private void loadFullImage(final boolean showErrorToast){
        // The progress bar stays visible until the UI-thread callback hides it, whether the load
        // succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);

        // The number is captured on the UI thread before the thread starts, so the result is
        // cached under the image that was requested, even if the user swipes meanwhile.
        final int tmpImageNumber = imageNumber;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                final Bitmap loaded;

                // Every load thread shares images.loadedImage. The lock keeps another thread from
                // replacing it between loadImage and the read below.
                synchronized (images) {
                    try {
                        images.loadImage(tmpImageNumber); // loads image to images.loadedImage
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                        failed = true;
                    }
                    // The bitmap is copied to a local while the lock is still held, so the file
                    // write and the UI update use this thread's own result.
                    loaded = failed ? null : images.loadedImage;
                }

                if (loaded == null) {
                    failed = true;
                } else {
                    try {
                        // The bitmap is written at JPEG quality 100 to the same path the external
                        // viewer opens.
                        FileOutputStream out = new FileOutputStream(images.getImagePath(tmpImageNumber));
                        loaded.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                        failed = true;
                    }
                }
                final boolean tmpLoadFailed = failed;

                // post results to the UI thread to show the image
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFailed = tmpLoadFailed;
                        if (loadFailed) {
                            if (showErrorToast) {
                                Toast.makeText(ThExerciseImageActivity.this, 
                                        getString(R.string.loadImgProblem), 
                                        Toast.LENGTH_LONG).show();
                            }
                            // On failure autoload is switched off, so later swipes do not retry in
                            // the background.
                            isLoaded = false;
                            isAutoLoadImages = false;
                        } else if (tmpImageNumber == imageNumber) {
                            imageView.setImageBitmap(loaded);
                            isLoaded = true;
                        }
                        invalidateOptionsMenu();
                    }
                });
            }
        }).start();
    }
}
