/*
 * Backup settings screen that ties five button preferences to actions for local backup, Google
 * Drive backup and restore, and photo sync. newInstance stores the screen key as the preference
 * root, so the base class inflates only that subtree of the shared XML. Every listener returns
 * true to mark the click as handled.
 */
package com.torlaria.gymup.presentation.more;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.torlaria.gymup.presentation.backup.BackupDbHelper;
import com.torlaria.gymup.presentation.backup.SyncPhotoHelper;

public class PreferencesBackupFragment extends PreferencesBaseFragment {

    public static PreferencesBackupFragment newInstance(String prefScreenName) {
        PreferencesBackupFragment f = new PreferencesBackupFragment();
        Bundle args = new Bundle();
        // PreferenceFragmentCompat reads this argument and passes it as rootKey to
        // onCreatePreferences.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, prefScreenName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // super must run first, because it inflates the preferences the listeners bind to and sets
        // mAct, which the listeners use.
        super.onCreatePreferences(savedInstanceState, rootKey);

        // SD backup
        setClickListener("btn_backup", preference -> {
            BackupDbHelper.get().backupToSd(mAct);
            return true;
        });

        setClickListener("btn_restore", preference -> {
            BackupDbHelper.get().restoreDataFromSd(mAct);
            return true;
        });

        // Google Drive backup
        setClickListener("btn_doGoogleDriveBackup", preference -> {
            BackupDbHelper.get().backupToGoogleDrive(mAct);
            return true;
        });

        setClickListener("btn_restoreFromGoogleDrive", preference -> {
            BackupDbHelper.get().restoreDataFromGoogleDrive(mAct);
            return true;
        });

        setClickListener("btn_syncPhotosWithGoogleDrive", preference -> {
            SyncPhotoHelper.get().syncPhotosWithDialog(mAct, true, true);
            return true;
        });

    }
}
