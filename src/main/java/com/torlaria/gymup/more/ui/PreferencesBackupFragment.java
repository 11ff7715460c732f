/*
 * Wires the backup preference screen's buttons to backup work. After the base class handles
 * onCreatePreferences, five preference keys each get a click handler that passes the host activity
 * act to a helper singleton: database backup and restore on local storage, the same two on Google
 * Drive, and photo sync with Google Drive. Every handler returns true once the helper call
 * returns.
 */
package com.torlaria.gymup.more.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.torlaria.gymup.backup.ui.BackupDbHelper;
import com.torlaria.gymup.backup.ui.SyncPhotoHelper;

public class PreferencesBackupFragment extends PreferencesBaseFragment {

    /**
     * rootKey is stored under ARG_PREFERENCE_ROOT, which PreferenceFragmentCompat passes back as
     * the rootKey argument of onCreatePreferences.
     */
    public static PreferencesBackupFragment newInstance(String rootKey) {
        PreferencesBackupFragment pf = new PreferencesBackupFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey);
        pf.setArguments(args);
        return pf;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        setClickListener("btn_backup", (preference) -> {
            BackupDbHelper.get().backupToSd(act);
            return true;
        });

        setClickListener("btn_restore", (preference) -> {
            BackupDbHelper.get().restoreDataFromSd(act);
            return true;
        });

        setClickListener("btn_doGoogleDriveBackup", (preference) -> {
            BackupDbHelper.get().backupToGoogleDrive(act);
            return true;
        });

        setClickListener("btn_restoreFromGoogleDrive", (preference) -> {
            BackupDbHelper.get().restoreDataFromGoogleDrive(act);
            return true;
        });

        setClickListener("btn_syncPhotosWithGoogleDrive", (preference) -> {
            SyncPhotoHelper.get().syncPhotosWithDialog(act, true, true);
            return true;
        });
    }
}
