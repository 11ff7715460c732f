/*
 * Shows the photo of one equipment configuration on a screen with its own toolbar. onCreate loads
 * the config and its equipment from the "equip_cfg_id" extra, hides the progress, pose and comment
 * views of the image layout, and calls showImage. showImage first draws any locally stored photo
 * bytes. If the config has a remote photo, it then loads it on a background thread and hands the
 * outcome back to the UI thread through the loadFailed field. The open-in-other-app item is
 * visible only while equipCfg.image is set, so the menu is invalidated before and after loading.
 */
package com.torlaria.gymup.controller.train;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.a_2;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.train.EquipCfg;
import com.torlaria.gymup.model.train.Equipment;
import com.torlaria.gymup.controller.MainApplication;

public class EquipCfgPhotoActivity extends e {
    private static final String TAG = "gymup-" + EquipCfgPhotoActivity.class.getSimpleName();

    private MainApplication app;
    private EquipCfg equipCfg;
    private ImageView imageView;
    /**
     * Written by the loader thread and read in the UI-thread runnable it posts afterwards.
     */
    private boolean loadFailed;

    private void showImage(){
        invalidateOptionsMenu(); // служит для обновления меню

        // Local bytes are decoded first so the view shows something while a remote load runs. A
        // null photo leaves the view unchanged.
        if (equipCfg.photo != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(equipCfg.photo, 0, equipCfg.photo.length));
        }

        // загружаем фото в фоновом потоке
        if (equipCfg.hasRemotePhoto()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cleared at the start of each load so an earlier failure cannot mark this
                    // load as failed.
                    loadFailed = false;
                    try {
                        equipCfg.loadPhoto();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                        loadFailed = true;
                    }

                    // The toast, the image view and the menu must be touched on the UI thread, so
                    // the outcome is posted back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadFailed){
                                Toast.makeText(EquipCfgPhotoActivity.this,
                                        getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
                            } else {
                                // On success the bitmap is read from equipCfg.image, the same
                                // field that onPrepareOptionsMenu tests.
                                imageView.setImageBitmap(equipCfg.image);
                            }
                            invalidateOptionsMenu(); // обновить меню
                        } // run
                    });
                } // run
            }).start();
        } // if
    }


    /* CallBacks */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        app = (MainApplication) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        a(toolbar);
        a_2 actionBar = f();
        if (actionBar != null) {
            actionBar.a(true);
        }

        long equipCfgId = getIntent().getLongExtra("equip_cfg_id", -1);
        imageView = (ImageView) findViewById(R.id.iv_image);

        // The shared image layout has progress, pose and comment views that this screen does not
        // use.
        findViewById(R.id.pb_progress).setVisibility(View.GONE);
        findViewById(R.id.tv_pose).setVisibility(View.GONE);
        findViewById(R.id.tv_comment).setVisibility(View.GONE);

        equipCfg = new EquipCfg(this, app.db, equipCfgId);
        Equipment eq = new Equipment(this, app.db, equipCfg.equipmentId);
        f().a(eq.name);

        showImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_simple_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // открыть в стороннем приложении
            case R.id.item_openInExtApp:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.parse("file://" + equipCfg.getImagePath()),
                            "image/*");
                    startActivity(intent);
                    // The screen closes only after the external viewer started without an
                    // exception.
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                    Toast.makeText(EquipCfgPhotoActivity.this,
                            getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case android.R.id.home:
                // The toolbar's home arrow acts like Back.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden until a bitmap is loaded, so there is nothing to open before then or after a
        // failed load.
        menu.findItem(R.id.item_openInExtApp).setVisible(equipCfg.image != null);
        return super.onPrepareOptionsMenu(menu);
    }
}
