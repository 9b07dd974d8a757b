/*
 * Plays one section's songs with a single MediaPlayer, shown as a swipeable pager with page dots,
 * a song-list popup and a status notification. onCreate picks the list from the "razd" extra: the
 * full resource arrays for "audio", otherwise the entries whose indices are stored in the "favs"
 * preference. It takes the start index from the "pos" extra or from the per-section positionPrefs.
 * The shared position_gl is the one current index; swipes, next/prev, the popup and the
 * notification intent all write it, and play() reads it to open the matching asset. nowPlaying and
 * pause together decide whether the play button resumes, pauses or starts a fresh player, and
 * whether moving to another song starts playback.
 */
package com.lorvavo.bartoappfree

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RemoteViews
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.get
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdView
import com.lorvavo.bartoappfree.adapter.PlayListFragmentAdapter
import com.lorvavo.bartoappfree.ads.BannerAds
import com.lorvavo.bartoappfree.helper.ZoomOutPageTransformer

/**
 * Of the pager listener callbacks, only onPageSelected does any work; the other two are empty.
 */
class ActivityPlay : AppCompatActivity(), ViewPager.OnPageChangeListener {

    /**
     * True while the user wants sound. onPageSelected, nextplay, prevplay, the popup and the
     * completion listener read it to decide whether the newly chosen song starts at once.
     */
    var nowPlaying = false
    /**
     * Set only when the play button paused a running player, so the next press calls start() on
     * that same player instead of building a new one.
     */
    private var pause = false
    lateinit var pref: SharedPreferences
    lateinit var positionPrefs: SharedPreferences
    /**
     * Looked up again on each read; it is null when the current layout has no view with this id.
     */
    val mAdView: AdView? get() = findViewById(R.id.adView)

    /**
     * Replaced with this activity in onCreate before anything else uses it.
     */
    var activity_context: AppCompatActivity = AppCompatActivity()
    private var razdel: String = ""
    /**
     * items holds the song texts and titles the titles at the same indices. All_titles keeps every
     * title from the base array in resource order, so a title can be mapped back to its asset
     * number.
     */
    private var items: MutableList<String> = mutableListOf()
    private var titles: MutableList<String> = mutableListOf()
    private var All_titles: MutableList<String> = mutableListOf()
    /**
     * play() and the completion listener swap in a new MediaPlayer, so any code holding an earlier
     * reference sees a released player.
     */
    var player: MediaPlayer = MediaPlayer()


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // When the activity comes back while the player is still running, only the icon and
        // nowPlaying are restored; the player itself is left as it is.
        if (player.isPlaying) {
            nowPlaying = true
            findViewById<ImageView>(R.id.buttonPlay).setImageResource(R.drawable.player_pause)
        }
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * The player is stopped and released before leaving. The interstitial is shown only when ads
     * are not turned off, either by the billing flag or by the rek_off preference.
     */
    override fun onBackPressed() {
        player.stop()
        player.reset()
        player.release()

        if (!BartoAppFree.billing.rekOff && !pref.getBoolean(
                getString(R.string.rek_off),
                false
            )!!
        ) {

            BartoAppFree.IAds.Show(this)
            super.onBackPressed()
        } else {
            mAdView?.visibility = View.INVISIBLE
            super.onBackPressed()
        }
    }


