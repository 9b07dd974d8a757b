/*
 * Builds one TextFragment for each entry in items in a state-saving pager, passing the title at
 * the same index and the same section code razdel to every page.
 */
package com.lorvavo.bartoappfree.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorvavo.bartoappfree.TextFragment

class TextFragmentAdapter(
    supportFragmentManager: FragmentManager,
    context: Context,
    items: List<String?>,
    titles: List<String?>,
    razdel: String
) : FragmentStatePagerAdapter(
    supportFragmentManager
) {
    var context = context
    var items = items
    var titles = titles
    var razdel = razdel
    override fun getItem(position: Int): Fragment {
        // titles needs at least as many entries as items, or this index throws.
        return TextFragment.newInstance(items[position], titles[position], razdel)
    }

    override fun getCount(): Int {
        return items.size
    }


}
