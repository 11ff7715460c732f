/*
 * Runs the add-or-edit form for one body photo. It loads or creates a BPhoto from the fragment
 * arguments, shows its image, date/time, body pose and comment, and lets the user change each of
 * them. A picked or captured image is written to the shared temporary image path, and its rotated,
 * compressed thumbnail bytes go into the BPhoto at once. The temporary file is renamed to the
 * photo's own path only when the main button is pressed. mCalendar holds the date/time being
 * edited; that same press copies it and the comment into the BPhoto, then adds or saves the photo
 * and notifies the listener if one is set.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.handbooks.HandbookActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import timber.log.Timber;

public class BPhotoInfoAeFragment extends MyFragment {
    private static final String ARGUMENT_BPHOTO_ID = "bPhotoId";
    private static final String ARGUMENT_TH_BPOSE_ID = "thBPoseId";
    private static final String ARGUMENT_FIX_TIME = "fixTime";
    /**
     * Request codes for the four screens started for a result; onActivityResult dispatches on
     * them, so the values must stay distinct from each other.
     */
    private final int REQUEST_GALLERYPHOTO = 1;
    private final int REQUEST_CAMERAPHOTO = 2;
    private final int REQUEST_TH_BPOSE = 3;
    private final int REQUEST_COMMENT_CHOOSING = 4;
    /**
     * Working date/time of the photo. It starts at the current moment and can be overwritten from
     * the edited photo, the add-time argument, the camera, the gallery date or the pickers. The
     * main button reads it back when saving.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private BPhotoListener mBPhotoListener;
    private BPhoto mBPhoto = null;
    private long mFixTime;
    /**
     * True while mBPhoto.photo holds an image whose full file still sits at the temporary path. It
     * decides which file the image click opens and whether saving must rename the temporary file.
     */
    private boolean mIsTempPhotoLoaded = false;
    private TextView mTvDate, mTvTime, mTvBPose;
    private ImageView mIvPhoto, mIvClearBodyPose;
    private TextView mTvChooseComment;
    private EditText mEtComment;

    private MaterialButton mBtnMakePhoto, mBtnChooseFromGallery, mBtnDone;

    /**
     * Builds a fragment for adding a photo. Passing -1 leaves the pose unset or the time at the
     * moment of creation, because onCreateView treats -1 as an absent argument.
     */
    public static BPhotoInfoAeFragment newInstance_add(long thBPoseId, long fixTime) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_BPOSE_ID, thBPoseId);
        args.putLong(ARGUMENT_FIX_TIME, fixTime);
        BPhotoInfoAeFragment fragment = new BPhotoInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for editing the stored photo with this id; its time, pose, image and
     * comment come from the photo itself.
     */
    public static BPhotoInfoAeFragment newInstance_edit(long bPhotoId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_BPHOTO_ID, bPhotoId);
        BPhotoInfoAeFragment fragment = new BPhotoInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // получаем view по layout-файлу
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        // Without arguments the mode cannot be chosen, so no view is returned.
        if (getArguments() == null) return null;

        // -1 marks an absent argument. A present photo id selects edit mode; otherwise the
        // fragment adds a new photo.
        long bPhotoId = getArguments().getLong(ARGUMENT_BPHOTO_ID, -1);
        long thBPoseId = getArguments().getLong(ARGUMENT_TH_BPOSE_ID, -1);
        mFixTime = getArguments().getLong(ARGUMENT_FIX_TIME, -1);

        if (bPhotoId != -1) {
            try {
                // Loading throws NoEntityException when no photo with this id exists; the activity
                // then handles it and the fragment shows no view.
                mBPhoto = new BPhoto(bPhotoId);
            } catch (NoEntityException e) {
                Timber.e(e);
                mAct.handleNoEntityException();
                return null;
            }
        }

        mTvDate = view.findViewById(R.id.tv_date);
        mTvTime = view.findViewById(R.id.tv_time);
        mIvPhoto = view.findViewById(R.id.iv_photo);
        mTvBPose = view.findViewById(R.id.tv_pose);
        mEtComment = view.findViewById(R.id.et_comment);
        mIvClearBodyPose = view.findViewById(R.id.ib_clearPose);
        mBtnMakePhoto = view.findViewById(R.id.btn_makePhoto);
        mBtnChooseFromGallery = view.findViewById(R.id.btn_chooseFromGallery);
        mTvChooseComment = view.findViewById(R.id.tv_chooseComment);
        mBtnDone = view.findViewById(R.id.btn_mainAction);

        // The clear-pose button starts hidden; fillBodyPoseViews below shows it when a pose is
        // set.
        mIvClearBodyPose.setVisibility(View.GONE);

        if (bPhotoId != -1) { // edition
            mCalendar.setTimeInMillis(mBPhoto.fixDateTime);
        } else { // addition
            mBPhoto = new BPhoto();
            if (mFixTime != -1) {
                mCalendar.setTimeInMillis(mFixTime);
            }
            if (thBPoseId != -1) {
                mBPhoto.thBPoseId = thBPoseId;
            }
        }

        // Decodes the stored bytes for display only when the photo already has an image.
        if (mBPhoto.photo != null) {
            Bitmap bitmap = MediaHelper.getBitmapSmart(mBPhoto.photo, mBPhoto.photo.length);
            mIvPhoto.setImageBitmap(bitmap);
        }
        updateDateTimeSection();
        fillBodyPoseViews();
        mEtComment.setText(mBPhoto.comment);
        mBtnDone.setText(bPhotoId == -1 ? R.string.action_add : R.string.action_save);
        // The listeners capture the mode once, so the main button later either adds a new photo or
        // saves the existing one.
        setListeners((bPhotoId == -1));

        return view;
    }

    /**
     * Обновляет информацию о дате/времени, используя значение из {@link #mCalendar}
     */
    private void updateDateTimeSection() {
        // Example: a timestamp falling on the current day shows the "today" title instead of a
        // formatted date, while the time is formatted in either case.
        long timeInMillis = mCalendar.getTimeInMillis();
        String date = DateUtils.isToday(timeInMillis) ? getString(R.string.title_today)
                : com.torlaria.gymup.common.utils.DateUtils.getMyDate3(mAct, timeInMillis);
        mTvDate.setText(date);
        String time = com.torlaria.gymup.common.utils.DateUtils.getMyTime(mAct, timeInMillis);
        mTvTime.setText(time);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        FileInputStream fis;
        Bitmap bitmap, rotBitmap, thBitmap;
        // Each branch handles the result of one screen started from setListeners.
        switch (requestCode) {
            case REQUEST_GALLERYPHOTO:
                // A cancelled pick, or a result without an intent, leaves the form unchanged.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri selectedImage = intent.getData();
                    bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(mAct.getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        Timber.e(e);
                        Toast.makeText(mAct, R.string.photo_errorGettingImgFromGallery_error, Toast.LENGTH_SHORT).show();
                    }
                    if (bitmap != null) {
                        // Only the thumbnail, rotated, is kept in the BPhoto. The full image is
                        // copied to the temporary path, which is passed to getRotatedImg and later
                        // renamed on save.
                        thBitmap = MediaHelper.getThumbnail(bitmap, 200);
                        // сохранение выбранного фото
                        try {
                            // If the copy fails, only a toast is shown and processing goes on.
                            MyLib.saveFileFromUri(mAct, selectedImage, StorageHelper.NEW_TMP_IMAGE_PATH);
                        } catch (Exception e) {
                            Timber.e(e);
                            Toast.makeText(mAct, R.string.photo_errorCopyImgFromGallery_error, Toast.LENGTH_SHORT).show();
                        }

                        rotBitmap = MediaHelper.getRotatedImg(thBitmap, StorageHelper.NEW_TMP_IMAGE_PATH);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // These JPEG bytes, at quality 100, are what the main button requires to
                        // be non-null before saving.
                        rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        mBPhoto.photo = stream.toByteArray();
                        mIsTempPhotoLoaded = true;

                        mIvPhoto.setImageBitmap(rotBitmap);
                        mIvPhoto.setVisibility(View.VISIBLE);
                        // -1 means no date taken could be read. Otherwise the user is offered that
                        // date through a snackbar, and the time is not changed directly.
                        long photoDateMillis = MyLib.getDateTakenFromURI(mAct, selectedImage);
                        if (photoDateMillis != -1) {
                            askUserAboutUpdateTime(photoDateMillis);
                        }
                    }
                }
                break;
            case REQUEST_CAMERAPHOTO:
                // A cancelled camera leaves the form as it was.
                if (resultCode != Activity.RESULT_OK) return;

                fis = null;
                try {
                    // The camera was given this temporary path in getCameraIntent, so the shot is
                    // read from that file rather than from the intent.
                    fis = new FileInputStream(StorageHelper.NEW_TMP_IMAGE_PATH);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (fis != null) {
                    bitmap = MediaHelper.getBitmapSmart(fis);
                    thBitmap = MediaHelper.getThumbnail(bitmap, 200);
                    rotBitmap = MediaHelper.getRotatedImg(thBitmap, StorageHelper.NEW_TMP_IMAGE_PATH);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    mBPhoto.photo = stream.toByteArray();
                    mIsTempPhotoLoaded = true;

                    mIvPhoto.setImageBitmap(rotBitmap);
                    mIvPhoto.setVisibility(View.VISIBLE);
                    // A fresh camera shot takes the current moment as its date/time, while the
                    // gallery branch only asks the user.
                    mCalendar.setTimeInMillis(System.currentTimeMillis());

                    updateDateTimeSection();
                }
                break;
            case REQUEST_TH_BPOSE:
                if (resultCode == Activity.RESULT_OK) {
                    // Gets -1 if the extra is missing, which fillBodyPoseViews shows as no pose.
                    mBPhoto.thBPoseId = intent.getLongExtra("th_bpose_id", -1);
                    fillBodyPoseViews();
                } else {    // отменой выбора
                    // пользовательская поза могла быть удалена в справочнике -
                    // проверим её наличие и обновим отображение
                    if (mBPhoto.thBPoseId != -1 && mBPhoto.getThBPose().isAddedByUser) {
                        // The pose is constructed only to see whether it still loads. Any
                        // exception clears the pose id, so the views then show no pose.
                        try {
                            new ThBPose(mBPhoto.thBPoseId);
                        } catch (Exception e) {
                            Timber.e(e);
                            mBPhoto.thBPoseId = -1;
                        }
                        fillBodyPoseViews();
                    }
                }
                break;
            case REQUEST_COMMENT_CHOOSING:
                if (resultCode != Activity.RESULT_OK) return;
                // The chosen text replaces whatever is in the comment field.
                String chosenComment = intent.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                mEtComment.setText(chosenComment);
                break;
        }
    }

    /**
     * Спрашивает пользователя об использовании указанного времени в качестве даты/времени фото (с помощью
     * снекбара)
     *
     * @param timeMillis время в мсек
     */
    private void askUserAboutUpdateTime(long timeMillis) {
        // The snackbar is anchored to the activity's root layout. The time changes only if the
        // user taps OK before the snackbar disappears.
        Snackbar snackbar = Snackbar.make(mAct.clRoot, R.string.bPhoto_usePhotoDate_msg, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.action_ok, v -> {
            mCalendar.setTimeInMillis(timeMillis);
            updateDateTimeSection();
        });
        snackbar.show();
    }

    // показать позу тела фотографии
    private void fillBodyPoseViews() {
        // -1 means no pose: the text is empty and the clear button is hidden.
        if (mBPhoto.thBPoseId == -1) {
            mTvBPose.setText("");
            mIvClearBodyPose.setVisibility(View.GONE);
        } else {
            mTvBPose.setText(mBPhoto.getThBPose().name);
            mIvClearBodyPose.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners(boolean isNewPhoto) {
        mIvPhoto.setOnClickListener(v -> {
            // просмотр фото во внешней программе
            String photoPath = null;
            // An unsaved image lives at the temporary path. A saved one opens only if its file
            // name is set and the file exists; otherwise the click does nothing.
            if (mIsTempPhotoLoaded) {
                photoPath = StorageHelper.NEW_TMP_IMAGE_PATH;
            } else {
                if (mBPhoto.photoNameOnSD != null && mBPhoto.isPhotoExistOnSD()) {
                    photoPath = mBPhoto.getFullPathOnSD();
                }
            }
            if (photoPath != null) {
                Intent viewImageIntent = IntentUtils.getViewImageIntent(mApp, photoPath);
                // The external viewer starts only when checkIntent accepts the intent.
                if (mAct.checkIntent(viewImageIntent)) {
                    startActivity(viewImageIntent);
                }
            }
        });

        mTvDate.setOnClickListener(v -> {
            // Only the date fields change, so hour and minute are kept. The month is zero-based,
            // as in Calendar, and matches what the dialog is given below.
            DatePickerDialog.OnDateSetListener callback = (view, year, month, dayOfMonth) -> {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateTimeSection();
            };
            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, callback, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        mTvTime.setOnClickListener(v -> {
            // Only hour and minute change; the date, seconds and milliseconds are left as they
            // were.
            TimePickerDialog.OnTimeSetListener callback = (view, hourOfDay, minute) -> {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                updateDateTimeSection();
            };
            TimePickerDialog timePickerDialog = new TimePickerDialog(mAct, callback,
                    mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        });

        mTvBPose.setOnClickListener(v -> {
            // Opens the pose handbook in choosing mode; its result arrives under REQUEST_TH_BPOSE.
            Intent intentChoose_thBodyPose = HandbookActivity.getStartIntent_choosing(mAct, HandbookActivity.HANDBOOK_ID_BPOSES);
            startActivityForResult(intentChoose_thBodyPose, REQUEST_TH_BPOSE);
        });

        mIvClearBodyPose.setOnClickListener(v -> {
            mBPhoto.thBPoseId = -1;
            fillBodyPoseViews();
        });
        mBtnMakePhoto.setOnClickListener(v -> {
            // The camera is told to write into the same temporary path that the
            // REQUEST_CAMERAPHOTO branch reads back.
            Intent intentTakePic = IntentUtils.getCameraIntent(mApp, StorageHelper.NEW_TMP_IMAGE_PATH);
            if (mAct.checkIntent(intentTakePic)) {
                startActivityForResult(intentTakePic, REQUEST_CAMERAPHOTO);
            }
        });
        mBtnChooseFromGallery.setOnClickListener(v -> {
            Intent pickPhotoIntent = IntentUtils.getPickPhotoIntent();
            if (mAct.checkIntent(pickPhotoIntent)) {
                startActivityForResult(pickPhotoIntent, REQUEST_GALLERYPHOTO);
            }
        });
        // The current comment text is passed to the chooser, and the chosen one comes back under
        // REQUEST_COMMENT_CHOOSING.
        mTvChooseComment.setOnClickListener(v ->
                startActivityForResult(CommentActivity.getIntent(mAct, mEtComment.getText().toString(),
                        CommentActivity.TYPE_BPHOTO_COMMENT), REQUEST_COMMENT_CHOOSING));
        mBtnDone.setOnClickListener(v -> {
            // An image is mandatory; without image bytes nothing is saved.
            if (mBPhoto.photo == null) {
                Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG).show();
                return;
            }

            // The flag is cleared first. The file name is the current time in milliseconds
            // followed by ".jpg", and the temporary file is renamed to the full path built from
            // that name.
            if (mIsTempPhotoLoaded) {
                mIsTempPhotoLoaded = false;
                mBPhoto.photoNameOnSD = System.currentTimeMillis() + ".jpg";
                try {
                    File tmpFile = new File(StorageHelper.NEW_TMP_IMAGE_PATH);
                    File newName = new File(mBPhoto.getFullPathOnSD());
                    // A failed rename only shows a toast; the new name stays on the photo and
                    // saving continues.
                    if (!tmpFile.renameTo(newName)) {
                        Toast.makeText(mAct, R.string.error_cantRenameFile, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(mAct, R.string.error_error2, Toast.LENGTH_SHORT).show();
                }
            }
            // The comment and time are copied from the form only now, so earlier edits live only
            // in the views and in mCalendar.
            mBPhoto.comment = mEtComment.getText().toString();
            mBPhoto.fixDateTime = mCalendar.getTimeInMillis();

            // New photos go through the manager and are logged as an event with FbManager; edited
            // photos save themselves.
            if (isNewPhoto) {
                BPhotoManager.get().addBPhoto(mBPhoto);
                if (mBPhotoListener != null) {
                    mBPhotoListener.onPhotoAdded(mBPhoto);
                }
                FbManager.logEvent("bPhoto_added");
            } else {
                mBPhoto.save();
                if (mBPhotoListener != null) {
                    mBPhotoListener.onPhotoEdited(mBPhoto);
                }
            }
        });
    }

    /**
     * Optional. When no listener is set, saving still happens but no one is notified.
     */
    public void setBPhotoListener(BPhotoListener pBPhotoListener) {
        this.mBPhotoListener = pBPhotoListener;
    }

    /**
     * Callbacks for the host, called right after the photo has been added or saved.
     */
    public interface BPhotoListener {
        void onPhotoAdded(BPhoto pBPhoto);

        void onPhotoEdited(BPhoto pBPhoto);
    }

}
