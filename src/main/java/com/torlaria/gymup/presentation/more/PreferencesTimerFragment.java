/*
 * Wires the timer settings screen. Sound, vibration, stream and wakeup preferences get change
 * listeners that preview or reload alarm sounds through AlarmHelper, and three rest-time
 * preferences open a duration picker that stores seconds in PrefManager. Choosing a custom sound
 * starts the system ringtone picker and rejects the list change; onActivityResult then saves the
 * picked URI and sets the list value itself. Sound reloads are posted 100 ms later so they run
 * after the preference has stored its new value. The rest-time pickers are preceded by a hint
 * dialog until the user dismisses it with the do-not-remind button.
 */
package com.torlaria.gymup.presentation.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.data.legacy.AlarmHelper;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PreferencesTimerFragment extends PreferencesBaseFragment {
    /**
     * Request codes that let onActivityResult tell the main-alarm picker (3) from the pre-alarm
     * picker (4).
     */
    private final int REQUEST_CHOOSE_RINGTONE = 3;
    private final int REQUEST_CHOOSE_RINGTONE2 = 4;

    public PreferencesTimerFragment() {
    }

    public static PreferencesTimerFragment newInstance(String rootKey) {
        PreferencesTimerFragment frag = new PreferencesTimerFragment();
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Change listeners run before the new value is persisted, which is why the reloads are
        // posted with a 100 ms delay. Returning true lets the value be saved; returning false
        // keeps the old one.
        setChangeListener("isSystemSignalingOnly", (preference, newValue) -> {
            new Handler().postDelayed(() -> {
                mApp.activityAttrChangedTime = System.currentTimeMillis();
                AlarmHelper.get().loadSounds();
            }, 100);
            // Only switching the option on shows a hint: a toast below Android 8.0, otherwise a
            // dialog with a link to the notification channel settings, which exist from that
            // version on.
            boolean isSystemSignalingOnly = Boolean.parseBoolean(newValue.toString());
            if (isSystemSignalingOnly) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(mAct, R.string.prefTimer_enablelNotification_msg, Toast.LENGTH_LONG).show();
                } else {
                    showSystemSignalingHintDialog();
                }
            }
            return true;
        });
        setChangeListener("alarm_soundType", (preference, newValue) -> {
            // Built-in and default choices reload the sounds after 100 ms and play a preview 500
            // ms after that, so the sample uses the newly loaded sound.
            switch ((String) newValue) {
                case "built_in":
                case "built_in2":
                case "notification_default":
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        AlarmHelper.get().loadSounds();
                        h.postDelayed(() -> AlarmHelper.get().playMainSoundSmart(), 500);
                    }, 100);
                    return true;
                // The custom case returns false whether or not the picker opens, so the list keeps
                // its old value; it becomes custom only in onActivityResult once a ringtone is
                // picked. When isCustomAlarmAllowed is false, a snackbar is shown instead.
                case "custom":
                    if (AlarmHelper.get().isCustomAlarmAllowed()) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pref_chooseRingtone_title));
                        // A null existing URI means no ringtone is preselected in the picker.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                        startActivityForResult(intent, REQUEST_CHOOSE_RINGTONE);
                    } else {
                        mAct.showAvailableInProSnackbar("startBuyAct_customAlarm");
                    }
                    return false;
                default:
                    return true;
            }
        });
        setChangeListener("alarm_vibrateType", (preference, newValue) -> {
            // Values are vibration lengths in milliseconds stored as strings. A value of 0 or less
            // gives no sample; for example, 300 vibrates once for 300 ms.
            long duration = Long.parseLong((String) newValue);
            if (duration > 0) {
                Vibrator v = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(duration);
                }
            }
            return true;
        });
        setChangeListener("preAlarm_soundType", (preference, newValue) -> {
            // Unlike the main alarm, the pre-alarm has no built_in2 case. That value, or any other
            // unlisted one, falls out of the switch and is accepted without a preview.
            switch ((String) newValue) {
                case "built_in":
                case "notification_default":
                    Handler h = new Handler();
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
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                        startActivityForResult(intent, REQUEST_CHOOSE_RINGTONE2);
                    } else {
                        mAct.showAvailableInProSnackbar("startBuyAct_customPreAlarm");
                    }
                    return false;
            }
            return true;
        });
        setChangeListener("preAlarm_vibrateType", (preference, newValue) -> {
            long duration = Long.parseLong((String) newValue);
            if (duration > 0) {
                Vibrator v = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(duration);
                }
            }
            return true;
        });
        setChangeListener("stream", (preference, newValue) -> {
            // Changing the audio stream reloads the sounds and updates activityAttrChangedTime,
            // just as the system-signaling switch does.
            new Handler().postDelayed(() -> {
                mApp.activityAttrChangedTime = System.currentTimeMillis();
                AlarmHelper.get().loadSounds();
            }, 100);
            return true;
        });
        setChangeListener("isAlternativeWakeup", (preference, newValue) -> {
            FbManager.logEvent("lateAlarm_altWakeupPref_clicked");
            // newValue is captured by the lambda, so the delayed call applies the value that was
            // just chosen.
            new Handler().postDelayed(() -> {
                boolean isAltWakeupIsEnabled = Boolean.parseBoolean(newValue.toString());
                ActiveWorkoutManager.INSTANCE.setAlternativeWakeupUsing(isAltWakeupIsEnabled);
            }, 100);
            return true;
        });
        // If the alternative wakeup is already on, the run-in-background dialog opens directly;
        // otherwise the alternative wakeup is offered first.
        setClickListener("runInBackground", (preference) -> {
            FbManager.logEvent("lateAlarm_runInBgPref_clicked");
            SwitchPreferenceCompat isAlternativeWakeup = findPreference("isAlternativeWakeup");
            if (isAlternativeWakeup.isChecked()) {
                mAct.showRunInBackgroundDialog();
            } else {
                showAlternativeWakeupDialog(isAlternativeWakeup);
            }
            return true;
        });
        // start work with "pickDuration"-view
        initDurationView(findPreference("defaultRestTimeAfterWarming"), 120);
        // Defaults in seconds, used when no value is stored: 120 after warm-up sets, 180 between
        // sets, and 120 between exercises. The same number is passed on to the picker and to its
        // clear action.
        initDurationView(findPreference("defaultRestTime"), 180);
        initDurationView(findPreference("defaultRestTimeBetweenExercises"), 120);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return early, which leaves the list on its previous value.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CHOOSE_RINGTONE) {
            // A null URI, for example when no ringtone is chosen, is ignored. Otherwise the URI is
            // saved and the list is set to custom in code; setValue does not call the change
            // listener, so the picker is not reopened. Sounds then reload at once, since the value
            // is already stored.
            Uri customAlarm = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (customAlarm != null) {
                PrefManager.get().saveCustomAlarm("custom", customAlarm);
                ListPreference alarmSoundType = findPreference("alarm_soundType");
                alarmSoundType.setValue("custom");
                AlarmHelper.get().loadSounds();
            }
        }
        if (requestCode == REQUEST_CHOOSE_RINGTONE2) {
            Uri customAlarm2 = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (customAlarm2 != null) {
                PrefManager.get().saveCustomPreAlarm("custom", customAlarm2);
                ListPreference preAlarmSoundType = findPreference("preAlarm_soundType");
                preAlarmSoundType.setValue("custom");
                AlarmHelper.get().loadSounds();
            }
        }
    }


    private void initDurationView(final Preference prefDuration, final int defDurationInS) {
        // The summary shows the stored seconds, or the default when the key is absent, formatted
        // by DateUtils and wrapped in quotes.
        prefDuration.setSummary(String.format("\"%s\"", DateUtils.getSmartFormattedTime(PrefManager.get().getInt(prefDuration.getKey(), defDurationInS))));
        prefDuration.setOnPreferenceClickListener((preference) -> {
            // -1 is the sentinel for never confirmed. Once the do-not-remind button stores a
            // timestamp, every later click goes straight to the picker.
            if (PrefManager.get().getLong("restTimeHintUnderstandTime", -1) == -1) {
                // 1) нужно показать подсказку
                showDefaultRestTimeHintDialog(preference, defDurationInS);
            } else {
                // 2) сразу показываем фрагмент
                openPickDurationFragment(preference, defDurationInS);
            }
            return true;
        });
    }

    private void openPickDurationFragment(final Preference prefDuration, final int defDurationInS) {
        // The picker starts from the stored value or the default. Picking saves the seconds under
        // the preference key. Clearing removes the key, so getInt falls back to defDurationInS and
        // the summary shows that default.
        PickDurationFragment mPickDurationDialog = PickDurationFragment.Companion.newInstance(
                2,
                PrefManager.get().getInt(prefDuration.getKey(), defDurationInS),
                (String) prefDuration.getTitle(),
                getString(R.string.action_default),
                new PickDurationFragment.DurationListener() {
                    @Override
                    public void onPicked(int durationInS) {
                        PrefManager.get().save(prefDuration.getKey(), durationInS);
                        prefDuration.setSummary(String.format("\"%s\"", DateUtils.getSmartFormattedTime(durationInS)));
                    }

                    @Override
                    public void onCleared() {
                        PrefManager.get().remove(prefDuration.getKey());
                        prefDuration.setSummary(String.format("\"%s\"", DateUtils.getSmartFormattedTime(defDurationInS)));
                    }
                }
        );
        // Shown on the activity's fragment manager under the tag dlg1.
        mPickDurationDialog.show(mAct.getSupportFragmentManager(), "dlg1");
    }


    private void showSystemSignalingHintDialog() {
        // The neutral button opens this app's notification channel settings through an intent
        // built by IntentUtils from the package name.
        new MaterialAlertDialogBuilder(mAct)
                .setMessage(R.string.prefTimer_systemSignaling_msg)
                .setNeutralButton(R.string.prefTimer_openChannels_action, (dialog, which) ->
                        startActivity(IntentUtils.getNotificationChannelsIntent(mApp.getPackageName())))
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    private void showAlternativeWakeupDialog(SwitchPreferenceCompat isAlternativeWakeup) {
        FbManager.logEvent("lateAlarm_altWakeupDlg_shown");
        // Try checks the switch and enables the wakeup in ActiveWorkoutManager directly, because
        // setChecked does not fire the change listener. Continue skips the offer and opens the
        // run-in-background dialog.
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.prefTimer_alternativeWakeupSuggestion_title)
                .setMessage(R.string.prefTimer_alternativeWakeupSuggestion_msg)
                .setPositiveButton(R.string.action_try, (dialog, which) -> {
                    FbManager.logEvent("lateAlarm_altWakeupDlg_tryClicked");
                    isAlternativeWakeup.setChecked(true);
                    ActiveWorkoutManager.INSTANCE.setAlternativeWakeupUsing(true);
                })
                .setNeutralButton(R.string.action_continue, (dialog, which) -> {
                    FbManager.logEvent("lateAlarm_altWakeupDlg_continueClicked");
                    mAct.showRunInBackgroundDialog();
                })
                .show();
    }

    private void showDefaultRestTimeHintDialog(Preference prefDuration, int defValue) {
        // Both buttons open the picker, but only the negative one stores the current time;
        // choosing OK shows this hint again on the next click.
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.pref_defRestTimeHint_title)
                .setMessage(R.string.pref_defRestTimeHint_msg)
                .setNegativeButton(R.string.action_gotItDontRemind, (dialog, which) -> {
                    PrefManager.get().save("restTimeHintUnderstandTime", System.currentTimeMillis());
                    openPickDurationFragment(prefDuration, defValue);
                })
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    openPickDurationFragment(prefDuration, defValue);
                })
                .show();
    }
}
