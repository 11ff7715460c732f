/*
 * Fills a list of newly set records, reusing row views through a ViewHolder kept in each view's
 * tag. Each row shows the record name, its exercise and the new value with its unit. When a
 * previous record tied to a workout exercise exists, the row adds a line comparing the two. The
 * share button forwards the row's record to the listener.
 */
package com.torlaria.gymup.training.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.training.model.RecordNew;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Адаптер для новых рекордов
 */
public class RecordNewAdapter extends ArrayAdapter<RecordNew> {

    private final Context context;
    /**
     * The same list given to the superclass; getView reads rows from it directly by position.
     */
    private final List<RecordNew> values;
    private ActionListener actionListener;

    RecordNewAdapter(Context context, List<RecordNew> values) {
        super(context, R.layout.item_record_new, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordNewAdapter.ViewHolder holder;

        // A recycled view already holds its ViewHolder in its tag, so view lookups run only when a
        // row is inflated.
        if (convertView != null) {
            holder = (RecordNewAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_new, parent, false);
            holder = new RecordNewAdapter.ViewHolder();
            holder.recordName = convertView.findViewById(R.id.tv_recordName);
            holder.newRecordValue = convertView.findViewById(R.id.tv_newRecordValue);
            holder.oldRecordInfo = convertView.findViewById(R.id.tv_oldRecordInfo);
            holder.recordExercise = convertView.findViewById(R.id.tv_recordExercise);
            holder.btnShare = convertView.findViewById(R.id.btn_share);
            convertView.setTag(holder);
        }

        final RecordNew record = values.get(position);
        holder.recordName.setText(record.currentRecord.name);
        holder.recordExercise.setText(record.currentRecord.wExercise.getThExercise().getBestName());
        holder.newRecordValue.setText(String.format("%s %s",
                MyLib.getWLN(record.currentRecord.value), record.currentRecord.unit));
        // The comparison line needs the previous record's workout exercise, since its date comes
        // from that exercise's owning workout.
        if (record.previousRecord == null || record.previousRecord.wExercise == null) {
            holder.oldRecordInfo.setVisibility(View.GONE);
        } else {
            holder.oldRecordInfo.setVisibility(View.VISIBLE);
            // Both timestamps come from the start time of each record's owning workout, and they
            // feed the days-ago description.
            long currentTs = record.currentRecord.wExercise.getOwner().startDateTime;
            long previousTs = record.previousRecord.wExercise.getOwner().startDateTime;
            String passedTimeStr = DateUtils.getDaysAgoDescription(context, currentTs, previousTs).toLowerCase();
            // The delta is current minus previous; for example, 100 and 90 give "10".
            String deltaStr = MyLib.getWLN(record.currentRecord.value - record.previousRecord.value);
            // The format string receives, in order, the previous value, the current record's unit,
            // the previous workout's date, the lowercased elapsed-time text and the delta.
            String previousValueStr = String.format(context.getString(R.string.wExercise_prevRecord_msg),
                    MyLib.getWLN(record.previousRecord.value), record.currentRecord.unit,
                    DateUtils.getMyDate3(context, record.previousRecord.wExercise.getOwner().startDateTime),
                    passedTimeStr,
                    deltaStr);
            holder.oldRecordInfo.setText(previousValueStr);
        }
        // Reassigned on every bind so a reused view shares its current record. The listener is
        // read at click time, so one set later still takes effect.
        holder.btnShare.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onShareClicked(record);
            }
        });
        return convertView;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    interface ActionListener {
        void onShareClicked(RecordNew item);
    }

    static class ViewHolder {
        TextView recordName;
        TextView newRecordValue;
        TextView oldRecordInfo;
        TextView recordExercise;
        MaterialButton btnShare;
    }
}
