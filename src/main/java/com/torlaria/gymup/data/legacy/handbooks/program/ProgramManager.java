/*
 * Manages training programs in the local SQLite database: the handbook set, rebuilt from a bundled
 * JSON resource, and the user's own programs, which are copied from handbook entries, imported
 * from server JSON in two formats, or exported as JSON. Every write made through addProgram, the
 * content copy, the JSON imports or delete ends in onProgramChanged, which calls the registered
 * listeners on the writing thread. Filter titles and ids (gender, place, frequency, level,
 * purpose) and the full handbook list used by text search are cached lazily in fields of the one
 * shared instance until resetCachedStrings clears them. Inserts keep a fixed order: the program
 * row first, then each day, then each exercise, with a superset parent added before its children
 * because every child copies the parent's id. Server import and export each run on a new thread
 * and report back through listener interfaces on that thread.
 */
package com.torlaria.gymup.data.legacy.handbooks.program;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager;
import com.torlaria.gymup.app_user.model.GeneralApi;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.google.common.primitives.Ints;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ProgramManager {
    /**
     * Single shared instance, created on first call to get(); the constructor is private, so get()
     * is the only way to obtain it.
     */
    private static ProgramManager sProgramManager;
    private final GymupApp mApp;
    /**
     * Lazily loaded string-array resources, one per filter kind; each title array is read index by
     * index together with the id array of the same kind, so the two must have the same order and
     * length.
     */
    private String[] mGenderTitles, mPlaceTitles, mFrequencyTitles, mLevelTitles, mPurposeTitles;
    /**
     * Lazily loaded integer-array resources holding the filter ids; a value's position here
     * selects the title at the same position in the matching title array.
     */
    private int[] mGenderIds, mPlaceIds, mFrequencyIds, mLevelIds, mPurposeIds;
    /**
     * Cache of every handbook program, filled on the first getThProgramsBySubstring call; only
     * resetCachedStrings clears it, so programs written later are not seen by the search until
     * then.
     */
    private List<Program> mAllThPrograms;
    /**
     * Registered change listeners; every access to the set itself is under the instance lock, and
     * a HashSet ignores a listener that is added a second time.
     */
    private final HashSet<ProgramChangeListener> listeners;

    /**
     * Callback with no arguments; receivers must query the manager again to see what changed.
     */
    public interface ProgramChangeListener {
        void onChange();
    }

    /**
     * Every cache field starts as null, which the getters below read as "not loaded yet".
     */
    private ProgramManager() {
        mApp = GymupApp.get();
        mGenderTitles = null;
        mGenderIds = null;
        mPlaceTitles = null;
        mPlaceIds = null;
        mFrequencyTitles = null;
        mFrequencyIds = null;
        mLevelTitles = null;
        mLevelIds = null;
        mPurposeTitles = null;
        mPurposeIds = null;
        mAllThPrograms = null;
        listeners = new HashSet<>();
    }

    /**
     * Double-checked creation: the unlocked null test skips locking once the instance exists, and
     * the second test inside the lock keeps two racing threads from each building an instance.
     */
    public static ProgramManager get(){
        if (sProgramManager == null){
            synchronized (ProgramManager.class) {
                if (sProgramManager == null) {
                    sProgramManager = new ProgramManager();
                }
            }
        }
        return sProgramManager;
    }

    public synchronized void addListener(ProgramChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(ProgramChangeListener listener) {
        listeners.remove(listener);
    }

    public void onProgramChanged() {
        // Runs on the thread that changed the data. Iteration order is unspecified. A copy of the
        // set is iterated, so listeners added or removed meanwhile take effect on the next call.
        List<ProgramChangeListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for(ProgramChangeListener listener : snapshot) {
            listener.onChange();
        }
    }

    public String[] getGenderTitles() {
        // The resource array is read once and the same array object is returned on later calls, so
        // callers that modify it change the cache.
        if (mGenderTitles == null){
            mGenderTitles = mApp.getResources().getStringArray(R.array.genderArray);
        }
        return mGenderTitles;
    }
    
    public int[] getGenderIds() {
        if (mGenderIds == null){
            mGenderIds = mApp.getResources().getIntArray(R.array.genderIdArray);
        }
        return mGenderIds;
    }
    
    public String[] getPlaceTitles() {
        if (mPlaceTitles == null){
            mPlaceTitles = mApp.getResources().getStringArray(R.array.placeArray);
        }
        return mPlaceTitles;
    }
    
    public int[] getPlaceIds() {
        if (mPlaceIds == null){
            mPlaceIds = mApp.getResources().getIntArray(R.array.placeIdArray);
        }
        return mPlaceIds;
    }
    
    public String[] getFrequencyTitles() {
        if (mFrequencyTitles == null){
            mFrequencyTitles = mApp.getResources().getStringArray(R.array.frequencyArray);
        }
        return mFrequencyTitles;
    }
    
    public int[] getFrequencyIds() {
        if (mFrequencyIds == null){
            mFrequencyIds = mApp.getResources().getIntArray(R.array.frequencyIdArray);
        }
        return mFrequencyIds;
    }
    
    public String[] getLevelTitles() {
        if (mLevelTitles == null){
            mLevelTitles = mApp.getResources().getStringArray(R.array.programLevelArray);
        }
        return mLevelTitles;
    }
    
    public int[] getLevelIds() {
        if (mLevelIds == null){
            mLevelIds = mApp.getResources().getIntArray(R.array.programLevelIdArray);
        }
        return mLevelIds;
    }
    
    public String[] getPurposeTitles() {
        if (mPurposeTitles == null){
            mPurposeTitles = mApp.getResources().getStringArray(R.array.purposeArray);
        }
        return mPurposeTitles;
    }
    
    public int[] getPurposeIds() {
        if (mPurposeIds == null){
            mPurposeIds = mApp.getResources().getIntArray(R.array.purposeIdArray);
        }
        return mPurposeIds;
    }
    
    /**
     * Maps a stored id to its display title via the parallel arrays. For example, with ids {1, 2}
     * and titles {"A", "B"}, id 2 is found at index 1 and "B" is returned; an id not in the array
     * gives -1 and so null.
     */
    public String getGenderTitleById(int id) {
        int i = Ints.indexOf(getGenderIds(), id);
        return (i == -1) ? null : getGenderTitles()[i];
    }
    
    /**
     * Same parallel-array lookup as for gender; returns null when the id is absent from the place
     * ids.
     */
    public String getPlaceTitleById(int id) {
        int i = Ints.indexOf(getPlaceIds(), id);
        return (i == -1) ? null : getPlaceTitles()[i];
    }
    
    /**
     * Same parallel-array lookup; returns null when the id is absent from the frequency ids.
     */
    public String getFrequencyTitleById(int id) {
        int i = Ints.indexOf(getFrequencyIds(), id);
        return (i == -1) ? null : getFrequencyTitles()[i];
    }
    
    /**
     * Same parallel-array lookup; returns null when the id is absent from the level ids.
     */
    public String getLevelTitleById(int id) {
        int i = Ints.indexOf(getLevelIds(), id);
        return (i == -1) ? null : getLevelTitles()[i];
    }
    
    /**
     * Same parallel-array lookup; returns null when the id is absent from the purpose ids.
     */
    public String getPurposeTitleById(int id) {
        int i = Ints.indexOf(getPurposeIds(), id);
        return (i == -1) ? null : getPurposeTitles()[i];
    }

    /**
     * Inserts one program row and writes the new row id back into program._id, which later addDay
     * calls need. Only fields holding a value are put: -1 marks an unset number and null an unset
     * string, and those columns keep their database default.
     */
    public void addProgram(Program program) {
        ContentValues cv = new ContentValues();
        if ( program.name != null) cv.put("name", program.name);
        // A description or comment made only of whitespace is not stored at all, so an empty
        // string read from JSON by optString leaves the column unset.
        if ( program.description != null && !program.description.trim().equals("")) cv.put("comment", program.description);
        if ( program.color != -1) cv.put("color", program.color);
        if ( program.comment != null && !program.comment.trim().equals("")) cv.put("userComment", program.comment);
        if ( program.info != null) cv.put("info", program.info);
        if ( program.addingTime != -1) cv.put("addingTime", program.addingTime);
        // False flags are written as NULL rather than 0; this is why the handbook queries test
        // both "= 0" and "IS NULL".
        if ( program.isPaid) cv.put("isPaid", "1"); else cv.putNull("isPaid");
        if ( program.isAddedByUser) cv.put("isAddedByUser", "1"); else cv.putNull("isAddedByUser");
        if ( program.manualId != -1) cv.put("manual_id", program.manualId);
        if ( program.place != null) cv.put("place", program.place);
        if ( program.gender != null) cv.put("gender", program.gender);
        if ( program.frequency != null) cv.put("frequency", program.frequency);
        if ( program.level != null) cv.put("level", program.level);
        if ( program.purpose != null) cv.put("purpose", program.purpose);
        if ( program.srcProgramManualId != -1) cv.put("src_program_manual_id", program.srcProgramManualId);
        // SQLiteDatabase.insert returns -1 when the insert fails, and that value lands in _id
        // unchanged.
        program._id = DbManager.getDb().insert("program", null, cv);
        // Listeners are notified once per inserted program, before any days or exercises exist for
        // it.
        onProgramChanged();
    }

    /** Добавляет программу в свои с указанием даты добавления. Копирует у указанной программы все дни и упражнения  */
    public Program addWithContent_fromDB(Program sampleProgram, long addingTime) {
        // Builds the copy as a user program; the source handbook id is kept only when the sample
        // is a handbook program, so copying a user program leaves srcProgramManualId unset.
        Program myCopyProgram = new Program();
        myCopyProgram.name = sampleProgram.getName();
        myCopyProgram.description = sampleProgram.getDescription();
        myCopyProgram.comment = sampleProgram.comment;
        myCopyProgram.isPaid = sampleProgram.isPaid;
        myCopyProgram.isAddedByUser = true;
        if (!sampleProgram.isAddedByUser) {
            myCopyProgram.srcProgramManualId = sampleProgram.manualId;
        }
        myCopyProgram.addingTime = addingTime;
        myCopyProgram.color = sampleProgram.color;
        // The program row is inserted first so that myCopyProgram has its _id before days are
        // attached to it.
        addProgram(myCopyProgram);
        
        for (Day day : sampleProgram.getDays()) {
            Day myCopyDay = new Day();
            // The getters take the sample's isAddedByUser flag, so the copy stores what they
            // return for that kind of source rather than the raw fields.
            myCopyDay.name = day.getName(sampleProgram.isAddedByUser);
            myCopyDay.description = day.getDescription(sampleProgram.isAddedByUser);
            myCopyDay.comment = day.comment;
            myCopyDay.orderNum = day.orderNum;
            myCopyDay.color = day.color;
            myCopyProgram.addDay(myCopyDay);

            // The sample's own Exercise objects are modified and passed to addExercise; the rule
            // is resolved for the source kind first so the stored row carries it.
            for (Exercise exercise : day.getRootExercises()) {
                exercise.rule = exercise.getRule(sampleProgram.isAddedByUser);

                if (!exercise.hasChild) {
                    myCopyDay.addExercise(exercise);
                } else {
                    List<Exercise> childExercises = exercise.getChildExercises();
                    // The parent is added before its children, and each child's parentId is read
                    // from exercise.id only after that call, so the children point at the id the
                    // parent has once added.
                    myCopyDay.addExercise(exercise);
                    for (Exercise childExercise : childExercises) {
                        childExercise.parentId = exercise.id;
                        childExercise.rule = childExercise.getRule(sampleProgram.isAddedByUser);
                        myCopyDay.addExercise(childExercise);
                    }
                }
            }
        }
        // A second notification, now that all days and exercises are written; the first came from
        // addProgram with the empty program.
        onProgramChanged();
        return myCopyProgram;
    }
    
    /** Добавляет в свои (для времени addingTime) тренировочную программу, полученную с сервера по коду доступа */
    public void addFromServer(final String accessCode, final long addingTime, final ImportFromServerListener caller) {
        // The download and import run on a new thread, and onSuccess or onError is called on that
        // thread, not on the caller's. Error codes: 1 for an unknown "version", 2 when the import
        // is refused as paid, 3 for any other exception, including network and JSON errors.
        new Thread(() -> {
            try {
                String jsonAsText = GeneralApi.getProgramSync(accessCode);
                final JSONObject jsonRootObject = new JSONObject(jsonAsText);

                // A missing "version" key throws JSONException here, which ends up as error code
                // 3.
                int version = jsonRootObject.getInt("version");
                switch (version) {
                    case 1: // старый формат передачи программ
                        // Version 1 payloads go through the older "thExercises"-array format
                        // parser; version 2 uses the "thExercise"-object parser below.
                        final Program importedProgram_v1 = ProgramManager.get().addProgramCompat(jsonRootObject.getJSONObject("program"), addingTime);
                        caller.onSuccess(importedProgram_v1);
                        break;
                    case 2:
                        final Program importedProgram_v2 = addProgram(jsonRootObject.getJSONObject("program"), addingTime);
                        caller.onSuccess(importedProgram_v2);
                        break;
                    default:
                        caller.onError(1);
                        break;
                }
            } catch (ProgramImportPaidException e) {
                caller.onError(2);
            } catch (Exception e) {
                caller.onError(3);
            }
        }).start();
    }

    public void delete(Program program) {
        delete(program._id);
    }
    
    public void delete(long id) {
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;");
        // An id with no matching row deletes nothing, and listeners are still notified.
        DbManager.getDb().execSQL("DELETE FROM program WHERE _id=" + id);
        onProgramChanged();
    }

    /**
     * Возвращает список тренировочных программ согласно фильтру. Если фильтр прислан null, то
     * используется условие isAddedByUser=0
     */
    public List<Program> getThProgramsByFilter(ThProgramsFilter filter) {
        String filterStr;
        // Without a filter only handbook programs are returned; both 0 and NULL are matched
        // because addProgram stores false flags as NULL.
        if (filter == null) {
            filterStr = "isAddedByUser=0 OR isAddedByUser IS NULL";
        } else {
            filterStr = filter.getCondition();
        }
        
        // The filter string is used as the raw WHERE clause; no order is requested, so the row
        // order is whatever the database returns.
        Cursor c = DbManager.getDb().query("program", null, filterStr, null, null, null, null);
        List<Program> programs = new ArrayList<Program>();
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            programs.add(new Program(c));
            c.moveToNext();
        }
        
        c.close();
        return programs;
    }

    /**
     * Returns user programs newest first by adding time; programs with equal adding times are
     * ordered by higher _id first.
     */
    public List<Program> getUserPrograms() {
        List<Program> programs = new ArrayList<>();
        Cursor c = DbManager.getDb().rawQuery(
                "SELECT * FROM program" +
                        " WHERE isAddedByUser = 1" +
                        " ORDER BY addingTime DESC, _id DESC;", null);
        c.moveToFirst();
        while ( !c.isAfterLast() ) {
            programs.add(new Program(c));
            c.moveToNext();
        }
        c.close();
        return programs;
    }

    public String getUserProgramsAsText() {
        StringBuilder sbText = new StringBuilder();
        for (Program program : getUserPrograms()) {
            // Each program's text is followed by four line breaks, which separate programs in the
            // combined text.
            sbText.append(program.getContentAsText().append("\n\n\n\n"));
        }
        return sbText.toString();
    }

    /**
     * Because getUserPrograms sorts newest first, index 0 is the most recently added program;
     * returns null when the user has none.
     */
    public Program getLastProgram() {
        List<Program> userPrograms = getUserPrograms();
        return (userPrograms.size() > 0) ? userPrograms.get(0) : null;
    }

    /**
     * Возвращает список вариантов связи для упр-ния. Сначала самые частые варианты! Если упр-ние
     * не указано, то выводится список всех вариантов
     */
    public CharSequence[] getRelationRules(ThExercise thExercise) {
        // Builds a list of rule texts ordered by how often they are used. For example, rules used
        // 3, 1 and 3 times as "a", "b", "c" come out as "a", "c", "b": count first, then
        // alphabetical.
        String sql;
        if (thExercise == null) {
            // With no exercise given, every exercise row counts, handbook and user alike, and NULL
            // and empty rules are grouped as well.
            sql = "SELECT rule, COUNT(*) AS amount FROM exercise"
                    + " GROUP BY rule"
                    + " ORDER BY amount DESC, rule ASC;";
        } else {
            // With an exercise given, only rows in days of user programs that use this handbook
            // exercise and have a non-empty rule are counted.
            sql = "SELECT rule, COUNT(*) AS amount FROM exercise"
                    + " WHERE day_id IN (SELECT _id FROM day"
                    + " WHERE program_id IN (SELECT _id FROM"
                    + " program WHERE isAddedByUser = 1))"
                    + " AND rule IS NOT NULL AND rule <> ''"
                    + " AND th_exercise_id=" + thExercise.id
                    + " GROUP BY rule"
                    + " ORDER BY amount DESC, rule ASC;";
        }
        Cursor c =  DbManager.getDb().rawQuery(sql, null);
        // The array is sized by the row count and filled by cursor position, so every slot from 0
        // to count-1 is set.
        CharSequence[] result = new CharSequence[c.getCount()];
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result[c.getPosition()] = c.getString(c.getColumnIndexOrThrow("rule"));
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * Counts rows in the exercise table for any program, handbook or user, so an exercise used
     * only by a handbook program is still in use.
     */
    public boolean isThExerciseInUse(ThExercise thExercise) {
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM exercise"
                + " WHERE th_exercise_id=" + thExercise.id + ";", null);
        boolean isInUse = (c.getCount() != 0);
        c.close();
        return isInUse;
    }

    /**
     * Returns the local _id of the program with this handbook id, or -1 when none exists; if
     * several rows match, the first returned is used.
     */
    public long getIdByManualId(long manualId) {
        long result = -1;
        String sql =
                "SELECT _id" +
                " FROM program" +
                " WHERE manual_id=" + manualId + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        if ( c.moveToFirst() )
            result = c.getLong(c.getColumnIndexOrThrow("_id"));
        c.close();
        return result;
    }

    /**
     * Lists each distinct non-empty program comment with the number of programs using it; comment
     * type 1 is used both to fetch favorites and to build each Comment, so the two must agree.
     */
    public List<Comment> getProgramsComments() {
        List<Comment> comments = new ArrayList<>();
        List<String> favoriteComments =
                CommentManager.getFavoriteComments(1);
        Cursor c = DbManager.getDb().rawQuery(
                "SELECT userComment, COUNT(*) AS amount" +
                        " FROM program" +
                        " WHERE userComment IS NOT NULL AND userComment <> ''" +
                        " GROUP BY userComment;", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Comment comment = new Comment(1);
            comment.comment = c.getString(c.getColumnIndexOrThrow("userComment"));
            comment.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"));
            // A comment is marked favorite only by exact text match against the favorites list.
            comment.isFavorite = favoriteComments.contains(comment.comment);
            comments.add(comment);
            c.moveToNext();
        }
        c.close();
        return comments;
    }

    /**
     * Same as getProgramsComments but over the day table, with comment type 2 for favorites and
     * for each Comment.
     */
    public List<Comment> getDaysComments() {
        List<Comment> comments = new ArrayList<>();
        List<String> favoriteComments =
                CommentManager.getFavoriteComments(2);
        Cursor c = DbManager.getDb().rawQuery(
                "SELECT userComment, COUNT(*) AS amount" +
                        " FROM day" +
                        " WHERE userComment IS NOT NULL AND userComment <> ''" +
                        " GROUP BY userComment;", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Comment comment = new Comment(2);
            comment.comment = c.getString(c.getColumnIndexOrThrow("userComment"));
            comment.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favoriteComments.contains(comment.comment);
            comments.add(comment);
            c.moveToNext();
        }
        c.close();
        return comments;
    }

    /*** Возвращает JSON-объект, где значение ключа programs - это JSON-массив с пользовательскими программами **/
    public JSONObject getUserProgramsInJSON() throws JSONException {
        // Produces {"programs": [...]} with each user program serialized by Program.getJson,
        // newest first.
        JSONObject result = new JSONObject();
        JSONArray programsJson = new JSONArray();
        for (Program program : getUserPrograms()) {
            programsJson.put(program.getJson());
        }
        result.put("programs", programsJson);
        return result;
    }

    /**
     * Serializes user programs with short keys: i for id, n for name, c for description, pi for
     * program id, di for day id, on for order, rt, rtaw and rtae for rest times, ru for rule, ei
     * for handbook exercise id and m for measure.
     */
    public JSONObject getUserProgramsForIos() throws JSONException {
        JSONObject finalResult = new JSONObject();

        JSONArray programsJson = new JSONArray();
        for (Program program : getUserPrograms()) {
            JSONObject jsonProg = new JSONObject();
            jsonProg.put("i", program._id);
            jsonProg.put("n", program.name);
            if ( program.description != null ) jsonProg.put("c", program.description);
            // Optional values are left out rather than written as -1 or null, so the reader must
            // treat a missing key as unset.
            if ( program.srcProgramManualId != -1 ) jsonProg.put("spmi", program.srcProgramManualId);

            JSONArray daysJson = new JSONArray();
            for(Day day : program.getDays()) {
                JSONObject jsonDay = new JSONObject();
                jsonDay.put("i", day._id);
                jsonDay.put("pi", day.program_id);
                jsonDay.put("n", day.name);
                if ( day.description != null ) jsonDay.put("c", day.description);
                jsonDay.put("on", day.orderNum);

                JSONArray dayExercisesJson = new JSONArray();
                for(Exercise exercise : day.getRootExercises()) {
                    JSONObject jsonRootEx = new JSONObject();
                    jsonRootEx.put("i", exercise.id);
                    jsonRootEx.put("di", exercise.ownerId);
                    // Each rest time is written only when it is set, that is, not -1.
                    if ( exercise.restAfterWorking != -1 ) jsonRootEx.put("rt", exercise.restAfterWorking);
                    if ( exercise.restAfterWarming != -1 ) jsonRootEx.put("rtaw", exercise.restAfterWarming);
                    if ( exercise.restAfterExercise != -1 ) jsonRootEx.put("rtae", exercise.restAfterExercise);
                    if ( exercise.rule != null ) jsonRootEx.put("ru", exercise.rule);
                    jsonRootEx.put("on", exercise.orderNum);
                    // A single exercise carries its own handbook id and the measure computed by
                    // getMeasureForIos.
                    if (!exercise.hasChild) { // одиночка
                        jsonRootEx.put("ei", exercise.thExerciseId);
                        jsonRootEx.put("m", exercise.getMeasureForIos());
                    } else { // суперсет
                        // Superset children become numbered keys on the parent: with three
                        // children the keys are "ei", "ei2" and "ei3", since j starts at 1 and the
                        // first child has no suffix.
                        int j = 1;
                        for(Exercise childEx : exercise.getChildExercises()) {
                            if ( j == 1 ) { // первое под-упр-ние должно идти с индексом без цифры
                                jsonRootEx.put("ei", childEx.thExerciseId);
                            } else {
                                jsonRootEx.put("ei"+j, childEx.thExerciseId);
                            }
                            j++;
                        }
                        // Supersets always get measure 1 regardless of their children's measure
                        // flags.
                        jsonRootEx.put("m", 1);
                    }
                    dayExercisesJson.put(jsonRootEx);
                }

                jsonDay.put("dayExercises", dayExercisesJson);
                daysJson.put(jsonDay);
            }
            jsonProg.put("days", daysJson);

            programsJson.put(jsonProg);
        }
        finalResult.put("programs", programsJson);
        return finalResult;
    }

    /** Удаляет все программы НЕ пользователя из БД и заполняет таблицу тренировочных программ из JSON-файла. */
    public void refillThProgramTable() throws Exception {
        // удаляем все тренировочные программы
        DbManager.getDb().execSQL("PRAGMA foreign_keys=1;"); // надо, чтоб сделать для этих целей каскадное удаление
        // Only handbook programs are removed; user programs, flagged 1, are kept. The deletes and
        // inserts are separate statements, so an exception later on leaves the deletion and any
        // programs already inserted in place.
        DbManager.getDb().execSQL("DELETE FROM program WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;");

        // The bundled file is read line by line and the lines are joined without separators; JSON
        // needs no line breaks between tokens, so parsing is unaffected.
        InputStream inputStream = mApp.getResources().openRawResource(R.raw.programs);
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sbTextOfFile = new StringBuilder();
        String line;
        while((line = r.readLine()) != null) {
            sbTextOfFile.append(line);
        }
        JSONObject rootobject = new JSONObject(sbTextOfFile.toString());
        // The loops below call length() on the arrays from optJSONArray, so "programs", every
        // "days" and every "exercises" must be present in the resource.
        JSONArray programsJSONArray = rootobject.optJSONArray("programs");
        for (int i=0; i<programsJSONArray.length(); i++) {
            JSONObject programJSON = programsJSONArray.getJSONObject(i);
            // // analyse programs
            Program program = new Program();
            program.isAddedByUser = false;
            program.manualId = programJSON.getInt("id");
            // The "name" value is read as an integer and stored as its decimal text; the day name
            // and description below are handled the same way.
            program.name = programJSON.getInt("name") + "";
            program.isPaid = programJSON.getBoolean("isPaid");
            program.place = programJSON.getString("place");
            program.gender = programJSON.getString("gender");
            program.frequency = programJSON.getString("frequency");
            program.level = programJSON.getString("level");
            program.purpose = programJSON.getString("purpose");
            // The program is inserted before its days so that program._id is set when addDay runs.
            addProgram(program);

            // // analyse days
            JSONArray dayJSONArray = programJSON.optJSONArray("days");
            int dayOrderNum = 0;
            for (int j=0; j<dayJSONArray.length(); j++) {
                JSONObject dayJSON = dayJSONArray.getJSONObject(j);
                Day day = new Day();
                day.name = dayJSON.getInt("name") + "";
                if ( dayJSON.has("description") )
                    day.description = dayJSON.getInt("description") + "";
                // Days are numbered from 1 in file order: the first day gets 1, the second 2.
                day.orderNum = (++dayOrderNum);
                program.addDay(day);

                // // analyse exercises
                JSONArray exerciseJSONArray = dayJSON.optJSONArray("exercises");
                for (int k=0; k<exerciseJSONArray.length(); k++) {
                    JSONObject exerciseJSON = exerciseJSONArray.getJSONObject(k);
                    // An entry with "childExercises" becomes a superset parent that holds only
                    // rest times and rule; each child carries its own handbook exercise and
                    // measure flags.
                    if (exerciseJSON.has("childExercises")) {   //superset
                        Exercise parentExercise = new Exercise(1);
                        parentExercise.hasChild = true;
                        parentExercise.restAfterWorking = exerciseJSON.optInt("restTime", -1);
                        parentExercise.restAfterWarming = exerciseJSON.optInt("restTimeAfterWarming", -1);
                        parentExercise.restAfterExercise = exerciseJSON.optInt("restTimeAfterExercise", -1);
                        parentExercise.rule = exerciseJSON.optString("rule", null);
                        // Top-level exercise order is the 1-based position in the day's array, so
                        // parents and single exercises share one numbering.
                        parentExercise.orderNum = k + 1;
                        // The parent must be added before the loop so that parentExercise.id is
                        // available to each child.
                        day.addExercise(parentExercise);

                        // // analyse child exercises (add to DB)
                        JSONArray childExerciseJSONArray = exerciseJSON.getJSONArray("childExercises");
                        int childExerciseOrderNum = 0;
                        for (int n = 0; n < childExerciseJSONArray.length(); n++) {
                            JSONObject childExerciseJSON = childExerciseJSONArray.getJSONObject(n);
                            Exercise childExercise = new Exercise(1);
                            childExercise.parentId = parentExercise.id;
                            childExercise.thExerciseId = childExerciseJSON.getLong("th_exercise_id");
                            childExercise.isMeasureWeight = childExerciseJSON.optBoolean("isMeasureWeight", false);
                            childExercise.isMeasureDistance = childExerciseJSON.optBoolean("isMeasureDistance", false);
                            childExercise.isMeasureTime = childExerciseJSON.optBoolean("isMeasureTime", false);
                            childExercise.isMeasureReps = childExerciseJSON.optBoolean("isMeasureReps", false);
                            childExercise.rule = childExerciseJSON.optString("rule", null);
                            // Children are numbered from 1 within their superset, separately from
                            // the day's top-level order.
                            childExercise.orderNum = ++childExerciseOrderNum;
                            day.addExercise(childExercise);
                        }
                    } else {    //exercise without child exercises
                        // A single exercise holds both its handbook exercise and its rest times; a
                        // missing rest time stays -1, and a missing measure flag is false.
                        Exercise exercise = new Exercise(1);
                        exercise.thExerciseId = exerciseJSON.getLong("th_exercise_id");
                        exercise.isMeasureWeight = exerciseJSON.optBoolean("isMeasureWeight", false);
                        exercise.isMeasureDistance = exerciseJSON.optBoolean("isMeasureDistance", false);
                        exercise.isMeasureTime = exerciseJSON.optBoolean("isMeasureTime", false);
                        exercise.isMeasureReps = exerciseJSON.optBoolean("isMeasureReps", false);
                        exercise.restAfterWorking = exerciseJSON.optInt("restTime", -1);
                        exercise.restAfterWarming = exerciseJSON.optInt("restTimeAfterWarming", -1);
                        exercise.restAfterExercise = exerciseJSON.optInt("restTimeAfterExercise", -1);
                        exercise.rule = exerciseJSON.optString("rule", null);
                        exercise.orderNum = k + 1;
                        day.addExercise(exercise);
                    }
                } // exercises
            } // days
        } // programs
    }

    /** Добавляет к свои программы, прочитанные из указанного JSON-объекта с указанием времени добавления (формат 2). Возвращает ссылку на добавленную программу */
    public Program addProgram(JSONObject jsonRootObject, long addingTime) throws JSONException, ProgramImportPaidException {
        // analyse general info about program
        Program program = new Program();
        // Parses the version 2 format. "name" and "days" are required and throw JSONException when
        // missing; optString returns "" for a missing description or comment, which addProgram
        // then does not store.
        program.name = jsonRootObject.getString("name");
        program.description = jsonRootObject.optString("description");
        program.comment = jsonRootObject.optString("comment");
        program.addingTime = addingTime;
        // A missing "src_id" gives -1, meaning the program has no handbook source and the paid
        // check is skipped.
        program.srcProgramManualId = jsonRootObject.optLong("src_id", -1);
        // проверяем платность программ только при импорте, когда:
        // * у программы есть исходная программа из справочника
        // * нет полного доступа
        // * закрытые программы не разрешены
        if ( isNeedToCheckImportedProgram(program) ) {
            long existingManualProgramId = getIdByManualId(program.srcProgramManualId);
            Program existingManualProgram = null;
            if (existingManualProgramId != -1){
                try {
                    existingManualProgram = new Program(existingManualProgramId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
            }
            if (existingManualProgram != null && existingManualProgram.isPaid)
                throw new ProgramImportPaidException();
        }
        addProgram(program);

        // analyse days
        JSONArray daysJsonArray = jsonRootObject.getJSONArray("days");       // days
        int j = 0;
        while(j < daysJsonArray.length()) {
            JSONObject dayJsonObject = daysJsonArray.getJSONObject(j);
            Day day = new Day();
            day.name = dayJsonObject.getString("name");
            day.description = dayJsonObject.optString("description");
            day.comment = dayJsonObject.optString("comment");
            // ++j both moves to the next array index and gives the day a 1-based order: index 0
            // gets order 1, and the loop then reads index 1.
            day.orderNum = ++j;
            program.addDay(day);


            // // analyse exercises
            JSONArray exercisesJSONArray = dayJsonObject.getJSONArray("exercises");
            for (int i=0; i < exercisesJSONArray.length(); i++) {
                JSONObject exerciseJSON = exercisesJSONArray.getJSONObject(i);
                if (exerciseJSON.has("childExercises")) {   //superset
                    /*
                    "exercises": [
                        {
                            "restTime": 120,
                            "restTimeAfterWarming": 350,
                            "restTimeAfterExercise": 120,
                            "rule": "дым",
                            "childExercises": [
                                {"thExercise": {"id":1}},
                                {"thExercise": {"name":"бицепс"}}
                            ]
                        },...
                     ]
                     */
                    Exercise parentExercise = new Exercise(1);
                    parentExercise.hasChild = true;
                    parentExercise.restAfterWorking = exerciseJSON.optInt("restTime", -1);
                    parentExercise.restAfterWarming = exerciseJSON.optInt("restTimeAfterWarming", -1);
                    parentExercise.restAfterExercise = exerciseJSON.optInt("restTimeAfterExercise", -1);
                    parentExercise.rule = exerciseJSON.optString("rule", null);
                    parentExercise.orderNum = i + 1;
                    day.addExercise(parentExercise);

                    // // analyse child exercises (add to DB)
                    JSONArray childExerciseJSONArray = exerciseJSON.getJSONArray("childExercises");
                    int childExerciseOrderNum = 0;
                    for (int n = 0; n < childExerciseJSONArray.length(); n++) {
                        JSONObject childExerciseJSON = childExerciseJSONArray.getJSONObject(n);
                        Exercise childExercise = new Exercise(1);
                        childExercise.parentId = parentExercise.id;
                        JSONObject thExerciseJSON = childExerciseJSON.getJSONObject("thExercise");
                        // A numeric "id" refers to an existing handbook exercise; otherwise the
                        // "name" is looked up, or added, through findOrAdd. With neither key,
                        // thExerciseId keeps whatever value the new Exercise starts with.
                        if (thExerciseJSON.has("id")) {
                            childExercise.thExerciseId = thExerciseJSON.getLong("id");
                        } else if (thExerciseJSON.has("name")) {
                            String name = thExerciseJSON.getString("name");
                            ThExercise thExercise = ThExerciseManager.get().findOrAdd(name);
                            childExercise.thExerciseId = thExercise.id;
                        }
                        // In this format measure flags and rule are read per child, from the child
                        // object itself.
                        childExercise.isMeasureWeight = childExerciseJSON.optBoolean("isMeasureWeight", false);
                        childExercise.isMeasureDistance = childExerciseJSON.optBoolean("isMeasureDistance", false);
                        childExercise.isMeasureTime = childExerciseJSON.optBoolean("isMeasureTime", false);
                        childExercise.isMeasureReps = childExerciseJSON.optBoolean("isMeasureReps", false);
                        childExercise.rule = childExerciseJSON.optString("rule", null);
                        childExercise.orderNum = ++childExerciseOrderNum;
                        day.addExercise(childExercise);
                    }
                } else {    //exercise without child exercises
                    /*
                    "exercises": [
                        {
                            "restTimeAfterWarming": 350,
                            "rule": "бока",
                            "thExercise": {"id":1},
                            "isMeasureWeight": true,
                            "isMeasureReps": true,
                        },...
                     ]
                     */
                    Exercise exercise = new Exercise(1);
                    // Single exercises resolve their handbook exercise the same way as superset
                    // children: id first, then name via findOrAdd.
                    JSONObject thExerciseJSON = exerciseJSON.getJSONObject("thExercise");
                    if (thExerciseJSON.has("id")) {
                        exercise.thExerciseId = thExerciseJSON.getLong("id");
                    } else if (thExerciseJSON.has("name")) {
                        String name = thExerciseJSON.getString("name");
                        ThExercise thExercise = ThExerciseManager.get().findOrAdd(name);
                        exercise.thExerciseId = thExercise.id;
                    }
                    exercise.isMeasureWeight = exerciseJSON.optBoolean("isMeasureWeight", false);
                    exercise.isMeasureDistance = exerciseJSON.optBoolean("isMeasureDistance", false);
                    exercise.isMeasureTime = exerciseJSON.optBoolean("isMeasureTime", false);
                    exercise.isMeasureReps = exerciseJSON.optBoolean("isMeasureReps", false);
                    exercise.restAfterWorking = exerciseJSON.optInt("restTime", -1);
                    exercise.restAfterWarming = exerciseJSON.optInt("restTimeAfterWarming", -1);
                    exercise.restAfterExercise = exerciseJSON.optInt("restTimeAfterExercise", -1);
                    exercise.rule = exerciseJSON.optString("rule", null);
                    exercise.orderNum = i + 1;
                    day.addExercise(exercise);
                }
            }   // exercises cycle
        } // days cycle
        // Listeners have already been notified once by addProgram; this second call comes after
        // all days and exercises exist.
        onProgramChanged();
        return program;
    }

    /** Платность программы нужно проверить, если нет полного доступа, закрытые программы не разрешены
     * и у программы есть исходная программа из справочника
     * @return True, если нужно проверить
     */
    private boolean isNeedToCheckImportedProgram(Program program){
        // All three conditions must hold: no full access, locked programs not allowed by config,
        // and a handbook source id present; if any one fails, the import is not checked.
        return !mApp.isFullAccess() && !ConfigManager.INSTANCE.getAllowLockedPrograms() &&
                program.srcProgramManualId != -1;
    }

    /**
     * Добавляет к свои программы, прочитанные из указанного JSON-объекта с указанием времени добавления (формат 1). Возвращает ссылку на добавленную программу
     */
    public Program addProgramCompat(JSONObject jsonRootObject, long addingTime) throws JSONException, ProgramImportPaidException {
        // analyse general info about program
        Program program = new Program();
        // Parses the version 1 format, where every exercise lists its handbook exercises in a
        // "thExercises" array and the number of entries decides single versus superset.
        program.name = jsonRootObject.getString("name");
        program.description = jsonRootObject.optString("description");
        program.comment = jsonRootObject.optString("comment");
        program.addingTime = addingTime;
        program.srcProgramManualId = jsonRootObject.optLong("src_id", -1);
        // проверяем платность программ (только при импорте) когда:
        // * у программы есть исходная программа из справочника
        // * нет полного доступа
        // * закрытые программы не разрешены
        if ( isNeedToCheckImportedProgram(program)) {
            Program existingManualProgram = null;
            try {
                // In this format the handbook program is loaded with srcProgramManualId passed
                // directly; when no program matches, the error is logged and the import proceeds.
                existingManualProgram = new Program(program.srcProgramManualId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
            if (existingManualProgram != null && existingManualProgram.isPaid)
                throw new ProgramImportPaidException();
        }
        addProgram(program);

        // analyse days
        JSONArray daysJsonArray = jsonRootObject.getJSONArray("days"); // days
        int j=0;
        while(j < daysJsonArray.length()) {
            JSONObject dayJsonObject = daysJsonArray.getJSONObject(j);
            Day day = new Day();
            day.name = dayJsonObject.getString("name");
            day.description = dayJsonObject.optString("description");
            day.comment = dayJsonObject.optString("comment");
            day.orderNum = ++j;
            program.addDay(day);

            // analyse exercises
            JSONArray exercisesJSONArray = dayJsonObject.getJSONArray("exercises");          // exercises

            int i=0;
            while(i < exercisesJSONArray.length()) {
                JSONObject exerciseJsonObject = exercisesJSONArray.getJSONObject(i);
                Exercise exercise = new Exercise(1);
                exercise.restAfterWorking = exerciseJsonObject.optInt("restTime", -1);
                exercise.restAfterWarming = exerciseJsonObject.optInt("restTimeAfterWarming", -1);
                exercise.restAfterExercise = exerciseJsonObject.optInt("restTimeAfterExercise", -1);
                exercise.rule = exerciseJsonObject.optString("rule", null);
                // ++i gives 1-based order and also advances the loop, so every entry is read once.
                exercise.orderNum = ++i;
                JSONArray thExercisesJSONArray = exerciseJsonObject.getJSONArray("thExercises");
                // Two or more entries make a superset whose parent row holds the rest times and
                // rule; exactly one makes a single exercise. An empty array reaches
                // getJSONObject(0) and throws JSONException.
                if ( thExercisesJSONArray.length() > 1) { // упр-ние состоит из суперсета
                    exercise.hasChild = true;
                    day.addExercise(exercise);
                    int k=0;
                    while(k < thExercisesJSONArray.length()) {
                        JSONObject thExerciseJSON = thExercisesJSONArray.getJSONObject(k);
                        Exercise childExercise = new Exercise(1);
                        childExercise.parentId = exercise.id;
                        if ( thExerciseJSON.has("id") ) {
                            childExercise.thExerciseId = thExerciseJSON.getLong("id");
                        } else if ( thExerciseJSON.has("name") ) {
                            String nameTemplate = thExerciseJSON.getString("name");
                            ThExercise thExercise = ThExerciseManager.get().findOrAdd(nameTemplate);
                            childExercise.thExerciseId = thExercise.id;
                        }

                        // Measure flags come from the outer exercise object and are copied to
                        // every child, and children get no rule of their own in this format.
                        childExercise.isMeasureWeight = exerciseJsonObject.optBoolean("isMeasureWeight", false);
                        childExercise.isMeasureDistance = exerciseJsonObject.optBoolean("isMeasureDistance", false);
                        childExercise.isMeasureTime = exerciseJsonObject.optBoolean("isMeasureTime", false);
                        childExercise.isMeasureReps = exerciseJsonObject.optBoolean("isMeasureReps", false);
                        // Children are numbered 1, 2, … in array order through the same ++k that
                        // advances the loop.
                        childExercise.orderNum = ++k;
                        day.addExercise(childExercise);
                    }
                }
                else {  // одиночка
                    // The single exercise takes its handbook exercise from the array's only entry
                    // and is added only after all its fields are filled.
                    exercise.hasChild = false;
                    JSONObject thExerciseJSON = thExercisesJSONArray.getJSONObject(0);
                    if ( thExerciseJSON.has("id") ) {
                        exercise.thExerciseId = thExerciseJSON.getLong("id");
                    } else if ( thExerciseJSON.has("name") ) {
                        String nameTemplate = thExerciseJSON.getString("name");
                        ThExercise thExercise = ThExerciseManager.get().findOrAdd(nameTemplate);
                        exercise.thExerciseId = thExercise.id;
                    }

                    exercise.isMeasureWeight = exerciseJsonObject.optBoolean("isMeasureWeight", false);
                    exercise.isMeasureDistance = exerciseJsonObject.optBoolean("isMeasureDistance", false);
                    exercise.isMeasureTime = exerciseJsonObject.optBoolean("isMeasureTime", false);
                    exercise.isMeasureReps = exerciseJsonObject.optBoolean("isMeasureReps", false);

                    day.addExercise(exercise);
                }
            }
        }
        onProgramChanged();
        return program;
    }

    /** Возвращает список тренировочных программ по поиску среди соответствующих полей
     * (название, описание), если указан null, возвращается весь список */
    public List<Program> getThProgramsBySubstring(String substring) {
        // The full handbook list is loaded on first use and reused until resetCachedStrings clears
        // it.
        if ( mAllThPrograms == null)
            mAllThPrograms = getThProgramsByFilter(null);   // подготовка полного списка программ
        substring = prepareStringForSearching(substring);  // предобработка введенного условия поиска
        // A null query returns the cached list itself, not a copy.
        if ( substring == null)
            return mAllThPrograms;

        // The query is split on single spaces, and every keyword must occur in the name or the
        // description. For example, "full body" matches a program whose name holds "full" and
        // whose description holds "body". Two spaces in a row produce an empty keyword, which
        // every non-null text contains.
        String[] keywords = substring.split(" ");
        List<Program> programs = new ArrayList<Program>();

        for (Program program : mAllThPrograms) {
            // определяем, подходит ли вообще программа под условия поиска
            String preparedProgramName = prepareStringForSearching(program.getName());   // локализованное полное название программы
            String preparedProgramDescr = prepareStringForSearching(program.getDescription());   // локализованное полное описание программы
            boolean isFit = true;
            // последовательно проверяем - по всем ли ключам есть значение
            for (String key : keywords) {
               if (preparedProgramName != null && preparedProgramName.contains(key))
                   continue;
                if (preparedProgramDescr != null && preparedProgramDescr.contains(key))
                    continue;
                // A single keyword found in neither field rejects the program, and the remaining
                // keywords are not checked.
                isFit = false;
                break;
            }
            if ( isFit )
                programs.add(program);
        }
        return programs;
    }

     /** Переводит строку в нижний регистр и заменяет в ней символ, заданный в ресурсах */
     private String prepareStringForSearching(String value) {
         // Null passes through, letting callers treat a missing name or description as "no match"
         // and a null query as "no filter".
         if ( value == null)
             return null;

        value = value.toLowerCase();     // все к нижнему регистру, независимо от локали
        // The from and to strings are read from resources on every call and every occurrence is
        // replaced.
        value = value.replace(mApp.getString(R.string.msg_replaceSymbolFrom), mApp.getString(R.string.msg_replaceSymbolTo));

        return value;
    }

     /** Выбирает из БД список программ пользователя за указанный период по времени добавления, сортируя его по дате добавления и последнему id
      * @param startTime   Время начала периода поиска (не включая), в мсек.
      * @param finishTime  Время окончания периода поиска (не включая), в мсек.
      */
     public List<Program> getProgramsInPeriod(long startTime, long finishTime) {
         List<Program> programs = new ArrayList<>();
         String sql = "SELECT * FROM program" +
                 " WHERE isAddedByUser = 1" +
                 " AND addingTime > " + startTime +
                 " AND addingTime < " + finishTime +
                 " ORDER BY addingTime DESC, _id DESC;";
         Cursor c = DbManager.getDb().rawQuery(sql, null);
         c.moveToFirst();
         while ( !c.isAfterLast() ) {
             programs.add(new Program(c));
             c.moveToNext();
         }
         c.close();
         return programs;
     }

    /** Выбирает из БД несколько последних добавленных программ пользователя, сортируя его по дате добавления и последнему id
     * @param amount   Количество программ
     */
    public List<Program> getLastPrograms(int amount) {
        List<Program> programs = new ArrayList<>();
        String sql = "SELECT * FROM program" +
                " WHERE isAddedByUser = 1" +
                " ORDER BY addingTime DESC, _id DESC" +
                " LIMIT " + amount + ";";
        Cursor c = DbManager.getDb().rawQuery(sql, null);
        c.moveToFirst();
        while ( !c.isAfterLast() ) {
             programs.add(new Program(c));
             c.moveToNext();
         }
         c.close();
         return programs;
     }

    /**
     * Возвращает список тренировочных программ, добавленных пользователем за весь указанный день.
     *
     * @param date  День, для которого ищутся программы
     * @return  list of programs
     */
    public List<Program> getPrograms(Date date) {
        // Computes the calendar day containing date in the device's default time zone. For
        // example, any time on a given day becomes that day's 00:00:00.000 as start and the next
        // day's 00:00:00.000 as finish.
        List<Program> programs;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // Adding one calendar day instead of 24 hours keeps finishTime at the next local midnight
        // on days with a clock shift and across the end of the year.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long finishTime = calendar.getTimeInMillis();

        // The range lookup excludes startTime itself, so a program added exactly at local midnight
        // falls outside both that day and the day before.
        programs = getProgramsInPeriod(startTime, finishTime);
        return programs;
    }

    /**
     * Сброс кэшированных строк из ресурсов.
     */
    public void resetCachedStrings(){
        // Clearing the fields makes the next getter reload the arrays from resources; the handbook
        // search list is cleared as well and rebuilt from the database on the next search.
        mGenderTitles = null;
        mGenderIds = null;

        mPlaceTitles = null;
        mPlaceIds = null;

        mFrequencyTitles = null;
        mFrequencyIds = null;

        mLevelTitles = null;
        mLevelIds = null;

        mPurposeTitles = null;
        mPurposeIds = null;

        mAllThPrograms = null;
    }

    /** Интерфейс для получателя вызова addFromServer */
    public interface ImportFromServerListener {
        /** Импорт завершен успешно */
        void onSuccess(Program program);
        /** Ошибка, получение/импорт программы не удались. Возвращается код ошибки. */
        void onError(int errorCode);
    }

    /** Запускает в отдельном потоке загрузку программы на сервер и передает Caller-у код доступа и ссылку
     * @param program   Загружаемая программа
     * @param caller    Получатель вызова: по окончанию запроса получает код доступа и ссылку или ошибку, если операция не удалась
     */
    public void exportToServer(final Program program, final ExportToServerListener caller) {
        // The upload runs on a new thread, and the caller's callback is invoked on that thread.
        new Thread(() -> {
            String sAnsw = null;
            try {
                // Any failure, such as a network or JSON error, is logged and leaves sAnsw null,
                // which is then reported as an error.
                sAnsw = GeneralApi.shareProgramSync(program.getJson());
            } catch (Exception e) {
                Timber.e(e);
            }
            // Only a non-empty, all-digit answer counts as an access code; any other text the
            // server returns goes to onError.
            if (sAnsw == null || sAnsw.equals("") || !TextUtils.isDigitsOnly( sAnsw )) {
                caller.onError();
            } else {
                // The share link is the configured backend address followed by the fixed path with
                // the code appended as the query value.
                String programUrl = ConfigManager.INSTANCE.getBackend() + "/app/get_program.php?code="+sAnsw;
                caller.onSuccess(sAnsw, programUrl);
            }
        }).start();
    }

    /**
     * Callback for exportToServer; onSuccess receives the digit-only access code and the link
     * built from it.
     */
    public interface ExportToServerListener {
        void onSuccess(String accessCode, String shareLink);
        void onError();
    }

    /** Заменяет для всех программ указанный комментарий на новый. Возвращается количество замен */
    public int replaceProgramComments(String oldComment, String newComment) {
        // Rewrites every program whose comment equals oldComment exactly and returns the number of
        // rows changed; the value is passed as a bound argument, and listeners are not notified.
        ContentValues cv = new ContentValues();
        cv.put("userComment", newComment);
        String where = "userComment=?";
        String[] whereArgs = new String[]{oldComment};
        return DbManager.getDb().update("program", cv, where, whereArgs);
    }

    /** Заменяет для всех дней указанный комментарий на новый. Возвращается количество замен */
    public int replaceDayComments(String oldComment, String newComment) {
        // Same exact-match replacement over the day table, returning the number of days changed; a
        // null newComment puts NULL into the column.
        ContentValues cv = new ContentValues();
        cv.put("userComment", newComment);
        String where = "userComment=?";
        String[] whereArgs = new String[]{oldComment};
        return DbManager.getDb().update("day", cv, where, whereArgs);
    }
}
