/*
 * Shows a screen whose start button exports all app data to Google Drive through
 * MigrateDataHelper. When the export's completion callback fires, the activity returns RESULT_OK
 * with the email of the current Google account under OUTINTARG_GOOGLE_DRIVE_EMAIL, then finishes.
 * A caller that used startActivityForResult thereby learns which Drive account holds the data.
 */
package com.torlaria.gymup.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.torlaria.gymup.R;
import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

/**
 * Activity для создания бэкапа данных на Google Drive. Возвращает email аккаунта в результирующем интенте
 */
public class AutoExportActivity extends My2Activity {
    /**
     * Result extra key; its string value equals the extra key AutoImportActivity reads, so the
     * email can be passed straight through.
     */
    public static final String OUTINTARG_GOOGLE_DRIVE_EMAIL = "googleDriveEmail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_export);
        Button btnStart = findViewById(R.id.btn_start);

        btnStart.setOnClickListener(view -> {
            MigrateDataHelper.get().exportAllDataToGoogleDrive(this, true, () -> {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(OUTINTARG_GOOGLE_DRIVE_EMAIL, GoogleApiManager.get().getEmail());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            });
        });
        AnalyticManager.logEvent("migration_autoExportActOpened");
    }
}
