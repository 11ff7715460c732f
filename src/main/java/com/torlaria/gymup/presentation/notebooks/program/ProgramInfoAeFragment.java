/*
 * Shows and edits one program's name, description, colour label and adding date and time, then
 * saves it as a new program or over an existing one. onCreateView reads the program id and compose
 * time from the arguments, loads the program or builds a fresh one with a numbered default name,
 * seeds the shared Calendar and fills the views. setListeners then wires the pickers and the done
 * button. The Calendar holds the date and time being edited: the picker callbacks write into it
 * and updateDateTime renders it. On done, its value is copied into the program only when the date
 * field shows text, and the host is told through ProgramListener if one has been set.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.button.MaterialButton;

import java.util.Calendar;

import timber.log.Timber;

/**
 * Program info fragment for adding and editing programs.
 */
public class ProgramInfoAeFragment extends MyFragment {
    /**
     * Argument keys, written by newInstance and read back in onCreateView.
     */
    private static final String ARGUMENT_PROGRAM_ID = "program_id";
    private static final String ARGUMENT_COMPOSE_TIME = "composeTime";

    private EditText mEtName;
    private EditText mEtDescription;
    private TextView mTvDate;
    private TextView mTvTime;
    private ImageView mIvVisualLabelTooltip;
    private TextView mTvVisualLabel;
    private MaterialButton mBtnDone;

    private Program mProgram = null;
    /**
     * Starts at the current moment. It is overwritten by the program's adding time or the compose
     * time when either is not -1, and changed by the date and time pickers.
     */
    private final Calendar mCalendar = Calendar.getInstance(); // used for date/time controls

    private ProgramListener mProgramListener;

