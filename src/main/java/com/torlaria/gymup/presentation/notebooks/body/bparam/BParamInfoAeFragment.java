/*
 * Shows one body measurement as a form, either loading an existing record by id or starting a new
 * one. The user picks the date and time with dialogs, the parameter through a handbook chooser and
 * the comment through a comment picker. The Done button then writes the record with
 * BParamManager.addBParam or BParam.save and reports it to BParamListener; BParamActivity finishes
 * itself in response. mBParam and mCalendar hold the edit in progress. Both survive recreation
 * only through onSaveInstanceState.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.handbooks.HandbookActivity;
import com.torlaria.gymup.presentation.handbooks.bparam.ThBParamHistoryActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.google.android.material.button.MaterialButton;

import java.util.Calendar;

import timber.log.Timber;

/**
 * Fragment to show bParam details in add/edit mode.
 * <p>
 * If bParamId provided then fragment starts in edit mode,
 * otherwise in add mode.
 * <p>
 * Input arguments:
 * bParamId (in edit mode)
 * fixTime (initial date-time in add mode, optional)
 * thBParamId (initial body part in add mode, optional)
 */
public class BParamInfoAeFragment extends MyFragment {
    /**
     * Starts at the current moment. The pickers change single fields of it, and its value is
     * copied into fixDateTime only when Done is pressed.
     */
    @NonNull private final Calendar mCalendar = Calendar.getInstance();
    private TextView
            mTvDate,
            mTvTime,
            mTvBodyPart,
            mTvChooseComment;
    private EditText
            mEtSize,
            mEtComment;
    private MaterialButton mBtnDone;

    /**
     * Loaded in edit mode or created fresh in add mode. thBParamId is updated as soon as a
     * parameter is chosen, but size and comment are written into it only on Done.
     */
    private BParam mBParam = null;
    private BParamListener mBParamListener;
    private static final String ARGUMENT_BPARAM_ID = "bParamId";
    private static final String ARGUMENT_FIX_TIME = "fixTime";
    private static final String ARGUMENT_TH_BPARAM_ID = "thBParamId";

    /**
     * Request codes that tell onActivityResult whether the result came from the parameter chooser
     * or the comment picker.
     */
    private final int REQUEST_TH_BPARAM = 1;
    private final int REQUEST_COMMENT_CHOOSING = 2;

