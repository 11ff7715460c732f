/*
 * Shows one body photo full-screen and lets the user swipe to its neighbours, either among photos
 * of the same date or among photos of the same pose, depending on the launch mode. onCreate loads
 * the starting photo, builds a date navigator from that photo's date and calls showPhoto, which
 * the touch listener calls again after each successful swipe. showPhoto displays the stored
 * thumbnail at once, loads the full bitmap on a worker thread and swaps it in on the UI thread.
 * Because the menu is invalidated before and after that load, the "open in external app" item
 * appears only while a full bitmap is loaded.
 */
package com.torlaria.gymup.controller.body;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.util.DateUtils;
import com.torlaria.gymup.model.body.BodyPhoto;
import com.torlaria.gymup.model.body.BodyPhotoDateNavigator;
import com.torlaria.gymup.model.body.PosePhotoNavigator;
import com.torlaria.gymup.controller.MainApplication;

public class BodyPhotoActivity extends AppCompatActivity {

    /**
     * Shared application database, used to build every photo, navigator and title lookup on this
     * screen.
     */
    public SQLiteDatabase database;
    private BodyPhoto currentPhoto;
    private ImageView imageView;
    private BodyPhotoDateNavigator dateNavigator;
    private float touchStartX;
    /**
     * loadFailed is written by the loader thread and read by the UI runnable it posts; it is reset
     * at the start of each load, so a failure on one photo does not carry over to the next.
     */
    private boolean loopByPose, loadFailed;

    /**
     * Menu is invalidated first so the external-app item hides while the new photo's bitmap is
     * still unloaded.
     */
    private void showPhoto() {
        invalidateOptionsMenu();
        if (currentPhoto.thumbnail != null){
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(currentPhoto.thumbnail, 0, currentPhoto.thumbnail.length));
        }
        if (currentPhoto.hasImage()) {
            // Decoding the full image off the UI thread keeps swipes responsive; the thumbnail set
            // above stays visible until this finishes.
            new Thread(new Runnable() {
                public void run() {
                    loadFailed = false;
                    try {
                        currentPhoto.loadBitmap();
                    } catch (Exception e) {
                        Log.e("gymup_controller", e.getMessage() == null ? "error" : e.getMessage());
                        loadFailed = true;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (loadFailed) {
                                Toast.makeText(BodyPhotoActivity.this, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
                            } else {
                                imageView.setImageBitmap(currentPhoto.bitmap);
                            }
                            // Second invalidation re-runs onPrepareOptionsMenu now that bitmap may
                            // be non-null.
                            invalidateOptionsMenu();
                        }
                    });
                }
            }).start();
        }
        // In pose mode every photo shares a pose, so the title shows the photo's date instead; in
        // date mode it shows the pose name, or the date when the photo has no pose.
        getSupportActionBar().setTitle(loopByPose ?
                DateUtils.formatDate(new BodyPhotoDateNavigator(this, database, currentPhoto.dateId).date, "dd.MM.yyyy") :
                (currentPhoto.pose == null ? DateUtils.formatDate(currentPhoto.getDateNavigator().date, "dd.MM.yyyy") : currentPhoto.pose.name)
        );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        database = ((MainApplication) getApplication()).db;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar2));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 when the extra is absent; it is passed to BodyPhoto unchecked.
        long bPhotoId = getIntent().getLongExtra("bphoto_id", -1);
        loopByPose = getIntent().getBooleanExtra("is_loop_by_pose", false);

        imageView = (ImageView) findViewById(R.id.im_iv_image);
        // The progress view from the shared layout is hidden; this screen gives no progress
        // indication during the background load.
        findViewById(R.id.im_pb_progress).setVisibility(View.GONE);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Anything not moving right counts as a left swipe, including a tap with
                        // no movement: down at x=300 and up at x=120 or x=300 both give
                        // swipeLeft=true and go to the next photo.
                        final boolean swipeLeft = event.getX() > touchStartX ? false : true;

                        if (!loopByPose) { // open next (or prev) photo
                            BodyPhoto photo = swipeLeft ? dateNavigator.getNext(currentPhoto) : dateNavigator.getPrev(currentPhoto);
                            // A null result or the same id means there is no neighbour in that
                            // direction, so the current photo stays and nothing reloads.
                            if (photo != null && photo.id != currentPhoto.id) {
                                currentPhoto = photo;
                                showPhoto();
                            }
                        } else { // open next (or prev) by pose
                            // A new pose navigator is built on each swipe from the current photo,
                            // unlike the date navigator, which is fixed at the starting photo's
                            // date.
                            PosePhotoNavigator poseNavigator = new PosePhotoNavigator(BodyPhotoActivity.this, database);
                            BodyPhoto photo = swipeLeft ? poseNavigator.getNext(currentPhoto) : poseNavigator.getPrev(currentPhoto);
                            if (photo != null && photo.id != currentPhoto.id) {
                                currentPhoto = photo;
                                showPhoto();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what makes the view receive the
                // matching ACTION_UP.
                return true;
            }
        });

        currentPhoto = new BodyPhoto(this, database, bPhotoId);
        // Built once from the starting photo's date; date-mode swipes always navigate within that
        // date.
        dateNavigator = new BodyPhotoDateNavigator(this, database, currentPhoto.dateId);
        showPhoto();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.om_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.mThexImage_openInExtApp:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Hands the file path to any viewer that accepts images; on success this
                    // screen closes, and any exception from building or starting the intent shows
                    // the same toast as a failed load instead.
                    intent.setDataAndType(Uri.parse("file://" + currentPhoto.getImagePath()), "image/*");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden until showPhoto's background load has put a full bitmap on the current photo.
        menu.findItem(R.id.mThexImage_openInExtApp).setVisible(currentPhoto.bitmap != null);

        return super.onPrepareOptionsMenu(menu);
    }
}
