/*
 * A read-only view of one body parameter. onCreateView loads the entry by the id argument and
 * shows its name, and the single menu action opens its history. If the entry cannot be loaded, the
 * activity handles the missing entry and no view is created.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;

import timber.log.Timber;

/**
 * A fragment containing details of particular ThBParam object
 */
public class ThBParamInfoFragment extends MyFragment {
    /**
     * newInstance stores the parameter id under this key, and onCreateView reads it.
     */
    private static final String ARGUMENT_TH_BPARAM_ID = "th_bparam_id";

    private ThBParam mThBParam;

    public static ThBParamInfoFragment newInstance(long thBParamId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_TH_BPARAM_ID, thBParamId);
        ThBParamInfoFragment fragment = new ThBParamInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_thbparam_info, container, false);

        // Without arguments the inflated view is discarded and null is returned, so the fragment
        // shows nothing.
        if (getArguments() == null) return null;
        // A missing key yields -1, which is passed to the ThBParam constructor unchanged.
        long thBParamId = getArguments().getLong(ARGUMENT_TH_BPARAM_ID, -1);
        try {
            // NoEntityException means no stored entry matches; the activity handles it and a null
            // view is returned before the options menu is enabled.
            mThBParam = new ThBParam(thBParamId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(mThBParam.name);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbparam, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_stat) {
            // Opens ThBParamHistoryActivity for this parameter's id.
            startActivity(ThBParamHistoryActivity.getIntent(mAct, mThBParam._id));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
