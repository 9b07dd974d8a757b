/*
 * Shows a grid of other apps inside a tab and opens the exit screen when this fragment is
 * destroyed. The companion's apps() builds the item list. onCreateView gives that list to an
 * ExitAdapter on the layout's grid. onDestroy starts ExitActivity unless the host activity is only
 * being recreated for a configuration change.
 */
package com.lorvavo.bartoappfree

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorvavo.bartoappfree.adapter.ExitAdapter
import com.lorvavo.bartoappfree.fragment.MainMenuItem

class OtherActivity(): Fragment() {

    companion object {
        /** The other apps, shown on this tab and on the exit screen. */
        fun apps(): ArrayList<MainMenuItem> {
            // A new list is built on each call, so a caller can change its copy without affecting
            // the tab or the exit screen. The list keeps the order of the add calls below.
            val dataList = ArrayList<MainMenuItem>()
            var el = MainMenuItem("com.lorvavo.riddles","Загадки для детей",R.drawable.exitriddles)
            dataList.add(el)
            el = MainMenuItem("com.lorvavo.cardsappfree","Карточки для детей",R.drawable.exitcards)
            dataList.add(el)
            el = MainMenuItem("com.lorvavo.bartoappfree2","Детские стихи",R.drawable.exitprazd)
            dataList.add(el)
            el = MainMenuItem("com.lorvavo.MarshakAppfree","Стихи С.Маршак",R.drawable.exitarshak)
            dataList.add(el)
            el = MainMenuItem("com.lorvavo.SuteevAppfree","Сказки Сутеева",R.drawable.exitsuteev)
            dataList.add(el)
            el = MainMenuItem("com.lorvavo.poemsappfree","Сборник стихов",R.drawable.sbornik2)
            dataList.add(el)
            return dataList
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.other, container, false)

        // The adapter stays null when the fragment has no context. The grid is then given a null
        // adapter and shows no items.
        var adapter: ExitAdapter? = null
        val dataList = apps()

        context?.let {
            adapter = ExitAdapter(it, dataList)
        }
        val gridview = view.findViewById<GridView>(R.id.gridview)
        gridview.adapter = adapter

        return view
    }

    /**
     * Every destroy, except one from a configuration change, starts ExitActivity.
     * requireContext() throws if the fragment is already detached at this point.
     */
    override fun onDestroy() {
        val intent = Intent(requireContext(), ExitActivity::class.java)
        // The != true test also treats a null activity as not changing configuration, so the exit
        // screen still starts in that case.
        if (activity?.isChangingConfigurations != true) ContextCompat.startActivity(requireContext(), intent, null)
        super.onDestroy()
    }


}