    companion object {
        /**
         * Lives in the companion object, so the index is shared by every instance and kept across
         * recreation of the activity within the same process.
         */
        var position_gl: Int = 0
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {

        position_gl = position
        // Another song is selected, so the play button starts it rather than resuming the old one.
        pause = false

        if (position > items.size)
            position_gl = 0


        // While playback is on, swiping to another page starts that page's song straight away.
        if (nowPlaying)
            play()

        prepareDots()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = getSharedPreferences(
            getString(R.string.bartopref),
            Context.MODE_PRIVATE
        )
        positionPrefs = getSharedPreferences(
            "position_barto",
            Context.MODE_PRIVATE
        )

        activity_context = this

        // The string template turns a missing extra into the text "null", which falls through to
        // the favourites branch below.
        razdel = "${intent.getStringExtra("razd")}"

        if (!BartoAppFree.billing.rekOff && !pref.getBoolean(getString(R.string.rek_off), false)) {
            BartoAppFree.IAds.Show(this)
        } else {
            mAdView?.visibility = View.INVISIBLE
        }

        // A "pos" of 0 cannot be told apart from a missing extra, so index 0 from a notification
        // still restores the saved position for the section.
        val pos = intent.getIntExtra("pos", 0)
        if (pos != 0) {
            position_gl = pos
        } else {
            try {
                position_gl = positionPrefs.getInt(razdel, 0)


            } catch (e: Exception) {
                position_gl = 0
            }


        }
        val res = resources

        player.stop()

        when (razdel) {
            "audio" -> {
                val baseText = res.getStringArray(R.array.texts)
                val baseItems = res.getStringArray(R.array.items)
                All_titles.addAll(baseItems)
                items = ArrayList()
                items.addAll(baseText)

                titles = ArrayList()
                titles.addAll(baseItems.toList())

                setContentView(R.layout.layout_play)
            }
            else -> {
                var favs = ""

                try {
                    favs = pref.getString("favs", "")!!
                } catch (ex: Exception) {
                }

                val baseText =
                    res.getStringArray(res.getIdentifier("texts", "array", packageName))
                val baseItems =
                    res.getStringArray(res.getIdentifier("items", "array", packageName))
                // An empty preference splits into one empty string, which the check below skips.
                // For example, "3;7;" gives ["3","7",""] and yields the songs at base indices 3
                // and 7.
                val favLinks: MutableList<String> = favs.split(";").toMutableList()
                All_titles.addAll(baseItems)

                items = ArrayList()
                titles = ArrayList()

                for (elementF in favLinks) {

                    if (elementF != "") {
                        items.add(baseText[Integer.parseInt(elementF)])
                        titles.add(baseItems[Integer.parseInt(elementF)])
                    }

                }

                // With no favourites, the nofavs layout is shown and onCreate returns before the
                // pager, buttons or banner are set up.
                if (titles.isEmpty()) {
                    setContentView(R.layout.nofavs)
                    return
                } else {
                    setContentView(R.layout.layout_play)

                }
            }

        }
        // A position saved while the favourites list was longer starts over at the first song.
        if (position_gl >= items.size) position_gl = 0
        window.setFlags(
            WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES,
            536870912
        )


        val adapter =
            PlayListFragmentAdapter(
                this.supportFragmentManager,
                this,
                items,
                titles,
                razdel
            )

        findViewById<ViewPager>(R.id.viewPagerImages).adapter = adapter

        prepareDots()


        findViewById<ViewPager>(R.id.viewPagerImages).addOnPageChangeListener(this)
        findViewById<ViewPager>(R.id.viewPagerImages).setPageTransformer(
            true,
            ZoomOutPageTransformer()
        )

        // Moves the pager to position_gl, which may have been restored from the intent or
        // preferences, after the listener and transformer are attached.
        changebackground()

        // The pager is moved to the new index here, because nextplay itself only changes the
        // index, plays and redraws the dots.
        findViewById<ImageView>(R.id.next).setOnClickListener {

            nextplay()

            changebackground()
        }
        findViewById<ImageView>(R.id.prev).setOnClickListener {

            prevplay()

            changebackground()
        }

        findViewById<ImageView>(R.id.buttonText).setOnClickListener {


            // The pager keeps only a few pages as children, so the child showing the current title
            // is found by comparing texts. Its lyrics scroll and its image are then swapped in
            // visibility.
            var i = 1
            //определяем, какой дочерний вид (0, 1 или 2) показывает текущую песню
            if (findViewById<ViewPager>(R.id.viewPagerImages).get(0).findViewById<TextView>(R.id.titleSong).text == titles[position_gl])
                i = 0
            else if (findViewById<ViewPager>(R.id.viewPagerImages).childCount > 1) {
                if (findViewById<ViewPager>(R.id.viewPagerImages).get(1).findViewById<TextView>(R.id.titleSong).text == titles[position_gl])
                    i = 1
                else
                    i = 2
            } else
                i = 2
            if (findViewById<ViewPager>(R.id.viewPagerImages)[i].findViewById<ScrollView>(R.id.textScroll).visibility == View.VISIBLE) {
                findViewById<ViewPager>(R.id.viewPagerImages)[i].findViewById<ScrollView>(R.id.textScroll).visibility = View.GONE
                findViewById<ViewPager>(R.id.viewPagerImages)[i].findViewById<ImageView>(R.id.imgViewGallery).visibility = View.VISIBLE
            } else {
                findViewById<ViewPager>(R.id.viewPagerImages)[i].findViewById<ScrollView>(R.id.textScroll).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.viewPagerImages)[i].findViewById<ImageView>(R.id.imgViewGallery).visibility = View.GONE
            }

        }
        findViewById<ImageView>(R.id.buttonPlay).setOnClickListener {

            // Three states: a paused player is resumed; a playing one is paused and pause is set;
            // otherwise play() builds a new player for position_gl.
            if (pause) {
                pause = false
                nowPlaying = true
                player.start()
                findViewById<ImageView>(R.id.buttonPlay).setImageResource(R.drawable.player_pause)
            } else {

                if (nowPlaying) {
                    nowPlaying = false
                    pause = true
                    player.pause()
                    findViewById<ImageView>(R.id.buttonPlay).setImageResource(R.drawable.player_play)

                } else {
                    pause = false
                    nowPlaying = true
                    play()
                    findViewById<ImageView>(R.id.buttonPlay).setImageResource(R.drawable.player_pause)

                }
            }
        }

        findViewById<ImageView>(R.id.buttonList).setOnClickListener {
            val wrapper = ContextThemeWrapper(this, R.style.ToolbarTheme)
            val popup = PopupMenu(wrapper, findViewById<ImageView>(R.id.buttonList))
            popup.inflate(R.menu.popup_menu_empty)
            // Each menu item id is the song's index, 0 to size-1, so the click handler can store
            // itemId directly as position_gl.
            for (i in 1..items.size)
                popup.menu.add(0, i - 1, 0, titles[i - 1])


            popup.setOnMenuItemClickListener {
                position_gl = it.itemId
                // When playing, the pager is moved later by the prepared listener in play(); when
                // idle, only the pager is moved.
                if (nowPlaying) {
                    play()
                } else {
                    changebackground()
                }
                false
            }

            popup.show()

        }
        if (!BartoAppFree.billing.rekOff && !pref.getBoolean(getString(R.string.rek_off), false)) {
            // The layout params are read and set back unchanged before the banner is loaded into
            // adView.
            val params = findViewById<LinearLayout>(R.id.linearLayout1).layoutParams as ViewGroup.MarginLayoutParams
            findViewById<LinearLayout>(R.id.linearLayout1).layoutParams = params
            BannerAds().showBanner(this, this, R.id.adView)
        } else {
            mAdView?.visibility = View.INVISIBLE
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.popup_menu_empty, menu)
        return true
    }


