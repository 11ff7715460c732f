/*
 * Edit form for an equipment configuration's description and photo. It rebuilds the configuration
 * and workout exercise from its arguments, or starts from a blank configuration when the id is -1.
 * A camera shot or gallery pick is staged as a file at StorageHelper.NEW_TMP_IMAGE_PATH, while a
 * 200-size JPEG thumbnail goes into the configuration's photo bytes. The Done button moves the
 * staged file to a name based on the current time, stamps the configuration, adds or saves it, and
 * reports back through EquipCfgListener. Two flags record that a new, not yet saved photo is
 * pending.
 */
package com.torlaria.gymup.presentation.notebooks.training.equipcfg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.Equipcfg;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.EquipcfgManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import timber.log.Timber;

public class EquipCfgInfoAeFragment extends MyFragment {
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private final static String ARGUMENT_EQUIPCFG_ID = "equipcfg_id";
    private final static String ARGUMENT_WEXERCISE_ID = "wexercise_id";

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    private final int REQUEST_GALLERYPHOTO = 1;
    private final int REQUEST_CAMERAPHOTO = 2;

    private WExercise mWExercise;
    private Equipcfg mEquipcfg = null;
    /**
     * Set when a new photo has been staged in the temp file; Done consumes it and moves that file
     * into place.
     */
    private boolean mIsTempPhotoLoaded = false;
    /**
     * Once a new photo is staged, tapping the preview opens the temp file in an external viewer,
     * because EquipCfgPhotoActivity reloads the configuration by id and would not show the unsaved
     * image.
     */
    private boolean mIsForbidInnerViewingForPhoto = false;

    private EditText mEtDescription;
    private ImageView mIvPhoto;
    private MaterialButton mBtnMakePhoto, mBtnChooseFromGallery, mBtnDone;

    /**
     * May be null; both callbacks are checked before use, and the host activity sets it after
     * creating or restoring the fragment.
     */
    private EquipCfgListener mEquipCfgListener;

    public interface EquipCfgListener {
        void onEquipcfgAdded(Equipcfg equipcfg);
        void onEquipcfgEdited(Equipcfg equipcfg);
    }

    public EquipCfgInfoAeFragment() {
    }

    /**
     * An equipcfgId of -1 means "create new": the button reads "add", and Done calls the manager's
     * add instead of save.
     */
    public static EquipCfgInfoAeFragment newInstance(long equipcfgId, long wexerciseId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_EQUIPCFG_ID, equipcfgId);
        args.putLong(ARGUMENT_WEXERCISE_ID, wexerciseId);