    /**
     * A value of -1 for any argument means it was not given. A bParamId of -1 selects add mode.
     */
    public static BParamInfoAeFragment newInstance(long bParamId, long fixTime, long thBParamId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_BPARAM_ID, bParamId);
        bundle.putLong(ARGUMENT_FIX_TIME, fixTime);
        bundle.putLong(ARGUMENT_TH_BPARAM_ID, thBParamId);
        BParamInfoAeFragment fragment = new BParamInfoAeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bparam, container, false);
        // Without arguments the fragment shows no view at all.
        if (getArguments() == null) {
            return null;
        }
        final long bParamId = getArguments().getLong(ARGUMENT_BPARAM_ID, -1);
        final long fixTime = getArguments().getLong(ARGUMENT_FIX_TIME, -1);
        final long thBParamId = getArguments().getLong(ARGUMENT_TH_BPARAM_ID, -1);

        // If the record no longer exists, the activity handles the NoEntityException and no view
        // is returned.
        if (bParamId != -1) {
            try {
                mBParam = new BParam(bParamId);
            } catch (NoEntityException e) {
                Timber.e(e);
                mAct.handleNoEntityException();
                return null;
            }
        }

        mTvDate = view.findViewById(R.id.tv_date);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvBodyPart = view.findViewById(R.id.tv_bodyPart);
        mEtSize = view.findViewById(R.id.et_size);
        mEtComment = view.findViewById(R.id.et_comment);
        mTvChooseComment = view.findViewById(R.id.tv_chooseComment);
        mBtnDone = view.findViewById(R.id.btn_mainAction);

        if (bParamId != -1) {
            // creating activity in edit mode
            mCalendar.setTimeInMillis(mBParam.fixDateTime);
        } else {
            // Add mode: an initial parameter from the arguments is applied on every creation,
            // including after recreation.
            mBParam = new BParam();
            if (thBParamId != -1) {
                mBParam.thBParamId = thBParamId;
            }
            // fixTime and the chooser are handled only on first creation. After recreation the
            // saved state below supplies the time instead, and if nothing was saved the calendar
            // keeps the current moment.
            if (savedInstanceState == null) {
                // creating activity in add mode
                if (fixTime != -1) {
                    mCalendar.setTimeInMillis(fixTime);
                }
                // With no parameter given, the chooser opens immediately. Otherwise the size field
                // gets focus and the keyboard is forced visible.
                if (thBParamId == -1) {
                    openChooseBParamActivity();
                } else {
                    mEtSize.requestFocus();
                    mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
        // Restored values override the arguments. Both keys are written only when a parameter was
        // set, so a restore made before any choice restores nothing here.
        if (savedInstanceState != null) {
            final long thBParamId_inState = savedInstanceState.getLong("th_bparam_id", -1);
            if (thBParamId_inState != -1) mBParam.thBParamId = thBParamId_inState;
            final long fixDateTime_inState = savedInstanceState.getLong("fixDateTime", -1);
            if (fixDateTime_inState != -1) mCalendar.setTimeInMillis(fixDateTime_inState);
        }

        updateDateTimeSection();
        mTvBodyPart.setText(mBParam.thBParamId == -1 ? "" : mBParam.getThBParam().name);
        // A size of -1 shows an empty field rather than a number.
        mEtSize.setText(mBParam.size == -1 ? "" : MyLib.getWLN(mBParam.size));
        mEtComment.setText(mBParam.comment != null ? mBParam.comment : "");
        // bParamId == -1 means add mode, so the button reads "add"; otherwise it reads "save".
        mBtnDone.setText(bParamId == -1 ? R.string.action_add : R.string.action_save);

        ExtensionsKt.applyDecimalFilter(mEtSize, false, 10, 2);
        setHasOptionsMenu(true);
        setListeners(bParamId == -1);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // without initial thBParamId activity is useless
        if (mBParam.thBParamId != -1) {
            // These keys must match the ones read back in onCreateView.
            outState.putLong("th_bparam_id", mBParam.thBParamId);
            outState.putLong("fixDateTime", mCalendar.getTimeInMillis());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_TH_BPARAM: {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra yields -1, which getThBParam() on the next line then has to
                    // handle.
                    mBParam.thBParamId = intent.getLongExtra("th_bparam_id", -1);
                    mTvBodyPart.setText(mBParam.getThBParam().name);
                    mEtSize.requestFocus();
                    mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    // if nothing chosen and initial body part not specified -> finish
                    if (mBParam.thBParamId == -1) {
                        // The chooser was cancelled and no parameter was ever set, so the form has
                        // nothing to measure and the activity closes.
                        mAct.finish();
                    } else {
                        // a user's body part may have been deleted meanwhile -> re-check and refresh its name
                        if (mBParam.getThBParam().isAddedByUser) {
                            try {
                                // Only user-added parameters are re-checked. Constructing ThBParam
                                // throws if its row is gone. The id is then reset to -1, which
                                // blanks the label and makes Done refuse to save until a new
                                // choice is made.
                                new ThBParam(mBParam.thBParamId);
                            } catch (Exception e) {
                                Timber.e(e);
                                mBParam.thBParamId = -1;
                            }
                            mTvBodyPart.setText(mBParam.thBParamId == -1 ? "" : mBParam.getThBParam().name);
                        }
                    }
                }
                break;
            }
            case REQUEST_COMMENT_CHOOSING: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen text in "OUT_EXTRA_CHOSEN_COMMENT", and it
                    // replaces whatever the comment field held.
                    String chosenComment = intent.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                    mEtComment.setText(chosenComment);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_bparam, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // History and delete are offered only when the record has a positive _id.
        menu.findItem(R.id.menu_prevResults).setVisible(mBParam._id > 0);
        menu.findItem(R.id.menu_delete).setVisible(mBParam._id > 0);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_delete) {
            // Deletion runs only after the user confirms in the dialog. The listener is then told,
            // and in BParamActivity this ends the screen.
            mAct.showDeleteDialog(() -> {
                BParamManager.get().deleteBparam(mBParam);
                if (mBParamListener != null) {
                    mBParamListener.onBParamDeleted(mBParam);
                }
            });
            return true;
        } else if (itemId == R.id.menu_prevResults) {
            // Opens the history of the parameter currently selected in the form.
            startActivity(ThBParamHistoryActivity.getIntent(mAct, mBParam.thBParamId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openChooseBParamActivity() {
        // Opens the body-parameter handbook in choosing mode, and its result arrives under
        // REQUEST_TH_BPARAM.
        Intent intent = HandbookActivity.getStartIntent_choosing(mAct, HandbookActivity.HANDBOOK_ID_BPARAMS);
        startActivityForResult(intent, REQUEST_TH_BPARAM);
    }

    /**
     * If arg True then fragment in add mode otherwise in edit mode.
     */
    private void setListeners(boolean isAddMode) {
        // The date dialog replaces only year, month and day, so the chosen time of day is kept.
        mTvDate.setOnClickListener(view -> {
            DatePickerDialog.OnDateSetListener callback =
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDateTimeSection();
                    };
            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, callback,
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });
        // The time dialog uses 24-hour mode and replaces only hour and minute, so the chosen date
        // is kept.
        mTvTime.setOnClickListener(view -> {
            TimePickerDialog.OnTimeSetListener callback =
                    (timePicker, hour, minute) -> {
                        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        mCalendar.set(Calendar.MINUTE, minute);
                        updateDateTimeSection();
                    };
            TimePickerDialog timePickerDialog = new TimePickerDialog(mAct, callback,
                    mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE),
                    true);
            timePickerDialog.show();

        });
        mTvBodyPart.setOnClickListener(view -> openChooseBParamActivity());
        mTvChooseComment.setOnClickListener(view -> {
            Intent intent = CommentActivity.getIntent(mAct, mEtComment.getText().toString(), CommentActivity.TYPE_BPARAM_COMMENT);
            startActivityForResult(intent, REQUEST_COMMENT_CHOOSING);
        });
        mBtnDone.setOnClickListener(view -> {
            // Saving needs a parameter and non-empty size text. A field holding only spaces passes
            // this check and then fails parsing.
            if (mBParam.thBParamId == -1 || mEtSize.getText().toString().equals("")) {
                Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG).show();
            } else {
                // If the size text cannot be parsed, 0 is stored rather than aborting the save.
                mBParam.fixDateTime = mCalendar.getTimeInMillis();
                try {
                    mBParam.size = Float.parseFloat(mEtSize.getText().toString());
                } catch (Exception e) {
                    mBParam.size = 0;
                }
                // After Done the comment is never null; an empty field is stored as an empty
                // string.
                mBParam.comment = mEtComment.getText().toString();
                // isAddMode fixes which path runs: add mode inserts a new record and logs an
                // analytics event, while edit mode saves the loaded record in place.
                if (isAddMode) {
                    BParamManager.get().addBParam(mBParam);
                    // inform listener about param change (for example about param added)
                    if (mBParamListener != null) {
                        mBParamListener.onBParamAdded(mBParam);
                    }
                    FbManager.logEvent("bParam_added");
                } else { // edit mode
                    mBParam.save();
                    // inform listener about param change (for example about param edited)
                    if (mBParamListener != null) {
                        mBParamListener.onBParamEdited(mBParam);
                    }
                }
            }
        });
    }

    /**
     * BParamActivity calls this on each onCreate, including when it reuses a restored fragment, so
     * callbacks reach the current activity.
     */
    public void setBParamListener(BParamListener listener) {
        mBParamListener = listener;
    }

    /**
     * A date that falls on today is labelled with the "today" string, while any other date uses
     * getMyDate3. The time is always formatted separately.
     */
    private void updateDateTimeSection() {
        long dateInMillis = mCalendar.getTimeInMillis();
        String date = android.text.format.DateUtils.isToday(dateInMillis)
                ? getString(R.string.title_today)
                : com.torlaria.gymup.common.utils.DateUtils.getMyDate3(mAct, dateInMillis);
        mTvDate.setText(date);
        String time = com.torlaria.gymup.common.utils.DateUtils.getMyTime(mAct, dateInMillis);
        mTvTime.setText(time);
    }

    /**
     * Each callback receives the same mBParam instance the form edited, after it has already been
     * written or deleted.
     */
    public interface BParamListener {
        void onBParamAdded(BParam newBParam);

        void onBParamEdited(BParam newBParam);

        void onBParamDeleted(BParam deletedBParam);
    }
}
