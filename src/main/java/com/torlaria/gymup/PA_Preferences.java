/*
 * Settings screen that loads its items from an XML resource and attaches listeners to them. The
 * listeners validate numeric steps, preview alarm sounds, switch language and reset settings, and
 * start database backup, restore, recalculation, CSV export and exercise image download. Export,
 * recalculation and image download run on a plain Thread while a dialog shows on the UI thread.
 * For export and image download, a Handler created on the UI thread advances a progress bar, and
 * runOnUiThread posts the closing toast or dialog. Each action opens its own SQLOH_GymDB helper,
 * and fields carry state between threads: errCode and isCancel for export, isStopOperation and two
 * counters for image download.
 */
package com.torlaria.gymup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torlaria.gymup_body.Fixdays;
import com.torlaria.gymup_sys.DbBackuper;
import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Programs;
import com.torlaria.gymup_train.ThExercise;
import com.torlaria.gymup_train.ThExercises;
import com.torlaria.gymup_train.Trainings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Экран настроек приложения
 */
public class PA_Preferences extends PreferenceActivity {
    /**
     * The activity itself, stored so the anonymous listeners below can pass it wherever a Context
     * is needed.
     */
    private Context cntxt;
    /**
     * Export outcome, written by the worker thread and read by the runnable it posts to the UI
     * thread: 0 means success, 1 an IOException while writing, 2 external storage not mounted.
     */
    private int errCode = 0;  // код возникшей ошибки
    /**
     * Holds the backup-type chooser built and shown in showChooseBackupsTypeDialog.
     */
    private AlertDialog alertDialog;
    /**
     * List of backup names in the restore dialog; a field so the item click listener can read the
     * adapter it holds.
     */
    private ListView lv_backups;
    /**
     * Set by the image-download dialog's cancel listener; the worker stops after the current
     * exercise when it is true, and showLoadFinishedNotifyDialog then shows nothing.
     */
    private boolean isStopOperation;
    /**
     * Counts images whose download returned no bitmap or threw while loading or saving; reset to 0
     * at the start of each download run.
     */
    private int loadErrorsAmount;
    /**
     * Counts images written to the card in the current run; shown in the result dialog next to
     * loadErrorsAmount.
     */
    private int loadImgsAmount;
    /**
     * One-element array, so the same object handed to the trainings export also carries the cancel
     * listener's later write; a new array is made for every export.
     */
    boolean[] isCancel;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first because every listener and dialog below uses cntxt.
        cntxt = this;
        GlblStatic.checkAndUpdateLocale( cntxt);
        // If inflating the preference XML throws, every key in the default shared preferences is
        // cleared and the screen closes with a toast. The next visit then starts from defaults,
        // and the return keeps listeners from being attached to items that were never created.
        try {
            addPreferencesFromResource(R.xml.pref);
        }
        catch (Exception e){
            SharedPreferences settings =
                    PreferenceManager.getDefaultSharedPreferences(cntxt);
            settings.edit().clear().commit();
            finish();
            Toast.makeText(cntxt,
                    getString(R.string.pref_toast_resetAllSettings), Toast.LENGTH_LONG).show();
            return;
        }

