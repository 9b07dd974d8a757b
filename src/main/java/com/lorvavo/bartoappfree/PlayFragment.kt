/*
 * Shows one item as a title and text plus a slideshow of drawables, with a star that adds the item
 * to or removes it from a favourites list in shared preferences. The arguments from newInstance
 * pick the item, and its image number selects drawables named "t" + image + "_" + index. A
 * java.util.Timer calls ontimerevent every 3 seconds on its own thread. That method moves curImg
 * forward and posts the image load to the UI thread. Lifecycle callbacks cancel the timer and
 * onResume starts a new one. Tapping the image shows the text, and tapping the text shows the
 * image again.
 */
package com.lorvavo.bartoappfree

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import es.dmoral.toasty.Toasty
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

class PlayFragment(): Fragment() {

    /**
     * Assigned in onActivityCreated; reading it before then throws because it is lateinit.
     */
    lateinit var pref : SharedPreferences
    var fav: Boolean = false
    /**
     * Holds the "image" argument as a decimal string. It is used in drawable names and compared
     * with ActivityPlay.position_gl + 1.
     */
    var imgType = ""
    /**
     * Index of the shown image within the set. It starts at 0. ontimerevent sets it to -1 so that
     * the next increment lands on 0.
     */
    var curImg = 0
    /**
     * Each restart replaces this object instead of reusing it, because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    var _timer = Timer()

    companion object {
        // Values go into the arguments bundle so they survive when the fragment is recreated. The
        // image number is read back with getInt in onActivityCreated.
        fun newInstance(txt: String?, title: String?, image: Int): Fragment {
            val fragment = PlayFragment()

            val args = Bundle()
            args.putString("txt", txt)
            args.putString("title", title)
            args.putInt("image", image)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.playlistitemfragment, container, false)

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // activity!! throws if the fragment is no longer attached at this point.
        pref = activity!!.getSharedPreferences (getString(R.string.bartopref), Context.MODE_PRIVATE)
        var favsStr: String? = ""
        try {
            favsStr = pref.getString("favs", "")
        } catch (e: Exception) { }
        // A missing key gives "", and splitting that gives a list with one empty string. A stored
        // "3;5" gives ["3", "5"].
        val fav_list = favsStr.toString().split(";").toMutableList()

        // Replaces any timer left from an earlier pass before the one scheduled at the end of this
        // method.
        _timer.cancel()
        _timer.purge()
        _timer = Timer()

        requireView().findViewById<TextView>(R.id.titleSong).text = requireArguments().getString("title")
        requireView().findViewById<TextView>(R.id.textSong).text = requireArguments().getString("txt")
        requireView().findViewById<ScrollView>(R.id.textScroll).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgViewGallery).visibility = View.VISIBLE

        imgType = requireArguments().getInt("image").toString()
        val res = requireContext().resources
        val mDrawableName = "t"+imgType+"_"+curImg.toString()
        // getIdentifier returns 0 when no drawable has that name. For example, image 2 with curImg
        // 0 looks up "t2_0".
        var imgId = res.getIdentifier(mDrawableName,"drawable", activity?.packageName)
        val creator1: RequestCreator = Picasso.get().load(imgId)
        creator1.into(requireView().findViewById<ImageView>(R.id.imgViewGallery))

        requireView().findViewById<ImageView>(R.id.imgViewGallery).setOnClickListener(
            object:View.OnClickListener {
                override
                fun onClick(v: View) {
                    requireView().findViewById<ScrollView>(R.id.textScroll).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imgViewGallery).visibility = View.GONE
                }
            }
        )

        requireView().findViewById<TextView>(R.id.textSong).setOnClickListener(object:View.OnClickListener {
            override
            fun onClick(v: View) {
                requireView().findViewById<ScrollView>(R.id.textScroll).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgViewGallery).visibility = View.VISIBLE
            }
        })

        if (fav_list != null) {
            // Favourites store the image number minus one. An item with image 4 is marked when the
            // list holds "3".
            if (fav_list.contains((imgType.toInt()-1).toString())) {
                requireView().findViewById<ImageView>(R.id.star).setImageResource(R.drawable.star_check)
            } else {
                requireView().findViewById<ImageView>(R.id.star).setImageResource(R.drawable.star)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.star).setImageResource(R.drawable.star)
        }

        requireView().findViewById<ImageView>(R.id.star).setOnClickListener(
            object:View.OnClickListener {
                override
                fun onClick(v: View) {
                    val elem = (imgType.toInt() - 1).toString()
                    // fav_list is captured by this listener, so each click toggles the same list.
                    // Starting from [""] and adding "3" saves ";3", which splits back into ["",
                    // "3"] on the next load.
                    if (fav_list.contains(elem)) {
                        fav_list.remove(elem)
                        requireView().findViewById<ImageView>(R.id.star).setImageResource(R.drawable.star)
                        Toasty.info(requireContext(), "Удалено из избранного", Toast.LENGTH_SHORT, true).show()
                    } else {
                        fav_list.add(elem)
                        requireView().findViewById<ImageView>(R.id.star).setImageResource(R.drawable.star_check)
                        Toasty.info(requireContext(), "Добавлено в избранное", Toast.LENGTH_SHORT, true).show()
                    }

                    // The whole list is written back on every toggle. apply() saves to disk in the
                    // background.
                    val favorite_string = fav_list.joinToString(";")
                    val ed: SharedPreferences.Editor = pref.edit()
                    ed.putString("favs", favorite_string)
                    ed.apply()
                }
            }
        )

        requireView().findViewById<ImageView>(R.id.googleplay).setOnClickListener(
            object : View.OnClickListener {
                override
                fun onClick(v: View) {
                    activity?.onBackPressed()
                }
            }
        )

        // The task runs on the Timer's background thread, which is why ontimerevent posts its view
        // work to the UI thread.
        _timer.scheduleAtFixedRate(
            object : TimerTask() {
                override // Overrides TimerTasks run method
                fun run() {
                    ontimerevent()
                }
            }, 3000, 3000
        ) // first run after 3 s, then every 3 s
    }

    // Shows the next image of the set; starts over when there is none left
    fun ontimerevent() {
        // Returns early once the fragment has no activity, before resources is read.
        if (activity==null) return
        curImg++

        val res = resources
        val mDrawableName = "t" + imgType + "_" + curImg.toString()
        var imgId =
            res.getIdentifier(mDrawableName, "drawable", activity?.packageName)

        // The slideshow moves on only while this item's image number equals
        // ActivityPlay.position_gl + 1. Otherwise, or when the next drawable is missing, curImg
        // becomes -1 and the current image stays. Example with t2_0 to t2_2: the ticks show 1 and
        // 2, then 3 is missing, so it resets, and the next tick shows 0.
        if (imgId!=0 && (ActivityPlay.position_gl+1).toString()==imgType) {
            try {
                // view is null after the view is destroyed, so ?.let skips the load then.
                activity?.runOnUiThread (Runnable {
                    val creator1: RequestCreator = Picasso.get().load(imgId)
                    view?.findViewById<ImageView>(R.id.imgViewGallery)?.let { creator1.into(it) }
                })

            } catch (e:Exception) {
                // This branch runs only if posting to the UI thread throws. It then loads straight
                // from the timer thread.
                val creator1: RequestCreator = Picasso.get().load(imgId)
                creator1.into(requireView().findViewById<ImageView>(R.id.imgViewGallery))
            }
        }
        else {
            curImg = -1
        }
    }

    /**
     * Each of these callbacks stops the timer, so no ticks fire once the fragment is paused,
     * hidden or torn down. onResume starts a fresh one.
     */
    override fun onDestroy() {
        _timer.cancel()
        _timer.purge()
        super.onDestroy()
    }

    override fun onPause() {
        _timer.cancel()
        _timer.purge()
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        _timer.cancel()
        _timer.purge()
        super.onHiddenChanged(hidden)
    }

    override fun onDetach() {
        _timer.cancel()
        _timer.purge()
        super.onDetach()
    }

    override fun onDestroyView() {
        _timer.cancel()
        _timer.purge()
        super.onDestroyView()
    }
    override fun onResume() {
        super.onResume()
        _timer.cancel()
        _timer = Timer()
        // The first tick comes 3 seconds after resume. curImg is not reset, so the slideshow
        // continues from the last image shown.
        _timer.scheduleAtFixedRate(timerTask { ontimerevent() }, 3000, 3000)
    }

}
