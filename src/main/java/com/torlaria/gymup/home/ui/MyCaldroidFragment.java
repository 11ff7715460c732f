/*
 * Makes each month grid the calendar builds use MyCaldroidGridAdapter, passing along this
 * fragment's caldroid data and extraData unchanged.
 */
package com.torlaria.gymup.home.ui;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class MyCaldroidFragment extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Customize adapter
        return new MyCaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }
}
