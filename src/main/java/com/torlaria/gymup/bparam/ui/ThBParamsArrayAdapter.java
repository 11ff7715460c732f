/*
 * Shows the same row content as ThBParamHolder, but for an AdapterView. getView recycles or
 * inflates the row, caches its views in a ViewHolder tag, and writes the template's name and last
 * usage time. The selection mode fixed at construction decides whether the info button is shown
 * and wired. Its clicks go to the ActionListener from setActionListener, which is read at click
 * time, so the listener may be set after rows exist.
 */
package com.torlaria.gymup.bparam.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.ThBParam;

import java.util.List;

/**
 * ArrayAdapter для представления шаблонов параметров тела, как элементов списка.
 */
public class ThBParamsArrayAdapter extends ArrayAdapter<ThBParam> {
    private final Context context;
    /**
     * This value is unboxed in getView, so it must not be null.
     */
    private final Boolean selectionMode; // режим выбора
    private ActionListener actionListener;

    ThBParamsArrayAdapter(Context context, List<ThBParam> thBParams, Boolean selectionMode) {
        super(context, 0, thBParams);
        this.context = context;
        this.selectionMode = selectionMode;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_bparam, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvLastUsageTime = convertView.findViewById(R.id.tv_lastUsageTime);
            holder.ibInfo = convertView.findViewById(R.id.ib_info);
            convertView.setTag(holder);
        }

        ThBParam item = getItem(pos);
        if (selectionMode) {
            holder.ibInfo.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, replacing the one from the row's previous item,
            // and it looks the item up again by the captured position.
            holder.ibInfo.setOnClickListener(v -> {
                ThBParam clickedItem = getItem(pos);
                if (actionListener != null) {
                    actionListener.onInfoItemClicked(clickedItem);
                }
            });
        } else {
            holder.ibInfo.setVisibility(View.GONE);
        }

        // A null name shows as an empty string.
        String text = (item.name == null) ? "" : item.name;
        if (item.isAddedByUser) {
            text = "* " + text;
        }
        holder.tvName.setText(text);
        long lastUsageTime = item.getLastUsageTime();
        // The time is hidden first so that a recycled row shows no time left from its previous
        // item; only positive times are shown.
        holder.tvLastUsageTime.setVisibility(View.GONE);
        if (lastUsageTime > 0) {
            holder.tvLastUsageTime.setVisibility(View.VISIBLE);
            // text is reused for the time label once the name has been set.
            if (DateUtils.isToday(lastUsageTime)) {
                // A time on the current day shows the today title instead of a formatted date.
                text = context.getString(R.string.title_today);
            } else {
                text = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(context, lastUsageTime);
            }
            holder.tvLastUsageTime.setText(text);
        }

        return convertView;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    interface ActionListener {
        void onInfoItemClicked(ThBParam item);
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvLastUsageTime;
        ImageButton ibInfo;
    }
}
