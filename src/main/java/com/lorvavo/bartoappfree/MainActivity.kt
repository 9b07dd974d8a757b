/*
 * Builds the main menu: it fills the shared itemsList with four entries, hands a copy to
 * MainMenuAdapter for the GridView, and a second after the view is created pulses the four grid
 * cells one after another. itemsList lives in the BartoAppFree companion, so onCreateView rebuilds
 * it from empty on every call. When the fragment is destroyed outside a configuration change,
 * ExitActivity is started.
 */
package com.lorvavo.bartoappfree

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorvavo.bartoappfree.BartoAppFree.Companion.itemsList
import com.lorvavo.bartoappfree.adapter.MainMenuAdapter
import com.lorvavo.bartoappfree.fragment.MainMenuItem

class MainActivity : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // The adapter stays null when the fragment has no context, and the grid is then left
        // without one.
        var adapter:MainMenuAdapter? = null
        val v =  inflater.inflate(R.layout.mainmenu, container, false)

        val items = v.findViewById<GridView>(R.id.mainMenuButtons)
        // Clearing first keeps the shared list at exactly four entries when the view is recreated;
        // otherwise each recreation would append another four.
        itemsList.clear()

        // Each entry gives a key, the label shown and an icon; the order of these adds is the grid
        // order that AnimateButtons depends on.
        itemsList.add(
            MainMenuItem(
                "audio",
                "АУДИОСТИХИ",
                R.drawable.music_player
            )
        )
        itemsList.add(
            MainMenuItem(
                "favs",
                "ИЗБРАННОЕ",
                R.drawable.lace))
        itemsList.add(
            MainMenuItem(
                "learning",
                "ЧИТАЕМ ДЕТЯМ",
                R.drawable.learning))
        itemsList.add(
            MainMenuItem(
                "read",
                "ЧИТАЕМ ПО СЛОГАМ",
                R.drawable.player_playlist))

        val ctx = context
        if (ctx != null) {
            // toList() hands the adapter a separate list, so a later clear of itemsList does not
            // empty this adapter's data.
            adapter = MainMenuAdapter(ctx,
                itemsList.toList(),
                0f,
                getActivity() as Activity
            )
        }

        items.adapter = adapter

        // Waits one second so the grid has laid out its children before they are looked up; if the
        // fragment or its view is gone by then, nothing is animated.
        Handler().postDelayed({
            getActivity()?.runOnUiThread {
                if (view != null) AnimateButtons()
            }
        }, 1000)

        return v
    }

    override fun onDestroy() {
        // Destroying this fragment starts ExitActivity, unless only the configuration changes.
        val intent = Intent(context!!, ExitActivity::class.java)
        // Because of the != true comparison, a null activity counts as no configuration change, so
        // ExitActivity is still started.
        if (activity?.isChangingConfigurations != true) ContextCompat.startActivity(context!!, intent, null)
        super.onDestroy()
    }

    fun AnimateButtons(){
        // Child 1 of the fragment's root is taken as the grid, and its children 0 to 3 as the four
        // menu cells. This needs the mainmenu layout to put the grid second and the grid to have
        // at least four laid-out children. b1 to b4 all refer to the same ViewGroup.
        val b1 = (view!! as ViewGroup).getChildAt(1) as ViewGroup
        val button1 = b1.getChildAt(0)

        val b2 = (view!! as ViewGroup).getChildAt(1) as ViewGroup
        val button2 = b2.getChildAt(1)

        val b3 = (view!! as ViewGroup).getChildAt(1) as ViewGroup
        val button3 = b3.getChildAt(2)

        val b4 = (view!! as ViewGroup).getChildAt(1) as ViewGroup
        val button4 = b4.getChildAt(3)

        // Starting every cell at scale zero hides all four, so each stays invisible until its turn
        // and then grows in.
        button1.scaleX = 0.0f
        button1.scaleY = 0.0f
        button2.scaleX = 0.0f
        button2.scaleY = 0.0f
        button3.scaleX = 0.0f
        button3.scaleY = 0.0f
        button4.scaleX = 0.0f
        button4.scaleY = 0.0f

        button1.setAlpha(1.0f)
        button2.setAlpha(1.0f)
        button3.setAlpha(1.0f)
        button4.setAlpha(1.0f)

        // Each button pulses in turn; the next one starts when the previous one settles.
        button1.animate().setDuration((1.25f * 60).toLong()).scaleX(1.1f).scaleY(1.1f)
            .withEndAction(Runnable {
                // (1.25f * 60).toLong() is 75 ms, so each cell grows to 1.1 over 75 ms and then
                // snaps back to 1.0 in zero time. The four pulses take about 300 ms in all. Each
                // animate() chain runs on the next frame even without start().
                button1.animate().setDuration(0).scaleX(1.0f).scaleY(1.0f)
                    .withEndAction(Runnable {
                        button2.animate().setDuration((1.25f * 60).toLong()).scaleX(1.1f).scaleY(1.1f)
                            .withEndAction(Runnable {
                                button2.animate().setDuration(0).scaleX(1.0f).scaleY(1.0f)
                                    .withEndAction(Runnable {
                                        button3.animate().setDuration((1.25f * 60).toLong()).scaleX(1.1f).scaleY(1.1f)
                                            .withEndAction(Runnable {
                                                button3.animate().setDuration(0).scaleX(1.0f).scaleY(1.0f)
                                                    .withEndAction(Runnable {
                                                        button4.animate().setDuration((1.25f * 60).toLong()).scaleX(1.1f).scaleY(1.1f)
                                                            .withEndAction(Runnable {
                                                                // This last step has no end action, so the chain
                                                                // stops here with all four cells at full size.
                                                                button4.animate().setDuration(0).scaleX(1.0f).scaleY(1.0f).start()
                                                            })
                                                    })
                                            })
                                    })
                            })
                    })
            })
    }
}
