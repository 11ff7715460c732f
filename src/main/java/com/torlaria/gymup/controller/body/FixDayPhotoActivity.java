/*
 * Hosts FixDayPhotoFragment for adding a photo to a day or editing an existing one, passing both
 * ids from the intent. The photo id is read from the "measure_id" extra, and when present the
 * BodyPhoto is loaded into the public photo field. Saving or updating a photo sets RESULT_OK and
 * finishes.
 */
package com.torlaria.gymup.controller.body;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.body.BodyPhoto;
import com.torlaria.gymup.controller.BaseActivity;

/**
 * Фото тела. Одна дата
 */
public class FixDayPhotoActivity extends BaseActivity implements FixDayPhotoFragment.PhotoListener {
    private static final String TAG = "gymup-" + FixDayPhotoActivity.class.getSimpleName();
    /**
     * Null unless a photo id arrives in the intent.
     */
    public BodyPhoto photo = null;


    @Override
    public void onPhotoSaved(BodyPhoto photo) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPhotoUpdated(BodyPhoto photo) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long fixday_id = getIntent().getLongExtra("fixday_id", -1);
        long photo_id = getIntent().getLongExtra("measure_id", -1); // will be -1 if create new photo
        if(photo_id != -1) {
            photo = new BodyPhoto(this, app.db, photo_id);
        }

        m frag = null;
        if (savedInstanceState != null) {
            frag = e().a(fragmentContainer.getId());
        }
        if (frag == null) {
            // Either id is -1 when its extra is missing; in add mode photo_id is -1.
            frag = FixDayPhotoFragment.newInstance(fixday_id, photo_id);

            y fragmentTransaction = e().a();
            fragmentTransaction.b(fragmentContainer.getId(), frag);
            fragmentTransaction.b();
        }

        setCurrentFragment(frag);
        setLayoutMode(3);
        setNavigationMode(3);

        setActivityTitle(getString(R.string.fixDayPhoto_activity_title));
    };
}