        // Загрузка изображений упр-й
        findPreference("btn_loadExsImgs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Image download runs only when GlblStatic.APP_IS_PRO_VERSION is true; otherwise a
                // toast is the only effect.
                if ( GlblStatic.APP_IS_PRO_VERSION)
                    showLoadImgFromSDProcessDialog();
                else
                    Toast.makeText(cntxt, R.string._availableInPRO, Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // OnChange локалей
        findPreference("language").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Clears the cached language and raises isLocaleChanged, then leaves this screen;
                // returning true lets the new value be stored.
                GlblStatic.currLanguage=null;
                GlblStatic.isLocaleChanged = true;
                onBackPressed();    // вернуться на предыдущий экран
                return true;
            }
        });

        // Returning false rejects the value, so it is not saved. Traced: "2.5" parses to 2.5 and
        // is accepted; "0" or "0.0" parse to 0 and are rejected; "abc" throws
        // NumberFormatException and is rejected. Each rejection shows the error toast.
        findPreference("defaultWeightStep").setOnPreferenceChangeListener( new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isCorrect = true;
                try {
                    if ( Float.parseFloat(String.valueOf(newValue)) == 0 )
                        isCorrect = false;
                } catch (Exception e) {
                    isCorrect = false;
                }
                if ( !isCorrect)
                    Toast.makeText(cntxt, R.string._error, Toast.LENGTH_LONG).show();
                return isCorrect;
            }
        });
        
        // Same check as the weight step: text that parses to zero or fails to parse is rejected
        // with a toast, and anything else is saved.
        findPreference("defaultTimeStep").setOnPreferenceChangeListener( new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isCorrect = true;
                try {
                    if ( Float.parseFloat(String.valueOf(newValue)) == 0 )
                        isCorrect = false;
                } catch (Exception e) {
                    isCorrect = false;
                }
                if ( !isCorrect)
                    Toast.makeText(cntxt, R.string._error, Toast.LENGTH_LONG).show();
                return isCorrect;
            }
        });
        
        // Same zero-or-unparsable rejection as the other step settings.
        findPreference("defaultDistanceStep").setOnPreferenceChangeListener( new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isCorrect = true;
                try {
                    if ( Float.parseFloat(String.valueOf(newValue)) == 0 )
                        isCorrect = false;
                } catch (Exception e) {
                    isCorrect = false;
                }
                if ( !isCorrect)
                    Toast.makeText(cntxt, R.string._error, Toast.LENGTH_LONG).show();
                return isCorrect;
            }
        });
        
        // Parsed as a float like the step settings, so "90" and "1.5" both pass while "0" or empty
        // text is rejected.
        findPreference("defaultRestTime").setOnPreferenceChangeListener( new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isCorrect = true;
                try {
                    if ( Float.parseFloat(String.valueOf(newValue)) == 0 )
                        isCorrect = false;
                } catch (Exception e) {
                    isCorrect = false;
                }
                if ( !isCorrect)
                    Toast.makeText(cntxt, R.string._error, Toast.LENGTH_LONG).show();
                return isCorrect;
            }
        });

        // OnChange для смены звука от таймера
        findPreference("alarmSoundNum").setOnPreferenceChangeListener( new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Plays a preview of the newly chosen sound. Values 1 to 3 map to the three raw
                // timer sounds, any other number plays nothing, and the change is accepted in
                // every case.
                switch ( Integer.parseInt(newValue.toString()) ) {
                    case 1: MediaPlayer.create(cntxt,R.raw.timer).start(); break;
                    case 2: MediaPlayer.create(cntxt,R.raw.timer2).start(); break;
                    case 3: MediaPlayer.create(cntxt,R.raw.timer3).start(); break;
                }
                return true;
            }
        });

        // о программе
        PreferenceScreen aboutAppItem = (PreferenceScreen) findPreference("pref_about");
        // Opens the about screen as its own activity.
        aboutAppItem.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(cntxt, PA_Preferences_About.class);
                startActivity(intent);
                return false;
            }
        });

        // Рассчитать показатели для всех тренировок
        findPreference("btn_calcAllTrainings").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts the recalculation on a background thread behind a spinner dialog.
                showCallAllTrainingsProcessDialog();
                return false;
            }
        });

        // сброс настроечек
        findPreference("btn_default").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showResetNotifyDialog();
                return false;
            }
        });

        // сохранение в файл вручную
        findPreference("btn_backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A helper is opened for this click and closed after the try block, so the
                // database is released whether backupManual succeeds or throws. Any exception only
                // swaps the info toast for the error toast.
                SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
                SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
                try {
                    DbBackuper dbBackuper = new DbBackuper(cntxt, sqdb);
                    dbBackuper.backupManual();
                    Toast.makeText(cntxt, cntxt.getString(R.string.pref_ale_backupInfo),
                            Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {
                    Toast.makeText(cntxt, cntxt.getString(R.string.prs_toa_backupError),
                            Toast.LENGTH_LONG).show();
                }
                sqhelper.close();
                return false;
            }
        });

        // восстановление из файла
        findPreference("btn_restore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When external storage is not reported as MEDIA_MOUNTED, only the no-card toast
                // appears and no backup list is built.
                if ( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
                    Toast.makeText(cntxt, getString(R.string.prs_toa_noCardError), Toast.LENGTH_LONG).show();
                else
                    showChooseBackupsTypeDialog();
                return false;
            }
        });

        // экспорт программ в Excel
        findPreference("btn_exportPrograms").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The number selects the export: 1 programs, 2 trainings, 3 body measurements. The
                // same number later picks the file name shown in showFinishExportNotifyDialog.
                showExportToExcelProcessDialog(1);
                return false;
            }
        });

        // экспорт тренировок в Excel
        findPreference("btn_exportTrainings").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showExportToExcelProcessDialog(2);
                return false;
            }
        });

        // экспорт измерений в Excel
        findPreference("btn_exportMeasures").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showExportToExcelProcessDialog(3);
                return false;
            }
        });

        // Window flags come from saved settings: keeping the screen on defaults to off, and
        // dismissing the keyguard defaults to on.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false) )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    
    /**
     * Диалог выбора типа резервной копии для загрузки в БД.
     */
    private void showChooseBackupsTypeDialog() {
        // The order of these labels matters, because the chosen index 0 to 3 selects the
        // DbBackuper list in the switch below.
        CharSequence[] items = {
                getString(R.string.backupType_manual),
                getString(R.string.backupType_afterFinTrain),
                getString(R.string.backupType_beforeUpdateDB),
                getString(R.string.backupType_all)
        };
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);

        alertDialogBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // A database connection is opened only to build the chosen list of names and is
                // closed once the next dialog is shown. dialog.cancel then closes this chooser, so
                // only the file list stays on screen.
                SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
                SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
                ArrayAdapter<String> backups = null;
                DbBackuper dbBackuper = new DbBackuper(cntxt, sqdb);
                switch (item) {
                    case 0: backups = dbBackuper.getManualBackups(); break;
                    case 1: backups = dbBackuper.getAutoBackups_afterFinTrain(); break;
                    case 2: backups = dbBackuper.getAutoBackups_beforeUpdateDB(); break;
                    case 3: backups = dbBackuper.getAllBackups(); break;
                }

                showChooseBackupDialog(backups);

                sqhelper.close();
                dialog.cancel();
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(R.string.chooseBackupType);
        alertDialog.show();
    }

    /**
     * Диалог выбора резервной копии.
     * Переданный аргумент содержит ArrayAdapter с именами резервных копий
     *
     * @param backups - адаптер, содержащий имена резервных копий
     */
    private void showChooseBackupDialog(ArrayAdapter<String> backups) {
        LayoutInflater li = LayoutInflater.from(cntxt);
        View promptsView = li.inflate(R.layout.dialog_restore_db, null);      
    
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);        
        alertDialogBuilder.setView(promptsView);               
        // This local dialog shadows the alertDialog field, so the item listener below dismisses
        // the file list and not the type chooser.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.pref_ale_chooseBackupTitle));
    
        lv_backups = (ListView) promptsView.findViewById(R.id.drdb_lv_backups);
        lv_backups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The backup's name is the string form of the clicked adapter item, and it is
                // passed straight to DbBackuper.restore.
                String backupFileName = lv_backups.getAdapter().getItem(position).toString();
                SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
                SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
                try {
                    DbBackuper dbBackuper = new DbBackuper(cntxt, sqdb);
                    int result = dbBackuper.restore(backupFileName);
                    // A result of 1 selects the toast saying data and settings were restored; any
                    // other value selects the data-only toast.
                    if ( result == 1)
                        Toast.makeText(cntxt, getString(R.string.pref_ale_restoredDataAndSettings), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(cntxt, getString(R.string.pref_ale_restoredData), Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {
                    Toast.makeText(cntxt, getString(R.string.prs_toa_restoreError), Toast.LENGTH_LONG).show();
                }
                // After success or failure alike, the database is closed, the list dialog
                // dismissed and the settings screen left.
                sqhelper.close();
                alertDialog.dismiss();
                onBackPressed();
            }
        });
        // The adapter is attached after the listener; the list shows whatever names the chosen
        // DbBackuper method returned.
        lv_backups.setAdapter(backups);

        alertDialog.show();
    }

    /**
     * Нотификация о сбросе введенных пользователем данных
     */
    private void showResetNotifyDialog(){
        AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
        dia1.setTitle(R.string._reset);
        dia1.setMessage(getString(R.string.pref_dia_confirmResetSettingsMsg));
        dia1.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences settings =
                        PreferenceManager.getDefaultSharedPreferences(cntxt);
                // Yes clears every key in the default shared preferences and closes the screen; No
                // only closes the dialog.
                settings.edit().clear().commit();
                finish();
                Toast.makeText(cntxt, getString(R.string.pref_toast_defaultSettings), Toast.LENGTH_LONG).show();
            }
        });
        dia1.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        dia1.show();    
    }

    /**
     * Диалог процесса экспорта в Excel с прогрессбаром
     * @param expType - тип экспорта: 1-программы, 2-тренировки, 3-измерения
     */
    @SuppressLint("HandlerLeak") private void showExportToExcelProcessDialog(final int expType) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.pref_waitale_title));
        pd.setMessage(getString(R.string.pref_waitale_plswait));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Only the trainings export gets a real maximum, the row count of the trainings cursor.
        // The other types keep the dialog's default maximum and receive no progress messages, so
        // their bar stays indeterminate until it is dismissed.
        if (expType == 2) {
            SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
            SQLiteDatabase sqdb = sqhelper.getReadableDatabase();
            Trainings trainings = new Trainings(cntxt, sqdb);
            pd.setMax(trainings.getTrainings().getCount());
            sqhelper.close();
        }
        // Stays indeterminate until the first Handler message, which turns it into a determinate
        // bar.
        pd.setIndeterminate(true);

        // The cancel listener shows a toast and sets the flag. Only the trainings export receives
        // the flag inside the worker; for programs and measures the file is still written and only
        // the success dialog is skipped.
        isCancel = new boolean[1];
        isCancel[0] = false;
        pd.setOnCancelListener( new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(cntxt, R.string.cancelOperationNotify, Toast.LENGTH_LONG).show();
                isCancel[0] = true;
            }
        });
        pd.show();

        // Created on the UI thread, so handleMessage runs there even though the worker sends the
        // messages. Each message adds one up to the maximum and closes the dialog on reaching it:
        // with 40 trainings, the 40th message dismisses it.
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                pd.setIndeterminate(false);
                if (pd.getProgress() < pd.getMax()) {
                    pd.incrementProgressBy(1);
                }
                if (pd.getProgress() == pd.getMax()) {
                    pd.dismiss();
                }
            }
        };

        // процедура экспорта
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Reset at the start so an error code from an earlier export is not reported
                // again.
                errCode = 0;
                // экспортируем данные в csv-файл на sd-карте
                if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) { // SD card on phone and mounted
                    SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
                    SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
                    try {
                        BufferedWriter bw;
                        // Each case writes its own CSV under GlblStatic.EXCEL_FOLDER on external
                        // storage, encoded as windows-1251. FileOutputStream replaces any earlier
                        // file of the same name.
                        switch (expType) {
                            case 1:
                                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                                        Environment.getExternalStorageDirectory() +
                                                File.separator + GlblStatic.EXCEL_FOLDER + File.separator + "programs.csv"), "windows-1251"));
                                bw.write(new Programs(cntxt, sqdb).getUserProgramsWithContentForExcel());
                                bw.close();
                                break;
                            case 2:
                                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                                        Environment.getExternalStorageDirectory() +
                                                File.separator + GlblStatic.EXCEL_FOLDER + File.separator + "trainings.csv"), "windows-1251"));
                                // Only this export receives h and isCancel, so progress messages
                                // and cancellation for trainings come from inside
                                // getAllTrainingsWithContentForExcel.
                                bw.write(new Trainings(cntxt, sqdb).getAllTrainingsWithContentForExcel(h, isCancel));
                                bw.close();
                                break;
                            case 3:
                                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                                        Environment.getExternalStorageDirectory() +
                                                File.separator + GlblStatic.EXCEL_FOLDER + File.separator + "bodyparams.csv"), "windows-1251"));
                                bw.write(new Fixdays(cntxt, sqdb).getAllForExcel());
                                bw.close();
                                break;
                        }
                    } catch (IOException e) {
                        // Only an IOException becomes errCode 1.
                        errCode = 1; // невозможно экспортировать
                    }
                    sqhelper.close();
                } else {   // карта отсутствует или не смонтирована
                    errCode = 2; // не смонтирована карта
                }

                // Results are reported on the UI thread. The dismiss here closes bars that never
                // reached their maximum, as in the programs and measures exports. The success
                // dialog needs both no error and no cancel, and codes 1 and 2 each get their own
                // toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if ( errCode == 0 && !isCancel[0])
                            showFinishExportNotifyDialog(expType);
                        if ( errCode == 1)
                            Toast.makeText(cntxt, getString(R.string.prs_toa_exportError), Toast.LENGTH_LONG).show();
                        if ( errCode == 2)
                            Toast.makeText(cntxt, getString(R.string.prs_toa_noCardError), Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Диалог вычисления показателей "жесткость" для всех тренировок и подходов
     */
    private void showCallAllTrainingsProcessDialog() {
        // The fourth argument makes this an indeterminate spinner. The worker recalculates with
        // its own connection and closes it, then posts the dismissal and a short "done" toast to
        // the UI thread.
        final ProgressDialog progress = ProgressDialog.show(cntxt, getString(R.string.pref_calcHardSense),
                getString(R.string.pref_waitale_plswait), true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
                SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
                Trainings trainings = new Trainings(cntxt, sqdb);
                trainings.calcHardSensesForAllTrainingsAndAllWorkouts();
                sqhelper.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(cntxt, R.string._done, Toast.LENGTH_SHORT).show();
                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Диалог-нотификация об успешном завершении процесса экспорта в Excel
     * @param expType - тип экспорта: 1-программы, 2-тренировки, 3-измерения
     */
    private void showFinishExportNotifyDialog( int expType){
        // Rebuilds the same folder-relative path the export worker wrote to; a type outside 1 to 3
        // leaves only the folder part.
        String filePath = GlblStatic.EXCEL_FOLDER + File.separator;
        switch (expType) {
            case 1: filePath += "programs.csv"; break;
            case 2: filePath += "trainings.csv"; break;
            case 3: filePath += "bodyparams.csv"; break;
        }

        AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
        dia1.setTitle(getString(R.string.prs_ale_title));
        // The relative path is inserted into the localized format string.
        dia1.setMessage(String.format(getString(R.string.pref_ale_info2), filePath));
        dia1.setIcon(R.drawable.ic_action_about);
        dia1.setNeutralButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        dia1.show();
    }

    /**
     * Диалог процесса загрузки изображений с прогрессбаром дозагрузки
     */
    @SuppressLint("HandlerLeak") private void showLoadImgFromSDProcessDialog() {
        // The helper, the database and the cursor of exercises with filter.isKnown set are opened
        // on the UI thread and used by the worker. The helper is closed by the Handler when the
        // bar is full, or by the worker when the cursor is empty.
        final SQLOH_GymDB sqhelper = new SQLOH_GymDB(cntxt);
        final SQLiteDatabase sqdb = sqhelper.getWritableDatabase();
        ThExercises th_exercises = new ThExercises(cntxt, sqdb);
        th_exercises.filter.isKnown = true;
        final Cursor c = th_exercises.getThExercises_withFilter();
        // On an empty cursor, moveToFirst leaves it after the last row, which sends the worker
        // into its else branch.
        c.moveToFirst();
        // The flag and both counters are reset before each run, so the result dialog reflects only
        // this run.
        isStopOperation = false;
        loadErrorsAmount = 0;
        loadImgsAmount = 0;

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(cntxt, R.string.cancelOperationNotify, Toast.LENGTH_LONG).show();
                isStopOperation = true;
            }
        });
        pd.setTitle(R.string.loadImgsTitle);
        pd.setMessage(getString(R.string.pref_waitale_plswait));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // One step per cursor row, matching the one message the worker sends per exercise.
        pd.setMax(c.getCount());
        pd.setIndeterminate(true);
        pd.show();

        // Прогрессбар дозагрузки
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                // Example: with 3 rows the maximum is 3; the third message brings progress to 3,
                // which dismisses the dialog and closes the helper.
                pd.setIndeterminate(false);
                if (pd.getProgress() < pd.getMax()) { pd.incrementProgressBy(1); }
                if (pd.getProgress() == pd.getMax()) {
                    pd.dismiss();
                    sqhelper.close();
                }
            }
        };

        // процедура дозагрузки изображений
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if ( !c.isAfterLast()) {
                    while (!c.isAfterLast()) {
                        ThExercise th_exercise = new ThExercise(cntxt, sqdb, c);
                        // Exercises added by the user are skipped, but they still reach the
                        // progress message below, so the number of messages always equals the
                        // number of rows processed.
                        if ( !th_exercise.isAddedByUser) {
                            // Called before bbImgMaleAmount is read as the loop bound below.
                            th_exercise.parseImgsLine();
                            // получаем и сохраняем изображения
                            for (int currImgNum = 1; currImgNum <= th_exercise.bbImgMaleAmount; currImgNum++) {
                                if ( !th_exercise.isImgExistOnSD(currImgNum) ) {  // если такое изображение еще не загружено
                                    try {
                                        th_exercise.loadPhotoFromInternet(currImgNum);
                                        // A null bitmap counts as an error, and no file is
                                        // written.
                                        if (th_exercise.imgFromSD == null)
                                            loadErrorsAmount++;
                                        else {
                                            // Saved as JPEG at quality 100. The finally block
                                            // closes the stream even if compress throws, and that
                                            // exception reaches the catch below, which counts it
                                            // as an error.
                                            OutputStream stream = new FileOutputStream(th_exercise.getFullPathOnSD(currImgNum));
                                            try {
                                                th_exercise.imgFromSD.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                            } finally {
                                                stream.close();
                                            }
                                            loadImgsAmount++;
                                        }
                                    } catch (Exception e) {
                                        loadErrorsAmount++;
                                    }
                                }
                            }
                        }
                        h.sendEmptyMessage(0);

                        // Cancellation is checked only after the current exercise's images and its
                        // progress message, so a cancel takes effect between exercises.
                        if ( isStopOperation)
                            break;
                        c.moveToNext();
                    }
                }
                else {
                    // Empty-cursor branch: no messages will arrive, so the worker itself dismisses
                    // the dialog and closes the helper.
                    pd.dismiss();
                    sqhelper.close();
                }

                // Posted after either branch; showLoadFinishedNotifyDialog itself stays silent
                // when the run was cancelled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadFinishedNotifyDialog();
                    }
                });
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Диалог-нотификация об успешном завершении загрузки изображений
     */
    private void showLoadFinishedNotifyDialog(){
        // Shown only for a run that was not cancelled. The format receives loadImgsAmount then
        // loadErrorsAmount: 12 images saved with 2 failures pass 12 and 2.
        if ( !isStopOperation) {
            AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
            dia1.setTitle(R.string.loadImgsTitle);
            dia1.setMessage(String.format(getString(R.string.loadImgsResultNotify), loadImgsAmount, loadErrorsAmount));
            dia1.setIcon(R.drawable.ic_action_about);
            dia1.setNeutralButton(getString(R.string._alebtn_ok), null);
            dia1.show();
        }
    }
    

}
