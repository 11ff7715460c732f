/*
 * Wraps the app's SQLite database for training records. It inserts and deletes rows in the
 * training table and returns cursors over trainings ordered by start time, filtered by month or by
 * a start timestamp. It computes statistics over the training, workout and approach tables:
 * counts, rep sums and average duration. It also builds a semicolon-separated spreadsheet export
 * of every training, with its workouts and sets, and looks up history workouts and program rules
 * that match a workout's exercises. Every method uses the context and database given to the
 * constructor, and callers must close the cursors returned to them.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.torlaria.gymup.R;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.Locale;

public class Trainings {
    /**
     * Supplies localized strings and the locale for the export, and is passed into every Training,
     * Workout and Set built from a cursor row.
     */
    private Context cntxt;
    /**
     * Open database handle shared by all queries here; the same handle is passed on to the row
     * objects built from cursors.
     */
    private SQLiteDatabase sqdb;

    public Trainings(Context cntxt, SQLiteDatabase sqdb) {
        this.cntxt = cntxt;
        this.sqdb = sqdb;
    }

    /**
     * adds new training.
     * !! id of new training available in training as 'training._id'
     */
    public void add(Training training) {
        // Fields holding their "unset" markers (-1 or null) are left out of the insert, so SQLite
        // stores the column default or NULL for them.
        ContentValues newValues = new ContentValues();

        if (training.startDateTime != -1L)
            newValues.put("startDateTime", training.startDateTime);
        if (training.day_id != -1L)
            newValues.put("day_id", training.day_id);
        if (training.landmark != null)
            newValues.put("landmark", training.landmark);
        if (training.comment != null)
            newValues.put("comment", training.comment);
        if (training.finishDateTime != -1L)
            newValues.put("finishDateTime", training.finishDateTime);
        if (training.hard_sense!= -1)
            newValues.put("hard_sense", training.hard_sense);
        // Android's insert returns the new row id, or -1 if the insert failed, and that value is
        // written back into the caller's object.
        training._id = sqdb.insert("training", null, newValues);
    }

    public void delete(Training training) {
        // Turns on SQLite foreign-key enforcement for this connection before deleting, so any
        // foreign-key actions declared on tables referencing training apply to this delete.
        sqdb.execSQL("PRAGMA foreign_keys=ON;");
        sqdb.execSQL("DELETE FROM training WHERE _id="+ training._id);
    }

    /**
     * поиск последней (самой свежей) тренировки
     * @return тренировку или null, если ничего не найдено
     */
    public Training getLastTraining() {
        Training training = null;
        // Ordering by startDateTime descending with LIMIT 1 yields the training that started most
        // recently, not the one added last.
        Cursor c = sqdb.rawQuery("SELECT * FROM training ORDER BY startDateTime DESC LIMIT 1;", null);
        // With an empty table there is no first row, so null is returned.
        if( c.moveToFirst() ) {
            training = new Training(cntxt, sqdb, c);
        }
        c.close();
        return training;
    }

    public Cursor getTrainings(){
        return sqdb.rawQuery("SELECT * FROM training ORDER BY startDateTime;", null);
    }

    public Cursor getTrainingsInReverseOrder(){
        return sqdb.rawQuery("SELECT * FROM training ORDER BY startDateTime DESC;", null);
    }
    /**
     * startDateTime is in milliseconds; dividing by 1000 gives seconds for 'unixepoch', and
     * strftime formats the result as "YYYY-MM" in UTC. The argument must use that exact form, as
     * produced by getDistinctYearMonth.
     */
    public Cursor getTrainingsForMonth(String yearmonth) {
        return sqdb.rawQuery("SELECT * FROM training WHERE " +
                "strftime('%Y-%m', datetime(startDateTime/1000, 'unixepoch'))=?" +
                " ORDER BY startDateTime DESC;", new String[]{String.valueOf(yearmonth)});
    }

    /**
     * @return all trainings of the user in CSV format
     */
    public String getAllTrainingsWithContentForExcel(Handler h, boolean[] isCancel) {
        Cursor workouts;
        Workout workout;
        String nestingLevel;
        Cursor sets;
        Set set;
        // The app's configured locale is used so that the uppercase section titles follow that
        // language's case rules.
        Locale locale = cntxt.getResources().getConfiguration().locale; // special locale to uppercase
        // Columns are first joined with this placeholder and only turned into real ";" separators
        // at the end, so semicolons inside user text do not split cells.
        String sepSym = "^"; // character to separate columns in the temporary text
        int trainingNum;
        // 1) заголовок
        String res = cntxt.getString(R.string._trainings).toUpperCase(locale) + "\n";

        // 2) содержание
        // перебираем тренировки
        Cursor c = getTrainingsInReverseOrder();
        // Trainings are walked newest first, the same order the export lists them in.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            // nestingLevel is a run of leading empty cells that indents the spreadsheet. Training
            // fields start in column one, workout fields one column in, and set rows two columns
            // in.
            nestingLevel = "";
            Training training = new Training(cntxt, sqdb, c);
            // The newest training gets the highest number. With 10 trainings, position 0 gets
            // number 10 and position 9 gets number 1.
            trainingNum = c.getCount() - c.getPosition();
            res += "\n" + nestingLevel + cntxt.getString(R.string.pref_txt_orderNum) +":"+ sepSym + trainingNum + "\n";
            res += nestingLevel + cntxt.getString(R.string.tr_tv_landmark) +":"+ sepSym + training.landmark +"\n";
            res += nestingLevel + cntxt.getString(R.string.pref_txt_startDT) +":"+ sepSym +
                    GlblStatic.getDate(training.startDateTime, "dd.MM.yyyy HH:mm") +"\n";
            // Finish time, hard sense and comment rows are written only when present; start time
            // and landmark rows are always written.
            if (training.finishDateTime != -1L) {
                res += nestingLevel + cntxt.getString(R.string.pref_txt_finishDT) +":"+ sepSym +
                        GlblStatic.getDate(training.finishDateTime, "dd.MM.yyyy HH:mm") +"\n";
            }
            if (training.hard_sense != -1) {
                res += nestingLevel + cntxt.getString(R.string.pref_excel_hardSense) +":"+ sepSym +
                        GlblStatic.getHardSenseDescrById(training.hard_sense, cntxt) +"\n";
            }
            if (!training.isEmptyComment()) {
                res += nestingLevel + cntxt.getString(R.string.wos_tv_notesTitle) +":"+ sepSym + training.comment +"\n";
            }
            nestingLevel = sepSym;
            res += nestingLevel + cntxt.getString(R.string.pref_excel_trainingExercisesTitle).toUpperCase(locale) +
                    "\n";
            workouts = training.getWorkouts(false);
            workouts.moveToFirst();
            // перебираем упражнения
            while (!workouts.isAfterLast()) {
                // Reset for each workout, because the code below appends another separator to
                // indent the set table.
                nestingLevel = sepSym;
                workout = new Workout(cntxt, sqdb, workouts);
                res += nestingLevel + cntxt.getString(R.string.ex_tv_name) +": ";
                // A single-exercise title is pushed into its own cell. A combined title stays in
                // the same cell as the label, after ": ".
                if (workout.th_exercise2 == null) {
                    res += sepSym;
                }
                res += workout.getCommonTitle() +"\n";
                if (!workout.isEmptyRule()) {
                    res += nestingLevel + cntxt.getString(R.string.ex_tv_rule) +":"+ sepSym + workout.rule +"\n";
                }
                if (workout.hard_sense != -1) {
                    res += nestingLevel + cntxt.getString(R.string.pref_excel_hardSense) +":" + sepSym +
                            GlblStatic.getHardSenseDescrById(workout.hard_sense, cntxt) +"\n";
                }
                if (!workout.isEmptyComment()) {
                    res += nestingLevel + cntxt.getString(R.string._comment) +":"+ sepSym + workout.comment +"\n";
                }
                // Set rows sit one column deeper than workout fields.
                nestingLevel += sepSym;
                res += nestingLevel + cntxt.getString(R.string._approaches).toUpperCase(locale) +"\n";

                // header row of the sets table
                switch (workout.measure) {
                    case 1:
                        res += nestingLevel + cntxt.getString(R.string._weight) + sepSym +
                                cntxt.getString(R.string.aps_tv_reps) + sepSym +
                                cntxt.getString(R.string.pref_excel_hardSense);
                        if (workout.th_exercise2 != null) {
                            res += sepSym + cntxt.getString(R.string.aps_tv_weight2) + sepSym +
                                    cntxt.getString(R.string.aps_tv_reps2) + sepSym +
                                    cntxt.getString(R.string.pref_excel_hardSense2);
                        }
                        if (workout.th_exercise3 != null) {
                            res += sepSym + cntxt.getString(R.string.aps_tv_weight3) + sepSym +
                                    cntxt.getString(R.string.aps_tv_reps3) + sepSym +
                                    cntxt.getString(R.string.pref_excel_hardSense3);
                        }
                        break;
                    case 2:
                        res += nestingLevel + cntxt.getString(R.string.aps_tv_timeTableTitle) + sepSym +
                                cntxt.getString(R.string.pref_excel_hardSense);
                        break;
                    case 3:
                        res += nestingLevel + cntxt.getString(R.string.aps_tv_distanceTableTitle) + sepSym +
                                cntxt.getString(R.string.pref_excel_hardSense);
                        break;
                    case 4:
                        res += nestingLevel + cntxt.getString(R.string.aps_tv_distanceTableTitle) + sepSym +
                                cntxt.getString(R.string.aps_tv_timeTableTitle) + sepSym +
                                cntxt.getString(R.string.pref_excel_hardSense);
                        break;
                }
                res += "\n";

                // перебираем подходы
                sets = workout.getSets(true);
                sets.moveToFirst();
                while (!sets.isAfterLast()) {
                    set = new Set(cntxt, sqdb, sets);
                    switch (workout.measure) {
                        case 1:
                            // Dots become commas so spreadsheets with a decimal comma read numbers
                            // correctly. For example, 82.5 becomes "82,5". This does not clash
                            // with the final column separator, which is ";".
                            res += nestingLevel + String.valueOf(set.weight).replace(".", ",") + sepSym +
                                    String.valueOf(set.reps).replace(".", ",") + sepSym +
                                    GlblStatic.getHardSenseDescrById(set.hard_sense, cntxt);
                            if (workout.th_exercise2 != null) {
                                res += sepSym + String.valueOf(set.weight2).replace(".", ",") + sepSym +
                                        String.valueOf(set.reps2).replace(".", ",") + sepSym +
                                        GlblStatic.getHardSenseDescrById(set.hard_sense2, cntxt);
                            }
                            if (workout.th_exercise3 != null) {
                                res += sepSym + String.valueOf(set.weight3).replace(".", ",") + sepSym +
                                        String.valueOf(set.reps3).replace(".", ",") + sepSym +
                                        GlblStatic.getHardSenseDescrById(set.hard_sense3, cntxt);
                            }
                            break;
                        case 2:
                            res += nestingLevel + String.valueOf(set.time).replace(".", ",") + sepSym +
                                    GlblStatic.getHardSenseDescrById(set.hard_sense, cntxt);
                            break;
                        case 3:
                            res += nestingLevel + String.valueOf(set.distance).replace(".", ",") + sepSym +
                                    GlblStatic.getHardSenseDescrById(set.hard_sense, cntxt);
                            break;
                        case 4:
                            res += nestingLevel + String.valueOf(set.distance).replace(".", ",") + sepSym +
                                    String.valueOf(set.time).replace(".", ",") + sepSym +
                                    GlblStatic.getHardSenseDescrById(set.hard_sense, cntxt);
                            break;
                    }
                    res += "\n";
                    sets.moveToNext();
                }
                sets.close();
                workouts.moveToNext();
            }
            workouts.close();
            // One progress message per exported training lets the export screen advance its
            // indicator.
            h.sendEmptyMessage(0); //показываем процесс в окне выгрузки
            // The cursor is advanced before the checks, so getPosition() now counts the trainings
            // already written.
            c.moveToNext();
            // ограничение в демо версии
            if(!GlblStatic.APP_IS_PRO_VERSION && c.getPosition() >= 5)
                break;
            // The caller can set isCancel[0] while the export runs. It is checked once per
            // training, so the current training is always finished first.
            if (isCancel[0]) { // user canceled
                break;
            }
        }
        c.close();
        // Without the pro flag, a restriction notice is appended as the last line.
        if(!GlblStatic.APP_IS_PRO_VERSION) {
            res += "\n" + cntxt.getString(R.string.pref_txt_freeRestrictMsg);
        }
        // 3) замена символа-разделителя колонок на реальный (";") и возврат результатов
        res = res.replace(";", ","); // заменяем точки с запятой в тексте на запятые
        res = res.replace(sepSym, ";"); // теперь замена;
        return res;
    }

    /**
     * returns the last set (in ALL progs, trainings, workouts), that was finished
     * @return set or null, if it wasn't found
     */
    public Set getLastSet() {
        Set set = null;
        // Only approaches with a finish time are considered. The one finished most recently across
        // all trainings is returned, or null if there is none.
        Cursor c = sqdb.rawQuery("SELECT * FROM approach WHERE finishDateTime IS NOT NULL ORDER BY finishDateTime" +
                " DESC LIMIT 1;", null);
        if(c.moveToFirst() )
            set = new Set(cntxt, sqdb, c);
        return set;
    }

    /**
     * return distinct years (YYYY) and month numbers (MM) as "YYYY-MM" for all trainings
     */
    public Cursor getDistinctYearMonth() {
        // The constant 1 supplies the _id column that Android cursor adapters require. Because it
        // is the same on every row, DISTINCT still leaves one row per "YYYY-MM", newest month
        // first.
        return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+
                "strftime('%Y-%m', datetime(startDateTime/1000, 'unixepoch')) as yearmonth FROM training ORDER BY yearmonth DESC;",
                null);
    }

    public Cursor getTrainingsAfterDate(long firstDateTime) {
        // The comparison is strict, so a training that starts exactly at firstDateTime is
        // excluded.
        return sqdb.rawQuery("SELECT * FROM training WHERE startDateTime > "+ firstDateTime +" ORDER BY startDateTime;",
                null);
    }

    /**
     * Counts by fetching the full rows of getTrainingsAfterDate and reading the cursor size.
     */
    public long getTrainingsAmountAfterDate(long firstDateTime) {
        Cursor c = getTrainingsAfterDate(firstDateTime);
        long amount = c.getCount();
        c.close();
        return amount;
    }

    /**
     * returns average duration in minutes of the trainings started after a date
     * @param firstDateTime - date from which we take the trainings
     * @return average duration of trainings after date
     */
    public long getAverageDurationInMinAfterDate(long firstDateTime) {
        // Stays 0 when no training passes the filter, so the division below is skipped and 0 is
        // returned.
        long resMins = 0;
        long amount = 0;
        long durationInMillis;
        Training training;
        Cursor c = getTrainingsAfterDate(firstDateTime);
        c.moveToFirst();
        while( !c.isAfterLast() ) {
            training = new Training(cntxt, sqdb, c);
            durationInMillis = training.getResultDurationInMillis();
            // wrong time in few training shouldn't affect the result;
            if (training.finishDateTime != -1L && durationInMillis > 0 &&
                    durationInMillis < 10800000L) {
                // Each duration is truncated to whole minutes before summing, and the mean is
                // truncated again. For example, 60, 90 and 91 minutes give 241 / 3 = 80.
                resMins += training.getResultDurationInMillis() / 1000 / 60;
                amount++;
            }
            c.moveToNext();
        }
        c.close();
        if (amount != 0)
            resMins = resMins / amount;
        return resMins;
    }

    /**
     * returns amount of all individual workouts that were completed after a date
     * @param firstDateTime - date from which we take the workouts
     * @return amount of workouts after date
     */
    public int getAllWorkoutsAmountAfterDate(long firstDateTime) {
        // The total is all workouts finished after the date, plus those same workouts again when a
        // second exercise is set. So a workout pairing two exercises counts as two.
        int exAmount = 0, exAmount2 = 0;
        Cursor c;
        c = sqdb.rawQuery("SELECT count(*) FROM workout WHERE " +
                "finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        exAmount = c.getInt(0);
        c.close();
        c = sqdb.rawQuery("SELECT count(*) FROM workout WHERE "+
                "th_exercise_id2 IS NOT NULL AND " +
                "finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        exAmount2 = c.getInt(0);
        c.close();
        return exAmount + exAmount2;
    }

    /**
     * подсчитывает количество подходов, выполненных после даты firstDateTime
     * @param firstDateTime - дата, начиная с которой учитываются подходы
     * @return количество подходов после даты firstDateTime
     */
    public long getAllSetsAmountAfterDate(long firstDateTime) {
        // Each finished approach counts once, and once more for each additional exercise it
        // records. An approach with weight2 set in a workout with a second exercise adds 1 more,
        // and the same holds for weight3.
        long apprAmount = 0, apprAmount2 = 0, apprAmount3 = 0;
        Cursor c;
        c = sqdb.rawQuery("SELECT count(*) FROM approach WHERE finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        apprAmount = c.getLong(0);
        c.close();
        // упражнение2
        c = sqdb.rawQuery("SELECT count(*) FROM approach WHERE weight2 IS NOT NULL "+
                "AND workout_id IN (SELECT _id FROM workout WHERE "+
                "th_exercise_id2 IS NOT NULL) AND finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        apprAmount2 = c.getLong(0);
        c.close();
        // упражнение3
        c = sqdb.rawQuery("SELECT count(*) FROM approach WHERE weight3 IS NOT NULL "+
                "AND workout_id IN (SELECT _id FROM workout WHERE "+
                "th_exercise_id3 IS NOT NULL) AND finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        apprAmount3 = c.getLong(0);
        c.close();
        return apprAmount + apprAmount2 + apprAmount3;
    }

    /**
     * подсчитывает общее количество повторений во всех завершенных подходах, выполненных после даты firstDateTime
     * @param firstDateTime - дата, начиная с которой учитываются повторения
     * @return количество повторений после даты firstDateTime
     */
    public long getAllRepsAmountAfterDate(long firstDateTime) {
        long repsAmount = 0, repsAmount2 = 0, repsAmount3 = 0;
        Cursor c;
        // упражнение1
        c = sqdb.rawQuery("SELECT sum(reps) FROM approach WHERE finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        repsAmount = c.getLong(0);
        c.close();
        // упражнение2
        c = sqdb.rawQuery("SELECT sum(reps2) FROM approach WHERE weight2 IS NOT NULL "+
                "AND workout_id IN (SELECT _id FROM workout WHERE "+
                "th_exercise_id2 IS NOT NULL) AND finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        repsAmount2 = c.getLong(0);
        c.close();
        // упражнение3
        c = sqdb.rawQuery("SELECT sum(reps3) FROM approach WHERE weight3 IS NOT NULL "+
                "AND workout_id IN (SELECT _id FROM workout WHERE "+
                "th_exercise_id3 IS NOT NULL) AND finishDateTime > "+ firstDateTime +";", null);
        c.moveToFirst();
        repsAmount3 = c.getLong(0);
        c.close();
        return repsAmount + repsAmount2 + repsAmount3;
    }

    /**
     * Returns the finished history workouts for one of the workout's exercises, which can sit in
     * any of the three exercise slots. Only workouts with the same measure are included, ordered
     * by their training's start time, oldest first when isRightOrder is true.
     */
    public Cursor getRelationWorkouts(Workout workout, int num, Boolean isRightOrder) {
        long th_ex_id; // th_exercise id to get history for
        // num 2 or 3 selects the second or third exercise; any other value falls back to the
        // first.
        switch(num) {
            case 2:
                th_ex_id = workout.th_exercise2._id;
                break;
            case 3:
                th_ex_id = workout.th_exercise3._id;
                break;
            default:
                th_ex_id = workout.th_exercise._id;
                break;
        }

        String sqlStr = "SELECT workout.* FROM workout INNER JOIN training ON workout.training_id " +
                "= training._id "+
                "WHERE (workout.th_exercise_id="+ th_ex_id + " OR workout.th_exercise_id2="+ th_ex_id +
                " OR workout.th_exercise_id3="+ th_ex_id +") AND workout.measure="+ workout.measure +
                " AND workout.finishDateTime > 0 "+
                "ORDER BY training.startDateTime "+
                (isRightOrder ? "ASC" : "DESC") +
                ";";
        return sqdb.rawQuery(sqlStr, null);
    }

    /**
     * check whether the exercise is used somewhere
     * @return true, if th_exercise is used
     */
    public boolean isThExerciseInUse(ThExercise th_exercise) {
        boolean res = false;
        // The exercise counts as in use if any workout references it in any of the three exercise
        // slots.
        Cursor c = sqdb.rawQuery("SELECT * FROM workout WHERE "+
                "th_exercise_id="+ th_exercise._id +" OR "+
                "th_exercise_id2="+ th_exercise._id +" OR "+
                "th_exercise_id3=?;", new String[]{String.valueOf(th_exercise._id)});
        if (c.getCount() != 0)
            res = true;
        c.close();
        return res;
    }

    /**
     * функция для проставления сложности тренировкам и их упражнениям.
     */
    public void calcHardSensesForAllTrainingsAndAllWorkouts() {
        // Trainings are visited oldest first. Within each training, its workouts are filled before
        // the training itself.
        Cursor c = getTrainings();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            Training training = new Training(cntxt, sqdb, c);

            // make workouts' hard_sense = auto, if possible
            Cursor c2 = training.getWorkouts(true);
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                Workout workout = new Workout(cntxt, sqdb, c2);
                // The automatic value is written only for finished workouts whose hard_sense is
                // still unset (-1), so values already stored are never overwritten.
                if (workout.isFinished() && workout.hard_sense == -1) {
                    workout.setHardSense(workout.getAutoHardSense());
                }
                c2.moveToNext();
            }
            c2.close();

            // make hard_sense = auto, if possible
            if (training.isFinished() && training.hard_sense == -1) {
                training.setHardSense(training.getAutoHardSense());
            }
            c.moveToNext();
        }
        c.close();
    }

    /**
     * check whether the rules are exist for the relation exercises in the current workout
     * @return true, if such rules exist
     */
    public boolean isRelationRulesExist(Workout workout) {
        // Runs the full rule query and only checks whether it returned anything.
        return (getRelationRules(workout).length != 0);
    }

    /**
     * возвращает массив правил для данной пары или тройки упражнений.
     * Здесь учитываются только правила из программ добавленных пользователем
     * @return массив строк CharSequence[] с вариантами сочетаемых правил
     */
    public CharSequence[] getRelationRules(Workout workout) {
        Cursor c;
        CharSequence[] choices;
        // A workout without a first exercise gets an empty array, so callers can always read its
        // length.
        if (workout.th_exercise == null) { // на всякий случай, чтоб избежать ошибок
            choices = new CharSequence[0];
            return choices;
        }
        // The exercise combination must match exactly. A triple matches all three ids, and a pair
        // matches two ids without checking the third slot.
        if (workout.th_exercise3 != null) {
            c = sqdb.rawQuery("SELECT DISTINCT rule FROM exercise WHERE "+
                    "day_id IN (SELECT _id FROM day WHERE "+
                    "program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)) AND "+
                    "rule IS NOT NULL AND th_exercise_id = "+ workout.th_exercise._id +
                    " AND th_exercise_id2 = "+ workout.th_exercise2._id +
                    " AND th_exercise_id3 = "+ workout.th_exercise3._id +";", null);
        } else if (workout.th_exercise2 != null) {
            c = sqdb.rawQuery("SELECT DISTINCT rule FROM exercise WHERE "+
                    "day_id IN (SELECT _id FROM day WHERE "+
                    "program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)) AND "+
                    "rule IS NOT NULL AND th_exercise_id = "+ workout.th_exercise._id +
                    " AND th_exercise_id2 = "+ workout.th_exercise2._id +";", null);
        } else { // if workout.th_exercise2 == null
            // A single exercise requires th_exercise_id2 IS NULL, so rules written for pairs or
            // triples that start with the same exercise are excluded.
            c = sqdb.rawQuery("SELECT DISTINCT rule FROM exercise WHERE "+
                    "day_id IN (SELECT _id FROM day WHERE "+
                    "program_id IN (SELECT _id FROM program WHERE isAddedByUser = 1)) AND "+
                    "rule IS NOT NULL AND th_exercise_id = "+ workout.th_exercise._id +
                    " AND th_exercise_id2 IS NULL;", null);
        }

        // The array is sized from the row count and filled by cursor position, so each distinct
        // rule takes exactly one slot in query order.
        choices = new CharSequence[c.getCount()];
        c.moveToFirst();
        while( !c.isAfterLast() ) {
            choices[c.getPosition()] = c.getString(c.getColumnIndex("rule"));
            c.moveToNext();
        }
        c.close();
        return choices;
    }

}
