/*
 * Backs a list of MainMenuItem entries, drawing each one as an icon and an upper-cased name that
 * opens the item's store listing when tapped. The adapter keeps the given context and list and
 * reports their size and positions. getView inflates a fresh exititem row on every call and does
 * not reuse convertView. A tap first tries a market URI built from the item's kod. If no app
 * handles it, the tap tries a web store address, and if that also has no handler it shows a long
 * toast instead.
 */
package com.lorvavo.bartoappfree.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lorvavo.bartoappfree.R
import com.lorvavo.bartoappfree.fragment.MainMenuItem

/**
 * Keeps a reference to the passed list rather than a copy, so later changes to that list show up
 * in the next getView.
 */
class ExitAdapter(context: Context, appsList:ArrayList<MainMenuItem>): BaseAdapter() {

    var context: Context? = null
    var itemsList = ArrayList<MainMenuItem>()

    init {
        this.context = context
        this.itemsList = appsList
    }

    override fun getCount(): Int {
        return itemsList.size
    }

    override fun getItem(position: Int): Any {
        return itemsList.get(position)
    }

    /**
     * The row id is the position itself; for example, row 2 has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = itemsList.get(position)

        val inflater = context!!.getSystemService (Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied.
        val itemView = inflater.inflate(R.layout.exititem, null)

        val icon = itemView.findViewById<ImageView>(R.id.imgView1)
        // image and name are non-null asserted, so a row with either value unset throws
        // NullPointerException when it is drawn.
        icon.setImageResource(item.image!!)

        val txtName = itemView.findViewById<TextView>(R.id.textView2)
        // toUpperCase() uses the device's default locale.
        txtName.text = item.name!!.toUpperCase()
        txtName.setTextColor(Color.parseColor("#000033"))

        itemView.findViewById<RelativeLayout>(R.id.gadjetLayout).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+itemsList.get(position).kod))
                // These flags open the store in a separate task that is kept out of history.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                val uriString: String = "http://play.google.com/store/apps/details?id=com.lorvavo.bartoappfree"
                // resolveActivity returns null when no installed app handles the intent, which
                // keeps startActivity from throwing ActivityNotFoundException.
                if (intent.resolveActivity(context!!.packageManager) != null) {
                    ContextCompat.startActivity(context!!, intent, null)
                }else {
                    // No market app: fall back to the web store page
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
                    if (intent.resolveActivity(context!!.packageManager) != null) {
                        ContextCompat.startActivity(context!!, intent, null)
                    }else Toast.makeText(context, "Установите Google Play для установки", Toast.LENGTH_LONG).show()
                }
            }
        })

        return itemView
    }

}