    /**
     * A programId of -1 opens the screen in adding mode; a composeTime of -1 leaves the calendar
     * at the current moment.
     */
    public static ProgramInfoAeFragment newInstance(long programId, long composeTime) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_PROGRAM_ID, programId);
        args.putLong(ARGUMENT_COMPOSE_TIME, composeTime);
        ProgramInfoAeFragment fragment = new ProgramInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_program_ae, container, false);

        // Missing arguments act as -1 for both values, so the fragment falls back to adding mode
        // at the current time.
        long programId = (getArguments() == null) ? -1 : getArguments().getLong(ARGUMENT_PROGRAM_ID, -1);
        long composeTime = (getArguments() == null) ? -1 : getArguments().getLong(ARGUMENT_COMPOSE_TIME, -1);

        if (programId != -1) {
            try {
                mProgram = new Program(programId);
            } catch (NoEntityException e) {
                Timber.e(e);
                // When the program no longer exists the activity handles it and no view is
                // returned, so none of the fields below get initialised.
                mAct.handleNoEntityException();
                return null;
            }
        }

        mEtName = root.findViewById(R.id.et_name);
        mEtDescription = root.findViewById(R.id.et_shortDescription);
        mTvDate = root.findViewById(R.id.tv_date);
        mTvTime = root.findViewById(R.id.tv_time);
        mIvVisualLabelTooltip = root.findViewById(R.id.iv_visualLabelTooltip);
        mTvVisualLabel = root.findViewById(R.id.tv_visualLabel);
        mBtnDone = root.findViewById(R.id.btn_mainAction);

        if (programId != -1) {
            // An existing program whose addingTime is -1 leaves the calendar at now, but
            // updateDateTime still shows blank date and time for it.
            if (mProgram.addingTime != -1) {
                mCalendar.setTimeInMillis(mProgram.addingTime);
            }
        } else { // adding mode
            mProgram = new Program();
            if (composeTime != -1) {
                mCalendar.setTimeInMillis(composeTime);
            }
            // init name by default
            mProgram.name = String.format("%s #%d", getString(R.string.msg_program), ProgramManager.get().getUserPrograms().size() + 1);
        }

        mEtName.setText(mProgram.name);
        mEtDescription.setText(mProgram.description);
        updateDateTime();
        updateVisualLabel();

        // The same -1 test picks the button label and, through setListeners, whether done adds or
        // saves.
        mBtnDone.setText(programId == -1 ? R.string.action_add : R.string.action_save);
        setListeners(programId == -1);

        return root;
    }

    public void setProgramListener(ProgramListener programListener) {
        mProgramListener = programListener;
    }

    private void setListeners(boolean isAdding) {
        mBtnDone.setOnClickListener(view -> {
            // An empty name blocks saving with a toast; a name of only spaces passes this check.
            if (mEtName.getText().toString().equals("")) {
                Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG).show();
                return;
            }

            mProgram.name = mEtName.getText().toString();
            mProgram.description = mEtDescription.getText().toString();
            // The date field is blank only for an existing program whose addingTime is -1 and
            // whose date and time were never picked, so such a program keeps -1; in every other
            // case the calendar value is stored.
            if (!mTvDate.getText().toString().isEmpty()) {
                mProgram.addingTime = mCalendar.getTimeInMillis();
            }

            if (isAdding) {
                // A new program is handed to ProgramManager, while an edited one saves itself
                // below.
                ProgramManager.get().addProgram(mProgram);
                if (mProgramListener != null) {
                    mProgramListener.onProgramAdded(mProgram);
                }
            } else { // editing
                mProgram.save();
                if (mProgramListener != null) {
                    mProgramListener.onProgramEdited(mProgram);
                }
            }
        });

        mIvVisualLabelTooltip.setOnClickListener(v -> {
            TooltipManager.INSTANCE.showCommonTooltip(mAct, v, R.string.program_visualLabel_tooltip, "program_visualLabel");
        });

        mTvVisualLabel.setOnClickListener(view -> {
            PickColorFragment.ColorListener o = new PickColorFragment.ColorListener() {
                @Override
                public void onPicked(int color) {
                    // Changing the colour re-renders the label at once; it reaches storage only
                    // when done is pressed.
                    mProgram.color = color;
                    updateVisualLabel();
                }

                @Override
                public void onCleared() {
                    // -1 is the no-colour marker, which updateVisualLabel renders as empty text.
                    mProgram.color = -1;
                    updateVisualLabel();
                }
            };
            // The current colour is passed in so the dialog opens on it.
            PickColorFragment.Companion.newInstance(mProgram.color, o)
                    .show(mAct.getSupportFragmentManager(), "dlg1");
        });

        mTvDate.setOnClickListener(view -> {
            DatePickerDialog.OnDateSetListener d = (view1, year, monthOfYear, dayOfMonth) -> {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Setting addingTime to 0 only moves it off -1, so updateDateTime shows the picked
                // values; the real timestamp is written from the calendar on done.
                mProgram.addingTime = 0;
                updateDateTime();
            };
            // Calendar.MONTH is zero-based like DatePickerDialog's month, so values pass straight
            // through in both directions.
            new DatePickerDialog(mAct, d,
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        });
        mTvTime.setOnClickListener(view -> {
            TimePickerDialog.OnTimeSetListener t = (view1, hourOfDay, minute) -> {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                // As with the date picker, 0 only marks the time as set so it becomes visible.
                mProgram.addingTime = 0;
                updateDateTime();
            };
            new TimePickerDialog(mAct, t,
                    mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE), true)
                    .show();
        });
    }

    private void updateVisualLabel() {
        mTvVisualLabel.setText(mProgram.color == -1 ? "" : MyLib.getColoredDot(mProgram.color));
    }

    private void updateDateTime() {
        // Date and time are shown when the program's _id is -1 or it has an adding time; an
        // existing program without one shows blank fields until a picker is used.
        if (mProgram._id == -1 || mProgram.addingTime != -1) {
            String dateStr;
            // A date falling on the current day is shown as the title_today word rather than a
            // formatted date.
            if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                dateStr = getString(R.string.title_today);
            } else {
                dateStr = com.torlaria.gymup.common.utils.DateUtils.getMyDate3(mAct, mCalendar.getTimeInMillis());
            }
            mTvDate.setText(dateStr);

            String timeStr = com.torlaria.gymup.common.utils.DateUtils.getMyTime(mAct, mCalendar.getTimeInMillis());
            mTvTime.setText(timeStr);
        } else {
            mTvDate.setText("");
            mTvTime.setText("");
        }
    }

    /**
     * Implemented by the host to react after the done button has added or saved the program.
     */
    public interface ProgramListener {

        void onProgramAdded(Program program);
        void onProgramEdited(Program program);
    }
}