    /**
     * Rebuilds the dots from scratch each time, one per song, with the dot at position_gl drawn as
     * active.
     */
    private fun prepareDots() {
        //точки-индикаторы страниц, текущая выделена
        val dotsLayout = findViewById<LinearLayout>(R.id.dotsContainer)
        if (dotsLayout.childCount > 0)
            dotsLayout.removeAllViews()
        val dotsCount = items.size
        val dots: MutableList<ImageView> = ArrayList()

        for (i in 0 until dotsCount) {
            dots.add(ImageView(this))
            if (i == position_gl)
                dots[i].setImageResource(R.drawable.active_dot)
            else
                dots[i].setImageResource(R.drawable.inactive_dot)

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(1, 0, 0, 0)
            dotsLayout.addView(dots[i], params)
        }

    }

    /**
     * Each song gets a fresh MediaPlayer. The old one is reset and released inside try because it
     * may already be released by the completion listener or onBackPressed.
     */
    fun play() {

        try {
            player.reset()
            player.release()
        } catch (ignored: Exception) {

        }

        player = MediaPlayer()

        player.isLooping = false
        // Returning false from the error listener makes MediaPlayer call the completion listener
        // next, so a failed song also moves on while nowPlaying is true.
        player.setOnErrorListener { _, _, _ ->
            false
        }

        // On completion, the playback notification with id 1234 is removed and the player is
        // released and replaced. Playback then continues with the next song, wrapping round at the
        // end.
        player.setOnCompletionListener {
            try {
                val mNotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                mNotificationManager.cancel(1234)
                player.stop()
                player.reset()
                player.release()
            } catch (e: Exception) {
            }
            player = MediaPlayer()
            if (nowPlaying) {
                nextplay()
            }
        }


        // The asset name is the title's index in All_titles plus one. For example, a title at
        // index 4 of the base array opens "5.mp3"; for duplicate titles, indexOf returns the
        // first.
        val descriptor = assets.openFd(
            "${
                All_titles.indexOf(titles[position_gl]) + 1
            }.mp3"
        )
        player.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        descriptor.close()
        player.isLooping = false
        // Playback starts only after asynchronous preparation, and the position is saved per
        // section in positionPrefs at that point, so onCreate later resumes at the last song that
        // actually started.
        player.setOnPreparedListener {
            player.start()
            changebackground()
            try {
                notifyBarto()
            } catch (ignored: Exception) {
            }
            val t = positionPrefs.edit()
            t.putInt(razdel, position_gl)
            t.apply()

        }
        // Returns at once; start, the pager move, the notification and the position save all
        // happen in the prepared listener above.
        player.prepareAsync()

    }

    /**
     * Advances with wrap-around: with 5 songs, index 4 goes to 0, otherwise the index grows by
     * one.
     */
    fun nextplay() {
        try {
            player.stop()
        } catch (ignored: Exception) {

        }
        if (position_gl == items.size - 1) {
            position_gl = 0
        } else {
            position_gl++
        }


        if (nowPlaying)
            play()
        prepareDots()
    }

    /**
     * Steps back with wrap-around: index 0 goes to items.size - 1. The pager is moved before
     * play() is called.
     */
    fun prevplay() {

        if (position_gl != 0) {
            position_gl--
        } else {
            position_gl = items.size - 1
        }

        changebackground()
        if (nowPlaying) {
            play()
        }

    }

    /**
     * Only moves the pager to position_gl. The page shown and the dots follow from the pager's own
     * page change.
     */
    fun changebackground() {

        findViewById<ViewPager>(R.id.viewPagerImages).setCurrentItem(position_gl)

    }

    /**
     * Posts a plain notification with id 1000 on the channel named by the channel_name resource.
     * Its intent carries only "pos", so an activity opened from it reads "razd" as "null".
     */
    fun notificate() {

        val resultIntent =  Intent(this, ActivityPlay::class.java)
        resultIntent.putExtra("pos", position_gl)
        val resultPendingIntent = PendingIntent.getActivity(
            this, 0,
            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        var builder = NotificationCompat.Builder(this, getString(R.string.channel_name))
            .setSmallIcon(R.drawable.icon_main)
            .setContentTitle("Агния Барто")
            .setContentText(titles[position_gl])
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(resultPendingIntent)

        var notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(1000, builder.build())
    }

    /**
     * Posts the custom notification under id 1234, the id the completion listener cancels. Its
     * intent carries both the section and the index, so tapping it reopens the same list at the
     * current song.
     */
    fun notifyBarto() {
        val resultIntent = Intent(this, ActivityPlay::class.java)
        resultIntent.putExtra("razd", razdel)
        resultIntent.putExtra("pos", position_gl)

        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent for this activity,
        // so the notification opens the current song.
        val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
            this, 0,
            resultIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        var builder : NotificationCompat.Builder

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val remoteViews = RemoteViews(packageName, R.layout.notification_small)

        remoteViews.setTextViewText(R.id.textView,"Агния Барто - "+titles[position_gl])
        remoteViews.setOnClickPendingIntent(R.id.notifLayout, resultPendingIntent)
        // The channel is created only on Android 8.0 and later, where channels exist. Both
        // branches then build the same notification on that channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "com.barto.lorvavo",
                "Стихи Агнии Барто",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = ""
                enableVibration(false)
            }

            notificationManager.createNotificationChannel(channel)
             builder = NotificationCompat.Builder(this, "com.barto.lorvavo")

                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.icon_main)
                .setContentIntent(resultPendingIntent)
                 .setContentTitle("Агния Барто")
                 .setContentText(titles[position_gl])
        }
        else {
             builder = NotificationCompat.Builder(this, "com.barto.lorvavo")
                .setSmallIcon(R.drawable.icon_main)
                .setCustomContentView(remoteViews)
                .setContentIntent(resultPendingIntent)
                 .setContentTitle("Агния Барто")
                 .setContentText(titles[position_gl])
        }

        // Reusing id 1234 replaces the previous song's notification instead of adding another one.
        notificationManager.notify(1234, builder.build())
    }

}
