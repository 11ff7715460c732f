/*
 * A form for creating or renaming one body parameter. onCreateView loads the entry named by the id
 * argument, or makes a new user-added entry when no id is given. The Done button stores the name
 * through ThBParamManager.add or save and then notifies the optional ThBParamListener. The options
 * menu offers history and deletion only for entries with a positive _id, and deletion is refused
 * while the parameter is still in use.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParamManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.button.MaterialButton;

import timber.log.Timber;

/**
 * A fragment containing add/edit form of ThBParam
 */
public class ThBParamInfoAeFragment extends MyFragment {
    /**
     * newInstance stores the id under this key, and onCreateView reads it, where -1 means "add a
     * new entry".
     */
    private static final String ARGUMENT_TH_BPARAM_ID = "th_bparam_id";

    private EditText mEtName;
    private MaterialButton mBtnDone;
    private ThBParam mThBParam;

    /**
     * Set through setThBParamListener; it may stay null, and then every callback is skipped.
     */
    private ThBParamListener mThBParamListener;

    /**
     * Each callback fires only after the change is stored: added after ThBParamManager.add, edited
     * after save, deleted after the confirmed delete.
     */
    public interface ThBParamListener {
        void onThBParamAdded(ThBParam thBParam);
        void onThBParamEdited(ThBParam thBParam);
        void onThBParamDeleted(ThBParam thBParam);
    }

    public static ThBParamInfoAeFragment newInstance(long id) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_TH_BPARAM_ID, id);
        ThBParamInfoAeFragment fragment = new ThBParamInfoAeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_common_1value, container, false);

        // -1 selects add mode, both when there are no arguments and when the key is absent.
        long thBParamId = -1;
        if (getArguments() != null) {
            thBParamId = getArguments().getLong(ARGUMENT_TH_BPARAM_ID, -1);
        }
        if (thBParamId != -1) {
            try {
                // If no stored entry matches, NoEntityException is thrown; the activity handles it
                // and a null view is returned, so the rest of the setup is skipped.
                mThBParam = new ThBParam(thBParamId);
            } catch (NoEntityException e) {
                Timber.e(e);
                mAct.handleNoEntityException();
                return null;
            }
        }

        mEtName = view.findViewById(R.id.et_name);
        mBtnDone = view.findViewById(R.id.btn_mainAction);

        if (thBParamId != -1) {
            mEtName.setText(mThBParam.name);
        } else {
            // Add mode: a fresh entry marked as user-added, with focus in the name field and the
            // soft keyboard shown.
            mThBParam = new ThBParam();
            mThBParam.isAddedByUser = true;
            mEtName.requestFocus();
            mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The same id test picks the caption: Add for a new entry, Save for an existing one.
        mBtnDone.setText(thBParamId == -1 ? R.string.action_add : R.string.action_save);

        setHasOptionsMenu(true);
        // isAdding is fixed here, so every later click adds or saves according to the mode the
        // form opened in.
        setListeners(thBParamId == -1);
        return view;
    }

    private void setListeners(boolean isAdding) {
        mBtnDone.setOnClickListener(v -> {
            // Only an exactly empty field is rejected with a toast, and in that case nothing is
            // stored.
            if (mEtName.getText().toString().equals("")) {
                Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG).show();
            } else {
                mThBParam.name = mEtName.getText().toString();

                if (isAdding) {
                    ThBParamManager.get().add(mThBParam);
                    if (mThBParamListener != null) {
                        mThBParamListener.onThBParamAdded(mThBParam);
                    }
                } else {
                    mThBParam.save();
                    if (mThBParamListener != null) {
                        mThBParamListener.onThBParamEdited(mThBParam);
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbparam_user, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // History and delete are shown only when _id is above zero.
        menu.findItem(R.id.menu_stat).setVisible(mThBParam._id > 0);
        menu.findItem(R.id.menu_delete).setVisible(mThBParam._id > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_stat) {
            startActivity(ThBParamHistoryActivity.getIntent(mAct, mThBParam._id));
            return true;
        }
        else if (itemId == R.id.menu_delete) {
            // BParamManager reports whether any stored record still refers to this parameter; if
            // so, only a toast appears. Otherwise the delete runs only after the user confirms the
            // dialog.
            if (BParamManager.get().isThBParamInUse(mThBParam)) {
                Toast.makeText(mAct, R.string.thBPose_usingDeleteErr_error, Toast.LENGTH_SHORT).show();
            } else {
                mAct.showDeleteDialog(() -> {
                    ThBParamManager.get().delete(mThBParam);
                    if (mThBParamListener != null) {
                        mThBParamListener.onThBParamDeleted(mThBParam);
                    }
                });
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setThBParamListener(ThBParamListener thBParamListener) {
        mThBParamListener = thBParamListener;
    }
}
