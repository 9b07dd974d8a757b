/*
 * Checks the ad-removal purchase, the banner and interstitial ads, and the update result handler
 * on MainTabsActivity and ActivityPlay. The billing client answers every query as unpaid. A
 * purchase only happens when a test calls deliverTestPurchase("rek_off") on the application's
 * client, and the app records it as the "rek_off" flag in "bartopref". Tests either start clean or
 * seed that flag with commit() before building an activity.
 */
package com.lorvavo.bartoappfree

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.lorvavo.bartoappfree.ads.InterAds
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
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

/** The ad-removal purchase, the ads and the in-app update, from the tabs and the player. */
@RunWith(RobolectricTestRunner::class)
class PurchaseAndAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * A getter, so each use reads the "bartopref" file through the application.
     */
    private val prefs get() = app.getSharedPreferences("bartopref", Context.MODE_PRIVATE)

    @Before
    fun host() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Cleared so that an interstitial loaded in an earlier test is not seen here, for example
        // by the assertNull checks below.
        InterAds.mInterstitialAd = null
    }

    private fun tabs() = Robolectric.buildActivity(MainTabsActivity::class.java).setup().get()

    /**
     * Opens the player on the "audio" section with no "pos" extra.
     */
    private fun player() = Robolectric.buildActivity(
        ActivityPlay::class.java, Intent(app, ActivityPlay::class.java).putExtra("razd", "audio")
    ).setup().get()

    @Test
    fun purchaseTurnsAdsOffAndHidesTheButton() {
        val tabs = tabs()
        val button = tabs.findViewById<Button>(R.id.buttonBill)
        assertEquals(View.VISIBLE, button.visibility)

        // Unpaid, the billing flow starts and changes nothing.
        button.performClick()
        assertEquals(View.VISIBLE, button.visibility)
        assertFalse(prefs.getBoolean("rek_off", false))

        // deliverTestPurchase hands a PURCHASED "rek_off" to the listener that the app gave the
        // builder. The callback is direct, so the flag, the thanks toast, the hidden button and
        // the zero bottom margin are all in place without idling.
        BartoAppFree.billing.mBillingClient.deliverTestPurchase("rek_off")
        assertTrue(prefs.getBoolean("rek_off", false))
        assertEquals("Спасибо за вашу поддержку!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, button.visibility)
        val margins = tabs.findViewById<ViewPager>(R.id.viewPagerMain).layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(0, margins.bottomMargin)
    }

    @Test
    fun storedPurchaseShowsNoButtonNoInterstitialNoBanner() {
        // commit() writes synchronously, so the flag is stored before the tabs are built.
        prefs.edit().putBoolean("rek_off", true).commit()
        val tabs = tabs()
        looper.idle()
        assertEquals(View.GONE, tabs.findViewById<Button>(R.id.buttonBill).visibility)
        // With ads off, no interstitial is loaded into the static slot.
        assertNull(InterAds.mInterstitialAd)

        val play = player()
        looper.idle()
        val banner = play.findViewById<AdView>(R.id.adView)
        // The banner stays INVISIBLE with no child view, so no ad was put into it, and no ad
        // notice toast appears.
        assertEquals(View.INVISIBLE, banner.visibility)
        assertEquals(0, banner.childCount)
        assertNull(ShadowToast.getLatestToast())
        play.onBackPressed()
        assertTrue(play.isFinishing)
    }

    @Test
    fun interstitialShowsOnceAfterItsNoticeAndTheBannerLoads() {
        tabs()
        looper.idle()
        // Building the tabs and draining the looper loads an interstitial into the static slot.
        val loaded = InterAds.mInterstitialAd
        assertNotNull(loaded)

        val play = player()
        // The player first shows the notice toast; rekshow stays false until 2 s of looper time
        // have passed.
        assertEquals("Извините будет небольшая реклама.", ShadowToast.getTextOfLatestToast())
        assertFalse(BartoAppFree.IAds.rekshow)
        looper.idleFor(Duration.ofMillis(2000))
        // Shown and dismissed: the next one is already loaded, and no more are shown.
        assertTrue(BartoAppFree.IAds.rekshow)
        assertNotSame(loaded, InterAds.mInterstitialAd)
        ShadowToast.reset()
        // With rekshow already true, a further Show call gives no notice toast.
        BartoAppFree.IAds.Show(play)
        assertNull(ShadowToast.getLatestToast())

        val banner = play.findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, banner.visibility)
        // The loaded banner is visible and holds one child view.
        assertEquals(1, banner.childCount)
    }

    @Test
    fun updateCheckWithoutStoreShowsNothingAndAFailedFlowSaysSo() {
        val controller = Robolectric.buildActivity(MainTabsActivity::class.java).setup()
        // pause() then resume() runs the update check again, and no toast may follow.
        controller.pause().resume()
        looper.idle()
        assertNull(ShadowToast.getLatestToast())

        // onActivityResult is not public, so it is called by reflection with request code 1991.
        val onResult = MainTabsActivity::class.java.getDeclaredMethod(
            "onActivityResult", Int::class.java, Int::class.java, Intent::class.java
        ).apply { isAccessible = true }
        onResult.invoke(controller.get(), 1991, Activity.RESULT_OK, null)
        assertNull(ShadowToast.getLatestToast())
        // For that code an OK result is silent, and only a cancelled result shows the failure
        // toast.
        onResult.invoke(controller.get(), 1991, Activity.RESULT_CANCELED, null)
        assertEquals("Обновление не удалось, попробуйте перезапустить приложение", ShadowToast.getTextOfLatestToast())
    }
}
