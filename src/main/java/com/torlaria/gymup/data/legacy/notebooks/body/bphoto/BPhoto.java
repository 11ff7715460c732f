/*
 * Holds one row of table bphoto: a fixation time, a pose id, an in-database image blob, a file
 * name in the photos directory and a comment. An instance is built from a row looked up by id, or
 * from a cursor the caller has already placed on a row. save writes every field back by _id, moves
 * the pose's last-usage time forward and notifies BPhotoManager listeners. The pose object and the
 * bitmaps for the file and the blob are loaded lazily on first request and then cached in private
 * fields.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bphoto;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.MyEntity;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.Selectable;

import java.io.File;

import timber.log.Timber;

/**
 * Описывает запись фото тела.
 */
public class BPhoto extends MyEntity implements Combinable, Selectable {
  /**
   * A value of -1 means unset, and BPhotoManager.addBPhoto then leaves the column out of the
   * insert.
   */
  public long fixDateTime = -1; // Unix время фиксации записи в мс.
  /**
   * A value of -1 means no pose: getThBPose returns null and addBPhoto skips the column.
   */
  public long thBPoseId = -1;
  public byte[] photo = null;
  public String photoNameOnSD = null;
  public String comment = null;

  /**
   * The pose cache is reloaded when thBPoseId changes. The two bitmap caches are set only while
   * null, so changing photo or photoNameOnSD does not refresh them.
   */
  private ThBPose mThBPose = null;
  private Bitmap mPhotoFromSD = null;
  private Bitmap mThumbnailPhoto = null;
  private final GymupApp mApp = GymupApp.get();

  // Получить пустой объект
  public BPhoto() {
  }

  // Получить данные по идентификатору записи
  public BPhoto(long dbID) throws NoEntityException {
    // If no row matches, the cursor is closed first and then NoEntityException is thrown, so a
    // failed lookup does not leave the cursor open.
    Cursor cursor = DbManager.getDb().rawQuery("SELECT * FROM bphoto WHERE _id = " + dbID + ";", null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      throw new NoEntityException();
    }
    init(cursor);
    cursor.close();
  }

  // Получить данные из курсора, сделанного по bphoto
  public BPhoto(Cursor cursor) {
    init(cursor);
  }

  /**
   * Reads the current row without moving the cursor, so the caller must position the cursor first.
   */
  private void init(Cursor cursor) {
    _id = MyLib.getLongSafe(cursor, "_id");
    fixDateTime = MyLib.getLongSafe(cursor, "fixDateTime");
    thBPoseId = MyLib.getLongSafe(cursor, "th_bpose_id");
    photo = MyLib.getBlobSafe(cursor, "photo");
    photoNameOnSD = MyLib.getStringSafe(cursor, "photoNameOnSD");
    comment = MyLib.getStringSafe(cursor, "comment");
  }

  /**
   * Обновляет запись в БД
   */
  public void save() {
    ContentValues cv = new ContentValues();
    MyLib.putValueOrNull(cv, "fixDateTime", fixDateTime);
    MyLib.putValueOrNull(cv, "th_bpose_id", thBPoseId);
    MyLib.putValueOrNull(cv, "photo", photo);
    MyLib.putValueOrNull(cv, "photoNameOnSD", photoNameOnSD);
    MyLib.putValueOrNull(cv, "comment", comment);

    // This only updates an existing row. New records go through BPhotoManager.addBPhoto, which
    // stores the insert's row id in _id so that later saves hit that row.
    DbManager.getDb().update("bphoto", cv, "_id=" + _id, null);

    // The pose's last-usage time only moves forward. With a pose last used at 1000 and a photo
    // fixed at 900, the time stays 1000; a photo fixed at 1200 raises it to 1200.
    if (getThBPose() != null && getThBPose().getLastUsageTime() < fixDateTime
    ) { // обновляем время последнего использования позы
      getThBPose().setLastUsageTime(fixDateTime);
    }
    // Listeners run after the database write, so anything they re-query already sees the saved
    // values.
    BPhotoManager.get().onBPhotoChanged();
  }

  public String getFullPathOnSD() {
    return StorageHelper.NEW_PHOTOS_DIR + "/" + photoNameOnSD;
  }

  /**
   * Если карта памяти подключена и фото существует на карте памяти, возвращает его bitmap.
   * Иначе null.
   */
  public Bitmap getPhotoFromSD() {
    // The file is decoded and rotated at most once. If the card is unmounted or the file is
    // missing, the method returns whatever is cached, which is null if nothing has been decoded
    // yet.
    if (StorageHelper.isSdMounted() && isPhotoExistOnSD() && mPhotoFromSD == null) {
      mPhotoFromSD = MediaHelper.getRotatedImg(
          MediaHelper.decodeSampledBitmapFromSD(getFullPathOnSD(), 1280, 720),
          getFullPathOnSD());
    }
    return mPhotoFromSD;
  }

  /**
   * Проверяет существует ли фото на карте памяти.
   */
  public boolean isPhotoExistOnSD() {
    // A null name short-circuits before a path ending in "/null" is built.
    return photoNameOnSD != null && new File(getFullPathOnSD()).exists();
  }

  /**
   * Возвращает уменьшенную версию фото, хранящегося в БД
   *
   * @return Bitmap of thumbnail
   */
  public Bitmap getThumbnailPhotoFromDb() {
    // The blob is decoded once; a null blob yields null on every call.
    if (mThumbnailPhoto == null && photo != null) {
      mThumbnailPhoto = MediaHelper.getBitmapSmart(photo, photo.length);
    }
    return mThumbnailPhoto;
  }

  public ThBPose getThBPose() {
    // A cached pose whose _id no longer matches thBPoseId is reloaded. If the lookup throws, the
    // error is logged and the field keeps its previous value.
    if (mThBPose == null || mThBPose._id != thBPoseId) {
      if (thBPoseId == -1) {
        return null;
      } else {
        try {
          mThBPose = new ThBPose(thBPoseId);
        } catch (NoEntityException e) {
          Timber.e(e);
        }
      }
    }
    return mThBPose;
  }

  /////////////////////////// implement Combinable /////////////////////////////////////////////////////

  @Override
  public int getItemType() {
    return 7;
  }

  public String getFingerprint() {
    // Joins the stored fields and the selection flag, so a list can detect a change in content or
    // in selection. The photo blob is not part of it.
    return "" + fixDateTime + thBPoseId + photoNameOnSD + comment + selected;
  }

  /////////////////////////// implement Selectable /////////////////////////////////////////////////////

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(boolean select) {
    this.selected = select;
  }
}
