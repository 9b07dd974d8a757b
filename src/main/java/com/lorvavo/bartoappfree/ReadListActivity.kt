/*
 * Shows a grid of six author entries with a back button and keeps the screen on while the activity
 * is visible. onCreate empties the shared BartoAppFree.itemsList, refills it in a fixed order and
 * gives the grid adapter a copy of it.
 */
package com.lorvavo.bartoappfree

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavo.bartoappfree.adapter.MainMenuAdapter
import com.lorvavo.bartoappfree.fragment.MainMenuItem

class ReadListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.readlist_activity)
        findViewById<ImageView>(R.id.back).setOnClickListener(
            object : View.OnClickListener {
                override
                fun onClick(v: View) {
                    // Calls AppCompatActivity's onBackPressed directly through the super@ label.
                    super@ReadListActivity.onBackPressed()
                }
            }
        )
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        val gridview = findViewById<GridView>(R.id.itemsList)

        // itemsList lives outside this activity. Clearing it first stops the entries from doubling
        // each time the activity is created again.
        BartoAppFree.itemsList.clear()
        var el = MainMenuItem("barto","Барто",R.drawable.barto)
        BartoAppFree.itemsList.add(el)
        el = MainMenuItem("marshak","Маршак",R.drawable.marshak)
        BartoAppFree.itemsList.add(el)
        el = MainMenuItem("uspenskii","Успенский",R.drawable.uspenskii)
        BartoAppFree.itemsList.add(el)
        el = MainMenuItem("mihalkov","Михалков",R.drawable.mihalkov)
        BartoAppFree.itemsList.add(el)
        el = MainMenuItem("suteev","Сутеев",R.drawable.suteev)
        BartoAppFree.itemsList.add(el)
        el = MainMenuItem("blaginina","Благинина",R.drawable.blaginina)
        BartoAppFree.itemsList.add(el)

        // toList() gives the adapter a snapshot. Later changes to itemsList elsewhere do not
        // change this grid.
        gridview.adapter = MainMenuAdapter(this, BartoAppFree.itemsList.toList() , 1.0f, this)

    }
}