        EquipCfgInfoAeFragment fragment = new EquipCfgInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_equipcfg, container, false);

        // With no arguments no view is created at all.
        if (getArguments() == null) {
            return null;
        }
        long equipCfgId = getArguments().getLong(ARGUMENT_EQUIPCFG_ID, -1);
        long wExerciseId = getArguments().getLong(ARGUMENT_WEXERCISE_ID, -1);
        try {
            if (equipCfgId != -1) {
                mEquipcfg = new Equipcfg(equipCfgId);
            }
            mWExercise = new WExercise(wExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            // A missing entity is handed to the host activity, and returning null leaves the
            // fragment without a view.
            mAct.handleNoEntityException();
            return null;
        }
        mEtDescription = v.findViewById(R.id.et_description);
        mIvPhoto = v.findViewById(R.id.iv_photo);
        mBtnMakePhoto = v.findViewById(R.id.btn_makePhoto);
        mBtnChooseFromGallery = v.findViewById(R.id.btn_chooseFromGallery);
        mBtnDone = v.findViewById(R.id.btn_mainAction);

        // Add mode starts from an empty configuration, so the fields below show its default
        // comment and photo.
        if (mEquipcfg == null) {
            mEquipcfg = new Equipcfg();
        }
        mEtDescription.setText(mEquipcfg.comment);
        if (mEquipcfg.photo != null) {
            // The stored thumbnail bytes are decoded for the preview; a configuration without a
            // photo leaves the ImageView unchanged.
            mIvPhoto.setImageBitmap(MediaHelper.getBitmapSmart(mEquipcfg.photo, mEquipcfg.photo.length));
        }
        mBtnDone.setText(equipCfgId == -1 ? R.string.action_add : R.string.action_save);
        // The add/edit decision is passed as params[0] and captured by the Done handler.
        setListeners(equipCfgId == -1);
        return v;
    }

    /**
     * Only params[0] is read, so every caller must pass at least one value; true means add, false
     * means save.
     */
    private void setListeners(final boolean... params) {
        // photo
        mIvPhoto.setOnClickListener(v -> {
            // Taps are ignored until a photo exists, either stored or newly staged.
            if (mEquipcfg.photo == null) return;
            if (mIsForbidInnerViewingForPhoto) {
                Intent intent = IntentUtils.getViewImageIntent(mApp, StorageHelper.NEW_TMP_IMAGE_PATH);
                if (mAct.checkIntent(intent)) {
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mAct, EquipCfgPhotoActivity.class);
                intent.putExtra(EquipCfgPhotoActivity.EXTRA_EQUIP_CFG_ID, mEquipcfg._id);
                startActivity(intent);
            }
        });

        // The camera app is told to write its image to the shared temp path, which the
        // REQUEST_CAMERAPHOTO branch then reads.
        mBtnMakePhoto.setOnClickListener(v -> {
            Intent intent = IntentUtils.getCameraIntent(mApp, StorageHelper.NEW_TMP_IMAGE_PATH);
            if (mAct.checkIntent(intent)) {
                startActivityForResult(intent, REQUEST_CAMERAPHOTO);
            }
        });

        mBtnChooseFromGallery.setOnClickListener(v -> {
            Intent intent = IntentUtils.getPickPhotoIntent();
            if (mAct.checkIntent(intent)) {
                startActivityForResult(intent, REQUEST_GALLERYPHOTO);
            }
        });
        // button "Done"
        mBtnDone.setOnClickListener(v -> {
            // Rejects the form only when both the trimmed description and the photo are empty;
            // either one alone is enough.
            if (mEtDescription.getText().toString().trim().equals("") // description is empty
                    && mEquipcfg.photo == null) { // photo is empty
                Toast.makeText(mAct, R.string.error_noFieldAreFilled, Toast.LENGTH_LONG).show();
                return;
            }

            // The untrimmed text is stored; trimming was used only for the emptiness check.
            mEquipcfg.comment = mEtDescription.getText().toString();
            if (mIsTempPhotoLoaded) {
                // The flag is cleared before the rename, so a second tap on Done does not try to
                // move the temp file again.
                mIsTempPhotoLoaded = false;
                // The file name is the current time in milliseconds plus ".jpg"; getFullPathOnSD
                // presumably builds its target from this name.
                mEquipcfg.photoNameOnSD = System.currentTimeMillis() + ".jpg";
                try { // rename photo
                    File tempPhoto = new File(StorageHelper.NEW_TMP_IMAGE_PATH);
                    // A failed rename only shows a toast; the record is still added or saved, with
                    // the new file name.
                    if (!tempPhoto.renameTo(new File(mEquipcfg.getFullPathOnSD()))) {
                        Toast.makeText(mAct, R.string.error_cantRenameFile, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(mAct, R.string.error_error2, Toast.LENGTH_SHORT).show();
                }
            }
            // The timestamp is refreshed on both add and edit.
            mEquipcfg.addDateTime = System.currentTimeMillis();
            // Links the configuration to the handbook exercise behind the workout exercise.
            mEquipcfg.th_exercise_id = mWExercise.getThExercise().id;

            if (params[0]) {
                EquipcfgManager.get().add(mEquipcfg);
                // The exercise is linked using the _id read right after add.
                mWExercise.setEquipCfg(mEquipcfg._id);
                if (mEquipCfgListener != null) {
                    mEquipCfgListener.onEquipcfgAdded(mEquipcfg);
                }
                FbManager.logEvent("equipment_added");
            } else {
                mEquipcfg.save();
                if (mEquipCfgListener != null) {
                    mEquipCfgListener.onEquipcfgEdited(mEquipcfg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed camera and gallery results leave the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_GALLERYPHOTO:
                if (imageReturnedIntent != null) {
                    Uri imgUri = imageReturnedIntent.getData();
                    Bitmap originalBmp = null;

                    try {
                        // If decoding fails, originalBmp stays null and the rest of the branch is
                        // skipped, so nothing is staged.
                        originalBmp = MediaStore.Images.Media.getBitmap(mAct.getContentResolver(), imgUri);
                    } catch (IOException e) {
                        Timber.e(e);
                        Toast.makeText(mAct, R.string.photo_errorGettingImgFromGallery_error, Toast.LENGTH_SHORT).show();
                    }

                    if (originalBmp != null) {
                        // Thumbnail size 200 is the size of what gets stored in the photo bytes
                        // and shown in the preview.
                        Bitmap thumbBmp = MediaHelper.getThumbnail(originalBmp, 200);

                        // make temp file in StorageHelper.NEW_TMP_IMAGE_PATH
                        try {
                            // The picked image is copied into the temp path so that Done can
                            // rename it like a camera shot. The rotation step below reads that
                            // same path, so the copy has to come first.
                            MyLib.saveFileFromUri(mAct, imgUri, StorageHelper.NEW_TMP_IMAGE_PATH);
                        } catch (Exception e) {
                            Timber.e(e);
                            Toast.makeText(mAct, R.string.photo_errorCopyImgFromGallery_error, Toast.LENGTH_SHORT).show();
                        }

                        Bitmap thumbRotatedBmp = MediaHelper.getRotatedImg(thumbBmp, StorageHelper.NEW_TMP_IMAGE_PATH);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG quality 100; the stored bytes are this rotated thumbnail, not the
                        // full image.
                        thumbRotatedBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        mEquipcfg.photo = baos.toByteArray();
                        mIsTempPhotoLoaded = true;

                        mIvPhoto.setImageBitmap(thumbRotatedBmp);
                        mIvPhoto.setVisibility(View.VISIBLE);
                        mIsForbidInnerViewingForPhoto = true;
                    }
                }
                break;
            case REQUEST_CAMERAPHOTO:
                FileInputStream fis = null;
                try {
                    // The camera wrote its image to this path; if the file is absent, a toast is
                    // shown and nothing is staged.
                    fis = new FileInputStream(StorageHelper.NEW_TMP_IMAGE_PATH);
                } catch (FileNotFoundException e) {
                    Timber.e(e);
                    Toast.makeText(mAct, R.string.equipCfg_procPhotoErr_error, Toast.LENGTH_LONG).show();
                }

                if (fis != null) {
                    // After decoding, the same thumbnail, rotate and store sequence as the gallery
                    // branch follows.
                    Bitmap originalBmp = MediaHelper.getBitmapSmart(fis);
                    Bitmap thumbBmp = MediaHelper.getThumbnail(originalBmp, 200);

                    Bitmap thumbRotatedBmp = MediaHelper.getRotatedImg(thumbBmp, StorageHelper.NEW_TMP_IMAGE_PATH);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    thumbRotatedBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    mEquipcfg.photo = baos.toByteArray();
                    mIsTempPhotoLoaded = true;

                    mIvPhoto.setImageBitmap(thumbRotatedBmp);
                    mIvPhoto.setVisibility(View.VISIBLE);
                    mIsForbidInnerViewingForPhoto = true;
                }
                break;
        }
    }

    public void setEquipCfgListener(EquipCfgListener equipCfgListener) {
        this.mEquipCfgListener = equipCfgListener;
    }
}
