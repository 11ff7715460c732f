/*
 * RecyclerView holder for the calculator list. Each item is an index from 0 to 7 into a fixed
 * table of localized titles, and a click reports the row's adapter position.
 */
package com.torlaria.gymup.calc.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;

/**
 * 各种计算器holder
 */
public class CalcHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final String[] mCalcsNames;
    private final TextView mTvName;

    public CalcHolder(View view, final ActionListener actionListener) {
        super(view);
        mAct = (My3Activity) view.getContext();
        // The array order fixes what each index means. An index outside 0..7 makes bindView throw
        // ArrayIndexOutOfBoundsException, and the titles are built again for every holder.
        mCalcsNames = new String[] {
                mAct.getString(R.string.calc_1rm_action), // ind = 0
                mAct.getString(R.string.calc_bodyType_action), // ind = 1
                mAct.getString(R.string.calc_idealProportions_title), // ind = 2
                mAct.getString(R.string.calc_fat_action), // ind = 3
                mAct.getString(R.string.calc_step_title), // ind = 4
                mAct.getString(R.string.calc_pulse_action), // ind = 5
                mAct.getString(R.string.calc_metabolism_title), // ind = 6
                mAct.getString(R.string.calc_burnedCalories_title), // ind = 7
        };

        mTvName = view.findViewById(R.id.tv_name);

        if (actionListener != null) {
            // The click reports the adapter position, not the bound index; the two match only when
            // the item at position p is p.
            view.setOnClickListener(v -> actionListener.OnItemClick(getAdapterPosition()));
        }
    }

    public void bindView(int itemInd) {
        mTvName.setText(mCalcsNames[itemInd]);
    }

    public interface ActionListener {
        void OnItemClick(int ind);
    }
}
