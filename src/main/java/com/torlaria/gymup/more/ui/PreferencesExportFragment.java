/*
 * Runs the data export preference screen. Two buttons hand Google Drive export and restore to
 * MigrateDataHelper; one uploads all user data as three JSON texts under a six-digit code; three
 * write programs, workouts or body measurements to a text file and open a share chooser. Upload
 * and file export both run on a worker thread, report steps or progress to a ProgressDialog
 * through a Handler created on the clicking thread, and show their result through runOnUiThread
 * only while the fragment is still added.
 */
package com.torlaria.gymup.more.ui;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.app_user.model.GeneralApi;
import com.torlaria.gymup.app_user.model.UserProfileManager;
import com.torlaria.gymup.backup.ui.MigrateDataHelper;
import com.torlaria.gymup.bparam.model.BParamManager;
import com.torlaria.gymup.bparam.model.ThBParamManager;
import com.torlaria.gymup.bpose.model.ThBPoseManager;
import com.torlaria.gymup.common.model.FixDayManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.ThExerciseManager;
import com.torlaria.gymup.training.model.MonthManager;
import com.torlaria.gymup.training.model.WorkoutManager;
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
     * Created on the first code export and kept afterwards, so repeated exports from this fragment
     * instance upload under the same code.
     */
    private String mManualExportCode;
    /**
     * Written by the upload thread and read afterwards inside runOnUiThread.
     */
    private boolean mIsSuccess;

    public static PreferencesExportFragment newInstance(String rootKey) {
        PreferencesExportFragment pf = new PreferencesExportFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey);
        pf.setArguments(args);
        return pf;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // for android

        setClickListener("btn_exportAllDataToGoogleDrive", (preference) -> {
            MigrateDataHelper.get().exportAllDataToGoogleDrive(act, false, null);
            return true;
        });

        setClickListener("btn_restoreAllDataFromGoogleDrive", (preference) -> {
            MigrateDataHelper.get().restoreAllDataFromGoogleDrive(act, true);
            return true;
        });


        // for iOS

        setClickListener("btn_toIOsThroughCode", (preference) -> {
            AnalyticManager.logEvent("data_exportToIOs_byCode");
            if(mManualExportCode == null){
                // nextInt(900000) gives 0 to 899999, so adding 100000 yields 100000 to 999999,
                // always six digits; a draw of 42 gives 100042.
                mManualExportCode = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
            }
            transferDataToServer(mManualExportCode);
            return true;
        });

        setClickListener("btn_exportPrograms", (preference) -> {
            // Export types: 1 programs, 2 workouts, 3 body measurements; any value other than 1
            // and 2 takes the body branch.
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

    private void transferDataToServer(String code){
        ProgressDialog pd = new ProgressDialog(act);
        pd.setTitle(R.string.export_exportingData_title);
        pd.show();

        // Created on the clicking UI thread, so handleMessage runs there and may touch the dialog;
        // the worker only posts step numbers 1 and 2.
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                String text = null;
                switch (msg.what) {
                    case 1:
                        text = getString(R.string.export_preparingDataForTransfer_msg);
                        break;
                    case 2:
                        text = getString(R.string.export_transferDataToServer_msg);
                        break;
                }
                pd.setMessage(text);
            }
        };

        Thread t = new Thread(() -> {
            try {
                // Each step sends a freshly obtained Message, since a message once passed to
                // sendMessage belongs to the queue.
                Message msg = Message.obtain();
                msg.what = 1;
                h.sendMessage(msg);

                // add lifting jsons
                JSONObject jsonLifting = new JSONObject();
                // Resulting shape is {"lifting": [exercises, programs, months, trainings]} in that
                // fixed order; the body and preferences objects below are built the same way.
                JSONArray jsonArrayLifting = new JSONArray();
                jsonArrayLifting.put(ThExerciseManager.INSTANCE.getUserThExercisesForIos());
                jsonArrayLifting.put(app.getProgramRepo().getUserProgramsForIos());
                jsonArrayLifting.put(MonthManager.get().getMonthsForIos());
                jsonArrayLifting.put(WorkoutManager.INSTANCE.getTrainingsInJsonForIos());
                jsonLifting.put("lifting", jsonArrayLifting);

                // add body jsons
                JSONObject jsonBody = new JSONObject();
                JSONArray jsonArrayBody = new JSONArray();
                jsonArrayBody.put(ThBParamManager.INSTANCE.getUserBParamsForIos());
                jsonArrayBody.put(ThBPoseManager.INSTANCE.getUserBPosesForIos());
                jsonArrayBody.put(FixDayManager.get().getFixDaysForIos());
                jsonBody.put("body", jsonArrayBody);

                // add preferences jsons
                JSONObject jsonPrefs = new JSONObject();
                JSONArray jsonArrayPrefs = PrefManager.get().getJsonArraySettings();
                // The install id is appended to the settings array as one more entry of the form
                // {"n": "uuid", "v": id}.
                JSONObject jsonUuid = new JSONObject(); // add deviceId
                jsonUuid.put("n", "uuid");
                jsonUuid.put("v", UserProfileManager.getInstId());
                jsonArrayPrefs.put(jsonUuid);
                jsonPrefs.put("preferences", jsonArrayPrefs);

                String liftingJsonText = jsonLifting.toString();
                String bodyJsonText = jsonBody.toString();
                String preferencesJsonText = jsonPrefs.toString();

                msg = Message.obtain();
                msg.what = 2;
                h.sendMessage(msg);

                // Blocking network call made on this worker thread; its boolean result decides
                // which dialog the user sees.
                mIsSuccess = GeneralApi.storeUserDataSync(liftingJsonText, bodyJsonText, preferencesJsonText, code);
            } catch (Exception e) {
                // Any exception while building the JSON or uploading counts as a failed transfer.
                Timber.e(e);
                mIsSuccess = false;
            }
            // getString would throw once the fragment is detached, so in that case no result is
            // shown.
            if (!isAdded()) return;
            act.runOnUiThread(() -> {
                pd.dismiss();
                if (mIsSuccess) {
                    // The code is inserted into the message text, and the dialog's copy button
                    // puts the same code on the clipboard.
                    String msg = String.format(getString(R.string.prefExport_transferredByCode_msg), code);
                    showSuccessExportDialog(msg, code);
                } else {
                    String msg = getString(R.string.export_transferDataError_error);
                    act.showErrorResultDialog(msg);
                }
            });
        });
        t.start();
    }

    /**
     * expType selects what to export, as set by the click handlers. Only the workout export
     * receives the handler and the cancel flag, so only it can move the progress bar.
     */
    private void showExportToFileDialog(int expType) {
        ProgressDialog pd = new ProgressDialog(act);
        pd.setTitle(R.string.export_pleaseWait_title);
        pd.setMessage(getString(R.string.export_pleaseWait_msg));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgressNumberFormat(null);
        // The workout export reports percent values, so its bar runs to 100.
        if (expType == 2) {
            pd.setMax(100);
        }
        // Indeterminate until the first progress message arrives.
        pd.setIndeterminate(true);

        // A one-element array lets the cancel lambda set a flag that the worker and the final UI
        // step can read.
        final boolean[] isCancel = {false};

        pd.setOnCancelListener(dialog -> {
            Toast.makeText(act,R.string.pref_cancelOperationNotify_msg, Toast.LENGTH_LONG).show();
            isCancel[0] = true;
        });
        pd.show();

        final Handler h = new Handler() {
            public void handleMessage(android.os.Message msg) {
                pd.setIndeterminate(false);

                float percent;
                // Any message switches the bar to determinate; a message without a "percent" float
                // gets -1 and leaves the value unchanged, while 37.9 shows as 37.
                percent = msg.getData().getFloat("percent", -1);
                if (percent != -1) pd.setProgress((int) percent);
            }
        };

        Thread t = new Thread(new Runnable() {
            // Set only when writing the file fails; read in the UI-thread step.
            boolean isError = false;

            @Override
            public void run() {
                String tosave;
                String dialogSubject, exportFileName;
                switch (expType) {
                    case 1:
                        tosave = app.getProgramRepo().getUserProgramsAsText();
                        dialogSubject = getString(R.string.prefExcel_programs_msg);
                        exportFileName = "programs.txt";
                        break;
                    case 2:
                        tosave = WorkoutManager.INSTANCE.getWorkoutsAsText(h, isCancel);
                        exportFileName = "workouts.txt";
                        dialogSubject = app.getString(R.string.prefExcel_workouts_msg);
                        break;
                    default:
                        tosave = BParamManager.INSTANCE.getBParamsAsText();
                        exportFileName = "body.txt";
                        dialogSubject = getString(R.string.prefExcel_bodyMeasurements_msg);
                }
                // Written into the app's external cache directory, for example
                // <cache>/workouts.txt; the same path is handed to the share intent.
                String dir = app.getExternalCacheDir() + "/" + exportFileName;
                try {
                    FileOutputStream os = new FileOutputStream(dir);
                    // The file is encoded in windows-1251 rather than the platform default
                    // charset.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "windows-1251"));
                    writer.write(tosave);
                    writer.close();
                } catch (IOException e) {
                    Timber.e(e);
                    isError = true;
                }

                // Stop if the fragment was detached meanwhile, since startActivity and getString
                // need it attached.
                if (!isAdded()) return;
                act.runOnUiThread(() -> {
                    pd.dismiss();
                    if (isError) {
                        Toast.makeText(act,R.string.export_exportError_error, Toast.LENGTH_LONG).show();
                    } else {
                        // A cancelled export still writes its file but opens no share chooser.
                        if (isCancel[0]) return;
                        Intent intent = IntentUtils.getSendFileIntent(app, dir, dialogSubject);
                        // The chooser opens only when act.checkIntent accepts the intent;
                        // otherwise nothing more happens.
                        if (act.checkIntent(intent)) {
                            startActivity(Intent.createChooser(intent, getString(R.string.action_shareFile)));
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Shows the transfer result with an OK button and a copy button that puts code on the
     * clipboard under a program-code label and confirms with a short toast.
     */
    public void showSuccessExportDialog(String message, String code){
        new MaterialAlertDialogBuilder(act)
                .setTitle(R.string.title_done)
                .setMessage(message)
                .setIcon(MyLib.getResIdFromAttr(act.getTheme(), R.attr.ic_info_outline))
                .setPositiveButton(R.string.action_ok, null)
                .setNeutralButton(R.string.action_copy, (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getSystemService can return null; then the copy does nothing.
                    if(clipboard != null){
                        ClipData clip = ClipData.newPlainText(getString(R.string.program_programCode_msg), code);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(act, getString(R.string.msg_copied2, code), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
