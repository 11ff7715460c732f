/*
 * Full-screen viewer for an exercise's images. `imageType` selects the source: 1 uses the photo
 * methods, with `imagesCount` taken from the photo count; 2 uses the single picture; 3 uses the
 * drawing methods. `updateImage` is the central refresh. It resets the menu, dispatches on
 * `imageType` to a loader, and sets the title and "n/total" subtitle. For type 1 a photo missing
 * from the cache is shown as a placeholder while a background thread loads it. Swipes on the image
 * change `imageNum`, and a pull-back gesture closes the screen. `isCacheWarningShown` is shared by
 * the two permission snackbars.
 */
package com.torlaria.gymup.main.handbooks.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import core.lib.android.util.FileUtils;
import core.lib.android.util.IntentUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.BuyExtendedVersionActivity;
import com.torlaria.gymup.view.BasePhotoActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import ooo.oxo.library.widget.PullBackLayout;

/** Activity для просмотра изображения упражнения. */
public class ThExerciseImageActivity extends BasePhotoActivity {
    private static final String TAG = "gymup-" + ThExerciseImageActivity.class.getSimpleName();

    private ExerciseModel exercise;
    private ImageView imageView;
    private View progressView;
    private float touchStartX;
    /**
     * `imagesCount` stays 0 for any `imageType` other than 1–3, and then swiping is disabled.
     */
    private int imageType,
            imageNum, // номер изображения, начиная с 1
            imagesCount;
    /**
     * Set by either permission snackbar. `loadImageFromCache` and `loadImageAsync` check it, so
     * each of those paths warns at most once per screen.
     */
    private boolean isCacheWarningShown = false;

    public static Intent newIntent(Context context, long thExerciseId, int imageType, int imageNum) {
        Intent intent = new Intent(context, ThExerciseImageActivity.class);
        intent.putExtra("th_exercise_id", thExerciseId);
        intent.putExtra("type", imageType);
        intent.putExtra("num", imageNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_image);
        setSupportActionBar(findViewById(R.id.toolbar2));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.d(true);
        }

        long thExerciseId = getIntent().getLongExtra("th_exercise_id", -1);
        imageType = getIntent().getIntExtra("type", 1);
        imageNum = getIntent().getIntExtra("num", 1); // начиная c 1-й позиции

        PullBackLayout pullBackLayout = findViewById(R.id.pbl_puller);
        imageView = findViewById(R.id.iv_image);
        progressView = findViewById(R.id.pb_progress);

