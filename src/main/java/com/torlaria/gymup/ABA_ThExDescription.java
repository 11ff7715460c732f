/*
 * Hosts one exercise description fragment. It copies up to three exercise ids and a source value
 * from the launching intent into the fragment's arguments, adds the fragment only on first
 * creation, and sets keep-screen-on and keyguard-dismiss window flags from stored preferences. The
 * action bar shows a fixed title and an up arrow that acts as the back button.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.torlaria.gymup_sys.GlblStatic;

public class ABA_ThExDescription extends ActionBarActivity {
    private Context cntxt;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_common_fragment );
        cntxt = this;
        GlblStatic.checkAndUpdateLocale( cntxt );

        // get value from intent (if passed)
        long th_exercise_id = getIntent().getLongExtra( "th_exercise_id", -1 );
        long th_exercise_id2 = getIntent().getLongExtra( "th_exercise_id2", -1 );
        long th_exercise_id3 = getIntent().getLongExtra( "th_exercise_id3", -1 );
        // create fragment
        Bundle b = new Bundle();
        b.putLong( "th_exercise_id", th_exercise_id );
        b.putLong( "th_exercise_id2", th_exercise_id2 );
        b.putLong( "th_exercise_id3", th_exercise_id3 );
        // Read as a long, so the fragment must read it with getLong, and it gets -1 when absent.
        b.putLong( "isFromDescription", getIntent().getLongExtra( "isFromDescription", -1 ) );
        F_ThExDescription frgmnt_ThExDescription = new F_ThExDescription();
        frgmnt_ThExDescription.setHasOptionsMenu( true );
        frgmnt_ThExDescription.setArguments( b );                           // set args
        // After recreation the fragment manager restores the earlier fragment, so the instance
        // built above is never committed; adding it anyway would stack a second fragment in the
        // container.
        if ( savedInstanceState == null ) {
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.add( R.id._fl_fragmentsContainer, frgmnt_ThExDescription );
            fTrans.commit();
        } else {
            // The restored fragment does not keep the options-menu flag, so it is set again.
            getSupportFragmentManager().findFragmentById( R.id._fl_fragmentsContainer ).setHasOptionsMenu( true );
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // Keeping the screen on defaults to off, while dismissing the keyguard defaults to on.
        boolean dontDisableScreen = GlblStatic.getBooleanPrefSafely( cntxt, settings, "dontDisableScreen", false );
        if ( dontDisableScreen ) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }
        boolean dontBlockScreen = GlblStatic.getBooleanPrefSafely( cntxt, settings, "dontBlockScreen", true );
        if ( dontBlockScreen ) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        }
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getSupportActionBar().setTitle( R.string.ted_tv_title );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );           // for back btn
        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            // The up arrow calls onBackPressed, so it returns to the previous screen rather than
            // opening a parent activity.
            case android.R.id.home:                                             // for back btn ABA
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }
}
