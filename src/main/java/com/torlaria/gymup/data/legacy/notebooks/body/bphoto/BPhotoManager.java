/*
 * A lazily created singleton that inserts, deletes and queries rows of table bphoto. Queries turn
 * cursor rows into BPhoto objects, and getPhotosComments groups the distinct comments with usage
 * counts. addBPhoto, deleteBphoto and BPhoto.save each end with onBPhotoChanged, which calls every
 * registered listener synchronously on the caller's thread. Inserting or saving a photo with a
 * later fixation time also moves its pose's last-usage time forward.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bphoto;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

/**
 * Предназначен для работы с таблицей 'bphoto' и сущностью 'BPhoto'
 */
public class BPhotoManager {

  // Необходим для реализации singleton
  private static BPhotoManager sBPhotoManager = null;
  private final GymupApp mApp = GymupApp.get();
  /**
   * Because this is a set, a listener added twice is called only once per change.
   */
  private final HashSet<BPhotoChangeListener> listeners = new HashSet<>();

  // get single instance of this class
  public static BPhotoManager get() {
    // The outer check skips locking once the instance exists. The inner check stops a second
    // thread that waited on the lock from creating another instance.
    if (sBPhotoManager == null) {
      //check if instance was already created, if thread was blocked in
      // synchronized block But after some time, another thread already created instance
      synchronized (BPhotoManager.class) {
        if (sBPhotoManager == null) { //create if instance was not created
          sBPhotoManager = new BPhotoManager();
        }
      }
    }
    return sBPhotoManager;
  }

  public interface BPhotoChangeListener {
    void onChange();
  }

  public synchronized void addListener(BPhotoChangeListener listener) {
    listeners.add(listener);
  }

  public void removeListener(BPhotoChangeListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners are called in HashSet iteration order, which is unspecified.
   */
  public void onBPhotoChanged() {
    for (BPhotoChangeListener listener : listeners) {
      listener.onChange();
    }
  }

  /**
   * Only fields that are set become column values; an unset field is -1, null, or a blank comment
   * such as "  ". Leaving a column out lets the table's default fill it. The id returned by insert
   * is stored in bPhoto._id so that a later save updates this row.
   */
  public void addBPhoto(BPhoto bPhoto) {
    ContentValues cv = new ContentValues();
    if (bPhoto.fixDateTime != -1) {
      cv.put("fixDateTime", bPhoto.fixDateTime);
    }
    if (bPhoto.photo != null) {
      cv.put("photo", bPhoto.photo);
    }
    if (bPhoto.photoNameOnSD != null) {
      cv.put("photoNameOnSD", bPhoto.photoNameOnSD);
    }
    if (bPhoto.thBPoseId != -1) {
      cv.put("th_bpose_id", bPhoto.thBPoseId);
    }
    if (bPhoto.comment != null && !bPhoto.comment.trim().equals("")) {
      cv.put("comment", bPhoto.comment);
    }
    bPhoto._id = DbManager.getDb().insert("bphoto", null, cv);

    // Follows the same forward-only rule for the pose's last-usage time as BPhoto.save.
    if (bPhoto.getThBPose() != null && bPhoto.getThBPose().getLastUsageTime() < bPhoto.fixDateTime
    ) { // обновляем время последнего использования позы
      bPhoto.getThBPose().setLastUsageTime(bPhoto.fixDateTime);
    }

    onBPhotoChanged();
  }

  public void deleteBphoto(BPhoto bPhoto) {
    // The row is deleted before the file. A null photoNameOnSD makes the File constructor throw
    // NullPointerException; the catch logs it, so listeners are still notified.
    DbManager.getDb().execSQL("DELETE FROM bphoto WHERE _id=" + bPhoto._id);
    // удаляем файл с sd, если есть
    try {
      File f = new File(StorageHelper.NEW_PHOTOS_DIR, bPhoto.photoNameOnSD);
      if (f.exists()) {
        f.delete();
      }
    } catch (Exception e) {
      Timber.e(e);
    }

    onBPhotoChanged();
  }

  /**
   * @return Возвращает список всех имеющихся комментариев к фото
   */
  public List<Comment> getPhotosComments() {
    List<Comment> arr = new ArrayList<>();

    // The same type code 8 is used for the favorite lookup and for each Comment, so the two refer
    // to the same kind of comment.
    List<String> favorites = CommentManager.getFavoriteComments(8);

    // Returns one row per distinct non-empty comment with its count. For example, three photos
    // commented "front" give amount 3.
    String sql = "SELECT comment, COUNT(*) AS amount"
        + " FROM bphoto"
        + " WHERE comment IS NOT NULL AND comment <> ''"
        + " GROUP BY comment;";
    Cursor cursor = DbManager.getDb().rawQuery(sql, null);
    // On an empty result the cursor is already after the last row, so the loop body never runs and
    // an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Comment item = new Comment(8);
      item.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
      item.usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"));
      item.isFavorite = favorites.contains(item.comment);
      arr.add(item);
      cursor.moveToNext();
    }
    cursor.close();

    return arr;
  }

