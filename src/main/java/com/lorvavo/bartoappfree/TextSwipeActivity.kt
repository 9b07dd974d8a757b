/*
 * Shows a swipeable run of text pages for the section named by the "razd" intent extra, with a row
 * of dots marking the current page. onCreate loads a matching pair of string arrays for that
 * section into texts and items and passes both to TextFragmentAdapter along with the section name.
 * It then registers this activity for the pager's page-change callbacks. Each page selection
 * redraws the dot row through prepareDots, and the next and back image buttons move the pager one
 * page at a time. The dot count follows texts, so one dot is drawn per entry in texts.
 */
package com.lorvavo.bartoappfree

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.lorvavo.bartoappfree.adapter.TextFragmentAdapter
import com.lorvavo.bartoappfree.helper.ZoomOutPageTransformer

/**
 * The dialog listener is implemented with an empty positive-click handler, so a dialog reporting
 * back here causes no action.
 */
class TextSwipeActivity: AppCompatActivity(), ViewPager.OnPageChangeListener, AdsDialog.NoticeDialogListener{

    var current_position: Int = 0
    var custom_position:Int = 0
    var activity_context: AppCompatActivity = AppCompatActivity()
    private var razdel:String = ""
    private var texts: MutableList<String> = ArrayList()
    private var items: MutableList<String> = ArrayList()

    /**
     * Stores the selected page in custom_position and redraws the dots with that page active.
     */
    override fun onPageSelected(position: Int) {
        if(custom_position > texts.size) custom_position = 0
        else custom_position = position
        prepareDots(custom_position)
        return
    }
    override fun onPageScrollStateChanged(p0: Int) {
        return
    }
    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
        return
    }

    override fun onDialogPositiveClick(dialog: DialogFragment?) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.swipetext_main)

        activity_context = this@TextSwipeActivity

        // A missing extra becomes the text "null" through toString(), and that value takes the
        // else branch below.
        razdel = intent.getStringExtra("razd").toString()

        val viewPager: ViewPager = findViewById(R.id.viewPagerText)
        val nextButton: ImageView = findViewById(R.id.buttonNextText)
        val backButton: ImageView = findViewById(R.id.button2)
        val mainLayout: RelativeLayout = findViewById(R.id.mainlayout)


        // The "read" section uses compiled array ids, while any other section is resolved by
        // resource name at run time.
        when(razdel){
            "read" -> {
                val texts_array = resources.getStringArray(R.array.read_texts)
                val items_array = resources.getStringArray(R.array.read_items)

                texts = ArrayList()
                texts.addAll(texts_array)

                items = ArrayList()
                items.addAll(items_array.toList())
            }
            else -> {
                // Arrays are looked up by section name: "<razdel>_texts" and "<razdel>_items"
                val ids = resources.getIdentifier("${razdel}_texts", "array", packageName)
                val ids_items = resources.getIdentifier("${razdel}_items", "array", packageName)

                // getIdentifier returns 0 when no array has that name, and getStringArray then
                // throws Resources.NotFoundException.
                val texts_array = resources.getStringArray(ids)
                val items_array = resources.getStringArray(ids_items)

                texts = ArrayList()
                texts.addAll(texts_array)

                items = ArrayList()
                items.addAll(items_array.toList())
            }
        }

        val adapter = TextFragmentAdapter(
            supportFragmentManager,
            this,
            texts,
            items,
            razdel
        )
        viewPager.adapter = adapter
        // Draws the dots for the starting page here, because the listener is attached only on the
        // next line and is not called for the initial page.
        prepareDots(viewPager.currentItem)
        viewPager.addOnPageChangeListener(this)
        viewPager.setPageTransformer(true, ZoomOutPageTransformer())

        // ViewPager clamps the target index to the adapter's range, so next on the last page or
        // back on the first page leaves the page unchanged.
        nextButton.setOnClickListener {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1)
        }

        backButton.setOnClickListener {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1)
        }
    }

            /**
             * Rebuilds every dot when the pager opens and on each page change; with texts.size pages
             * this is texts.size fresh ImageViews, e.g. 10 pages gives 10 dots.
             */
            private fun prepareDots(currentSlidePosition: Int) {
        val dotsLayout: LinearLayout = findViewById(R.id.dotsContainer)
        // Clearing first keeps one row of dots instead of appending another row on each page
        // change.
        if (dotsLayout.childCount > 0) dotsLayout.removeAllViews()
        val dots = ArrayList<ImageView>()
        for (i in texts.indices) {
            dots.add(ImageView(this))
            // Only the dot whose index equals the page gets active_dot; for example, position 3 of
            // 10 pages gives dot 3 active and nine inactive.
            if (i == currentSlidePosition) dots[i].setImageResource(R.drawable.active_dot)
            else dots[i].setImageResource(R.drawable.inactive_dot)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            // These margins are raw pixels, not dp.
            params.setMargins(2, 0, 2, 0)
            dotsLayout.addView(dots[i], params)
        }
    }


}
