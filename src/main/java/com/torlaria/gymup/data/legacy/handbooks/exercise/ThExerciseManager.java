/*
 * Serves the exercise handbook kept in the SQLite table th_exercise as a lazily created singleton:
 * it reads, searches, inserts, deletes and reloads rows, and caches the title and id arrays taken
 * from resources. Each title lookup pairs two parallel arrays, so an id's index in the id array
 * picks the title at the same index in the title array. Substring search runs over an in-memory
 * list of all rows, built on the first search and dropped only by resetCachedThExercises. Grouping
 * for display puts exercises without a main muscle into group 0, then adds one group per muscle
 * id. Refilling deletes the non-user rows, reloads them from a raw JSON resource and writes back
 * the saved favourite, comment and last-use values.
 */
package com.torlaria.gymup.data.legacy.handbooks.exercise;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.DbManager;
import com.google.common.primitives.Ints;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Выполняет операции над Th_exercise.
 */

public class ThExerciseManager {

    /**
     * Taken once when the singleton is built and used for all resource, asset and string access.
     */
    private final GymupApp mApp = GymupApp.get();
    /**
     * Each title array and the id array beside it are read as pairs by index. They stay null until
     * their getter first runs, and resetCachedStrings sets them back to null.
     */
    private String[] mMuscleTitles = null;
    private int[] mMuscleIds = null;
    private String[] mMechanicsTypeTitles = null;
    private int[] mMechanicsTypeIds = null;
    private String[] mTypeTitles = null;
    private int[] mTypeIds = null;
    private String[] mEquipmentTitles = null;
    private int[] mEquipmentIds = null;
    private String[] mForceTitles = null;
    private int[] mForceIds = null;
    private String[] mLevelTitles = null;
    private int[] mLevelIds = null;
    private List<String> mAssetsListMan2 = null; // файлы из assets/th_exercises/man2
    private List<String> mAssetsListMan3 = null; // файлы из assets/th_exercises/man3
    /**
     * Filled on the first getThExercisesBySubstring call with an unfiltered read. Changes to the
     * table do not reach it until resetCachedThExercises is called.
     */
    private List<ThExercise> mAllThExercises = null; // кеш всех упражнений

    /**
     * Receives the exercise that was passed to registerThExerciseChange.
     */
    public interface ThExerciseChangeListener {
        void onChange(final ThExercise thExercise);
    }

    /**
     * Being a HashSet, it keeps a listener only once even if that listener is added twice. The
     * order in which listeners are called is not defined.
     */
    private final HashSet<ThExerciseChangeListener> mThExerciseChangeListeners = new HashSet<>();
    private static ThExerciseManager sThExerciseManager;


    /**
     * The null check is repeated inside the class lock, so a thread that waited on the lock reuses
     * the instance another thread has just created instead of building a second one.
     */
    public static ThExerciseManager get() {
        if (sThExerciseManager == null) {
            synchronized (ThExerciseManager.class) {
                if (sThExerciseManager == null) {
                    sThExerciseManager = new ThExerciseManager();
                }
            }
        }
        return sThExerciseManager;
    }


    public synchronized void addThExerciseChangeListener(ThExerciseChangeListener listener) {
        this.mThExerciseChangeListeners.add(listener);
    }


    public void removeThExerciseChangeListener(ThExerciseChangeListener listener) {
        this.mThExerciseChangeListeners.remove(listener);
    }


    /**
     * Listeners run on the caller's thread, one after another. If one of them throws, the loop
     * stops and the remaining listeners are not called.
     */
    public void registerThExerciseChange(final ThExercise thExercise) {
        for (ThExerciseChangeListener l : mThExerciseChangeListeners) {
            l.onChange(thExercise);
        }
    }


    /**
     * Returns the cached array itself rather than a copy, so a caller that writes into it changes
     * what later callers see.
     */
    public String[] getMuscleTitles() {
        if (mMuscleTitles == null) {
            mMuscleTitles = mApp.getResources().getStringArray(R.array.muscleArray);
        }
        return mMuscleTitles;
    }


    public int[] getMuscleIds() {
        if (mMuscleIds == null) {
            mMuscleIds = mApp.getResources().getIntArray(R.array.muscleIdArray);
        }
        return mMuscleIds;
    }


