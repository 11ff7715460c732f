/*
 * Lists the calculator names in a ListView and opens CalcActivity for the row that was tapped. The
 * row position is passed as the calculator number.
 */
package com.torlaria.gymup.presentation.tools.calcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.fragment.MyListFragment;

public class CalcsFragment extends MyListFragment {

    public static CalcsFragment newInstance() {
        return new CalcsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the list take part in nested scrolling with the scrolling parents around it.
        ViewCompat.setNestedScrollingEnabled(getListView(), true);
        // The order of this array defines the number each row sends. For example, tapping the
        // fourth entry, the fat calculator, passes 3 as EXTRA_CALC_NUM.
        String[] names = {
                getString(R.string.calc_1rm_action),
                getString(R.string.calc_bodyType_action),
                getString(R.string.calc_idealProportions_title),
                getString(R.string.calc_fat_action),
                getString(R.string.calc_step_title),
                getString(R.string.calc_pulse_action),
                getString(R.string.calc_metabolism_title),
                getString(R.string.calc_burnedCalories_title)};
        // ArrayAdapter inflates item_calc for each row and writes each name into its tv_name
        // TextView.
        setListAdapter(new ArrayAdapter<>(mAct, R.layout.item_calc, R.id.tv_name, names));
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(mAct, CalcActivity.class);
        // The zero-based list position becomes the calculator number read by CalcActivity.
        intent.putExtra(CalcActivity.EXTRA_CALC_NUM, position);
        startActivity(intent);
    }

    @Override
    public void scrollContentToTop() {
        getListView().smoothScrollToPosition(0);
    }
}
