/*
 * Lists the body-parameter handbook under a header holding a "used before" checkbox, either for
 * browsing or, when created by newInstance_choosing, for picking one entry to return to the
 * calling activity. fillList reloads every entry from ThBParamManager, drops never-used ones when
 * the box is checked, sorts the most recently used first and installs a fresh inner adapter. A row
 * tap either returns the id as this activity's result or opens ThBParamActivity for editing.
 * Results from that activity reload the list, and a choice made on an info screen is passed on as
 * this activity's result.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParamManager;
import com.torlaria.gymup.presentation.base.fragment.MyListFragment;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ThBParamsFragment extends MyListFragment {
    /**
     * Only newInstance_choosing sets this argument; without it the fragment browses.
     */
    private static final String ARGUMENT_IS_SELECTION_MODE = "isSelectionMode";
    /**
     * The key under which the chosen parameter id is returned in the result intent.
     */
    public static final String OUTINTARG_TH_BPARAM_ID = "th_bparam_id";

    /**
     * Request codes telling onActivityResult which ThBParamActivity launch a result belongs to.
     */
    private final int REQUEST_THBPARAM_CHOOSE = 1;
    private final int REQUEST_THBPARAM_CHANGING = 2;
    private final int REQUEST_THBPARAM_ADDING = 3;

    private CheckBox mCbIsUsedBefore;
    private boolean mIsSelectionMode = false;
    /**
     * The filtered and sorted list the adapter shows; onListItemClick indexes into it, so it has
     * to stay in step with the adapter.
     */
    private List<ThBParam> mThBParams;

    static class ViewHolder {
        TextView tvName, tvLastUsageTime;
        ImageButton ibInfo;
    }

    /**
     * This inner ArrayAdapter is the ThBParamsAdapter used within this fragment, and it hides the
     * top-level class of the same name in this package. Its row rendering follows
     * ThBParamHolder.bindView.
     */
    private class ThBParamsAdapter extends ArrayAdapter<ThBParam> {
        private final Context mContext;

        ThBParamsAdapter(Context context, List<ThBParam> thBParams) {
            super(context, 0, thBParams);
            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row carries the ViewHolder stored in its tag when it was first inflated,
            // so the view lookups run once per row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_th_bparam, parent, false);

                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvLastUsageTime = convertView.findViewById(R.id.tv_lastUsageTime);
                holder.ibInfo = convertView.findViewById(R.id.ib_info);

                convertView.setTag(holder);
            }
            ThBParam thBParam = getItem(position);

            // In selection mode the info button opens the entry in ThBParamActivity with mode 1
            // and isSelectionMode set, as a CHOOSE request, so a pick made there comes back
            // through onActivityResult. The listener is replaced on every bind, so it uses this
            // row's current position.
            if (mIsSelectionMode) {
                holder.ibInfo.setVisibility(View.VISIBLE);
                holder.ibInfo.setOnClickListener(v -> {
                    ThBParam thbParam_ = getItem(position);
                    Intent intent = new Intent(mAct, ThBParamActivity.class);
                    intent.putExtra("th_bparam_id", thbParam_._id);
                    intent.putExtra("mode", 1);
                    intent.putExtra("isSelectionMode", true);
                    startActivityForResult(intent, REQUEST_THBPARAM_CHOOSE);
                });
            } else {
                holder.ibInfo.setVisibility(View.GONE);
            }

            String s = "";
            if (thBParam.name != null) {
                s = thBParam.name;
            }
            // User-added entries get a "* " prefix; a null name becomes an empty string first.
            if (thBParam.isAddedByUser) {
                s = "* " + s;
            }
            holder.tvName.setText(s);


            long lastUsageTime = thBParam.getLastUsageTime();
            // Hidden first because rows are recycled; it becomes visible only for a positive time,
            // showing title_today for today and a formatted date otherwise.
            holder.tvLastUsageTime.setVisibility(View.GONE);
            if (lastUsageTime > 0) {
                holder.tvLastUsageTime.setVisibility(View.VISIBLE);
                if (DateUtils.isToday(lastUsageTime)) {
                    s = getString(R.string.title_today);
                } else {
                    s = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(mAct, lastUsageTime);
                }
                holder.tvLastUsageTime.setText(s);
            }
            return convertView;
        }
    }


    public static ThBParamsFragment newInstance() {
        return new ThBParamsFragment();
    }

    public static ThBParamsFragment newInstance_choosing() {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_IS_SELECTION_MODE, true);
        ThBParamsFragment fragment = new ThBParamsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            mIsSelectionMode = getArguments().getBoolean(ARGUMENT_IS_SELECTION_MODE, false);
        }
        ViewCompat.setNestedScrollingEnabled(getListView(), true);
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View headerView = View.inflate(mAct, R.layout.hdr_body_params, null);
        // The header cannot be selected, but it takes list position 0, so every item's list
        // position is one higher than its index in mThBParams.
        getListView().addHeaderView(headerView, null, false);

        mCbIsUsedBefore = headerView.findViewById(R.id.cb_usedBefore);

        // restore check box
        mCbIsUsedBefore.setChecked(PrefManager.get().getBoolean("isCheckedBParamsFilter", false));

        // Attached only after the saved state is restored, so restoring it does not trigger a
        // reload. Each toggle refills the list and then saves the new state under the same
        // preference key.
        mCbIsUsedBefore.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            fillList();
            // save check box state
            PrefManager.get().save("isCheckedBParamsFilter", isChecked);
        });

        // The first fill happens after the checkbox is restored, because fillList reads its state.
        fillList();
        setHasOptionsMenu(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Subtracting one skips the header; e.g. the first entry, at list position 1, is index 0.
        ThBParam thBParam = mThBParams.get(position - 1);
        // Selection mode returns the id and closes the activity; otherwise the entry opens for
        // editing as a CHANGING request.
        if (mIsSelectionMode) {
            Intent intent = new Intent();
            intent.putExtra(OUTINTARG_TH_BPARAM_ID, thBParam._id);
            mAct.setResult(Activity.RESULT_OK, intent);
            mAct.finish();
        } else {
            Intent intent = new Intent(mAct, ThBParamActivity.class);
            intent.putExtra("th_bparam_id", thBParam._id);
            startActivityForResult(intent, REQUEST_THBPARAM_CHANGING);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbodyparams, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId =item.getItemId();
        if (itemId == R.id.mThbparams_add) {
            Intent intent = new Intent(mAct, ThBParamActivity.class);
            // Launched without an id extra, as an ADDING request.
            startActivityForResult(intent, REQUEST_THBPARAM_ADDING);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK returns here, so the list is not reloaded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_THBPARAM_CHOOSE:
                // When data comes back, its id is passed on as this activity's result and the
                // activity closes; an id of -1 does nothing. With no data the list is only
                // reloaded.
                if (intent != null) { // chosen param returned
                    long thbparamId = intent.getLongExtra("th_bparam_id", -1);
                    if (thbparamId != -1) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(OUTINTARG_TH_BPARAM_ID, thbparamId);
                        mAct.setResult(Activity.RESULT_OK, resultIntent);
                        mAct.finish();
                    }
                } else {
                    fillList();
                }
                break;
            case REQUEST_THBPARAM_CHANGING:
                fillList();
                break;
            case REQUEST_THBPARAM_ADDING:
                fillList();
                break;
        }
    }

    // заполнение списка данными
    private void fillList() {
        // Reloads every entry, so each fill starts from stored data rather than from the previous
        // filtered list.
        mThBParams = ThBParamManager.get().getThBParams2();

        if (mCbIsUsedBefore.isChecked()) {
            for(Iterator<ThBParam> it = mThBParams.iterator(); it.hasNext();){
                ThBParam item = it.next();
                // A last-usage time of 0 marks a parameter that was never used, and the checked
                // filter removes it through the iterator.
                if (item.getLastUsageTime() == 0) it.remove();
            }
        }

        // сортируем, использованные последними - впереди
        Collections.sort(mThBParams, (thBParam1, thBParam2) -> {
            // The arguments are read in swapped order, so the sort is descending. For times 200
            // and 500, Long.compare(500, 200) is positive and the 500 entry comes first;
            // never-used entries (0) go last.
            long lut1 = thBParam2.getLastUsageTime();
            long lut2 = thBParam1.getLastUsageTime();
            return Long.compare(lut1, lut2);
        });

        // A new adapter is set on each fill so the list shows the newly filtered and sorted
        // mThBParams.
        setListAdapter(new ThBParamsAdapter(mAct, mThBParams));
    }
}
