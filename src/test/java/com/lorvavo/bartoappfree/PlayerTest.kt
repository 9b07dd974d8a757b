/*
 * Drives ActivityPlay under Robolectric to check the audio player, the poem pages and the
 * favourites star. Each test builds the activity from an Intent whose "razd" extra names a section
 * and whose "pos" extra picks a poem. It then clicks views and drains the main looper so that
 * posted work runs before the asserts. The setup maps each asset's file offset back to its name,
 * so the shadow media player's data source can be compared with the names "1.mp3" to "3.mp3".
 * Positions are saved in the "position_barto" preferences and favourites in "bartopref".
 */
package com.lorvavo.bartoappfree

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavo.bartoappfree.ads.InterAds
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The audio player, the poem page and the favourites, each from ActivityPlay as the menu opens it. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use returns the shadow of the main looper; idle() runs every task that is
     * due, and idleFor also moves the paused clock forward.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun host() {
        // The host's part: Picasso's provider, media the shadow player accepts, asset names for its
        // data sources, and no interstitial left over from another test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Every data source reports a 1000 ms duration and no preparation delay, so a started
        // track completes once the clock has moved 1000 ms past its start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Opens the assets 1.mp3 to 3.mp3 and keys each name by its start offset; associate keeps
        // only the last entry for a repeated key, so the three offsets must differ.
        val names = (1..3).associate { n -> app.assets.openFd("$n.mp3").use { it.startOffset } to "$n.mp3" }
        // When the app sets a data source from an asset file descriptor, the shadow turns the
        // offset back into the asset name; an unknown offset becomes "?", which matches no
        // expected track.
        DataSource.setFileDescriptorTransform { _, offset -> names[offset] ?: "?" }
        // Both fields are static, so they keep the values left by earlier tests unless they are
        // cleared here; the position_gl checks below assume a start from 0.
        InterAds.mInterstitialAd = null
        ActivityPlay.position_gl = 0
    }

    /**
     * Builds ActivityPlay through create, start, resume and visible, with the section and the poem
     * index as extras, and returns the live instance.
     */
    private fun open(razd: String, pos: Int = 0): ActivityPlay {
        val intent = Intent(app, ActivityPlay::class.java).putExtra("razd", razd).putExtra("pos", pos)
        return Robolectric.buildActivity(ActivityPlay::class.java, intent).setup().get()
    }

    /**
     * Clicks, then drains the main looper, so handlers, pager moves and player callbacks posted by
     * the click have run before the caller asserts.
     */
    private fun ActivityPlay.click(id: Int) {
        findViewById<View>(id).performClick()
        looper.idle()
    }

    /**
     * The data source the activity last gave its player; it is compared with
     * DataSource.toDataSource(name) through the transform set in host().
     */
    private fun ActivityPlay.playing() = shadowOf(player).dataSource

    /**
     * The resource id the view's drawable came from, which tells the play and pause icons, or the
     * two star states, apart.
     */
    private fun ActivityPlay.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** The pager's page view that shows the given title. */
    private fun ActivityPlay.page(title: String): View {
        // The pager keeps only the current page and its neighbours as children, so the title must
        // be on or next to the current item, or first() throws NoSuchElementException.
        val pager = findViewById<ViewPager>(R.id.viewPagerImages)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleSong).text == title }
    }

    private fun ActivityPlay.activeDot() = findViewById<LinearLayout>(R.id.dotsContainer).let { dots ->
        (0 until dots.childCount).filter {
            // Returns the indexes of the dots drawn from active_dot; a single element means
            // exactly one dot is lit, for example listOf(2) on the third poem.
            shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.active_dot
        }
    }

    @Test
    fun audioPlayerPlaysPausesWrapsAndReleases() {
        // Builds the audio section, which has three poems, with the first one current and its dot
        // lit.
        val play = open("audio")
        assertEquals(3, play.findViewById<ViewPager>(R.id.viewPagerImages).adapter!!.count)
        assertEquals(listOf(0), play.activeDot())

        play.click(R.id.buttonPlay)
        assertTrue(play.player.isPlaying)
        assertEquals(DataSource.toDataSource("1.mp3"), play.playing())
        assertEquals(R.drawable.player_pause, play.icon(R.id.buttonPlay))
        // The notification is read with a null tag and id 1234; its custom contentView is inflated
        // into a throwaway FrameLayout so that its TextView can be read.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(null, 1234)
        val shown = notification.contentView.apply(app, FrameLayout(app))
        assertEquals("Агния Барто - Утро", shown.findViewById<TextView>(R.id.textView).text)
        // The default is -1, so a missing key fails the check instead of passing as 0.
        assertEquals(0, app.getSharedPreferences("position_barto", Context.MODE_PRIVATE).getInt("audio", -1))

        // The second click pauses and the third resumes, both on the same track.
        play.click(R.id.buttonPlay)
        assertFalse(play.player.isPlaying)
        assertEquals(R.drawable.player_play, play.icon(R.id.buttonPlay))
        play.click(R.id.buttonPlay)
        assertTrue(play.player.isPlaying)

        // A poem picked while paused is the one that plays.
        play.click(R.id.buttonPlay)
        // While paused, next only turns the page, and the following play click is what loads 2.mp3
        // instead of resuming 1.mp3.
        play.click(R.id.next)
        play.click(R.id.buttonPlay)
        assertEquals(DataSource.toDataSource("2.mp3"), play.playing())
        assertTrue(play.player.isPlaying)
        // From index 1, two prev clicks go 1 → 0 → 2, wrapping past the first poem, so 3.mp3 plays
        // and the third dot is lit; next from index 2 then wraps to 0.
        play.click(R.id.prev)
        play.click(R.id.prev)
        assertEquals(DataSource.toDataSource("3.mp3"), play.playing())
        assertEquals(listOf(2), play.activeDot())
        play.click(R.id.next)
        assertEquals(DataSource.toDataSource("1.mp3"), play.playing())

        // On completion the next poem plays by itself.
        looper.idleFor(Duration.ofMillis(1100))
        // idleFor(1100) passes the 1000 ms duration once, so the player moves on to the second
        // poem; the 100 ms margin keeps 2.mp3, which also lasts 1000 ms, from completing as well.
        assertEquals(DataSource.toDataSource("2.mp3"), play.playing())
        // On completion, both the static index and the saved position for "audio" move to 1.
        assertEquals(1, ActivityPlay.position_gl)
        assertEquals(1, app.getSharedPreferences("position_barto", Context.MODE_PRIVATE).getInt("audio", -1))

        // The player is captured first so that its shadow can still be checked while the activity
        // is finishing; the END state means release() was called.
        val player = play.player
        play.onBackPressed()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(play.isFinishing)
    }

    @Test
    fun listPopupPicksTextButtonTogglesAndSavedPositionReopens() {
        val play = open("audio")
        // The list button shows a PopupMenu with one item per poem, read back as the latest popup
        // that Robolectric recorded.
        play.click(R.id.buttonList)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Утро", "Дождик", "Котёнок"), (0 until 3).map { popup.menu.getItem(it).title.toString() })
        // Calls the popup's click listener with the second item, as a tap would, then drains the
        // looper so the pager has moved to index 1.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        looper.idle()
        assertEquals(1, play.findViewById<ViewPager>(R.id.viewPagerImages).currentItem)

        // buttonText swaps the current page between its text scroll and its picture, and a second
        // click swaps them back.
        play.click(R.id.buttonText)
        val page = play.page("Дождик")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.textScroll).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.imgViewGallery).visibility)
        play.click(R.id.buttonText)
        assertEquals(View.GONE, page.findViewById<View>(R.id.textScroll).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.imgViewGallery).visibility)

        // Playing saves the section's position; opening without "pos" starts there.
        play.click(R.id.buttonPlay)
        play.onBackPressed()
        // After back, position_gl is zeroed so that the reopened activity can only reach index 1
        // through the value saved in prefs.
        ActivityPlay.position_gl = 0
        val again = open("audio")
        assertEquals(1, ActivityPlay.position_gl)
        assertEquals(1, again.findViewById<ViewPager>(R.id.viewPagerImages).currentItem)
    }

    /** Lets time pass until Picasso, which decodes on its own threads and delivers in batches, is done. */
    private fun waitFor(millis: Long = 2000, done: () -> Boolean) {
        // Polls done() until it holds or millis of wall time pass; the 20 ms sleep lets Picasso's
        // threads work, and each 50 ms idleFor delivers what they posted. The final assert fails
        // the test on timeout.
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(50))
        }
        assertTrue(done())
    }

    /**
     * Returns the centre pixel's colour of the shown bitmap, or null when the drawable is not a
     * BitmapDrawable.
     */
    private fun ImageView.colour() = (drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun poemPageShowsTextAndCyclesItsImages() {
        // Built without a "pos" extra, and the controller is kept so that the lifecycle can be
        // driven by hand below.
        val controller = Robolectric.buildActivity(ActivityPlay::class.java, Intent(app, ActivityPlay::class.java).putExtra("razd", "audio")).setup()
        val play = controller.get()
        val page = play.page("Утро")
        assertEquals(app.resources.getStringArray(R.array.texts)[0], page.findViewById<TextView>(R.id.textSong).text.toString())
        val image = page.findViewById<ImageView>(R.id.imgViewGallery)
        // The images are told apart by their centre colour; each trailing note names the drawable
        // whose colour is expected.
        waitFor { image.colour() == 0xFFEF5350.toInt() } // t1_0
        // The page's own timer, on a real thread, moves to the next image after 3 s.
        waitFor(4500) { image.colour() == 0xFF42A5F5.toInt() } // t1_1
        // Gets the fragment for image set "1"; its timer is cancelled so that the ticks are driven
        // by hand and no tick on the real thread races the checks.
        val fragment = play.supportFragmentManager.fragments.filterIsInstance<PlayFragment>().first { it.imgType == "1" }
        fragment._timer.cancel()
        fragment.ontimerevent() // no t1_2: starts over
        // After these two manual ticks from the second image, the first image must be showing
        // again.
        fragment.ontimerevent()
        waitFor { image.colour() == 0xFFEF5350.toInt() }
        // Leaving the screen and coming back starts the slideshow again.
        controller.pause().resume()
        // The timer was cancelled above, so the image can only advance again within 4.5 s if
        // resume() starts a new timer.
        waitFor(4500) { image.colour() == 0xFF42A5F5.toInt() }

        // Tapping the picture shows the text, and tapping the text shows the picture again, the
        // same swap that buttonText makes.
        image.performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.textScroll).visibility)
        assertEquals(View.GONE, image.visibility)
        page.findViewById<View>(R.id.textSong).performClick()
        assertEquals(View.GONE, page.findViewById<View>(R.id.textScroll).visibility)
        assertEquals(View.VISIBLE, image.visibility)

        // The store button on the page finishes the activity.
        page.findViewById<View>(R.id.googleplay).performClick()
        assertTrue(play.isFinishing)

        // A tick whose image load is posted just as the page goes away loads nothing.
        fragment._timer.cancel()
        fragment.ontimerevent() // no t1_2: starts over
        // This tick runs on a plain thread, as the timer's do, and is joined so that anything it
        // posts is queued before the pause, stop and destroy; idle() then runs that post after the
        // page is gone.
        Thread { fragment.ontimerevent() }.apply { start(); join() }
        controller.pause().stop().destroy()
        looper.idle()
    }

    @Test
    fun starKeepsFavouritesThatPlayTheirOwnFiles() {
        // Opens at index 2, so the page for that poem is one of the pager's children.
        val play = open("audio", pos = 2)
        val star = play.page("Котёнок").findViewById<ImageView>(R.id.star)
        star.performClick()
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.star_check, shadowOf(star.drawable).createdFromResId)
        val prefs = app.getSharedPreferences("bartopref", Context.MODE_PRIVATE)
        // A starred index is stored in "favs" after a leading empty part joined by ";", so index 2
        // gives ";2" and removing it leaves "".
        assertEquals(listOf("", "2"), prefs.getString("favs", null)!!.split(";"))
        play.onBackPressed()

        // A position saved while the favourites were longer starts at the first one.
        app.getSharedPreferences("position_barto", Context.MODE_PRIVATE).edit().putInt("favs", 1).commit()
        // Saved index 1 is past the end of a one-element list; the pager still has its single
        // page, and that page holds the starred poem.
        val favs = open("favs")
        assertEquals(1, favs.findViewById<ViewPager>(R.id.viewPagerImages).adapter!!.count)
        favs.page("Котёнок")
        // In the favourites, the poem keeps its own file: list index 0 plays 3.mp3, the track of
        // poem 2 in "audio".
        favs.click(R.id.buttonPlay)
        assertEquals(DataSource.toDataSource("3.mp3"), favs.playing())
        favs.onBackPressed()

        // Reopening the section shows the star already checked, which is read back from prefs; a
        // second click removes the favourite.
        val again = open("audio", pos = 2)
        val star2 = again.page("Котёнок").findViewById<ImageView>(R.id.star)
        assertEquals(R.drawable.star_check, shadowOf(star2.drawable).createdFromResId)
        star2.performClick()
        assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.star, shadowOf(star2.drawable).createdFromResId)
        assertEquals(listOf(""), prefs.getString("favs", null)!!.split(";"))
    }
}
