/*
 * Screen whose start button has BackupManager connect (called with true) and then return RESULT_OK
 * to the caller with the Google Drive account email, before closing itself.
 */
package com.torlaria.gymup.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import b2.BaseActivity;

import com.torlaria.gymup.R;

import h2.GoogleDriveHelper;

import y1.AnalyticsTracker;

public class AutoExportActivity extends BaseActivity {

    /**
     * The extra key must match the one AutoMigrationActivity reads in onActivityResult. Calling
     * finish hands control back to that launching activity.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        String email = GoogleDriveHelper.getInstance().getEmail();
        resultIntent.putExtra("googleDriveEmail", email);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onStartClicked(View v) {
        BackupManager.getInstance().connectAndThen(this, true, this::returnResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_export);

        Button startBtn = findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this::onStartClicked);
        AnalyticsTracker.logEvent("migration_autoExportActOpened");
    }
}
