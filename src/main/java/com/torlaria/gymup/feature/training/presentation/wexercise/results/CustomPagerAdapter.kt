/*
 * Serves tab pages titled from a fixed array and records each page fragment it hands out, so
 * callers can fetch a live page by index.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.results

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class CustomPagerAdapter(fm: FragmentManager, private val tabTitles: Array<String>) :
    FragmentStatePagerAdapter(fm) {
    /**
     * Slots stay null until their page is first instantiated.
     */
    private val fragments: Array<Fragment?> = arrayOfNulls(tabTitles.size)

    override fun getPageTitle(position: Int): CharSequence = tabTitles[position]
    override fun getCount(): Int = tabTitles.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    fun getFragmentByPosition(position: Int): Fragment? {
        return fragments[position]
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
