/*
 * Presents the reference handbooks in one fragment container, in one of two ways chosen by the
 * "handbook_type" extra. Without the extra (-1) it builds action-bar tabs, and onTabSelected swaps
 * the matching fragment into the container. A value of 0 to 3 shows a single handbook fragment for
 * picking an item and titles the bar to match. All fragments are created up front in onCreate and
 * kept in fields, so switching tabs reuses the same instances. Leaving through the back key or the
 * Up button reports a cancelled result.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;

import com.torlaria.gymup_sys.GlblStatic;

/**
 * Activity that shows handbooks (exercises, programs, calculators, parameters, facts).
 */
public class ABA_Handbooks extends ActionBarActivity implements ActionBar.TabListener {

    /**
     * Set only in browse mode, where it holds the tabs; it stays null when a single handbook is
     * shown.
     */
    ActionBar ab;
    private Context cntxt;
    F_ThExercises frgmnt_Th_Exercises;
    F_ThPrograms frgmnt_Th_Programs;
    F_ThBParams frgmnt_Th_BParams;
    F_Calcs frgmnt_Calcs;
    F_Facts frgmnt_Facts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        cntxt = this;
        GlblStatic.checkAndUpdateLocale(cntxt);

        // get parameters from Intent
        int handbook_type = getIntent().getIntExtra("handbook_type", -1);

        // create arguments bundle
        Bundle args = new Bundle();
        // -1 means the screen was opened just to browse, and any other value means the caller
        // wants an item picked; the flag reaches the fragments through their arguments.
        if (handbook_type == -1) {
            args.putBoolean("is_just_look", true);
        } else {
            args.putBoolean("is_just_look", false);
        }

        // add fragments
        frgmnt_Th_Exercises = new F_ThExercises();
        frgmnt_Th_Exercises.setHasOptionsMenu(true);
        // The same Bundle object is handed to every fragment except the calculators one, which
        // gets no arguments.
        frgmnt_Th_Exercises.setArguments(args);

        frgmnt_Th_Programs = new F_ThPrograms();
        frgmnt_Th_Programs.setHasOptionsMenu(true);
        frgmnt_Th_Programs.setArguments(args);

        frgmnt_Calcs = new F_Calcs();
        frgmnt_Calcs.setHasOptionsMenu(true);

        frgmnt_Th_BParams = new F_ThBParams();
        frgmnt_Th_BParams.setHasOptionsMenu(true);
        frgmnt_Th_BParams.setArguments(args);

        frgmnt_Facts = new F_Facts();
        frgmnt_Facts.setHasOptionsMenu(true);
        frgmnt_Facts.setArguments(args);

        if (handbook_type == -1) { // just look through
            // adds tabs
            getSupportActionBar().setTitle(R.string._dictionaries);
            ab = getSupportActionBar();
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.Tab tab = ab.newTab();
            tab.setText(R.string.hbs_tab_exercises);
            tab.setTabListener(this);
            // The first tab is added already selected, so the exercises fragment reaches the
            // container through onTabSelected without a separate transaction here.
            ab.addTab(tab, 0, true);

            tab = ab.newTab();
            tab.setText(R.string._programs);
            tab.setTabListener(this);
            ab.addTab(tab, 1, false);

            tab = ab.newTab();
            tab.setText(R.string.hbs_tab_calcs);
            tab.setTabListener(this);
            ab.addTab(tab, 2, false);

            tab = ab.newTab();
            tab.setText(R.string.hbs_tab_bparams);
            tab.setTabListener(this);
            ab.addTab(tab, 3, false);

            // The facts tab exists only under a Russian locale, so onTabSelected can only see
            // position 4 when this branch ran.
            if (cntxt.getResources().getConfiguration().locale.getLanguage().equals("ru")) {
                tab = ab.newTab();
                tab.setText(R.string._openedFacts);
                tab.setTabListener(this);
                ab.addTab(tab, 4, false);
            }

        }
        else { // for choosing
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            // Any value other than 0 to 3 matches no case and leaves the transaction empty, so the
            // container stays blank; calculators have no case here and are reachable only as a
            // tab.
            switch (handbook_type) {
                case 0:
                    getSupportActionBar().setTitle(R.string.hbs_ab_chooseExTitle);
                    fTrans.add(R.id._fl_fragmentsContainer, frgmnt_Th_Exercises);
                    break;

                case 1:
                    getSupportActionBar().setTitle(R.string.hbs_ab_chooseProgramTitle);
                    fTrans.add(R.id._fl_fragmentsContainer, frgmnt_Th_Programs);
                    break;

                case 2:
                    getSupportActionBar().setTitle(R.string.hbs_ab_chooseBParamTitle);
                    fTrans.add(R.id._fl_fragmentsContainer, frgmnt_Th_BParams);
                    break;

                case 3:
                    getSupportActionBar().setTitle(R.string._openedFacts);
                    fTrans.add(R.id._fl_fragmentsContainer, frgmnt_Facts);
                    break;
            }
            // After recreation the restored fragment is already in the container. It does not keep
            // the options-menu flag, so that is set again.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id._fl_fragmentsContainer);
            if (restored == null)
                fTrans.commit();
            else
                restored.setHasOptionsMenu(true);
        }

        // checks other preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // Keeping the screen on is off unless the preference is set, while dismissing the keyguard
        // is on unless the preference turns it off.
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false) )
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        if ( GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true) )
            getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so a caller waiting for a picked item gets no data; the Up
        // button is routed here too.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Positions match the indices passed to addTab in onCreate; replace removes whatever
        // fragment the previous tab put in the container.
        switch (tab.getPosition()) {
            case 0:
                ft.replace(R.id._fl_fragmentsContainer, frgmnt_Th_Exercises);
                break;
            case 1:
                ft.replace(R.id._fl_fragmentsContainer, frgmnt_Th_Programs);
                break;
            case 2:
                ft.replace(R.id._fl_fragmentsContainer, frgmnt_Calcs);
                break;
            case 3:
                ft.replace(R.id._fl_fragmentsContainer, frgmnt_Th_BParams);
                break;
            case 4:
                ft.replace(R.id._fl_fragmentsContainer, frgmnt_Facts);
                break;
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


    /**
     * No items are inflated; returning true lets the menu be shown and the Up arrow is enabled
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
