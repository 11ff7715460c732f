/*
 * Keeps one row of the training table and reads and changes it, together with its workout rows, in
 * an SQLite database. Every constructor ends in the private constr_training, which stores the
 * context, the database handle and the column values, mapping NULL to -1 or null. Each setter
 * changes the field and at once writes it back with an UPDATE keyed by _id, so _id must name an
 * existing row. An unfinished training keeps finishDateTime as 0 in the table and as -1 in memory;
 * only values above zero count as finished. Workout queries select rows by training_id and sort
 * them by order_num or finishDateTime.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class Training
{
    /**
     * Stays -1 for an object made by the no-row constructor; every UPDATE here filters on it.
     */
    public long _id = -1; // уникальный идентификатор, соответствующий полю _id в БД
    /**
     * -1 means the training follows no program day; hasLandmark and the day_id filters in
     * getPreviousWorkout test for this.
     */
    public long day_id = -1; // по какому дню произошла тренировка (если not null)
    public String landmark = null; // ориентир тренировки (по названию дня)
    public long startDateTime; // время начала (в формате миллисекунд)
    /**
     * -1 in memory while unfinished; the table holds 0 for this, which constr_training turns back
     * into -1.
     */
    public long finishDateTime; // время завершения
    public String comment = null; // произвольный текст с отзывом о тренировке
    public int hard_sense = -1; // ощущение тяжести ( -1 - нет, 1 - волшебно, 3 - легко, 5 - в самый раз, 7 - тяжеловато, 9 - нереально)
    private SQLiteDatabase sqdb;
    private Context cntxt;

    public int sys_tr_num; // вспомогательное поле для сортировки тренировок
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, that is 20 minutes; unlike the maximum it is not final.
     */
    public static long MIN_REAL_TRAINING_DURATION = 20L*60L*1000L; // минимальная продолжительность "реальной" тренировки (в миллисекундах)
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, that is 180 minutes.
     */
    public static final long MAX_REAL_TRAINING_DURATION_IN_MILLIS = 3*60L*60L*1000L; // макс продолж-ть тренировки (c)


    /**
     * Sets every field to its "unset" value and reads no row.
     */
    public Training(Context cntxt, SQLiteDatabase sqdb)
    {
        constr_training(cntxt, sqdb, -1, -1, null, -1, -1, -1, null);
    }


    public Training(Context cntxt, SQLiteDatabase sqdb, long training_id)
    {
        // If no row has this id, moveToFirst fails and the column reads in constr_training throw
        // from the cursor.
        Cursor c = sqdb.rawQuery("SELECT * FROM training WHERE _id = "+training_id+";", null);
        c.moveToFirst();
        constr_training(cntxt, sqdb, c);
        c.close();
    }


    public Training(Context cntxt, SQLiteDatabase sqdb, long _id, long day_id, String landmark, long startDateTime, long finishDateTime, int hard_sense, String comment)
    {
        constr_training(cntxt, sqdb, _id, day_id, landmark, startDateTime, finishDateTime, hard_sense, comment);
    }


    public Training(Context cntxt, SQLiteDatabase sqdb, Cursor c)
    {
        constr_training(cntxt, sqdb, c);
    }


    /**
     * The cursor must already sit on a training row holding all seven columns; NULL columns become
     * -1, or null for text.
     */
    public void constr_training(Context cntxt, SQLiteDatabase sqdb, Cursor c)
    {
        constr_training(cntxt, sqdb,
                c.isNull(c.getColumnIndex("_id")) ? -1 : c.getLong(c.getColumnIndex("_id")),
                c.isNull(c.getColumnIndex("day_id")) ? -1 : c.getLong(c.getColumnIndex("day_id")),
                c.isNull(c.getColumnIndex("landmark")) ? null : c.getString(c.getColumnIndex("landmark")),
                c.isNull(c.getColumnIndex("startDateTime")) ? -1 : c.getLong(c.getColumnIndex("startDateTime")),
                c.isNull(c.getColumnIndex("finishDateTime")) ? -1 : c.getLong(c.getColumnIndex("finishDateTime")),
                c.isNull(c.getColumnIndex("hard_sense")) ? -1 : c.getInt(c.getColumnIndex("hard_sense")),
                c.isNull(c.getColumnIndex("comment")) ? null : c.getString(c.getColumnIndex("comment")));
    }


    private void constr_training(Context cntxt, SQLiteDatabase sqdb, long _id, long day_id, String landmark, long startDateTime, long finishDateTime, int hard_sense, String comment)
    {
        this.cntxt = cntxt;
        this.sqdb = sqdb;
        this._id = _id;
        this.day_id = day_id;
        this.landmark = landmark;
        this.startDateTime = startDateTime;
        this.finishDateTime = finishDateTime;
        // A stored 0 means unfinished, so it is normalised to -1 to match setUnfinished and the
        // sentinel checks.
        if (this.finishDateTime == 0)
            this.finishDateTime = -1;
        this.comment = comment;
        this.hard_sense = hard_sense;
    }


    /**
    * Установить у тренировки время завершения
   */
   public void setFinished()
   {
        // Wall-clock milliseconds, the same scale as startDateTime.
        finishDateTime = Calendar.getInstance().getTimeInMillis();
        sqdb.execSQL("UPDATE training SET finishDateTime = "+finishDateTime+" WHERE _id="+_id+";");
   }


    /**
     * Установить у тренировки, что она незавершенная
     */
    public void setUnfinished()
    {
        finishDateTime = -1;
        // Writes 0, not NULL, so the workout-style "finishDateTime = 0" tests and constr_training
        // both read it as unfinished.
        sqdb.execSQL("UPDATE training SET finishDateTime=0 WHERE _id="+_id);
    }


    /**
     * Выставить комментарий и сохранить его в тренировке
     */
    public void setComment(String comment)
    {
        this.comment = comment;
        ContentValues newValues = new ContentValues();
        newValues.put("comment", this.comment);
        // ContentValues binds the text as a value, so quotes in the comment do not split the
        // statement.
        sqdb.update("training", newValues, "_id="+_id, null);
    }


    /**
     * Считается ли сейчас тренировка завершенной?
     */
    public boolean isFinished()
    {
        // Both -1 and a stored 0 fall through as unfinished.
        return (finishDateTime>0);
    }


    public boolean hasExs()
    {
        // Counts the rows getWorkouts returns, so a workout whose finishDateTime is NULL is left
        // out of the count.
        return (getWorkouts(true).getCount() != 0);
    }


    /**
     * Все ли выполнения завершены?
     */
    public boolean isAllExsFinished()
    {
        // найдем хоть одно неотработанное выполнение
        String sqlQuery = "SELECT * FROM workout WHERE training_id="+_id+
                " AND (finishDateTime = 0 OR finishDateTime IS NULL);";
        // Treats 0 and NULL alike as unfinished; a training with no workouts yields an empty
        // cursor and so returns true.
        Cursor c = sqdb.rawQuery(sqlQuery, null);
        return (c.getCount() == 0);
    }


    /**
     * Указан ли день, по которому сделана тренировка.
     */
    public boolean hasLandmark()
    {
        // Only day_id is tested; the landmark text plays no part.
        return (day_id != -1);
    }


    public boolean isLandmarkDayStillAlive()
    {
        boolean isAlive = false;
        try
        {
            // The Day object is built only as a probe; any exception from it is taken to mean the
            // day row is gone.
            new Day(cntxt, sqdb, day_id);
            isAlive = true;
        } catch (Exception ignored) {}

        return isAlive;
    }


    /**
     * Получить продолжительность тренировки (в милисекундах).
     */
    public long getResultDurationInMillis()
    {
        // Negative while unfinished: start 1,000,000 with finish -1 gives -1,000,001, which
        // isRealDuration rejects.
        return finishDateTime - startDateTime;
    }


    /**
     * Сколько времени уже идет тренировка?
     */
    public long getCurrDurationInMillis()
    {
        // Measured from start to now whatever finishDateTime holds.
        return Calendar.getInstance().getTimeInMillis() - startDateTime;
    }


    /**
     * Пустой ли комментарий?
     */
    public boolean isEmptyComment()
    {
        // A comment of only spaces also counts as empty.
        return ((comment == null) || comment.trim().equals(""));
    }


    /**
     * Удалить выполнение из БД. Связанные подходы также удалятся.
     */
    public void deleteWorkout(long workout_id)
    {
        sqdb.execSQL("PRAGMA foreign_keys=ON;");
        sqdb.execSQL("DELETE FROM workout WHERE _id="+workout_id);
    }


    /**
     * Добавить в тренировку выполнение (с указанными параметрами).
     * Очередность (order_num) задаётся текущим временем. В БД появится новая запись в таблице workout.
     */
    public void addWorkout(Workout workout)
    {
        ContentValues cv = new ContentValues(); // создаем объект для данных

        cv.put("training_id", _id);
        // Insertion time gives the order, so workouts added in a loop keep the loop's sequence;
        // two added in the same millisecond share a value.
        cv.put("order_num", Calendar.getInstance().getTimeInMillis()); // очередность=по времени добавления
        // Only fields that differ from their -1, null or empty sentinels are put; any column left
        // out takes the table's default.
        if (workout.th_exercise != null)
            cv.put("th_exercise_id", workout.th_exercise._id);
        if (workout.th_exercise2 != null)
            cv.put("th_exercise_id2", workout.th_exercise2._id);
        if (workout.th_exercise3 != null)
            cv.put("th_exercise_id3", workout.th_exercise3._id);
        if (workout.measure != -1)
            cv.put("measure", workout.measure);
        if (!workout.isEmptyRule())
            cv.put("rule", workout.rule);
        if (workout.finishDateTime != -1)
            cv.put("finishDateTime", workout.finishDateTime);
        if (!workout.isEmptyComment())
            cv.put("comment", workout.comment);
        if (workout.equip_cfg_id != -1)
            cv.put("equip_cfg_id", workout.equip_cfg_id);
        if (workout.equip_cfg_id2 != -1)
            cv.put("equip_cfg_id2", workout.equip_cfg_id2);
        if (workout.equip_cfg_id3 != -1)
            cv.put("equip_cfg_id3", workout.equip_cfg_id3);
        if (workout.hard_sense != -1)
            cv.put("hard_sense", workout.hard_sense);

        // The workout row has no _id known here; the new row id returned by insert is not kept.
        sqdb.insert("workout", null, cv);
    }


    /**
     * Получить продолжительность тренировки (в миллисекундах) по времени
     * последнего подхода. Вернёт -1, если тренировка не завершена или подходов нет.
     */
    public int getDurationByLastSetInMillis()
    {
        // Stays -1 when the training is unfinished or none of its workouts has an approach.
        int duration=-1;
        if (finishDateTime>0)
        {
            // Takes the latest approach finish time over every workout that belongs to this
            // training.
            String query = "SELECT finishDateTime " +
                    "FROM approach WHERE workout_id IN (" +
                    "SELECT _id FROM workout WHERE training_id = " + _id + ") " +
                    "ORDER BY finishDateTime DESC LIMIT 1;";

            Cursor c = sqdb.rawQuery(query, null);

            if (c.moveToFirst())
            {
                // Example: start 1,000,000 and last approach at 4,600,000 give 3,600,000 ms, one
                // hour, narrowed to int.
                duration = (int)(c.getLong(c.getColumnIndex("finishDateTime")) - startDateTime);
            }
            c.close();
        }
        return duration;
    }


    /**
     * Установить продолжительность тренировки (в минутах).
     */
    public void setDuration(int duration)
    {
        // Minutes become milliseconds added to the start: 45 gives 45 × 60 × 1000 = 2,700,000;
        // startDateTime is left as it is.
        finishDateTime = startDateTime + duration*60*1000;
        sqdb.execSQL("UPDATE training SET finishDateTime="+finishDateTime+" WHERE _id="+_id);
    }


    /**
     * Добавить выполнения, определяемые ориентиром (днём) тренировки.
     */
    public void addWorkoutsByLandmark()
    {
        // Needs day_id to point to an existing day; see isLandmarkDayStillAlive.
        Day landmarkDay = new Day(cntxt, sqdb, day_id);
        Cursor c = landmarkDay.getExercises();
        // With no exercises moveToFirst fails, isAfterLast is already true and the loop adds
        // nothing.
        c.moveToFirst();

        while (!c.isAfterLast())
        {
            Exercise exercise = new Exercise(cntxt, sqdb, c);
            // Missing theoretical exercises pass as -1; the exercise's own order_num is handed
            // over, but addWorkout stores the insertion time instead.
            Workout workout = new Workout(cntxt, sqdb, -1, -1,
                    exercise.th_exercise==null ? -1 : exercise.th_exercise._id,
                    exercise.th_exercise2==null ? -1 : exercise.th_exercise2._id,
                    exercise.th_exercise3==null ? -1 : exercise.th_exercise3._id,
                    exercise.measure, exercise.order_num,
                    exercise.rule, -1, -1, -1, -1,
                    -1, null);
            addWorkout(workout);
            c.moveToNext();
        }
        c.close();
    }


    /**
     * Получить список завершенных и незавершенных выполнений тренировки.
     *
     * @param isShowUnfinExsAtTop показывать в списке незавершенные упражнения вверху? Иначе внизу.
     */
    public Cursor getWorkouts(boolean isShowUnfinExsAtTop)
    {
        Cursor c;
        if (isShowUnfinExsAtTop) // незаконч.упр-я вверху
        {
            // Unfinished rows sort by order_num; finished rows get finishDateTime plus
            // 2,000,000,000,000, so a finish at 1,400,000,000,000 sorts at 3,400,000,000,000,
            // after an unfinished order_num of 1,500,000,000,000. Rows with NULL finishDateTime
            // match neither branch.
            c = sqdb.rawQuery("SELECT *, (finishDateTime + 2000000000000) as ord_fld FROM workout" +
                    " WHERE training_id="+_id+" AND finishDateTime > 0" +
                    " UNION" +
                    " SELECT *, (order_num) as ord_fld FROM workout" +
                    " WHERE training_id="+_id+" AND finishDateTime = 0" +
                    " ORDER BY ord_fld", null);
        }
        else // сначала законч.упр-я, потом незаконч.
        {
            // The reverse layout: finished rows by finish time, then unfinished rows pushed behind
            // them by the same 2,000,000,000,000 offset added to order_num.
            c = sqdb.rawQuery("SELECT *, finishDateTime as ord_fld FROM workout" +
                    " WHERE training_id="+_id+" AND finishDateTime > 0" +
                    " UNION SELECT *, (2000000000000 + order_num) as ord_fld FROM workout" +
                    " WHERE training_id="+_id+" AND finishDateTime = 0 ORDER BY ord_fld", null);
        }

        return c;
    }


    /**
     * Список всех выполнений тренировки в том порядке,в котором они показываются пользователю.
     */
    public Cursor getWorkoutsInRightOrder()
    {
        // Sorted by order_num alone, so finished and unfinished workouts stay mixed in the order
        // they were added.
        String query = "SELECT * FROM workout WHERE training_id="+_id+
                " ORDER BY workout.order_num";
        return sqdb.rawQuery(query, null);
    }


    /**
     * Возвращает ПОСЛЕДНЕЕ ЗАВЕРШЕННОЕ выполнение тренировки или null, если таких нет.
     */
    public Workout getLastFinishedWorkout()
    {
        Workout workout = null;
        // The newest finish time wins; unfinished rows (0) are left out by the > 0 test.
        String query = "SELECT * FROM workout WHERE training_id="+_id+
                " AND finishDateTime > 0" +
                " ORDER BY finishDateTime DESC LIMIT 1;";
        Cursor c = sqdb.rawQuery(query, null);
        if (c.moveToFirst())
            workout = new Workout(cntxt, sqdb, c);
        return workout;
    }


    /**
     * Проверяет, что продолжительность тренировки "реальна" (от 20 до 180 минут).
     */
    public boolean isRealDuration()
    {
        // Both bounds are inclusive: exactly 1,200,000 or 10,800,000 ms passes, and any unfinished
        // training fails because its value is negative.
        return (MIN_REAL_TRAINING_DURATION<=getResultDurationInMillis()
                &&
                getResultDurationInMillis()<=MAX_REAL_TRAINING_DURATION_IN_MILLIS);
    }


    /**
     * Последнее завершенное до начала этой тренировки такое же выполнение
     * или null, если таких нет.
     *
     * @param isCheckProgramDay искать только среди тренировок по тому же дню программы?
     */
    public Workout getPreviousWorkout(Workout workout, Boolean isCheckProgramDay)
    {
        // The query is picked by how many theoretical exercises the workout has; every branch
        // needs th_exercise set and isCheckProgramDay non-null, since it is unboxed. Matches must
        // have finished before this training started, and are limited to trainings with the same
        // day_id only when asked and a day is set.
        Workout previousWorkout=null;
        Cursor c;

        // Three exercises: all three ids must match; measure is not compared.
        if (workout.th_exercise3 != null) // если с трёх-теоретич. упр-ниями
        {
            if (isCheckProgramDay && hasLandmark()) // если указан ориентир (день тренировки)
            {
                long day_id = this.day_id;
                c = sqdb.rawQuery("SELECT * FROM workout" +
                        " WHERE th_exercise_id=" + workout.th_exercise._id +
                        " AND th_exercise_id2=" + workout.th_exercise2._id +
                        " AND th_exercise_id3=" + workout.th_exercise3._id +
                        " AND finishDateTime > 0" +
                        " AND finishDateTime < " + this.startDateTime +
                        " and training_id IN (SELECT _id FROM training WHERE day_id = " + day_id + ")" +
                        " ORDER BY finishDateTime DESC LIMIT 1;", null);
            } else
            {
                // ищем последнее выполнение такого же упражнения
                c = sqdb.rawQuery("SELECT * FROM workout" +
                        " WHERE th_exercise_id=" + workout.th_exercise._id +
                        " AND th_exercise_id2=" + workout.th_exercise2._id +
                        " AND th_exercise_id3=" + workout.th_exercise3._id +
                        " AND finishDateTime > 0" +
                        " AND finishDateTime < " + this.startDateTime +
                        " ORDER BY finishDateTime DESC LIMIT 1;", null);
            }
        } else if (workout.th_exercise2 != null) // если с двух-теоретич. упр-ниями
        {
            // Two exercises: the first two ids must match; measure and th_exercise_id3 are not
            // compared.
            if (isCheckProgramDay && hasLandmark()) // если указан ориентир (день тренировки)
            {
                long day_id = this.day_id;
                c = sqdb.rawQuery("SELECT * FROM workout" +
                        " WHERE th_exercise_id=" + workout.th_exercise._id +
                        " AND th_exercise_id2=" + workout.th_exercise2._id +
                        " AND finishDateTime > 0" +
                        " AND finishDateTime < " + this.startDateTime +
                        " and training_id IN (SELECT _id FROM training WHERE day_id = " + day_id + ")" +
                        " ORDER BY finishDateTime DESC LIMIT 1;", null);
            } else
            {
                // ищем последнее выполнение такого же упражнения
                c = sqdb.rawQuery("SELECT * FROM workout" +
                        " WHERE th_exercise_id=" + workout.th_exercise._id +
                        " AND th_exercise_id2=" + workout.th_exercise2._id +
                        " AND finishDateTime > 0" +
                        " AND finishDateTime < " + this.startDateTime +
                        " ORDER BY finishDateTime DESC LIMIT 1;", null);
            }
        } else // если с одним теоретич. упр-ем
        {
            // One exercise: measure must also match, and th_exercise_id2 IS NULL leaves out
            // combined workouts that begin with the same exercise.
            if (isCheckProgramDay && hasLandmark()) // если указан ориентир (день тренировки)
            {
                long day_id = this.day_id;
                c = sqdb.rawQuery("SELECT * FROM workout" +
                        " WHERE measure=" + workout.measure +
                        " AND th_exercise_id=" + workout.th_exercise._id +
                        " AND th_exercise_id2 IS NULL" +
                        " AND finishDateTime > 0" +
                        " AND finishDateTime < " + this.startDateTime +
                        " and training_id IN (SELECT _id FROM training WHERE day_id = " + day_id + ")" +
                        " ORDER BY finishDateTime DESC LIMIT 1;", null);
            } else
            {
                // ищем последнее выполнение такого же упражнения
                c = sqdb.rawQuery("SELECT * FROM workout" +
                        " WHERE measure=" + workout.measure +
                        " AND th_exercise_id=" + workout.th_exercise._id +
                        " AND th_exercise_id2 IS NULL" +
                        " AND finishDateTime > 0" +
                        " AND finishDateTime < " + this.startDateTime +
                        " ORDER BY finishDateTime DESC LIMIT 1;", null);
            }
        }

        // LIMIT 1 with descending finish time leaves at most the most recent match, or null when
        // there is none.
        if (c.moveToFirst())
            previousWorkout = new Workout(cntxt, sqdb, c);
        c.close();
        return previousWorkout;
    }


    /**
     * Выставить ощущение тяжести и сохранить его в тренировке
     * (если параметр -1 - сохранить NULL)
     */
    public void setHardSense(int hard_sense)
    {
        this.hard_sense = hard_sense;
        ContentValues newValues = new ContentValues();
        // -1 is written as SQL NULL, which constr_training reads back as -1.
        if (this.hard_sense != -1)
            newValues.put("hard_sense", this.hard_sense);
        else
            newValues.putNull("hard_sense");
        sqdb.update("training", newValues, "_id="+_id, null);
    }


    /**
     * Считает ср.арифм. ощущение тяжести по выполнениям.
     * (-1 если ощущений нет)
     */
    public int getAutoHardSense()
    {
        // Integer mean of the workouts' hard_sense over those that have one: 5, 7, 9 and 9 sum to
        // 30 over 4, 7.5, which Math.round makes 8.
        int sumRate = 0;
        int num = 0;

        // Only the workouts getWorkouts returns take part; the order does not matter for the sum.
        Cursor c = getWorkouts(true);
        c.moveToFirst();
        while (!c.isAfterLast()) // пролистываем все упражнения тренировки
        {
            Workout workout = new Workout(cntxt, sqdb, c);
            if (workout.hard_sense != -1)
            {
                sumRate += workout.hard_sense;
                num++;
            }
            c.moveToNext();
        }

        // With no rated workouts the result is -1.0, which rounds to -1.
        float avgRate = num == 0 ? -1.0F : (float) sumRate / num;

        return Math.round(avgRate);
    }
}
