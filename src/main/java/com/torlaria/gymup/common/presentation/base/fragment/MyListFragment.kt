/*
 * Base ListFragment for screens hosted by MainActivity. It keeps the host on attach, removes list
 * dividers once the view exists, and asks the host to adjust itself for this fragment on every
 * resume. By default it shows no FAB image (-1) and ignores FAB clicks.
 */
package com.torlaria.gymup.common.presentation.base.fragment

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.ListFragment

import com.torlaria.gymup.common.ui.base.fragment.MyFragmentInterface
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity

/**
 * Базовый класс для ListFragment.
 */
abstract class MyListFragment
    : ListFragment(), MyFragmentInterface {
    protected lateinit var act: MainActivity


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host is not a MainActivity; set here so act is ready before onResume uses
        // it.
        act = activity as MainActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listView.setDivider(null)
    }

    override fun onResume() {
        super.onResume()
        act.manageActivityByFragment(this)
    }

    // MyFragmentInterface - - -
    override fun getFabImageResource(): Int = -1

    override fun onFabClicked() {}
}
