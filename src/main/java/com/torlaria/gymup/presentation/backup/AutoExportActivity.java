/*
 * Screen whose start button exports all data to Google Drive through MigrateDataHelper and, once
 * the export callback runs, returns RESULT_OK with the Drive account's email to the caller.
 */
package com.torlaria.gymup.presentation.backup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

public class AutoExportActivity extends My2Activity {

    /**
     * Result extra key; AutoMigrationActivity reads the email under this name.
     */
    public static final String OUTINTARG_GOOGLE_DRIVE_EMAIL = "googleDriveEmail";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_export);

        Button btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(view -> {
            MigrateDataHelper.get().exportAllDataToGoogleDrive(this, true, () -> {
                Intent intent = new Intent();
                intent.putExtra(AutoExportActivity.OUTINTARG_GOOGLE_DRIVE_EMAIL, GoogleApiManager.get().getEmail());
                // The result is set before finish so the caller's onActivityResult receives it.
                setResult(RESULT_OK, intent);
                finish();
            });
        });

        FbManager.logEvent("migration_autoExportActOpened");
    }
}
