/*
 * Builds the form for adding or editing one training day of a program, taking the day and program
 * ids from the fragment arguments. onCreateView loads the existing Day, or in add mode makes a new
 * one with a numbered default name, then fills the name and description fields and the colour
 * label. setListeners then wires the main button. It checks the name, copies both fields back into
 * the same Day, then either passes it to addDay on its owner or saves it, and notifies the
 * optional DayListener. The colour dialog writes straight into that Day and redraws the label
 * through updateVisualLabel.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.os.Bundle;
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
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.button.MaterialButton;

import timber.log.Timber;

/**
 * Добавление/редактирование тренировочного дня.
 */
public class DayInfoAeFragment extends MyFragment {
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ARGUMENT_DAY_ID = "day_id";
    private static final String ARGUMENT_PROGRAM_ID = "program_id";
    
    
    private EditText mEtName;
    private EditText mEtDescription;
    private ImageView mIvVisualLabelTooltip;
    private TextView mTvVisualLabel;
    private MaterialButton mBtnDone;
    
    /**
     * Set in onCreateView; the button, colour dialog and updateVisualLabel all read and change
     * this one object.
     */
    private Day mDay = null;
    private Program mProgram = null;
    /**
     * May stay null; each call through it is guarded.
     */
    private DayListener mDayListener;
    
    
    public interface DayListener {
        void onDayAdded(Day day);

        void onDayEdited(Day day);
    }
    
    
    /**
     * Pass -1 as dayId to open the form in add mode; onCreateView also reads -1 when a key is
     * absent.
     */
    public static DayInfoAeFragment newInstance(long programId, long dayId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_PROGRAM_ID, programId);
        args.putLong(ARGUMENT_DAY_ID, dayId);
        DayInfoAeFragment fragment = new DayInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDayListener(DayListener dayListener) {
        this.mDayListener = dayListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_ae, container, false);
        // Without arguments no view is returned and nothing is loaded.
        if (getArguments() == null) {
            return null;
        }
        long dayId = getArguments().getLong(ARGUMENT_DAY_ID, -1);
        long programId = getArguments().getLong(ARGUMENT_PROGRAM_ID, -1);

        // If either Day or Program cannot be loaded, NoEntityException is logged and handed to the
        // activity, and no view is returned.
        try {
            if (dayId != -1) {
                mDay = new Day(dayId);
            }
            if (programId != -1) {
                mProgram = new Program(programId);
            }
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mEtName = view.findViewById(R.id.et_name);
        mEtDescription = view.findViewById(R.id.et_shortDescription);
        mIvVisualLabelTooltip = view.findViewById(R.id.iv_visualLabelTooltip);
        mTvVisualLabel = view.findViewById(R.id.tv_visualLabel);
        mBtnDone = view.findViewById(R.id.btn_mainAction);

        // Add mode reads mProgram, so it needs a programId that loaded. For example, a program
        // with 3 days gives the default name "<day title> #4".
        if (dayId == -1) { // this is add mode
            mDay = new Day();
            mDay.program_id = programId;
            mDay.name = String.format("%s #%d", getString(R.string.day_day_title), mProgram.getDays().size() + 1);
        }

        mEtName.setText(mDay.name);
        mEtDescription.setText(mDay.description);
        updateVisualLabel();

        // The same -1 test picks the button caption and which save path setListeners wires.
        mBtnDone.setText((dayId == -1) ? R.string.action_add : R.string.action_save);        
        setListeners(dayId == -1);

        return view;
    }

    /**
     * @param isAdd true, если добавление нового тр. дня; false, если редактирование
     */
    private void setListeners(boolean isAdd) {
        mBtnDone.setOnClickListener(view -> {
            // Only a completely empty name is rejected. The toast is shown and the Day is left
            // untouched.
            if (mEtName.getText().toString().equals("")) {
                Toast toast = Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            mDay.name = mEtName.getText().toString();
            mDay.description = mEtDescription.getText().toString();

            // isAdd is fixed when the view is created. Adding goes through the owner, while
            // editing saves the existing record.
            if (isAdd) {
                mDay.getOwner().addDay(mDay);
                if (mDayListener != null) mDayListener.onDayAdded(mDay);
            } else {
                mDay.save();
                if (mDayListener != null) mDayListener.onDayEdited(mDay);
            }
        });

        mIvVisualLabelTooltip.setOnClickListener(v -> TooltipManager.INSTANCE.showCommonTooltip(
                mAct, v, R.string.day_visualLabel_tooltip, "day_visualLabel"));

        mTvVisualLabel.setOnClickListener(v -> {
            PickColorFragment.ColorListener colorListener = new PickColorFragment.ColorListener() {
                @Override
                public void onPicked(int color) {
                    mDay.color = color;
                    updateVisualLabel();
                }

                @Override
                public void onCleared() {
                    // -1 means no colour, and updateVisualLabel then shows an empty label.
                    mDay.color = -1;
                    updateVisualLabel();
                }
            };
            // The current colour is passed in, which may be -1 when none is set.
            PickColorFragment dialog = PickColorFragment.Companion.newInstance(mDay.color, colorListener);
            dialog.show(mAct.getSupportFragmentManager(), "dlg1");
        });
    }

    private void updateVisualLabel() {
        // For any colour other than -1, the label shows the dot built by MyLib.getColoredDot.
        mTvVisualLabel.setText(mDay.color == -1 ? "" : MyLib.getColoredDot(mDay.color));
    }

}
