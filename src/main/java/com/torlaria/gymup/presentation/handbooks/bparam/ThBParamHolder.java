/*
 * Binds one body-parameter handbook entry to a list row. The constructor looks up the name,
 * last-usage and info-button views and wires clicks to an optional listener, and bindView fills
 * those views for a given item. Clicks report the holder's current adapter position, so the
 * listener has to look up the item itself.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Holder of each item in recycler view of handbook "Body params"
 */
public class ThBParamHolder extends RecyclerView.ViewHolder {
    private final TextView mTvName, mTvLastUsageTime;
    private final ImageButton mIbInfo;
    private final My3Activity mAct;

    public ThBParamHolder(View view, ActionListener actionListener) {
        super(view);
        // The view's context is cast to My3Activity, so the row must be inflated from such an
        // activity or construction throws ClassCastException.
        this.mAct = (My3Activity) view.getContext();

        mTvName = view.findViewById(R.id.tv_name);
        mTvLastUsageTime = view.findViewById(R.id.tv_lastUsageTime);
        mIbInfo = view.findViewById(R.id.ib_info);

        // With a null listener neither the row nor the info button reacts to taps.
        if (actionListener != null) {
            view.setOnClickListener(v -> actionListener.OnItemClick(getAdapterPosition()));
            mIbInfo.setOnClickListener(v -> actionListener.OnItemInfoButtonClick(getAdapterPosition()));
        }
    }

    public void bindView(ThBParam thBParam, boolean isSelectionMode) {
        String s = "";
        if (thBParam.name != null) {
            s = thBParam.name;
        }
        // User-added entries get a "* " prefix, e.g. "Waist" becomes "* Waist"; a null name yields
        // just "* ".
        if (thBParam.isAddedByUser) {
            s = "* " + s;
        }
        mTvName.setText(s);

        long lastUsageTime = thBParam.getLastUsageTime();
        // Hidden on every bind because holders are recycled; a time of zero or below keeps it
        // hidden, and a time from today shows the title_today string instead of a date.
        mTvLastUsageTime.setVisibility(View.GONE);
        if (lastUsageTime > 0) {
            mTvLastUsageTime.setVisibility(View.VISIBLE);
            if (DateUtils.isToday(lastUsageTime)) {
                s = mAct.getString(R.string.title_today);
            } else {
                s = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(mAct, lastUsageTime);
            }
            mTvLastUsageTime.setText(s);
        }

        // The info button appears only in selection mode.
        mIbInfo.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
    }

    public interface ActionListener {
        void OnItemClick(int position);
        void OnItemInfoButtonClick(int position);
    }
}
