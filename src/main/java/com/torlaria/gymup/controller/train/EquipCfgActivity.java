/*
 * Screen for one equipment configuration attached to a numbered slot of a training exercise.
 * onCreate reads the config id, the training exercise id and the slot number from the intent,
 * loads the models and hosts an EquipCfgFragment built from them. The config is optional, and
 * without it no menu is inflated. Menu actions apply or clone the config onto the slot, or delete
 * it after confirmation, while fragment callbacks end the screen with a result. The changed flag
 * remembers applied edits so that leaving with Back still reports RESULT_OK.
 */
package com.torlaria.gymup.controller.train;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;
import android.support.v7.app.d;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.train.EquipCfg;
import com.torlaria.gymup.model.train.TrainingExercise;
import com.torlaria.gymup.controller.BaseActivity;

/**
 * A {@link BaseActivity Activity} for Equipment configuration.
 */
public class EquipCfgActivity extends BaseActivity
        implements View.OnClickListener, EquipCfgFragment.EquipCfgFragmentListener {
    private static final String TAG = "gymup-" + EquipCfgActivity.class.getSimpleName();

    /**
     * Null when the intent has no "equipcfg_id". The menu, the options handler and the fragment
     * argument all depend on this.
     */
    private EquipCfg equipCfg;
    private TrainingExercise trainingExercise;
    /**
     * Slot number from the "num" extra, or -1 when absent. It is passed to the fragment and to
     * every useEquipCfg call.
     */
    private int exerciseNum;
    /**
     * Set by the use and clone actions; onBackPressed turns it into RESULT_OK.
     */
    public boolean changed = false;

    /**
     * Deletion happens only in the yes listener, which deletes through the config's manager,
     * returns RESULT_OK without data and closes. The no choice gets a null listener, so it deletes
     * nothing.
     */
    private void confirmDelete() {
        d.a_2 builder = new d.a_2(this);
        builder.b(R.string.equipCfg_delete_msg);
        builder.a(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                equipCfg.getManager().deleteEquipCfg(equipCfg);
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.b(R.string.no, null);
        builder.c();
    }

    /* Interface Interactions */

    @Override
    public void onEquipCfgSelected(EquipCfg eq) {
        // Returns the chosen id under "equipcfg_id", the same key this activity reads when it
        // starts.
        Intent output = new Intent();
        output.putExtra("equipcfg_id", eq.id);
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    public void onEquipCfgRemoved(EquipCfg eq) {
        // Unlike selection, no id is sent back, only RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /* CallBacks */

    @Override
    public void onBackPressed() {
        // When nothing was applied, no result is set here, so the caller gets RESULT_CANCELED
        // unless an earlier call set one.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long equipCfgId = getIntent().getLongExtra("equipcfg_id", -1);
        long trainingExId = getIntent().getLongExtra("training_exercise_id", -1);
        exerciseNum = getIntent().getIntExtra("num", -1);

        // -1 is the missing-extra default. In that case no config is loaded and the fragment
        // receives -1 in place of an id.
        if (equipCfgId != -1) {
            equipCfg = new EquipCfg(this, app.db, equipCfgId);
        }
        trainingExercise = new TrainingExercise(this, app.db, trainingExId);

        // 1. указываем настройки тулбара
        setToolbarType(3);

        // 2. указываем основной фрагмент
        m fragment = null;
        // With saved state, the fragment is recovered by the container id. A null result falls
        // through to the same creation path as a fresh start.
        if (savedInstanceState != null) { // попытка восстановления при смене конфигурации: rotation
            fragment = e()
                    .a(fragmentContainer.getId());
        }

        if (fragment == null) {
            fragment = EquipCfgFragment.newInstance(equipCfg != null ? equipCfg.id : -1, trainingExercise.id, exerciseNum);
            y ft = e().a();
            ft.b(fragmentContainer.getId(), fragment);
            ft.b();
        }
        setCurrentFragment(fragment);

        // 3. указываем режим работы тулбара
        setToolbarMode(3);

        // 4. оформляем
        setToolbarTitle(getString(R.string.equipCfg_activity_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (equipCfg != null) {
            getMenuInflater().inflate(R.menu.activity_equipcfg, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.item_use:
                // Applies the shown config to the slot but keeps the screen open. The change
                // reaches the caller as RESULT_OK on Back.
                trainingExercise.useEquipCfg(equipCfg, exerciseNum);
                changed = true;
                Toast.makeText(this, R.string.equipCfg_used_msg, Toast.LENGTH_SHORT).show();
                result = true;
                break;
            case R.id.item_clone:
                // The new copy is applied to the slot, not the shown config, and unlike "use" no
                // toast is shown.
                EquipCfg clonedCfg = equipCfg.getManager().cloneEquipCfg(equipCfg);
                trainingExercise.useEquipCfg(clonedCfg, exerciseNum);
                changed = true;
                result = true;
                break;
            case R.id.item_delete:
                confirmDelete();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (equipCfg != null) {
            // Delete removes the whole config, so it is offered for any existing config.
            menu.findItem(R.id.item_delete).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
