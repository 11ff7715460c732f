/*
 * Lists new records, each with its value, its exercise and, when available, the previous record
 * with the gain and the day gap between the two workouts. init must supply the list before
 * onActivityCreated, which builds the adapter and may start the rating flow. Each row's share
 * button shares the record's link, publishing the record first when it has no link yet.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.RateManager;
import com.torlaria.gymup.data.legacy.notebooks.training.RecordNew;
import com.torlaria.gymup.presentation.ActionListener;
import com.torlaria.gymup.presentation.base.fragment.MyListFragment;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * A fragment with a ListView of {@link RecordNew} objects. <br>
 * Used by WExerciseNewRecordsActivity.
 */
public class WExerciseNewRecordsFragment extends MyListFragment {
    /**
     * Set only through init; stays null in a newly created fragment until the activity calls init.
     */
    private List<RecordNew> mNewRecords; // new records

    public static WExerciseNewRecordsFragment newInstance() {
        return new WExerciseNewRecordsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without init there is no data, so the list is left without an adapter.
        if (mNewRecords == null)
            return;

        ListView lv = getListView();
        ViewCompat.setNestedScrollingEnabled(lv, true);

        RecordNewAdapter newAdapter = new RecordNewAdapter(mAct, mNewRecords);
        setListAdapter(newAdapter);

        // The rating prompt is requested only when ConfigManager enables it after a new record;
        // the "newRecord" tag and false flag are passed to RateManager unchanged.
        if (ConfigManager.INSTANCE.getRateAfterNewRecord()) {
            RateManager.INSTANCE.startRatingFlowIfNecessary(mAct, "newRecord", false);
        }
    }

    public void init(List<RecordNew> newRecords) {
        mNewRecords = newRecords;
    }

    /**
     * Opens a chooser only when checkIntent accepts the send intent; otherwise the tap does
     * nothing.
     */
    private void shareLink(String linkForSharing) {
        Intent sendIntent = IntentUtils.getSendMsgIntent(linkForSharing);
        if (mAct.checkIntent(sendIntent)) {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.action_shareLinkShort)));
        }
    }

    /**
     * View Holder class with widgets of item_record_new.xml.
     */
    static class ViewHolder {
        TextView recordName;
        TextView newRecordValue;
        TextView oldRecordInfo;
        TextView recordExercise;
        MaterialButton btnShare;
    }

    /**
     * ListView adapter that reuses row views through a ViewHolder kept as each view's tag.
     */
    private class RecordNewAdapter extends ArrayAdapter<RecordNew> {
        private final Context mContext;
        private final List<RecordNew> mValues;

        RecordNewAdapter(Context context, List<RecordNew> values) {
            super(context, R.layout.item_record_new, values);
            this.mContext = context;
            this.mValues = values;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated and its widgets looked up once; a recycled row takes its
            // holder from the tag, so every widget below must be set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_new, parent, false);
                holder = new ViewHolder();
                holder.recordName = convertView.findViewById(R.id.tv_recordName);
                holder.newRecordValue = convertView.findViewById(R.id.tv_newRecordValue);
                holder.oldRecordInfo = convertView.findViewById(R.id.tv_oldRecordInfo);
                holder.recordExercise = convertView.findViewById(R.id.tv_recordExercise);
                holder.btnShare = convertView.findViewById(R.id.btn_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RecordNew rn = mValues.get(position);
            // заполняем данными view объекты
            holder.recordName.setText(rn.currentRecord.name);
            holder.recordExercise.setText(rn.currentRecord.thExercise.getBestName());
            holder.newRecordValue.setText(String.format("%s %s",
                    MyLib.getWLN(rn.currentRecord.value), rn.currentRecord.unit));
            // The previous-record line needs both the previous record and its workout exercise,
            // because the day gap is taken from the start times of the two owning workouts.
            if (rn.previousRecord == null || rn.previousRecord.wExercise == null) {
                holder.oldRecordInfo.setVisibility(View.GONE);
            } else {
                holder.oldRecordInfo.setVisibility(View.VISIBLE);

                long currWoStartTime = rn.currentRecord.wExercise.getOwner().startDateTime;
                long prevWoStartTime = rn.previousRecord.wExercise.getOwner().startDateTime;
                String daysAgoDescr = DateUtils.getDaysAgoDescription(
                        mAct, currWoStartTime, prevWoStartTime).toLowerCase();
                // The gain is current minus previous, so 100 and 90 give 10, formatted with getWLN
                // like the values; the message gets previous value, unit, previous date,
                // lowercased day-gap text and gain, in that order.
                String diff = MyLib.getWLN(rn.currentRecord.value - rn.previousRecord.value);
                holder.oldRecordInfo.setText(String.format(getString(R.string.wExercise_prevRecord_msg),
                        MyLib.getWLN(rn.previousRecord.value),
                        rn.currentRecord.unit,
                        rn.previousRecord.getDate(),
                        daysAgoDescr, diff));
            }

            /* set listeners */

            holder.btnShare.setOnClickListener((view) -> {
                // The listener is replaced on every bind so a recycled row shares its current
                // record; an existing link is shared at once, otherwise the record is published
                // first and shared on success.
                if (rn.currentRecord.linkForSharing != null) {
                    shareLink(rn.currentRecord.linkForSharing);
                } else {
                    rn.currentRecord.publishAsync(new ActionListener() {
                        @Override
                        public void onSuccess() {
                            // Publishing completes asynchronously and the fragment may be detached
                            // by then; isAdded guards the getString and startActivity calls in
                            // shareLink.
                            if (!isAdded())
                                return;
                            shareLink(rn.currentRecord.linkForSharing);
                        }

                        @Override
                        public void onError(String err) {
                            // The same guard applies before showing the error toast.
                            if (!isAdded())
                                return;
                            Toast.makeText(mAct, R.string.error_cantPublish, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            return convertView;
        }
    }
}
