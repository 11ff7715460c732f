/*
 * Entry point of a migration flow. The start button launches, by action string, whatever activity
 * is registered for the export action. On a successful result it opens AutoImportActivity with the
 * account email that activity returned. If nothing handles the action, a long toast is shown
 * instead.
 */
package com.torlaria.gymup.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import b2.BaseActivity;

import com.torlaria.gymup.R;

import y1.AnalyticsTracker;

public class AutoMigrationActivity extends BaseActivity {
    /**
     * Used as an Intent action, not as a class reference. resolveActivity is checked first because
     * startActivityForResult would otherwise throw ActivityNotFoundException when no handler
     * exists.
     */
    private static final String INTENT_FOR_FREE_VERSION = "com.torlaria.gymup.main.backup.AutoExportActivity";
    /**
     * Identifies the export result in onActivityResult; results for any other request code are
     * ignored.
     */
    private static final int REQUEST_CODE_AUTO_EXPORT = 221;

    private void onStartClicked(View v) {
        Intent intentToLaunch = new Intent(INTENT_FOR_FREE_VERSION);
        if (intentToLaunch.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.migration_noFreeVersionHandler_error, Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(intentToLaunch, REQUEST_CODE_AUTO_EXPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_CODE_AUTO_EXPORT:
                switch(resultCode) {
                    case RESULT_OK:
                        // Cancelled and other result codes fall through without action. Data can
                        // be null even on RESULT_OK, in which case the import screen opens with a
                        // null email.
                        String email = data != null ? data.getStringExtra("googleDriveEmail") : null;
                        startActivity(AutoImportActivity.createIntent(this, email));
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_migration);

        Button startBtn = findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this::onStartClicked);
        AnalyticsTracker.logEvent("migration_autoMigrationActOpened");
    }
}
