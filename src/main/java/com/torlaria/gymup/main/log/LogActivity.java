/*
 * Screen that shows AppLogger's entries in a text view, one per line, and adds new entries as they
 * arrive. onCreate renders the stored entries, then registers a listener that posts each new entry
 * to the UI thread. onDestroy clears that listener so the logger stops calling into a finished
 * activity. Clear only empties the view; refresh re-reads every entry from AppLogger.
 */
package com.torlaria.gymup.main.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import b2.BaseActivity;

import com.torlaria.gymup.R;

public class LogActivity extends BaseActivity {

    private TextView logView;

    public static Intent createIntent(Context context) {
        return new Intent(context, LogActivity.class);
    }

    private void appendLog(String entry) {
        // The newest entry goes on top, unlike showLogEntries, which writes entries in the order
        // AppLogger returns them.
        String newLogTextContent = entry + "\n" + logView.getText();
        logView.setText(newLogTextContent);
    }

    private void appendLogOnUi(String entry) {
        appendLog(entry);
    }

    private void postLog(String entry) {
        // Moves to the UI thread because views must be updated there. If already on the UI thread,
        // runOnUiThread runs the lambda immediately.
        runOnUiThread(() -> appendLogOnUi(entry));
    }

    private void showLogEntries() {
        StringBuilder builder = new StringBuilder();
        for (String entry : AppLogger.getEntries()) {
            builder.append(entry)
                    .append("\n");
        }
        logView.setText(builder);
    }

    private void clearLog(View view) {
        logView.setText("");
    }

    private void refreshLog(View view) {
        showLogEntries();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        logView = findViewById(R.id.tvLog);
        findViewById(R.id.btn_clear).setOnClickListener(this::clearLog);
        findViewById(R.id.btn_refresh).setOnClickListener(this::refreshLog);
        showLogEntries();
        AppLogger.setListener(this::postLog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.setListener(null);
    }
}
