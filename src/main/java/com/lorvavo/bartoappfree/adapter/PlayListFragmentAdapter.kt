/*
 * Builds one PlayFragment for each entry in items in a state-saving pager. Each fragment gets the
 * title at the same index and a one-based number found by locating that title in the app's "items"
 * string array, which is resolved by name at runtime.
 */
package com.lorvavo.bartoappfree.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorvavo.bartoappfree.PlayFragment

class PlayListFragmentAdapter(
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
    override fun getItem(position: Int): Fragment {
        val array = context
            .resources
            .getStringArray(
                context.resources
                    .getIdentifier(
                        "items", "array",
                        context.packageName
                    )
            )
        // An absent title makes indexOf return -1, so the number is 0, while a title at index 2
        // gives 3. titles needs at least as many entries as items.
        return PlayFragment.newInstance(items[position], titles[position],
            1 + array.indexOf(titles[position]))
    }

    override fun getCount(): Int {
        return items.size
    }


}
