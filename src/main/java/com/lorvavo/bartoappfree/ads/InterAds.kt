/*
 * Loads a full-screen interstitial ad into a slot shared by every instance and shows it at most
 * once per instance. Load requests an ad whose unit ID is the string resource inter, and its
 * callback fills or clears the shared slot. Show either shows a ready ad after a toast and a
 * two-second delay, or starts a load if none is ready. Once rekshow is true, both Load and Show
 * return without doing anything.
 */
package com.lorvavo.bartoappfree.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import es.dmoral.toasty.Toasty

/**
 * _inter is a string resource ID, resolved through context into the ad unit ID that Load requests.
 */
class InterAds(_context: Context, _prefrek: Int, _inter: Int) {

    companion object {
        /**
         * Because it lives in the companion object, an ad loaded by one instance can be shown by
         * another; null means no ad is ready.
         */
        var mInterstitialAd: InterstitialAd? = null
    }

    // показана ли уже полноэкранная реклама
    var rekshow: Boolean = false
    private var mAdIsLoading: Boolean = false
    var context: Context = _context

    var prefrek: Int = _prefrek
    var inter: Int = _inter


    fun Load(_activity: Activity) {
        //полный экран
        if (!rekshow) {
            // Initialization runs on every Load, and its completion is ignored, so the ad request
            // does not wait for it.
            MobileAds.initialize(_activity, object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
            })

            val configuration = RequestConfiguration
                    .Builder()
                    .build()
            MobileAds.setRequestConfiguration(configuration)

            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(_activity, context.getString(inter), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mAdIsLoading = false
                    // Clearing the slot makes the next Show take the load branch instead of
                    // showing.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mAdIsLoading = false
                }
            })
        }
    }

    fun Show(_activity: Activity) {
        if (!rekshow) {
            if (mInterstitialAd != null) {
                // The callback is attached before showing so that dismissal or failure clears the
                // shared slot.
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mInterstitialAd = null //очищаем ссылку на рекл блок
                        // rekshow was set right after show(), so on this instance the Load call
                        // returns at its first check.
                        Load(_activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        mInterstitialAd = null //очищаем ссылку на рекл блок
                        Load(_activity)
                    }

                    override fun onAdShowedFullScreenContent() {}
                }

                Toasty.info(_activity, "Извините будет небольшая реклама.", Toast.LENGTH_SHORT, true).show()

                val handler = Handler(Looper.getMainLooper())
                // The slot is read again when the delayed task runs, so if it was cleared in the
                // meantime nothing is shown, but rekshow still becomes true.
                handler.postDelayed({
                    mInterstitialAd?.show(_activity)
                    rekshow = true
                }, 2000)
            } else {
                // Show only starts a load here, so a later call to Show is needed to display the
                // ad.
                Load(_activity) //load реклама
            }
        }
    }
}