    public String[] getMechanicsTypeTitles() {
        if (mMechanicsTypeTitles == null) {
            mMechanicsTypeTitles = mApp.getResources().getStringArray(R.array.mechanicsTypeArray);
        }
        return mMechanicsTypeTitles;
    }


    public int[] getMechanicsTypeIds() {
        if (mMechanicsTypeIds == null) {
            mMechanicsTypeIds = mApp.getResources().getIntArray(R.array.mechanicsTypeIdArray);
        }
        return mMechanicsTypeIds;
    }


    public String[] getTypeTitles() {
        if (mTypeTitles == null) {
            mTypeTitles = mApp.getResources().getStringArray(R.array.typeArray);
        }
        return mTypeTitles;
    }


    public int[] getTypeIds() {
        if (mTypeIds == null) {
            mTypeIds = mApp.getResources().getIntArray(R.array.typeIdArray);
        }
        return mTypeIds;
    }


    public String[] getEquipmentTitles() {
        if (mEquipmentTitles == null) {
            mEquipmentTitles = mApp.getResources().getStringArray(R.array.equipmentArray);
        }
        return mEquipmentTitles;
    }


    public int[] getEquipmentIds() {
        if (mEquipmentIds == null) {
            mEquipmentIds = mApp.getResources().getIntArray(R.array.equipmentIdArray);
        }
        return mEquipmentIds;
    }


    public String[] getForceTitles() {
        if (mForceTitles == null) {
            mForceTitles = mApp.getResources().getStringArray(R.array.forceArray);
        }
        return mForceTitles;
    }


    public int[] getForceIds() {
        if (mForceIds == null) {
            mForceIds = mApp.getResources().getIntArray(R.array.forceIdArray);
        }
        return mForceIds;
    }


    public String[] getLevelTitles() {
        if (mLevelTitles == null) {
            mLevelTitles = mApp.getResources().getStringArray(R.array.levelArray);
        }
        return mLevelTitles;
    }


    public int[] getLevelIds() {
        if (mLevelIds == null) {
            mLevelIds = mApp.getResources().getIntArray(R.array.levelIdArray);
        }
        return mLevelIds;
    }


    /**
     * Возвращает название мышцы, имеющей данный идентификатор. Если не найдено, вернет null.
     */
    public String getMuscleTitleById(int muscleId) {
        // Ints.indexOf gives the first index holding the value, or -1. For example, if the id
        // array were {3, 5, 7}, id 5 gives position 1 and the title at index 1 is returned. The
        // result is only right if both resource arrays have the same order and length.
        int position = Ints.indexOf(getMuscleIds(), muscleId);
        if (position == -1) {
            return null;
        }
        return getMuscleTitles()[position];
    }


    /**
     * Возвращает название типа механики, имеющей данный идентификатор. Если не найдено, вернет null.
     */
    public String getMechanicsTypeTitleById(int mechanicsTypeId) {
        int position = Ints.indexOf(getMechanicsTypeIds(), mechanicsTypeId);
        if (position == -1) {
            return null;
        }
        return getMechanicsTypeTitles()[position];
    }


    /**
     * Возвращает название типа, имеющего данный идентификатор. Если не найдено, вернет null.
     */
    public String getTypeTitleById(int typeId) {
        int position = Ints.indexOf(getTypeIds(), typeId);
        if (position == -1) {
            return null;
        }
        return getTypeTitles()[position];
    }


    /**
     * Возвращает название спортивного инвентаря, имеющего данный идентификатор. Если не найдено, вернет null.
     */
    public String getEquipmentTitleById(int equipmentId) {
        int position = Ints.indexOf(getEquipmentIds(), equipmentId);
        if (position == -1) {
            return null;
        }
        return getEquipmentTitles()[position];
    }


    /**
     * Возвращает название силового принципа, имеющей данный идентификатор. Если не найдено, вернет null.
     */
    public String getForceTitleById(int forceId) {
        int position = Ints.indexOf(getForceIds(), forceId);
        if (position == -1) {
            return null;
        }
        return getForceTitles()[position];
    }


    /**
     * Возвращает название сложности, имеющей данный идентификатор. Если не найдено, вернет null.
     */
    public String getLevelTitleById(int levelId) {
        int position = Ints.indexOf(getLevelIds(), levelId);
        if (position == -1) {
            return null;
        }
        return getLevelTitles()[position];
    }


