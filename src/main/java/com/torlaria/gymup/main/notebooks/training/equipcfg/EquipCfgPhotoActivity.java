/*
 * Full-screen viewer for an equipment configuration's photo, titled with the exercise name.
 * refreshView first shows the photo bytes held by the configuration, then, when storage is
 * available and a photo file exists, loads that file on a worker thread, or first asks for storage
 * permission, and swaps the bitmap in on the UI thread. The open-in-another-app item is shown only
 * while that file exists.
 */
package com.torlaria.gymup.main.notebooks.training.equipcfg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import common.android.util.helpers.IntentUtils;
import common.android.util.helpers.StorageUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.handbooks.exercise.ExerciseModel;
import com.torlaria.gymup.view.BasePhotoActivity;
import com.google.android.material.snackbar.Snackbar;

import ooo.oxo.library.widget.PullBackLayout;

public class EquipCfgPhotoActivity extends BasePhotoActivity {
    private static final String TAG = "gymup-" + EquipCfgPhotoActivity.class.getSimpleName();
    /**
     * Built once in onCreate from "equip_cfg_id" and read by both the UI and the loader thread.
     */
    private EquipCfg equipCfg;

    private ImageView imageView;

    private void refreshView() {
        // Menu visibility depends on the photo file, so onPrepareOptionsMenu is made to run again.
        invalidateOptionsMenu();

        byte[] phBa = equipCfg.photo;
        // The stored bytes give an image at once; the file load may replace it later.
        if (phBa != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(phBa, 0, phBa.length);
            imageView.setImageBitmap(bmp);
        }

        if (StorageUtils.isStorageAvailable() && equipCfg.hasPhotoFile()) {  // пробуем загрузить фото с устройства
            // Without permission nothing is read; the request's action hands the same load to
            // requestStoragePermission.
            if (StorageUtils.hasStoragePermission(context)) {
                loadPhotoInBackground();
            } else {
                showPermissionRequest();
            }
        }
    }

    private void loadPhotoInBackground() {
        // The file read runs off the main thread, and view changes go back through runOnUiThread
        // because views may only be touched on the UI thread.
        new Thread(() -> {
            try {
                equipCfg.loadPhotoBitmap();
            } catch (Exception e) {
                // getMessage can be null, so "error" is logged instead; the failure goes no
                // further, and the UI step decides from photoBitmap alone.
                Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
            }

            runOnUiThread(() -> {
                Bitmap bmp = equipCfg.photoBitmap;
                // A null bitmap shows a toast and keeps whatever image is already set.
                if (bmp == null) {
                    Toast.makeText(this, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
                } else {
                    imageView.setImageBitmap(bmp);
                }
                // Invalidated again after the load so the menu reflects the file state once
                // loading ends.
                invalidateOptionsMenu();
            });
        }).start();
    }

    private void showPermissionRequest() {
        Snackbar snackbar = Snackbar.make(imageView, R.string.photo_noSdPermission_msg, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.action_allow, v -> requestStoragePermission(this::loadPhotoInBackground));
        snackbar.k();
        snackbar.k();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.d(true);
        }

        // -1 when the extra is absent; the configuration is still built from it.
        long id = getIntent().getLongExtra("equip_cfg_id", -1);

        PullBackLayout pullBackLayout = findViewById(R.id.pbl_puller);
        imageView = findViewById(R.id.iv_image);
        // These views from the shared image layout are hidden because this screen fills none of
        // them.
        findViewById(R.id.pb_progress).setVisibility(View.GONE);
        findViewById(R.id.tv_pose).setVisibility(View.GONE);
        findViewById(R.id.tv_comment).setVisibility(View.GONE);

        equipCfg = new EquipCfg(id);
        ExerciseModel exercise = new ExerciseModel(equipCfg.exerciseId);

        pullBackLayout.setCallback(new PullBackLayout.b_2() {
            @Override
            public void a(float fraction) {
            }

            @Override
            public void a() {
                supportFinishAfterTransition();
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }
        });

        getSupportActionBar().b(exercise.name);

        refreshView();

        // Set only after the first refreshView has run.
        initialized = true;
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
            case R.id.menu_openInExtApp:
                // The screen finishes only when some app can handle the view intent; otherwise it
                // stays open.
                Intent intent = IntentUtils.createViewImageIntent(context, equipCfg.getPhotoFile());
                if (canStartActivity(intent)) {
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same condition as refreshView's file load, so the item appears only when there is a file
        // to open.
        menu.findItem(R.id.menu_openInExtApp).setVisible(StorageUtils.isStorageAvailable() && equipCfg.hasPhotoFile());
        return super.onPrepareOptionsMenu(menu);
    }

}
