/*
 * Shows the restore screen for a given Drive account. getIntent builds the launch intent carrying
 * the account email, and onCreate shows that email in the description text. The start button asks
 * MigrateDataHelper to restore all data from Google Drive. The email is only displayed; the
 * restore call does not receive it.
 */
package com.torlaria.gymup.backup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

/**
 * Activity для восстановления данных на аккаунте GDrive. Требует интента с параметром EXTRA_GOOGLE_DRIVE_EMAIL
 */
public class AutoImportActivity extends My2Activity {
    private static final String EXTRA_GOOGLE_DRIVE_EMAIL = "googleDriveEmail";

    /**
     * Callers should start this screen through this factory so the email extra is always set under
     * the key onCreate reads.
     */
    public static Intent getIntent(Context context, String googleDriveEmail) {
        Intent intent = new Intent(context, AutoImportActivity.class);
        intent.putExtra(EXTRA_GOOGLE_DRIVE_EMAIL, googleDriveEmail);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_import);

        // Null when the activity was started without the extra that getIntent adds.
        String email = getIntent().getStringExtra(EXTRA_GOOGLE_DRIVE_EMAIL);
        TextView tvDescription = findViewById(R.id.tv_description);
        Button btnStart = findViewById(R.id.btn_start);

        btnStart.setOnClickListener(v -> MigrateDataHelper.get().restoreAllDataFromGoogleDrive(this, false));
        tvDescription.setText(getString(R.string.migration_autoImport_msg, email));
        AnalyticManager.logEvent("migration_autoImportActOpened");
    }
}
