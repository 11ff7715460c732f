/*
 * Holds one RecyclerView row for a body-parameter template and binds its name, last usage time and
 * info button. The constructor looks up the views once. When a listener is given, it forwards row
 * and info-button clicks with the holder's adapter position, read at the time of the click.
 * bindView refreshes the texts for each item bound to the row.
 */
package com.torlaria.gymup.bparam.ui;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.ThBParam;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;

public class ThBParamHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final ImageButton mIbInfo;
    private final TextView mTvName;
    private final TextView mTvLastUsageTime;

    public ThBParamHolder(View itemView, ActionListener actionListener) {
        super(itemView);

        // The row's context must be a My3Activity, or this cast throws ClassCastException;
        // bindView uses it for strings and date formatting.
        mAct = (My3Activity) itemView.getContext();

        mTvName = itemView.findViewById(R.id.tv_name);
        mTvLastUsageTime = itemView.findViewById(R.id.tv_lastUsageTime);
        mIbInfo = itemView.findViewById(R.id.ib_info);

        if (actionListener != null) {
            itemView.setOnClickListener(view -> {
                // RecyclerView reports NO_POSITION here while the holder has no adapter position.
                actionListener.OnItemClick(getAdapterPosition());
            });
            mIbInfo.setOnClickListener(view -> {
                actionListener.OnItemInfoButtonClick(getAdapterPosition());
            });
        }
    }

    public void bindView(ThBParam thBParam, boolean isChooseMode) {
        String name = (thBParam.name == null) ? "" : thBParam.name;
        // User-added templates get a leading "* ", so "Waist" becomes "* Waist".
        if (thBParam.isAddedByUser) {
            name = "* " + name;
        }
        mTvName.setText(name);
        long lastUsageTime = thBParam.getLastUsageTime();
        // The time is hidden first so that a recycled row keeps no older time; a time of zero or
        // less leaves it hidden.
        mTvLastUsageTime.setVisibility(View.GONE);
        if (lastUsageTime > 0) {
            mTvLastUsageTime.setVisibility(View.VISIBLE);
            String s;
            if (DateUtils.isToday(lastUsageTime)) {
                s = mAct.getString(R.string.title_today);
            } else {
                s = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(mAct, lastUsageTime);
            }
            mTvLastUsageTime.setText(s);
        }
        mIbInfo.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
    }

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemInfoButtonClick(int position);
    }
}
