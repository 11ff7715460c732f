/*
 * Opens the community section as a standalone screen. It places a CommunityFragment in the base
 * activity's container, selects the community drawer item and sets a fixed title and subtitle.
 */
package com.torlaria.gymup.main.community;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Активити сообщества
 */
public class CommunityActivity extends BaseActivity {
    private static final String TAG = "gymup-" + CommunityActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = null;
        // On recreation the existing fragment is taken from the container, so a new one is created
        // only on first launch.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = CommunityFragment.newInstance();

            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.b(fragmentContainer.getId(), fragment);
            fTrans.a();
        }
        setContentFragment(fragment);
        setDisplayMode(3);
        setNavigationMode(1);
        selectDrawerItem(R.id.nav_community);
        setTitleAndSubtitle(getString(R.string.main_community_title), getString(R.string.community_subtitle));
    }
}
