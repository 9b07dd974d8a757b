/*
 * Checks start-up: SplashActivity starts MainTabsActivity and finishes itself, and the tabs show
 * two titled tabs and a four-entry section menu. The splash's start intent is reused to build the
 * tabs. The tabs therefore come up with the same intent the splash sent.
 */
package com.lorvavo.bartoappfree

import android.os.Looper
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher splash bounces for 2 s, then opens the tabs, which show the section menu. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensMainTabsWithTheMenu() {
        // Robolectric runs the animation's frames to its end while the activity comes up.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // setup() alone is enough here, because the start is already recorded by the time it
        // returns.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainTabsActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val tabs = Robolectric.buildActivity(MainTabsActivity::class.java, next).setup().get()
        val tabLayout = tabs.findViewById<TabLayout>(R.id.tabs)
        assertEquals("АГНИЯ БАРТО", tabLayout.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.title).text)
        assertEquals("ЕЩЁ ПРИЛОЖЕНИЯ", tabLayout.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.title).text)

        // 1500 ms of looper time lets the four menu entries finish appearing; the last check
        // requires each one to be fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val menu = tabs.findViewById<GridView>(R.id.mainMenuButtons)
        assertEquals(4, menu.childCount)
        val names = (0 until 4).map { (menu.getChildAt(it) as ViewGroup).findViewById<TextView>(R.id.textView2).text.toString() }
        assertEquals(listOf("АУДИОСТИХИ", "ИЗБРАННОЕ", "ЧИТАЕМ ДЕТЯМ", "ЧИТАЕМ ПО СЛОГАМ"), names)
        assertTrue((0 until 4).all { menu.getChildAt(it).alpha == 1f })
    }
}
