/*
 * Shows one exercise's images full screen, one at a time, from one of three sources chosen by the
 * launch type: images bundled in assets (with a cached or downloaded full version), the exercise's
 * replaced custom images, or user photos identified by GUID strings. The 1-based mCurrNum selects
 * the image, and it changes through horizontal swipes, a 500 ms slideshow run on a main-thread
 * Handler, or the reload action. Every change goes through showImg, which draws the image,
 * refreshes the menu, sets the "n/total" subtitle and may show an upgrade snackbar. Pulling the
 * layout back closes the screen.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExPhoto;
import com.torlaria.gymup.presentation.base.activity.My1Activity;
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ooo.oxo.library.widget.PullBackLayout;

import timber.log.Timber;

/**
 * Exercise image activity.
 * "num" param - order number of the image
 */
public class ThExerciseImageActivity extends My1Activity {
    /**
     * Intent extra keys; the exercise id is omitted when there is no exercise, and onCreate then
     * reads the default -1.
     */
    private static final String EXTRA_TH_EXERCISE_ID = "th_exercise_id";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_NUM = "num";
    private static final String EXTRA_GUIDS = "guids";

    /**
     * Values for EXTRA_TYPE that decide where images come from and how mImagesAmount is counted; a
     * missing type is treated as TYPE_INNER_IMAGES.
     */
    public static final int TYPE_INNER_IMAGES = 1;
    public static final int TYPE_REPLACED_IMAGES = 2;
    public static final int TYPE_PHOTO = 3;

    private View mViProgress;
    private ImageView mIvImage;
    private ThExercise mThExercise;

    private int mType;
    /**
     * Kept in the range 1..mImagesAmount by every path that changes it; showPhoto and
     * viewInExternalApp subtract one to index mPhotos.
     */
    private int mCurrNum; // current num of image (int order)
    private float
            mFirstTouchedPlaceX; // положение, в котором был осуществлен "первый клик"

    private final List<ThExPhoto> mPhotos = new ArrayList<>();

    /**
     * Drives which of play or pause is shown in the menu and guards startAnimation and
     * stopAnimation against double posting or removal.
     */
    private boolean isAnimating = false;
    private final Handler mHandler = new Handler();
    private int mImagesAmount;

