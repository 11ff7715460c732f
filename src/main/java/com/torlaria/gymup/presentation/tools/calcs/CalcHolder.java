/*
 * Holds one calculator row in a RecyclerView list. It shows the calculator's name and reports taps
 * to an optional listener with the row's adapter position.
 */
package com.torlaria.gymup.presentation.tools.calcs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Холдер представления для отдельно взятого калькулятора
 */
public class CalcHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final TextView mTvName;
    private final String[] mCalcsNames;

    public interface ActionListener {
        void OnItemClick(int position);
    }

    public CalcHolder(View itemView, ActionListener actionListener) {
        super(itemView);
        // The cast requires the row's context to be a My3Activity. Any other context throws
        // ClassCastException.
        mAct = (My3Activity) itemView.getContext();
        // The array order fixes which name each position gets. bindView indexes it directly, so
        // positions 0 to 7 are valid and anything else throws ArrayIndexOutOfBoundsException.
        mCalcsNames = new String[]{
                mAct.getString(R.string.calc_1rm_action),
                mAct.getString(R.string.calc_bodyType_action),
                mAct.getString(R.string.calc_idealProportions_title),
                mAct.getString(R.string.calc_fat_action),
                mAct.getString(R.string.calc_step_title),
                mAct.getString(R.string.calc_pulse_action),
                mAct.getString(R.string.calc_metabolism_title),
                mAct.getString(R.string.calc_burnedCalories_title)
        };
        mTvName = itemView.findViewById(R.id.tv_name);
        // With a null listener no click handler is set, so the row does not react to taps.
        if (actionListener != null) {
            // The position is read at click time, not bind time, so it follows items that have
            // moved since binding.
            itemView.setOnClickListener((v) -> actionListener.OnItemClick(getAdapterPosition()));
        }
    }

    public void bindView(int position) {
        mTvName.setText(mCalcsNames[position]);
    }
}
