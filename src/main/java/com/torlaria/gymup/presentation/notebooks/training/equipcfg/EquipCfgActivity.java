/*
 * Hosts the add/edit form for one equipment configuration linked to a workout exercise, and
 * returns RESULT_OK to its caller whenever a change is made. onCreate loads the configuration
 * (only when an id was passed) and the exercise before touching any views, and bails out through
 * handleNoEntityException if either is missing. It then embeds an EquipCfgInfoAeFragment and
 * listens for its add or edit callback. The clone, delete and use menu actions exist only for an
 * existing configuration. Every path that changes data ends by setting the result and finishing.
 */
package com.torlaria.gymup.presentation.notebooks.training.equipcfg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.Equipcfg;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.EquipcfgManager;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

public class EquipCfgActivity extends My3Activity {
    /**
     * Extra key shared by the start intent and the result intent, so the caller reads the new
     * configuration's id under the same name.
     */
    private static final String EXTRA_EQUIPCFG_ID = "equipcfg_id";
    private static final String EXTRA_WEXERCISE_ID = "wExerciseId";

    private Equipcfg mEquipcfg;
    private WExercise mWExercise;

    /**
     * Pass -1 as equipCfgId to open an empty form that creates a new configuration; any other
     * value edits that stored configuration.
     */
    public static Intent getStartIntent(Context context, long equipCfgId, long wExerciseId) {
        Intent intent = new Intent(context, EquipCfgActivity.class);
        intent.putExtra(EXTRA_EQUIPCFG_ID, equipCfgId);
        intent.putExtra(EXTRA_WEXERCISE_ID, wExerciseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields -1, which leaves mEquipcfg null and puts the activity and its
        // fragment into "add" mode.
        long equipCfgId = intent.getLongExtra(EXTRA_EQUIPCFG_ID, -1);
        long wExerciseId = getIntent().getLongExtra(EXTRA_WEXERCISE_ID, -1);
        try {
            if (equipCfgId != -1) {
                mEquipcfg = new Equipcfg(equipCfgId);
            }
            // The exercise is always loaded, because the fragment needs its handbook exercise id
            // and both the add and clone paths attach the configuration to it.
            mWExercise = new WExercise(wExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            // Returning here skips setting up the fragment and titles; handleNoEntityException is
            // left to deal with the activity.
            return;
        }

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);

        // add fragment
        Fragment fragment = null;
        // After recreation the framework has already restored the fragment into frameLayout, so it
        // is looked up instead of being added a second time.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            // -1 mirrors the start-intent convention and tells the fragment to create a new
            // configuration.
            fragment = EquipCfgInfoAeFragment.newInstance(mEquipcfg != null ? mEquipcfg._id : -1, mWExercise.id);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }
        ((EquipCfgInfoAeFragment) fragment).setEquipCfgListener(new EquipCfgInfoAeFragment.EquipCfgListener() {
            @Override
            public void onEquipcfgAdded(Equipcfg equipcfg) {
                Intent intent = new Intent();
                // Only the add path returns the new id, because the caller already knows the id of
                // an edited configuration.
                intent.putExtra(EXTRA_EQUIPCFG_ID, equipcfg._id);
                setResult(RESULT_OK, intent);
                EquipCfgActivity.this.finish();
            }

            @Override
            public void onEquipcfgEdited(Equipcfg equipcfg) {
                setResult(RESULT_OK);
                EquipCfgActivity.this.finish();
            }
        });
        manageActivityByFragment(fragment);

        // set titles
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.equipCfg_activity_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for an existing configuration, so the clone and use handlers
        // below can rely on mEquipcfg being non-null.
        if (mEquipcfg != null) {
            getMenuInflater().inflate(R.menu.activity_equipcfg, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mEquipcfg != null) {
            menu.findItem(R.id.menu_delete).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Clones through the manager, then links the exercise to mEquipcfg._id and closes with
        // RESULT_OK.
        if (itemId == R.id.menu_clone) {
            EquipcfgManager.get().clone(mEquipcfg);
            mWExercise.setEquipCfg(mEquipcfg._id);
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (itemId == R.id.menu_delete) {
            // Deletion runs only after the user confirms the dialog; the activity then finishes
            // with RESULT_OK so the caller refreshes its list.
            showDeleteDialog(() -> {
                EquipcfgManager.get().delete(mEquipcfg);
                setResult(RESULT_OK);
                EquipCfgActivity.this.finish();
            });
            return true;
        } else if (itemId == R.id.menu_use) {
            // Applies the shown configuration to the workout exercise without editing it.
            mWExercise.setEquipCfg(mEquipcfg._id);
            setResult(RESULT_OK);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
