/*
 * Screen listing equipment for one slot of a training exercise. It reads the training exercise id
 * and the slot number from the intent, hosts an EquipmentListFragment built from them, and labels
 * the toolbar with the equipment name of that slot. On recreation with saved state, it first tries
 * to reuse the fragment found by the container id.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.train.TrainingExercise;
import com.torlaria.gymup.controller.BaseActivity;

/**
 * A {@link BaseActivity Activity} for list of Equipment configurations.
 */
public class EquipCfgsActivity extends BaseActivity {
    private static final String TAG = "gymup-" + EquipCfgsActivity.class.getSimpleName();

    /* CallBacks */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long trainingExId = getIntent().getLongExtra("training_exercise_id", -1);
        int exerciseNum = getIntent().getIntExtra("num", -1);
        TrainingExercise trainingExercise = new TrainingExercise(this, app.db, trainingExId);

        // 1. уазываем основной фрагмент
        m fragment = null;
        // A null lookup result is handled like a fresh start, so a new fragment is created and
        // placed.
        if (savedInstanceState != null) { // попытка восстановления при смене конфигурации: rotation
            fragment = e()
                    .a(fragmentContainer.getId());
        }

        if (fragment == null) {
            fragment = EquipmentListFragment.newInstance(trainingExercise.id, exerciseNum);
            y ft = e().a();
            ft.b(fragmentContainer.getId(), fragment);
            ft.b();
        }
        setCurrentFragment(fragment);

        // 2. указываем режим работы тулбара
        setToolbarType(3);
        setToolbarMode(2);


        // Slot numbers start at 1 while equipmentList is zero-based, so num 2 reads index 1.
        String suffix = trainingExercise.equipmentList.get(exerciseNum-1).name;
        setToolbarTitles(getString(R.string.equipment), suffix);
    }
}
