/*
 * Screen that names the Google Drive account passed in the intent and, on its start button,
 * restores all data from Google Drive through MigrateDataHelper.
 */
package com.torlaria.gymup.presentation.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

public class AutoImportActivity extends My2Activity {

    private static final String EXTRA_GOOGLE_DRIVE_EMAIL = "googleDriveEmail";

    /**
     * AutoMigrationActivity opens this screen with the email returned by the export step.
     */
    public static Intent getIntent(Context context, String googleDriveEmail) {
        Intent intent = new Intent(context, AutoImportActivity.class);
        intent.putExtra(EXTRA_GOOGLE_DRIVE_EMAIL, googleDriveEmail);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_import);

        // May be null when AutoMigrationActivity got no result data.
        String googleDriveEmail = getIntent().getStringExtra(EXTRA_GOOGLE_DRIVE_EMAIL);

        TextView tvDescription = findViewById(R.id.tv_description);
        Button btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(v -> {
            MigrateDataHelper.get().restoreAllDataFromGoogleDrive(this, false);
        });
        // The email is substituted into the migration_autoImport_msg format string.
        tvDescription.setText(getString(R.string.migration_autoImport_msg, googleDriveEmail));

        FbManager.logEvent("migration_autoImportActOpened");
    }
}
