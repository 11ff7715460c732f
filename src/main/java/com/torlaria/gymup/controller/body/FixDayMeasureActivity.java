/*
 * Hosts FixDayMeasureFragment for adding a measure to a day or for viewing and editing an existing
 * one, depending on which ids the intent carries. When "measure_id" is present, the measure is
 * also loaded here so the menu can offer delete and the history of that body parameter. Both
 * fragment callbacks, for a new and for an updated measure, set RESULT_OK and finish, as does a
 * confirmed delete.
 */
package com.torlaria.gymup.controller.body;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;
import android.support.v7.app.d;
import android.view.Menu;
import android.view.MenuItem;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.body.FixDayMeasure;
import com.torlaria.gymup.controller.BaseActivity;

/**
 * Параметр (замер) тела с описанием. Одна дата. <p>
 * Может быть запущена в двух режимах: <p>
 * 1. добавление нового параметра (extra: FIXDAY_ID) <p>
 * 2. просмотр, редактирование существующего (extra: MEASURE_ID) <p>
 */
public class FixDayMeasureActivity extends BaseActivity implements FixDayMeasureFragment.MeasureListener {
    private static final String TAG = "gymup-" + FixDayMeasureActivity.class.getSimpleName();
    /**
     * Stays null in add mode; when it is set, the options menu is shown and both menu actions use
     * it.
     */
    public FixDayMeasure measure = null;


    private void showDeleteDialog() {
        d.a_2 ad = new d.a_2(FixDayMeasureActivity.this);
        ad.b(R.string.fixDayMeasure_delete_msg);
        ad.a(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Removed through the measure's parent FixDay rather than directly.
                measure.getFixDay().deleteMeasure(measure);
                FixDayMeasureActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        ad.b(R.string.cancel, null);
        ad.c();
    }

    /**
     * Called when a new measure is created
     */
    @Override
    public void onMeasureSaved(FixDayMeasure measure) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called when measure is updated
     */
    @Override
    public void onMeasureUpdated(FixDayMeasure measure) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long fixday_id = getIntent().getLongExtra("fixday_id", -1);
        long measure_id = getIntent().getLongExtra("measure_id", -1); // will be -1 if just create new FixDayMeasure

        if (measure_id != -1) {
            // Loaded separately from the fragment, which receives only the raw ids.
            measure = new FixDayMeasure(this, app.db, measure_id);
        }

        m frag = null;
        if (savedInstanceState != null) {
            frag = e().a(fragmentContainer.getId());
        }
        if (frag == null) {
            // Both ids are passed as read, so either one is -1 when its extra is missing; in add
            // mode measure_id is -1.
            frag = FixDayMeasureFragment.newInstance(fixday_id, measure_id);
            y fragmentTransaction = e().a();
            fragmentTransaction.b(fragmentContainer.getId(), frag);
            fragmentTransaction.b();
        }
        setCurrentFragment(frag);
        setLayoutMode(3);
        setNavigationMode(3);

        setActivityTitle(getString(R.string.fixDayMeasure_activity_title));
    };

    /**
     * Creates options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // if new FixDayMeasure created we don't display the Menu
        if (measure != null)
            getMenuInflater().inflate(R.menu.activity_measure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles menu item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.item_delete:
                showDeleteDialog();
                break;

            case R.id.item_prevResults:
                Intent intent = new Intent(this, ThBodyParamHistoryActivity.class);
                // Opens the history for this measure's body parameter by its id under
                // "th_bparam_id"; reachable only when measure is loaded, because the menu is
                // inflated only then.
                intent.putExtra("th_bparam_id", measure.thBodyParam.id);
                startActivity(intent);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    };
}
