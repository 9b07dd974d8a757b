/*
 * Feeds a two-page pager whose first page is a MainActivity fragment and whose second is an
 * OtherActivity fragment, each with a fixed title.
 */
package com.lorvavo.bartoappfree.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.lorvavo.bartoappfree.MainActivity
import com.lorvavo.bartoappfree.OtherActivity

class MainTabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(
    fm
) {
    override fun getItem(position: Int): Fragment {
        // Every position except 0 gets the second page, and getCount allows only 0 and 1.
        return when (position) {
            0 ->  MainActivity()
            else -> OtherActivity()
        }
    }

    override fun getCount(): Int {
        return 2
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Разделы"
            else -> "Игры"
        }
    }


}
