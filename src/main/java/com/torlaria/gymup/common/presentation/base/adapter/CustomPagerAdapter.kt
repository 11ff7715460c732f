/*
 * Pager adapter for a fixed set of tabs whose titles and count come from the given array, while
 * subclasses supply each page's fragment. Each fragment the pager creates or restores is recorded
 * by position so outside code can reach it. Returning POSITION_NONE makes notifyDataSetChanged
 * rebuild every page instead of keeping existing ones.
 */
package com.torlaria.gymup.common.presentation.base.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class CustomPagerAdapter(
    fm: FragmentManager,
    private val tabTitles: Array<String>,
) : FragmentStatePagerAdapter(fm) {
    private val fragments: Array<Fragment?> = kotlin.arrayOfNulls(tabTitles.size)

    /**
     * Возвращаем название вкладки по указанной позиции
     */
    override fun getPageTitle(position: Int): CharSequence = tabTitles[position]

    override fun getCount() = tabTitles.size


    /**
     * Сохраним фрагменты для их дальнейшего использования вне адаптера
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    /**
     * Null until the pager has instantiated that position; an index outside the tab range throws.
     */
    fun getFragmentByPosition(position: Int): Fragment? = fragments[position]

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

}