    /**
     * Возвращает список файлов из папки assets/th_exercises/man2.
     */
    public synchronized List<String> getAssetsListMan2() {
        // If listing throws IOException, the error is logged and the field stays null. The method
        // then returns null, and the next call tries again. On success the list is a fixed-size
        // view over the array.
        if (mAssetsListMan2 == null) {
            try {
                mAssetsListMan2 = Arrays.asList(mApp.getResources().getAssets().list("th_exercises/man2"));
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        return mAssetsListMan2;
    }


    /**
     * Возвращает список файлов из папки assets/th_exercises/man3.
     */
    public synchronized List<String> getAssetsListMan3() {
        if (mAssetsListMan3 == null) {
            try {
                mAssetsListMan3 = Arrays.asList(mApp.getResources().getAssets().list("th_exercises/man3"));
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        return mAssetsListMan3;
    }


    /**
     * Заменяет все использования одного упражнения в базе на другое.
     */
    @SuppressLint("Recycle")
    public void ReplaceThExercise(ThExercise oldTh, ThExercise newTh) {
        // Points every reference in the four tables from the old id to the new one. The ids are
        // numbers joined straight into the SQL text, and the old th_exercise row is left in the
        // table.
        DbManager.getDb().execSQL("UPDATE exercise SET th_exercise_id=" + newTh.id + " WHERE th_exercise_id=" + oldTh.id);
        DbManager.getDb().execSQL("UPDATE workout SET th_exercise_id=" + newTh.id + " WHERE th_exercise_id=" + oldTh.id);
        DbManager.getDb().execSQL("UPDATE exIndividualSettings SET th_exercise_id=" + newTh.id + " WHERE th_exercise_id=" + oldTh.id);
        DbManager.getDb().execSQL("UPDATE equip_cfg SET th_exercise_id=" + newTh.id + " WHERE th_exercise_id=" + oldTh.id);
    }


    @SuppressLint("Recycle")
    public void delete(ThExercise thExercise) {
        // включаем foreign keys
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");
        DbManager.getDb().execSQL("DELETE FROM th_exercise WHERE _id=" + thExercise.id);
        // Any exception raised while resolving or deleting the photo, including one from
        // getPhotoSdPath, is only logged. The row delete above stays in effect either way.
        try {
            File photoFile = new File(thExercise.getPhotoSdPath());
            if (photoFile.exists()) {
                photoFile.delete();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    public void add(ThExercise thExercise) {
        ContentValues cv = new ContentValues();
        // An id of -1 means no id is assigned yet. In that case the new id is max(_id)+1 but never
        // below 1001: a maximum of 250 gives 1001, and a maximum of 1500 gives 1501.
        if (thExercise.id != -1) {
            cv.put("_id", thExercise.id);
        } else { // ищем свободный id. Для резерва выбираем id больше 1000
            long maxId;
            Cursor cursor = DbManager.getDb().rawQuery("SELECT max(_id) as max_id FROM th_exercise;", null);
            cursor.moveToFirst();
            maxId = cursor.getLong(cursor.getColumnIndexOrThrow("max_id"));
            cursor.close();
            cv.put("_id", maxId <= 1000 ? 1001 : maxId + 1);
        }

        // The column is stored as 1 or NULL and never as 0. The handbook queries treat 0 and NULL
        // the same way, as non-user rows.
        if (thExercise.isAddedByUser) {
            cv.put("isAddedByUser", 1);
        } else {
            cv.putNull("isAddedByUser");
        }

        // A -1 attribute is left out of the values, so the column keeps its default. A row saved
        // without a main muscle is later picked up by getThExercisesWithoutMuscle through IS NULL.
        if (thExercise.mainMuscleWorked != -1) {
            cv.put("mainMuscleWorked", thExercise.mainMuscleWorked);
        }

        if (thExercise.mechanicsType != -1) {
            cv.put("mechanicsType", thExercise.mechanicsType);
        }

        if (thExercise.type != -1) {
            cv.put("type", thExercise.type);
        }

        if (thExercise.equipment != -1) {
            cv.put("equipment", thExercise.equipment);
        }

        if (thExercise.force != -1) {
            cv.put("force", thExercise.force);
        }

        if (thExercise.level != -1) {
            cv.put("level", thExercise.level);
        }

        cv.put("name", thExercise.getCustomName());
        cv.put("userComment", thExercise.comment);
        cv.put("otherMuscles", thExercise.otherMuscles);
        cv.put("guide", thExercise.guide);
        cv.put("alternativeExercises", thExercise.alternativeExercises);
        cv.put("photo", thExercise.dbPhoto);
        cv.put("photoNameOnSD", thExercise.photoNameOnSD);
        cv.put("photos", thExercise.getPhotosAsStr());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. That value overwrites
        // the object's id, so a failed insert leaves the object with id -1.
        thExercise.id = DbManager.getDb().insert("th_exercise", null, cv);
    }


    /**
     * Добавляет данное упражнение в справочник. Для заполнения справочника, а не для добавления пользовательского упр.
     */
    public void addToHandbook(ThExercise thExercise) {
        // Unlike add, this does not search for a free id; it uses the id it is given. It writes
        // only handbook attributes and skips name, comment and photos. Null and -1 values are left
        // out.
        ContentValues cv = new ContentValues();
        cv.put("_id", thExercise.id);
        if (thExercise.mainMuscleWorked != -1) {
            cv.put("mainMuscleWorked", thExercise.mainMuscleWorked);
        }
        if (thExercise.otherMuscles != null) {
            cv.put("otherMuscles", thExercise.otherMuscles);
        }
        if (thExercise.mechanicsType != -1) {
            cv.put("mechanicsType", thExercise.mechanicsType);
        }
        if (thExercise.type != -1) {
            cv.put("type", thExercise.type);
        }
        if (thExercise.equipment != -1) {
            cv.put("equipment", thExercise.equipment);
        }
        if (thExercise.force != -1) {
            cv.put("force", thExercise.force);
        }
        if (thExercise.level != -1) {
            cv.put("level", thExercise.level);
        }
        if (thExercise.alternativeExercises != null) {
            cv.put("alternativeExercises", thExercise.alternativeExercises);
        }
        if (thExercise.videoUrl != null) {
            cv.put("videoUrl", thExercise.videoUrl);
        }
        // If a row with this id already exists, insert reports the conflict as -1, and that
        // becomes the object's id.
        thExercise.id = DbManager.getDb().insert("th_exercise", null, cv);
    }


    /**
     * Находит в базе данных упражнение по названию. Если не найдет, добавит новое y-е и вернет его
     */
    public ThExercise findOrAdd(String name) {
        ThExercise thExercise;
        // The name is passed as a bound argument and compared exactly. String.valueOf turns a null
        // name into the text "null", so a null name searches for that literal text.
        Cursor cursor = DbManager.getDb().rawQuery("SELECT * FROM th_exercise WHERE name=?", new String[]{String.valueOf(name)});
        // If several rows share the name, only the first row the query returns is used.
        if (cursor.moveToFirst()) {
            thExercise = new ThExercise(cursor);
        } else { // если упражнения с таким именем нет, то добавим
            thExercise = new ThExercise();
            thExercise.setCustomName(name);
            thExercise.isAddedByUser = true;
            // Because the id is still unassigned here, add gives the new row an id above 1000 and
            // writes that id back into the object returned below.
            add(thExercise);
        }
        cursor.close();
        return thExercise;
    }


    /**
     * Возвращает п-к, содержащий все упражнения, добавленные пользователем, отсортированые по имени
     */
    private Cursor getUserThExercises() {
        // Rows whose isAddedByUser is NULL fail the == 1 test, so only rows stored with 1 (as add
        // does) are listed.
        return DbManager.getDb().rawQuery("SELECT * FROM th_exercise WHERE isAddedByUser == 1 ORDER BY name;", null);
    }


    /**
     * Возвращает п-к, содержащий все упражнения, не имеющие основную работающую мышцу.
     */
    private Cursor getThExercisesWithoutMuscle() {
        // Lists the most recently used rows first, then favourites, then sorts by name.
        String sql = "SELECT * FROM th_exercise " +
                "WHERE mainMuscleWorked IS NULL " +
                "ORDER BY lastUsageTime DESC, isFavorite DESC, name;";
        return DbManager.getDb().rawQuery(sql, null);
    }


    /**
     * Возвращает список упражнений из справочника, содержащих данную строку в имени, в комментарии или в оригинальном имени.
     * Строка поиска разбивается на слова и проверяется по этим фрагментам.
     */
    public List<ThExercise> getThExercisesBySubstring(String s) {
        if (mAllThExercises == null) {
            mAllThExercises = getThExercises2(null);
        }
        // The query goes through the same lower-casing and symbol replacement as the fields, so
        // both sides are compared in the same form.
        s = prepareStringForSearching(s);
        if (s == null) {
            // For a null query the cached list itself is returned, not a copy.
            return mAllThExercises;
        }
        // The query is split on single spaces. Two spaces in a row produce an empty word, and
        // contains("") is true for any non-null field, so that word matches everything.
        String[] subStrings = s.split(" "); // разбиваем на слова
        ArrayList<ThExercise> resultList = new ArrayList<>();
        for (ThExercise x : mAllThExercises) {
            String innerName = prepareStringForSearching(x.getInnerName());
            String customName = prepareStringForSearching(x.getCustomName());
            String comment = prepareStringForSearching(x.comment);

            // A row matches only if every word appears in at least one of the three fields, and
            // the words do not have to be in the same field. For example, "bench press" matches a
            // row whose name contains "bench" and whose comment contains "press".
            boolean doesInclude = true;
            for (String subString : subStrings) {
                if (!((innerName != null && innerName.contains(subString))
                        || (customName != null && customName.contains(subString))
                        || (comment != null && comment.contains(subString)))) {
                    doesInclude = false;
                    break;
                }
            }
            if (doesInclude) {
                resultList.add(x);
            }
        }
        return resultList;
    }


    /**
     * A null input gives null, which callers read as an empty query or a missing field.
     * Lower-casing uses the default locale, and then every occurrence of one resource string is
     * replaced by another.
     */
    private String prepareStringForSearching(String x) {
        if (x == null) return null;
        x = x.toLowerCase();
        // заменяем символ для унификации поиска
        return x.replace(mApp.getString(R.string.msg_replaceSymbolFrom), mApp.getString(R.string.msg_replaceSymbolTo));
    }


    /**
     * Возвращает п-к, содержащий справочные упражнения. Фильтр может быть нулевым.
     */
    public Cursor getThExercises(ThExercisesFilter filter) {
        // The filter's condition is used as the raw WHERE clause without arguments. A null filter
        // selects every row. The sort order puts recent and favourite rows first.
        String condition = null;
        if (filter != null) {
            condition = filter.getCondition();
        }
        return DbManager.getDb().query(
                "th_exercise",
                null,
                condition,
                null,
                null,
                null,
                "lastUsageTime DESC, isFavorite DESC, mainMuscleWorked, type, mechanicsType, force, level");
    }


    /**
     * Возвращает список упражнений. Фильтр может быть нулевым.
     */
    public List<ThExercise> getThExercises2(ThExercisesFilter filter) {
        List<ThExercise> result = new ArrayList<>();
        Cursor cursor = getThExercises(filter);
        // An empty cursor is handled: with no rows, isAfterLast is already true, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new ThExercise(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }


    /**
     * Возвращает списки с данными справочных упражнений, разбитых по группам мышц с учетом фильтра.
     *
     * @param filter            фильтр упражнений
     * @param outGroupDataList  список для отображения групп упражнений
     * @param outChildDataList  список для отображения упражнений в группах
     * @param searchedThExercim c каким упражнением искать: заполняется в методе. Может быть нулевым
     * @return TRUE - если есть упражнения без основной мышцы
     */
    public boolean getThExercisesByGroups(ThExercisesFilter filter,
                                          ArrayList<Map<String, Integer>> outGroupDataList,
                                          ArrayList<ArrayList<Map<String, Integer>>> outChildDataList,
                                          SearchedThExercise searchedThExercim) {
        // groupPosition starts at -1 and is raised once per muscle group. The first muscle group
        // therefore gets index 0, or index 1 when the muscle-less group has already taken index 0.
        boolean isNoMusclesExsExist = false;
        int groupPosition = -1;
        // сначала добавим упражнения без основной мышцы. Если такие иеются, то поместим на нулевое место
        Cursor cursor = getThExercisesWithoutMuscle();
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            isNoMusclesExsExist = true;
            groupPosition = 0;
            // добавим группу. Вместо идентификатора мышиц используем -1
            final Map<String, Integer> groupData = new HashMap<>();
            groupData.put("muscle_id", -1);
            outGroupDataList.add(groupData);

            ArrayList<Map<String, Integer>> childDataList = new ArrayList<>();
            int i = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Map<String, Integer> childData = new HashMap<>();
                int thExerciseId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // Records where the wanted exercise sits. i counts the children added to this
                // group, so it equals the child index.
                if (searchedThExercim != null && searchedThExercim.thExerciseId == thExerciseId) {
                    searchedThExercim.groupPosition = 0;
                    searchedThExercim.childPosition = i;
                }
                childData.put("th_exercise_id", thExerciseId);
                childDataList.add(childData);
                i++;
                cursor.moveToNext();
            }
            outChildDataList.add(childDataList);
        }
        cursor.close();
        // The muscle-less rows above come from their own query and are not filtered. The muscle
        // groups below use the filtered query.
        cursor = getThExercises(filter); // для всех упражнений

        // Muscle ids are read straight from resources rather than from the cached array. Every id
        // gets a group, even an empty one, so group indexes follow the order of the resource
        // array.
        for (int muscleId : mApp.getResources().getIntArray(R.array.muscleIdArray)) {
            // добавим группу
            final Map<String, Integer> groupData = new HashMap<>();
            groupData.put("muscle_id", muscleId);
            outGroupDataList.add(groupData);
            groupPosition++;
            // добавим упражнения
            ArrayList<Map<String, Integer>> childDataList = new ArrayList<>();
            // filter is dereferenced here, so unlike getThExercises this method needs a non-null
            // filter. When the filter has muscles selected, muscles outside the selection still
            // get a group, but it has no children.
            if (filter.mainMuscleWorked.isEmpty() || filter.mainMuscleWorked.selectedIds.contains(muscleId)) {
                int i = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The whole cursor is scanned again for each muscle, so children stay in the
                    // cursor's sort order. For example, with a muscle-less group present, the
                    // third muscle's group gets position 3.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("mainMuscleWorked")) == muscleId) {
                        final Map<String, Integer> childData = new HashMap<>();
                        int thExerciseId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        if (searchedThExercim != null && searchedThExercim.thExerciseId == thExerciseId) {
                            searchedThExercim.groupPosition = groupPosition;
                            searchedThExercim.childPosition = i;
                        }
                        childData.put("th_exercise_id", thExerciseId);
                        childDataList.add(childData);
                        ++i;
                    }
                    cursor.moveToNext();
                }
            }
            outChildDataList.add(childDataList);
        }
        cursor.close();
        // The caller reads true as meaning group 0 holds the exercises without a main muscle
        // rather than a muscle.
        return isNoMusclesExsExist;
    }


    /**
     * Возвращает количество подходящих справочных упражнений
     */
    public int getThExercisesAmount(ThExercisesFilter filter) {
        // Only counts the rows matching the filter; no exercise objects are built.
        Cursor thExercisesCursor = getThExercises(filter);
        int amount = thExercisesCursor.getCount();
        thExercisesCursor.close();
        return amount;
    }


    /**
     * Возвращает JSONObject, содержащий id и названия пользовательских упражнений для айфона
     */
    public JSONObject getUserThExercisesForIos() throws JSONException {
        // Each user exercise becomes an object with short keys: "i" for the id, "n" for the name
        // and "mmw" for the main muscle. "mmw" is left out when the muscle is -1.
        JSONObject result = new JSONObject();
        JSONArray jExercisesArray = new JSONArray();
        Cursor cursor = getUserThExercises();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ThExercise thExercise = new ThExercise(cursor);
            JSONObject jExercise = new JSONObject();
            jExercise.put("i", thExercise.id);
            jExercise.put("n", thExercise.getCustomName());
            if (thExercise.mainMuscleWorked != -1) {
                jExercise.put("mmw", thExercise.mainMuscleWorked);
            }
            jExercisesArray.put(jExercise);
            cursor.moveToNext();
        }
        cursor.close();
        result.put("userExercises", jExercisesArray);
        return result;
    }


    /**
     * Обновляет таблицу справочных упражнений, используя файл из res.
     */
    @SuppressLint("Recycle")
    public void refillThExerciseTable(boolean doKeepFavComUseUserData) throws Exception {
        // Saved before the delete below, which would otherwise remove them. Only non-user rows
        // that are favourites, have a comment or have a last-use time are kept.
        List<ThExercise> intUserExs = new ArrayList<>(); // internal user ex - для сброса данных
        if (doKeepFavComUseUserData) { // будем сохранять избранное/коммент/последнее использование
            // сохраним данные пользователя по справочным упражнениям
            String sql = "SELECT * FROM th_exercise " +
                    "WHERE (isAddedByUser = 0 OR isAddedByUser IS NULL) " +
                    "AND (isFavorite = 1 OR userComment IS NOT NULL OR lastUsageTime > 0);";
            Cursor cursor = DbManager.getDb().rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                intUserExs.add(new ThExercise(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        // очистим таблицу th_exercise (только внешние упражнения)
        DbManager.getDb().execSQL("DELETE FROM th_exercise WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;");

        // откроем файл из res для загрузки
        InputStream inputStream = mApp.getResources().openRawResource(R.raw.exercises);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder builder = new StringBuilder();
        String inputStr;
        // readLine strips the line breaks, so the lines are joined directly before the text is
        // parsed as one JSON object.
        while ((inputStr = reader.readLine()) != null) {
            builder.append(inputStr);
        }
        String jSonStr = builder.toString();

        JSONObject mainObject = new JSONObject(jSonStr);
        JSONArray jArray = mainObject.optJSONArray("exercises");

        JSONObject jExercise;
        ThExercise thExercise;
        for (int i = 0; i < jArray.length(); i++) {
            jExercise = jArray.getJSONObject(i);
            thExercise = new ThExercise();
            // getInt throws JSONException when a required key is missing or not a number. The
            // exception leaves the method after the delete, and rows inserted before that point
            // stay in the table.
            thExercise.id = jExercise.getInt("id");
            thExercise.mainMuscleWorked = jExercise.getInt("mainMuscleWorked");
            thExercise.type = jExercise.getInt("type");
            thExercise.mechanicsType = jExercise.getInt("mechanicsType");
            thExercise.force = jExercise.getInt("force");
            thExercise.equipment = jExercise.getInt("equipment");
            thExercise.level = jExercise.getInt("level");
            // Only optional keys that are present are copied. Missing ones stay null, and
            // addToHandbook leaves those columns out.
            if (jExercise.has("otherMuscles")) {
                thExercise.otherMuscles = jExercise.getString("otherMuscles");
            }

            if (jExercise.has("alternativeExercises")) { // необязательный атрибут
                thExercise.alternativeExercises = jExercise.getString("alternativeExercises");
            }
            if (jExercise.has("videoUrl")) { // необязательный атрибут
                thExercise.videoUrl = jExercise.getString("videoUrl");
            }

            addToHandbook(thExercise);
        }

        // восстановим userdata:
        for (ThExercise intUserEx : intUserExs) {
            // Only the favourite flag, comment and last-use time are copied from the saved
            // snapshot onto an object built from the id. The snapshot's other attributes are not
            // copied over the data just loaded from the resource.
            ThExercise sd = new ThExercise(intUserEx.id);
            sd.isFavorite = intUserEx.isFavorite;
            sd.comment = intUserEx.comment;
            sd.lastUsageTime = intUserEx.lastUsageTime;
            sd.save();
        }
    }


    /**
     * Возвращает последние использованные упражнения, не более maxAmount штук
     */
    public List<ThExercise> getLastThExercises(int maxAmount) {
        List<ThExercise> result = new ArrayList<>();
        // maxAmount is joined straight into LIMIT. A value of 0 returns no rows, and in SQLite a
        // negative limit means no limit.
        String sql = "SELECT * FROM th_exercise " +
                "WHERE lastUsageTime > 0 " +
                "ORDER BY lastUsageTime DESC LIMIT " + maxAmount + ";";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new ThExercise(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }


    /**
     * The next getThExercisesBySubstring call rebuilds the list from the database.
     */
    public void resetCachedThExercises() {
        mAllThExercises = null;
    }


    /**
     * Each getter reads its resource array again on its next call.
     */
    public void resetCachedStrings() {
        mMuscleTitles = null;
        mMuscleIds = null;
        mMechanicsTypeTitles = null;
        mMechanicsTypeIds = null;
        mTypeTitles = null;
        mTypeIds = null;
        mEquipmentTitles = null;
        mEquipmentIds = null;
        mForceTitles = null;
        mForceIds = null;
        mLevelTitles = null;
        mLevelIds = null;
    }
}
