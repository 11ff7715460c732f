/*
 * Shows one training program and reports edits back to its caller. With a program id, it loads the
 * Program and builds a two-tab pager of description and days, opening on the days tab. Without an
 * id, it hosts a single ProgramFragment, program stays null, and no menu is inflated. The mode
 * extra either shows a choose button that returns the program (mode 1) or starts the days fragment
 * in mode 1 with a different toolbar mode (mode 2). Menu actions open statistics, muscle analysis
 * or the parent template, or clone, export or delete the program. Edits and clones set changed,
 * which makes Back return RESULT_OK.
 */
package com.torlaria.gymup.controller.train;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.y;
import android.support.v7.app.d;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.util.AppConfig;
import com.torlaria.gymup.util.Prefs;
import com.torlaria.gymup.model.train.Program;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.BaseFragment;
import com.torlaria.gymup.controller.TabsPagerAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * A {@link BaseActivity Activity} for display a Program.
 */
public class ProgramActivity extends BaseActivity
        implements View.OnClickListener, ProgramFragment.ProgramFragmentListener {
    private static final String TAG = "gymup-" + ProgramActivity.class.getSimpleName();

    /**
     * Null on the no-id path. The menu, onPrepareOptionsMenu and updateTitle all check for this.
     */
    private Program program;
    /**
     * Read once in onCreate. The pager adapter also reads it whenever it creates the days page.
     */
    private int mode;
    public boolean changed = false; // что-то изменено в БД

    /**
     * The clone is not opened here. Yes returns the new program's id under "program_id", and
     * cancel only dismisses, while changed still reports RESULT_OK on Back.
     */
    private void showCopyCreatedDialog(final Program program) {
        d.a_2 builder = new d.a_2(this);
        builder.b(R.string.program_copyCreated_msg);
        builder.a(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent output = new Intent();
                output.putExtra("program_id", program.id);
                setResult(RESULT_OK, output);
                finish();
            }
        });
        builder.b(R.string.cancel, null);
        builder.c();
    }

    /**
     * The message is formatted with AppConfig.exportDir and the fixed name program.xml, the same
     * name the export action writes.
     */
    private void showExportedDialog() {
        d.a_2 builder = new d.a_2(this);
        builder.a(getString(R.string.prs_ale_title));
        builder.b(String.format(getString(R.string.prs_ale_info),
                AppConfig.exportDir + File.separator + "program.xml"));
        builder.c(Prefs.resolveThemeAttr(this, R.attr.ic_info_outline));
        builder.c(R.string.close, null);
        builder.c();
    }

    /**
     * Only the yes listener deletes, through the program's manager, and then ends the screen with
     * RESULT_OK and no data.
     */
    private void showDeleteDialog() {
        d.a_2 builder = new d.a_2(this);
        builder.b(R.string.program_delete_msg);
        builder.a(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                program.getManager().deleteProgram(program);
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.b(R.string.cancel, null);
        builder.c();
    }

    /* Interface Interactions */

    // внутри фрагмента выбрана программа
    @Override
    public void onProgramSelected(Program program) {
        Intent output = new Intent();
        output.putExtra("program_id", program.id);
        setResult(RESULT_OK, output);
        finish();
    }

    // внутри фрагмента изменена программа
    @Override
    public void onProgramChanged(Program program) {
        // Keeps the activity's copy in step with the fragment so that the title, the menu actions
        // and the clone or export actions use the edited program.
        this.program = program;
        updateTitle();
        changed = true;
        refreshContent();
    }

    /* CallBacks */

    @Override
    public void onBackPressed() {
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The choose button is wired only in mode 1 and returns the id under the same "program_id"
        // key that onCreate reads.
        switch (v.getId()) {
            case R.id.nd_btn_choose:
                Intent output = new Intent();
                output.putExtra("program_id", program.id);
                setResult(RESULT_OK, output);
                finish();
                break;
            default:
                // Other views fall through to BaseActivity's click handling.
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long programId = getIntent().getLongExtra("program_id", -1);
        mode = getIntent().getIntExtra("mode", -1);

        // -1 is the missing-extra default, so the pager path needs a real id. The else branch
        // passes -1 on to ProgramFragment.
        if (programId != -1) { // Activity with TabsPager and ProgramDaysFragment
            // 1. указываем настройки тулбара
            setToolbarType(1);

            // 2. инициализация
            program = new Program(this, app.db, programId);

            // 3. указываем контент. Тут фрагменты используют TabsPager
            pagerAdapter = new ProgramPagerAdapter(e(),
                    new String[]{getString(R.string.title_description), getString(R.string.program_days_tab_title)});
            viewPager.setAdapter(pagerAdapter);

            // Устанавливает, какая вкладка должна быть выбрана изначально.
            viewPager.setCurrentItem(1);

            // Deferred with post so the current fragment is looked up after the pending layout
            // pass, once the pager has had a chance to create the selected page.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });

            // 4. указываем режим работы тулбара
            setToolbarMode(2);

            // Mode 1 shows the choose button. Mode 2 replaces toolbar mode 2 with mode 3. Any
            // other value, including the -1 default, keeps mode 2 and no button.
            if (mode == 1) {
                chooseButton.setOnClickListener(this);
                chooseButton.setVisibility(View.VISIBLE);
            }
            else if (mode == 2) {
                setToolbarMode(3);
            }
        }
        else { // Activity with ProgramFragment
            // 1. указываем настройки тулбара
            setToolbarType(3);

            // 2. указываем основной фрагмент
            m fragment = null;
            if (savedInstanceState != null) { // попытка восстановления при смене конфигурации: rotation
                fragment = e()
                        .a(fragmentContainer.getId());
            }

            if (fragment == null) {
                fragment = ProgramFragment.newInstance(programId);
                y ft = e().a();
                ft.b(fragmentContainer.getId(), fragment);
                ft.b();
            }
            setCurrentFragment(fragment);

            // 3. указываем режим работы тулбара
            setToolbarMode(3);
        }
        // Runs on both paths. With no program loaded, it shows the plain program title.
        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (program != null) {
            getMenuInflater().inflate(R.menu.activity_program, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.mDays_stat:
                Intent statIntent = new Intent(this, TrainingsStatActivity.class);
                statIntent.putExtra("program_id", program.id);
                startActivity(statIntent);
                result = true;
                break;
            case R.id.mDays_analyze:
                // Intent extras take a primitive array, so the boxed ids are copied in order. For
                // example, [5, 9] becomes {5, 9}.
                List<Long> thExList = program.getThExerciseIds();

                long[] array = new long[thExList.size()];
                int j = 0;
                for (Long l : thExList) {
                    array[j++] = l;
                }
                Intent analyzeIntent = new Intent(this, MuscleAnalyzeActivity.class);
                analyzeIntent.putExtra("array_thexid", array);
                startActivity(analyzeIntent);
                result = true;
                break;
            case R.id.pm_program_clone:
                // The clone is shown in a dialog, and changed is set so the caller refreshes even
                // if it is declined.
                Program newProgram = program.getManager().cloneProgram(program, false);
                showCopyCreatedDialog(newProgram);
                changed = true;
                result = true;
                break;
            case R.id.pm_program_export:
                // Export is only tried when external storage reports the "mounted" state.
                // Otherwise a no-card toast is shown.
                if ( !"mounted".equals(Environment.getExternalStorageState())) {
                    Toast.makeText(ProgramActivity.this, R.string.prs_toa_noCardError, Toast.LENGTH_LONG).show();
                } else {
                    // The file sits in AppConfig.exportDir under external storage, and FileWriter
                    // without append truncates it, so each export replaces the previous
                    // program.xml.
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator +
                            AppConfig.exportDir, "program.xml");
                    try {
                        FileWriter fw = new FileWriter(file);
                        BufferedWriter bw = new BufferedWriter(fw);
                        // Failures while serializing or writing are caught here and shown as a
                        // short generic error toast.
                        try {
                            bw.write(program.toXml());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                            Toast.makeText(ProgramActivity.this, R.string.error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        bw.close();
                        showExportedDialog();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                        Toast.makeText(this, R.string.prs_toa_exportError, Toast.LENGTH_LONG).show();
                    } // try
                }
                result = true;
                break;
            case R.id.pm_program_goToParent:
                Intent parentIntent = new Intent(this, ThProgramActivity.class);
                // The parent id is turned into a template program id through the manager. The item
                // is visible only when parentId is not -1.
                parentIntent.putExtra("th_program_id", program.getManager().getThProgramId(program.parentId));
                startActivity(parentIntent);
                result = true;
                break;
            case R.id.pm_program_delete:
                showDeleteDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (program != null) {
            // parentId -1 means the program has no parent template, so the item is hidden.
            menu.findItem(R.id.pm_program_goToParent).setVisible(program.parentId != -1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates pager pages on demand from the outer program and mode, so onCreate assigns program
     * before building the adapter. Position 0 is the description ProgramFragment and position 1 is
     * the days fragment. Mode 2 maps to fragment mode 1 and anything else to -1. Other positions
     * yield null.
     */
    public class ProgramPagerAdapter extends TabsPagerAdapter {

        public ProgramPagerAdapter(r fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public m a(int position) {
            BaseFragment fragment;

            switch (position) {
                // на страничках держим следующие фрагменты:
                case 0:
                    fragment = ProgramFragment.newInstance(program.id);
                    break;
                case 1:
                    int fragmentMode = mode == 2 ? 1 : -1;
                    fragment = ProgramDaysFragment.newInstance(program.id, fragmentMode);
                    break;
                default:
                    fragment = null;
            } // switch
            return fragment;
        }

    } // class ProgramPagerAdapter

    /**
     * Called from onCreate and after every fragment edit, so the subtitle follows the current
     * program name.
     */
    public void updateTitle() {
        if (program == null) {
            setToolbarTitle(getString(R.string.program));
        } else {
            setToolbarTitles(getString(R.string.program), program.name);
        }
    }
}
