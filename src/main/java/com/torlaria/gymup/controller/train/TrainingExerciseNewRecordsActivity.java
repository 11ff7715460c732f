/*
 * Shows the records just broken on finishing an exercise, taken from the static newRecords list
 * that the caller fills before starting this screen. The list reaches the fragment only when the
 * fragment is first created; after recreation the restored fragment is reused. Leaving by back
 * always returns RESULT_OK, which makes the calling exercise screen close as finished.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.training.NewRecord;
import com.torlaria.gymup.controller.BaseActivity;

import java.util.List;

public class TrainingExerciseNewRecordsActivity extends BaseActivity {
	private static final String TAG = "gymup-" + TrainingExerciseNewRecordsActivity.class.getSimpleName();
	
    /**
     * Hand-over from TrainingExerciseActivity.finishWorkout; it must be set before this activity
     * starts.
     */
    public static List<NewRecord> newRecords; 

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        Fragment fragment = null;
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = NewRecordsFragment.newInstance();
            ((NewRecordsFragment) fragment).setRecords(newRecords);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(fragmentContainer.getId(), fragment);
            fragmentTransaction.commit();
        }
        setCurrentFragment(fragment);
        setLayoutMode(3);
        setHomeMode(3);
        showTitle(getString(R.string.exerciseNewRecords_activity_title));
    }

	@Override
  public void onBackPressed()
  {
		setResult(RESULT_OK);
  	super.onBackPressed();
  }
}
