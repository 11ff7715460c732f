/*
 * Dialog with hour, minute and second wheels that returns a duration in seconds to a
 * DurationListener. newInstance packs the mode, start duration, title and optional reset label
 * into the arguments. onCreateDialog splits the start value across the wheels, and OK sums the
 * wheels back into seconds. The seconds wheel moves in steps read from the secondsStep preference,
 * default 5. A reset label adds a neutral button that calls onCleared, and the host must be a
 * My1Activity.
 */
package com.torlaria.gymup.common.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.activity.My1Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PickDurationFragment extends DialogFragment {
    /**
     * Default mode when the argument is missing; all three wheels are shown.
     */
    public static final int MODE_HMS = 1;
    /**
     * режим - только минуты и секунды
     */
    public static final int MODE_MS = 2;

    private DurationListener mDurationListener;

    public interface DurationListener {
        void onPicked(int duration);
        void onCleared();
    }

    private static final String ARGUMENT_DURATION = "duration";
    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_RESET_BTN_TEXT = "resetBtnText";
    private static final String ARGUMENT_MODE = "mode";

    /**
     * startDur is in seconds. A negative value means none, and all wheels start at zero. The
     * listener is stored in a field and is not kept when the dialog is recreated, so a recreated
     * dialog closes itself in onCreate.
     */
    public static PickDurationFragment newInstance(int mode, int startDur, @Nullable String title, @Nullable String resetBtnText, DurationListener timePickListener) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_DURATION, startDur);
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_RESET_BTN_TEXT, resetBtnText);
        args.putInt(ARGUMENT_MODE, mode);
        PickDurationFragment fragment = new PickDurationFragment();
        fragment.setArguments(args);
        fragment.mDurationListener = timePickListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog rebuilt after a rotation or a process restore has no listener to report to.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        My1Activity activity = (My1Activity) getActivity();
        int mode = getArguments().getInt(ARGUMENT_MODE, MODE_HMS);
        int startDuration = getArguments().getInt(ARGUMENT_DURATION, 0);
        String title = getArguments().getString(ARGUMENT_TITLE);
        String resetBtnText = getArguments().getString(ARGUMENT_RESET_BTN_TEXT);

        int h = 0, m = 0, s = 0;
        // Worked example: 3725 s gives h = 1, m = 62 - 60 = 2, s = 3725 - 120 - 3600 = 5. A
        // negative start leaves all three at zero.
        if (startDuration > -1) {
            h = startDuration / 3600;
            m = (startDuration / 60) - h * 60;
            s = startDuration - m * 60 - h * 3600;
        }
        View v = View.inflate(activity, R.layout.dialog_time, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setView(v);

        // hours
        NumberPicker npHours = v.findViewById(R.id.npHours);
        String[] hoursValues = new String[10];
        for (int i = 0; i < 10; i++)
            hoursValues[i] = String.format(getString(R.string.msg_hoursValue), i);
        npHours.setMinValue(0);
        npHours.setMaxValue(9);
        npHours.setDisplayedValues(hoursValues);
        npHours.setValue(h);
        // The hours wheel is only hidden, not zeroed. It keeps h and still adds h * 3600 on OK, so
        // an untouched 3725 s start in MODE_MS returns 3725.
        if (mode == MODE_MS)
            npHours.setVisibility(View.GONE);

        // minutes
        NumberPicker npMinutes = v.findViewById(R.id.npMinutes);
        String[] minValues = new String[60];
        for (int i = 0; i < 60; i++)
            minValues[i] = String.format(getString(R.string.msg_minutesValue), i);
        npMinutes.setMinValue(0);
        npMinutes.setMaxValue(59);
        npMinutes.setDisplayedValues(minValues);
        npMinutes.setValue(m);

        // sec
        int secondsStep = PrefManager.get().getInt("secondsStep", 5);
        NumberPicker npSeconds = v.findViewById(R.id.npSeconds);
        // With step 5 the wheel has 60 / 5 = 12 entries labelled 0, 5 ... 55, and wheel index i
        // means i * 5 seconds.
        String[] secValues = new String[60/secondsStep];
        for (int i = 0; i < 60/secondsStep; i++)
            secValues[i] = String.format(getString(R.string.msg_secondsValue), i * secondsStep);
        npSeconds.setMinValue(0);
        npSeconds.setMaxValue(59/secondsStep);
        npSeconds.setDisplayedValues(secValues);
        // Integer division rounds the start seconds down to the step. For example, 7 s with step 5
        // selects index 1, so OK returns 5 s for that part.
        npSeconds.setValue(s/secondsStep);

        builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
            // Clearing focus makes each NumberPicker commit any value typed into its text field
            // before getValue reads it.
            npHours.clearFocus();
            npMinutes.clearFocus();
            npSeconds.clearFocus();
            // Worked example: hour 1, minute 2 and seconds index 1 at step 5 give 3600 + 120 + 5 =
            // 3725.
            int duration = npHours.getValue() * 3600 +
                    npMinutes.getValue() * 60 +
                    npSeconds.getValue() * secondsStep;
            if (mDurationListener != null)
                mDurationListener.onPicked(duration);
        });
        // Cancel has no handler, so the dialog closes and the listener is not called.
        builder.setNegativeButton(R.string.action_cancel, null);
        // Without a reset label there is no neutral button, so onCleared can never be called.
        if (resetBtnText != null) {
            builder.setNeutralButton(resetBtnText, (dialog, which) -> {
                if (mDurationListener != null)
                    mDurationListener.onCleared();
            });
        }
        return builder.create();
    }
}
