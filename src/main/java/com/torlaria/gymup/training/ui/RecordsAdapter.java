/*
 * Lists an exercise's records in reusable rows with a name, a date and a value. Share and row
 * clicks go to an optional listener. A record with no workout exercise shows dashes, has its share
 * button disabled and ignores row clicks. Otherwise the date comes from the start of the record's
 * owning workout.
 */
package com.torlaria.gymup.training.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.training.model.Record;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Адаптер для списка с рекордами
 */
public class RecordsAdapter extends ArrayAdapter<Record> {

    private final Context mContext;
    private final List<Record> mRecords;
    private ActionListener actionListener;

    RecordsAdapter(Context context, List<Record> records) {
        super(context, R.layout.item_workout_exercise_record, records);
        this.mContext = context;
        // The same list given to the superclass; click handlers look records up in it by position.
        this.mRecords = records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_workout_exercise_record, parent, false);
            holder = new ViewHolder();
            holder.llRoot = convertView.findViewById(R.id.ll_root);
            holder.tvName = convertView.findViewById(R.id.tvRecordName);
            holder.tvDate = convertView.findViewById(R.id.tv_title);
            holder.tvValue = convertView.findViewById(R.id.tvValue);
            holder.btnShare = convertView.findViewById(R.id.btn_share);
            convertView.setTag(holder);
        }
        // Both click handlers are rebuilt on every getView, so a reused view acts on the position
        // it now shows, not one it showed before.
        holder.btnShare.setOnClickListener(v -> {
            Record item = mRecords.get(position);
            if (actionListener != null) {
                actionListener.onShareClicked(item);
            }
        });
        holder.llRoot.setOnClickListener(v -> {
            // a record without a workout exercise has nothing to open
            if (actionListener != null && mRecords.get(position).wExercise != null) {
                actionListener.onItemClicked(mRecords.get(position).wExercise.id);
            }
        });

        Record record = mRecords.get(position);
        holder.tvName.setText(record.name);
        // Share is enabled or disabled on every bind, because a recycled view may carry the
        // previous row's state.
        if (record.wExercise == null) {
            holder.tvDate.setText("-");
            holder.tvValue.setText("-");
            holder.btnShare.setEnabled(false);
        } else {
            // The date shown is the start time of the workout that owns the record's exercise.
            holder.tvDate.setText(DateUtils.getMyDate3(mContext, record.wExercise.getOwner().startDateTime));
            holder.tvValue.setText(String.format("%s %s", MyLib.getWLN(record.value), record.unit));
            holder.btnShare.setEnabled(true);
        }
        return convertView;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    static class ViewHolder {
        LinearLayout llRoot;
        TextView tvName;
        TextView tvDate;
        TextView tvValue;
        MaterialButton btnShare;
    }

    /**
     * onItemClicked receives the id of the record's workout exercise, and it is called only when
     * that exercise exists.
     */
    interface ActionListener {
        void onShareClicked(Record item);

        void onItemClicked(long weId);
    }
}