    /**
     * Slideshow step: advances one image and wraps past the last back to 1, so with 3 images the
     * order is 1, 2, 3, 1. It reposts itself every 500 ms until stopAnimation removes it.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrNum++;
            if (mCurrNum < 1 || mCurrNum > mImagesAmount)
                mCurrNum = 1;
            showImg();
            /* Restart the periodic runnable */
            mHandler.postDelayed(this, 500);
        }
    };
    /**
     * -1 means no snackbar has been shown yet, so the 5-second gap check always passes the first
     * time.
     */
    private long mLastSnackbarTime = -1;


    /**
     * A null exercise puts no id extra, so the activity runs with mThExercise left null; only the
     * photo type handles that, and the title then falls back to a generic string.
     */
    public static Intent getIntent(
            Context context, ThExercise thExercise, int type, int num) {
        Intent intent = new Intent(context, ThExerciseImageActivity.class);
        if (thExercise != null) {
            intent.putExtra(EXTRA_TH_EXERCISE_ID, thExercise.id);
        }
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NUM, num);
        return intent;
    }

    /**
     * Photo mode: the GUID list gives both the number of images and their order, and num is the
     * 1-based position to open at.
     */
    public static Intent getIntent(Context context, ThExercise thExercise, int num, ArrayList<String> mPhotoGuids) {
        Intent intent = getIntent(context, thExercise, TYPE_PHOTO, num);
        intent.putStringArrayListExtra(EXTRA_GUIDS, mPhotoGuids);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar2));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // init data
        long thExerciseId = getIntent().getLongExtra(EXTRA_TH_EXERCISE_ID, -1);
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_INNER_IMAGES);
        mCurrNum = getIntent().getIntExtra(EXTRA_NUM, 1);
        ArrayList<String> photoGuids = getIntent().getStringArrayListExtra(EXTRA_GUIDS);

        // The exercise is loaded only when an id was passed; if it no longer exists, onCreate
        // returns early through handleNoEntityException before any view is set up.
        if (thExerciseId != -1) {
            try {
                mThExercise = new ThExercise(thExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
                handleNoEntityException();
                return;
            }
        }

        PullBackLayout pullbackLayout = findViewById(R.id.pbl_puller);

        mIvImage = findViewById(R.id.iv_image);
        mViProgress = findViewById(R.id.pb_progress);

        // Swipe handling: with one image or none the touch is not consumed. Any touch stops the
        // slideshow. The image changes on finger-up only, by comparing its x with the x at
        // finger-down.
        mIvImage.setOnTouchListener((view, event) -> {
            if (mImagesAmount <= 1)
                return false;

            stopAnimation();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mFirstTouchedPlaceX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    // Equal x values count as a left scroll, so a tap without movement also moves
                    // to the next image.
                    boolean isLeftScroll = event.getX() <= mFirstTouchedPlaceX;

                    // прокрутка влево - следующее изображение, иначе - предыдущее
                    mCurrNum += (isLeftScroll) ? 1 : (-1);
                    // Any value outside 1..mImagesAmount resets to 1: with 4 images, swiping
                    // forward from 4 gives 5 and then 1, and swiping back from 1 gives 0 and then
                    // 1.
                    if (mCurrNum < 1 || mCurrNum > mImagesAmount)
                        mCurrNum = 1;
                    showImg();
                    break;
            }
            return true;
        });
        pullbackLayout.setCallback(new PullBackLayout.Callback() {
            @Override
            public void onPullStart() {
            }

            @Override
            public void onPull(float progress) {
            }

            @Override
            public void onPullCancel() {
            }

            @Override
            public void onPullComplete() {
                supportFinishAfterTransition();
            }
        });

        // The progress indicator stays hidden until loadFromServer starts a download; the pose and
        // comment views of the shared layout are not used here.
        mViProgress.setVisibility(View.GONE);
        findViewById(R.id.tv_pose).setVisibility(View.GONE);
        findViewById(R.id.tv_comment).setVisibility(View.GONE);

        // mImagesAmount must be set before showImg, because the subtitle, the touch handler and
        // the play and pause visibility all read it.
        switch (mType) {
            case TYPE_INNER_IMAGES:
                mImagesAmount = mThExercise.getAssetsImagesAmount();
                break;
            case TYPE_REPLACED_IMAGES:
                mImagesAmount = mThExercise.getCustomImageAndThumbsAmount();
                break;
            case TYPE_PHOTO:
                mImagesAmount = photoGuids.size();
                for (String guid : photoGuids) {
                    mPhotos.add(new ThExPhoto(guid));
                }
                break;
        }
        showImg();
        // Set only after the first image is shown.
        mNotTouchScreenOrientation = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending slideshow step so it does not keep posting itself while the screen
        // is not in front.
        stopAnimation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_thexercise_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isOpenExtVisible = false, isRefreshVisible = false;

        // Reload is offered only for bundled images that already have a full-size file on storage,
        // because reload works by deleting that file. The external viewer is offered for bundled
        // images only when that file exists, and always for the other types.
        switch (mType) {
            case TYPE_INNER_IMAGES:
                isOpenExtVisible = StorageHelper.isFileExists(mThExercise.getInnerImageSdPath(mCurrNum));
                isRefreshVisible = isOpenExtVisible;
                break;
            case TYPE_REPLACED_IMAGES:
            case TYPE_PHOTO:
                isOpenExtVisible = true;
                break;
        }
        menu.findItem(R.id.menu_openInExtApp).setVisible(isOpenExtVisible);
        menu.findItem(R.id.menu_reload).setVisible(isRefreshVisible);
        // Play and pause show only when there is more than one image, and exactly one of them
        // shows depending on isAnimating.
        menu.findItem(R.id.menu_play).setVisible(mImagesAmount > 1 && !isAnimating);
        menu.findItem(R.id.menu_pause).setVisible(mImagesAmount > 1 && isAnimating);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_openInExtApp) {
            viewInExternalApp();
            return true;
        } else if (id == R.id.menu_reload) {
            // Deleting the stored file makes showImg find no full image, so it shows the asset
            // thumbnail and downloads again. A failed delete is reported, but the image is still
            // redrawn.
            try {
                mThExercise.deleteInnerImageFromSD(mCurrNum);
            } catch (Exception e) {
                Timber.e(e);
                Toast.makeText(this, R.string.thExercise_cantDelImgFromCache_error, Toast.LENGTH_LONG).show();
            }
            showImg();
            return true;
        } else if (id == R.id.menu_play) {
            startAnimation();
            return true;
        } else if (id == R.id.menu_pause) {
            stopAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startAnimation() {
        if (isAnimating)
            return;

        // post runs the first step as soon as possible, so the slideshow moves on at once rather
        // than after 500 ms.
        mHandler.post(mRunnable);
        isAnimating = true;
        invalidateOptionsMenu();
    }

    private void stopAnimation() {
        if (!isAnimating)
            return;

        mHandler.removeCallbacks(mRunnable);
        isAnimating = false;
        invalidateOptionsMenu();
    }

    /**
     * Opens the current image's file in another app and closes this screen; nothing happens when
     * the source gives no path for the current image, or when checkIntent rejects the intent.
     */
    private void viewInExternalApp() {
        String path = null;
        switch (mType) {
            case TYPE_INNER_IMAGES:
                path = mThExercise.getInnerImageSdPath(mCurrNum);
                break;
            case TYPE_REPLACED_IMAGES:
                path = mThExercise.getExistCustomImagePath(mCurrNum);
                break;
            case TYPE_PHOTO:
                path = mPhotos.get(mCurrNum - 1).getExistPhotoPath();
                break;
        }
        if (path == null)
            return;

        Intent intent = IntentUtils.getViewImageIntent(mApp, path);
        if (checkIntent(intent)) {
            startActivity(intent);
            finish();
        }
    }

    /*
    Show img in view
     */
    private void showImg() {
        // The menu is invalidated first because reload and the external viewer depend on the file
        // of the new mCurrNum.
        invalidateOptionsMenu();

        switch (mType) {
            case TYPE_INNER_IMAGES:
                showInnerImage();
                break;
            case TYPE_REPLACED_IMAGES:
                showCustomImage();
                break;
            case TYPE_PHOTO:
                showPhoto();
                break;
        }
        // Example subtitle: the second of five images gives "2/5".
        showProAdvantagesSnackbarIfNecessary();

        String title;
        String subtitle = mCurrNum + "/" + mImagesAmount;

        if (mThExercise == null)
            title = getString(R.string.msg_exercise);
        else
            title = mThExercise.getBestName();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title != null ? title : "");
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * The snackbar is skipped for full-access users, on the first image, within 5000 ms of the
     * previous one, and until the configured time has passed since first launch. For example,
     * paging to image 2 at 3 s and image 3 at 6 s, with the first shown at 3 s, shows no second
     * one.
     */
    private void showProAdvantagesSnackbarIfNecessary() {
        if (mApp.isFullAccess())
            return;

        if (mCurrNum <= 1)
            return;

        if (System.currentTimeMillis() - mLastSnackbarTime < 5000)
            return;

        if (System.currentTimeMillis() - mApp.getFirstLaunchTime() < ConfigManager.INSTANCE.getSuggestProOnExerciseImageAfter())
            return;

        Snackbar.make(mIvImage, R.string.main_advantages_msg, Snackbar.LENGTH_SHORT)
                .setAction(R.string.msg_know, view -> {
                    startActivity(new Intent(this, PurchaseActivity.class));
                    FbManager.logEvent("startBuyAct_thExImage");
                })
                .show();
        // The timestamp is recorded only when a snackbar is actually shown, so skipped calls do
        // not push the next one back.
        mLastSnackbarTime = System.currentTimeMillis();
    }

    /**
     * Falls back to the small asset thumbnail at once so something is visible while the full image
     * downloads in the background.
     */
    private void showInnerImage() {
        Bitmap image = mThExercise.getInnerImageFromSD(mCurrNum);
        if (image == null) {
            image = mThExercise.getInnerThumbFromAssets(mCurrNum);
            loadFromServer();
        }
        mIvImage.setImageBitmap(image);
    }

    private void showPhoto() {
        ThExPhoto photo = mPhotos.get(mCurrNum - 1);

        // An animated GIF, if present, is loaded through Glide with both disk and memory caching
        // off. Otherwise a still bitmap is shown, using the full photo when it can be read and the
        // thumbnail when it cannot.
        String gifPath = photo.getSdOriginPathForGif();
        if (StorageHelper.isFileExists(gifPath)) {
            Glide.with(this)
                    .load(gifPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mIvImage);
        } else {
            Bitmap bitmap = photo.getOrigin();
            if (bitmap == null) {
                bitmap = photo.getThumb();
            }
            mIvImage.setImageBitmap(bitmap);
        }
    }

    private void showCustomImage() {
        // сначала ищем gif файл, затем обычное изображение
        String gifPath = mThExercise.getCustomImageSdPathForGif(mCurrNum);
        if (StorageHelper.isFileExists(gifPath)) {
            Glide.with(this)
                    .load(gifPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mIvImage);
        } else {
            Bitmap bitmap = mThExercise.getCustomImageFromSd(mCurrNum);
            if (bitmap == null) {
                bitmap = mThExercise.getCustomThumbFromSd(mCurrNum);
            }
            mIvImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Загрузка изображения с сервера по требованию
     */
    private void loadFromServer() {
        // Made visible on the main thread before the worker starts; the worker's posted UI block
        // hides it again whether or not the download succeeded.
        mViProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            Bitmap bitmap;

            @Override
            public void run() {
                // The number is captured at download start so the result can be dropped if the
                // user has moved to another image by the time it arrives.
                final int num = mCurrNum;

                try {
                    // An IOException leaves bitmap null, so only the progress indicator and menu
                    // are updated and the thumbnail stays.
                    bitmap = mThExercise.getInnerImageFromServer(num);
                } catch (IOException e) {
                    Timber.e(e);
                }
                runOnUiThread(() -> {
                    mViProgress.setVisibility(View.GONE);
                    if (num == mCurrNum && bitmap != null) {
                        mIvImage.setImageBitmap(bitmap);
                    }
                    // update state in optionsMenu
                    invalidateOptionsMenu();
                });
            }
        }).start();
    }

}
