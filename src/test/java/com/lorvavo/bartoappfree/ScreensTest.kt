/*
 * Walks the menu grid, the author list, the swipe text reader, the other-apps grid, the exit
 * screen and the ads dialog. It checks which activity each tap starts and with which extras. Taps
 * go through tap(), which waits out the tap animation before reading the next started activity
 * from the shadow application. A link only resolves once resolves() has registered a handler for
 * its URI, so a test can check a tap both with and without a handler.
 */
package com.lorvavo.bartoappfree

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.lorvavo.bartoappfree.ads.InterAds
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The menu, the authors, the text reader, the other apps, the exit screen and the ads dialog. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun host() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        InterAds.mInterstitialAd = null
    }

    private fun tabs() = Robolectric.buildActivity(MainTabsActivity::class.java).setup().get()

    private fun reader(razd: String) = Robolectric.buildActivity(
        TextSwipeActivity::class.java, Intent(app, TextSwipeActivity::class.java).putExtra("razd", razd)
    ).setup().get()

    /** Taps a grid entry and returns what its activity started once the tap animation is over. */
    private fun tap(grid: GridView, i: Int): Intent? {
        // The click listener sits on each cell's gadjetLayout; 500 ms of looper time lets the
        // animation end and its start call run, and null means nothing was started.
        grid.getChildAt(i).findViewById<View>(R.id.gadjetLayout).performClick()
        looper.idleFor(Duration.ofMillis(500))
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Registers an activity for ACTION_VIEW on exactly this URI, so the package manager resolves
     * that intent.
     */
    private fun resolves(uri: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
    )

    @Test
    fun menuOpensEachSectionAndBackOpensExit() {
        // Turning the device while the menu is new opens no exit screen and crashes nothing.
        val tabs = Robolectric.buildActivity(MainTabsActivity::class.java).setup().recreate().get()
        // 1500 ms of looper time passes any delayed work from the first creation, and no activity
        // may have been started by then.
        looper.idleFor(Duration.ofMillis(1500))
        assertNull(shadowOf(app).nextStartedActivity)
        val menu = tabs.findViewById<GridView>(R.id.mainMenuButtons)

        // Cell 0 opens the player on "audio".
        var started = tap(menu, 0)!!
        assertEquals(ActivityPlay::class.java.name, started.component!!.className)
        assertEquals("audio", started.getStringExtra("razd"))

        // Fewer than two characters of favourites: a toast, nothing opens.
        app.getSharedPreferences("bartopref", Context.MODE_PRIVATE).edit().putString("favs", "2").commit()
        assertNull(tap(menu, 1))
        assertEquals("У Вас нет избранных стихотворений", ShadowToast.getTextOfLatestToast())
        // ";2", the stored form of one favourite at index 2, is two characters long, so the tap
        // opens the player on "favs".
        app.getSharedPreferences("bartopref", Context.MODE_PRIVATE).edit().putString("favs", ";2").commit()
        started = tap(menu, 1)!!
        assertEquals(ActivityPlay::class.java.name, started.component!!.className)
        assertEquals("favs", started.getStringExtra("razd"))

        // Cell 2 opens the author list, and cell 3 opens the reader on "read".
        assertEquals(ReadListActivity::class.java.name, tap(menu, 2)!!.component!!.className)
        started = tap(menu, 3)!!
        assertEquals(TextSwipeActivity::class.java.name, started.component!!.className)
        assertEquals("read", started.getStringExtra("razd"))

        // Back from the tabs starts ExitActivity.
        tabs.onBackPressed()
        assertEquals(ExitActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun authorsOpenTheirTexts() {
        val list = Robolectric.buildActivity(ReadListActivity::class.java).setup().get()
        val grid = list.findViewById<GridView>(R.id.itemsList)
        assertEquals(6, grid.adapter.count)
        // Each of the six authors opens the reader with its own section code, in grid order.
        val kods = (0 until 6).map { tap(grid, it)!!.getStringExtra("razd") }
        assertEquals(listOf("barto", "marshak", "uspenskii", "mihalkov", "suteev", "blaginina"), kods)
        list.findViewById<View>(R.id.back).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun readerPagesThroughTextsWithDots() {
        // Runs once for the syllable section and once for an author's section; titles and texts
        // come from the "<razd>_items" and "<razd>_texts" arrays, which are looked up by name.
        for (razd in listOf("read", "marshak")) {
            val reader = reader(razd)
            val pager = reader.findViewById<ViewPager>(R.id.viewPagerText)
            val titles = app.resources.getStringArray(app.resources.getIdentifier("${razd}_items", "array", app.packageName))
            assertEquals(titles.size, pager.adapter!!.count)
            val first = pager.getChildAt(0)
            assertEquals(titles[0], first.findViewById<TextView>(R.id.titleForSwipe).text.toString())
            assertEquals(
                app.resources.getStringArray(app.resources.getIdentifier("${razd}_texts", "array", app.packageName))[0],
                first.findViewById<TextView>(R.id.textForSwipe).text.toString()
            )

            // The first page is marked as soon as the reader opens.
            val dots = reader.findViewById<LinearLayout>(R.id.dotsContainer)
            assertEquals(titles.size, dots.childCount)
            assertEquals(R.drawable.active_dot, shadowOf((dots.getChildAt(0) as ImageView).drawable).createdFromResId)

            // Next moves one page and moves the lit dot; the dot count stays equal to the page
            // count, and button2 goes back to 0.
            reader.findViewById<View>(R.id.buttonNextText).performClick()
            looper.idle()
            assertEquals(1, pager.currentItem)
            assertEquals(titles.size, dots.childCount)
            assertEquals(R.drawable.active_dot, shadowOf((dots.getChildAt(1) as ImageView).drawable).createdFromResId)
            assertEquals(R.drawable.inactive_dot, shadowOf((dots.getChildAt(0) as ImageView).drawable).createdFromResId)
            reader.findViewById<View>(R.id.button2).performClick()
            looper.idle()
            assertEquals(0, pager.currentItem)
        }
    }

    @Test
    fun otherAppsOpenTheStoreThenTheWebThenSayToInstallIt() {
        val grid = tabs().findViewById<GridView>(R.id.gridview)
        // The grid on the second tab lists six apps.
        assertEquals(6, grid.adapter.count)

        // Nothing handles the first cell's links yet, so the tap only shows a toast.
        assertNull(tap(grid, 0))
        assertEquals("Установите Google Play для установки", ShadowToast.getTextOfLatestToast())
        // Once its http link resolves, cell 0 opens it; cell 1 opens its market link once that
        // link resolves.
        resolves("http://play.google.com/store/apps/details?id=com.lorvavo.bartoappfree")
        assertEquals("http://play.google.com/store/apps/details?id=com.lorvavo.bartoappfree", tap(grid, 0)!!.dataString)
        resolves("market://details?id=com.lorvavo.cardsappfree")
        assertEquals("market://details?id=com.lorvavo.cardsappfree", tap(grid, 1)!!.dataString)
    }

    @Test
    fun exitScreenLinks() {
        val exit = Robolectric.buildActivity(ExitActivity::class.java).setup().get()
        // Clicks a view and returns the intent it started, read from the shadow application.
        fun press(id: Int): Intent {
            exit.findViewById<View>(id).performClick()
            return shadowOf(app).nextStartedActivity
        }
        val grid = exit.findViewById<GridView>(R.id.grid)
        // The labels are read from fresh adapter views, so they do not depend on the grid having
        // laid out its children.
        assertEquals(
            listOf("ЗАГАДКИ ДЛЯ ДЕТЕЙ", "КАРТОЧКИ ДЛЯ ДЕТЕЙ", "ДЕТСКИЕ СТИХИ", "СТИХИ С.МАРШАК", "СКАЗКИ СУТЕЕВА", "СБОРНИК СТИХОВ"),
            (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.textView2).text.toString() }
        )
        resolves("market://details?id=com.lorvavo.riddles")
        assertEquals("market://details?id=com.lorvavo.riddles", tap(grid, 0)!!.dataString)

        assertEquals(MainTabsActivity::class.java.name, press(R.id.backBtn).component!!.className)
        assertEquals(MainTabsActivity::class.java.name, press(R.id.game_preview).component!!.className)
        assertEquals("market://dev?id=0000000000000000000", press(R.id.allappsBtn).dataString)
        // rekshow is set before each social link, and each press must clear it.
        BartoAppFree.IAds.rekshow = true
        assertEquals("https://vk.com/example-developer", press(R.id.vkBtn).dataString)
        assertFalse(BartoAppFree.IAds.rekshow)
        BartoAppFree.IAds.rekshow = true
        assertEquals("https://www.instagram.com/example-developer/", press(R.id.instBtn).dataString)
        assertFalse(BartoAppFree.IAds.rekshow)

        assertEquals("market://details?id=com.lorvavo.bartoappfree", press(R.id.ocenkaBtn).dataString)
        // Without a store app the rating goes to the web page.
        shadowOf(app).checkActivities(true)
        resolves("https://play.google.com/store/apps/details?id=com.lorvavo.bartoappfree")
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvavo.bartoappfree", press(R.id.ocenkaBtn).dataString)
    }

    @Test
    fun adsDialogDoneDismissesAndTellsTheHost() {
        val host = reader("read")
        val dialog = AdsDialog.newInstance("content")
        dialog.show(host.supportFragmentManager, "ads")
        looper.idle()
        // After show() and idle(), the dialog has taken its host as its listener.
        assertSame(host, dialog.mListener)

        val heard = mutableListOf<DialogFragment?>()
        // The listener is swapped for a recorder, so the test can check that the done tap reports
        // the dialog itself and removes it from the fragment manager.
        dialog.mListener = object : AdsDialog.NoticeDialogListener {
            override fun onDialogPositiveClick(dialog: DialogFragment?) {
                heard += dialog
            }
        }
        dialog.requireView().findViewById<ImageView>(R.id.done).performClick()
        looper.idle()
        assertSame(dialog, heard.first())
        assertNull(host.supportFragmentManager.findFragmentByTag("ads"))
    }
}
