/*
 * Hosts a ThProgramFragment for the program whose id arrives in the "th_program_id" extra. When
 * "mode" is 1, it acts as a picker that hands that id back to the caller. onCreate builds a
 * Program from the id and reuses the fragment the manager restored after recreation, adding a new
 * one only when none is found. It then titles the toolbar with the program's title.
 */
package com.torlaria.gymup.main.handbooks.program;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.notebooks.program.Program;
import com.torlaria.gymup.view.BaseActivity;

public class ThProgramActivity extends BaseActivity {
	private final static String TAG = "gymup-" + ThProgramActivity.class.getSimpleName();

	private Program programHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long thProgramId = getIntent().getLongExtra("th_program_id", -1);
		int mode = getIntent().getIntExtra("mode", -1);
		programHolder = new Program(thProgramId);

		Fragment fragment = savedInstanceState != null ?
				getSupportFragmentManager().findFragmentById(fragmentContainer.getId()) : null;
		if (fragment == null) {
			fragment = ThProgramFragment.newInstance(programHolder.id, mode == 1);
			FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			fragmentManager.b(fragmentContainer.getId(), fragment);
			fragmentManager.a();
		}
		setFragment(fragment);

		// Selection is offered only in mode 1, and only when the program is not editable or the
		// full version is present. Otherwise no click listener is set here.
		if (mode == 1 && (!programHolder.isEditable || isFullVersion())) {
			setActionButtonClickListener(view -> {
				Intent data = new Intent();
				data.putExtra("th_program_id", programHolder.id);
				setResult(RESULT_OK, data);
				finish();
			});
		}

		setBackMode(3);
		setNavMode(2);
		setToolbarTitleAndSubtitle(getString(R.string.program), programHolder.getTitle());
	}
}