        imageView.setOnTouchListener((v, event) -> {
            // With one image or none, the listener returns false and the touch is left unhandled.
            if (imagesCount <= 1) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // запомнили координату начала смахивания
                    touchStartX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    float touchEndX = event.getX();
                    // A release at the same x as the press counts as a left move, so a plain tap
                    // also advances to the next image.
                    boolean isMoveLeft = touchEndX <= touchStartX;

                    imageNum += isMoveLeft ? 1 : -1;
                    // Any value outside 1..imagesCount resets to 1. With 3 images, going left from
                    // 3 gives 4, which becomes 1. Going right from 1 gives 0, which also becomes
                    // 1, so a right swipe does not wrap to the last image.
                    if (imageNum < 1 || imageNum > imagesCount) {
                        imageNum = 1;
                    }

                    updateImage();
                    break;
            }
            return true;
        });
        pullBackLayout.setCallback(
                new PullBackLayout.b() {
                    @Override
                    public void a(float progress) {
                    }

                    @Override
                    public void b() {
                    }

                    @Override
                    public void c() {
                    }

                    @Override
                    public void a() {
                        // Only this callback acts: a finished pull-back closes the activity.
                        supportFinishAfterTransition();
                    }
                });

        progressView.setVisibility(View.GONE);
        findViewById(R.id.tv_pose).setVisibility(View.GONE);
        findViewById(R.id.tv_comment).setVisibility(View.GONE);
        exercise = new ExerciseModel(thExerciseId);

        switch (imageType) {
            case 1:
                imagesCount = exercise.getPhotosCount();
                break;

            case 2:
                imagesCount = 1;
                break;

            case 3:
                imagesCount = exercise.getDrawingsCount();
                break;
        }
        updateImage();
        isInitialized = true;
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

            case R.id.menu_openInExtApp:
                openInExternalApp();
                return true;

            case R.id.menu_reload:
                // Reload is only offered for type 1. It removes the cached copy of the current
                // photo and then calls `updateImage`, which finds no cached bitmap and starts a
                // fresh async load. A failed deletion is logged and reported, and the reload still
                // runs.
                runWithPermission((PermissionAction) () -> {
                    try {
                        exercise.deletePhotoFromCache(imageNum);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                        Toast.makeText(this, R.string.cantDelImgFromCache, Toast.LENGTH_LONG).show();
                    }
                    updateImage();
                });
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showOpenInExtApp = true;
        boolean showReload = false;
        switch (imageType) {
            case 1:
                // For photos, both items depend on the file at the photo path existing. Reload
                // also requires storage permission. Type 3 always keeps "open in external app"
                // visible.
                showOpenInExtApp = FileUtils.isFileExists(exercise.getPhotoPath(imageNum));
                showReload = showOpenInExtApp && FileUtils.hasStoragePermission(app);
                break;

            case 2:
                showOpenInExtApp = FileUtils.isFileExists(exercise.getPicturePath());
                break;

            case 3:
                break;

            default:
                showOpenInExtApp = false;
                break;
        }

        menu.findItem(R.id.menu_openInExtApp).setVisible(showOpenInExtApp);
        menu.findItem(R.id.menu_reload).setVisible(showReload);
        return super.onPrepareOptionsMenu(menu);
    }

    /** Обновляет изображение в соответствии с параметрами, определёнными при вызове. */
    private void updateImage() {
        // Called first so `onPrepareOptionsMenu` reflects the new `imageNum` before loading
        // starts.
        invalidateOptionsMenu();

        switch (imageType) {
            case 1:
                loadImageFromCache();
                break;

            case 2:
                showImageFromCacheOrFile();
                break;

            case 3:
                showImageFromCache();
                break;
        }

        // если не расширенная версия и открыто не первое изображение
        if (!isExtendedVersion() && imageNum > 1) {
            Snackbar snackbar = Snackbar.make(imageView,
                    R.string.version_advantages_msg, Snackbar.LENGTH_SHORT);
            snackbar.setAction(R.string.msg_know, v -> startActivity(new Intent(
                    ThExerciseImageActivity.this, BuyExtendedVersionActivity.class)));
            snackbar.k();
        }

        // For example, the second of five images gives the subtitle "2/5".
        String sub = imageNum + "/" + imagesCount;
        String title = exercise.name;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.b(title==null ? "" : title);
            actionBar.a(sub);
        }
    }

    /** Загружает изображение из кэша (если нет, то показывает заглушку и загружает в отдельном потоке). */
    private void loadImageFromCache() {
        // If the cache has no bitmap, the placeholder is shown at once and `loadImageAsync` later
        // replaces it. The cache warning appears only when the photo file already exists at its
        // path.
        Bitmap bitmap = exercise.getCachedPhoto(imageNum, FileUtils.canUseCache(app));
        if (bitmap == null) {
            bitmap = exercise.getPhotoPlaceholder(imageNum);
            loadImageAsync();
            if (FileUtils.isFileExists(exercise.getPhotoPath(imageNum)) && !isCacheWarningShown) {
                showCantUseCacheSnackbar();
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    /** Показывает снекбар, что кэш недоступен и требуется разрешение. */
    private void showCantUseCacheSnackbar() {
        Snackbar snackbar = Snackbar.make(imageView, R.string.image_cantUseCache_error, Snackbar.LENGTH_SHORT);
        // "Allow" asks for the permission and, once granted, runs `updateImage` again so the image
        // is re-read with the cache.
        snackbar.setAction(R.string.action_allow, v -> runWithPermission((PermissionAction) () -> updateImage()));
        snackbar.k();
        snackbar.k();
        isCacheWarningShown = true;
    }

    /** Загружает изображение в отдельном потоке (если существует). */
    private void loadImageAsync() {
        progressView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            Bitmap loadedBitmap;

            @Override
            public void run() {
                // `imageNum` may change while the thread runs, for example through a swipe. The
                // number is captured so the load and the later check both refer to the image
                // requested.
                final int oldNum = imageNum; // imageNum может быть изменен
                try {
                    // An `IOException` leaves `loadedBitmap` null. The UI step then just hides the
                    // progress view and keeps the placeholder.
                    loadedBitmap = exercise.loadPhoto(oldNum, FileUtils.canUseCache(app));
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                }

                runOnUiThread(() -> {
                    progressView.setVisibility(View.GONE);
                    // A result for an image the user has already swiped away from is dropped, so
                    // it cannot overwrite the current one.
                    if (oldNum == imageNum && loadedBitmap!=null) {
                        imageView.setImageBitmap(loadedBitmap);
                        if (FileUtils.isExternalStorageWritable() && !FileUtils.hasStoragePermission(app) && !isCacheWarningShown) {
                            showCantCacheSnackbar();
                        }
                    }
                    // Runs even when nothing was shown, because the photo file may now exist and
                    // change which menu items are visible.
                    invalidateOptionsMenu();
                });
            }
        }).start();
    }

    /** Показывает снекбар, что изображение не может быть закэшировано и требуется разрешение. */
    private void showCantCacheSnackbar() {
        Snackbar snackbar = Snackbar.make(imageView, R.string.image_cantCache_error, Snackbar.LENGTH_SHORT);
        // The action only requests the permission. The current image is not reloaded.
        snackbar.setAction(R.string.action_allow, v -> runWithPermission((PermissionAction) () -> { }));
        snackbar.k();
        snackbar.k();
        isCacheWarningShown = true;
    }

    private void showImageFromCache() { // imageNum=1..
        boolean isCanUseCache = FileUtils.canUseCache(app);

        // пытаемся получить битмап для num-го изображения из кэша
        Bitmap bitmap = exercise.getCachedDrawing(imageNum, isCanUseCache);
        // For drawings, a cache miss falls back to `getDrawing`, and the result is set even if it
        // is null.
        if (bitmap == null) {
            bitmap = exercise.getDrawing(imageNum, isCanUseCache);
        }
        imageView.setImageBitmap(bitmap);
    }

    private void showImageFromCacheOrFile() {
        // показать сохранённую заглушку, затем изображение из кэша либо из файла
        if (exercise.imageData!=null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(exercise.imageData, 0, exercise.imageData.length));
        }
        Bitmap bitmap = exercise.getPicture(FileUtils.canUseCache(app));
        if (bitmap == null) {
            if (FileUtils.isExternalStorageWritable() && !FileUtils.hasStoragePermission(app)) {
                showCantUseCacheSnackbar();
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void openInExternalApp() {
        String path = null;
        switch (imageType) {
            case 1:
                path = exercise.getPhotoPath(imageNum);
                break;

            case 2:
                path = exercise.getPicturePath();
                break;

            case 3:
                // For drawings the cached file is preferred over the drawing file. If neither
                // exists, the path stays null and nothing is opened.
                if (FileUtils.isFileExists(exercise.getCachedDrawingPath(imageNum))) {
                    path = exercise.getCachedDrawingPath(imageNum);
                } else if (FileUtils.isFileExists(exercise.getDrawingPath(imageNum))) {
                    path = exercise.getDrawingPath(imageNum);
                }
                break;
        }

        if (path != null) {
            Intent intent = IntentUtils.getOpenFileIntent(app, path);
            // The viewer closes only after an external app was actually started. Without a
            // handler, the screen stays as it is.
            if (canHandleIntent(intent)) {
                startActivity(intent);
                finish();
            }
        }
    }
}
