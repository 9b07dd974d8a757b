/*
 * Supplies the main menu grid with one view per MainMenuItem, showing its image and upper-cased
 * name at the adapter's alpha. Tapping a row's gadget layout plays a shrink, overshoot and restore
 * scale animation. Only when the last step ends does it choose a target activity from the item's
 * kod and start it through the stored context. Most codes pass a "razd" extra naming the section,
 * while "favs" first reads the saved favourites from shared preferences and shows a toast instead
 * when there are none.
 */
package com.lorvavo.bartoappfree.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.lorvavo.bartoappfree.ActivityPlay
import com.lorvavo.bartoappfree.R
import com.lorvavo.bartoappfree.ReadListActivity
import com.lorvavo.bartoappfree.TextSwipeActivity
import com.lorvavo.bartoappfree.fragment.MainMenuItem

import es.dmoral.toasty.Toasty

class MainMenuAdapter(context: Context, menuItems: List<MainMenuItem>,alpha:Float,_activity:Activity) : BaseAdapter() {
    var itemsList: List<MainMenuItem> = menuItems
    /**
     * Applied to the root view of every row this adapter builds.
     */
    var alpha =alpha
    var context: Context? = context
    var activity: Activity? = _activity

    override fun getCount(): Int {
        return itemsList.size
    }

    override fun getItem(position: Int): Any {
        return itemsList[position]
    }

    override fun getItemId(position: Int): Long {
        // The ID is the position itself, so it does not follow an item if the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val item = itemsList[position]
        // The context is declared nullable but is set from a non-null parameter, and `!!` throws
        // if it is later set to null.
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // It is inflated without a parent, so each call builds a new row.
        val gridItem = inflater.inflate(R.layout.mainmenulistitem, null)
        val imgItem = gridItem.findViewById<ImageView>(R.id.imgView1)
        // Both image and name must be non-null, or `!!` throws here.
        imgItem.setImageResource(item.image!!)
        val txtName = gridItem.findViewById<TextView>(R.id.textView2)
        txtName.text = item.name!!.toUpperCase()
        val gadjetLayout = gridItem.findViewById<RelativeLayout>(R.id.gadjetLayout)
        // The tag is "v" plus the position, for example "v3" for the fourth row.
        gadjetLayout.setTag("v"+position)
        gridItem.alpha = alpha
        gadjetLayout.setOnClickListener {
            // Three 100 ms steps are chained through end actions: scale to 0.8, then 1.2, then
            // back to 1.0.
            gadjetLayout.animate()
                .setDuration(100).scaleX(0.8f).scaleY(0.8f)
                .withEndAction {
                    gadjetLayout.animate()
                        .setDuration(100).scaleX(1.2f).scaleY(1.2f)
                .withEndAction {
                    gadjetLayout.animate().setDuration(100).scaleX(1.0f).scaleY(1.0f)
                        .withEndAction {
                                // Navigation waits until the shrink, enlarge and restore animations
                                // finish, about 300 ms after the tap.
                                val intent: Intent
                                // The code is read from itemsList when the animation ends, not
                                // from the item captured when the row was bound.
                                when(itemsList[position].kod) {
                                    "favs" ->{
                                    var favs = ""
                                    try {
                                        var pref =
                                            context!!.getSharedPreferences(context!!.getString(R.string.bartopref), Context.MODE_PRIVATE)
                                        favs = pref.getString("favs", "")!!
                                    }catch (ex:Exception){}
                                    // A missing key or a stored value shorter than two characters
                                    // counts as no favourites.
                                    if (favs.length<2){
                                        Toasty.info(context!!, "У Вас нет избранных стихотворений", Toast.LENGTH_SHORT, true).show()
                                        // This leaves only the end-action lambda, so no activity
                                        // is started.
                                        return@withEndAction
                                    }
                                    intent = Intent(context, ActivityPlay::class.java)
                                        intent.putExtra("razd", "favs")
                                        ContextCompat.startActivity(context!!, intent,null)
                                    } "read"->{
                                        intent = Intent(context, TextSwipeActivity::class.java)
                                        intent.putExtra("razd", "read")
                                        ContextCompat.startActivity(context!!, intent,null)
                                    }"audio"->{
                                        intent = Intent(context, ActivityPlay::class.java)
                                        intent.putExtra("razd", "audio")
                                        ContextCompat.startActivity(context!!, intent,null)
                                    }"learning"->{
                                        intent = Intent(context, ReadListActivity::class.java)
                                        ContextCompat.startActivity(context!!, intent,null)
                                    }else->{
                                        intent = Intent(context, TextSwipeActivity::class.java)
                                        intent.putExtra("razd", itemsList[position].kod)
                                            ContextCompat.startActivity(context!!, intent,null)
                                    }
                                }

                        }
                }
                }.start()
        }

        return gridItem
    }
}
