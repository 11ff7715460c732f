/*
 * Hosts the community screen as a single fragment in the container. After recreation it reuses the
 * restored fragment instead of adding a second copy, then sets the layout, navigation mode,
 * checked drawer item and titles.
 */
package com.torlaria.gymup.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;

/**
 * Активность для отображения вкладок "сообщество".
 */
public class CommunityActivity extends BaseActivity
{
    private final static String TAG = "gymup-" + CommunityActivity.class.getSimpleName();

//=========================================== Override BaseActivity methods ==============================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Fragment fragment = null;
        // Only a restored instance can already hold a fragment in the container, so on a fresh
        // start the lookup is skipped.
        if (savedInstanceState != null) {
            fragment = e().a(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = CommunityFragment.newInstance();
            FragmentTransaction transaction = e().a();
            transaction.b(fragmentContainer.getId(), fragment);
            transaction.b();
        }

        setCurrentFragment(fragment);
        setLayoutType(3);
        setNavigationMode(1);
        checkNavItem(R.id.nav_community);
        setTitles(getString(R.string.community), getString(R.string.community_subtitle));
    }
}
