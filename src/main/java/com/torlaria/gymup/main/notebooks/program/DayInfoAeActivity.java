/*
 * Hosts DayInfoFragment for adding or editing a day within a program, and maps its outcome to an
 * activity result. The program and day ids come from the launch intent, where -1 stands for an
 * absent value, and are passed to the fragment unchanged. Cancel gives RESULT_CANCELED, creating a
 * day gives RESULT_OK with no data, and saving a day gives RESULT_OK with its id under "day_id5".
 * Every path then finishes.
 */
package com.torlaria.gymup.main.notebooks.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, allows to add or edit sport day.
 */
public class DayInfoAeActivity extends BaseActivity {
    static final String TAG = "gymup-" + DayInfoAeActivity.class.getSimpleName();

    /**
     * Passing -1 as dayId makes onCreate show the toolbar without its second title.
     */
    public static Intent createIntent(Context context, long programId, long dayId) {
        Intent i = new Intent(context, DayInfoAeActivity.class);
        i.putExtra("program_id", programId);
        i.putExtra("day_id", dayId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long programId = getIntent().getLongExtra("program_id", -1L);
        long dayId = getIntent().getLongExtra("day_id", -1L);

        Fragment fr = null;
        // On recreation the fragment already restored in the container is reused, so no second
        // copy is added.
        if (savedInstanceState != null) {
            fr = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fr == null) {
            fr = DayInfoFragment.newInstance(programId, dayId);
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(fragmentContainer.getId(), fr);
            ft.a();
        }
        ((DayInfoFragment) fr)
                .setListener(new DayInfoFragment.DayInfoListener() {
                            @Override
                            public void onCancelled() {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }

                            @Override
                            public void onDayCreated(Day day) {
                                // Unlike onDaySaved, no id is returned here, so callers cannot
                                // read a day id after a create.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onDaySaved(Day day) {
                                Intent data = new Intent();
                                data.putExtra("day_id5", day.id);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        }
                );

        setFragment(fr);
        setHomeButtonType(3);
        setToolbarType(2);

        // Example: dayId 7 gives the titles day and title_description, while dayId -1 passes null
        // as the second title.
        setToolbarTitles(getString(R.string.day),
                dayId != -1L ? getString(R.string.title_description) : null
        );
    }
}
