/*
 * Stores, copies, imports, exports and queries training programs in an SQLite database, using the
 * Program, Day and Exercise objects built from the context and database handed to the constructor.
 * A copy or an XML import always inserts the program first through add, then adds each day to the
 * program, then adds that day's exercises to the day, so every child is attached after its parent.
 * Handbook programs are listed through the inner filter, whose fields become a WHERE clause and
 * are saved to and loaded from the default SharedPreferences. User programs are the rows with
 * isAddedByUser = 1; the CSV export, the last-program lookup and the relation-rule lookup use only
 * those rows.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup_sys.GlblStatic;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// программы тренировок <br>
// для добавления может включать дни и упражнения <br>
public class Programs {
    /**
     * Used to read string resources and passed to every Program, Day, Exercise and ThExercise
     * built here.
     */
    private Context cntxt;
    /**
     * Every query and insert in this class and in the objects it builds runs on this one handle.
     */
    private SQLiteDatabase sqdb;
    /**
     * Starts with all criteria at -1, so getThPrograms at first only excludes user programs;
     * callers change its fields or call loadFromSavedFilter.
     */
    public ThPrsFilter filter = null;

    public Programs(Context context, SQLiteDatabase db) {
        cntxt = context;
        sqdb = db;

        filter = new ThPrsFilter(context);
    }

    /** Клонирование тренировочной программы. */
    public void cloneProgramWithContent(Program programSrc) {
        // Renames the caller's object itself, so after the call programSrc.name holds the prefixed
        // name, e.g. "A" becomes the prefix string, a space and "A".
        programSrc.name =cntxt.getString(R.string.prs_fld_clonePrefix) + " " + programSrc.name;

        addWithContent_fromDB(programSrc, false);
    }

    /**
     * Null strings and -1 destination values are left out of the insert, so those columns keep the
     * table's defaults; false flags are written as NULL rather than 0.
     */
    public void add(Program program) {
        ContentValues values = new ContentValues();
        if (program.name != null) values.put("name", program.name);
        if (program.comment != null) values.put("comment", program.comment);
        if (program.info != null) values.put("info", program.info);
        if (program.isPaid) values.put("isPaid", "1"); else values.putNull("isPaid");
        if (program.isAddedByUser) values.put("isAddedByUser", "1"); else values.putNull("isAddedByUser");
        if (program.destPlace != -1) values.put("destPlace", program.destPlace);
        if (program.destGender != -1) values.put("destGender", program.destGender);
        if (program.destFreqMin != -1) values.put("destFreqMin", program.destFreqMin);
        if (program.destFreqMax != -1) values.put("destFreqMax", program.destFreqMax);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the days added later are
        // attached through this _id.
        program._id = sqdb.insert("program", null, values);
    }


    /** Добавление в пользовательские программы из дефолтной, вместе с содержимым. */
    public void addWithContentToUserProgramFromHandbook(Program programSrc) {
        // Sets the flag on the source object because the copy takes isAddedByUser from it; with
        // the flag set, the copy appears in getUserPrograms.
        programSrc.isAddedByUser = true;
        addWithContent_fromDB(programSrc, true);
    }

    /**
     * Добавление программы в БД из ЭлементаПрограммы. Обычно используется для:<br>
     * 1) добавления в пользовательские программы<br>
     * 2) клонирования программы<br>
     *
     * @param isFromRes делать ли updateFieldsFromResources() в программе, ее днях и упражнениях
     */
    public void addWithContent_fromDB(Program prgToCopy, Boolean isFromRes) {
        // The copy gets id -1 and a new row from add, so the source row is left as it is.
        Program program = new Program(cntxt, sqdb, -1, prgToCopy.name, prgToCopy.comment, prgToCopy.info,
                prgToCopy.isPaid, prgToCopy.isAddedByUser,
                prgToCopy.destPlace, prgToCopy.destGender, prgToCopy.destFreqMin, prgToCopy.destFreqMax);
        // Runs before add, so whatever it changes is what gets inserted.
        if (isFromRes) program.updateFieldsFromResources();
        add(program);

        Cursor c = prgToCopy.getDays(); // дни
        // On an empty cursor moveToFirst fails and isAfterLast is true, so a program with no days
        // copies only its own row.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Day dayToCopy = new Day(cntxt, sqdb, c);

            // The copied day gets the current time in milliseconds, not the source day's time.
            Day day = new Day(cntxt, sqdb, -1, -1, dayToCopy.name, dayToCopy.comment,
                    Calendar.getInstance().getTimeInMillis());
            if (isFromRes) day.updateFieldsFromResources();
            program.addDay(day);

            Cursor c2 = dayToCopy.getExercises(); // упражнения
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                // Each exercise is loaded again by its _id instead of being read from the cursor
                // row.
                Exercise exerciseToCopy = new Exercise(cntxt, sqdb, c2.getLong(c2.getColumnIndex("_id")));

                // Only the handbook exercise ids are copied, so the copy refers to the same
                // ThExercise rows; a null reference becomes -1.
                Exercise exercise = new Exercise(cntxt, sqdb, -1,
                        -1,
                        exerciseToCopy.th_exercise == null ? -1 : exerciseToCopy.th_exercise._id,
                        exerciseToCopy.th_exercise2 == null ? -1 : exerciseToCopy.th_exercise2._id,
                        exerciseToCopy.th_exercise3 == null ? -1 : exerciseToCopy.th_exercise3._id,
                        exerciseToCopy.rule,
                        exerciseToCopy.order_num,
                        exerciseToCopy.measure);
                if (isFromRes) exercise.updateFieldsFromResources();
                // Must follow program.addDay(day), so the day is attached to the program before
                // its exercises are attached to it.
                day.addExercise(exercise);

                c2.moveToNext();
            }
            // Each inner cursor is closed before moving to the next day.
            c2.close();

            c.moveToNext();
        }
        c.close();
    }

    /**
     * Загрузка тренировочной программы с содержимым, в формате xml, в БД.
     *
     * @return false, если версия БД в файле не совпадает с текущей или xml не разобран, иначе true
     */
    public boolean addWithContent_fromXml(String prgAsXml) {
        // This flag reflects the db_ver check and XML parse errors. An XML or read error ends the
        // loop, and any rows already inserted stay in the DB. A NumberFormatException from a bad
        // measure or order_num is not caught here and reaches the caller.
        boolean isImportOk = true;
        XmlPullParserFactory factory;
        XmlPullParser xpp;
        String impProgDBVer = "";

        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(new StringReader(prgAsXml));

            // Marked as a user program from the start; its name and comment are filled from the
            // Program tag before add inserts it.
            Program program = new Program(cntxt, sqdb, -1, null, null, null, false, true,
                    -1, -1, -1, -1);
            Day day = null;
            ThExercises th_exercises = new ThExercises(cntxt, sqdb);

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    // начало считывания элемента
                    case XmlPullParser.START_TAG:
                        // Each Program tag calls add on the same object, so a second Program tag
                        // inserts another row and replaces program._id.
                        if (xpp.getName().equals("Program")) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("db_ver"))
                                    impProgDBVer = xpp.getAttributeValue(i);
                                if (xpp.getAttributeName(i).equals("name"))
                                    program.name = xpp.getAttributeValue(i).replace("''", "\"");
                                if (xpp.getAttributeName(i).equals("comment"))
                                    program.comment = xpp.getAttributeValue(i).replace("''", "\"");
                            }
                            // A missing db_ver leaves "" and also fails, e.g. db_ver="22" makes
                            // the method return false, but the program and everything after it are
                            // still inserted.
                            if (!impProgDBVer.equals(String.valueOf(23)))
                                isImportOk = false;
                            add(program);
                        }

                        // Declared inside the tag handling, so it starts again at 0 for each tag;
                        // a Day or Exercise without order_num gets 0.
                        long order_num_generator = 0; // в случае, если не дали (старая версия файла)
                        if (program != null & xpp.getName().equals("Day")) {
                            // A new Day replaces the previous one, so later Exercise tags go to
                            // the most recent Day.
                            day = new Day(cntxt, sqdb, -1, -1, null, null, -1);
                            // аттрибуты элемента
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("name"))
                                    day.name = xpp.getAttributeValue(i).replace("''", "\"");
                                if (xpp.getAttributeName(i).equals("comment"))
                                    day.comment = xpp.getAttributeValue(i).replace("''", "\"");
                                if (xpp.getAttributeName(i).equals("order_num"))
                                    day.order_num = Long.parseLong(xpp.getAttributeValue(i));
                            }
                            // The check relies on order_num still being -1 when the attribute was
                            // absent.
                            if (day.order_num == -1) // очень старая версия файла
                                day.order_num = order_num_generator++;
                            program.addDay(day);
                        }

                        // Until a Day tag has been read, day is null and Exercise tags are
                        // skipped.
                        if (day != null & xpp.getName().equals("Exercise")) {
                            Exercise exercise = new Exercise(cntxt, sqdb);
                            // аттрибуты элемента
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("th_exercise_id"))
                                    try {
                                        // A value that fails to parse or build leaves the slot
                                        // null instead of stopping the import.
                                        exercise.th_exercise = new ThExercise(cntxt, sqdb, Long.parseLong(xpp.getAttributeValue(i)));
                                    } catch (Exception e) {
                                        exercise.th_exercise = null;
                                    }
                                if (xpp.getAttributeName(i).equals("th_exercise_id2"))
                                    try {
                                        exercise.th_exercise2 = new ThExercise(cntxt, sqdb, Long.parseLong(xpp.getAttributeValue(i)));
                                    } catch (Exception e) {
                                        exercise.th_exercise2 = null;
                                    }
                                if (xpp.getAttributeName(i).equals("th_exercise_id3"))
                                    try {
                                        exercise.th_exercise3 = new ThExercise(cntxt, sqdb, Long.parseLong(xpp.getAttributeValue(i)));
                                    } catch (Exception e) {
                                        exercise.th_exercise3 = null;
                                    }
                                // Attributes are read in document order, so whichever of
                                // th_exercise_id and th_exercise_name comes later sets the first
                                // slot.
                                if (xpp.getAttributeName(i).equals("th_exercise_name")) {
                                    String th_ex_name = xpp.getAttributeValue(i).replace("''", "\"");
                                    exercise.th_exercise = th_exercises.getThExerciseByName(th_ex_name);
                                    // An unknown name gets a new handbook entry holding only that
                                    // name, passed to th_exercises.add, so the exercise still
                                    // refers to it.
                                    if (exercise.th_exercise == null) { // если нет такого элемента, добавляем
                                        exercise.th_exercise = new ThExercise(cntxt, sqdb);
                                        exercise.th_exercise.name = th_ex_name;
                                        th_exercises.add(exercise.th_exercise);
                                    }
                                }
                                if (xpp.getAttributeName(i).equals("th_exercise_name2")) {
                                    String th_ex_name = xpp.getAttributeValue(i).replace("''", "\"");
                                    exercise.th_exercise2 = th_exercises.getThExerciseByName(th_ex_name);
                                    if (exercise.th_exercise2 == null) { // если нет такого элемента, добавляем
                                        exercise.th_exercise2 = new ThExercise(cntxt, sqdb);
                                        exercise.th_exercise2.name = th_ex_name;
                                        th_exercises.add(exercise.th_exercise2);
                                    }
                                }
                                if (xpp.getAttributeName(i).equals("th_exercise_name3")) {
                                    String th_ex_name = xpp.getAttributeValue(i).replace("''", "\"");
                                    exercise.th_exercise3 = th_exercises.getThExerciseByName(th_ex_name);
                                    if (exercise.th_exercise3 == null) { // если нет такого элемента, добавляем
                                        exercise.th_exercise3 = new ThExercise(cntxt, sqdb);
                                        exercise.th_exercise3.name = th_ex_name;
                                        th_exercises.add(exercise.th_exercise3);
                                    }
                                }
                                if (xpp.getAttributeName(i).equals("rule"))
                                    exercise.rule = xpp.getAttributeValue(i).replace("''", "\"");
                                if (xpp.getAttributeName(i).equals("measure"))
                                    exercise.measure = Integer.parseInt(xpp.getAttributeValue(i));
                                if (xpp.getAttributeName(i).equals("order_num"))
                                    exercise.order_num = Long.parseLong(xpp.getAttributeValue(i));
                            }
                            if (exercise.order_num == -1) // очень старая версия файла
                                exercise.order_num = order_num_generator++;
                            // Only measures 1 to 4 are kept; any other parsed value, e.g.
                            // measure="7", becomes 1.
                            if (exercise.measure != 1 && exercise.measure != 2 &&
                                    exercise.measure != 3 && exercise.measure != 4)
                                // мера отсутствует или неизвестна - ставим меру по умолчанию
                                exercise.measure = 1;
                            day.addExercise(exercise);
                        }
                        break;

                    default:
                        break;
                }
                // The loop reads the event type again after each step, so the body sees each event
                // once until END_DOCUMENT.
                xpp.next(); //переходим к следующему элементу
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Rows inserted before the parse error are not removed.
            isImportOk = false;
        } catch (IOException e) {
            // A read error ends the loop but leaves the flag as it was.
            e.printStackTrace();
        }

        return isImportOk;
    }

    public void delete(Program program) {
        // Turns on SQLite foreign key enforcement for this connection before the delete, so any ON
        // DELETE actions declared in the schema take effect.
        sqdb.execSQL("PRAGMA foreign_keys=ON;");
        sqdb.execSQL("DELETE FROM program " +
                "WHERE _id=" + program._id);
    }

    // Возвращает курсор тренировочных программ с учетом фильтра
    public Cursor getThPrograms() {
        // The filter's clause starts with " WHERE", so it is appended straight after the table
        // name; rows come in ascending _id order.
        return sqdb.rawQuery("SELECT * " +
                        "FROM program" + filter.getWhereConditions() + " ORDER BY _id;",
                null);
    }

    // возвращает кол-во тренировочных программ (с учетом фильтра)
    public int getThProgramsAmount() {
        // Counts by running the full query and reading the cursor's row count.
        Cursor c = getThPrograms();
        int amount = c.getCount();
        c.close();
        return amount;
    }

    /** Возвращает курсор пользовательских программ. */
    public Cursor getUserPrograms() {
        // Sorted by descending _id, so the most recently inserted program comes first.
        return sqdb.rawQuery("SELECT * " +
                "FROM program " +
                "WHERE isAddedByUser = 1 " +
                "ORDER BY _id DESC;", null);
    }

    /** Возвращает кол-во пользовательских программ. */
    public int getUserProgramsAmount() {
        Cursor c = getUserPrograms();
        int amount = c.getCount();
        c.close();
        return amount;
    }

    /**
     * Возвращает CSV-строку пользовательских программ с содержимым для формирования отчета в формате Excel.
     */
    public String getUserProgramsWithContentForExcel() {
        Locale locale = cntxt.getResources().getConfiguration().locale;
        // "^" marks column breaks while the text is built; the last two replacements turn it into
        // ';'.
        String sepSym = "^"; // временный разделитель, в конце реплейсим на символ ';'
        String csvContent = cntxt.getString(R.string.prs_tv_title).toUpperCase(locale) + "\n";

        Cursor c = getUserPrograms(); // пользовательские программы
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // nestingLevel adds leading empty columns: none for program lines, one for day lines,
            // two for exercise lines.
            String nestingLevel = "";
            Program program = new Program(cntxt, sqdb, c);

            csvContent += "\n" + nestingLevel + cntxt.getString(R.string._name) + ":" + sepSym + program.name +
                    "\n";
            csvContent += nestingLevel + cntxt.getString(R.string._comment) + ":" + sepSym + program.comment +
                    "\n";

            Cursor c2 = program.getDays(); // дни
            c2.moveToFirst();
            nestingLevel = sepSym;
            // The days header is written even when the program has no days.
            csvContent += nestingLevel + cntxt.getString(R.string.das_tv_title).toUpperCase(locale) + "\n";
            while (!c2.isAfterLast()) {
                Day day = new Day(cntxt, sqdb, c2);

                nestingLevel = sepSym;
                csvContent += nestingLevel + cntxt.getString(R.string._name) + ":" + sepSym + day.name +
                        "\n";
                csvContent += nestingLevel + cntxt.getString(R.string._comment) + ":" + sepSym + day.comment +
                        "\n";

                Cursor c3 = day.getExercises();
                c3.moveToFirst(); // упражнения
                nestingLevel = sepSym + sepSym;
                csvContent += nestingLevel + cntxt.getString(R.string.exs_tv_title).toUpperCase(locale) + "\n";
                // Column header row for the exercise lines that follow.
                csvContent += nestingLevel + cntxt.getString(R.string.ex_tv_name) + sepSym +
                        cntxt.getString(R.string.ex_tv_rule) + "\n";
                while (!c3.isAfterLast()) {
                    Exercise exercise = new Exercise(cntxt, sqdb, c3);
                    csvContent += nestingLevel + exercise.getCommonTitle() + sepSym + exercise.rule +
                            "\n";
                    c3.moveToNext();
                }
                c3.close();

                c2.moveToNext();
            }
            c2.close();
            c.moveToNext();
        }
        c.close();

        // Order matters: ';' already in user text becomes ',' first, e.g. a rule "3x10; rest"
        // becomes "3x10, rest", and only then "^" becomes ';'. Any "^" typed by the user also
        // becomes a column break.
        csvContent = csvContent.replace(";", ","); // чтобы не воспринял ; как разделитель в excel
        csvContent = csvContent.replace(sepSym, ";"); // чтобы Excel заработал
        return csvContent;
    }

    /**
     * Возвращает последнюю из пользовательских программу (по ее _id).
     *
     * @return или null в случае если ничего не нашлось
     */
    public Program getLastProgram() {
        Program program = null;
        Cursor c = getUserPrograms();
        // Because getUserPrograms sorts by descending _id, the first row is the highest _id; with
        // no user programs, null is returned.
        if (c.moveToFirst()) {
            program = new Program(cntxt, sqdb, c);
        }
        return program;
    }

    /**
     * Отвечает на вопрос: имеются ли связи упражнения с другими упражнениями в пользовательских программах?
     */
    public boolean isRelationRulesExist(Exercise exercise) {
        // True when at least one distinct rule is found for the same combination of handbook
        // exercises.
        return getRelationRules(exercise).length != 0;
    }

    /**
     * Возвращает доступные правила связей для указанного упражнения.
     */
    public CharSequence[] getRelationRules(Exercise exercise) {
        CharSequence[] choices;
        // With no first handbook exercise, no query runs and an empty array is returned.
        if (exercise.th_exercise != null) { // сначала проверим не пустые ли ИД
            Cursor c;
            // This branch matches all three ids and expects th_exercise2 to be set whenever
            // th_exercise3 is.
            if (exercise.th_exercise3 != null) { // 3 упражения
                c = sqdb.rawQuery("SELECT DISTINCT rule " +
                        "FROM exercise " +
                        "WHERE day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)) " +
                        "AND rule IS NOT NULL " +
                        "AND th_exercise_id = " + exercise.th_exercise._id +
                        " AND th_exercise_id2 = " + exercise.th_exercise2._id +
                        " AND th_exercise_id3 = " + exercise.th_exercise3._id + ";", null);
            } else if (exercise.th_exercise2 != null) { // 2 упражнения
                // With two exercises, the third slot is not constrained, so rows that also have a
                // third exercise match too.
                c = sqdb.rawQuery("SELECT DISTINCT rule " +
                        "FROM exercise " +
                        "WHERE day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)) " +
                        "AND rule IS NOT NULL " +
                        "AND th_exercise_id = " + exercise.th_exercise._id +
                        " AND th_exercise_id2 = " + exercise.th_exercise2._id + ";", null);
            } else { // только 1 упражнение
                // With one exercise, only rows whose second slot is empty match.
                c = sqdb.rawQuery("SELECT DISTINCT rule " +
                        "FROM exercise " +
                        "WHERE day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)) " +
                        "AND rule IS NOT NULL " +
                        "AND th_exercise_id = " + exercise.th_exercise._id +
                        " AND th_exercise_id2 IS NULL;", null);
            }

            // The array is sized to the row count, and each row's position, 0 to count-1, is its
            // index.
            choices = new CharSequence[c.getCount()];
            c.moveToFirst(); // выводим правила в массив
            while (!c.isAfterLast()) {
                choices[c.getPosition()] = c.getString(c.getColumnIndex("rule"));
                c.moveToNext();
            }
            c.close();
        } else
            choices = new CharSequence[0];
        return choices;
    }

    /**
     * All three slots are checked.
     */
    public boolean isThExerciseInUse(ThExercise th_exercise) {
        // The first two ids are concatenated into the SQL and the third is bound as an argument;
        // rows in both handbook and user programs are counted.
        Cursor c = sqdb.rawQuery("SELECT * " +
                "FROM exercise " +
                "WHERE th_exercise_id=" + th_exercise._id + " OR th_exercise_id2=" + th_exercise._id +
                " OR th_exercise_id3=?;", new String[]{String.valueOf(th_exercise._id)});
        boolean result = c.getCount() != 0;
        c.close();
        return result;
    }

    /**
     * Фильтр тренировочных программ
     */
    public class ThPrsFilter {
        private Context cntxt;
        public int destGender; // -1-всем
        public int destPlace; // -1-всем
        public int destFreq; // -1-всем

        public ThPrsFilter(Context context) {
            constr_thPrsFilter(context, -1, -1, -1);
        }

        public ThPrsFilter(Context context, int destPlace, int destGender, int destFreq) {
            constr_thPrsFilter(context, destPlace, destGender, destFreq);
        }

        /**
         * Shared by both constructors, so they set the same fields in one place.
         */
        public void constr_thPrsFilter(Context context, int destPlace, int destGender, int destFreq) {
            cntxt = context;
            this.destPlace = destPlace;
            this.destGender = destGender;
            this.destFreq = destFreq;
        }

        /** Устанавливает значение фильтра из сохраненного сoстояния. */
        public void loadFromSavedFilter() {
            // save stores the values as strings and removes the keys for -1, so a missing key
            // yields the default -1.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
            // преобразуем некоторые значения 0 в -1
            destPlace = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thprs_place", -1);
            // A saved 0 is also treated as no restriction, e.g. "0" becomes -1.
            if (destPlace == 0) destPlace = -1;

            destGender = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thprs_gender", -1);
            if (destGender == 0) destGender = -1;

            destFreq = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thprs_freq", -1);
            if (destFreq == 0) destFreq = -1;
        }

        /**
         * Сохранение фильтра тренировочных программ
         */
        public void save() {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
            SharedPreferences.Editor editor = settings.edit();

            // Removing the key instead of storing "-1" lets loadFromSavedFilter fall back to its
            // default.
            if (destPlace == -1) editor.remove("fltr_thprs_place");
            else editor.putString("fltr_thprs_place", String.valueOf(destPlace));

            if (destGender == -1) editor.remove("fltr_thprs_gender");
            else editor.putString("fltr_thprs_gender", String.valueOf(destGender));

            if (destFreq == -1) editor.remove("fltr_thprs_freq");
            else editor.putString("fltr_thprs_freq", String.valueOf(destFreq));

            // commit writes synchronously; its boolean result is not checked.
            editor.commit();
        }

        public boolean isEmpty() {
            // True only when all three criteria are -1.
            return destPlace == -1 && destGender == -1 && destFreq == -1;
        }

        /**
         * Возвращает WHERE условия для SQL по указанному фильтру
         */
        public String getWhereConditions() {
            String whereArgs, cond;

            // NULL counts as not added by the user because add stores NULL, not 0, for a false
            // isAddedByUser.
            whereArgs = " WHERE (isAddedByUser=0 OR isAddedByUser IS NULL)";
            if (destPlace != -1)
                whereArgs += " AND destPlace=" + destPlace;

            if (destGender != -1) {
                // программы с destGender=3 показываются при любом выбранном поле
                cond = "(destGender=" + destGender + " OR destGender=3)";
                if (whereArgs.equals("")) whereArgs = cond;
                else whereArgs += " AND " + cond;
            }

            if (destFreq != -1) {
                // The range is inclusive, e.g. destFreq 3 matches min 2 and max 4; rows with a
                // NULL bound fail the comparison in SQL and are left out.
                cond = "(destFreqMin <= " + destFreq + " AND destFreqMax >= " + destFreq + ")";
                if (whereArgs.equals("")) whereArgs = cond;
                else whereArgs += " AND " + cond;
            }
            return whereArgs;
        }

        /** Сбрасывает фильтр. */
        public void reset() {
            // Only the fields are cleared; the saved preferences stay until save is called.
            destPlace = -1;
            destGender = -1;
            destFreq = -1;
        }

    }
}
