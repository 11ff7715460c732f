/*
 * Handles the first migration step. The start button launches whatever activity handles a fixed
 * action string and waits for its result, or shows a toast if nothing handles it. A RESULT_OK
 * reply carrying the email extra written by AutoExportActivity opens AutoImportActivity for that
 * account, chaining export and import.
 */
package com.torlaria.gymup.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

/**
 * Activity для открытия сначала бесплатной версии гимапа (первый этап миграции)
 */
public class AutoMigrationActivity extends My2Activity {
    /**
     * Any request code works here as long as it matches the check in onActivityResult.
     */
    private final int REQUEST_EXPORT_DATA = 221;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_migration);
        Button btnStart = findViewById(R.id.btn_start);

        btnStart.setOnClickListener(view -> {
            Intent intent = new Intent("com.torlaria.gymup.presentation.old.backup.AutoExportActivity");
            // resolveActivity returns null when no installed app handles the action; starting the
            // intent anyway would throw ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) == null) {
                Toast.makeText(this, R.string.migration_noFreeVersionHandler_error, Toast.LENGTH_LONG).show();
            } else {
                startActivityForResult(intent, REQUEST_EXPORT_DATA);
            }
        });
        AnalyticManager.logEvent("migration_autoMigrationActOpened");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes are ignored; a RESULT_OK with a null data
        // intent still opens the import screen, with a null email.
        if (requestCode == REQUEST_EXPORT_DATA && resultCode == Activity.RESULT_OK) {
            String email = data != null ? data.getStringExtra(AutoExportActivity.OUTINTARG_GOOGLE_DRIVE_EMAIL) : null;
            startActivity(AutoImportActivity.getIntent(this, email));
        }
    }
}