  /**
   * Возвращает отсортированный по дате фиксации список фото тела по  заданному фильтру
   */
  public List<BPhoto> getAllBPhotos(BPhotosFilter filter) {
    // A null filter leaves selection null, so every row is returned, ordered by fixation time.
    // Each bound is added only when it is positive, and both bounds are inclusive. For example,
    // start 1000 with pose 5 gives "fixDateTime >= 1000 AND th_bpose_id = 5".
    String selection = null;
    if (filter != null) {
      List<String> conditions = new ArrayList<>();
      long startTime = filter.getResultStartTime();
      if (startTime > 0) {
        conditions.add("fixDateTime >= " + startTime);
      }
      long endTime = filter.getResultEndTime();
      if (endTime > 0) {
        conditions.add("fixDateTime <= " + endTime);
      }
      if (filter.thBPoseId != -1) {
        conditions.add("th_bpose_id = " + filter.thBPoseId);
      }

      selection = TextUtils.join(" AND ", conditions);
    }

    Cursor cursor = DbManager.getDb().query("bphoto", null, selection, null, null, null, "fixDateTime ASC");

    List<BPhoto> arr = new ArrayList<>();
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      arr.add(new BPhoto(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return arr;
  }

  public boolean isThBPoseInUse(ThBPose thBPose) {
    Cursor cursor = DbManager.getDb().rawQuery("SELECT *" +
        " FROM bphoto" +
        " WHERE th_bpose_id=" + thBPose._id +
        ";", null);
    // Only the row count is used, as a test for whether the pose is referenced by any photo.
    boolean used = cursor.getCount() != 0;
    cursor.close();
    return used;
  }

  /**
   * Возвращает отсортированный в прямом порядке список фото (если есть) c fixDateTime между заданных
   * интервалов
   */
  public List<BPhoto> getBPhotosInPeriod(long startTime, long endTime) {
    List<BPhoto> arr = new ArrayList<>();
    // Both bounds are exclusive. Because getBPhotos passes midnight as the start, a photo fixed at
    // exactly 00:00:00.000 falls outside its day.
    String sql = "SELECT * FROM bphoto" +
        " WHERE fixDateTime > " + startTime + " AND fixDateTime < " + endTime +
        " ORDER BY fixDateTime;";
    Cursor cursor = DbManager.getDb().rawQuery(sql, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      arr.add(new BPhoto(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return arr;
  }

  /**
   * Возвращает заданное количество последних фото, отсортированных в обратном порядке по
   * fixDateTime.
   */
  public List<BPhoto> getLastBPhotos(int amount) {
    List<BPhoto> arr = new ArrayList<>();
    // Returns the newest photos first, at most amount of them.
    String sql = "SELECT * FROM bphoto ORDER BY fixDateTime DESC LIMIT " + amount + ";";
    Cursor cursor = DbManager.getDb().rawQuery(sql, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      arr.add(new BPhoto(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return arr;
  }

  /**
   * Вернуть список фото, сделанных в заданный день
   */
  public List<BPhoto> getBPhotos(Date fixDate) {
    // Computes midnight of the fixDate's day in the default time zone and midnight of the
    // following day. Adding one DAY_OF_YEAR on 31 December rolls over into 1 January of the next
    // year.
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(fixDate);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    long startTime = calendar.getTimeInMillis();
    calendar.add(Calendar.DAY_OF_YEAR, 1);
    long endTime = calendar.getTimeInMillis();

    return getBPhotosInPeriod(startTime, endTime);
  }
}
