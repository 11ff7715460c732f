/*
 * Settings screen for the workout timer. It wires change listeners onto the alarm, pre-alarm,
 * vibration, stream and wakeup preferences, so that each change reloads sounds, previews the new
 * sound or vibration, or shows a dialog that explains it. Choosing a custom sound starts the
 * system ringtone picker. onActivityResult stores the picked URI and only then sets the list value
 * to "custom". Three rest-time preferences are shown as formatted durations and edited through a
 * duration picker. A hint dialog comes before the picker until the user asks not to be reminded.
 */
package com.torlaria.gymup.more.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.analytic.model.AnalyticManager;
import com.torlaria.gymup.common.model.AlarmHelper;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.PickDurationFragment;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.training.ui.ActiveWorkoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PreferencesTimerFragment extends PreferencesBaseFragment {
    /**
     * Request code for the ringtone picker launched from the main alarm sound; onActivityResult
     * uses it to store the result as the custom alarm.
     */
    private final int REQUEST_CHOOSE_RINGTONE = 3;
    /**
     * Request code for the pre-alarm ringtone picker; it must differ from REQUEST_CHOOSE_RINGTONE
     * so that the result is saved as the custom pre-alarm instead.
     */
    private final int REQUEST_CHOOSE_RINGTONE2 = 4;

    /**
     * Builds the fragment for one preference subtree. The argument key is the one
     * PreferenceFragmentCompat reads as its root, so routeKey arrives as rootKey in
     * onCreatePreferences.
     */
    public static PreferencesTimerFragment newInstance(String routeKey) {
        PreferencesTimerFragment fragment = new PreferencesTimerFragment();
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", routeKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Sounds are reloaded whichever way the switch goes. Turning it on also explains where
        // signalling is set up: a toast before Android O, and from O a dialog that can open the
        // notification channel settings.
        setChangeListener("isSystemSignalingOnly", (preference, newValue) -> {
            // delayed so the new value is already saved when sounds are reloaded
            new Handler().postDelayed(() -> {
                app.activityAttrChangedTime = System.currentTimeMillis();
                AlarmHelper.get().loadSounds();
            }, 100);
            if (Boolean.parseBoolean(newValue.toString())) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(act, R.string.prefTimer_enablelNotification_msg, Toast.LENGTH_LONG).show();
                } else {
                    showSystemSignalingHintDialog();
                }
            }
            return true;
        });
        // Built-in and default sounds are accepted at once and previewed. "custom" is never
        // accepted here; onActivityResult sets it after a ringtone is actually picked, and without
        // the pro feature it is not set at all.
        setChangeListener("alarm_soundType", (preference, newValue) -> {
            String value = (String) newValue;
            switch (value) {
                case "notification_default":
                case "built_in":
                case "built_in2":
                    Handler h = new Handler();
                    // delayed so the new value is already saved when sounds are reloaded
                    h.postDelayed(() -> {
                        AlarmHelper.get().loadSounds();
                        // The preview is posted a further 500 ms after the reload, so it plays the
                        // freshly loaded sound about 600 ms after the change.
                        h.postDelayed(() -> AlarmHelper.get().playMainSoundSmart(), 500);
                    }, 100);
                    break;
                case "custom":
                    if (AlarmHelper.get().isCustomAlarmAllowed()) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pref_chooseRingtone_title));
                        // No existing URI is passed, so the picker opens with nothing preselected.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        startActivityForResult(intent, REQUEST_CHOOSE_RINGTONE);
                    } else {
                        act.showAvailableInProSnackbar("customAlarm");
                    }
                    // Returning false rejects "custom" for now. If a ringtone is picked,
                    // onActivityResult sets it; otherwise the previous sound stays selected.
                    return false;
            }
            // Any other value is accepted without a reload or preview.
            return true;
        });
        setChangeListener("alarm_vibrateType", (preference, newValue) -> {
            // The entry value is a vibration length in milliseconds. For example, "500" previews a
            // half-second vibration, while 0 or less skips the preview.
            long value = Long.parseLong((String) newValue);
            if (value > 0) {
                Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(value);
                }
            }
            return true;
        });
        // Same flow as alarm_soundType, applied to the pre-alarm sound. There is no "built_in2"
        // option, and it uses the pre-alarm preview and its own request code.
        setChangeListener("preAlarm_soundType", (preference, newValue) -> {
            String value = (String) newValue;
            switch (value) {
                case "notification_default":
                case "built_in":
                    Handler h = new Handler();
                    // delayed so the new value is already saved when sounds are reloaded
                    h.postDelayed(() -> {
                        AlarmHelper.get().loadSounds();
                        h.postDelayed(() -> AlarmHelper.get().playPreSoundSmart(), 500);
                    }, 100);
                    break;
                case "custom":
                    if (AlarmHelper.get().isCustomAlarmAllowed()) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pref_chooseRingtone_title));
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        startActivityForResult(intent, REQUEST_CHOOSE_RINGTONE2);
                    } else {
                        act.showAvailableInProSnackbar("customPreAlarm");
                    }
                    return false;
            }
            return true;
        });
        // Previews the pre-alarm vibration length in milliseconds, exactly as for the main alarm.
        setChangeListener("preAlarm_vibrateType", (preference, newValue) -> {
            long value = Long.parseLong((String) newValue);
            if (value > 0) {
                Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(value);
                }
            }
            return true;
        });
        // A change of audio stream only needs the sounds reloaded; nothing is previewed.
        setChangeListener("stream", (preference, newValue) -> {
            // delayed so the new value is already saved when sounds are reloaded
            new Handler().postDelayed(() -> {
                app.activityAttrChangedTime = System.currentTimeMillis();
                AlarmHelper.get().loadSounds();
            }, 100);
            return true;
        });
        setChangeListener("isAlternativeWakeup", (preference, newValue) -> {
            AnalyticManager.logEvent("lateAlarm_altWakeupPref_clicked");
            // The boolean is taken from newValue itself and handed to ActiveWorkoutManager 100 ms
            // after the preference accepts it.
            new Handler().postDelayed(() -> {
                boolean newValueBool = Boolean.parseBoolean(newValue.toString());
                ActiveWorkoutManager.INSTANCE.setAlternativeWakeupUsing(newValueBool);
            }, 100);
            return true;
        });
        // If alternative wakeup is already on, the user goes straight to the run-in-background
        // dialog. Otherwise alternative wakeup is offered first, and that dialog can still
        // continue to the same run-in-background dialog.
        setClickListener("runInBackground", (preference) -> {
            AnalyticManager.logEvent("lateAlarm_runInBgPref_clicked");
            // The isAlternativeWakeup switch must be on this screen, because findPreference only
            // searches this fragment's hierarchy.
            SwitchPreferenceCompat p = findPreference("isAlternativeWakeup");
            if (p.isChecked()) {
                act.showRunInBackgroundDialog();
            } else {
                showAlternativeWakeupDialog(p);
            }
            return true;
        });

        // customization of duration widgets
        initDurationView(findPreference("defaultRestTimeAfterWarming"), 120);
        // Default values are in seconds. For example, defaultRestTime shows 180 seconds,
        // formatted, until the user stores another value.
        initDurationView(findPreference("defaultRestTime"), 180);
        initDurationView(findPreference("defaultRestTimeBetweenExercises"), 120);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the stored sound untouched, and since the listener returned
        // false, the list keeps its previous value.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case REQUEST_CHOOSE_RINGTONE:
                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null URI is ignored in the same way.
                if (uri != null) {
                    PrefManager.get().saveCustomAlarm("custom", uri);
                    ListPreference alarmSound1 = findPreference("alarm_soundType");
                    // ListPreference.setValue does not call the change listener, so this stores
                    // "custom" without reopening the picker. The reload runs after both the URI
                    // and the value are saved.
                    alarmSound1.setValue("custom");
                    AlarmHelper.get().loadSounds();
                }
                break;
            case REQUEST_CHOOSE_RINGTONE2:
                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    PrefManager.get().saveCustomPreAlarm("custom", uri);
                    // Same steps as above for the pre-alarm, using its own custom URI and its own
                    // list preference.
                    ListPreference alarmSound1 = findPreference("preAlarm_soundType");
                    alarmSound1.setValue("custom");
                    AlarmHelper.get().loadSounds();
                }
                break;
        }
    }

    /**
     * Shows the duration as summary and picks it with PickDurationFragment
     */
    private void initDurationView(Preference preference, int defValue) {
        // The summary is the stored seconds, or defValue when the key is unset, formatted and
        // wrapped in double quotes.
        preference.setSummary(String.format("\"%s\"",
                DateUtils.getSmartFormattedTime(
                        PrefManager.get().getInt(preference.getKey(), defValue))));
        preference.setOnPreferenceClickListener((p) -> {
            // -1 means the hint was never dismissed with "don't remind", so until then it is shown
            // before every picker.
            if (PrefManager.get().getLong("restTimeHintUnderstandTime", -1) == -1) {
                showDefaultRestTimeHintDialog(p, defValue);
            } else {
                openPickDurationFragment(p, defValue);
            }
            return true;
        });
    }

    private void openPickDurationFragment(Preference preference, int defValue) {
        // The picker starts at the stored duration, or at defValue if the key is unset.
        int seconds = PrefManager.get().getInt(preference.getKey(), defValue);
        PickDurationFragment f = PickDurationFragment.newInstance(2, seconds,
                (String) preference.getTitle(),
                getString(R.string.action_default),
                new PickDurationFragment.DurationListener() {
                    @Override
                    public void onPicked(int seconds) {
                        // Saves the picked seconds under the preference's own key, the same key
                        // that initDurationView and this method read.
                        PrefManager.get().save(preference.getKey(), seconds);
                        preference.setSummary(String.format("\"%s\"",
                                DateUtils.getSmartFormattedTime(seconds)));
                    }

                    @Override
                    public void onCleared() {
                        // Clearing removes the key instead of saving defValue, so later reads fall
                        // back to the default passed in here.
                        PrefManager.get().remove(preference.getKey());
                        preference.setSummary(String.format("\"%s\"", DateUtils.getSmartFormattedTime(defValue)));
                    }
                });
        f.show(act.getSupportFragmentManager(), "dlg1");
    }

    /**
     * Only for Android O and higher
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showSystemSignalingHintDialog() {
        // Notification channels exist only from Android O, which is why the caller shows a toast
        // instead on older versions.
        new MaterialAlertDialogBuilder(act)
                .setMessage(R.string.prefTimer_systemSignaling_msg)
                .setNeutralButton(R.string.prefTimer_openChannels_action,
                        (dialog, id) -> startActivity(IntentUtils.getNotificationChannelsIntent(app.getPackageName())))
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    private void showAlternativeWakeupDialog(SwitchPreferenceCompat p) {
        AnalyticManager.logEvent("lateAlarm_altWakeupDlg_shown");
        new MaterialAlertDialogBuilder(act)
                .setTitle(R.string.prefTimer_alternativeWakeupSuggestion_title)
                .setMessage(R.string.prefTimer_alternativeWakeupSuggestion_msg)
                .setPositiveButton(R.string.action_try, (dialog, which) -> {
                    AnalyticManager.logEvent("lateAlarm_altWakeupDlg_tryClicked");
                    // Setting the switch in code does not go through the change listener, so the
                    // manager is updated directly here.
                    p.setChecked(true);
                    ActiveWorkoutManager.INSTANCE.setAlternativeWakeupUsing(true);
                })
                .setNeutralButton(R.string.action_continue, (dialog, which) -> {
                    // Continue leaves alternative wakeup off and moves on to the run-in-background
                    // dialog.
                    AnalyticManager.logEvent("lateAlarm_altWakeupDlg_continueClicked");
                    act.showRunInBackgroundDialog();
                })
                .show();
    }

    private void showDefaultRestTimeHintDialog(Preference preference, int defValue) {
        new MaterialAlertDialogBuilder(act)
                .setTitle(R.string.pref_defRestTimeHint_title)
                .setMessage(R.string.pref_defRestTimeHint_msg)
                .setNegativeButton(R.string.action_gotItDontRemind, (dialog, which) -> {
                    // Storing the current time ends the -1 state checked in initDurationView, so
                    // the hint is not shown again.
                    PrefManager.get().save("restTimeHintUnderstandTime", System.currentTimeMillis());
                    openPickDurationFragment(preference, defValue);
                })
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    // OK opens the picker too, but the hint will appear again on the next click.
                    openPickDurationFragment(preference, defValue);
                })
                .show();
    }
}
