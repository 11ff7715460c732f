/*
 * Screen that shows which Google Drive account email the backup is expected in. Its button starts
 * a restore from Google Drive through BackupManager. Callers build its launch Intent with
 * createIntent so that the email extra is set.
 */
package com.torlaria.gymup.main.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import b2.BaseActivity;

import com.torlaria.gymup.R;

import y1.AnalyticsTracker;

public class AutoImportActivity extends BaseActivity {
    private static final String PARAM_GOOGLE_DRIVE_EMAIL = "googleDriveEmail";

    public static Intent createIntent(Context context, String email) {
        Intent intent = new Intent(context, AutoImportActivity.class);
        intent.putExtra(PARAM_GOOGLE_DRIVE_EMAIL, email);
        return intent;
    }

    private void onStartClicked(View v) {
        BackupManager.getInstance().restoreFromGoogleDrive(this, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_import);

        // Reads the literal key, which equals PARAM_GOOGLE_DRIVE_EMAIL. A null email is still
        // formatted into the message below and appears as "null".
        String email = getIntent().getStringExtra("googleDriveEmail");
        TextView descriptionView = findViewById(R.id.tv_description);

        Button startBtn = findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this::onStartClicked);
        descriptionView.setText(getString(R.string.migration_autoImport_msg, email));
        AnalyticsTracker.logEvent("migration_autoImportActOpened");
    }
}
