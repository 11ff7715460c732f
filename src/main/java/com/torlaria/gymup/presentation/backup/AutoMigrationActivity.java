/*
 * Starts a two-step data migration: its button asks another installed activity, found by an action
 * name, to export the data, and a successful result opens AutoImportActivity with the returned
 * Google Drive email.
 */
package com.torlaria.gymup.presentation.backup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

public class AutoMigrationActivity extends My2Activity {

    private final int REQUEST_EXPORT_DATA = 221;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_migration);

        Button btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(view -> {
            // Implicit intent by action string; resolveActivity returns null when no installed app
            // handles it, and a toast is shown instead of letting startActivityForResult fail.
            Intent intent = new Intent("com.torlaria.gymup.presentation.old.backup.AutoExportActivity");
            if (intent.resolveActivity(getPackageManager()) == null) {
                Toast.makeText(this, R.string.migration_noFreeVersionHandler_error, Toast.LENGTH_LONG).show();
            } else {
                startActivityForResult(intent, REQUEST_EXPORT_DATA);
            }
        });

        FbManager.logEvent("migration_autoMigrationActOpened");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes or a cancelled export are ignored; RESULT_OK with no data still
        // opens the import screen, with a null email.
        if (requestCode == REQUEST_EXPORT_DATA && resultCode == RESULT_OK) {
            String googleDriveEmail = data != null
                    ? data.getStringExtra(AutoExportActivity.OUTINTARG_GOOGLE_DRIVE_EMAIL)
                    : null;
            startActivity(AutoImportActivity.getIntent(this, googleDriveEmail));
        }
    }
}
