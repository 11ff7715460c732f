/*
 * Shows the all-time records for one handbook exercise as a list, with a tappable hint footer when
 * there are none. onCreateView loads the ThExercise from the id argument and prepares the list and
 * footer. updateAllViews then computes a RecordsSet on a background thread and posts fillList back
 * to the UI thread. RecordsAdapter binds each Record to a row. A row's share button shares the
 * record's link, publishing the record first when it has no link yet. Tapping a row opens the
 * workout exercise behind it, gated by full access or a config flag.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Record;
import com.torlaria.gymup.data.legacy.notebooks.training.RecordsSet;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.ActionListener;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import timber.log.Timber;

public class WExerciseRecordsFragment extends MyFragment {
    /**
     * Bundle key under which newInstance stores the exercise id and onCreateView reads it back.
     */
    private final static String ARGUMENT_TH_EXERCISE_ID = "th_exercise_id";

    private ThExercise mThExercise;
    /**
     * Assigned on the worker thread in updateAllViews before fillList is posted, and read only by
     * fillList.
     */
    private RecordsSet mRecordsSet;

    /**
     * Hint view that fillList attaches to the list only while there are no records.
     */
    private View mViFooter;
    private ListView mLvPastResults;


    /**
     * Passes the id through fragment arguments so it is still available when the system recreates
     * the fragment.
     */
    public static WExerciseRecordsFragment newInstance(long thExerciseId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_EXERCISE_ID, thExerciseId);
        WExerciseRecordsFragment fragment = new WExerciseRecordsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        // Without arguments there is no exercise id, so no view is returned.
        if (getArguments() == null) {
            return null;
        }

        // A missing argument falls back to -1, which then goes to the ThExercise constructor like
        // any other id.
        long thExerciseId = getArguments().getLong(ARGUMENT_TH_EXERCISE_ID, -1);
        try {
            // If the exercise can't be loaded, the host activity handles the NoEntityException and
            // the fragment returns no view.
            mThExercise = new ThExercise(thExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mLvPastResults = view.findViewById(R.id.lv_items);

        // init footer view
        mViFooter = inflater.inflate(R.layout.partial_screen_hint2, mLvPastResults, false);
        // Tapping the footer opens a dialog with the records hint text.
        mViFooter.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.wExercise_recordHint_msg)));

        // Called after mLvPastResults and mViFooter are assigned, because the posted fillList uses
        // both.
        updateAllViews();
        return view;
    }


    private void updateAllViews() {
        // The record search runs off the UI thread. Exceptions are only logged, so fillList is
        // still posted after a failure.
        new Thread(() -> {
            try {
                mRecordsSet = new RecordsSet(mThExercise);
                mRecordsSet.findRecordsForAllTime();
            } catch (Exception e) {
                Timber.e(e);
            }
            // If the fragment was detached during the search, nothing is posted, since mAct may no
            // longer host it.
            if (!isAdded()) {
                return;
            }
            mAct.runOnUiThread(this::fillList);
        }).start();
    }


    private void fillList() {
        // Builds a fresh adapter on each call, so the list always reflects the latest RecordsSet.
        List<Record> records = mRecordsSet.getExistRecords();
        RecordsAdapter adapter = new RecordsAdapter(mAct, records);
        mLvPastResults.setAdapter(adapter);

        // The hint footer is shown only for an empty list. removeFooterView simply returns false
        // when no footer is attached, so calling fillList again does no harm.
        if (records.size() == 0) {
            mLvPastResults.addFooterView(mViFooter);
        } else {
            mLvPastResults.removeFooterView(mViFooter);
        }

    }


    /**
     * Открывает диалог отправки ссылки.
     */
    private void shareLink(String link) {
        Intent intent = IntentUtils.getSendMsgIntent(link);
        // The chooser is started only when mAct.checkIntent accepts the send intent; otherwise
        // nothing happens.
        if (mAct.checkIntent(intent)) {
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareLinkShort)));
        }
    }


    /**
     * Адаптер для отображения рекордов
     */
    private class RecordsAdapter extends ArrayAdapter<Record> {
        private final Context mContext;
        private final List<Record> mRecords;


        RecordsAdapter(Context context, List<Record> records) {
            // The base ArrayAdapter receives the same list, so the row count follows mRecords,
            // which the click handlers read by position.
            super(context, R.layout.item_workout_exercise_record, records);
            this.mContext = context;
            mRecords = records;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, which saves repeating the
            // findViewById calls.
            if (convertView != null) {
                rowView = convertView;
                holder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                rowView = inflater.inflate(R.layout.item_workout_exercise_record, parent, false);
                holder = new ViewHolder();
                holder.llRoot = rowView.findViewById(R.id.ll_root);
                holder.tvName = rowView.findViewById(R.id.tvRecordName);
                holder.tvDate = rowView.findViewById(R.id.tv_title);
                holder.tvValue = rowView.findViewById(R.id.tvValue);
                holder.btnShare = rowView.findViewById(R.id.btn_share);
                rowView.setTag(holder);
            }

            // Listeners are set again on every bind, because a recycled row still holds the
            // listeners of its previous position.
            holder.btnShare.setOnClickListener(view -> {
                final Record currRecord = mRecords.get(position);
                // An existing link is shared at once. Otherwise the record is published
                // asynchronously, and its link is read only after publishing succeeds.
                if (currRecord.linkForSharing != null) {
                    shareLink(currRecord.linkForSharing);
                    return;
                }

                currRecord.publishAsync(new ActionListener() {
                    @Override
                    public void onSuccess() {
                        // The callback can arrive after the fragment was detached, and then it
                        // does nothing.
                        if (!isAdded()) {
                            return;
                        }
                        shareLink(currRecord.linkForSharing);
                    }


                    @Override
                    public void onError(String errorMsg) {
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(mAct, R.string.error_cantPublish, Toast.LENGTH_SHORT).show();
                    }
                });
            });

            holder.llRoot.setOnClickListener(view -> {
                WExercise wExercise = mRecords.get(position).wExercise;
                // A record without a linked workout exercise has nothing to open, so the tap is
                // ignored.
                if (wExercise == null) {
                    return;
                }

                // Opening the exercise history requires full access or the getAllowGotoRecord
                // config flag. Otherwise a pro-only snackbar is shown.
                if (mApp.isFullAccess() || ConfigManager.INSTANCE.getAllowGotoRecord()) {
                    Intent intent = new Intent(mAct, WExerciseHistoryInfoActivity.class);
                    intent.putExtra("wExerciseId", wExercise.id);
                    startActivity(intent);
                } else {
                    mAct.showAvailableInProSnackbar("startBuyAct_openRecord");
                }
            });

            Record record = mRecords.get(position);
            holder.tvName.setText(record.name);
            // A record without a workout exercise is shown with dashes, and its share button is
            // disabled.
            if (record.wExercise == null) {
                holder.tvDate.setText("-");
                holder.tvValue.setText("-");
                holder.btnShare.setEnabled(false);
            } else {
                holder.tvDate.setText(record.getDate());
                // Shows the value as formatted by MyLib.getWLN, followed by a space and the unit.
                holder.tvValue.setText(String.format("%s %s", MyLib.getWLN(record.value), record.unit));
                holder.btnShare.setEnabled(true);
            }

            return rowView;
        }
    }


    /**
     * Хранитель представлений строки списка рекордов
     */
    static class ViewHolder {
        LinearLayout llRoot;

        TextView tvName;
        TextView tvDate;
        TextView tvValue;
        MaterialButton btnShare;
    }

}
