/*
 * Builds the export screen's preference actions: cloud backup and restore through
 * MigrateDataHelper, a transfer of all user data to a server under a six-digit code, and
 * plain-text exports of programs, workouts or body measurements that are then shared as files.
 * Both long-running actions follow the same pattern. A ProgressDialog is shown on the UI thread,
 * and a background thread does the work and posts progress through a Handler bound to the main
 * looper. The result comes back through runOnUiThread, after an isAdded check. The transfer code
 * and the success flag are fields shared by the click handler, the worker thread and the result
 * dialog.
 */
package com.torlaria.gymup.presentation.more;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.UserProfileManager;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParamManager;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPoseManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.app_user.model.GeneralApi;
import com.torlaria.gymup.data.legacy.notebooks.body.FixDayManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.training.MonthManager;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.backup.MigrateDataHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class PreferencesExportFragment extends PreferencesBaseFragment {
    /**
     * Six-digit code under which the data is stored on the server; null until the first code
     * transfer. Being a plain instance field, it is not kept when the fragment is recreated, so a
     * new instance generates a new code.
     */
    private String mManualExportCode;
    /**
     * Written by the transfer worker thread and read in the runOnUiThread block queued after it;
     * set to false on any exception.
     */
    private boolean mIsSuccess;


    public PreferencesExportFragment() {
        // Required empty public constructor
    }

    /**
     * Puts rootKey under the argument key that PreferenceFragmentCompat reads as its preference
     * root, so the fragment shows only that sub-screen.
     */
    public static PreferencesExportFragment newInstance(String rootKey) {
        PreferencesExportFragment frag = new PreferencesExportFragment();
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Each listener returns true to mark the click as handled. The two cloud actions delegate
        // entirely to MigrateDataHelper, passing the host activity.
        setClickListener("btn_exportAllDataToGoogleDrive", (preference) -> {
            MigrateDataHelper.get().exportAllDataToGoogleDrive(mAct, false, null);
            return true;
        });
        setClickListener("btn_restoreAllDataFromGoogleDrive", (preference) -> {
            MigrateDataHelper.get().restoreAllDataFromGoogleDrive(mAct, true);
            return true;
        });
        setClickListener("btn_toIOsThroughCode", (preference) -> {
            FbManager.logEvent("data_exportToIOs_byCode");
            if (mManualExportCode == null) { // на время работы фрагмента код будет тем же самым
                // nextInt(900000) yields 0..899999, and adding 100000 gives 100000..999999, so the
                // code always has exactly six digits (0 becomes 100000, 899999 becomes 999999).
                mManualExportCode = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
            }
            transferDataToServer(mManualExportCode);
            return true;
        });
        setClickListener("btn_exportPrograms", (preference) -> {
            // The number selects what showExportToFileDialog exports: 1 for programs, 2 for
            // workouts, and any other value for body measurements.
            showExportToFileDialog(1);
            return true;
        });
        setClickListener("btn_exportTrainings", (preference) -> {
            showExportToFileDialog(2);
            return true;
        });
        setClickListener("btn_exportMeasures", (preference) -> {
            showExportToFileDialog(3);
            return true;
        });
    }


    /** Передает данные на сервер Gymup, для доступа из iOs по коду.
     */
    private void transferDataToServer(String code) {
        // The dialog is created on the UI thread and is dismissed only from the runOnUiThread
        // block that runs after the worker finishes.
        final ProgressDialog pd = new ProgressDialog(mAct);
        pd.setTitle(R.string.export_exportingData_title);
        pd.show();
        // A Handler created with no Looper argument binds to the current thread's looper, here the
        // UI thread, so messages sent from the worker thread update the dialog on the UI thread.
        // The what values 1 and 2 pick the stage text; any other value would pass null to
        // setMessage.
        final Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String msgToShow = null;
                switch (msg.what) {
                    case 1:
                        msgToShow = getString(R.string.export_preparingDataForTransfer_msg);
                        break;
                    case 2:
                        msgToShow = getString(R.string.export_transferDataToServer_msg);
                        break;
                }
                pd.setMessage(msgToShow);
            }
        };

        new Thread(() -> {
            try {
                // 1 - готовим данные
                Message msg = Message.obtain();
                msg.what = 1;
                messageHandler.sendMessage(msg);

                // Each category is wrapped as a one-key object holding an array of the manager
                // results, in the order of the put calls.
                JSONObject jsonDataLifting = new JSONObject();
                JSONArray jsonArrayLifting = new JSONArray();
                jsonArrayLifting.put(ThExerciseManager.get().getUserThExercisesForIos());
                jsonArrayLifting.put(ProgramManager.get().getUserProgramsForIos());
                jsonArrayLifting.put(MonthManager.get().getMonthsForIos());
                jsonArrayLifting.put(WorkoutManager.get().getTrainingsInJsonForIos());
                jsonDataLifting.put("lifting", jsonArrayLifting);

                JSONObject jsonDataBody = new JSONObject();
                JSONArray jsonArrayBody = new JSONArray();
                jsonArrayBody.put(ThBParamManager.get().getUserBParamsForIos());
                jsonArrayBody.put(ThBPoseManager.get().getUserBPosesForIos());
                jsonArrayBody.put(FixDayManager.get().getFixDaysForIos());
                jsonDataBody.put("body", jsonArrayBody);

                JSONObject jsonDataPreferences = new JSONObject();
                // The install id is appended to the settings array as one more entry, with key n
                // set to uuid and key v set to the id.
                JSONArray jsonArrayPreferences = PrefManager.get().getJsonArraySettings();
                JSONObject json = new JSONObject(); // сохраним уникальный идентификатор пользователя
                json.put("n", "uuid");
                json.put("v", UserProfileManager.getInstId());
                jsonArrayPreferences.put(json);
                jsonDataPreferences.put("preferences", jsonArrayPreferences);

                String jsonDataLiftingStr = jsonDataLifting.toString();
                String jsonDataBodyStr = jsonDataBody.toString();
                String jsonDataPreferencesStr = jsonDataPreferences.toString();

                // 2 - передаем данные
                msg = Message.obtain();
                msg.what = 2;
                messageHandler.sendMessage(msg);
                // Blocking network call made off the UI thread. Its boolean becomes the outcome,
                // unless an exception was thrown earlier, which the catch turns into false.
                mIsSuccess = GeneralApi.storeUserDataSync(jsonDataLiftingStr, jsonDataBodyStr, jsonDataPreferencesStr, code);
            } catch (Exception e) {
                Timber.e(e);
                mIsSuccess = false;
            }

            // Once the fragment is detached, no result is shown.
            if (!isAdded()) return; // fragment not attached to activity

            // отрисовываем результаты
            mAct.runOnUiThread(() -> {
                pd.dismiss();

                if (mIsSuccess) {
                    showSuccessExportDialog(String.format(getString(R.string.prefExport_transferredByCode_msg), code), code);
                } else {
                    mAct.showErrorResultDialog(getString(R.string.export_transferDataError_error));
                }
            });
        }).start();
    }

    private void showExportToFileDialog(final int expType) { // экспортируем информацию в текстовый файл
        // Progress starts indeterminate. Only the workouts export (type 2) sets a maximum of 100
        // for percent values, and setProgressNumberFormat(null) hides the n/max counter.
        final ProgressDialog pd = new ProgressDialog(mAct);
        pd.setTitle(R.string.export_pleaseWait_title);
        pd.setMessage(getString(R.string.export_pleaseWait_msg));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgressNumberFormat(null);
        if (expType==2) {
            pd.setMax(100);
        }
        pd.setIndeterminate(true);
        // One-element array, so the cancel listener on the UI thread and the worker can share a
        // mutable flag while the variable stays final. It is also handed to getWorkoutsAsText.
        final boolean[] isCancel = {false};
        pd.setOnCancelListener((s)->{
            Toast.makeText(mAct, R.string.pref_cancelOperationNotify_msg, Toast.LENGTH_LONG).show();
            isCancel[0] = true;
        });
        pd.show();

        // Bound to the UI thread's looper. The first message switches the dialog to determinate. A
        // percent of -1 means the bundle carried no value; otherwise, for example, 42.7 is shown
        // as 42 after the int cast.
        final Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pd.setIndeterminate(false);
                Float percent = msg.getData().getFloat("percent", -1);
                if (percent != -1) {
                    pd.setProgress((int) percent.floatValue());
                }
            }
        };

        // Passed to getWorkoutsAsText together with isCancel, so the workout export can post
        // percent messages to the dialog.
        final Handler handler = messageHandler;
        new Thread(new Runnable() {
            // A field of the anonymous Runnable rather than a local, because a local assigned in
            // the catch would not be effectively final and the UI lambda below could not read it.
            boolean isError = false;
            public void run() {
                String text = null;
                String shareSubject = null;
                String fileName = null;
                switch (expType) {
                    case 1:
                        text = ProgramManager.get().getUserProgramsAsText();
                        shareSubject = getString(R.string.prefExcel_programs_msg);
                        fileName = "programs.txt";
                        break;
                    case 2:
                        text = WorkoutManager.get().getWorkoutsAsText(handler, isCancel);
                        shareSubject = mApp.getString(R.string.prefExcel_workouts_msg);
                        fileName = "workouts.txt";
                        break;
                    default:
                        text = BParamManager.get().getBParamsAsText();
                        shareSubject = getString(R.string.prefExcel_bodyMeasurements_msg);
                        fileName = "body.txt";
                        break;
                }
                final String shareSubject2 = shareSubject;
                // The file goes into the app's external cache directory under a fixed name per
                // type, so each export of a type overwrites the previous file.
                String filePath = mApp.getExternalCacheDir()+"/"+fileName;
                try {
                    FileOutputStream fOut = new FileOutputStream(filePath);
                    // The text is encoded as windows-1251 rather than the platform default
                    // charset.
                    BufferedWriter w = new BufferedWriter(new OutputStreamWriter(fOut, "windows-1251"));
                    w.write(text);
                    w.close();
                } catch (IOException e) {
                    Timber.e(e);
                    isError = true;
                }

                if (!isAdded()) return; // fragment not attached to activity

                // текст готов, теперь показываем его
                mAct.runOnUiThread(() -> {
                    pd.dismiss();
                    // Error is checked before cancellation, so a write failure still shows a toast
                    // even after the user cancelled.
                    if (isError) {
                        Toast.makeText(mAct, R.string.export_exportError_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (isCancel[0]) {
                        return;
                    }

                    // The share intent is launched only when mAct.checkIntent accepts it, and
                    // always through a chooser.
                    Intent intent = IntentUtils.getSendFileIntent(mApp, filePath, shareSubject2);
                    if (mAct.checkIntent(intent)) {
                        startActivity(Intent.createChooser(intent, getString(R.string.action_shareFile)));
                    }
                });
            }
        }).start();

    }

    /**
     * The neutral button copies only programCode, not the whole message, to the clipboard. It does
     * nothing if the clipboard service is unavailable.
     */
    public void showSuccessExportDialog(String resultMsg, String programCode) {
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_done)
                .setMessage(resultMsg)
                .setIcon(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_info_outline))
                .setPositiveButton(R.string.action_ok, null)
                .setNeutralButton(R.string.action_copy, (dialog2, which) -> {
                    // Gets a handle to the clipboard service.
                    ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText(getString(R.string.program_programCode_msg), programCode);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(mAct, getString(R.string.msg_copied2, programCode), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
